/*
 * Draws nine rounded bars across the bounds, each placed by an offset from the right edge, an
 * angle and an alpha. These values are held in package-visible arrays that the three listener
 * classes update during animation. The starting layout is computed once, on the first draw with a
 * non-zero width.
 */
package com.huawei.cloud.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

/**
 * Domino加载动画
 */
public class DominoLoadingIndicator extends AnimatedIndicatorDrawable {

    /**
     *用于存放和设置矩阵变换
     */
    public Matrix matrix = new Matrix();

    //Domino共9个色条，定义每个色条的透明度
    /**
     * 透明度
     */
    int[] alphas = new int[9];

    //每个色条X轴平移量
    /**
     * 平移量
     */
    float[] translateXs = new float[9];

    //每个色条的旋转角度
    /**
     * 旋转角度
     */
    float[] rotations = new float[9];

    private boolean initialized = false;

    @Override
    public void drawIndicator(Canvas canvas, Paint paint) {
        //色条宽度 = 动画宽度bound.width()/40
        float rWidthRadius = getBoundsWidth() / 40.0f;
        //色条高度 = 动画高度/4
        float h = bounds.height() / 4.0f;

        // Example: a width of 400 gives a bar width of 10, and the offsets run from 0 + 10 - 5 = 5
        // for bar 0 to 310 + 90 - 5 = 395 for bar 8, so bar 0 sits at the right edge and bar 8 at
        // the left.
        if (getBoundsWidth() != 0 && !initialized) {
            rotations = new float[]{0, 0f, 0f, 0f, 24f, 45f, 60f, 69f, 74f};
            alphas = new int[]{0, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0};
            for (int i = 0; i < 9; i++) {
                //初始X轴坐标 = 剩余空白部分长度按8段均分*(色条序号) + 前面色条宽度之和 - 半个色条宽度
                translateXs[i] = (getBoundsWidth() - 9.0f * rWidthRadius) * i / 8.0f
                        + rWidthRadius * (i + 1) - rWidthRadius / 2.0f;

                Log.i("DominoLoadingIndicator", "draw>>>>translateXs[" + i + "]: " + translateXs[i]);
            }
            initialized = true;
        }

        for (int i = 0; i < 9; i++) {
            //保存画布状态
            canvas.save();
            matrix.reset();
            // Rotates the bar about its bottom end (0, h) before moving it, so its base stays in
            // place; the translation then sets x to the right edge minus the offset and centres
            // the bar vertically.
            matrix.postRotate(rotations[i], 0f, h);
            matrix.postTranslate(bounds.left + getBoundsWidth() - translateXs[i], bounds.top + (bounds.height() - h) / 2.0f);
            // concat combines this matrix with the existing canvas matrix.
            canvas.concat(matrix);
            // The setAlpha call that follows replaces this colour's alpha, so it must come after
            // setColor.
            paint.setColor(Color.parseColor("#F0FF5151"));
            paint.setAlpha(alphas[i]);
            canvas.drawRoundRect(new RectF(-rWidthRadius / 2.0f, 0, rWidthRadius / 2.0f, h), 5, 5, paint);
            //恢复画布状态
            canvas.restore();
        }
    }
}
