/*
 * Applies the configuration chosen in a save dialog, switches the game view to edit mode 1, and
 * hides the QWERTY layout if it is showing.
 */
package com.huawei.ahdp.virtualkeyboard.game;

import android.view.View;

import com.huawei.ahdp.virtualkeyboard.view.SaveKeyboardDialog;
import com.huawei.ahdp.virtualkeyboard.view.StyledDialog;

class ConfirmListener implements StyledDialog.OnConfirmListener {
    final GameKeyboardView game;

    ConfirmListener(GameKeyboardView game) {
        this.game = game;
    }

    @Override
    public void onConfirm(StyledDialog dialog) {
        // Any other kind of StyledDialog is ignored on confirm.
        if (dialog instanceof SaveKeyboardDialog) {
            SaveKeyboardDialog saveDialog = (SaveKeyboardDialog) dialog;
            game.setKeyboardConfig(saveDialog.getConfig());
            game.switchEditMode(1);
            if (game.qwertLayout != null && game.qwertLayout.isShown()) {
                game.qwertLayout.setVisibility(View.GONE);
            }
        }
    }
}
