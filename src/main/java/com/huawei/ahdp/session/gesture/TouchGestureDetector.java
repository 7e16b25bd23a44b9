package com.huawei.ahdp.session.gesture;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * One-finger gestures on the session surface. A tap gives onSingleTap at once, and a second tap
 * close by within the double-tap time also gives onDoubleTap. A press held still for the
 * long-press time gives onLongPress. A press that follows a tap within the double-tap time starts
 * a drag at once (onDragStart), which ends when the finger lifts (onDragEnd). Moves past the touch
 * slop give onScroll with the distance since the previous move, and every lift gives onUp.
 */
public class TouchGestureDetector {
    private final SimpleGestureListener listener;
    /**
     * With this set, a second finger ends the one-finger gesture: no tap, long press or scroll
     * follows until the next first-finger down.
     */
    private final boolean ignoreMultitouch;
    private final Handler handler = new Handler();
    private final int touchSlopSquare;
    private final int doubleTapSlopSquare;
    private final int longPressTimeout;
    private final int doubleTapTimeout;

    private MotionEvent downEvent;
    private float lastX;
    private float lastY;
    private boolean moved;
    private boolean longPressed;
    private boolean dragging;
    private boolean secondTap;
    private boolean multitouch;
    private long lastTapTime;
    private float lastTapX;
    private float lastTapY;

    private final Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            listener.onLongPress(downEvent);
        }
    };

    public TouchGestureDetector(Context context, SimpleGestureListener listener, boolean ignoreMultitouch) {
        this.listener = listener;
        this.ignoreMultitouch = ignoreMultitouch;
        ViewConfiguration config = ViewConfiguration.get(context);
        int touchSlop = config.getScaledTouchSlop();
        int doubleTapSlop = config.getScaledDoubleTapSlop();
        this.touchSlopSquare = touchSlop * touchSlop;
        this.doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
        this.longPressTimeout = ViewConfiguration.getLongPressTimeout();
        this.doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                handler.removeCallbacks(longPressTask);
                if (downEvent != null) {
                    downEvent.recycle();
                }
                downEvent = MotionEvent.obtain(event);
                lastX = event.getX();
                lastY = event.getY();
                moved = false;
                longPressed = false;
                multitouch = false;
                float dx = event.getX() - lastTapX;
                float dy = event.getY() - lastTapY;
                secondTap = event.getEventTime() - lastTapTime <= doubleTapTimeout
                        && dx * dx + dy * dy <= doubleTapSlopSquare;
                if (secondTap) {
                    dragging = true;
                    listener.onDragStart(event);
                } else {
                    handler.postDelayed(longPressTask, longPressTimeout);
                }
                handled = true;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                if (ignoreMultitouch) {
                    handler.removeCallbacks(longPressTask);
                    multitouch = true;
                    if (dragging) {
                        dragging = false;
                        listener.onDragEnd(event);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                if (downEvent == null || multitouch) {
                    break;
                }
                float x = event.getX();
                float y = event.getY();
                if (!moved) {
                    float dx = x - downEvent.getX();
                    float dy = y - downEvent.getY();
                    if (dx * dx + dy * dy <= touchSlopSquare) {
                        break;
                    }
                    moved = true;
                    handler.removeCallbacks(longPressTask);
                }
                // Positive distances mean the finger moved left or up, as with GestureDetector.
                handled = listener.onScroll(downEvent, event, lastX - x, lastY - y);
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_UP: {
                handler.removeCallbacks(longPressTask);
                if (dragging) {
                    dragging = false;
                    listener.onDragEnd(event);
                }
                if (downEvent != null && !moved && !longPressed && !multitouch) {
                    handled = listener.onSingleTap(event);
                    if (secondTap) {
                        handled |= listener.onDoubleTap(event);
                        // A third tap starts afresh instead of counting as another double tap.
                        lastTapTime = 0;
                    } else {
                        lastTapTime = event.getEventTime();
                        lastTapX = event.getX();
                        lastTapY = event.getY();
                    }
                } else {
                    lastTapTime = 0;
                }
                handled |= listener.onUp(event);
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressTask);
                if (dragging) {
                    dragging = false;
                    listener.onDragEnd(event);
                }
                lastTapTime = 0;
                break;
            default:
                break;
        }
        return handled;
    }

    /**
     * The gestures this detector reports. Each does nothing (returning false) unless overridden.
     */
    public static class SimpleGestureListener {
        public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY) {
            return false;
        }

        public boolean onUp(MotionEvent e) {
            return false;
        }

        public boolean onSingleTap(MotionEvent e) {
            return false;
        }

        public void onDragStart(MotionEvent e) {
        }

        public void onDragEnd(MotionEvent e) {
        }

        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        public boolean onLongPress(MotionEvent e) {
            return false;
        }
    }
}
