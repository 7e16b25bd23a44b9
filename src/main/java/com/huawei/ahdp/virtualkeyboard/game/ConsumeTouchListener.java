/*
 * Returns true for every touch, so the view it is set on consumes each event.
 */
package com.huawei.ahdp.virtualkeyboard.game;

import android.view.MotionEvent;
import android.view.View;

class ConsumeTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
