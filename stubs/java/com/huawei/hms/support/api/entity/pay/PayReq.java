// Stand-in for the HMS pay SDK (com.huawei.hms.support.api.entity.pay.PayReq): an order to pay.
package com.huawei.hms.support.api.entity.pay;

public class PayReq {
    public String productName;
    public String productDesc;
    public String merchantId;
    public String applicationID;
    public String amount;
    public String requestId;
    public String country;
    public String currency;
    public int sdkChannel;
    public String sign;
    public String url;
    public String merchantName;
    public String serviceCatalog;
}
