/*
 * Asks HMS to resolve a stored availability error code for the activity, passing 1000 as the
 * request code for the result that comes back.
 */
package com.huawei.ahdp.wi;

import com.huawei.hms.api.HuaweiApiAvailability;

class ResolveErrorRunnable implements Runnable {
    final WIActivity activity;
    final int errorCode;

    ResolveErrorRunnable(WIActivity activity, int i) {
        this.activity = activity;
        this.errorCode = i;
    }

    public void run() {
        HuaweiApiAvailability.getInstance().resolveError(this.activity, this.errorCode, 1000);
    }
}
