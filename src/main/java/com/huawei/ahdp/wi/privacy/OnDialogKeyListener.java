/*
 * Key callback whose onKey takes the same arguments as Android's DialogInterface.OnKeyListener.
 */
package com.huawei.ahdp.wi.privacy;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * custom key listener
 */
public interface OnDialogKeyListener {
    boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event);
}
