/*
 * Data holder naming one agreement by type, country and branch, with an optional keyword list;
 * ConsumerQueryRequest carries a list of these.
 */
package com.huawei.cloud.http.model;

import java.util.List;

public class AgreementInfo {
    private int agrType;
    private String country;
    private List<String> greyKeyWordList;
    private int branchId;

    /**
     * greyKeyWordList is not set here and stays null until setGreyKeyWordList is called.
     */
    public AgreementInfo(int agrType, String country, int branchId) {
        this.agrType = agrType;
        this.country = country;
        this.branchId = branchId;
    }

    public int getAgrType() {
        return agrType;
    }

    public int getBranchId() {
        return branchId;
    }

    public String getCountry() {
        return country;
    }

    public List<String> getGreyKeyWordList() {
        return greyKeyWordList;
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

    public void setGreyKeyWordList(List<String> greyKeyWordList) {
        this.greyKeyWordList = greyKeyWordList;
    }
}
