/*
 * Stores the GPS dialog checkbox state in the WIActivityShared preferences each time it changes,
 * reaching the activity through the location permission handler.
 */
package com.huawei.ahdp.wi;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.huawei.ahdp.preference.PreferenceStore;

class GpsDialogCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final WIActivity.LocationPermissionHandler handler;

    GpsDialogCheckedListener(WIActivity.LocationPermissionHandler handler2) {
        this.handler = handler2;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean hasChecked) {
        SharedPreferences.Editor edit = PreferenceStore.getPreferences(this.handler.activity, "WIActivityShared").edit();
        // Stored as an int, 1 for checked and 0 for unchecked; apply writes in the background, so
        // the UI thread does not wait for the disk.
        edit.putInt("ID_GPS_DIALOG", hasChecked ? 1 : 0);
        edit.apply();
    }
}
