/*
 * Animator listener for one bar's horizontal offset: each update stores the animator's float value
 * in the indicator's translateXs slot for its bar index and then requests a redraw.
 */
package com.huawei.cloud.view;

import android.animation.ValueAnimator;

/**
 * Domino平移量
 */
class DominoTranslateListener implements ValueAnimator.AnimatorUpdateListener {

    final DominoLoadingIndicator indicator;
    final int index;

    DominoTranslateListener(DominoLoadingIndicator indicator, int index) {
        this.indicator = indicator;
        this.index = index;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        indicator.translateXs[index] = (float) valueAnimator.getAnimatedValue();
        indicator.invalidateSelf();
    }
}
