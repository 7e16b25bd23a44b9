/*
 * Timer task for a web view page-load timeout: it logs mWebviewTimeout, opens network settings if
 * the WI server is unreachable, then stops the timer.
 */
package com.huawei.ahdp.wi;

import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.ReachabilityChecker;

import java.util.TimerTask;

class WebviewTimeoutTask extends TimerTask {
    final WIActivity activity;

    WebviewTimeoutTask(WIActivity activity) {
        this.activity = activity;
    }

    public void run() {
        Log.i("WIActivity", "onPageStarted webview timeout! " + this.activity.mWebviewTimeout);
        if (!ReachabilityChecker.isReachable(this.activity.ServerUrl, 3, 10)) {
            Log.w("WIActivity", "The WI address is not reachable.");
            this.activity.startNetworkSetting(6030);
        }
        // Unlike SignInCheckTask, this stops the timer whether or not the server answered, so the
        // timer runs nothing more after this task; the null check covers the case where mTimer was
        // already cleared.
        if (this.activity.mTimer != null) {
            this.activity.mTimer.cancel();
            this.activity.mTimer.purge();
            this.activity.mTimer = null;
        }
    }
}
