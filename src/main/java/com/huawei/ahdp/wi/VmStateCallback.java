/*
 * Binder stub for VM state events: each vmStateChanged call is wrapped with its three ints and run
 * on the activity's UI thread, and reGetAccessToken does nothing.
 */
package com.huawei.ahdp.wi;

import com.huawei.ahdp.session.IVmStateListener;

class VmStateCallback extends IVmStateListener.Stub {
    final WIActivity activity;

    VmStateCallback(WIActivity activity) {
        this.activity = activity;
    }

    public void vmStateChanged(int i, int i2, int i3) {
        this.activity.runOnUiThread(new VmStateChangedRunnable(this, i, i2, i3));
    }

    public void reGetAccessToken() {
    }
}
