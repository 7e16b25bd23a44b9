/*
 * Base drawable for loading indicators: a subclass draws in drawIndicator with a shared white,
 * anti-aliased fill paint, while start() builds and runs value animators whose listeners change
 * the subclass's state and request redraws. The animators are built on the first start() only, and
 * they copy the subclass's alpha, offset and angle arrays as their start and end values at that
 * moment. Those arrays should therefore already hold the first drawn layout. stop() detaches the
 * listeners and ends the animators, and a later start() re-attaches the listeners from the map and
 * restarts.
 */
package com.huawei.cloud.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class AnimatedIndicatorDrawable extends Drawable implements Animatable {
    /**
     * Zero-size placeholder shared by all instances until onBoundsChange gives each its own
     * rectangle, so getBoundsWidth() is 0 before the first bounds change.
     */
    private static final Rect EMPTY_BOUNDS = new Rect();
    private ArrayList<ValueAnimator> animators;
    /**
     * Kept apart from the animators because stop() removes every listener from them; start()
     * restores each one from this map.
     */
    private HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener> updateListeners = new HashMap<>();
    /**
     * Set after the first start(), so later starts reuse the same nine-by-three animators.
     */
    private boolean animatorsCreated;
    private int alpha = 255;
    protected Rect bounds = EMPTY_BOUNDS;
    private Paint paint = new Paint();

    /**
     * 初始化画笔
     */
    public AnimatedIndicatorDrawable() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    /**
     * A second put for the same animator replaces its listener.
     */
    public void putUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
        updateListeners.put(animator, listener);
    }

    /**
     * 获取画面的宽度
     * @return 画面的宽度
     */
    public int getBoundsWidth() {
        return bounds.width();
    }

    /**
     * 设置画笔颜色
     * @param color 画笔颜色
     */
    public void setPaintColor(int color) {
        this.paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        drawIndicator(canvas, paint);
    }

    @Override
    public void setAlpha(int i) {
        this.alpha = i;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    /**
     * Reports only the first animator's state, since the loop returns on its first element; with
     * no animators, or an empty list, the result is false.
     */
    @Override
    public boolean isRunning() {
        if (animators == null) {
            return false;
        }
        for (ValueAnimator animator : animators) {
            return animator.isRunning();
        }

        return false;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        int left = bounds.left;
        int top = bounds.top;
        int right = bounds.right;
        int bottom = bounds.bottom;
        // Copies the coordinates, so later changes to the Rect passed in do not move the drawing
        // area.
        this.bounds = new Rect(left, top, right, bottom);
    }

    @Override
    public void start() {
        // Requires this object to be a DominoLoadingIndicator; the cast throws for any other
        // subclass.
        if (!animatorsCreated) {
            //domino
            DominoLoadingIndicator dominoLoadingIndicator = (DominoLoadingIndicator) this;

            ArrayList<ValueAnimator> animators = new ArrayList<>();
            //Domino共9个色条，每个色条3个动画效果，执行同步动画
            for (int i = 0; i < 9; i++) {

                ValueAnimator alphaAnim = null;
                ValueAnimator translateXAnim = null;
                ValueAnimator rotationAnim = null;
                // Bar i animates from its own state to bar i+1's state, so each cycle moves every
                // bar into its neighbour's place; for example bar 7's angle runs from rotations[7]
                // to rotations[8], 69 to 74 degrees with the first drawn layout.
                if (i < 8) {
                    alphaAnim = ValueAnimator.ofInt(dominoLoadingIndicator.alphas[i], dominoLoadingIndicator.alphas[i + 1]);
                    translateXAnim = ValueAnimator.ofFloat(dominoLoadingIndicator.translateXs[i], dominoLoadingIndicator.translateXs[i + 1]);
                    rotationAnim = ValueAnimator.ofFloat(dominoLoadingIndicator.rotations[i], dominoLoadingIndicator.rotations[i + 1]);
                } else if (i == 8) {
                    // The last bar has no successor, so it goes to alpha 0, to offset 0 (the right
                    // edge of the bounds) and to 90 degrees.
                    alphaAnim = ValueAnimator.ofInt(dominoLoadingIndicator.alphas[i], 0);
                    translateXAnim = ValueAnimator.ofFloat(dominoLoadingIndicator.translateXs[i], 0);
                    rotationAnim = ValueAnimator.ofFloat(dominoLoadingIndicator.rotations[i], 90);
                }
                //透明度
                alphaAnim.setDuration(300);
                alphaAnim.setInterpolator(new LinearInterpolator());
                alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
                dominoLoadingIndicator.putUpdateListener(alphaAnim, new DominoAlphaListener(dominoLoadingIndicator, i));
                //平移量
                translateXAnim.setDuration(300);
                translateXAnim.setInterpolator(new LinearInterpolator());
                translateXAnim.setRepeatCount(ValueAnimator.INFINITE);
                dominoLoadingIndicator.putUpdateListener(translateXAnim, new DominoTranslateListener(dominoLoadingIndicator, i));
                //角度
                rotationAnim.setDuration(300);
                rotationAnim.setInterpolator(new LinearInterpolator());
                rotationAnim.setRepeatCount(ValueAnimator.INFINITE);
                dominoLoadingIndicator.putUpdateListener(rotationAnim, new DominoRotateListener(dominoLoadingIndicator, i));

                animators.add(alphaAnim);
                animators.add(translateXAnim);
                animators.add(rotationAnim);
            }
            this.animators = animators;
            animatorsCreated = true;
        }
        if (animators == null) {
            return;
        }

        // only the first animator is checked to tell whether the animation already started
        Iterator<ValueAnimator> iterator = animators.iterator();
        if (iterator.hasNext() && iterator.next().isStarted()) {
            return;
        }

        // Listeners are attached just before each start, so the first frames already update the
        // indicator's arrays.
        for (int i = 0; i < animators.size(); i++) {
            ValueAnimator animator = animators.get(i);
            ValueAnimator.AnimatorUpdateListener updateListener = updateListeners.get(animator);
            if (updateListener != null) {
                animator.addUpdateListener(updateListener);
            }
            animator.start();
        }
        // Requests a first draw right away.
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (animators == null) {
            return;
        }
        for (ValueAnimator animator : animators) {
            if (animator != null && animator.isStarted()) {
                // Listeners are removed first, so the final value applied by end() is not written
                // into the indicator's arrays and the bars stay where they stopped.
                animator.removeAllUpdateListeners();
                animator.end();
            }
        }
    }

    public abstract void drawIndicator(Canvas canvas, Paint paint);
}
