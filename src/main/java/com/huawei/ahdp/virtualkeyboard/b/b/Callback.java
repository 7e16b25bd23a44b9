package com.huawei.ahdp.virtualkeyboard.b.b;

/**
 * Declares no methods, so a class can implement it without adding code.
 */
public interface Callback {
}
