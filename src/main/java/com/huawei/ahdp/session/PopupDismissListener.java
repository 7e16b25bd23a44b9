package com.huawei.ahdp.session;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
    final VmActivity activity;

    PopupDismissListener(VmActivity vmActivity) {
        this.activity = vmActivity;
    }

    @Override // android.widget.PopupWindow.OnDismissListener
    public void onDismiss() {
        // 0 is View.VISIBLE: the floating button reappears when the popup closes.
        this.activity.fabButton.setVisibility(0);
    }
}
