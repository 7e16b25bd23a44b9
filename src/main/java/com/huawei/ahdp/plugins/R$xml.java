/*
 * Holds the sole int identifier for the hw_keyboard XML resource.
 */
package com.huawei.ahdp.plugins;

public final class R$xml {
    public static final int hw_keyboard;

    static {
        hw_keyboard = 2131886082;
    }

    private R$xml() {
    }
}
