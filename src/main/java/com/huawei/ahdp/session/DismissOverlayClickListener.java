package com.huawei.ahdp.session;

import android.view.View;

public final class DismissOverlayClickListener implements View.OnClickListener {
    public final VmWindow window;

    /**
     * Same action as HideOverlayClickListener: exitVm(false), run inside the click callback.
     */
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        VmWindow vmWindow = this.window;
        int i = VmWindow.DEFAULT_MODE;
        vmWindow.exitVm(false);
    }

    public DismissOverlayClickListener(VmWindow vmWindow) {
        this.window = vmWindow;
    }
}
