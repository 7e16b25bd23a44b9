/*
 * Handles pointer events that arrive while the mouse is captured and forwards them to the remote
 * session through the KeyboardMapper. Any mouse-tool event first shows the touch pad view and
 * reloads settings. Only events from a relative mouse source are processed further. Button changes
 * are compared with the window's button-state cache, motion moves the local cursor, and vertical
 * wheel events become fixed-size scroll steps. The listener keeps no state of its own: the button
 * cache, cursor and scrolling flag all live on the VmWindow it is given.
 */
package com.huawei.ahdp.listeners;

import android.app.Activity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.ahdp.model.KeyboardMapper;
import com.huawei.ahdp.session.VmWindow;
import com.huawei.ahdp.utils.Log;

public class CapturedPointerListener implements View.OnCapturedPointerListener {
    private final VmWindow window;
    private final KeyboardMapper keyboardMapper;

    /**
     * The activity must be a VmWindow or the cast throws. The mapper is read once here and reused
     * for every event.
     */
    public CapturedPointerListener(Activity context) {
        window = (VmWindow) context;
        keyboardMapper = window.getKeyboardMapper();
    }

    @Override
    public boolean onCapturedPointer(View view, MotionEvent event) {
        // This runs before the source check, so a mouse-tool event from a non-relative source
        // still shows the touch pad view and reloads settings, even though nothing is sent for it.
        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE) {
            window.getTouchPadView().setVisible(true);
            window.loadHdpSettings();
        }
        // Events from any other source take the else branch and are consumed without further
        // handling.
        if ((event.getSource() & InputDevice.SOURCE_MOUSE_RELATIVE) == InputDevice.SOURCE_MOUSE_RELATIVE) {
            window.getTouchPadView().addFlags(2);
            window.getTouchPadView().removeFlags(4);
            window.getTouchPadView().removeFlags(8);
            int state = event.getButtonState();
            int changedButtons;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    window.updateGestureHelp(false);
                    break;
                case MotionEvent.ACTION_BUTTON_PRESS:
                case MotionEvent.ACTION_BUTTON_RELEASE:
                    changedButtons = window.convertButtonState(state);
                    // When every converted bit is already cached, action 1 is sent and hover
                    // moves are no longer ignored; otherwise action 0 is sent. In both cases the
                    // mask is the cache XOR the converted state. Example: cache 0b11 and state 0b01
                    // give action 1 with mask 0b10.
                    if ((window.getButtonStateCache() & changedButtons) == changedButtons) {
                        keyboardMapper.sendMouseEventLocked(MotionEvent.ACTION_UP,
                                window.getButtonStateCache() ^ changedButtons,
                                window.getTouchPadView().getScreenX(),
                                window.getTouchPadView().getScreenY(), 0);
                        window.setIgnoreHover(false);
                    } else {
                        keyboardMapper.sendMouseEventLocked(MotionEvent.ACTION_DOWN,
                                window.getButtonStateCache() ^ changedButtons,
                                window.getTouchPadView().getScreenX(),
                                window.getTouchPadView().getScreenY(), 0);
                    }
                    // The cache is overwritten with the new converted state, so the next press or
                    // release is compared with it rather than with an older state.
                    window.setButtonStateCache(changedButtons);
                    window.setScrolling(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Batched samples are replayed oldest first, before the current position, so
                    // motion packed into one event is not lost. For a relative captured mouse, X
                    // and Y are movement deltas. The factor is the cursor scale minus 0.5, so
                    // scale 1.5 gives 1.0.
                    int historySize = event.getHistorySize();
                    for (int i = 0; i < historySize; i++) {
                        window.moveCursorBy(event.getHistoricalX(i),
                                event.getHistoricalY(i),
                                (float) (window.getCursorScale() - 0.5));
                    }
                    window.moveCursorBy(event.getX(), event.getY(), (float) (window.getCursorScale() - 0.5));
                    window.setScrolling(true);
                    window.setLastMouseX(window.getTouchPadView().getScreenX());
                    window.setLastMouseY(window.getTouchPadView().getScreenY());
                    break;
                case MotionEvent.ACTION_SCROLL:
                    // A horizontal-only scroll has no vertical axis value and sends nothing.
                    if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) == 0.0f) {
                        break;
                    }
                    float x = event.getX();
                    float y = event.getY();
                    // Only the sign of the vertical axis counts: each event is one step of plus or
                    // minus 120.
                    int ud = (event.getAxisValue(MotionEvent.AXIS_VSCROLL) > 0.0f) ? 120
                            : -120;
                    keyboardMapper.handleTouchEvent(
                            MotionEvent.ACTION_SCROLL, 0, x, y, ud);
                    break;
                // Any other action is only logged, and the event is still consumed.
                default:
                    Log.v("SessionCapturedPointerListener",
                            "captured mouse unsolved ACTION: " + event.getAction());
                    break;
            }
        } else {
            return true;
        }
        return true;
    }
}
