/*
 * Shared button listener that dismisses whichever dialog was clicked. The private constructor
 * makes INSTANCE the only instance.
 */
package com.huawei.cloud.wi;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    /**
     * 单例，点击后关闭对话框
     */
    public static final DismissClickListener INSTANCE = new DismissClickListener();

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private DismissClickListener() {
    }
}
