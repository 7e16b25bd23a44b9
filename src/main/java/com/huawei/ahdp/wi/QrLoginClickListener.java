/*
 * Dialog button listener for the QR scan login response; it only logs the click and leaves the
 * activity reference unused.
 */
package com.huawei.ahdp.wi;

import android.content.DialogInterface;

import com.huawei.ahdp.utils.Log;

class QrLoginClickListener implements DialogInterface.OnClickListener {
    final WIActivity activity;

    QrLoginClickListener(WIActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        Log.i("WIActivity", "qr code scan login response.");
    }
}
