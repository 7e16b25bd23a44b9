/*
 * Runs on the UI thread for RefreshDesktopCallback: it logs, then calls the page's refreshDesktop
 * JavaScript function by loading a javascript: URL.
 */
package com.huawei.ahdp.wi;

import com.huawei.ahdp.utils.Log;

class RefreshDesktopRunnable implements Runnable {
    final RefreshDesktopCallback owner;

    RefreshDesktopRunnable(RefreshDesktopCallback owner2) {
        this.owner = owner2;
    }

    public void run() {
        Log.i("WIActivity", "refreshDesktop begin...");
        this.owner.activity.m_webView.loadUrl("javascript:refreshDesktop()");
    }
}
