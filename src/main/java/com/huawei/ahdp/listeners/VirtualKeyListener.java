/*
 * Receives presses and releases from the on-screen virtual keyboard and turns them into remote key
 * or mouse input. Mouse codes act at the touch pad cursor's screen position plus the scroll view's
 * offset, so the remote point follows the visible cursor even when the view is scrolled. Code
 * -1001 does nothing on press. On release it calls hideKeyboardAndCapture, sets
 * setShouldShowSystemKb(true) and calls changeSystemKeyboard(false).
 */
package com.huawei.ahdp.listeners;

import android.app.Activity;
import android.view.MotionEvent;

import com.huawei.ahdp.model.KeyboardMapper;
import com.huawei.ahdp.session.VmWindow;
import com.huawei.ahdp.virtualkeyboard.OnVirtualKeyListener;

/**
 * Maps on-screen virtual keys to remote input. Negative special codes become mouse actions; all
 * other codes go to sendKey with KeyboardMapper.KeyDown and KeyUp.
 */
public class VirtualKeyListener implements OnVirtualKeyListener {

    /**
     * The window supplies the cursor and scroll positions at each key event. The mapper is read
     * once at construction and reused for every key.
     */
    private final VmWindow window;
    private final KeyboardMapper keyboardMapper;

    public VirtualKeyListener(Activity activity) {
        window = (VmWindow) activity;
        keyboardMapper = window.getKeyboardMapper();
    }

    @Override
    public void onKeyDown(int vkeyCode) {
        switch (vkeyCode) {
            case -1001:
                break;
            // -94 presses and releases button mask 1 at the cursor, the same as -101.
            case -94: {
                int x = window.getScrollView().getScrollX() + window.getTouchPadView().getScreenX();
                int y = window.getScrollView().getScrollY() + window.getTouchPadView().getScreenY();
                keyboardMapper.handleTouchEvent(
                        MotionEvent.ACTION_DOWN, 1, x, y, 0);
                break;
            }
            // Mouse button keys -101..-99 map to button masks 1..3.
            case -101:
            case -100:
            case -99: {
                // Example: -100 + 102 gives mask 2.
                int btnmask = vkeyCode + 102;
                int x = window.getScrollView().getScrollX() + window.getTouchPadView().getScreenX();
                int y = window.getScrollView().getScrollY() + window.getTouchPadView().getScreenY();
                keyboardMapper.handleTouchEvent(
                        MotionEvent.ACTION_DOWN, btnmask, x, y, 0);
                break;
            }
            default: {
                keyboardMapper.sendKey(vkeyCode, KeyboardMapper.KeyDown);
                break;
            }
        }
    }

    @Override
    public void onKeyUp(int vkeyCode) {
        // Each release mirrors its press with the same mask, but uses the cursor position at
        // release time, so moving the cursor between press and release moves where the up lands.
        switch (vkeyCode) {
            case -1001: {
                window.hideKeyboardAndCapture();
                window.setShouldShowSystemKb(true);
                window.changeSystemKeyboard(false);
                break;
            }
            case -94: {
                int x = window.getScrollView().getScrollX() + window.getTouchPadView().getScreenX();
                int y = window.getScrollView().getScrollY() + window.getTouchPadView().getScreenY();
                keyboardMapper.handleTouchEvent(
                        MotionEvent.ACTION_UP, 1, x, y, 0);
                break;
            }
            case -101:
            case -100:
            case -99: {
                int btnmask = vkeyCode + 102;
                int x = window.getScrollView().getScrollX() + window.getTouchPadView().getScreenX();
                int y = window.getScrollView().getScrollY() + window.getTouchPadView().getScreenY();
                keyboardMapper.handleTouchEvent(
                        MotionEvent.ACTION_UP, btnmask, x, y, 0);
                break;
            }
            // Any code not matched above, negative or not, goes to sendKey unchanged.
            default: {
                keyboardMapper.sendKey(vkeyCode, KeyboardMapper.KeyUp);
                break;
            }
        }

    }

    @Override
    public void onMouseScroll(int vkeyCode, int repeatCount) {
        // Scrolls at the cursor. -98 sends 120 and any other code sends -120; repeatCount is not
        // used.
        int x = window.getScrollView().getScrollX() + window.getTouchPadView().getScreenX();
        int y = window.getScrollView().getScrollY() + window.getTouchPadView().getScreenY();
        int ud = (vkeyCode == -98) ? 120
                : -120;
        keyboardMapper.handleTouchEvent(
                MotionEvent.ACTION_SCROLL, 0, x, y, ud);
    }
}
