package com.huawei.ahdp.session;

public final class WindowUpdateRunnable implements Runnable {
    public final VmWindow.ReadyListener source;

    public WindowUpdateRunnable(VmWindow.ReadyListener readyListener) {
        this.source = readyListener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Defers runOnVmReady for the outer window to whichever thread this is posted to.
        VmWindow.runOnVmReady(this.source.outer);
    }
}
