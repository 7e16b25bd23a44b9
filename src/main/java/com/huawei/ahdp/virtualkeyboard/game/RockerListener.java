/*
 * Forwards rocker direction changes, with the key codes fixed at construction, to the game view.
 */
package com.huawei.ahdp.virtualkeyboard.game;

import com.huawei.ahdp.virtualkeyboard.game.keyview.RockerView;

class RockerListener implements RockerView.OnRockerListener {
    final int[] keyCodes;
    final GameKeyboardView game;

    RockerListener(GameKeyboardView game, int[] keyCodes) {
        this.game = game;
        this.keyCodes = keyCodes;
    }

    @Override
    public void onRockerDirection(int direction) {
        String tag = GameKeyboardView.TAG;
        // The same keyCodes array is passed on every call; mapping a direction to codes happens in
        // handleRockerDirection.
        GameKeyboardView.handleRockerDirection(game, keyCodes, direction);
    }

    @Override
    public void onRockerReleased() {
        String tag = GameKeyboardView.TAG;
        // Release is handled entirely by releaseRepeatKeys.
        game.releaseRepeatKeys();
    }
}
