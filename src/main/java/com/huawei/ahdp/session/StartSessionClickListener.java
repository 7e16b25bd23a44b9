package com.huawei.ahdp.session;

import android.view.View;

public final class StartSessionClickListener implements View.OnClickListener {
    public final VmActivity activity;

    public StartSessionClickListener(VmActivity vmActivity) {
        this.activity = vmActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        VmActivity vmActivity = this.activity;
        String str = VmActivity.sessionTag;
        // shutdownVm runs on a new thread so the click handler returns to the UI thread at once.
        new Thread(() -> VmActivity.shutdownVm(vmActivity)).start();
    }
}
