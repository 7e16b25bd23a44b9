/*
 * Runs the purchase API by sending each call as a pending request on the client, keyed by an
 * operation string such as iap.buy, and turning the reply into a public result. Each of the six
 * request methods logs entry and returns a new instance of one of four private nested classes.
 * When the reply arrives, onComplete casts it to the matching response type and copies its fields
 * into the result. Both buy calls add a value from a() to the request first.
 * getBuyResultInfoFromIntent is the only method that builds its result directly, from an intent's
 * extras.
 */
package com.huawei.hms.support.api.iap;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.core.aidl.IMessageEntity;
import com.huawei.hms.support.api.client.ApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.iap.BuyIntentResp;
import com.huawei.hms.support.api.entity.iap.ConsumePurchaseRequest;
import com.huawei.hms.support.api.entity.iap.ConsumePurchaseResp;
import com.huawei.hms.support.api.entity.iap.GetBuyIntentRequest;
import com.huawei.hms.support.api.entity.iap.GetBuyIntentWithPriceRequest;
import com.huawei.hms.support.api.entity.iap.GetPurchaseRequest;
import com.huawei.hms.support.api.entity.iap.GetPurchaseResp;
import com.huawei.hms.support.api.entity.iap.SkuDetailRequest;
import com.huawei.hms.support.api.entity.iap.SkuDetailResp;

import java.security.SecureRandom;

public class HuaweiIapApiImpl implements HuaweiIapApi {
    // Current time in milliseconds followed by a random six-digit suffix.
    private static String a() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(System.currentTimeMillis());
        // Zero-padding keeps the suffix at six digits. With a time of 123 and a draw of 42 the
        // result is 123000042, and a draw of 999999 gives 123999999. Each call creates a new
        // SecureRandom.
        return stringBuilder.toString() + String.format("%06d", new Object[]{Integer.valueOf(new SecureRandom().nextInt(1000000))});
    }

    @Override
    public PendingResult<ConsumePurchaseResult> consumePurchase(HuaweiApiClient huaweiApiClient, ConsumePurchaseRequest consumePurchaseRequest) {
        com.huawei.hms.support.log.a_2.b("HuaweiIapApiImpl", "Enter consumePurchase");
        // Consume replies go to a_2, which copies the consumed data and its signature into the
        // result.
        return new a_2(huaweiApiClient, "iap.consumePurchase", consumePurchaseRequest);
    }

    @Override
    public PendingResult<GetBuyIntentResult> getBuyIntent(HuaweiApiClient huaweiApiClient, GetBuyIntentRequest getBuyIntentRequest) {
        com.huawei.hms.support.log.a_2.b("HuaweiIapApiImpl", "Enter getBuyIntent");
        // The caller's request and a fresh a() value are passed to a new GetBuyIntentRequest, so
        // repeating the same request still sends a different value.
        return new b_2(huaweiApiClient, "iap.buy", new GetBuyIntentRequest(getBuyIntentRequest, a()));
    }

    @Override
    public PendingResult<GetBuyIntentResult> getBuyIntentWithPrice(HuaweiApiClient huaweiApiClient, GetBuyIntentWithPriceRequest getBuyIntentWithPriceRequest) {
        com.huawei.hms.support.log.a_2.b("HuaweiIapApiImpl", "Enter getBuyIntentWithPrice");
        // Shares b_2 with getBuyIntent, so both buy calls give a GetBuyIntentResult with the same
        // fields and status handling. Only the operation string and request type differ.
        return new b_2(huaweiApiClient, "iap.buyWithPrice", new GetBuyIntentWithPriceRequest(getBuyIntentWithPriceRequest, a()));
    }

    @Override
    public BuyResultInfo getBuyResultInfoFromIntent(Intent intent) {
        // Stays null when the intent or its extras are missing, so callers must check for null
        // before reading it.
        BuyResultInfo buyResultInfo = null;
        if (intent == null) {
            com.huawei.hms.support.log.a_2.d("HuaweiIapApiImpl", "getBuyResultInfoFromIntent intent is null");
        } else {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                com.huawei.hms.support.log.a_2.d("HuaweiIapApiImpl", "getBuyResultInfoFromIntent bundle is null");
            } else {
                // Keys absent from the bundle give 0 for the integer fields and null for the
                // string fields. A return code of 0 can therefore also mean the key was missing.
                buyResultInfo = new BuyResultInfo();
                buyResultInfo.setReturnCode(extras.getInt("returnCode"));
                buyResultInfo.setOrderID(extras.getString("orderID"));
                buyResultInfo.setErrMsg(extras.getString("errMsg"));
                buyResultInfo.setCash(extras.getInt("cash"));
                buyResultInfo.setInAppPurchaseData(extras.getString("inAppPurchaseData"));
                // Bundle keys are case-sensitive, so the signature is read only from Signature
                // with a capital S, unlike the other camel-case keys.
                buyResultInfo.setSignature(extras.getString("Signature"));
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("final pay result info::");
                stringBuilder.append(buyResultInfo.getReturnCode());
                com.huawei.hms.support.log.a_2.b("HuaweiIapApiImpl", stringBuilder.toString());
            }
        }
        return buyResultInfo;
    }

    @Override
    public PendingResult<GetPurchasesResult> getPurchaseHistory(HuaweiApiClient huaweiApiClient, GetPurchaseRequest getPurchaseRequest) {
        com.huawei.hms.support.log.a_2.b("HuaweiIapApiImpl", "Enter getPurchaseHistory");
        // History and current purchases share c_2 and differ only in the operation string. Both
        // results therefore carry the same fields, including the continuation token.
        return new c_2(huaweiApiClient, "iap.getPurchaseHistory", getPurchaseRequest);
    }

    @Override
    public PendingResult<GetPurchasesResult> getPurchases(HuaweiApiClient huaweiApiClient, GetPurchaseRequest getPurchaseRequest) {
        com.huawei.hms.support.log.a_2.b("HuaweiIapApiImpl", "Enter getPurchases");
        return new c_2(huaweiApiClient, "iap.getPurchase", getPurchaseRequest);
    }

    @Override
    public PendingResult<SkuDetailResult> getSkuDetail(HuaweiApiClient huaweiApiClient, SkuDetailRequest skuDetailRequest) {
        com.huawei.hms.support.log.a_2.b("HuaweiIapApiImpl", "Enter getSkuDetail");
        // Uses d_2, which maps only the return code, error message, SKU list and status.
        return new d_2(huaweiApiClient, "iap.getSkuDetails", skuDetailRequest);
    }

    /**
     * Converts a purchase-list reply for both getPurchases and getPurchaseHistory.
     */
    private static class c_2 extends com.huawei.hms.support.api.c_2 {
        public c_2(ApiClient apiClient, String str, IMessageEntity iMessageEntity) {
            super(apiClient, str, iMessageEntity);
        }

        public GetPurchasesResult a(GetPurchaseResp getPurchaseResp) {
            // A null reply gives a null Result after a log line, not a result with an error code.
            // The other three converters follow the same rule.
            if (getPurchaseResp == null) {
                com.huawei.hms.support.log.a_2.d("HuaweiIapApiImpl", "getPurchaseResp is null");
                return null;
            }
            GetPurchasesResult getPurchasesResult = new GetPurchasesResult();
            getPurchasesResult.setReturnCode(getPurchaseResp.returnCode);
            getPurchasesResult.setErrMsg(getPurchaseResp.errorMsg);
            getPurchasesResult.setContinuationToken(getPurchaseResp.continuationToken);
            getPurchasesResult.setItemList(getPurchaseResp.itemList);
            getPurchasesResult.setInAppPurchaseDataList(getPurchaseResp.inAppPurchaseDataList);
            // The response's inAppSignatureList goes to setInAppSignature, alongside
            // inAppPurchaseDataList.
            getPurchasesResult.setInAppSignature(getPurchaseResp.inAppSignatureList);
            // The status comes from the reply's common status, separate from returnCode.
            getPurchasesResult.setStatus(getPurchaseResp.getCommonStatus());
            return getPurchasesResult;
        }

        @Override
        public Result onComplete(IMessageEntity iMessageEntity) {
            // The cast throws ClassCastException if the reply is another entity type. A null reply
            // passes the cast and reaches the null check in a().
            return a((GetPurchaseResp) iMessageEntity);
        }
    }

    private static class a_2 extends com.huawei.hms.support.api.c_2 {
        public a_2(ApiClient apiClient, String str, IMessageEntity iMessageEntity) {
            super(apiClient, str, iMessageEntity);
        }

        /**
         * Converts a consume reply. The returned ConsumePurchaseResult holds the consumed purchase
         * data, its signature, the code, the message and the common status.
         */
        public ConsumePurchaseResult a(ConsumePurchaseResp consumePurchaseResp) {
            if (consumePurchaseResp == null) {
                com.huawei.hms.support.log.a_2.d("HuaweiIapApiImpl", "consumeProductResp is null");
                return null;
            }
            com.huawei.hms.support.log.a_2.b("HuaweiIapApiImpl", "consumeProductResp returnCode :" + consumePurchaseResp.returnCode);
            ConsumePurchaseResult consumePurchaseResult = new ConsumePurchaseResult();
            consumePurchaseResult.setReturnCode(consumePurchaseResp.returnCode);
            consumePurchaseResult.setErrMsg(consumePurchaseResp.errMsg);
            consumePurchaseResult.setConsumePurchaseData(consumePurchaseResp.consumedPurchaseData);
            consumePurchaseResult.setDataSignature(consumePurchaseResp.dataSignature);
            consumePurchaseResult.setStatus(consumePurchaseResp.getCommonStatus());
            return consumePurchaseResult;
        }

        @Override
        public Result onComplete(IMessageEntity iMessageEntity) {
            return a((ConsumePurchaseResp) iMessageEntity);
        }
    }

    private static class d_2 extends com.huawei.hms.support.api.c_2 {
        public d_2(ApiClient apiClient, String str, IMessageEntity iMessageEntity) {
            super(apiClient, str, iMessageEntity);
        }

        /**
         * Converts a SKU-detail reply into a SkuDetailResult holding the code, message, SKU list
         * and common status.
         */
        public SkuDetailResult a(SkuDetailResp skuDetailResp) {
            if (skuDetailResp == null) {
                com.huawei.hms.support.log.a_2.d("HuaweiIapApiImpl", "skuDetailResp is null");
                return null;
            }
            com.huawei.hms.support.log.a_2.b("HuaweiIapApiImpl", "skuDetailResp returnCode :" + skuDetailResp.returnCode);
            SkuDetailResult skuDetailResult = new SkuDetailResult();
            skuDetailResult.setReturnCode(skuDetailResp.returnCode);
            skuDetailResult.setErrMsg(skuDetailResp.errorMsg);
            skuDetailResult.setSkuList(skuDetailResp.skuList);
            skuDetailResult.setStatus(skuDetailResp.getCommonStatus());
            return skuDetailResult;
        }

        @Override
        public Result onComplete(IMessageEntity iMessageEntity) {
            return a((SkuDetailResp) iMessageEntity);
        }
    }

    private static class b_2 extends com.huawei.hms.support.api.c_2 {
        public b_2(ApiClient apiClient, String str, IMessageEntity iMessageEntity) {
            super(apiClient, str, iMessageEntity);
        }

        /**
         * Converts a buy-intent reply for both buy calls.
         */
        public GetBuyIntentResult a(BuyIntentResp buyIntentResp) {
            if (buyIntentResp == null) {
                com.huawei.hms.support.log.a_2.d("HuaweiIapApiImpl", "buyIntentResp is null");
                return null;
            }
            com.huawei.hms.support.log.a_2.b("HuaweiIapApiImpl", "buyIntentResp returnCode :" + buyIntentResp.retCode);
            GetBuyIntentResult getBuyIntentResult = new GetBuyIntentResult();
            // retCode sets both the return code and the status code. The reply's error text is not
            // copied.
            getBuyIntentResult.setReturnCode(buyIntentResp.retCode);
            getBuyIntentResult.setPaymentData(buyIntentResp.paymentData);
            getBuyIntentResult.setPaymentSignature(buyIntentResp.paymentSignature);
            // Unlike the other converters, the status is built here from retCode, a null message
            // and the reply's pendingIntent, so the status carries that intent.
            getBuyIntentResult.setStatus(new Status(buyIntentResp.retCode, null, buyIntentResp.pendingIntent));
            return getBuyIntentResult;
        }

        @Override
        public Result onComplete(IMessageEntity iMessageEntity) {
            return a((BuyIntentResp) iMessageEntity);
        }
    }
}
