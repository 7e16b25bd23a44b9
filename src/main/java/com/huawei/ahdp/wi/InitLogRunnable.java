/*
 * Runnable that initialises the shared Log utility when run; the activity reference is stored but
 * not used.
 */
package com.huawei.ahdp.wi;

import com.huawei.ahdp.utils.Log;

class InitLogRunnable implements Runnable {
    final WIActivity activity;

    InitLogRunnable(WIActivity activity) {
        this.activity = activity;
    }

    public void run() {
        Log.initLog();
    }
}
