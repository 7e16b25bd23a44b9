package com.huawei.ahdp.session;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

/**
 * The decode-time bar of the performance tracker overlay (layout/tracker, VmActivity.updateTrackerInfo),
 * inflated from that layout; the protected constructor passes a null Context to the superclass.
 */
public class TrackerProgressBar extends ProgressBar {
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        getMax();
        getWidth();
        getHeight();
    }

    @Override
    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        View.MeasureSpec.getSize(i2);
    }

    protected TrackerProgressBar() {
        super(null);
    }

    public TrackerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
