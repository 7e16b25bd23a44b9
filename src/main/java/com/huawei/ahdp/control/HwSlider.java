/*
 * Horizontal slider for cursor speed that draws a rounded background, a fill that covers
 * currentProgress out of 100 of the width, slow and fast labels at the ends and a centred bitmap.
 * Dragging moves the fill edge by the finger's travel, and release stores the progress in tenths
 * through HDPSettings. setProgress takes the same tenths scale.
 */
package com.huawei.ahdp.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.ahdp.core.R;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.utils.Log;

/**
 * Mouse Speed control View
 */
public class HwSlider extends View {

    private int defaultTextSize = 60;

    private int defaultTextColor = Color.GRAY;

    private int defaultProgressColor = Color.WHITE;

    /**
     * The value has no alpha byte, but backgroundPaint.setAlpha(200) later sets it, so the
     * background still shows.
     */
    private int defaultBackgroundColor = 0x44566B; // default background color

    /**
     * Progress scale: currentProgress runs from 0 to this value.
     */
    private float maxProgress = 100f;

    private Paint textPaint;

    private Paint progressPaint;

    private Paint backgroundPaint;

    private Paint bitmapPaint;

    private Bitmap middleBitmap;

    private Context context;

    private int textSize;

    private int textColor;

    private int progressColor;

    private int backgroundColor;

    private int middleDrawableId;

    /**
     * Gap in pixels between each label and its end of the slider.
     */
    private int textPadding;

    /**
     * Progress from 0 to 100; setProgress multiplies by 10 and release stores it divided by 10.
     */
    private float currentProgress;

    /**
     * Pixel x of the fill's right end, kept in step with currentProgress.
     */
    private float progressX;

    /**
     * x of the previous touch event, so each move adds only its own step.
     */
    private float lastTouchX;

    public HwSlider(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        this.context = context;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HwSlider);

        textSize = array.getDimensionPixelOffset(R.styleable.HwSlider_size_text, defaultTextSize);
        textColor = array.getColor(R.styleable.HwSlider_color_text, defaultTextColor);
        progressColor = array.getColor(R.styleable.HwSlider_color_progress, defaultProgressColor);
        backgroundColor = array.getColor(R.styleable.HwSlider_color_background, defaultBackgroundColor);
        middleDrawableId = array.getResourceId(R.styleable.HwSlider_drawable_middle, 0);
        currentProgress = array.getFloat(R.styleable.HwSlider_current_progress, 0);
        textPadding = array.getDimensionPixelOffset(R.styleable.HwSlider_text_padding, 0);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressColor);
        progressPaint.setAlpha(200);
        progressPaint.setDither(true);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAlpha(200);
        backgroundPaint.setDither(true);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The middle drawable attribute must name a bitmap drawable, since the result is cast to
        // BitmapDrawable.
        middleBitmap = ((BitmapDrawable) getResources().getDrawable(middleDrawableId)).getBitmap();
        array.recycle();
    }

    /**
     * For example, level 6 becomes 60 and puts the fill end at 300 px on a 500 px slider. Before
     * measurement the width is 0, and onMeasure derives progressX again.
     */
    public synchronized void setProgress(int progress) {
        currentProgress = progress * 10;
        progressX = currentProgress * getMeasuredWidth() / maxProgress;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int RADIUS_HEIGHT_CONSTANT = 20;
        RectF backgroundRect = new RectF(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(backgroundRect, RADIUS_HEIGHT_CONSTANT, RADIUS_HEIGHT_CONSTANT, backgroundPaint);

        // The fill is drawn only when wider than 20 px, the same as the corner radius used for
        // both rectangles.
        if ((currentProgress) * getWidth() / maxProgress > 20) {
            RectF progressRect = new RectF(0, 0, (currentProgress) * getWidth() / maxProgress, getHeight());
            canvas.drawRoundRect(progressRect, RADIUS_HEIGHT_CONSTANT, RADIUS_HEIGHT_CONSTANT, progressPaint);
        }

        textPaint.setTextSize(textSize);

        Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
        int centerY = getHeight() / 2;
        // Baseline that centres the labels: half the text height below the centre, less the
        // descent.
        float textCenterOffset = centerY + (fmi.bottom - fmi.top) / 2 + (-fmi.bottom);

        String sTextLeft = getResources().getString(R.string.cursor_slow);
        canvas.drawText(sTextLeft, textPadding, textCenterOffset, textPaint);
        String sTextRight = getResources().getString(R.string.cursor_fast);
        canvas.drawText(sTextRight, getWidth() - textPadding - textPaint.measureText(sTextRight), textCenterOffset,
            textPaint);

        canvas.drawBitmap(middleBitmap, (getWidth() - middleBitmap.getWidth()) / 2,
            (getHeight() - middleBitmap.getHeight()) / 2, bitmapPaint);
    }

    /**
     * An exact size is kept; any other mode gives 50 dp plus padding, for example 150 px plus
     * padding at density 3.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthM = MeasureSpec.getMode(widthMeasureSpec);
        int widthV = MeasureSpec.getSize(widthMeasureSpec);
        int heightM = MeasureSpec.getMode(heightMeasureSpec);
        int heightV = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        int designWidth = 50;
        int designHeight = 50;

        if (widthM == MeasureSpec.EXACTLY) {
            width = widthV;
        } else {
            width = getPaddingLeft() + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, designWidth,
                context.getResources().getDisplayMetrics()) + getPaddingRight();
        }

        if (heightM == MeasureSpec.EXACTLY) {
            height = heightV;
        } else {
            height = getPaddingTop() + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, designHeight,
                context.getResources().getDisplayMetrics()) + getPaddingBottom();
        }

        setMeasuredDimension(width, height);
        // The fill position depends on the width, so it is derived again after each measurement.
        progressX = currentProgress * getMeasuredWidth() / maxProgress;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                event.getY();//An unused return value
                Log.i("HwSlider", "ACTION_DOWN>>>>" + "downX: " + lastTouchX);
                // Keeps the parent from intercepting the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving outside the view gives the gesture back to the parent, and progress keeps
                // its last value.
                if (event.getX() < 0 || event.getX() > getWidth() || event.getY() < 0 || event.getY() > getHeight()) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                } else {
                    // The step is relative: with progressX 300 on a 500 px slider, a 25 px move
                    // gives 325, which is 65.
                    float displacementProgressX = event.getX() - lastTouchX;
                    event.getY();//An unused return value
                    progressX += displacementProgressX;
                    if (progressX < 0) {
                        progressX = 0;
                    }
                    if (progressX > getMeasuredWidth()) {
                        progressX = getMeasuredWidth();
                    }
                    // Converts the clamped pixel position back to the 0 to 100 scale.
                    currentProgress = maxProgress * progressX / getWidth();
                    postInvalidate();
                    lastTouchX = event.getX();
                    event.getY();//An unused return value
                }
                break;
            case MotionEvent.ACTION_UP:
                // Integer division stores tenths, so 65 is saved as 6.
                HDPSettings.set(context, HDPSettings.Sym.USER_SETTING_CURSOR_A, (int) currentProgress / 10);
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        // Every event is consumed, including those outside the handled cases.
        return true;
    }

}
