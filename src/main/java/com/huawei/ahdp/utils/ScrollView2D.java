package com.huawei.ahdp.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * Holds the session surface, which can be larger than the screen (a large desktop, or zoomed in),
 * and scrolls it in both directions. A one-finger drag pans the view unless panning is off: while
 * scrollEnabled is false, in touch pad mode (the finger moves the cursor instead; not in app
 * sessions, which have no touch pad) and while the desktop takes the gestures itself (except while
 * the soft keyboard is up, so the text being typed can be brought into view). Two-finger gestures
 * are left to the surface. Scrolling, by finger or by code, stops at the edges of the content.
 */
public class ScrollView2D extends FrameLayout {
    /**
     * A one-finger move drives the touch pad cursor, so it does not pan.
     */
    public boolean touchPadMode;
    /**
     * Finger panning on or off; the session turns it off for the length of its own gestures.
     */
    public boolean scrollEnabled;
    private boolean serverGestureEnabled;
    private boolean keyboardShown;
    private boolean virtualMouseDisabled;
    /**
     * Set when the session scrolls to the remote caret: scrolls by code then glide to their target
     * instead of jumping, until the user touches the view.
     */
    private boolean autoScrolling;

    private final int touchSlop;
    private final OverScroller scroller;
    private boolean beingDragged;
    private int activePointerId = -1;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;

    public ScrollView2D(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new OverScroller(context);
        // The session gives focus back to this view when the soft keyboard closes, so key events
        // have a target.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setScrollEnabled(boolean enabled) {
        scrollEnabled = enabled;
    }

    public void setServerGestureEnabled(boolean enabled) {
        serverGestureEnabled = enabled;
    }

    public void setKeyboardShown(boolean shown) {
        keyboardShown = shown;
    }

    public void setVirtualMouseDisabled(boolean disabled) {
        virtualMouseDisabled = disabled;
    }

    public void setAutoScrolling(boolean enabled) {
        autoScrolling = enabled;
    }

    private boolean canPan() {
        if (!scrollEnabled) {
            return false;
        }
        if (touchPadMode && !virtualMouseDisabled) {
            return false;
        }
        return !serverGestureEnabled || keyboardShown;
    }

    private int getScrollRangeX() {
        int right = 0;
        for (int i = 0; i < getChildCount(); i++) {
            right = Math.max(right, getChildAt(i).getRight());
        }
        return Math.max(0, right + getPaddingRight() - getWidth());
    }

    private int getScrollRangeY() {
        int bottom = 0;
        for (int i = 0; i < getChildCount(); i++) {
            bottom = Math.max(bottom, getChildAt(i).getBottom());
        }
        return Math.max(0, bottom + getPaddingBottom() - getHeight());
    }

    @Override
    public void scrollTo(int x, int y) {
        int targetX = Math.max(0, Math.min(x, getScrollRangeX()));
        int targetY = Math.max(0, Math.min(y, getScrollRangeY()));
        if (autoScrolling) {
            scroller.forceFinished(true);
            scroller.startScroll(getScrollX(), getScrollY(), targetX - getScrollX(), targetY - getScrollY());
            postInvalidateOnAnimation();
            return;
        }
        if (targetX != getScrollX() || targetY != getScrollY()) {
            super.scrollTo(targetX, targetY);
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            super.scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A larger view (the soft keyboard closing) can leave the offset past the content's edge.
        scrollTo(getScrollX(), getScrollY());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The user takes over from the caret following.
            autoScrolling = false;
            scroller.forceFinished(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(ev, 0);
                beingDragged = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged && canPan() && ev.getPointerCount() == 1 && pastSlop(ev)) {
                    beingDragged = true;
                    // The pan starts from here, without a jump by the slop.
                    lastX = ev.getX();
                    lastY = ev.getY();
                }
                return beingDragged;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                return false;
            default:
                return beingDragged;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(ev, 0);
                beingDragged = false;
                return canPan();
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(activePointerId);
                if (index < 0 || !canPan()) {
                    beingDragged = false;
                    return false;
                }
                if (!beingDragged) {
                    if (!pastSlop(ev)) {
                        return true;
                    }
                    beingDragged = true;
                    lastX = ev.getX(index);
                    lastY = ev.getY(index);
                }
                float x = ev.getX(index);
                float y = ev.getY(index);
                int dx = (int) (lastX - x);
                int dy = (int) (lastY - y);
                // Only the whole pixels scrolled are taken off, so slow drags still add up.
                lastX -= dx;
                lastY -= dy;
                scrollBy(dx, dy);
                return true;
            }
            case MotionEvent.ACTION_POINTER_UP:
                if (ev.getPointerId(ev.getActionIndex()) == activePointerId) {
                    // Another finger carries the pan on from where it is.
                    startTracking(ev, ev.getActionIndex() == 0 ? 1 : 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                activePointerId = -1;
                return true;
            default:
                return true;
        }
    }

    private void startTracking(MotionEvent ev, int index) {
        activePointerId = ev.getPointerId(index);
        downX = ev.getX(index);
        downY = ev.getY(index);
        lastX = downX;
        lastY = downY;
    }

    private boolean pastSlop(MotionEvent ev) {
        int index = ev.findPointerIndex(activePointerId);
        if (index < 0) {
            return false;
        }
        float dx = ev.getX(index) - downX;
        float dy = ev.getY(index) - downY;
        return dx * dx + dy * dy > touchSlop * touchSlop;
    }
}
