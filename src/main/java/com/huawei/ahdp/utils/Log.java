/*
 * Sends every log message to native code at a numeric priority and manages the on-disk log
 * directory under a root path chosen once and then cached. getLogRootPath picks the root from
 * external storage state unless initLog has set one, and getLogDir builds the hdplog directory
 * from it, creating its crash subfolder whenever that is missing. initLog restarts a
 * LogFileListener on that directory and starts native logging into a timestamped file.
 * checkLogDirCapacity zips the directory into the archive folder once it reaches the size cap,
 * deletes it, recreates it and calls initLog again with the same root.
 */
package com.huawei.ahdp.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class provides all log interface for the client
 *
 */

public class Log {
    private static final String LOGTAG = "HdpLog";
    private static final String TAG = "HdpLog";

    /**
     * Created on the first initLog and reused afterwards; later calls only stop and restart it, so
     * it keeps the directory and root it was built with.
     */
    private static LogFileListener mLogFileListener;
    private static final String mDateFormat = "yyyy-MM-dd_HH-mm-ss";
    /**
     * Empty until getLogRootPath picks a default or initLog assigns one; getLogDir and
     * getArchiveDir both build their paths on it.
     */
    private static String mLogRootPath;

    private static String mLogCatFilePath;
    private static String mZipFileName;
    /**
     * Passed unchanged to nHdpStartLog as its file count; mLogFileCapacity (6 * 1024 = 6144) goes
     * in as the chunk capacity.
     */
    private final static int mLogFileCount = 1;

    private final static int mLogFileCapacity = 6 * 1024;

    /**
     * Priority codes handed to nPrint, rising from VERBOSE at 0 to ASSERT at 5.
     */
    public final static int VERBOSE = 0;
    public final static int DEBUG   = 1;
    public final static int INFO    = 2;
    public final static int WARN    = 3;
    public final static int ERROR   = 4;
    public final static int ASSERT  = 5;
    /**
     * Compared with FileUtil.getFileSize(logDir, 3) in checkLogDirCapacity; archiving starts at 50
     * or more.
     */
    private static final double mLogMaxCapacity = 50; //MB, The maximum  of local log directory
    private static native void  nInit(String logDir, String logPathIn);
    private static native void  nHdpStartLog(int logFileCount, int logChunkCapacity, String logPath);

    private native static void  nPrint(int priority, String tag, String message);
    private native static void  nPrintBuildTime();

    /**
     * Each of the six wrappers forwards to nPrint with its own fixed priority.
     */
    public static void v(String tag, String msg) {
        nPrint(VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        nPrint(DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        nPrint(INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        nPrint(WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        nPrint(ERROR, tag, msg);
    }

    public static void wtf(String tag, String msg) {
        nPrint(ASSERT, tag, msg);
    }


    /**
     * Deletes depth-first: every child first, then the entry itself. It stops at the first child
     * that fails and returns false, leaving the remaining entries. A plain file skips the loop and
     * is deleted directly, and a null list() result returns false with nothing deleted.
     */
    private static boolean DeleteLogDir(File dir){
        i(TAG, "Begin delete log directory: " + dir);
        if(dir.isDirectory()){
            String[] children = dir.list();
            if(children == null || children.equals("")) {
                e(TAG, "children is null");
                return false;
            }

            for (String child:children){
                boolean success = DeleteLogDir(new File(dir,child));
                if(!success){
                    v(TAG, "DeleteLogDir failed, " + child);
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public static void checkLogDirCapacity() {
        i(TAG, "Begin checkLogDirCapacity");
        String logDir = getLogDir();
        if (TextUtils.isEmpty(logDir)) {
            return;
        }
        // Example: a total of 49.9 returns early, while 50 or more goes on to archive.
        double fileTotalSize = FileUtil.getFileSize(logDir, 3);
        v(TAG, logDir + " size: " + fileTotalSize + " MB, log max capacity: " + mLogMaxCapacity + " MB");
        if (fileTotalSize < mLogMaxCapacity) {
            return;
        }
        String archiveDirPath = getArchiveDir();
        if (TextUtils.isEmpty(archiveDirPath)) {
            return;
        }
        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat(mDateFormat);
        // The archive name is hdpLog_ plus a yyyy-MM-dd_HH-mm-ss timestamp and .zip; it is kept so
        // getZipFileName can report the latest archive.
        mZipFileName =  archiveDirPath + "hdpLog_" + dateFormat.format(now) + ".zip";
        v(TAG, "zip file path: " + mZipFileName);
        // The zip must succeed before anything is deleted, so a failed zip leaves the logs in
        // place.
        if (!ZipUtils.ZipFolderLog(logDir, mZipFileName)) {
            e(TAG, "Failed to zip folder: " + logDir);
            return;
        }
        DeleteLogDir(new File(logDir));
        // getLogDir recreates hdplog and its crash folder after the deletion; this second check
        // returns without restarting logging if the folder still cannot be made.
        String crashDirPath = getLogDir() + "/crash";
        File crashDir = new File(crashDirPath);
        if (!crashDir.exists()) {
            boolean createDir = crashDir.mkdirs();
            if (!createDir) {
                return;
            }
        }
        // Restarts the listener and native logging into a fresh timestamped file under the same
        // root.
        initLog(mLogRootPath);
    }

    /**
     * The path ends in a slash and is returned even when mkdirs fails, because its result is
     * ignored; only an exception yields null.
     */
    private static String getArchiveDir() {
        String archiveDir = mLogRootPath + "/archive/";
        try {
            File file = new File(archiveDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            return archiveDir;
        } catch (Exception e) {
            e(TAG, "Failed to make dir: " + e);
            return null;
        }
    }

    public static void PrintBuildTime() {
        nPrintBuildTime();
    }

    public static String getZipFileName() {
        return mZipFileName;
    }

    public static String getLogCatFilePath() {
        return mLogCatFilePath;
    }

    /**
     * Calls getLogRootPath first so the root is set. It returns root plus "/hdplog/", ending in a
     * slash so callers can append file names, and the result of mkdirs is only logged.
     */
    public static String getLogDir() {
        getLogRootPath();
        String logDir = mLogRootPath + "/hdplog/";
        try {
            File file = new File(logDir + "crash");
            if (!file.exists()) {
                boolean result = file.mkdirs();
                i(TAG, "mkdirs return: " + result);
            }
            return logDir;
        } catch (Exception e) {
            e(TAG, "Failed to make dir: " + e);
            return null;
        }
    }

    /**
     * The root is chosen once: the external storage path plus "/Hdplog" when media is mounted,
     * otherwise "/data/Hdplog". Because it is cached, a later change in storage state moves
     * nothing unless initLog sets a new root.
     */
    public static String getLogRootPath() {
        if (TextUtils.isEmpty(mLogRootPath)) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                mLogRootPath = Environment.getExternalStorageDirectory().getPath();
                mLogRootPath += "/Hdplog";
            } else {
                mLogRootPath = "/data/Hdplog";
            }
        }

        return mLogRootPath;
    }

    public static void initHdpClientLog(String appendName, String sessionID) {
        String logDirPath = getLogDir();
        if (TextUtils.isEmpty(logDirPath)) {
            return;
        }
        // Example: appendName "x" and sessionID "42" give "client-42.x.log". Neither
        // mLogCatFilePath nor the listener is touched here.
        String logPath = logDirPath + "client" + "-" + sessionID + "." + appendName + ".log";
        nInit(logDirPath, logPath);
    }

    public static void initLog(String logRootDir) {
        i(TAG, "====================== nInit hdp client log ========================");
        // Assigned before getLogDir, so a null or empty argument makes getLogRootPath fall back to
        // its default root.
        mLogRootPath = logRootDir;
        i(TAG, "mLogRootPath: " + mLogRootPath);
        String logDirPath = getLogDir();
        if (TextUtils.isEmpty(logDirPath)) {
            return;
        }
        // Stopping first means an existing listener is not started twice. The listener is started
        // before native logging begins.
        if (mLogFileListener != null) {
            mLogFileListener.stopWatching();
        } else {
            mLogFileListener = new LogFileListener(logDirPath, mLogRootPath);
        }

        mLogFileListener.startWatching();

        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat(mDateFormat);
        // Example shape: "<logDir>client_" plus the timestamp plus ".log"; getLogCatFilePath
        // returns it.
        mLogCatFilePath = logDirPath + "client" + "_" + dateFormat.format(now) + ".log";
        nHdpStartLog(mLogFileCount, mLogFileCapacity, mLogCatFilePath);
    }
}
