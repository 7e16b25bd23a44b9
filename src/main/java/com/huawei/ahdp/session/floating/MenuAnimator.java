package com.huawei.ahdp.session.floating;

import android.animation.Animator;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the float menu animations. expand and collapse move the items of {@link #menu} out of
 * and back into the center point; each item's end puts the item where the menu wants it.
 */
public abstract class MenuAnimator {
    protected KeyboardBarController menu;

    public void setMenu(KeyboardBarController menu) {
        this.menu = menu;
    }

    public abstract void expand(Point center);

    public abstract void collapse(Point center);

    public abstract boolean isAnimating();

    protected abstract void setAnimating(boolean animating);

    /**
     * Clears the animated properties. An opened item is laid out at its place on the arc; a
     * closed one leaves the screen.
     */
    protected void onItemAnimationEnd(KeyboardBarController.MenuItem item, AnimationState state) {
        View view = item.view;
        view.setTranslationX(0.0f);
        view.setTranslationY(0.0f);
        view.setRotation(0.0f);
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
        view.setAlpha(1.0f);
        if (state == AnimationState.OPENING) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(item.x, item.y, 0, 0);
            view.setLayoutParams(params);
        } else if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Put on the animator that ends last: the animation is over when it ends or is cancelled. */
    protected class AnimationEndListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
            setAnimating(true);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            setAnimating(false);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            setAnimating(false);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
