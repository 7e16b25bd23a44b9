/*
 * Records uncaught exceptions to a log file before handing them to the handler that was installed
 * earlier. init stores the context and makes this object the process-wide default handler. On a
 * crash, uncaughtException calls handleException, which fills the shared infos map with the app's
 * version data and every static field of Build. saveCrashInfoToFile then writes those pairs and
 * the whole cause chain to a timestamped file in the crash folder under the log directory.
 * getCrashFileName rebuilds that path from the last chosen name, and init has to run before any
 * crash because the handler reads the stored context.
 */
package com.huawei.ahdp.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import common.util.text.builder.ErrorLogUtil;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "CrashHandler";

    /**
     * Single instance shared by all callers, created on the first getInstance call.
     */
    private static CrashHandler mInstance;

    /**
     * Name of the most recent crash file, set on each write and read back by getCrashFileName.
     */
    private String mCrashFileName;

    private Context mContext;

    /**
     * Handler that was the default before init, kept so each crash is still passed on to it.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * Key/value pairs written at the head of each crash file; entries stay between crashes and are
     * overwritten key by key, and nothing here clears them.
     */
    private Map<String, String> infos = new HashMap<>();

    private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (mInstance == null) {
            synchronized (CrashHandler.class) {
                if (mInstance == null) {
                    mInstance = new CrashHandler();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns false only for a null throwable; otherwise collects device data and writes the file,
     * returning true even when the write failed, since saveCrashInfoToFile catches its own errors.
     */
    private boolean handleException(Throwable throwable) {
        Log.i(TAG, "Begin handle hdp exception.");
        if (throwable == null) {
            return false;
        }

        getDeviceInfos(mContext);

        saveCrashInfoToFile(throwable);

        return true;
    }

    private void saveCrashInfoToFile(Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // Prints each link of the cause chain in turn; for A caused by B, A's trace, which already
        // ends with B as its cause, is printed first and then B's trace on its own.
        Throwable cause = throwable;
        do {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        } while (cause != null);
        printWriter.close();
        String result = writer.toString();
        sb.append(result);

        try {
            long timestamp = System.currentTimeMillis();
            // The name is crash-, the time as yyyy-MM-dd-HH-mm-ss, a dash, the epoch milliseconds
            // and .log; the milliseconds keep two crashes in the same second from sharing one
            // file.
            mCrashFileName = "crash-" + formatter.format(new Date()) + "-" + timestamp + ".log";
            String logPath = Log.getLogDir() + "/crash/";
            Log.e(TAG, "Create crash file: " + logPath);
            File dir = new File(logPath);
            if (!dir.exists()) {
                // If the folder can't be created, the report is dropped without any log entry.
                if (!dir.mkdirs()) {
                    return;
                }
            }
            // try-with-resources closes the stream even if the write throws; getBytes uses the
            // platform default charset.
            try (FileOutputStream fos = new FileOutputStream(logPath + mCrashFileName)) {
                fos.write(sb.toString().getBytes());
            }
        } catch (Exception exp) {
            ErrorLogUtil.logException(exp, ErrorLogUtil.newBuilder("An error occured while writing file: "), TAG);
        }
    }

    public String getCrashFileName() {
        // Rebuilds the same path that saveCrashInfoToFile wrote to, from the log directory and the
        // last file name.
        return Log.getLogDir() + "/crash/" + mCrashFileName;
    }

    /**
     * Collects the version name and code first, then every declared field of Build via reflection;
     * a failed package lookup is logged and the field loop still runs.
     */
    public void getDeviceInfos(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A null versionName is stored as the text "null".
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                infos.put("versionName", versionName);
                infos.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, ErrorLogUtil.newBuilder("An error occured when collect package info: ")
                    .append(e.getMessage()).toString());
        }
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                // Stores the value's toString; a field whose read or conversion throws goes to the
                // catch below, so that field is skipped and the loop moves on.
                infos.put(field.getName(), field.get(null).toString());
                Object fieldObject = field.get(null);
                String debugMsg;
                // For String[] fields the entry just stored is replaced by a joined form, e.g.
                // {"a","b"} becomes "{ a, b }" and an empty array becomes "{  }".
                if (fieldObject instanceof String[]) {
                    String[] stringArray = (String[]) fieldObject;
                    StringBuilder sb = new StringBuilder();
                    sb.append("{ ");
                    boolean first = true;
                    for (String item : stringArray) {
                        if (!first) {
                            sb.append(", ");
                            sb.append(item);
                        } else {
                            first = false;
                            sb.append(item);
                        }
                    }
                    sb.append(" }");
                    debugMsg = field.getName() + " : " + sb.toString();
                    infos.put(field.getName(), sb.toString());
                } else {
                    debugMsg = field.getName() + " : " + fieldObject;
                }
                Log.d(TAG, debugMsg);
            } catch (Exception e) {
                ErrorLogUtil.logException(e, ErrorLogUtil.newBuilder("An error occured when collect crash info: "), TAG);
            }
        }
    }

    public void init(Context context) {
        Log.i(TAG, "Begin init hdp crash handler, context: " + context);
        mContext = context;
        // The current default must be read before the next line replaces it, or the saved handler
        // would be this object.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // When handleException has nothing to do, the earlier handler gets the exception at once;
        // otherwise the file is written, the thread pauses three seconds, and the earlier handler
        // then receives it.
        if (!handleException(ex) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Log.e(TAG, "error : " + e);
            }

            mDefaultHandler.uncaughtException(thread, ex);

        }
    }

}
