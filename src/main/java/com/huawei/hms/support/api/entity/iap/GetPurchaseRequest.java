/*
 * Request message asking for purchases of a given price type, along with a continuation token
 * field; both are sent via MessageField.
 */
package com.huawei.hms.support.api.entity.iap;

import com.huawei.hms.core.aidl.IMessageEntity;
import com.huawei.hms.core.aidl.annotation.MessageField;

public class GetPurchaseRequest implements IMessageEntity {

    /**
     * PriceType
     */
    @MessageField
    public int priceType;

    @MessageField
    public String continuationToken;
}
