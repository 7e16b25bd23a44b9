/*
 * Click handler bound to one URL: it starts a background connection to that URL through the
 * activity, then cancels the mobileBuilder dialog.
 */
package com.huawei.ahdp.wi;

import android.view.View;

class ConnectClickListener implements View.OnClickListener {
    final WIActivity activity;
    final String url;

    ConnectClickListener(WIActivity activity, String str) {
        this.activity = activity;
        this.url = str;
    }

    public void onClick(View v) {
        this.activity.doConnectBackground(this.url);
        this.activity.mobileBuilder.cancel();
    }
}
