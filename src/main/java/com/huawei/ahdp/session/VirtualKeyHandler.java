/*
 * Turns virtual keyboard events into mouse and key events sent through the activity's
 * keyboardMapper, at the pointer's position plus the scroll offset. Codes -101 to -99 and -94
 * become mouse buttons, sent with 0 on down and 1 on up. Code -1001 acts only on key up, and all
 * other codes go to sendKey with 5 for down and 6 for up.
 */
package com.huawei.ahdp.session;

import com.huawei.ahdp.virtualkeyboard.OnVirtualKeyListener;

class VirtualKeyHandler implements OnVirtualKeyListener {

    final VmActivity activity;

    VirtualKeyHandler(VmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onKeyDown(int code) {
        switch (code) {
            // Nothing is sent on press; the keyboard switch happens on release in onKeyUp.
            case -1001:
                break;

            case -101:
            case -100:
            case -99: {
                // Adding 102 maps -101, -100 and -99 to buttons 1, 2 and 3; -94 below also sends
                // button 1.
                int keyCode = code + 102;
                activity.keyboardMapper.sendMouseEvent(0,
                        keyCode,
                        activity.scrollView.getScrollX() + activity.bitmapView.getScreenX(),
                        activity.scrollView.getScrollY() + activity.bitmapView.getScreenY(),
                        0);
                break;
            }

            case -94:
                activity.keyboardMapper.sendMouseEvent(0,
                        1,
                        activity.scrollView.getScrollX() + activity.bitmapView.getScreenX(),
                        activity.scrollView.getScrollY() + activity.bitmapView.getScreenY(),
                        0);
                break;

            default:
                activity.keyboardMapper.sendKey(code, 5);
        }
    }

    @Override
    public void onKeyUp(int code) {
        switch (code) {
            case -1001: {
                activity.hideSystemKeyboard();
                activity.shouldShowSystemKeyboard = true;
                activity.changeSystemKeyboard(false);
                break;
            }

            case -101:
            case -100:
            case -99: {
                // Same mapping as onKeyDown, so each button press is matched by a release of the
                // same button.
                int keyCode = code + 102;
                activity.keyboardMapper.sendMouseEvent(1,
                        keyCode,
                        activity.scrollView.getScrollX() + activity.bitmapView.getScreenX(),
                        activity.scrollView.getScrollY() + activity.bitmapView.getScreenY(),
                        0);
                break;
            }

            case -94:
                activity.keyboardMapper.sendMouseEvent(1,
                        1,
                        activity.scrollView.getScrollX() + activity.bitmapView.getScreenX(),
                        activity.scrollView.getScrollY() + activity.bitmapView.getScreenY(),
                        0);
                break;

            default:
                activity.keyboardMapper.sendKey(code, 6);
        }
    }

    @Override
    public void onMouseScroll(int direction, int value) {
        final boolean up;

        // value is not read; each call sends a fixed 120 or -120 with code 8, the same scroll
        // event CapturedPointerHandler sends for the wheel.
        final int x = activity.scrollView.getScrollX() + activity.bitmapView.getScreenX();
        final int y = activity.scrollView.getScrollY() + activity.bitmapView.getScreenY();

        int ticks;

        // Only -98 scrolls up; any other direction scrolls down.
        up = (direction == -98);
        ticks = up ? 120 : -120;

        activity.keyboardMapper.sendMouseEvent(8,
                0,
                x,
                y,
                ticks);
    }
}
