/*
 * Watches touches on a tool view to switch cursor behaviour by tool type and to capture the
 * pointer. Each event first sets the touch pad view's visibility and cursor settings from the
 * first pointer's tool type. Touchscreen events from the pointer that started the gesture then set
 * pointer capture when neither touch pad mode nor server gesture is on.
 */
package com.huawei.ahdp.listeners;

import android.app.Activity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.ahdp.session.VmWindow;

public class ToolTouchListener implements View.OnTouchListener{
    private final VmWindow window;
    /**
     * The id of the first pointer of the latest ACTION_DOWN. It is 0 before any down arrives.
     */
    private int activePointerId;

    public ToolTouchListener(Activity activity) {
        window = (VmWindow) activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A stylus turns mouse mode off, sets the cursor scale to 1.3 and leaves touch pad mode; any other
        // tool restores mouse mode and the default cursor scale.
        if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
            window.getTouchPadView().setVisible(false);
            window.setCursorScale(1.3f);
            if(window.isTouchPadMode()) {
                window.toggleTouchPadMode();
            }
        } else {
            window.getTouchPadView().setVisible(true);
            window.loadHdpSettings();
        }
        int source = event.getSource();
        if ((source & InputDevice.SOURCE_TOUCHSCREEN) == InputDevice.SOURCE_TOUCHSCREEN) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_MOVE:
                    // If the tracked pointer is not in this event, the event is ignored.
                    int pointerIndex = event.findPointerIndex(activePointerId);
                    if (pointerIndex == -1) {
                        break;
                    }
                    if (!window.isTouchPadMode()
                            && !window.isServerGestureEnabled()) {
                        window.setPointerCaptured(true);
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    activePointerId = event.getPointerId(0);
                    if (!window.isTouchPadMode()
                            && !window.isServerGestureEnabled()) {
                        window.setPointerCaptured(true);
                    }
                    break;
                // Because the masked action is used, down and up events of extra fingers land here
                // and do nothing.
                default:
                    break;
            }
        }
        // Returning false lets the view still handle the touch.
        return false;
    }
}
