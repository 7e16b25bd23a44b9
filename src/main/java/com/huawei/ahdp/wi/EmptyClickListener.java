/*
 * Dialog button listener whose body is empty; it stores the activity reference but never reads it.
 */
package com.huawei.ahdp.wi;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {
    final WIActivity activity;

    EmptyClickListener(WIActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface arg0, int arg1) {
    }
}
