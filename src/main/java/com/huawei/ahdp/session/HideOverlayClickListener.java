package com.huawei.ahdp.session;

import android.view.View;

public final class HideOverlayClickListener implements View.OnClickListener {
    public final VmWindow window;

    /**
     * Calls exitVm(false) directly within the click callback, with no worker thread.
     */
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.window.exitVm(false);
    }

    public HideOverlayClickListener(VmWindow vmWindow) {
        this.window = vmWindow;
    }
}
