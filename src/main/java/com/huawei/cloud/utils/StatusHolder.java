/*
 * A mutable holder for one operation's outcome: whether it finished, whether it succeeded, a
 * numeric code and a message. These start as false, false, 0 and null, and the setters store
 * values without checks.
 */
package com.huawei.cloud.utils;

public class StatusHolder {

    private boolean finished = false;
    private int code = 0;
    private boolean success = false;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }
}
