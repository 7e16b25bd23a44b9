/*
 * Response message for consuming a purchase, holding a return code, the consumed purchase data
 * with its signature, and an error message, each marked with MessageField.
 */
package com.huawei.hms.support.api.entity.iap;

import com.huawei.hms.core.aidl.AbstractMessageEntity;
import com.huawei.hms.core.aidl.annotation.MessageField;

public class ConsumePurchaseResp extends AbstractMessageEntity {

    /**
     * Return code
     */
    @MessageField
    public int returnCode;

    /**
     * Consumed purchase data
     */
    @MessageField
    public String consumedPurchaseData;

    /**
     * Data signature
     */
    @MessageField
    public String dataSignature;

    /**
     * Err message
     */
    @MessageField
    public String errMsg;
}
