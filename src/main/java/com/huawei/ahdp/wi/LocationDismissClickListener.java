/*
 * Dialog button listener for the location prompt that only dismisses the dialog; the handler
 * reference is stored but not used.
 */
package com.huawei.ahdp.wi;

import android.content.DialogInterface;

class LocationDismissClickListener implements DialogInterface.OnClickListener {
    final WIActivity.LocationPermissionHandler handler;

    LocationDismissClickListener(WIActivity.LocationPermissionHandler handler2) {
        this.handler = handler2;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
