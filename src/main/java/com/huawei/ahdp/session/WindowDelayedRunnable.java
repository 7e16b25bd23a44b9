package com.huawei.ahdp.session;

/**
 * Carries a status change (x, y, z) to runStateChangedOnUi on the thread it is posted to.
 */
public final class WindowDelayedRunnable implements Runnable {
    public final boolean fromUser;
    public final VmWindow window;
    public final int x;
    public final int y;
    public final int z;

    public WindowDelayedRunnable(VmWindow window, int i, int i2, int i3, boolean z2) {
        this.window = window;
        this.x = i;
        this.y = i2;
        this.z = i3;
        this.fromUser = z2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        VmWindow.runStateChangedOnUi(this.window, this.x, this.y, this.z);
    }
}
