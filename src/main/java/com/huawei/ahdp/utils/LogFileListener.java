/*
 * Watches one directory for file events. A created or moved-in file triggers
 * Log.checkLogDirCapacity, and deleting the file that logcat output is currently written to
 * schedules Log.initLog(logPath) on a timer. Both actions run only when the watched directory
 * string contains logPath.
 */
package com.huawei.ahdp.utils;

import android.os.FileObserver;
import android.text.TextUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * Observer of the log directory. Checks the directory capacity when a file arrives and restarts the logcat
 * output if the current log file is deleted.
 * 
 */
public class LogFileListener extends FileObserver
{
    private String directory;
    
    private String logPath;
    
    private String TAG = "FileListener";
    
    public LogFileListener(String path, String logPath)
    {
        super(path);
        this.directory = path;
        this.logPath = logPath;
        Log.v(TAG, "Init listener path: " + this.directory + ", mLogPath: " + this.logPath);
    }
    
    @Override
    public void onEvent(int event, String path)
    {
        switch (event)
        {
            case FileObserver.CREATE: // file created
            case FileObserver.MOVED_TO: // moved in
                // Containment is a plain substring test on the two strings given to the
                // constructor.
                if (directory.contains(logPath))
                {
                    Log.checkLogDirCapacity();
                }
                break;
            
            case FileObserver.DELETE: // file delete from folder
                Log.v(TAG, "Delete file:" + directory + path + " delete.");
                if (directory.contains(logPath))
                {
                    // 若删除的文件是与logcat服务器重定向输出文件一致，则重启logcat服务器
                    String curLogFilePath = Log.getLogCatFilePath();
                    if (TextUtils.isEmpty(curLogFilePath))
                    {
                        Log.w(TAG, "log file path is null.");
                    }
                    else
                    {
                        Log.v(TAG, "log file path: " + curLogFilePath);
                        // The deleted path is built by concatenating directory with the event's
                        // relative name, so it matches only if directory ends with a separator;
                        // for example, "/logs/" + "a.log" gives "/logs/a.log".
                        if (curLogFilePath.equals(directory + path))
                        {
                            @SuppressWarnings("unused")
                            LogRestartScheduler timer = new LogRestartScheduler(30 * 60);
                        }
                    }
                }
                break;
            
            default:
                break;
        }
    }
    
    /*
     * Describe: restarts the logcat server after the given delay in milliseconds.
     */
    public class LogRestartScheduler
    {
        public LogRestartScheduler(long after)
        {
            // Each scheduler creates its own Timer, so several deletions schedule several
            // independent restarts.
            new Timer().schedule(new LogRestartTask(), after);
        }
        
        public class LogRestartTask extends TimerTask
        {
            @Override
            public void run()
            {
                Log.i(TAG, "Restart logcat server.");
                Log.initLog(logPath); // Restart logcat server
            }
        }
    }
}
