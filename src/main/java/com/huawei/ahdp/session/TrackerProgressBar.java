package com.huawei.ahdp.session;

import android.graphics.Canvas;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Progress bar built only through the protected constructor, which passes a null Context to the
 * superclass.
 */
public class TrackerProgressBar extends ProgressBar {
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        getMax();
        getWidth();
        getHeight();
        throw null;
    }

    @Override
    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        View.MeasureSpec.getSize(i2);
    }

    protected TrackerProgressBar() {
        super(null);
    }
}
