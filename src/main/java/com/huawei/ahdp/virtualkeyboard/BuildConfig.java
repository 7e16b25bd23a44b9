package com.huawei.ahdp.virtualkeyboard;

/**
 * 配置信息
 *
 */
public final class BuildConfig {
    /**
     * 是否调试
     */
    public static final boolean DEBUG = false;

    /**
     * 应用ID
     */
    public static final String APPLICATION_ID = "com.huawei.ahdp.virtualkeyboard";

    /**
     * 构建类型
     */
    public static final String BUILD_TYPE = "release";

    /**
     * 构建风味
     */
    public static final String FLAVOR = "";

    /**
     * code版本
     */
    public static final int VERSION_CODE = -1;

    /**
     * 名称版本
     */
    public static final String VERSION_NAME = "";

    /**
     * 键盘调试
     */
    public static final boolean DEBUG_KEYBOARD = false;
}
