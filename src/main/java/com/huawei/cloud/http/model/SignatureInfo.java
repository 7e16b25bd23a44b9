package com.huawei.cloud.http.model;

import java.util.List;

/**
 * One signing decision, sent inside ConsumerSignRequest: it names the agreement by the same type,
 * country and branch fields as AgreementInfo, and adds a language, the agree flag, a content tag
 * and a keyword list.
 */
public class SignatureInfo {
    // 协议类型
    private int agrType;
    private String country;
    // 协议分支
    private int branchId;
    private String language;
    // 签署状态（true-同意签署 false-不同意签署）
    private boolean isAgree;
    // 内容标签
    private String contentTag;
    private List<String> greyKeyWordList;

    /**
     * contentTag and greyKeyWordList are not set here and stay null until their setters are
     * called.
     */
    public SignatureInfo(int agrType, String country, int branchId, String language, boolean isAgree) {
        this.agrType = agrType;
        this.country = country;
        this.branchId = branchId;
        this.language = language;
        this.isAgree = isAgree;
    }

    public int getAgrType() {
        return agrType;
    }

    public int getBranchId() {
        return branchId;
    }

    public String getContentTag() {
        return contentTag;
    }

    public String getCountry() {
        return country;
    }

    public List<String> getGreyKeyWordList() {
        return greyKeyWordList;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * The getter and setter drop the "is" prefix differently: isAgree() reads the value and
     * setAgree() writes it.
     */
    public boolean isAgree() {
        return isAgree;
    }

    public void setAgrType(int agrType) {
        this.agrType = agrType;
    }

    public void setAgree(boolean agree) {
        isAgree = agree;
    }

    public void setBranchId(int branchId) {
        this.branchId = branchId;
    }

    public void setContentTag(String contentTag) {
        this.contentTag = contentTag;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setGreyKeyWordList(List<String> greyKeyWordList) {
        this.greyKeyWordList = greyKeyWordList;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
