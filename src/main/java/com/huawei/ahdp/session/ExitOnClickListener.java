/*
 * Click handler that dismisses the activity's guide view, whichever view was clicked.
 */
package com.huawei.ahdp.session;

import android.view.View;

class ExitOnClickListener implements View.OnClickListener {
    final VmActivity activity;

    ExitOnClickListener(VmActivity vmActivity) {
        this.activity = vmActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        VmActivity.dismissGuideView(this.activity);
    }
}
