/*
 * On click, grows a key through resizeKey and shows the key's new size in sizeText. Size 10 is the
 * ceiling.
 */
package com.huawei.ahdp.virtualkeyboard.game;

import android.view.View;
import android.widget.TextView;

import com.huawei.ahdp.virtualkeyboard.game.model.VirtualKey;

class IncrementSizeClickListener implements View.OnClickListener {
    final VirtualKey key;
    final GameKeyboardView game;
    final TextView sizeText;
    final View keyView;

    IncrementSizeClickListener(GameKeyboardView game, VirtualKey key, View keyView, TextView sizeText) {
        this.game = game;
        this.key = key;
        this.keyView = keyView;
        this.sizeText = sizeText;
    }

    @Override
    public void onClick(View v) {
        // At size 10 the click does nothing, so resizeKey is never asked to exceed 10.
        if (key.getSize() == 10) {
            return;
        }
        GameKeyboardView.resizeKey(game, keyView, true);
        // Read after resizeKey, so the text reflects the size resizeKey stored.
        sizeText.setText(String.valueOf(key.getSize()));
    }
}
