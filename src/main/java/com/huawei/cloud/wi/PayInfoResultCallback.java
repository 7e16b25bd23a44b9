/*
 * Callback for the pay-info query. It copies each field of the returned OrderPayInfo's pay info
 * into the activity's hmsSignManager.payInfo, logs most of the copied values and then starts
 * payment. A null response or null pay info aborts with an error log. A missing hmsSignManager or
 * payInfo makes it return without paying or logging. startPay runs only after every field is
 * filled.
 */
package com.huawei.cloud.wi;

import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.wi.cs.OrderPayInfo;
import com.huawei.ahdp.wi.cs.WIInterface;

class PayInfoResultCallback implements WIInterface.OnResultCallback {
    final WIActivity activity;

    PayInfoResultCallback(WIActivity activity) {
        this.activity = activity;
    }

    public void onResult(Object object) {
        // The cast is unchecked, so a result of any other type throws ClassCastException here,
        // before the null check.
        OrderPayInfo rsp = (OrderPayInfo) object;
        Log.i("WIActivity", "Begin getPayInfo callback.");
        if (rsp == null || rsp.getPay_info() == null) {
            Log.e("WIActivity", "Get Pay Info failed, rsp is null.");
            return;
        }
        // Both holders must already exist. This callback fills payInfo but never creates it, so if
        // either is null the response is dropped silently.
        if (this.activity.hmsSignManager != null) {
            if (this.activity.hmsSignManager.payInfo != null) {
                this.activity.hmsSignManager.payInfo.productName = rsp.getPay_info().getProductName();
                this.activity.hmsSignManager.payInfo.productDesc = rsp.getPay_info().getProductDesc();
                this.activity.hmsSignManager.payInfo.applicationId = rsp.getPay_info().getApplicationID();
                this.activity.hmsSignManager.payInfo.requestId = rsp.getPay_info().getRequestId();
                this.activity.hmsSignManager.payInfo.amount = rsp.getPay_info().getAmount();
                this.activity.hmsSignManager.payInfo.merchantId = rsp.getPay_info().getMerchantId();
                this.activity.hmsSignManager.payInfo.serviceCatalog = rsp.getPay_info().getServiceCatalog();
                this.activity.hmsSignManager.payInfo.merchantName = rsp.getPay_info().getMerchantName();
                this.activity.hmsSignManager.payInfo.sdkChannel = rsp.getPay_info().getSdkChannel();
                this.activity.hmsSignManager.payInfo.url = rsp.getPay_info().getUrl();
                this.activity.hmsSignManager.payInfo.currency = rsp.getPay_info().getCurrency();
                this.activity.hmsSignManager.payInfo.country = rsp.getPay_info().getCountry();
                // Some target names differ from the source getters: getSign feeds paySign,
                // getTradeSign feeds withholdSign, and getSignRequestId feeds extraField.
                this.activity.hmsSignManager.payInfo.paySign = rsp.getPay_info().getSign();
                this.activity.hmsSignManager.payInfo.tradeType = rsp.getPay_info().getTradeType();
                this.activity.hmsSignManager.payInfo.withholdSign = rsp.getPay_info().getTradeSign();
                this.activity.hmsSignManager.payInfo.extraField = rsp.getPay_info().getSignRequestId();
                // Labels follow the source names, so TradeSign prints withholdSign and
                // TradeRequestId prints extraField. The values sdkChannel and paySign are stored
                // but not logged.
                Log.i("WIActivity", new StringBuilder().append("onGetPayInfo productName:").append(this.activity.hmsSignManager.payInfo.productName).append(" productDesc:").append(this.activity.hmsSignManager.payInfo.productDesc).append(" applicationID:").append(this.activity.hmsSignManager.payInfo.applicationId).append(" requestId:").append(this.activity.hmsSignManager.payInfo.requestId).append(" amount:").append(this.activity.hmsSignManager.payInfo.amount).append(" merchantId:").append(this.activity.hmsSignManager.payInfo.merchantId).append(" serviceCatalog:").append(this.activity.hmsSignManager.payInfo.serviceCatalog).append(" merchantName:").append(this.activity.hmsSignManager.payInfo.merchantName).append(" url:").append(this.activity.hmsSignManager.payInfo.url).append(" currency:").append(this.activity.hmsSignManager.payInfo.currency).append(" country:").append(this.activity.hmsSignManager.payInfo.country).append(" TradeType:").append(this.activity.hmsSignManager.payInfo.tradeType).append(" TradeSign:").append(this.activity.hmsSignManager.payInfo.withholdSign).append(" TradeRequestId:").append(this.activity.hmsSignManager.payInfo.extraField).toString());
                // Payment uses the values just stored. Each response overwrites the previous
                // values in place rather than creating a new holder.
                this.activity.hmsSignManager.startPay();
            }
        }
    }
}
