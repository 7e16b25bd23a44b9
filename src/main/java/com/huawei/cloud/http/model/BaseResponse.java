package com.huawei.cloud.http.model;

/**
 * Common part of the agreement service replies: errorCode 0 means success.
 */
public class BaseResponse {
    private int errorCode;
    private String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "errorCode=" + errorCode + ", errorMessage='" + errorMessage + '\'';
    }
}
