package com.huawei.cloud.http.model;

import common.util.text.builder.ErrorLogUtil;

import java.util.List;

/**
 * Response extending BaseResponse with lists of UserSignatureStatus and VersionInfo entries,
 * either of which may be null if never set.
 */
public class ConsumerQueryResponse extends BaseResponse {
    private List<UserSignatureStatus> signInfo;
    private List<VersionInfo> versionInfo;

    public List<UserSignatureStatus> getSignInfo() {
        return signInfo;
    }

    public List<VersionInfo> getVersionInfo() {
        return versionInfo;
    }

    public void setSignInfo(List<UserSignatureStatus> signInfo) {
        this.signInfo = signInfo;
    }

    public void setVersionInfo(List<VersionInfo> versionInfo) {
        this.versionInfo = versionInfo;
    }

    @Override
    public String toString() {
        final StringBuilder sb = ErrorLogUtil.newBuilder("ConsumerQueryResponse{");
        // The base fields come first, then each list through its own toString; a null list appends
        // "null".
        sb.append(super.toString());
        sb.append(", signInfo=").append(signInfo);
        sb.append(", versionInfo=").append(versionInfo);
        sb.append('}');
        return sb.toString();
    }
}
