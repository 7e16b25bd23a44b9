/*
 * When the view's width changes, records the new screen size on the game view and rebuilds the
 * keys from the current config's layout.
 */
package com.huawei.ahdp.virtualkeyboard.game;

import android.view.View;

class LayoutSizeChangeListener implements View.OnLayoutChangeListener {
    final GameKeyboardView game;

    LayoutSizeChangeListener(GameKeyboardView game) {
        this.game = game;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Skips the first layout (oldRight 0), zero-width layouts, and changes that keep the right
        // edge, such as height-only changes. For example, right going from 1920 to 1080 triggers a
        // reload.
        if (right == 0 || oldRight == 0 || right == oldRight) {
            return;
        }
        String tag = GameKeyboardView.TAG;
        game.screenWidth = right - left;
        game.screenHeight = bottom - top;
        if (game.config != null) {
            game.loadKeyboardFromJson(game.config.getLayout());
        }
    }
}
