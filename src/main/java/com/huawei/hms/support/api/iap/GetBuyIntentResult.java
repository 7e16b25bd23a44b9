/*
 * Result of a buy-intent request. HuaweiIapApiImpl's b_2 converter sets the return code, payment
 * data, payment signature and status, and never calls setErrMsg.
 */
package com.huawei.hms.support.api.iap;

import com.huawei.hms.support.api.client.Result;

/**
 * Fields by getter: d error message, a payment data, b payment signature, c return code.
 */
public class GetBuyIntentResult extends Result {
    private String d;
    private String a;
    private String b;
    private int c;

    public String getErrMsg() {
        return this.d;
    }

    public String getPaymentData() {
        return this.a;
    }

    public String getPaymentSignature() {
        return this.b;
    }

    public int getReturnCode() {
        return this.c;
    }

    public void setErrMsg(String errMsg) {
        this.d = errMsg;
    }

    public void setPaymentData(String paymentData) {
        this.a = paymentData;
    }

    public void setPaymentSignature(String paymentSignature) {
        this.b = paymentSignature;
    }

    public void setReturnCode(int returnCode) {
        this.c = returnCode;
    }
}
