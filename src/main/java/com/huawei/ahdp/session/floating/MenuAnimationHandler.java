/*
 * Animates a floating menu's items open and closed around a centre point, using the menu held by
 * the MenuAnimator superclass. expand and collapse each start one animator per item that moves,
 * spins, scales and fades it, staggered so the last item starts first. Each item's animator
 * reports its end through ItemAnimationListener to onItemAnimationEnd. The animator of item 0,
 * which starts last, also gets an AnimationEndListener. The animating flag is set when a run
 * starts and is otherwise changed only through setAnimating.
 */
package com.huawei.ahdp.session.floating;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Point;
import android.util.Property;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import java.util.Objects;

public class MenuAnimationHandler extends MenuAnimator {
    /**
     * True from the start of expand or collapse; within this class only setAnimating clears it.
     */
    private boolean animating = false;

    @Override
    public void collapse(Point center) {
        // Fails fast with a NullPointerException if no menu was set.
        Objects.requireNonNull(this.menu, "MenuAnimationHandler cannot animate without a valid FloatingActionMenu.");
        Animator last = null;
        this.animating = true;
        int i = 0;
        while (true) {
            if (i >= this.menu.getItems().size()) {
                break;
            }
            // Move each item back onto the given center point
            PropertyValuesHolder translateX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, (float) (-((this.menu.getItems().get(i).width / 2) + (this.menu.getItems().get(i).x - center.x))));
            PropertyValuesHolder translateY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, (float) (-((this.menu.getItems().get(i).height / 2) + (this.menu.getItems().get(i).y - center.y))));
            // Given a single value, each property animates from its current value, so rotation
            // runs from the item's current angle to -720 degrees.
            PropertyValuesHolder rotate = PropertyValuesHolder.ofFloat(View.ROTATION, -720);
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.0f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.0f);
            ObjectAnimator transform = ObjectAnimator.ofPropertyValuesHolder(this.menu.getItems().get(i).view, translateX, translateY, rotate, scaleX, scaleY, PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f));
            transform.setDuration(350);
            transform.setInterpolator(new AccelerateDecelerateInterpolator());
            transform.addListener(new ItemAnimationListener(this.menu.getItems().get(i), AnimationState.CLOSING));
            // Item 0 has the longest start delay, so with equal durations it finishes last and
            // carries the end listener.
            if (i == 0) {
                last = transform;
            }
            // The delay is (size - i) * 20 ms: with 4 items, item 3 starts after 20 ms and item 0
            // after 80 ms.
            transform.setStartDelay((long) ((this.menu.getItems().size() - i) * 20));
            transform.start();
            i++;
        }
        // With an empty menu no animator exists, so no end listener is attached and animating
        // stays true.
        if (last != null) {
            last.addListener(new AnimationEndListener());
        }
    }

    @Override
    protected void setAnimating(boolean animating2) {
        this.animating = animating2;
    }

    @Override
    public boolean isAnimating() {
        return this.animating;
    }

    @Override
    public void expand(Point center) {
        Objects.requireNonNull(this.menu, "MenuAnimationHandler cannot animate without a valid FloatingActionMenu.");
        Animator last = null;
        this.animating = true;
        int i = 0;
        while (true) {
            if (i >= this.menu.getItems().size()) {
                break;
            }
            // Items start at zero scale and alpha so they grow in from nothing; rotation is not
            // reset, so it animates from its current angle.
            this.menu.getItems().get(i).view.setScaleX(0.0f);
            this.menu.getItems().get(i).view.setScaleY(0.0f);
            this.menu.getItems().get(i).view.setAlpha(0.0f);
            int midWidth = this.menu.getItems().get(i).width / 2;
            int midHeight = this.menu.getItems().get(i).height / 2;
            // Mirrors collapse: the same item at x 300 and width 60, with center.x 200, ends at
            // translationX 130.
            PropertyValuesHolder translateX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, (float) (midWidth + (this.menu.getItems().get(i).x - center.x)));
            PropertyValuesHolder translateY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, (float) (midHeight + (this.menu.getItems().get(i).y - center.y)));
            PropertyValuesHolder rotate = PropertyValuesHolder.ofFloat(View.ROTATION, 720.0f);
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f);
            ObjectAnimator transform = ObjectAnimator.ofPropertyValuesHolder(this.menu.getItems().get(i).view, translateX, translateY, rotate, scaleX, scaleY, PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f));
            transform.setDuration(350);
            // A tension of 0.9 lets items go slightly past their final scale and position before
            // settling.
            transform.setInterpolator(new OvershootInterpolator(0.9f));
            transform.addListener(new ItemAnimationListener(this.menu.getItems().get(i), AnimationState.OPENING));
            if (i == 0) {
                last = transform;
            }
            transform.setStartDelay((long) ((this.menu.getItems().size() - i) * 20));
            transform.start();
            i++;
        }
        if (last != null) {
            last.addListener(new AnimationEndListener());
        }
    }

    /**
     * Ties one item and its direction to the per-item end callback.
     */
    protected class ItemAnimationListener implements Animator.AnimatorListener {
        private KeyboardBarController.MenuItem item;
        private AnimationState state;

        public ItemAnimationListener(KeyboardBarController.MenuItem anItem, AnimationState aState) {
            this.item = anItem;
            this.state = aState;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // A cancel is reported like an end; Android also calls onAnimationEnd after a cancel,
            // so both callbacks run for a cancelled item.
            MenuAnimationHandler.this.onItemAnimationEnd(this.item, this.state);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            MenuAnimationHandler.this.onItemAnimationEnd(this.item, this.state);
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }
    }
}
