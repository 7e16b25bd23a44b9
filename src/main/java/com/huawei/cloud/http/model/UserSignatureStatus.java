package com.huawei.cloud.http.model;

/**
 * Sign status of one agreement type for the user (362 terms, 10169 privacy): whether the user
 * must sign its latest version.
 */
public class UserSignatureStatus {
    // 协议类型
    private int agrType;
    // 是否需要签署
    private boolean needSign;

    public int getAgrType() {
        return agrType;
    }

    public boolean isNeedSign() {
        return needSign;
    }

    @Override
    public String toString() {
        return "UserSignatureStatus{agrType=" + agrType + ", needSign=" + needSign + '}';
    }
}
