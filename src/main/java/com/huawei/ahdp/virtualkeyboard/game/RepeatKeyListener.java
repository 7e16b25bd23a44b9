/*
 * Handles the edit controls of a toggle key: resizing it within sizes 1 to 10 and deleting it.
 */
package com.huawei.ahdp.virtualkeyboard.game;

import com.huawei.ahdp.virtualkeyboard.game.keyview.ToggleKeyView;
import com.huawei.ahdp.virtualkeyboard.game.model.VirtualKey;

class RepeatKeyListener implements ToggleKeyView.OnToggleActionListener {
    final GameKeyboardView game;
    final ToggleKeyView keyView;
    final VirtualKey key;

    RepeatKeyListener(GameKeyboardView game, VirtualKey key, ToggleKeyView keyView) {
        this.game = game;
        this.key = key;
        this.keyView = keyView;
    }

    @Override
    public void onIncrement() {
        // Size 10 is the ceiling; at it, the increment is dropped.
        if (key.getSize() == 10) {
            return;
        }
        GameKeyboardView.resizeKey(game, keyView, true);
    }

    @Override
    public void onDecrement() {
        // Size 1 is the floor; at it, the decrement is dropped.
        if (key.getSize() == 1) {
            return;
        }
        GameKeyboardView.resizeKey(game, keyView, false);
    }

    @Override
    public void onDelete() {
        GameKeyboardView.deleteKey(game, keyView);
        // Compared by identity. Clearing the selection stops game.selectedKey from pointing at the
        // removed view.
        if (game.selectedKey == keyView) {
            GameKeyboardView.setSelectedKey(game, null);
        }
    }
}
