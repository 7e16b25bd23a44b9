/*
 * Response message for a purchase query, holding a return code, three string lists for items,
 * purchase data and signatures, an error message and a continuation token.
 */
package com.huawei.hms.support.api.entity.iap;

import com.huawei.hms.core.aidl.AbstractMessageEntity;
import com.huawei.hms.core.aidl.annotation.MessageField;

import java.util.ArrayList;

public class GetPurchaseResp extends AbstractMessageEntity {

    /**
     * ReturnCode
     */
    @MessageField
    public int returnCode;

    /**
     * Item list.
     */
    @MessageField
    public ArrayList<String> itemList;
    /**
     * Items purchase data.
     */
    @MessageField
    public ArrayList<String> inAppPurchaseDataList;

    /**
     * Items purchase data signatures.
     */
    @MessageField
    public ArrayList<String> inAppSignatureList;

    /**
     * Error message
     */
    @MessageField
    public String errorMsg;

    /**
     * This field has the same name as the continuationToken field in GetPurchaseRequest.
     */
    @MessageField
    public String continuationToken;
}
