/*
 * Dialog button handler that sets sessionReady and then calls exitVm(false), the same sequence the
 * background quit watcher uses; the clicked button index is ignored.
 */
package com.huawei.ahdp.session;

import android.content.DialogInterface;

class ExitConfirmListener implements DialogInterface.OnClickListener {
    final VmActivity activity;

    ExitConfirmListener(VmActivity vmActivity) {
        this.activity = vmActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        VmActivity vmActivity = this.activity;
        vmActivity.sessionReady = true;
        vmActivity.exitVm(false);
    }
}
