package com.huawei.ahdp.wi.privacy;

/**
 * custom dismiss listener
 *
 */
public interface OnDialogDismissListener {
    /**
     * Takes no arguments, so it cannot tell which dialog closed.
     */
    void onDismiss();
}
