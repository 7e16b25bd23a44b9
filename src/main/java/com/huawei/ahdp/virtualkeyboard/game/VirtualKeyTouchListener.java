/*
 * Routes each touch on a key view by the key's mode: mode 1 goes to handleMouseTouch, and any
 * other value goes to handleToggleTouch. Every event is consumed.
 */
package com.huawei.ahdp.virtualkeyboard.game;

import android.view.MotionEvent;
import android.view.View;

import com.huawei.ahdp.virtualkeyboard.game.model.VirtualKey;

class VirtualKeyTouchListener implements View.OnTouchListener {
    final GameKeyboardView game;

    VirtualKeyTouchListener(GameKeyboardView game) {
        this.game = game;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The tag must be a VirtualKey. It is read on each event, so a mode changed by
        // ModeCheckedChangeListener applies to the next touch.
        VirtualKey key = (VirtualKey) v.getTag();
        int keyCode = key.getValue();
        int mode = key.getMode();
        if (mode == 1) {
            GameKeyboardView.handleMouseTouch(game, v, keyCode, event);
        } else {
            GameKeyboardView.handleToggleTouch(game, v, key, keyCode, event);
        }
        return true;
    }
}
