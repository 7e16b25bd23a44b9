/*
 * Copies the WebView's page-load progress, which runs from 0 to 100, onto the activity's progress
 * bar each time it changes.
 */
package com.huawei.cloud.settings;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressChromeClient extends WebChromeClient {

    final WebActivity activity;

    ProgressChromeClient(WebActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView webView, int i) {
        super.onProgressChanged(webView, i);
        activity.progressBar.setProgress(i);
    }

}
