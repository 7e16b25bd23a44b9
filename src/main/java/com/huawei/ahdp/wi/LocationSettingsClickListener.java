/*
 * Location prompt button listener: on click it starts the system location source settings screen,
 * using the activity held by the permission handler to launch the intent.
 */
package com.huawei.ahdp.wi;

import android.content.DialogInterface;
import android.content.Intent;

class LocationSettingsClickListener implements DialogInterface.OnClickListener {
    final WIActivity.LocationPermissionHandler handler;

    LocationSettingsClickListener(WIActivity.LocationPermissionHandler handler2) {
        this.handler = handler2;
    }

    public void onClick(DialogInterface arg0, int arg1) {
        this.handler.activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
    }
}
