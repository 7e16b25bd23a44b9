/*
 * Receives presses from the QWERTY keyboard and adds each pressed key, with its label and code, to
 * the game keyboard. Releases are ignored.
 */
package com.huawei.ahdp.virtualkeyboard.game;

import android.view.View;

import com.huawei.ahdp.virtualkeyboard.qwert.QwertKeyboardView;

class QwertKeyListener implements QwertKeyboardView.KeyPressListener {
    final GameKeyboardView game;

    QwertKeyListener(GameKeyboardView game) {
        this.game = game;
    }

    @Override
    public void onRelease(int primaryCode, String label) {
    }

    @Override
    public void onPress(int primaryCode, String label) {
        // -1000 hides the keyboard, -1001 is ignored
        if (primaryCode == -1000) {
            game.qwertLayout.setVisibility(View.GONE);
        } else if (primaryCode != -1001) {
            // Every code other than -1000 and -1001, including other negative codes, becomes a new
            // key.
            GameKeyboardView.addKey(game, label, primaryCode);
        }

    }
}
