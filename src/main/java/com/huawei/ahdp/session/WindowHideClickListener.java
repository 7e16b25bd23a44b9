package com.huawei.ahdp.session;

import android.view.View;

public final class WindowHideClickListener implements View.OnClickListener {
    public final VmWindow window;

    public WindowHideClickListener(VmWindow vmWindow) {
        this.window = vmWindow;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Exits the VM with false, as the other exit paths do.
        this.window.exitVm(false);
    }
}
