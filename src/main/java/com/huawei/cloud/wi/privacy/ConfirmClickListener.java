/*
 * Click listener that closes the given activity with result -1, which is Activity.RESULT_OK, so
 * the caller sees the terms as accepted.
 */
package com.huawei.cloud.wi.privacy;

import android.app.Activity;
import android.view.View;

public final class ConfirmClickListener implements View.OnClickListener {
    public final EMUIStyleLawActivity activity;

    @Override
    public final void onClick(View view) {
        Activity lawActivity = this.activity;
        int i = -1;
        lawActivity.setResult(i);
        lawActivity.finish();
    }

    public ConfirmClickListener(EMUIStyleLawActivity activity) {
        this.activity = activity;
    }
}
