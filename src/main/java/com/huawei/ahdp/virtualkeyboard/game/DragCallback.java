/*
 * Drag callback that lets any child be captured, keeps it inside the owner's bounds, and saves its
 * position when released.
 */
package com.huawei.ahdp.virtualkeyboard.game;

import android.support.v4.widget.ViewDragHelper;
import android.view.View;

class DragCallback extends ViewDragHelper.Callback {
    final CustomDragViewHelper owner;

    DragCallback(CustomDragViewHelper helper) {
        this.owner = helper;
    }

    @Override
    public boolean tryCaptureView(View child, int pointerId) {
        return true;
    }

    @Override
    public int clampViewPositionHorizontal(View child, int left, int dx) {
        // For example, with an owner 1000 wide and a child 200 wide, a left of 900 is clamped to
        // 800 and a left of -30 to 0.
        if (left < 0) {
            left = 0;
        } else if (left > owner.getWidth() - child.getWidth()) {
            left = owner.getWidth() - child.getWidth();
        }
        return left;
    }

    @Override
    public int clampViewPositionVertical(View child, int top, int dy) {
        // Vertical twin of the horizontal clamp: top stays between 0 and owner height minus child
        // height.
        if (top < 0) {
            top = 0;
        } else if (top > owner.getHeight() - child.getHeight()) {
            top = owner.getHeight() - child.getHeight();
        }
        return top;
    }

    @Override
    public void onViewReleased(View releasedChild, float xvel, float yvel) {
        // Without a condition set, a dropped key's position is not saved.
        if (owner.interceptCondition != null) {
            GameKeyboardView.saveDraggedKeyPosition(((DragModeCondition) owner.interceptCondition).game,
                releasedChild);
        }
    }
}
