/*
 * On click, shrinks a key through resizeKey and shows the key's new size in sizeText. Size 1 is
 * the floor.
 */
package com.huawei.ahdp.virtualkeyboard.game;

import android.view.View;
import android.widget.TextView;

import com.huawei.ahdp.virtualkeyboard.game.model.VirtualKey;

class DecrementSizeClickListener implements View.OnClickListener {
    final GameKeyboardView game;
    final View keyView;
    final TextView sizeText;
    final VirtualKey key;

    DecrementSizeClickListener(GameKeyboardView game, VirtualKey key, View keyView, TextView sizeText) {
        this.game = game;
        this.key = key;
        this.keyView = keyView;
        this.sizeText = sizeText;
    }

    @Override
    public void onClick(View v) {
        // At size 1 the click does nothing, so sizeText keeps showing 1 and resizeKey is never
        // asked to go lower.
        if (key.getSize() == 1) {
            return;
        }
        GameKeyboardView.resizeKey(game, keyView, false);
        // Read after resizeKey, so the text shows whatever size resizeKey stored on the key.
        sizeText.setText(String.valueOf(key.getSize()));
    }
}
