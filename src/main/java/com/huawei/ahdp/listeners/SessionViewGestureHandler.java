/*
 * Turns gestures recognised on the session surface into remote mouse, keyboard and touch input. In
 * touch pad mode, the target is the touch pad cursor's screen position plus the scroll view's
 * offset. Otherwise the gesture's own coordinates are used and the cursor jumps there, while the
 * gesture view is drawn in screen coordinates with the scroll offset subtracted. A drag runs
 * across onDragStart, onDragMove and onDragEnd under several flags: the button press is sent only
 * after 5 dp of movement, and the release only if that press was sent. Pinch, pointer and
 * multi-finger events go through KeyboardMapper or HdpNatives.
 */
package com.huawei.ahdp.listeners;

import android.app.Activity;
import android.support.design.animation.DeviceIdUtils;

import com.huawei.ahdp.control.DisplayUtil;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.model.HdpNatives;
import com.huawei.ahdp.model.KeyboardMapper;
import com.huawei.ahdp.session.HdpSurfaceView;
import com.huawei.ahdp.session.VmWindow;
import com.huawei.ahdp.session.gesture.GestureHandler;
import com.huawei.ahdp.session.gesture.PointerInfo;
import com.huawei.ahdp.utils.Log;

import common.util.text.builder.ErrorLogUtil;

import java.util.List;

public class SessionViewGestureHandler implements HdpSurfaceView.HdpSessionListener,
        GestureHandler.GestureListener {
    private final VmWindow window;

    /**
     * The latest drag point in content coordinates, updated on each drag step.
     */
    private float touchX;
    private float touchY;
    /**
     * The content position where the current drag began. The delayed press is sent here, not where
     * the threshold was crossed.
     */
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    /**
     * The running dp total of vertical scroll since the last wheel step, and the distanceY from
     * the previous onVerticalScroll call. onTouchUp zeroes lastScrollValue but not the total.
     */
    private float accumulatedScroll, lastScrollValue;
    /**
     * pendingReset false means the gesture view still needs one resetDrag in this drag.
     * skipFirstMove, set by a pinch, stops moveDrag calls until the next drag starts. tapPending
     * holds back the press until the 5 dp threshold. sendMoveEvents records that the press was
     * sent, so onDragEnd sends the release.
     */
    private boolean pendingReset = true, skipFirstMove = false;
    private boolean tapPending = false, sendMoveEvents = false;

    public SessionViewGestureHandler(Activity context) {
        window = (VmWindow) context;
    }

    @Override
    public void onSurfaceReady() {
        window.setCursorLocked(false);
    }

    @Override
    public void onTouchDown() {
        // Scroll view panning stays off from touch down until onTouchUp turns it back on.
        window.getScrollView().setScrollEnabled(false);
    }

    @Override
    public void onTouchUp() {
        // Reset so that the first onVerticalScroll of the next gesture measures its change from
        // zero.
        lastScrollValue = 0;
        window.getScrollView().setScrollEnabled(true);
    }

    @Override
    public boolean isCaptureNeeded() {
        return false;
    }

    @Override
    public void onLongPress(float curX, float curY) {
        // Each long press first runs handleBackKeyFab, hides the gesture help and clears the input
        // text field.
        window.handleBackKeyFab();
        window.updateGestureHelp(false);
        window.getInputEditText().clearText();
        // A long press right-clicks. In touch pad mode the click goes to the cursor; otherwise the
        // cursor first jumps to the press point.
        if (window.isTouchPadMode()) {
            float x = window.getTouchPadView().getScreenX();
            float y = window.getTouchPadView().getScreenY();
            window.getGestureView().showLongPress(x, y);

            // When DeviceIdUtils.isPcCastModeEnabled(window) is true, only the long-press indicator is shown and no click is
            // sent.
            if (!DeviceIdUtils.isPcCastModeEnabled(window)) {
                x = window.getTouchPadView().getScreenX() + window.getScrollView().getScrollX();
                y = window.getTouchPadView().getScreenY() + window.getScrollView().getScrollY();
                window.getKeyboardMapper().sendClickAt(x, y);
                lastX = x;
                lastY = y;
            }
        } else {
            float x = curX - window.getScrollView().getScrollX();
            float y = curY - window.getScrollView().getScrollY();
            window.getGestureView().showLongPress(x, y);
            if (!DeviceIdUtils.isPcCastModeEnabled(window)) {
                window.moveCursorTo(curX, curY, window.isTouchPadMode());
                window.getKeyboardMapper().sendClickAt(curX, curY);
                lastX = curX;
                lastY = curY;
            }
        }
    }

    @Override
    public void onSingleTap(float curX, float curY) {
        // A tap left-clicks: at the cursor in touch pad mode, otherwise where the finger tapped.
        if (window.isTouchPadMode()) {
            float x = window.getTouchPadView().getScreenX() + window.getScrollView().getScrollX();
            float y = window.getTouchPadView().getScreenY() + window.getScrollView().getScrollY();
            window.getKeyboardMapper().sendMouseDownAt(x, y);
        } else {
            // The cursor is moved before the mouse down, so the local cursor matches the click
            // point.
            window.moveCursorTo(curX, curY, window.isTouchPadMode());
            window.getKeyboardMapper().sendMouseDownAt(curX, curY);
        }
    }

    @Override
    public void onDragStart(float x, float y) {
        // Arms a new drag: one gesture view reset is owed, no press has been sent, and steps below
        // the threshold will be dropped.
        pendingReset = false;
        skipFirstMove = false;
        tapPending = true;
        sendMoveEvents = false;
        if (window.isTouchPadMode()) {
            // downX and touchX start at the same content point; only touchX changes as the drag
            // moves.
            downX = window.getTouchPadView().getScreenX() + window.getScrollView().getScrollX();
            downY = window.getTouchPadView().getScreenY() + window.getScrollView().getScrollY();
            window.getGestureView().startDrag(window.getTouchPadView().getScreenX(), window.getTouchPadView().getScreenY());
            touchX = window.getTouchPadView().getScreenX() + window.getScrollView().getScrollX();
            touchY = window.getTouchPadView().getScreenY() + window.getScrollView().getScrollY();
        } else {
            window.moveCursorTo(x, y, window.isTouchPadMode());
            window.getGestureView().startDrag(x - window.getScrollView().getScrollX(), y - window.getScrollView().getScrollY());
            downX = x;
            downY = y;
            touchX = x;
            touchY = y;
        }
    }

    @Override
    public void onDragMove(float x, float y, float distanceX, float distanceY) {
        float distanceXdp = DisplayUtil.pxToDp(window, distanceX);
        float distanceYYdp = DisplayUtil.pxToDp(window, distanceY);
        if (tapPending) {
            // Until either axis reaches 5 dp, every step is dropped and tapPending stays set.
            if (Math.abs(distanceXdp) < 5 && Math.abs(distanceYYdp) < 5) {
                return;
            }
        }
        // resetDrag runs once per drag, on the first step past the threshold. A pinch start sets
        // pendingReset, so no reset runs after a pinch.
        if (!pendingReset) {
            window.getGestureView().resetDrag();

            pendingReset = true;
        }

        if (window.isTouchPadMode()) {
            if (!skipFirstMove) {
                window.getGestureView().moveDrag(
                        window.getTouchPadView().getScreenX(), window.getTouchPadView().getScreenY());
            }
            touchX = window.getTouchPadView().getScreenX() + window.getScrollView().getScrollX();
            touchY = window.getTouchPadView().getScreenY() + window.getScrollView().getScrollY();

            // The press (action 0, the value of MotionEvent.ACTION_DOWN, with mask 1) goes to the
            // drag's start point, not the current one. sendMoveEvents then lets onDragEnd send the
            // matching release.
            if (tapPending) {
                touchX = downX;
                touchY = downY;
                window.getKeyboardMapper().handleTouchEvent(0,
                        1, touchX, touchY, 0);
                tapPending = false;
                sendMoveEvents = true;
            }
            // The drag's x and y are not used in this mode; the cursor is set to the touch pad
            // view's current position.
            window.moveCursorTo(window.getTouchPadView().getScreenX(), window.getTouchPadView().getScreenY(), window.isTouchPadMode());
        } else {
            if (!skipFirstMove) {
                window.getGestureView().moveDrag(
                        x - window.getScrollView().getScrollX(), y - window.getScrollView().getScrollY());
            }
            touchX = x;
            touchY = y;

            if (tapPending) {
                touchX = downX;
                touchY = downY;
                // The cursor is first placed at the start point so it agrees with the press, then
                // follows the finger below.
                window.moveCursorTo(touchX, touchY, window.isTouchPadMode());
                window.getKeyboardMapper().handleTouchEvent(0,
                        1, touchX, touchY, 0);
                tapPending = false;
                sendMoveEvents = true;
            }
            window.moveCursorTo(touchX, touchY, window.isTouchPadMode());
        }
    }

    @Override
    public void onDragEnd(float x, float y) {
        // A drag that never passed the threshold ends with no press or release sent.
        tapPending = false;
        if (window.isTouchPadMode()) {

            if (!pendingReset) {
                window.getGestureView().resetDrag();
                pendingReset = true;
            }
            window.getGestureView().endDrag();
            touchX = window.getTouchPadView().getScreenX() + window.getScrollView().getScrollX();
            touchY = window.getTouchPadView().getScreenY() + window.getScrollView().getScrollY();
            // Action 1, the value of MotionEvent.ACTION_UP, with mask 1 at the cursor's content
            // position. It is sent only when onDragMove sent the press.
            if (sendMoveEvents) {
                KeyboardMapper kbdctrl = window.getKeyboardMapper();
                kbdctrl.handleTouchEvent(
                        1,
                        1,
                        touchX,
                        touchY, 0);
            }
        } else {
            if (!pendingReset) {
                window.getGestureView().resetDrag();
                pendingReset = true;
            }
            window.getGestureView().endDrag();
            touchX = x;
            touchY = y;
            if (sendMoveEvents) {
                KeyboardMapper kbdctrl = window.getKeyboardMapper();
                kbdctrl.handleTouchEvent(
                        1,
                        1,
                        touchX, touchY, 0);
            }
        }
    }

    @Override
    public void onVerticalScroll(float curX, float curY, float distanceY) {
        // distanceY is used as a running total for the gesture. Subtracting lastScrollValue gives
        // this call's change, which is added to the sum in dp. Once the sum reaches 10 dp in
        // either direction, one wheel step is sent and the sum restarts at 0. A call therefore
        // sends at most one step, and any remainder is dropped.
        accumulatedScroll += (float) DisplayUtil.pxToDp(window,
                distanceY - lastScrollValue);
        if (Math.abs(accumulatedScroll) >= 10) {
            accumulatedScroll = 0;
            // The sign comes from this call's change, not from the sum: a positive change sends
            // -120 and a negative one sends 120, with action 8 (the value of
            // MotionEvent.ACTION_SCROLL) and mask 1.
            if (distanceY - lastScrollValue > 0) {
                window.getKeyboardMapper().handleTouchEvent(
                        8,
                        1, curX, curY, -120);
            } else {
                window.getKeyboardMapper().handleTouchEvent(
                        8,
                        1, curX, curY, 120);
            }
        }
        lastScrollValue = distanceY;
    }

    @Override
    public void onDoubleTap() {
    }

    @Override
    public void onTripleTap() {
        window.changeSystemKeyboard(false);
    }

    @Override
    public void onMouseMove(int offsetX, int offsetY, long time) {
        window.getTouchPadView().removeFlags(8);

        // A zero time is raised to 1 so the speed division cannot divide by zero.
        if (time == 0) {
            time = 1;
        }

        double timeDelay = 0.1;
        float basicScale = window.getCursorScale();
        // offsetX / time is integer division, done before the result becomes a float. Example:
        // offset 10, time 4 and scale 1 give speed 2, so dx = (int)(2 × 0.1 + 10) = 10.
        float fWidthSpeed = offsetX / time;
        float fHeightSpeed = offsetY / time;
        int dx = (int) (fWidthSpeed * timeDelay * basicScale + offsetX
                * basicScale);
        int dy = (int) (fHeightSpeed * timeDelay * basicScale + offsetY
                * basicScale);
        int cursorX = window.getTouchPadView().getScreenX() + dx;
        int cursorY = window.getTouchPadView().getScreenY() + dy;

        // The bounds are inclusive, so a target on the content layout's edge still moves the
        // cursor.
        if (cursorX >= 0
                && cursorX <= window.getContentLayout().getWidth()
                && cursorY >= 0
                && cursorY <= window.getContentLayout().getHeight()) {
            window.moveCursorBy(dx, dy, (float) (basicScale - 0.5));
            window.setLastMouseX(window.getTouchPadView().getScreenX());
            window.setLastMouseY(window.getTouchPadView().getScreenY());
        } else {
            // The cursor would leave the content area, so scroll the view instead.
            int cntX = 0;
            int cntY = 0;
            // Each axis that is out of range scrolls 30 px times the cursor scale in its
            // direction; scale 1.5 gives 45. An axis inside the range scrolls 0.
            int speed = 30;
            if (cursorX < 0) {
                cntX = -speed;
            } else if (cursorX > window.getContentLayout().getWidth()) {
                cntX = speed;
            }
            if (cursorY < 0) {
                cntY = -speed;
            } else if (cursorY > window.getContentLayout().getHeight()) {
                cntY = speed;
            }
            cntX = (int) (cntX * basicScale);
            cntY = (int) (cntY * basicScale);
            window.getScrollView().scrollBy(cntX, cntY);
        }
    }

    @Override
    public void onRelease() {
        Log.i("SessionViewGestureHandler", "onDoubleTouchDoubleTap");
        // Toggles the server gesture setting. The scroll view is told it is on only if gestures
        // are enabled too. Scroll and gesture state are refreshed, and the new setting is stored
        // as 1 or 0.
        window.setServerGestureEnabled(!window
                .isServerGestureEnabled());

        window.getScrollView().setServerGestureEnabled(window.isServerGestureEnabled() && window.isGestureEnabled());
        window.updateScrollAndGesture();
        if (window.isServerGestureEnabled()) {
            window.updateServerGesture(
                    HDPSettings.Sym.USER_SETTING_ENABLE_SERVER_GESTURE, 1);
        } else {
            window.updateServerGesture(
                    HDPSettings.Sym.USER_SETTING_ENABLE_SERVER_GESTURE, 0);
        }
    }

    @Override
    public void onPointersChanged(List<PointerInfo> pointers, int dispatchCode) {
        window.handleBackKeyFab();
        window.updateGestureHelp(false);
        // Pointer coordinates are scaled by the window's scale ratios divided by the display
        // scale; for example, ratio 2 at display scale 2 gives 1.
        HdpNatives.nHdpInputTouchEvent(
                pointers, window.getScaleRatioX() / window.getDisplayScale(),
                window.getScaleRatioY() / window.getDisplayScale());
    }

    @Override
    public void onPointerCount(int numPointers) {
        ErrorLogUtil.log("onTripleScroll get parameter ", numPointers, "SessionViewGestureHandler");
        // Three-finger swipes: up (1) restores the minimised windows, down (2) shows the desktop,
        // sideways (3 or 4) opens the task view; any other value is only logged.
        switch (numPointers) {
            case 1:
                window.getKeyboardMapper().sendWinShiftM();
                break;
            case 2:
                window.getKeyboardMapper().sendWinM();
                break;
            case 3:
            case 4:
                window.getKeyboardMapper().sendWinTab();
                break;
            default:
                ErrorLogUtil.log("onTripleScroll get parameter ", numPointers, "SessionViewGestureHandler");
                break;
        }
    }

    @Override
    public void onPinchStart() {
        // A pinch cancels any pending tap, counts the gesture view reset as done, and blocks
        // moveDrag until the next drag. Outside touch pad mode it sends action 7 with mask 0 at
        // the last drag point, then moves the remote mouse there.
        window.getGestureView().startPinch();
        pendingReset = true;
        skipFirstMove = true;
        tapPending = false;
        if (window.isTouchPadMode()) {
            int cursorX = window.getTouchPadView().getScreenX();
            int x = cursorX + window.getScrollView().getScrollX();
            int cursorY = window.getTouchPadView().getScreenY();
            int y = cursorY + window.getScrollView().getScrollY();

            KeyboardMapper kbdctrl = window.getKeyboardMapper();
            kbdctrl.moveMouseTo(x, y);

        } else {
            KeyboardMapper kbdctrl = window.getKeyboardMapper();
            kbdctrl.handleTouchEvent(7,
                    0, touchX, touchY, 0);

            kbdctrl.moveMouseTo(touchX, touchY);

        }
    }

    @Override
    public void onTap(float curX, float curY) {
        // Outside touch pad mode, a tap sends nothing from here.
        if (window.isTouchPadMode()) {
            int cursorX = window.getTouchPadView().getScreenX();
            float x = cursorX + window.getScrollView().getScrollX();
            int cursorY = window.getTouchPadView().getScreenY();
            float y = cursorY + window.getScrollView().getScrollY();

            KeyboardMapper kbdctrl = window.getKeyboardMapper();
            kbdctrl.moveMouseTo(x, y);
        }
    }

    @Override
    public boolean shouldConsumeScroll() {
        return window.isSystemKeyboardShown();
    }
}
