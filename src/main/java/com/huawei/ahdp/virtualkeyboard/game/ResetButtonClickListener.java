/*
 * On click, its only action is hideEditPanelIfShown on the game view.
 */
package com.huawei.ahdp.virtualkeyboard.game;

import android.view.View;

class ResetButtonClickListener implements View.OnClickListener {
    final GameKeyboardView gameKeyboardView;

    ResetButtonClickListener(GameKeyboardView gameKeyboardView) {
        this.gameKeyboardView = gameKeyboardView;
    }

    @Override
    public void onClick(View v) {
        GameKeyboardView.hideEditPanelIfShown(this.gameKeyboardView);
    }
}
