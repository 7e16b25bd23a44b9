/*
 * Turns vertical mouse wheel events on the session view into scroll steps for the remote session.
 * Only events whose source includes the mouse bit and whose action is a scroll with a non-zero
 * vertical axis are handled. Everything else returns false, so other handlers can take it.
 */
package com.huawei.ahdp.listeners;

import android.app.Activity;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.ahdp.model.KeyboardMapper;
import com.huawei.ahdp.session.VmWindow;

public class GenericMotionListener implements View.OnGenericMotionListener {
    private final VmWindow window;

    public GenericMotionListener(Activity bindActivity) {
        window = (VmWindow) bindActivity;
    }

    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_MOUSE) != InputDevice.SOURCE_MOUSE) {
            return false;
        }

        // A horizontal-only scroll (no vertical axis value) is left to other handlers too.
        if (event.getAction() != MotionEvent.ACTION_SCROLL
                || event.getAxisValue(MotionEvent.AXIS_VSCROLL) == 0.0f) {
            return false;
        }

        // The position passes through the window's last-mouse fields and is offset by the scroll
        // view's scroll, which gives content coordinates. Both fields go back to -1 once the step
        // is sent.
        window.setLastMouseX(event.getX());
        window.setLastMouseY(event.getY());

        float x = window.getLastMouseX() + window.getScrollView().getScrollX();
        float y = window.getLastMouseY() + window.getScrollView().getScrollY();
        int ud = (event.getAxisValue(MotionEvent.AXIS_VSCROLL) > 0.0f) ? 120
                : -120;
        KeyboardMapper keyboardMapper = window.getKeyboardMapper();
        keyboardMapper.handleTouchEvent(MotionEvent.ACTION_SCROLL,
                0, x, y, ud);
        window.setLastMouseX(-1);
        window.setLastMouseY(-1);
        return true;
    }
}
