/*
 * Lazily created singleton with no state; getInstance is synchronized, so concurrent first calls
 * create only one instance.
 */
package com.huawei.cloud.wi.privacy;

public class PrivacyHelper {
    private static PrivacyHelper instance;

    private PrivacyHelper() {
    }

    public static synchronized PrivacyHelper getInstance() {
        if (instance == null) {
            instance = new PrivacyHelper();
        }
        return instance;
    }
}
