/*
 * Keeps per-gesture state (tracking, swiped, moved, and the start time and center) that is reset
 * each time a third finger lands, so it must see every event from the first down. Each move
 * compares the center of the first three pointers with that start center. A swipe is reported once
 * and then blocks further swipes and the tap, until the last finger lifts.
 */
package com.huawei.ahdp.session.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Three-finger gestures. Three fingers put down and lifted again within the long-press time
 * without moving give onTripleTap. Three fingers moving together by more than 40 dp give
 * onPointerCount once per gesture with the direction of the swipe: 1 up, 2 down, 3 left, 4 right.
 * A fourth finger cancels the gesture.
 */
public class MultiPointerDetector {
    private final Listener listener;
    private final int touchSlop;
    private final float swipeDistance;
    private final int tapTimeout;

    private boolean tracking;
    private boolean swiped;
    private boolean moved;
    private long startTime;
    private float startX;
    private float startY;

    public interface Listener {
        boolean onTripleTap(MotionEvent e);

        void onPointerCount(int count);
    }

    public MultiPointerDetector(Listener listener, Context context) {
        this.listener = listener;
        // The touch slop only decides whether the fingers moved too much for a tap; the larger
        // swipeDistance decides when a swipe fires.
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.swipeDistance = 40 * context.getResources().getDisplayMetrics().density;
        this.tapTimeout = ViewConfiguration.getLongPressTimeout();
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = false;
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The pointer count of a POINTER_DOWN already includes the finger going down, so 3
                // means the third finger has just landed. A fourth finger clears tracking, and the
                // gesture stays dead until the next first-finger down.
                if (event.getPointerCount() == 3) {
                    tracking = true;
                    swiped = false;
                    moved = false;
                    startTime = event.getEventTime();
                    startX = centerX(event);
                    startY = centerY(event);
                } else if (event.getPointerCount() > 3) {
                    tracking = false;
                }
                return false;
            case MotionEvent.ACTION_MOVE: {
                // After one of the three fingers lifts, moves are ignored but tracking stays on,
                // so a still gesture can still count as a tap at the final lift.
                if (!tracking || swiped || event.getPointerCount() < 3) {
                    return false;
                }
                float dx = centerX(event) - startX;
                float dy = centerY(event) - startY;
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    moved = true;
                }
                // For example, at density 1 the limit is 40. With dx = -60 and dy = 20, the larger
                // offset passes it; |dy| < |dx| and dx < 0, so the result is 3 (left). Equal
                // offsets count as vertical.
                if (Math.max(Math.abs(dx), Math.abs(dy)) <= swipeDistance) {
                    return false;
                }
                swiped = true;
                if (Math.abs(dy) >= Math.abs(dx)) {
                    listener.onPointerCount(dy < 0 ? 1 : 2);
                } else {
                    listener.onPointerCount(dx < 0 ? 3 : 4);
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                boolean tap = tracking && !swiped && !moved
                        && event.getEventTime() - startTime <= tapTimeout;
                tracking = false;
                return tap && listener.onTripleTap(event);
            }
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                return false;
            default:
                return false;
        }
    }

    private static float centerX(MotionEvent event) {
        float sum = 0;
        int count = Math.min(event.getPointerCount(), 3);
        for (int i = 0; i < count; i++) {
            sum += event.getX(i);
        }
        return sum / count;
    }

    private static float centerY(MotionEvent event) {
        float sum = 0;
        int count = Math.min(event.getPointerCount(), 3);
        for (int i = 0; i < count; i++) {
            sum += event.getY(i);
        }
        return sum / count;
    }
}
