package com.huawei.cloud.wi;

import com.huawei.ahdp.utils.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Worker thread that runs the system ping command with caller-supplied size, count, deadline,
 * pattern and extra options. It parses packet loss, average delay and deviation from the text
 * output, then reports to the page by calling the JavaScript function callNetQualityInfo through
 * WIActivity.runJsOnUi. The reply is JSON holding status, msg and, only on success, a
 * netQualityInfo object. Any failure still produces a call, with status 1 and an empty
 * netQualityInfo.
 */
class PingTestThread extends Thread {
    final WIActivity activity;
    final String count;
    final String deadline;
    final String options;
    final String packetSize;
    final String pattern;

    /**
     * Argument order differs from field order: packetSize comes first and options last, matching
     * their places in the command.
     */
    PingTestThread(WIActivity activity, String packetSize, String count, String deadline, String pattern, String options) {
        this.activity = activity;
        this.packetSize = packetSize;
        this.count = count;
        this.deadline = deadline;
        this.pattern = pattern;
        this.options = options;
    }

    public void run() {
        JSONObject netQualityInfoObj = new JSONObject();
        JSONObject netQualityInfo = new JSONObject();
        // The defaults describe failure, so an exception before the exit code is read leaves
        // status 1 and empty metrics.
        int status = 1;
        String lost = "";
        String delay = "";
        String mdev = "";
        String netQuailityRet = "failed";
        Process process = null;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            // Values are inserted as given. For example, 56, 4, 5, ab and host build "ping -s 56
            // -c 4 -w 5 -p ab host".
            stringBuilder.append("ping -s ").append(this.packetSize).append(" -c ").append(this.count).append(" -w ").append(this.deadline).append(" -p ").append(this.pattern).append(" ").append(this.options);
            String cmdStr = stringBuilder.toString();
            Log.i("WIActivity", new StringBuilder().append("testPing>>>>cmdStr: ").append(cmdStr).toString());
            process = Runtime.getRuntime().exec(cmdStr);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuffer sb = new StringBuffer();
            String line;
            // Output is read to the end before waitFor, so the process cannot stall on a full
            // output pipe while this thread waits.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            reader.close();
            String pingResult = sb.toString();
            Log.i("WIActivity", new StringBuilder().append("testPing>>>>pingResult: ").append(pingResult).toString());
            // For "4 packets transmitted, 4 received, 0% packet loss", the offset 10 skips
            // "received, " and the end lands just past the percent sign, giving "0%". Output
            // without these markers can make substring throw, which is caught below as a failure.
            lost = pingResult.substring(pingResult.indexOf("received") + 10, pingResult.indexOf("%") + 1).trim();
            // Summary line "min/avg/max/mdev = a/b/c/d ms": take the average and the deviation
            int delayStart = pingResult.indexOf("/", pingResult.indexOf("mdev")) + 1;
            // With "= 1.2/3.4/5.6/0.7 ms", the search from mdev starts after the first value, so
            // delay is 3.4. The next segment, 5.6, is skipped, and mdev is 0.7, cut one character
            // before "ms".
            int delayEnd = pingResult.indexOf("/", delayStart);
            delay = pingResult.substring(delayStart, delayEnd).trim();
            int mdevStart = pingResult.indexOf("/", delayEnd + 1) + 1;
            mdev = pingResult.substring(mdevStart, pingResult.indexOf("ms", mdevStart) - 1).trim();
            // Only exit code 0 counts as success; otherwise the parsed metrics are left out of the
            // report.
            int exitCode = process.waitFor();
            if (exitCode == 0) {
                status = 0;
                netQuailityRet = "success";
            } else {
                netQuailityRet = "failed";
            }
        } catch (InterruptedException e2) {
            netQuailityRet = new StringBuilder().append("InterruptedException: ").append(e2.getMessage()).toString();
            status = 1;
        } catch (Exception e3) {
            netQuailityRet = new StringBuilder().append("Exception IOException: ").append(e3.getMessage()).toString();
            status = 1;
        } finally {
            if (process != null) {
                process.destroy();
            }
            String jsFunc = "";
            try {
                netQualityInfo.put("status", new StringBuilder().append("").append(status).toString());
                netQualityInfo.put("msg", netQuailityRet);
                if (status == 0) {
                    netQualityInfoObj.put("lost", lost);
                    netQualityInfoObj.put("delay", delay);
                    netQualityInfoObj.put("mdev", mdev);
                    netQualityInfo.put("netQualityInfo", netQualityInfoObj);
                } else {
                    netQualityInfo.put("netQualityInfo", "");
                }
                // The JSON text is wrapped in single quotes so it is passed as the function's
                // string argument.
                jsFunc = new StringBuilder().append("javascript:callNetQualityInfo('").append(netQualityInfo.toString()).append("')").toString();
            } catch (JSONException e) {
                Log.i("WIActivity", "run: " + e.getMessage());
            } finally {
                Log.i("WIActivity", "testPing>>>>callJsFunc: " + jsFunc);
                // This runs even when building the JSON fails, in which case jsFunc is still
                // empty.
                WIActivity.runJsOnUi(this.activity, jsFunc);
            }
        }
    }
}
