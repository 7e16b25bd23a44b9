/*
 * Returning true takes a tap and skips TouchClickListener's performClick.
 */
package com.huawei.ahdp.virtualkeyboard.game;

import android.view.MotionEvent;

public interface TouchConsumer {
    boolean consumeTouch(MotionEvent event);
}
