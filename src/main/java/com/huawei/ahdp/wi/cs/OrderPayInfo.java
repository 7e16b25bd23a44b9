/*
 * A parsed pay order. The outer object holds only pay_info, and PayInfo has getters only. The
 * values are set when the reply is parsed and are read unchanged after that.
 */
package com.huawei.ahdp.wi.cs;

/**
 * Reply of {server}/rest/v1.0/pays/huawei/{orderId}: the order's parameters for the HMS pay or
 * withhold request, under the key "pay_info".
 */
public class OrderPayInfo
{
    /**
     * Named with an underscore to match the reply key, so its getter is getPay_info.
     */
    private PayInfo pay_info;
    
    public PayInfo getPay_info()
    {
        return pay_info;
    }
    
    /**
     * The pay parameters, keyed as HuaweiAccountPayManager hands them to HMS pay.
     */
    public static class PayInfo
    {
        private String productName;
        
        private String productDesc;
        
        private String applicationID;
        
        private String requestId;
        
        /**
         * Kept as text, in the form the reply gives it, not as a number.
         */
        private String amount;
        
        private String merchantId;
        
        private String serviceCatalog;
        
        private String merchantName;
        
        /**
         * The only numeric field of the pay parameters. All the others are strings.
         */
        private int sdkChannel;
        
        private String url;
        
        private String currency;
        
        private String country;
        
        private String sign;
        
        private String tradeType; // "toSign": withhold (subscribe) instead of a single payment
        
        private String tradeSign;
        
        private String signRequestId;
        
        /**
         * Every getter returns its field as parsed. None of them formats or checks the value.
         */
        public String getProductName()
        {
            return productName;
        }
        
        public String getProductDesc()
        {
            return productDesc;
        }
        
        public String getApplicationID()
        {
            return applicationID;
        }
        
        public String getRequestId()
        {
            return requestId;
        }
        
        public String getAmount()
        {
            return amount;
        }
        
        public String getMerchantId()
        {
            return merchantId;
        }
        
        public String getServiceCatalog()
        {
            return serviceCatalog;
        }
        
        public String getMerchantName()
        {
            return merchantName;
        }
        
        public int getSdkChannel()
        {
            return sdkChannel;
        }
        
        public String getUrl()
        {
            return url;
        }
        
        public String getCurrency()
        {
            return currency;
        }
        
        public String getCountry()
        {
            return country;
        }
        
        public String getSign()
        {
            return sign;
        }
        
        /**
         * Compared by callers to pick between a single payment and a withhold request.
         */
        public String getTradeType()
        {
            return tradeType;
        }
        
        public String getTradeSign()
        {
            return tradeSign;
        }
        
        public String getSignRequestId()
        {
            return signRequestId;
        }
    }
}
