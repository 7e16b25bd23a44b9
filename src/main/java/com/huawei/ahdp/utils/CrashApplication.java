/*
 * On process start, creates the SessionState singleton, initializes CrashHandler with the
 * application context, and passes the absolute files-directory path to FilesDirHelper.
 */
package com.huawei.ahdp.utils;

import android.app.Application;

import com.huawei.ahdp.model.SessionState;

public class CrashApplication extends Application
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        SessionState.getInstance();
        // 注册异常捕获的上下文
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
        FilesDirHelper.init(getFilesDir().getAbsolutePath());
    }
}
