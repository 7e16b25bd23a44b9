/*
 * Animator listener for one bar's opacity: each update stores the animator's integer value in the
 * indicator's alphas slot for its bar index and then requests a redraw.
 */
package com.huawei.cloud.view;

import android.animation.ValueAnimator;

/**
 * Domino透明度监听器
 */
class DominoAlphaListener implements ValueAnimator.AnimatorUpdateListener {
    final DominoLoadingIndicator indicator;
    final int index;

    DominoAlphaListener(DominoLoadingIndicator indicator, int index) {
        this.indicator = indicator;
        this.index = index;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        indicator.alphas[index] = (Integer) valueAnimator.getAnimatedValue();
        indicator.invalidateSelf();
    }
}
