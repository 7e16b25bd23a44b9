/*
 * Click handler that dismisses the activity's mobile dialog by calling cancel on it, whichever
 * view was clicked.
 */
package com.huawei.cloud.wi;

import android.view.View;

class CancelDialogClickListener implements View.OnClickListener {
    final WIActivity activity;

    CancelDialogClickListener(WIActivity activity) {
        this.activity = activity;
    }

    public void onClick(View arg0) {
        this.activity.mobileDialog.cancel();
    }
}
