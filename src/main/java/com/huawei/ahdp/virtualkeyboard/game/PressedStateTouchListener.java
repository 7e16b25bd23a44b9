/*
 * Shows the view as pressed while a finger is down, and sends one mouse scroll for keyCode when it
 * lifts.
 */
package com.huawei.ahdp.virtualkeyboard.game;

import android.view.MotionEvent;
import android.view.View;

class PressedStateTouchListener implements View.OnTouchListener {
        final int keyCode;
        final GameKeyboardView game;

        PressedStateTouchListener(GameKeyboardView game, int keyCode) {
            this.game = game;
            this.keyCode = keyCode;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    v.setPressed(true);
                    break;
                // The scroll is sent only on ACTION_UP, so each tap sends it once regardless of
                // how long the finger was held.
                case MotionEvent.ACTION_UP:
                    v.setPressed(false);
                    GameKeyboardView.sendMouseScroll(game, keyCode);
                    break;
            }
            // Returning true on ACTION_DOWN is what keeps later events, including ACTION_UP,
            // coming to this listener.
            return true;
        }
    }
