/*
 * Handles pointer events while the pointer is captured, turning relative mouse motion, buttons and
 * wheel into cursor moves on the activity's PointerView and into mouse events through its
 * keyboardMapper. It reads and writes VmActivity state across calls: the last button mask in
 * buttonState, the floatBarDragging flag with the bar's start position and pointer offset, and the
 * last mouse position. In PC mode, a primary press over the floating button starts a bar drag
 * instead of being sent. The matching release then either opens the float menu or calls
 * updateRotation.
 */
package com.huawei.ahdp.session;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.ahdp.utils.Log;

class CapturedPointerHandler implements View.OnCapturedPointerListener {

    final VmActivity activity;

    CapturedPointerHandler(VmActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCapturedPointer(View view, MotionEvent event) {
        int buttonState;
        int hwButtonState;

        // Mouse input makes the pointer view visible and reloads settings on every event, before
        // the source check below.
        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE) {
            activity.bitmapView.setVisible(true);
            activity.loadHdpSettings();
        }

        // Events not from a relative mouse are consumed without further handling.
        if ((event.getSource() & InputDevice.SOURCE_MOUSE_RELATIVE)
                != InputDevice.SOURCE_MOUSE_RELATIVE) {
            return true;
        }

        // Setting FLAG_UP and clearing FLAG_CLICK and FLAG_LONG is what lets PointerView.onDraw
        // draw the pointer.
        activity.bitmapView.addFlags(PointerView.FLAG_UP);
        activity.bitmapView.removeFlags(PointerView.FLAG_CLICK);
        activity.bitmapView.removeFlags(PointerView.FLAG_LONG);

        buttonState = event.getButtonState();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP: {
                activity.updateGestureHelp(false);
                break;
            }

            case MotionEvent.ACTION_BUTTON_PRESS:
            case MotionEvent.ACTION_BUTTON_RELEASE: {
                buttonState = activity.toHwMouseButtons(buttonState);
                // A change counts as a release when every button in the new mask was already held.
                // Old 3, new 1 gives 3 & 1 == 1, a release; old 1, new 3 gives 1 & 3 == 1, not 3,
                // so it is a press. A fully released mask of 0 always takes the release path.
                if ((activity.buttonState & buttonState) == buttonState) {
                    if (VmActivity.isPcMode(activity) && activity.floatBarDragging && VmActivity.isPointInFloatingButton(activity,
                            activity.bitmapView.getScreenX(), activity.bitmapView.getScreenY())) {
                        // switch button
                        int windowX = activity.lastWindowX;
                        int windowY = activity.lastWindowY;
                        int displayX = (int) activity.floatBar.getX();
                        int displayY = (int) activity.floatBar.getY();
                        // Distance the bar moved since the press. A squared distance under 100,
                        // under 10 pixels, counts as a click that opens the menu; a move of 6 and
                        // 8 gives 36 + 64 = 100, which is treated as a drag and goes to
                        // updateRotation.
                        int p = windowX - displayX;
                        int q = windowY - displayY;
                        if ((p * p + q * q) < 100) {
                            if (!activity.floatMenu.isExpanded()) {
                                activity.floatMenu.open(true);
                            }
                        } else {
                            //drag in pc mode
                            activity.updateRotation((int) activity.floatBar.getX(), (int) activity.floatBar.getY());
                        }
                    } else {
                        // XOR of the old and new masks leaves only the buttons that changed, e.g.
                        // 3 ^ 1 = 2. The release is sent as code 1 at the pointer's position in
                        // the scrolled content, and the press path below sends code 0.
                        hwButtonState = buttonState ^ activity.buttonState;
                        activity.keyboardMapper.sendMouseEventLocked(1, hwButtonState,
                                activity.scrollView.getScrollX() + activity.bitmapView.getScreenX(),
                                activity.scrollView.getScrollY() + activity.bitmapView.getScreenY(), 0);
                    }

                    // Any release ends a float bar drag, whether or not one was active.
                    activity.floatBarDragging = false;
                } else {
                    if (VmActivity.isPcMode(activity) && VmActivity.isPointInFloatingButton(activity,
                            activity.bitmapView.getScreenX(), activity.bitmapView.getScreenY())
                            && buttonState == MotionEvent.BUTTON_PRIMARY) {
                        activity.floatBarDragging = true;
                        activity.lastWindowX = (int) activity.floatBar.getX();
                        activity.lastWindowY = (int) activity.floatBar.getY();
                        // Pointer offset from the bar origin, kept in dragOffsetX and
                        // dragOffsetY, so ACTION_MOVE can drag the bar with it.
                        activity.dragOffsetX = (int) (activity.bitmapView.getScreenX() - activity.floatBar.getX());
                        activity.dragOffsetY = (int) (activity.bitmapView.getScreenY() - activity.floatBar.getY());
                    } else {
                        hwButtonState = buttonState ^ activity.buttonState;
                        activity.keyboardMapper.sendMouseEventLocked(0, hwButtonState,
                                activity.scrollView.getScrollX() + activity.bitmapView.getScreenX(),
                                activity.scrollView.getScrollY() + activity.bitmapView.getScreenY(), 0);
                    }

                }

                // Kept for the next button event, which compares its mask against this one.
                activity.buttonState = buttonState;
                activity.isMouseMoving = false;

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int historySize = event.getHistorySize();

                // Historical samples are applied in order before the current one, so the cursor
                // follows every batched movement. Each uses cursorScale minus 0.5, e.g. 1.5 gives
                // 1.0.
                for (int i = 0; i < historySize; i++) {
                    activity.moveCursorBy(event.getHistoricalX(i), event.getHistoricalY(i),
                            (float) (activity.cursorScale - 0.5));
                }
                activity.moveCursorBy(event.getX(), event.getY(),
                        (float) (activity.cursorScale - 0.5));
                if (activity.floatBarDragging) {
                    activity.floatBar.setPosition(activity.bitmapView.getScreenX() - activity.dragOffsetX,
                            activity.bitmapView.getScreenY() - activity.dragOffsetY);
                }
                activity.isMouseMoving = true;
                activity.lastMouseX = activity.bitmapView.getScreenX();
                activity.lastMouseY = activity.bitmapView.getScreenY();
                break;
            }
            case MotionEvent.ACTION_SCROLL: {

                final float x = activity.scrollView.getScrollX() + activity.bitmapView.getScreenX();
                final float y = activity.scrollView.getScrollY() + activity.bitmapView.getScreenY();

                // Only the vertical axis is read, so horizontal-only scrolls stop here. The
                // magnitude is dropped, so every nonzero scroll sends a fixed 120 or -120 with
                // code 8.
                final float vScroll = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                if (vScroll == 0.0f) {
                    break;
                }
                final boolean up = (vScroll > 0.0f);
                final int ticks = up ? 120 : -120;

                activity.keyboardMapper.sendMouseEvent(8,
                    0,
                    x,
                    y,
                    ticks);

                break;
            }

            default: {
                Log.v("VmAct",
                        "captured mouse unsolved ACTION: " + event.getAction());
            }
        }

        return true;
    }
}
