/*
 * Response message for a SKU detail query, holding an application id, a return code, a list of
 * SkuDetail entries, an error message and a cachePolices string.
 */
package com.huawei.hms.support.api.entity.iap;

import com.huawei.hms.core.aidl.AbstractMessageEntity;
import com.huawei.hms.core.aidl.annotation.MessageField;

import java.util.List;

public class SkuDetailResp extends AbstractMessageEntity {

    /**
     * Application id.
     */
    @MessageField
    public String applicationId;
    /**
     * ReturnCode
     */
    @MessageField
    public int returnCode;

    /**
     * Returned SKU list.
     */
    @MessageField
    public List<SkuDetail> skuList;

    /**
     * Error message
     */
    @MessageField
    public String errorMsg;

    @MessageField
    public String cachePolices;
}
