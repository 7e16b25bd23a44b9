package com.huawei.cloud.wi;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {
    final WIActivity activity;

    FinishOnClickListener(WIActivity activity) {
        this.activity = activity;
    }

    public void onClick(View arg0) {
        if (this.activity.mAccessMode == 1002) {
            this.activity.finish();
        }
    }
}
