/*
 * Click handler that hides the activity's control center, whichever view was clicked.
 */
package com.huawei.ahdp.session;

import android.view.View;

class ToolbarClickListener implements View.OnClickListener {
    final VmActivity activity;

    ToolbarClickListener(VmActivity vmActivity) {
        this.activity = vmActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        this.activity.hideControlCenter();
    }
}
