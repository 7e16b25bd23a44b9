package com.huawei.ahdp.virtualkeyboard.game;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
    final GameKeyboardView gameView;

    ResetClickListener(GameKeyboardView view) {
        this.gameView = view;
    }

    @Override
    public void onClick(View v) {
        // Only calls hideEditPanelIfShown. Nothing is reset here.
        GameKeyboardView.hideEditPanelIfShown(gameView);
    }
}
