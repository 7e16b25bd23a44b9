/*
 * Request message for getting a buy intent, carrying a SKU id, a price type, a developer payload
 * and a transaction id.
 */
package com.huawei.hms.support.api.entity.iap;

import com.huawei.hms.core.aidl.IMessageEntity;
import com.huawei.hms.core.aidl.annotation.MessageField;

public class GetBuyIntentRequest implements IMessageEntity {
    /**
     * ProductId
     */
    @MessageField
    public String skuId;

    /**
     * PriceType
     */
    @MessageField
    public int priceType;

    @MessageField
    public String developerPayload;

    @MessageField
    public String transactionId;

    /**
     * Leaves every field at its default, so callers set the public fields directly.
     */
    public GetBuyIntentRequest() {
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    /**
     * Copies the other three fields from the given request and sets only a new transaction id; a
     * null source throws NullPointerException.
     */
    public GetBuyIntentRequest(GetBuyIntentRequest getBuyIntentRequest, String transactionId) {
        this.skuId = getBuyIntentRequest.skuId;
        this.priceType = getBuyIntentRequest.priceType;
        this.developerPayload = getBuyIntentRequest.developerPayload;
        this.transactionId = transactionId;
    }

}
