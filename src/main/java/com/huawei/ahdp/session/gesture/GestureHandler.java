package com.huawei.ahdp.session.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent layer over the session that draws the feedback of the surface's gestures: a ring
 * where a long press clicked, a ring where a drag was pressed (until the drag really moves) and a
 * dot that follows the drag. It takes no touch itself; it only notices a further finger landing
 * during a drag, which starts a pinch, and tells the gesture listener.
 */
public class GestureHandler extends View {
    /**
     * How long the long-press ring stays, in ms.
     */
    private static final long LONG_PRESS_SHOWN = 500;

    private GestureListener listener;
    private final Paint ringPaint;
    private final Paint dotPaint;
    private final float radius;

    private boolean longPressShown;
    private float longPressX;
    private float longPressY;
    private boolean dragging;
    private boolean pressShown;
    private float pressX;
    private float pressY;
    private float dragX;
    private float dragY;

    private final Runnable hideLongPress = new Runnable() {
        @Override
        public void run() {
            longPressShown = false;
            invalidate();
        }
    };

    public interface GestureListener {
        void onPinchStart();
    }

    public GestureHandler(Context context) {
        super(context);
        radius = 20 * context.getResources().getDisplayMetrics().density;
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(radius / 8);
        ringPaint.setColor(Color.argb(160, 255, 255, 255));
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(Color.argb(120, 255, 255, 255));
        setWillNotDraw(false);
    }

    public void setGestureCallback(GestureListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the long-press ring at the view position x, y for a moment.
     */
    public void showLongPress(float x, float y) {
        longPressX = x;
        longPressY = y;
        longPressShown = true;
        removeCallbacks(hideLongPress);
        postDelayed(hideLongPress, LONG_PRESS_SHOWN);
        invalidate();
    }

    public void startDrag(float x, float y) {
        dragging = true;
        pressShown = true;
        pressX = x;
        pressY = y;
        dragX = x;
        dragY = y;
        invalidate();
    }

    public void moveDrag(float x, float y) {
        dragX = x;
        dragY = y;
        invalidate();
    }

    /**
     * The drag has really started moving: the ring at the press point goes.
     */
    public void resetDrag() {
        pressShown = false;
        invalidate();
    }

    public void endDrag() {
        dragging = false;
        pressShown = false;
        invalidate();
    }

    /**
     * A pinch ends the drag feedback.
     */
    public void startPinch() {
        endDrag();
    }

    /**
     * Clears all feedback.
     */
    public void reset() {
        removeCallbacks(hideLongPress);
        longPressShown = false;
        endDrag();
    }

    /**
     * The session layout changed size: positions drawn so far no longer fit, so they are cleared
     * and the layer is laid out again.
     */
    public void updateLayout() {
        reset();
        requestLayout();
    }

    /**
     * Never takes the touch. A finger that lands here while a drag is on is a further finger of
     * that gesture (the parent offers each new pointer to its children), so a pinch starts.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && dragging && listener != null) {
            listener.onPinchStart();
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (longPressShown) {
            canvas.drawCircle(longPressX, longPressY, radius, ringPaint);
        }
        if (dragging) {
            if (pressShown) {
                canvas.drawCircle(pressX, pressY, radius, ringPaint);
            }
            canvas.drawCircle(dragX, dragY, radius / 2, dotPaint);
        }
    }
}
