/*
 * Shared click listener for the QR-code login control. It reads WIActivity.signType, and its only
 * visible effect is a log line. The private constructor keeps INSTANCE as the only instance.
 */
package com.huawei.cloud.wi;

import android.view.View;

import com.huawei.ahdp.utils.Log;

public final class QrLoginClickListener implements View.OnClickListener {
    /**
     * 单例
     */
    public static final QrLoginClickListener INSTANCE = new QrLoginClickListener();

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        WIActivity.UpdateSignType updateSignType = WIActivity.signType;
        Log.i("WIActivity", "qr code scan login response.");
    }

    private QrLoginClickListener() {
    }
}
