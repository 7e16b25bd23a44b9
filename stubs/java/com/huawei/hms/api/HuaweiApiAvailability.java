// Stand-in for the HMS SDK (com.huawei.hms.api.HuaweiApiAvailability): fixing a missing or old HMS Core.
package com.huawei.hms.api;

import android.app.Activity;

/**
 * The stand-in needs no HMS Core app, so there is never anything for the user to install or update.
 */
public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /**
     * Nothing can be resolved (see isUserResolvableError), so nothing is shown.
     */
    public void resolveError(Activity activity, int errorCode, int requestCode) {
    }
}
