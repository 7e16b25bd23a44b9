/*
 * Maps control-center commands onto the activity: 0 opens the logout dialog, 1 requests advanced
 * settings, and any other value is ignored.
 */
package com.huawei.ahdp.session;

import com.huawei.ahdp.control.DrawerHandler;

class ControlCmdListener implements DrawerHandler.ControlCenterListener {
    final VmActivity activity;

    ControlCmdListener(VmActivity vmActivity) {
        this.activity = vmActivity;
    }

    @Override // com.huawei.ahdp.control.DrawerHandler.ControlCenterListener
    public void onHandleControlCmd(int i) {
        if (i == 0) {
            this.activity.showLogoutDialog();
        } else if (i == 1) {
            this.activity.reqAdvancedSetting();
        }
    }
}
