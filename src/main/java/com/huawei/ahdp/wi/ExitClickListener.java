/*
 * Exit path for a click: it logs that the device is not the expected kind, cancels the dialog it
 * was given, then finishes the activity that owns it.
 */
package com.huawei.ahdp.wi;

import android.view.View;

import com.huawei.ahdp.utils.DialogBuilder;
import com.huawei.ahdp.utils.Log;

class ExitClickListener implements View.OnClickListener {
    final DialogBuilder builder;
    final WIActivity activity;

    ExitClickListener(WIActivity activity, DialogBuilder dialogBuilder) {
        this.activity = activity;
        this.builder = dialogBuilder;
    }

    public void onClick(View v) {
        Log.i("WIActivity", "Deive is not CameronPAD,so exit");
        this.builder.cancel();
        this.activity.finish();
    }
}
