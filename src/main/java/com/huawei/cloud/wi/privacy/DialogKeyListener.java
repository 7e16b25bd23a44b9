package com.huawei.cloud.wi.privacy;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Same signature as DialogInterface.OnKeyListener; return true when the key is consumed.
 */
public interface DialogKeyListener {
    boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event);
}
