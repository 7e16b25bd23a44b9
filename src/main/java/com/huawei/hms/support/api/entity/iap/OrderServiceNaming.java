package com.huawei.hms.support.api.entity.iap;

public class OrderServiceNaming {
    /**
     * Buy iap product interface.
     */
    public static final String buyIntent = "iap.buy";

    /**
     * Buy iap product with price interface.
     */
    public static final String buyIntentWithPrice = "iap.buyWithPrice";

    /**
     * Get purchase history interface.
     */
    public static final String getPurchaseHistory = "iap.getPurchaseHistory";
    /**
     * These values are interface names sent to the service, so each must match the receiving side
     * exactly.
     */
    public static final String consumePurchase = "iap.consumePurchase";
    public static final String getPurchase = "iap.getPurchase";

    /**
     * Query iap product information interface.
     */
    public static final String skuDetail = "iap.getSkuDetails";
}
