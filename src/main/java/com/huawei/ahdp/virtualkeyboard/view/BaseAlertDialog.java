/*
 * Declares an AlertDialog subclass whose only addition is DEFAULT_FLAGS, a public constant the
 * static block sets to zero.
 */
package com.huawei.ahdp.virtualkeyboard.view;

import android.app.AlertDialog;
import android.content.Context;

public class BaseAlertDialog extends AlertDialog{

    public static final int DEFAULT_FLAGS;

    static {
        int variableFlags = 0;

        DEFAULT_FLAGS = variableFlags;
    }

    protected BaseAlertDialog(Context context) {
        super(context);
    }

}
