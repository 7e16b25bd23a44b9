/*
 * Routes touches on the session view by source. Non-mouse events clear flags 4 and 8, leave
 * scrolling off and are not consumed. Mouse events hide the gesture help, turn scrolling on, mark
 * the pointer as captured and go to the window's mouse handler; they also return false.
 */
package com.huawei.ahdp.listeners;

import android.app.Activity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.ahdp.session.VmWindow;

public class TouchListener implements View.OnTouchListener {
    private final VmWindow window;

    public TouchListener(Activity bindActivity) {
        window = (VmWindow) bindActivity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        window.setScrolling(false);
        int source = event.getSource();
        if ((source & InputDevice.SOURCE_MOUSE) != InputDevice.SOURCE_MOUSE) {
            window.getContentLayout().removeFlags(4);
            window.getTouchPadView().removeFlags(4);
            window.getTouchPadView().removeFlags(8);
            return false;
        }
        window.updateGestureHelp(false);
        window.setScrolling(true);
        window.setPointerCaptured(true);
        window.handleMouseEvent(event);
        return false;
    }
}
