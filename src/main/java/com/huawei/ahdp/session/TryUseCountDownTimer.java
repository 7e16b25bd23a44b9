/*
 * Trial-period countdown: ticks do nothing, and when the constructor's total time runs out (both
 * values in milliseconds, as CountDownTimer takes them) it logs and shows the trial-timeout
 * prompt.
 */
package com.huawei.ahdp.session;

import android.os.CountDownTimer;

import com.huawei.ahdp.core.R;
import com.huawei.ahdp.utils.Log;

class TryUseCountDownTimer extends CountDownTimer {
    final VmActivity activity;

    TryUseCountDownTimer(VmActivity vmActivity, long j, long j2) {
        super(j, j2);
        this.activity = vmActivity;
    }

    @Override
    public void onTick(long j) {
    }

    @Override
    public void onFinish() {
        Log.i("VmAct", "CountDownTimer::onFinish");
        VmActivity vmActivity = this.activity;
        vmActivity.showPromptDialog(vmActivity.getResources().getString(R.string.tryuse_timeout_prompt), false);
    }
}
