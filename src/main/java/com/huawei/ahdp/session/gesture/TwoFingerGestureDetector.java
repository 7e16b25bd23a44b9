/*
 * Tracks one gesture from the first finger's ACTION_DOWN, which clears cancelled and keeps a copy
 * in mDownEvent. A second finger within 100 ms posts a 1000 ms marker message and calls onDown. A
 * later two-pointer move becomes scaling once the finger spread changes by more than a
 * density-based slop, or scrolling after 10 smaller moves. A final ACTION_UP within 100 ms of the
 * last pointer up calls onUp. It also calls onTap for an undecided gesture still inside the 1000
 * ms, and onRelease as well for a second tap within 300 ms. setScaleDetector must be called before
 * any scaling.
 */
package com.huawei.ahdp.session.gesture;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Tells a two-finger tap or double tap apart from a pinch and a two-finger drag. While cancelled is
 * set, everything is ignored until the next first-finger down.
 */
public class TwoFingerGestureDetector {
    // 0: not decided yet, 1: scaling, 2: two-finger move
    private int gestureState;
    private GestureHandler gestureHandler;
    private final GestureListener listener;
    private MotionEvent lastMoveEvent;
    private long lastTapTime = 0;
    private MotionEvent lastUpEvent;
    private MotionEvent mDownEvent;
    private MotionEvent mPointerDownEvent;
    private ScaleGestureDetector mScaleDetector;
    private int moveCount;
    private boolean cancelled;
    private int slopSquared;
    private boolean twoFingerDown;

    public interface GestureListener {
        boolean onDown(MotionEvent event);

        boolean onUp(MotionEvent event);

        boolean onRelease(MotionEvent event);

        boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent);

        boolean onTap(MotionEvent event);
    }

    /**
     * Used only as a timer: message 1 is posted, tested with hasMessages and removed, and never
     * handled. As a Handler, it binds to the constructing thread's Looper.
     */
    private class GestureHandler extends Handler {
        GestureHandler() {
        }
    }

    public TwoFingerGestureDetector(Context context, GestureListener listener) {
        this.listener = listener;
        this.gestureHandler = new GestureHandler();
        float densityX = context.getResources().getDisplayMetrics().xdpi;
        float densityY = context.getResources().getDisplayMetrics().ydpi;
        float slopX = densityX * 0.19685039f;
        float slopY = densityY * 0.19685039f;
        // Squared slop in pixels, from the screen densities. At 400 dpi on both axes, each axis
        // slop is about 78.7 px, so this is about 12400, and a spread change above roughly 111 px
        // counts as scaling.
        this.slopSquared = (int) ((slopY * slopY) + (slopX * slopX));
    }

    /**
     * Cancels the tap timer and sets cancelled, so the rest of this gesture is ignored.
     */
    private void reset() {
        this.gestureHandler.removeMessages(1);
        this.gestureState = 0;
        this.cancelled = true;
        this.twoFingerDown = false;
    }

    public void setScaleDetector(ScaleGestureDetector scaleDetector) {
        this.mScaleDetector = scaleDetector;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        boolean ret = false;
        int action = event.getAction();
        int maskedAction = action & MotionEvent.ACTION_MASK;
        if (maskedAction != MotionEvent.ACTION_DOWN) {
            if (maskedAction != MotionEvent.ACTION_UP) {
                if (maskedAction != MotionEvent.ACTION_MOVE) {
                    if (maskedAction != MotionEvent.ACTION_CANCEL) {
                        if (maskedAction != MotionEvent.ACTION_POINTER_DOWN) {
                            if (maskedAction == MotionEvent.ACTION_POINTER_UP) {
                                // MotionEvent.obtain returns a pooled copy, so the previous copy
                                // is recycled before being replaced; the other stored events
                                // follow the same rule.
                                if (this.lastUpEvent != null) {
                                    this.lastUpEvent.recycle();
                                }
                                this.lastUpEvent = MotionEvent.obtain(event);
                            }
                        } else if (event.getPointerCount() > 2 || event.getEventTime() - this.mDownEvent.getEventTime() > 100) {
                            reset();
                        } else if (this.cancelled) {
                            ret = false;
                        } else {
                            this.twoFingerDown = true;
                            if (this.mPointerDownEvent != null) {
                                this.mPointerDownEvent.recycle();
                            }
                            this.mPointerDownEvent = MotionEvent.obtain(event);
                            this.gestureState = 0;
                            // A pending message 1 marks that the fingers are still within the tap time.
                            this.gestureHandler.sendEmptyMessageDelayed(1, 1000);
                            ret = this.listener.onDown(event);
                        }
                    } else {
                        reset();
                    }
                } else if (this.cancelled || !this.twoFingerDown || event.getPointerCount() != 2) {
                    ret = false;
                } else {
                    if (this.gestureState == 0) {
                        MotionEvent pointerDown = this.mPointerDownEvent;
                        // Spread change per axis: fingers 100 px apart in x at the second down and
                        // 250 px apart now give 150, and 150 squared = 22500 exceeds the slop. A
                        // parallel drag keeps the spread and counts toward scrolling.
                        int downSpreadX = Math.abs(((int) pointerDown.getX(0)) - ((int) pointerDown.getX(1)));
                        int spreadChangeX = Math.abs(((int) event.getX(0)) - ((int) event.getX(1))) - downSpreadX;
                        int downSpreadY = Math.abs(((int) pointerDown.getY(0)) - ((int) pointerDown.getY(1)));
                        int spreadChangeY = Math.abs(((int) event.getY(0)) - ((int) event.getY(1))) - downSpreadY;
                        if ((spreadChangeY * spreadChangeY) + (spreadChangeX * spreadChangeX) > this.slopSquared) {
                            // The scale detector is fed the stored first down, then a copy of this
                            // move carrying the stored pointer-down action, so it starts from a
                            // two-finger down at the current positions. This event then returns
                            // early, skipping the block below.
                            boolean handled = this.mScaleDetector.onTouchEvent(this.mDownEvent) | false;
                            MotionEvent pdown = MotionEvent.obtain(event);
                            pdown.setAction(this.mPointerDownEvent.getAction());
                            ret = handled | this.mScaleDetector.onTouchEvent(pdown);
                            pdown.recycle();
                            this.gestureState = 1;
                            if (action != MotionEvent.ACTION_MOVE || ret) {
                                return ret;
                            }
                            return true;
                        } else {
                            // moveCount is reset only on ACTION_DOWN. The tenth small move sets
                            // scrolling and is itself passed to onScroll below.
                            this.moveCount++;
                            if (this.moveCount >= 10) {
                                this.gestureState = 2;
                            }
                            ret = false;
                        }
                    }
                    if (this.gestureState == 1) {
                        if (this.mScaleDetector != null) {
                            ret |= this.mScaleDetector.onTouchEvent(event);
                        }
                    } else if (this.gestureState == 2) {
                        // onScroll always gets the first finger's down event as its start.
                        ret |= this.listener.onScroll(this.mDownEvent, event);
                    }
                }
            } else if (this.lastUpEvent != null && event.getEventTime() - this.lastUpEvent.getEventTime() > 100) {
                this.lastUpEvent.recycle();
                this.lastUpEvent = null;
                reset();
            } else if (this.cancelled || !this.twoFingerDown) {
                ret = false;
            } else {
                // True while message 1 is still pending, that is, within 1000 ms of the second
                // finger landing and before any reset.
                boolean timeout = this.gestureHandler.hasMessages(1);
                MotionEvent pLastMoveEvent = MotionEvent.obtain(event);
                if (this.gestureState == 0 && timeout) {
                    ret = this.listener.onTap(this.mPointerDownEvent);
                    // Double tap uses the wall clock: taps at 10000 and 10250 ms differ by 250 <
                    // 300, so onRelease fires and lastTapTime is cleared, and a third tap counts
                    // as a first one again.
                    boolean isDoubleTap = System.currentTimeMillis() - this.lastTapTime < 300;
                    if (isDoubleTap) {
                        this.lastTapTime = 0;
                        this.listener.onRelease(event);
                    } else {
                        this.lastTapTime = System.currentTimeMillis();
                    }
                } else if (this.gestureState == 1) {
                    // A scaling gesture hands its final up to the scale detector.
                    ret = this.mScaleDetector.onTouchEvent(event);
                }
                if (this.lastMoveEvent != null) {
                    this.lastMoveEvent.recycle();
                }
                this.lastMoveEvent = pLastMoveEvent;
                ret |= this.listener.onUp(event);
            }
        } else {
            // A new gesture starts here. This is the only place cancelled is cleared.
            if (this.mDownEvent != null) {
                this.mDownEvent.recycle();
            }
            this.gestureState = 0;
            this.mDownEvent = MotionEvent.obtain(event);
            this.cancelled = false;
            this.twoFingerDown = false;
            this.moveCount = 0;
            ret = true;
        }
        // Moves always report true; every other action reports ret.
        if (action != MotionEvent.ACTION_MOVE || ret) {
            return ret;
        }
        return true;
    }
}
