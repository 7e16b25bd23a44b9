/*
 * Same command mapping as ControlCmdListener, applied to a VmWindow: 0 logs and shows the logout
 * dialog, 1 requests advanced settings, and any other value is ignored.
 */
package com.huawei.ahdp.session;

import com.huawei.ahdp.control.DrawerHandler;
import com.huawei.ahdp.utils.Log;

class WindowControlListener implements DrawerHandler.ControlCenterListener {
    final VmWindow window;

    WindowControlListener(VmWindow vmWindow) {
        this.window = vmWindow;
    }

    @Override // com.huawei.ahdp.control.DrawerHandler.ControlCenterListener
    public void onHandleControlCmd(int cmd) {
        if (cmd == 0) {
            Log.d("VmWindow", "onHandleControlCmd reqExit");
            this.window.showLogoutDialog();
        } else if (cmd == 1) {
            this.window.reqAdvancedSetting();
        }
    }
}
