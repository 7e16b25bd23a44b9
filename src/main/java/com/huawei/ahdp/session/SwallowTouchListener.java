package com.huawei.ahdp.session;

import android.view.MotionEvent;
import android.view.View;

/**
 * Returns false, so the view still handles the touch itself.
 */
class SwallowTouchListener implements View.OnTouchListener {
    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
