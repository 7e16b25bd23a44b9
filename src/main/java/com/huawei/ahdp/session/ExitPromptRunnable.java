/*
 * Shows the exit dialog with the no-active-app prompt, first opening the app drawer panel unless
 * sessionMode is 1.
 */
package com.huawei.ahdp.session;

import com.huawei.ahdp.core.R;

class ExitPromptRunnable implements Runnable {
    final VmActivity activity;

    ExitPromptRunnable(VmActivity vmActivity) {
        this.activity = vmActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (this.activity.sessionMode != 1) {
            this.activity.drawerLayout.openDrawer(this.activity.appDrawerPanel);
        }
        VmActivity.showExitDialog(this.activity, R.string.no_active_app_confirm_exit);
    }
}
