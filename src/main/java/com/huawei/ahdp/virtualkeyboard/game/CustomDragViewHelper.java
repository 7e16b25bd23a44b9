/*
 * A RelativeLayout whose children can be dragged with a ViewDragHelper driven by DragCallback. A
 * TouchClickListener on the same layout turns short taps on a child into clicks. When an intercept
 * condition is set, drag mode decides both interception and touch consumption; without one, the
 * drag helper decides.
 */
package com.huawei.ahdp.virtualkeyboard.game;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CustomDragViewHelper extends RelativeLayout {

    ViewDragHelper dragHelper;

    /**
     * When null, the drag helper alone decides interception. Any condition set must be a
     * DragModeCondition, because every reader casts it to that type.
     */
    InterceptCondition interceptCondition;

    /**
     * Written by TouchClickListener on ACTION_DOWN and compared on ACTION_UP to tell a tap from a
     * drag.
     */
    float touchDownX, touchDownY;

    long touchDownTime;

    public CustomDragViewHelper(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback(this));
        setOnTouchListener(new TouchClickListener(this));
    }

    public void setInterceptCondition(InterceptCondition condition) {
        this.interceptCondition = condition;
    }

    public interface InterceptCondition {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Called before the condition check, so the drag helper sees the start of every gesture
        // even when its answer is overridden.
        boolean dragHelperIntercept = dragHelper.shouldInterceptTouchEvent(ev);

        if (interceptCondition != null) {
            DragModeCondition condition = (DragModeCondition) interceptCondition;
            return condition.isInDragMode();
        }

        return dragHelperIntercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch listener runs before this method, and when it returns true for a tap, this
        // method is skipped for that event.
        dragHelper.processTouchEvent(event);
        if (interceptCondition != null) {
            DragModeCondition condition = (DragModeCondition) interceptCondition;
            return condition.isInDragMode();
        }
        return false;
    }
}
