package com.huawei.ahdp.virtualkeyboard.game;

import android.view.View;

class ResetButtonClickListener implements View.OnClickListener {
    final GameKeyboardView gameKeyboardView;

    ResetButtonClickListener(GameKeyboardView gameKeyboardView) {
        this.gameKeyboardView = gameKeyboardView;
    }

    @Override
    public void onClick(View v) {
        // Behaves like ResetClickListener: it only calls hideEditPanelIfShown.
        GameKeyboardView.hideEditPanelIfShown(this.gameKeyboardView);
    }
}
