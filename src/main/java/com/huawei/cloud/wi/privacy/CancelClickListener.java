/*
 * Click listener that closes the given activity with result 0, which is Activity.RESULT_CANCELED,
 * so the caller sees the terms as refused.
 */
package com.huawei.cloud.wi.privacy;

import android.app.Activity;
import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
    public final EMUIStyleLawActivity activity;

    @Override
    public final void onClick(View view) {
        Activity lawActivity = this.activity;
        int i = 0;
        lawActivity.setResult(i);
        lawActivity.finish();
    }

    public CancelClickListener(EMUIStyleLawActivity activity) {
        this.activity = activity;
    }
}
