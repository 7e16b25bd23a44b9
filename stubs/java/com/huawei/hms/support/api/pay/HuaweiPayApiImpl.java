// Stand-in for the HMS pay SDK: there is no pay service here, so nothing is ever paid.
package com.huawei.hms.support.api.pay;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.entity.pay.WithholdRequest;

/**
 * Every order and withholding plan goes to the stand-in pay screen, which returns at once; its
 * result is read as not paid: a non-zero code and the message "unpaid".
 */
class HuaweiPayApiImpl implements HuaweiPayApi {
    private static final int UNPAID = -1;

    @Override
    public PendingResult<PayResult> pay(HuaweiApiClient client, PayReq payReq) {
        return new PendingResult<PayResult>(payScreen(client.getContext()));
    }

    @Override
    public PendingResult<PayResult> addWithholdingPlan(HuaweiApiClient client, WithholdRequest withholdRequest) {
        return new PendingResult<PayResult>(payScreen(client.getContext()));
    }

    @Override
    public PayResultInfo getPayResultInfoFromIntent(Intent data) {
        PayResultInfo info = new PayResultInfo();
        info.setReturnCode(UNPAID);
        info.setErrMsg("unpaid");
        return info;
    }

    private static PayResult payScreen(Context context) {
        PendingIntent screen = PendingIntent.getActivity(context, 0, new Intent(context, PayActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        PayResult result = new PayResult();
        result.setStatus(new Status(0, "pay screen", screen));
        return result;
    }
}
