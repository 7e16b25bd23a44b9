package com.huawei.ahdp.utils;

/**
 * Kind of the active connection, as DeviceIdUtils.getApnType reports it. The order matters:
 * getNetTypeName and getNetTypeCode switch on the ordinal.
 */
public enum NetworkType {
    WIFI,
    CMNET,
    CMWAP,
    NONET
}
