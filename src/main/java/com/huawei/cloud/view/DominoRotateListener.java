/*
 * Animator listener for one bar's angle: each update stores the animator's float value in the
 * indicator's rotations slot for its bar index and then requests a redraw.
 */
package com.huawei.cloud.view;

import android.animation.ValueAnimator;

/**
 * Domino旋转角度监听器
 */
class DominoRotateListener implements ValueAnimator.AnimatorUpdateListener {

    final DominoLoadingIndicator indicator;
    final int index;

    DominoRotateListener(DominoLoadingIndicator indicator, int index) {
        this.indicator = indicator;
        this.index = index;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        indicator.rotations[index] = (float) valueAnimator.getAnimatedValue();
        indicator.invalidateSelf();
    }
}
