// Stand-in for the HMS pay SDK (com.huawei.hms.support.api.pay.HuaweiPayApi): the pay calls.
package com.huawei.hms.support.api.pay;

import android.content.Intent;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.entity.pay.WithholdRequest;

public interface HuaweiPayApi {
    PendingResult<PayResult> pay(HuaweiApiClient client, PayReq payReq);

    PendingResult<PayResult> addWithholdingPlan(HuaweiApiClient client, WithholdRequest withholdRequest);

    /**
     * Reads the outcome that the pay screen returned.
     */
    PayResultInfo getPayResultInfoFromIntent(Intent data);
}
