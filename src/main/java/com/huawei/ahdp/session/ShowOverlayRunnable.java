package com.huawei.ahdp.session;

public final class ShowOverlayRunnable implements Runnable {
    public final VmWindow window;

    /**
     * Runs exitVm(true). StartOverlayClickListener executes it on a new thread.
     */
    @Override // java.lang.Runnable
    public final void run() {
        this.window.exitVm(true);
    }

    public ShowOverlayRunnable(VmWindow vmWindow) {
        this.window = vmWindow;
    }
}
