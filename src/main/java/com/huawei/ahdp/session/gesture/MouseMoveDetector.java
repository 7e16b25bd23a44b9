package com.huawei.ahdp.session.gesture;

import android.view.MotionEvent;

/**
 * Relative mouse movement in touch pad mode: each move of a single finger goes to onMove, and the
 * end of the stroke (the finger lifting, the gesture cancelled, or a second finger joining) goes
 * to onUp, so the next move starts a new stroke.
 */
public class MouseMoveDetector {
    private final Listener listener;

    public interface Listener {
        boolean onMove(MotionEvent e);

        boolean onUp(MotionEvent e);
    }

    public MouseMoveDetector(Listener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    return listener.onMove(event);
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_DOWN:
                return listener.onUp(event);
            default:
                return false;
        }
    }
}
