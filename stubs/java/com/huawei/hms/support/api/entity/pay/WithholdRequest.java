// Stand-in for the HMS pay SDK (com.huawei.hms.support.api.entity.pay.WithholdRequest): an order
// that also signs a withholding (subscription) agreement.
package com.huawei.hms.support.api.entity.pay;

public class WithholdRequest extends PayReq {
    public String tradeType;
}
