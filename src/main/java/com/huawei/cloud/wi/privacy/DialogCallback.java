/*
 * Callback for a dialog's positive and negative button clicks.
 */
package com.huawei.cloud.wi.privacy;

public interface DialogCallback {
    void onPositiveClick();
    void onNegativeClick();
}
