/*
 * Unchecked exception carrying a message, thrown when a session operation cannot proceed.
 */
package com.huawei.ahdp.session.error;

/**
 * 会话操作过程中出现错误时抛出此异常。
 *
 */

public class SessionException extends RuntimeException {
    public SessionException(String msg) {
        super(msg);
    }
}
