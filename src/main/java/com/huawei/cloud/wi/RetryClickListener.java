/*
 * Click handler that runs launchVm for the stored url on a new background thread, then cancels the
 * mobile dialog at once without waiting for the launch to finish.
 */
package com.huawei.cloud.wi;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final WIActivity activity;
    final String url;

    RetryClickListener(WIActivity activity, String str) {
        this.activity = activity;
        this.url = str;
    }

    public void onClick(View arg0) {
        new Thread(new Runnable() {
            public void run() {
                WIActivity.launchVm(RetryClickListener.this.activity, RetryClickListener.this.url);
            }
        }).start();
        this.activity.mobileDialog.cancel();
    }
}
