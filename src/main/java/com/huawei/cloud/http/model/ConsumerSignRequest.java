/*
 * Request body wrapping a list of SignatureInfo entries, read and written through one getter and
 * setter pair.
 */
package com.huawei.cloud.http.model;

import java.util.List;

public class ConsumerSignRequest {
    // 签署协议列表
    private List<SignatureInfo> signInfo;
    private List<String> greyKeyWordList;

    public List<SignatureInfo> getSignInfo() {
        return signInfo;
    }

    public void setSignInfo(List<SignatureInfo> signInfo) {
        this.signInfo = signInfo;
    }
}
