/*
 * Click handler that cancels the activity's mobileBuilder dialog whenever the bound view is
 * clicked.
 */
package com.huawei.ahdp.wi;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final WIActivity activity;

    CancelClickListener(WIActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.mobileBuilder.cancel();
    }
}
