/*
 * Callbacks for a dialog's positive, negative and neutral choices.
 */
package com.huawei.ahdp.wi.privacy;

public interface OnDialogClickListener {
    void onPositive();

    void onNegative();

    void onNeutral();
}
