/*
 * Empty interface: it declares no methods, so implementing it adds no obligations.
 */
package com.huawei.ahdp.virtualkeyboard.data.source;

public interface KeyboardDataSource {
}
