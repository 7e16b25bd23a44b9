/*
 * Timer task that checks whether the activity's WI server URL is reachable and, if it is not,
 * stops the shared timer and opens network settings.
 */
package com.huawei.ahdp.wi;

import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.ReachabilityChecker;

import java.util.TimerTask;

class SignInCheckTask extends TimerTask {
    final WIActivity activity;

    SignInCheckTask(WIActivity activity) {
        this.activity = activity;
    }

    public void run() {
        Log.i("WIActivity", "signInHuaweitask begin.");
        // When the server is reachable the task only logs and leaves mTimer running.
        if (!ReachabilityChecker.isReachable(this.activity.ServerUrl, 3, 10)) {
            Log.w("WIActivity", "The WI address is not reachable.");
            if (this.activity.mTimer != null) {
                // Cancel and purge stop any further runs and drop queued tasks; setting the field
                // to null lets later null checks skip this step.
                this.activity.mTimer.cancel();
                this.activity.mTimer.purge();
                this.activity.mTimer = null;
            }
            this.activity.startNetworkSetting(6030);
        }
    }
}
