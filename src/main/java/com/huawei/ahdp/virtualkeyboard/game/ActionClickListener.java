/*
 * On click, deletes the key view captured at construction through deleteKey, then hides the edit
 * panel if shown; the clicked view is ignored.
 */
package com.huawei.ahdp.virtualkeyboard.game;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final GameKeyboardView game;
    final View view;

    ActionClickListener(GameKeyboardView game, View view) {
        this.game = game;
        this.view = view;
    }

    @Override
    public void onClick(View w) {
        GameKeyboardView.deleteKey(game, view);
        GameKeyboardView.hideEditPanelIfShown(game);
    }
}
