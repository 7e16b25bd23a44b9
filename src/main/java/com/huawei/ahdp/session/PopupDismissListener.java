/*
 * Dismiss hook bound to one VmActivity. Setting VISIBLE is unconditional, so it also applies when
 * the button was never hidden.
 */
package com.huawei.ahdp.session;

import android.view.View;
import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
    final VmActivity activity;

    PopupDismissListener(VmActivity vmActivity) {
        this.activity = vmActivity;
    }

    @Override // android.widget.PopupWindow.OnDismissListener
    public void onDismiss() {
        // The floating button reappears when the popup closes.
        this.activity.fabButton.setVisibility(View.VISIBLE);
    }
}
