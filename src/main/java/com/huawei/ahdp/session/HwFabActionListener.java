/*
 * Routes floating-button menu clicks; item 100 is handled before the session type is checked.
 */
package com.huawei.ahdp.session;

import com.huawei.ahdp.control.HwFab;
import com.huawei.ahdp.core.R;
import com.huawei.ahdp.service.SessionType;

class HwFabActionListener implements HwFab.OnMenuItemClickListener {
    final VmActivity activity;

    HwFabActionListener(VmActivity vmActivity) {
        this.activity = vmActivity;
    }

    @Override // com.huawei.ahdp.control.HwFab.OnMenuItemClickListener
    public void onMenuItemClick(int i) {
        // Adds the app-center icon only when the menu lacks float_vdi_app, so repeated clicks add
        // no duplicate, then refreshes gesture mode.
        if (i == 100) {
            if (!this.activity.fabButton.getMenuIcons().contains(R.drawable.float_vdi_app)) {
                VmActivity.addAppCenterIcon(this.activity);
            }
            this.activity.updateGestureMode();
        } else if (SessionType.getSessionType() == SessionType.SESSION_SBC_APP) {
            VmActivity.handleMenuAction(this.activity, i);
        } else if (this.activity.fabButton.getMenuIcons().size() == 3) {
            this.activity.switchToolPanel(i);
        } else {
            VmActivity.handleAppMenuItem(this.activity, i);
        }
    }
}
