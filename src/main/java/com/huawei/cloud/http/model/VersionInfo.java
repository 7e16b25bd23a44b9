package com.huawei.cloud.http.model;

import common.util.text.builder.ErrorLogUtil;

/**
 * Latest-version record for one agreement, keyed by type, country and branch, returned in
 * ConsumerQueryResponse's versionInfo list; toString prints all four fields for logging.
 */
public class VersionInfo {
    // 协议类型
    private int agrType;
    private String country;
    // 协议分支
    private int branchId;
    // 最新版本号
    private long latestVersion;

    public int getAgrType() {
        return agrType;
    }

    public int getBranchId() {
        return branchId;
    }

    public String getCountry() {
        return country;
    }

    /**
     * A long, so large version numbers are not cut to int range.
     */
    public long getLatestVersion() {
        return latestVersion;
    }

    public void setAgrType(int agrType) {
        this.agrType = agrType;
    }

    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLatestVersion(long latestVersion) {
        this.latestVersion = latestVersion;
    }

    @Override
    public String toString() {
        final StringBuilder sb = ErrorLogUtil.newBuilder("VersionInfo{");
        // Fields follow declaration order, and country is wrapped in single quotes. For agrType 1,
        // country "CN", branchId 0 and latestVersion 5, this appends "agrType=1, country='CN',
        // branchId=0, latestVersion=5}"; a null country prints as 'null'.
        sb.append("agrType=").append(agrType);
        sb.append(", country='").append(country).append('\'');
        sb.append(", branchId=").append(branchId);
        sb.append(", latestVersion=").append(latestVersion);
        sb.append('}');
        return sb.toString();
    }
}
