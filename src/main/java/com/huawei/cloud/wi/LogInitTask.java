/*
 * Runnable that initializes the Log utility with the directory returned by the activity's
 * app.getCloudPcDirectory().
 */
package com.huawei.cloud.wi;

import com.huawei.ahdp.utils.Log;

class LogInitTask implements Runnable {
    final WIActivity activity;

    LogInitTask(WIActivity activity) {
        this.activity = activity;
    }

    public void run() {
        Log.initLog(this.activity.app.getCloudPcDirectory());
    }
}
