/*
 * Click handler that hides the loading container, blanks the second web view with about:blank and
 * shows the main web view again.
 */
package com.huawei.cloud.wi;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
    final WIActivity activity;

    ReloadClickListener(WIActivity activity) {
        this.activity = activity;
    }

    public void onClick(View arg0) {
        this.activity.loadingContainer.setVisibility(View.GONE);
        this.activity.secondWebView.loadUrl("about:blank");
        this.activity.webView.setVisibility(View.VISIBLE);
    }
}
