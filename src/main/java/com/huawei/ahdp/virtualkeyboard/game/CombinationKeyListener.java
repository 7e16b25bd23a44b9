/*
 * Turns direction presses from a combination key into key-down events drawn from a four-code
 * array. On release, it sends one key-up for the code held in game.state.
 */
package com.huawei.ahdp.virtualkeyboard.game;

import com.huawei.ahdp.virtualkeyboard.view.CombinationKeyView;

class CombinationKeyListener implements CombinationKeyView.OnKeyActionListener {
    final int[] keyCodes;
    final GameKeyboardView game;

    CombinationKeyListener(GameKeyboardView game, int[] keyCodes) {
        this.game = game;
        this.keyCodes = keyCodes;
    }

    @Override
    public void onDirectionPressed(int direction, int keyIndex) {
        // Directions 0-3 send the code at that index. Directions 4-7 send two codes: keyCodes[0]
        // or [1] first, then keyCodes[2] or [3]; for example, 6 sends keyCodes[1] then
        // keyCodes[2]. Any other value sends nothing. keyCodes must hold at least four entries.
        switch (direction) {
            case 0:
            case 1:
            case 2:
            case 3:
                GameKeyboardView.sendKeyDown(game, keyCodes[direction]);
                break;
            case 4:
                GameKeyboardView.sendKeyDown(game, keyCodes[0]);
                GameKeyboardView.sendKeyDown(game, keyCodes[2]);
                break;
            case 5:
                GameKeyboardView.sendKeyDown(game, keyCodes[0]);
                GameKeyboardView.sendKeyDown(game, keyCodes[3]);
                break;
            case 6:
                GameKeyboardView.sendKeyDown(game, keyCodes[1]);
                GameKeyboardView.sendKeyDown(game, keyCodes[2]);
                break;
            case 7:
                GameKeyboardView.sendKeyDown(game, keyCodes[1]);
                GameKeyboardView.sendKeyDown(game, keyCodes[3]);
                break;
        }
    }

    @Override
    public void onTouchReleased() {
        // Pending handler messages with what 1 are dropped before any key-up is sent.
        game.handler.removeMessages(1);
        // A state of 0 means nothing is held; resetting it to 0 means a second release sends no
        // key-up.
        if (game.state != 0) {
            GameKeyboardView.sendKeyUp(game, game.state);
            game.state = 0;
        }
    }
}
