/*
 * Each click starts a new thread running VmWindowShutdownRunnable for the given VmWindow, so the
 * shutdown does not run on the thread delivering the click.
 */
package com.huawei.ahdp.session;

import android.view.View;

public final class VmWindowShutdownClickListener implements View.OnClickListener {
    public final VmWindow window;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        new Thread(new VmWindowShutdownRunnable(this.window)).start();
    }

    public VmWindowShutdownClickListener(VmWindow vmWindow) {
        this.window = vmWindow;
    }
}
