/*
 * Ties the drag layout to the game view: dragging is active only while game.mode is 3.
 */
package com.huawei.ahdp.virtualkeyboard.game;

class DragModeCondition implements CustomDragViewHelper.InterceptCondition {
    final GameKeyboardView game;

    DragModeCondition(GameKeyboardView game) {
        this.game = game;
    }

    public boolean isInDragMode() {
        return game.mode == 3;
    }
}
