/*
 * Runnable that loads its stored URL into the activity's main web view when it runs.
 */
package com.huawei.ahdp.wi;

class LoadUrlRunnable implements Runnable {
    final WIActivity activity;
    final String url;

    LoadUrlRunnable(WIActivity activity, String str) {
        this.activity = activity;
        this.url = str;
    }

    public void run() {
        this.activity.m_webView.loadUrl(this.url);
    }
}
