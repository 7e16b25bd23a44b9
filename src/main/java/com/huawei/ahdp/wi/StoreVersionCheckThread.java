/*
 * Decides on a worker thread whether the build is a store version and picks the startup path from
 * that result.
 */
package com.huawei.ahdp.wi;

import android.util.Log;

import com.huawei.ahdp.utils.CompatUtils;

class StoreVersionCheckThread extends Thread {
    final WIActivity activity;

    StoreVersionCheckThread(WIActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // This needs both a store build and feature flag 2, and the result is written to the
        // shared isStoreVersion field before either branch runs.
        this.activity.isStoreVersion = CompatUtils.isStoreBuild(this.activity) && CompatUtils.isFeatureEnabled(2);
        if (this.activity.isStoreVersion) {
            Log.i("WIActivity", "Version is for store");
            // Store builds check the WI version and return early, so HmsInit runs only for
            // non-store builds.
            this.activity.sMsgCheckWIVersion();
            return;
        }
        this.activity.HmsInit();
    }
}
