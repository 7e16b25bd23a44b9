/*
 * In drag mode, turns a short, nearly still touch on a child into a click. A touch on empty space
 * hides the open panel and clears the selected key. Movement and time are measured from the values
 * it stores on the owner at ACTION_DOWN.
 */
package com.huawei.ahdp.virtualkeyboard.game;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

class TouchClickListener implements View.OnTouchListener {
    final CustomDragViewHelper owner;

    TouchClickListener(CustomDragViewHelper customDragViewHelper) {
        this.owner = customDragViewHelper;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == null) {
            return false;
        }
        // Outside drag mode it returns false at once, so touches go to normal handling. With no
        // condition set, this check is skipped.
        if (owner.interceptCondition != null) {
            DragModeCondition condition = (DragModeCondition) owner.interceptCondition;
            if (!condition.isInDragMode()) {
                return false;
            }
        }
        View child = owner.dragHelper.findTopChildUnder((int) event.getX(), (int) event.getY());
        // No child under the finger counts as a touch on empty space. This runs for any action
        // with no child, not only ACTION_DOWN.
        if (child == null) {
            if (owner.interceptCondition != null) {
                DragModeCondition condition = (DragModeCondition) owner.interceptCondition;
                condition.game.hideCurrentPanel();
                GameKeyboardView.deselectSelectedKey(condition.game);
            }
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stored on the owner, so the ACTION_UP branch can measure movement and duration
                // from here.
                owner.touchDownTime = SystemClock.uptimeMillis();
                owner.touchDownX = event.getX();
                owner.touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = Math.abs(event.getX() - owner.touchDownX);
                float dy = Math.abs(event.getY() - owner.touchDownY);
                long duration = SystemClock.uptimeMillis() - owner.touchDownTime;
                // A short tap with little movement counts as a click
                if (dx <= 10 && dy <= 10 && duration < 200) {
                    // A TouchConsumer child gets the tap first; if it returns true, performClick
                    // is skipped.
                    if (!(child instanceof TouchConsumer) || !((TouchConsumer) child).consumeTouch(event)) {
                        child.performClick();
                    }
                    // Returning true consumes the tap, so the layout's onTouchEvent does not see
                    // this event.
                    return true;
                }
                break;
        }
        // Returning false lets drags and other events reach onTouchEvent and the drag helper.
        return false;
    }
}
