/*
 * Timer task that runs once the page load has exceeded webviewTimeoutMs. It probes serverUrl, and
 * only when the probe fails does it stop the timeout timer and clear the web history. It then
 * either retries the web view on a fallback address or opens network settings.
 */
package com.huawei.cloud.wi;

import android.support.design.animation.DeviceIdUtils;

import com.huawei.ahdp.utils.Log;

import java.util.TimerTask;

class PageLoadTimeoutTask extends TimerTask {
    final WIActivity activity;

    PageLoadTimeoutTask(WIActivity activity) {
        this.activity = activity;
    }

    public void run() {
        Log.i("WIActivity", new StringBuilder().append("onPageStarted webview timeout! ").append(this.activity.webviewTimeoutMs).toString());
        // When the server is reachable, the task ends here without any further action.
        if (!DeviceIdUtils.isUrlReachable(this.activity.serverUrl, 3, 10)) {
            Log.w("WIActivity", "onPageStarted: The WI address is not reachable.");
            if (this.activity.timeoutTimer != null) {
                this.activity.timeoutTimer.cancel();
                this.activity.timeoutTimer.purge();
                WIActivity.clearWebHistory(this.activity);
            }
            Log.i("WIActivity", new StringBuilder().append("onPageStarted ServerUrl: ").append(this.activity.serverUrl).append(", Constants.WIServerUrl: ").append("https://203.0.113.10").toString());
            // Only the primary address gets one retry on the fallback. Once serverUrl holds the
            // fallback, a later timeout calls startNetworkSetting(6030) instead.
            if (this.activity.serverUrl.equals("https://203.0.113.10")) {
                this.activity.serverUrl = "https://desktop.example";
                this.activity.postInitWebView();
                return;
            }
            this.activity.startNetworkSetting(6030);
        }
    }
}
