/*
 * Request message for SKU details, holding all the SKU ids in one string together with a price
 * type, both sent via MessageField.
 */
package com.huawei.hms.support.api.entity.iap;

import com.huawei.hms.core.aidl.IMessageEntity;
import com.huawei.hms.core.aidl.annotation.MessageField;

public class SkuDetailRequest implements IMessageEntity {

    /**
     * SkuIds
     */
    @MessageField
    public String skuIds;

    /**
     * PriceType
     */
    @MessageField
    public int priceType;
}
