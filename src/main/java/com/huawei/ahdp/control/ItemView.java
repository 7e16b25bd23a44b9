/*
 * Draws a clickable text item whose fill and text colors follow a selected flag that callers set
 * with setItemSelected. The constructor reads colors, padding, corner radii, size and text size
 * from XML attributes and applies padding, size and gravity once. Each onDraw rebuilds a rounded
 * GradientDrawable background from the fill for the current state. It also shifts the canvas to
 * center the text together with its left, bottom or top drawable. Touch events reapply the colors
 * for the current state and then defer to TextView for click handling.
 */
package com.huawei.ahdp.control;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.huawei.ahdp.core.R;

public class ItemView extends android.support.v7.widget.AppCompatTextView {
    private final int greenColor = Color.rgb(73, 193, 32);
    private final int defaultSelectedColor = Color.rgb(73, 193, 32);
    private int textColor;
    private int selectedTextColor;
    private int backgroundColor;
    private int selectedBackgroundColor;
    private int drawableResId;
    private int itemWidth;
    private int itemHeight;

    private float textSize;
    private ColorStateList normalStrokeColor;
    private ColorStateList selectedStrokeColor;

    private Paint backgroundPaint;
    private Paint strokePaint;

    private Rect drawingRect;
    /**
     * Changed only by setItemSelected; touches never flip it.
     */
    private boolean selected = false;

    private int horizontalPadding = 0;
    private int verticalPadding = 0;
    /**
     * Eight values, an x and y radius for each corner in the order top-left, top-right,
     * bottom-right, bottom-left, as GradientDrawable.setCornerRadii expects.
     */
    private float[] cornerRadii = new float[] {0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};

    private Context context;

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        this.context = context;

        // Read attributes from XML layout
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemView);

        textColor = typedArray.getColor(R.styleable.ItemView_item_textColor, greenColor);
        backgroundColor = typedArray.getColor(R.styleable.ItemView_item_backgroundColor, Color.WHITE);
        selectedTextColor = typedArray.getColor(R.styleable.ItemView_item_selectedTextColor, Color.WHITE);
        selectedBackgroundColor =
                typedArray.getColor(R.styleable.ItemView_item_selectedBackgroundColor, defaultSelectedColor);
        // When unset this stays 0, and the text is later sized 0 pixels.
        textSize = typedArray.getDimension(R.styleable.ItemView_item_textSize, 0);
        drawableResId = typedArray.getResourceId(R.styleable.ItemView_item_drawable, 0);
        typedArray.getDrawable(R.styleable.ItemView_item_drawable);
        horizontalPadding = (int) typedArray.getDimension(R.styleable.ItemView_item_horizontalPadding, 0);
        verticalPadding = (int) typedArray.getDimension(R.styleable.ItemView_item_verticalPadding, 0);

        // Ends up true when any single corner radius is set.
        boolean radiusFlag = true;
        float radius = typedArray.getDimension(R.styleable.ItemView_item_radius, 0.0F);
        float radiusTopLeft = typedArray.getDimension(R.styleable.ItemView_item_topLeftRadius, 0.0F);
        float radiusTopRight = typedArray.getDimension(R.styleable.ItemView_item_topRightRadius, 0.0F);
        float radiusBottomLeft =
                typedArray.getDimension(R.styleable.ItemView_item_bottomLeftRadius, 0.0F);
        float radiusBottomRight =
                typedArray.getDimension(R.styleable.ItemView_item_bottomRightRadius, 0.0F);

        if (radiusTopLeft == 0.0F &&
                radiusTopRight == 0.0F &&
                radiusBottomLeft == 0.0F &&
                radiusBottomRight == 0.0F) {
            radiusFlag = false;
        }

        // Individual corner radii replace the common radius only when any of them is set
        if (radiusFlag) {
            // With any corner set, the common item_radius is ignored and the top-left value takes
            // its place; top-left 4 with the rest unset gives radii 4,4,0,0,0,0,0,0.
            radius = radiusTopLeft;
        } else {
            // With no corner set, every corner takes the common radius, so item_radius 8 makes all
            // eight values 8.
            radiusTopRight = radius;
            radiusBottomLeft = radiusTopRight;
            radiusBottomRight = radiusBottomLeft;
        }

        this.cornerRadii[0] = radius;
        this.cornerRadii[1] = radius;
        this.cornerRadii[2] = radiusTopRight;
        this.cornerRadii[3] = radiusTopRight;
        this.cornerRadii[4] = radiusBottomRight;
        this.cornerRadii[5] = radiusBottomRight;
        this.cornerRadii[6] = radiusBottomLeft;
        this.cornerRadii[7] = radiusBottomLeft;

        // Width and height are plain integers read as sp and converted to pixels. For example, 40
        // at a scaled density of 2.0 becomes 80. Negative values, including the default
        // WRAP_CONTENT, pass through unchanged as layout constants.
        itemWidth = typedArray.getInt(R.styleable.ItemView_item_width, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (itemWidth >= 0) {
            itemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, itemWidth, this.context.getResources().getDisplayMetrics());
        }

        itemHeight = typedArray.getInt(R.styleable.ItemView_item_height, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (itemHeight >= 0) {
            itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, itemHeight, this.context.getResources().getDisplayMetrics());
        }

        this.context = context;

        // The same horizontal padding goes on both sides and the same vertical padding on top and
        // bottom.
        this.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        // Layout params come from the item_width and item_height attributes, in pixels or as a
        // negative layout constant.
        this.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));

        // Index 0 is the left and index 3 the bottom compound drawable. With either one set, the
        // text is centered only vertically; otherwise it is fully centered. Drawables
        // set after construction do not rerun this choice.
        if (getCompoundDrawables()[0] != null || getCompoundDrawables()[3] != null) {
            Log.i("ItemView","ItemView: CENTER_VERTICAL");
            this.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            Log.i("ItemView","ItemView: CENTER");
            this.setGravity(Gravity.CENTER);
        }
        // The unit is pixels, matching the pixel value from getDimension, so the size is not scaled
        // a second time.
        this.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        // Clickable so taps reach TextView's click handling and any OnClickListener.
        this.setClickable(true);

        drawingRect = new Rect();

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        BitmapFactory.decodeResource(this.context.getResources(), drawableResId);

        // Applies the initial unselected colors; it must run after the paints exist because it
        // sets their colors.
        updateColors();
        typedArray.recycle();
    }

    /**
     * Update colors based on the selection state
     */
    private void updateColors() {
        // The text color applies at once; the background fill is picked again from the flag in
        // onDraw.
        if (selected) {
            backgroundPaint.setColor(selectedBackgroundColor);
            setTextColor(selectedTextColor);
            strokePaint.setColor(Color.GRAY);
        } else {
            backgroundPaint.setColor(backgroundColor);
            setTextColor(textColor);
            strokePaint.setColor(Color.WHITE);
        }
    }

    /**
     * Set the selected state of the button
     */
    public void setItemSelected(boolean flag) {
        // Does not call invalidate; the new background fill appears when onDraw next runs.
        this.selected = flag;
        updateColors();
    }

    /**
     * Get the selected state of the button
     */
    public boolean isItemSelected() {
        return selected;
    }

    @Override
    protected boolean getDefaultEditable() {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // getCompoundDrawables returns left, top, right and bottom; each non-null one shifts the
        // canvas before the text is drawn, and the shifts add up when several are set.
        Drawable[] drawables = this.getCompoundDrawables();
        if (drawables != null) {
            float offsetX = 0f;
            float offsetY = 0f;
            Drawable dr = drawables[1];

            for (int j = 0; j < drawables.length; j++) {
                Drawable drawable = drawables[j];
                if (drawable != null) {
                    float textLength = 0;
                    int drawablePadding = 0;
                    float diffrent = 0;
                    switch (j) {
                        case 0:
                        case 3:
                            textLength = this.getPaint().measureText(this.getText().toString());
                            drawablePadding = this.getCompoundDrawablePadding();
                            diffrent = textLength + drawable.getIntrinsicWidth() + drawablePadding;
                            // Centers text plus drawable plus padding across the width: width 200,
                            // text 60, drawable 24 and padding 8 give (200 - 92) / 2 = 54.
                            offsetX = (getWidth() - diffrent) / 2f;
                            canvas.translate(offsetX, 0f);
                            break;
                        case 1:
                        case 4:
                            textLength = this.getPaint().getFontMetrics().descent - this.getPaint().getFontMetrics().ascent;
                            drawablePadding = this.getCompoundDrawablePadding();
                            diffrent = textLength + dr.getIntrinsicHeight() + drawablePadding;
                            offsetY = (getHeight() - diffrent) / 2f;
                            canvas.translate(0f, offsetY);
                            break;
                    }
                }
            }
        }

        ColorStateList list;
        // A missing normal stroke color becomes transparent, and a missing selected one falls back
        // to the normal one.
        if (normalStrokeColor == null) {
            list = ColorStateList.valueOf(Color.TRANSPARENT);
        } else {
            list = normalStrokeColor;
        }

        normalStrokeColor = list;

        list = selectedStrokeColor;
        if (selectedStrokeColor == null) {
            list = normalStrokeColor;
        }

        selectedStrokeColor = list;
        int strokeColor;
        int fillColor;
        // Stroke and fill are chosen from the same selected flag that updateColors uses.
        if (!selected) {
            strokeColor = this.normalStrokeColor.getDefaultColor();
        } else {
            strokeColor = this.selectedStrokeColor.getDefaultColor();
        }

        if (selected) {
            fillColor = selectedBackgroundColor;
        } else {
            fillColor = backgroundColor;
        }

        // A new rounded background is built on every draw from cornerRadii and the fill; the
        // stroke width is 0.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadii(cornerRadii);
        gradientDrawable.setColor(fillColor);
        gradientDrawable.setStroke(0,strokeColor);
        this.setBackground(gradientDrawable);
        // TextView draws its text and drawables on the translated canvas.
        super.onDraw(canvas);
    }

    /**
     * Down records the view's bounds, and a move outside them or an up reapplies the colors; since
     * the colors depend only on the flag, this redraws the current state.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getDrawingRect(drawingRect);
                updateColors();
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!drawingRect.contains((int) event.getX(), (int) event.getY())) {
                    updateColors();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                updateColors();
                invalidate();
                break;
            default:
                break;
        }
        // Returning TextView's result keeps press and click handling, so OnClickListeners still
        // fire.
        return super.onTouchEvent(event);
    }
}
