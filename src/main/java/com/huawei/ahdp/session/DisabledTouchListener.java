/*
 * Touch listener that never consumes an event, so the view's own touch handling still runs.
 */
package com.huawei.ahdp.session;

import android.view.MotionEvent;
import android.view.View;

class DisabledTouchListener implements View.OnTouchListener {
    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
