package com.huawei.ahdp.session;

public final class WindowUpdateRunnable implements Runnable {
    public final VmWindow window;

    public WindowUpdateRunnable(VmWindow window) {
        this.window = window;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Defers runOnVmReady for the window to whichever thread this is posted to.
        VmWindow.runOnVmReady(this.window);
    }
}
