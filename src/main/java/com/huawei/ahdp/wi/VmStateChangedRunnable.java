/*
 * Carries one VM state change to the UI thread and passes its three values unchanged to the
 * activity's runStateChangedOnUi.
 */
package com.huawei.ahdp.wi;

class VmStateChangedRunnable implements Runnable {
    final int arg;
    final int argVal;
    final VmStateCallback owner;
    final int state;

    /**
     * The constructor arguments go to state, arg and argVal in that order, which is the order run
     * passes them on.
     */
    VmStateChangedRunnable(VmStateCallback owner, int state, int i, int i2) {
        this.owner = owner;
        this.state = state;
        this.arg = i;
        this.argVal = i2;
    }

    public void run() {
        this.owner.activity.runStateChangedOnUi(this.state, this.arg, this.argVal);
    }
}
