package com.huawei.ahdp.session;

import android.view.View;

public final class WindowHideClickListener implements View.OnClickListener {
    public final VmWindow window;

    public WindowHideClickListener(VmWindow vmWindow) {
        this.window = vmWindow;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        VmWindow vmWindow = this.window;
        int i = VmWindow.DEFAULT_MODE;
        // Exits the VM with false, as the other exit paths do.
        vmWindow.exitVm(false);
    }
}
