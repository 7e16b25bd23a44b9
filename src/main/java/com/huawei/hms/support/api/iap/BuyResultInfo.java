/*
 * Holds a purchase outcome read from an intent. HuaweiIapApiImpl.getBuyResultInfoFromIntent
 * creates it and calls every setter once, then hands it to the caller. Only the getters are meant
 * for reading afterwards.
 */
package com.huawei.hms.support.api.iap;

/**
 * Fields by getter: e cash, d error message, b purchase data, f order ID, a return code, c
 * signature.
 */
public class BuyResultInfo {
    private int e;
    private String d;
    private String b;
    private String f;
    private int a;
    private String c;

    public int getCash() {
        return this.e;
    }

    public String getErrMsg() {
        return this.d;
    }

    public String getInAppPurchaseData() {
        return this.b;
    }

    public String getOrderID() {
        return this.f;
    }

    public int getReturnCode() {
        return this.a;
    }

    public String getSignature() {
        return this.c;
    }

    public void setCash(int cash) {
        this.e = cash;
    }

    public void setErrMsg(String errMsg) {
        this.d = errMsg;
    }

    public void setInAppPurchaseData(String inApPurchaseData) {
        this.b = inApPurchaseData;
    }

    public void setOrderID(String orderID) {
        this.f = orderID;
    }

    public void setReturnCode(int returnCode) {
        this.a = returnCode;
    }

    public void setSignature(String signature) {
        this.c = signature;
    }
}
