/*
 * Runs the cloud version check on its own thread, passing the activity's server URL and the shared
 * static context.
 */
package com.huawei.ahdp.wi;

class CheckVersionThread extends Thread {
    final WIActivity activity;

    CheckVersionThread(WIActivity activity) {
        this.activity = activity;
    }

    public void run() {
        WIInterface.checkVersionCloud(this.activity.ServerUrl, WIActivity.context);
    }
}
