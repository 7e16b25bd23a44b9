package com.huawei.ahdp.session;

/**
 * Carries a status change (state, arg, argValue) to runStateChangedOnUi on the thread it is
 * posted to.
 */
public final class WindowDelayedRunnable implements Runnable {
    public final boolean init;
    public final VmWindow window;
    public final int state;
    public final int arg;
    public final int argValue;

    public WindowDelayedRunnable(VmWindow window, int state, int arg, int argValue, boolean init) {
        this.window = window;
        this.state = state;
        this.arg = arg;
        this.argValue = argValue;
        this.init = init;
    }

    @Override // java.lang.Runnable
    public final void run() {
        VmWindow.runStateChangedOnUi(this.window, this.state, this.arg, this.argValue);
    }
}
