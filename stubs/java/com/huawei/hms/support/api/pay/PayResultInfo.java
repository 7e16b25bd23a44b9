// Stand-in for the HMS pay SDK (com.huawei.hms.support.api.pay.PayResultInfo): the outcome of a
// payment (return code 0 = paid) with the fields its signature covers.
package com.huawei.hms.support.api.pay;

/**
 * Only returnCode and errMsg get set in this stub, so the other getters return null; the HMS SDK
 * fills them from the pay result.
 */
public class PayResultInfo {
    private int returnCode;
    private String userName;
    private String requestId;
    private String amount;
    private String time;
    private String orderID;
    private String withholdID;
    private String errMsg;
    private String sign;

    public int getReturnCode() {
        return returnCode;
    }

    void setReturnCode(int returnCode) {
        this.returnCode = returnCode;
    }

    public String getUserName() {
        return userName;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getAmount() {
        return amount;
    }

    public String getTime() {
        return time;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getWithholdID() {
        return withholdID;
    }

    public String getErrMsg() {
        return errMsg;
    }

    void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getSign() {
        return sign;
    }
}
