/*
 * Touch handler for the back button: a press sets one background color, and a release sets another
 * and calls WIActivity.backToSbc. It returns true for every event, so it consumes the whole
 * gesture and the button's own click handling never runs.
 */
package com.huawei.cloud.wi;

import android.view.MotionEvent;
import android.view.View;

class TouchHighlightListener implements View.OnTouchListener {
    final WIActivity activity;

    TouchHighlightListener(WIActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View v, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.activity.backButton.setBackgroundColor(-65536);
        }
        if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
            this.activity.backButton.setBackgroundColor(-1);
            WIActivity.backToSbc(this.activity);
        }
        return true;
    }
}
