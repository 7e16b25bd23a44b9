package com.huawei.ahdp.session;

public final class VmWindowShutdownRunnable implements Runnable {
    public final VmWindow window;

    /**
     * Runs exitVm(true). VmWindowShutdownClickListener executes it on a new thread.
     */
    @Override // java.lang.Runnable
    public final void run() {
        this.window.exitVm(true);
    }

    public VmWindowShutdownRunnable(VmWindow vmWindow) {
        this.window = vmWindow;
    }
}
