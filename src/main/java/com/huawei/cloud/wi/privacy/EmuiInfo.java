/*
 * Reads the system property ro.build.hw_emui_api_level once, when the class is loaded, by running
 * getprop and parsing the last line it prints into emuiApiLevel. A second getprop call for another
 * property is run and its output discarded. I/O and parse errors are printed, not thrown, so the
 * level stays 0 when the command fails, prints nothing, or prints something that is not a number.
 */
package com.huawei.cloud.wi.privacy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class EmuiInfo {
    /**
     * API level read from the system property, or 0 when it could not be read; BaseDialog pads
     * views only at level 8 and above.
     */
    public static final int emuiApiLevel;

    static {
        int apiLevel = 0;
        try {
            Process process = Runtime.getRuntime().exec("getprop ro.build.hw_emui_api_level");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String text = null;
            // Each line overwrites text, so only the last line is parsed.
            while (true) {
                String str = bufferedReader.readLine();
                if (str == null) {
                    break;
                } else {
                    text = str;
                }
            }
            bufferedReader.close();
            process.destroy();
            try {
                // With no output, text is null and parseInt throws NumberFormatException, so
                // apiLevel stays 0.
                apiLevel = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Assigned once, after the try, so the final field is set whether or not the read
        // succeeded.
        emuiApiLevel = apiLevel;

        try {
            Process process = Runtime.getRuntime().exec("getprop ro.build.version.emui");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // The output is read to the end but not used.
            while (bufferedReader.readLine() != null) {
            }
            bufferedReader.close();
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
