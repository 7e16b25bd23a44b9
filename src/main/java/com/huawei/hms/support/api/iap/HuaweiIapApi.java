/*
 * Purchase operations against a connected HuaweiApiClient. Six methods take a request object and
 * return a PendingResult that completes with a typed result. getBuyResultInfoFromIntent instead
 * reads a finished purchase from an Intent at once.
 */
package com.huawei.hms.support.api.iap;

import android.content.Intent;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.entity.iap.ConsumePurchaseRequest;
import com.huawei.hms.support.api.entity.iap.GetBuyIntentRequest;
import com.huawei.hms.support.api.entity.iap.GetBuyIntentWithPriceRequest;
import com.huawei.hms.support.api.entity.iap.GetPurchaseRequest;
import com.huawei.hms.support.api.entity.iap.SkuDetailRequest;

public interface HuaweiIapApi {
    PendingResult<ConsumePurchaseResult> consumePurchase(HuaweiApiClient huaweiApiClient, ConsumePurchaseRequest consumePurchaseRequest);

    PendingResult<GetBuyIntentResult> getBuyIntent(HuaweiApiClient huaweiApiClient, GetBuyIntentRequest getBuyIntentRequest);

    /**
     * Returns the same result type as getBuyIntent, so callers can handle both buy flows alike.
     */
    PendingResult<GetBuyIntentResult> getBuyIntentWithPrice(HuaweiApiClient huaweiApiClient, GetBuyIntentWithPriceRequest getBuyIntentWithPriceRequest);

    /**
     * Takes an Intent, not a client, and returns its value directly rather than as a
     * PendingResult.
     */
    BuyResultInfo getBuyResultInfoFromIntent(Intent intent);

    PendingResult<GetPurchasesResult> getPurchaseHistory(HuaweiApiClient huaweiApiClient, GetPurchaseRequest getPurchaseRequest);

    PendingResult<GetPurchasesResult> getPurchases(HuaweiApiClient huaweiApiClient, GetPurchaseRequest getPurchaseRequest);

    PendingResult<SkuDetailResult> getSkuDetail(HuaweiApiClient huaweiApiClient, SkuDetailRequest skuDetailRequest);
}
