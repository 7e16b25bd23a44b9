/*
 * Click handler that finishes the activity only when its access mode is ACCESS_MODE_APP. In any
 * other mode the click does nothing.
 */
package com.huawei.cloud.wi;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {
    final WIActivity activity;

    FinishOnClickListener(WIActivity activity) {
        this.activity = activity;
    }

    public void onClick(View arg0) {
        if (this.activity.mAccessMode == WIActivity.ACCESS_MODE_APP) {
            this.activity.finish();
        }
    }
}
