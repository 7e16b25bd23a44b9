/*
 * Request message naming a purchase token and a developer challenge string, both sent via
 * MessageField.
 */
package com.huawei.hms.support.api.entity.iap;

import com.huawei.hms.core.aidl.IMessageEntity;
import com.huawei.hms.core.aidl.annotation.MessageField;

public class ConsumePurchaseRequest implements IMessageEntity {
    /**
     * purchaseToken
     */
    @MessageField
    public String purchaseToken;

    @MessageField
    public String developChallenge;
}
