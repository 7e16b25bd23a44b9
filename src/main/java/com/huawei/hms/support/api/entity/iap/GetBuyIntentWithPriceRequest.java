/*
 * Request message for a buy intent that carries its own price details: SKU id and name, price
 * type, amount, country, currency, SDK channel, service catalog, developer payload and transaction
 * id.
 */
package com.huawei.hms.support.api.entity.iap;

import com.huawei.hms.core.aidl.IMessageEntity;
import com.huawei.hms.core.aidl.annotation.MessageField;

public class GetBuyIntentWithPriceRequest implements IMessageEntity {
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
    public String skuName;
    /**
     * The amount is held as a string rather than a number, so its formatting is passed through
     * unchanged.
     */
    @MessageField
    public String amount;
    @MessageField
    public String country;
    @MessageField
    public String currency;
    @MessageField
    public String sdkChannel;
    @MessageField
    public String serviceCatalog;
    @MessageField
    public String developerPayload;
    @MessageField
    public String transactionId;

    /**
     * Leaves every field at its default, so callers fill in the public fields directly.
     */
    public GetBuyIntentWithPriceRequest() {
    }

    public String getTransactionId() {
        return this.transactionId;
    }

    /**
     * Copies all nine other fields from the source request and sets the given transaction id; a
     * null source throws NullPointerException on the first read.
     */
    public GetBuyIntentWithPriceRequest(GetBuyIntentWithPriceRequest getBuyIntentWithPriceRequest, String transactionId) {
        this.skuId = getBuyIntentWithPriceRequest.skuId;
        this.priceType = getBuyIntentWithPriceRequest.priceType;
        this.skuName = getBuyIntentWithPriceRequest.skuName;
        this.amount = getBuyIntentWithPriceRequest.amount;
        this.country = getBuyIntentWithPriceRequest.country;
        this.currency = getBuyIntentWithPriceRequest.currency;
        this.sdkChannel = getBuyIntentWithPriceRequest.sdkChannel;
        this.serviceCatalog = getBuyIntentWithPriceRequest.serviceCatalog;
        this.developerPayload = getBuyIntentWithPriceRequest.developerPayload;
        this.transactionId = transactionId;
    }

}
