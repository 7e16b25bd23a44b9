/*
 * Runnable that calls vmTerm on the activity's mReVmCnn when it runs.
 */
package com.huawei.ahdp.wi;

class VmTermRunnable implements Runnable {
    final WIActivity activity;

    VmTermRunnable(WIActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.activity.mReVmCnn.vmTerm();
    }
}
