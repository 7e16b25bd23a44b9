/*
 * Request body pairing a list of AgreementInfo entries with a boolean flag; these start as null
 * and false until their setters run.
 */
package com.huawei.cloud.http.model;

import java.util.List;

public class ConsumerQueryRequest {
    private List<AgreementInfo> agrInfo;
    // 查询的时候是否带上最新版本信息
    private boolean obtainVersion;

    public List<AgreementInfo> getAgrInfo() {
        return agrInfo;
    }

    public boolean isObtainVersion() {
        return obtainVersion;
    }

    public void setAgrInfo(List<AgreementInfo> agrInfo) {
        this.agrInfo = agrInfo;
    }

    public void setObtainVersion(boolean obtainVersion) {
        this.obtainVersion = obtainVersion;
    }
}
