package com.huawei.ahdp.virtualkeyboard.game.keyview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Round joystick: a knob that follows the finger inside a base circle. Each change of direction is
 * reported, and lifting the finger (or going back to the centre) reports a release.
 * Directions: 0 left, 1 right, 2 up, 3 down, 4 up-left, 5 up-right, 6 down-left, 7 down-right.
 */
public class RockerView extends View {
    /**
     * Rocker mode in which the knob follows the finger and directions are reported.
     */
    private static final int MODE_MOVE = 1;

    /**
     * Direction mode with the four diagonals added to the four main directions.
     */
    private static final int DIRECTION_8 = 2;

    private static final int[] EIGHT_DIRECTIONS = {1, 5, 2, 4, 0, 6, 3, 7};

    private static final int[] FOUR_DIRECTIONS = {1, 2, 0, 3};

    private final Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int rockerMode;

    private int directionMode;

    private OnRockerListener listener;

    private float baseRadius;

    private float knobRadius;

    private float knobX;

    private float knobY;

    private int direction = -1;

    public RockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        basePaint.setColor(0x80808080);
        knobPaint.setColor(0xE0FFFFFF);
    }

    public void setRockerMode(int mode) {
        rockerMode = mode;
    }

    public void setOnDirectionListener(int directionMode, OnRockerListener listener) {
        this.directionMode = directionMode;
        this.listener = listener;
    }

    /**
     * Takes the size from the layout params (which the keyboard editor changes) and puts the knob
     * back in the centre.
     */
    public void updateSize() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        int size = lp != null && lp.width > 0 ? lp.width : getWidth();
        baseRadius = size / 2f;
        knobRadius = size / 5f;
        knobX = baseRadius;
        knobY = baseRadius;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(baseRadius, baseRadius, baseRadius, basePaint);
        canvas.drawCircle(knobX, knobY, knobRadius, knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled rocker (the preview in the key editor) shows but sends nothing.
        if (!isEnabled() || rockerMode != MODE_MOVE) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                moveKnob(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                knobX = baseRadius;
                knobY = baseRadius;
                invalidate();
                release();
                break;
            default:
                break;
        }
        return true;
    }

    private void moveKnob(float x, float y) {
        float dx = x - baseRadius;
        float dy = y - baseRadius;
        double distance = Math.hypot(dx, dy);
        float reach = baseRadius - knobRadius;
        if (distance > reach && distance > 0) {
            knobX = baseRadius + (float) (dx * reach / distance);
            knobY = baseRadius + (float) (dy * reach / distance);
        } else {
            knobX = x;
            knobY = y;
        }
        invalidate();

        // Within the knob's radius of the centre no direction is held.
        if (distance < knobRadius) {
            release();
            return;
        }
        // Angle counter-clockwise from the right, 0..360.
        double angle = (Math.toDegrees(Math.atan2(-dy, dx)) + 360) % 360;
        int newDirection;
        if (directionMode == DIRECTION_8) {
            newDirection = EIGHT_DIRECTIONS[(int) (((angle + 22.5) % 360) / 45)];
        } else {
            newDirection = FOUR_DIRECTIONS[(int) (((angle + 45) % 360) / 90)];
        }
        if (newDirection != direction) {
            direction = newDirection;
            if (listener != null) {
                listener.onRockerDirection(direction);
            }
        }
    }

    private void release() {
        if (direction != -1) {
            direction = -1;
            if (listener != null) {
                listener.onRockerReleased();
            }
        }
    }

    /**
     * Receives the rocker's direction changes.
     */
    public interface OnRockerListener {
        void onRockerDirection(int direction);

        void onRockerReleased();
    }
}
