/*
 * Draws a floating button on a canvas that the user can drag around its parent and that grows
 * downward and upward into a column of menu icons when tapped. onMeasure derives radius, width and
 * margin from the measured width. updateSizes then uses the icon list to work out the expanded
 * height and the height of each item. onTouchEvent either drags the view and, on release, slides
 * it to the nearer screen side, or treats a short tap as a click. A click starts ExpandAnimation
 * or CollapseAnimation, or reports an index to the listener. The animations write scale, alpha,
 * offset and currentTextSize and resize the layout params, and onDraw reads those shared fields on
 * every frame.
 */
package com.huawei.ahdp.control;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.huawei.ahdp.core.R;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.NotchUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Floating Action Menu
 */
public class HwFab extends View {

    public static final int TYPE_APPS = 0; // menu type that shows the apps button image

    /**
     * Raw screen coordinates at ACTION_DOWN; ACTION_UP measures total travel from here to tell a
     * tap (under 5 px) from a drag.
     */
    private int downX, downY;

    /**
     * Raw coordinates of the previous event; each ACTION_MOVE drags by the difference and then
     * overwrites them.
     */
    private int lastX, lastY;

    /**
     * Set on any ACTION_MOVE and cleared on ACTION_UP when total travel is under 5 px; when true,
     * release snaps to an edge instead of clicking.
     */
    private boolean moved;

    /**
     * Decided on ACTION_DOWN; when false, the later MOVE and UP events return false with no
     * effect.
     */
    private boolean touchEnabled;

    /**
     * Full radius of the central button
     */
    private int radius;

    /**
     * Full width of the underlying rectangle
     */
    private int width;

    /**
     * Vertical margin
     */
    private int margin;

    /**
     * Receives 100 for a tap on the central button and the zero-based item index for a tap on an
     * expanded item; may be null.
     */
    private OnMenuItemClickListener listener;

    /**
     * height of menu items after expansion
     */
    private int expandedHeight;

    /**
     * is the view currently expanded?
     */
    public boolean expanded = false;

    /**
     * is animation running currently?
     */
    public boolean animating = false;

    /**
     * height of menu items currently
     */
    private int offset = 0;

    /**
     * height of an item
     */
    private int itemSize;

    /**
     * Drawable ids, one per item from top to bottom; its size drives expandedHeight and itemSize,
     * and setMenuIcons keeps the caller's list object itself.
     */
    private List<Integer> menuIcons = new ArrayList<>();

    /**
     * Holds at most the first icon bitmap drawn; the touch handler only checks that it is
     * non-empty, so item taps are ignored until items have been drawn once.
     */
    private List<Bitmap> drawnBitmaps = new ArrayList<>();

    private Context context;

    /**
     * Scale of the button bitmap: 1 when collapsed, 0 when fully expanded.
     */
    private float scale = 1.0f;

    /**
     * Used as the scale factor of each icon matrix rather than as paint alpha: 0 when collapsed, 1
     * when expanded.
     */
    private float alpha = 0.0f;

    private Bitmap buttonBitmap;

    private Paint bitmapPaint;

    private Paint innerPaint;

    private Paint outerPaint;

    private Matrix buttonMatrix;

    private Matrix iconMatrix;

    private Paint textPaint;

    private Paint linePaint;

    /**
     * Attached to every collapse animation; expand animations get a new FabHideAnimationListener
     * instead.
     */
    private Animation.AnimationListener animationListener;

    private int buttonDrawableId;

    private int touchDrawableId;

    private String text;

    /**
     * False until the first drag ends; while false, each onLayout pins the view to the right edge,
     * so a dragged position is not reset by later layouts.
     */
    private boolean layoutDone = false;

    /**
     * Half the real screen width; the raw x at release is compared with it to choose the edge to
     * slide to.
     */
    private int midX;

    private float textSize;

    /**
     * Animated copy of textSize that shrinks to 0 as the menu expands and grows back on collapse.
     */
    private float currentTextSize;

    private int textColor;

    private int defaultTextColor = Color.GRAY;

    private int defaultTextSize = 60;

    private boolean hasNotch = false;

    private boolean landscape;

    /**
     * In landscape with a notch, the right-edge position is moved left by this many pixels.
     */
    private int notchHeight = 80;

    private int screenWidth;

    private int screenHeight;

    private boolean animateOnClick = true;

    /**
     * the index of the item to draw line
     */
    private int selectedIndex = -1;

    /**
     * Reads the notch settings and style attributes, builds the paints, decodes the button bitmap
     * and samples screen size and orientation. Orientation is read only here and in animateToEdge,
     * so after a rotation animateToEdge must run to refresh it.
     */
    public HwFab(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        hasNotch = NotchUtils.isNotchEnabled(context);
        // Missing preference yields 0, which replaces the field's initial 80.
        notchHeight = context.getApplicationContext().getSharedPreferences("notch_param", Context.MODE_PRIVATE)
            .getInt("notch_param_notch_height", 0);
        SharedPreferences preferences = android.support.design.animation.DeviceIdUtils.getPreferences(context, "WIActivityShared");
        HDPSettings.Id touchpadId = HDPSettings.Id.ID_TOUCHPAD_MODE;
        boolean usingTouchPad = preferences.getBoolean("ID_TOUCHPAD_MODE", false);

        this.context = context;
        // Clickable so the fallback super.onTouchEvent still consumes taps the menu logic leaves
        // unhandled.
        setClickable(true);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HwFab);
        buttonDrawableId = array.getResourceId(R.styleable.HwFab_drawable_button, 0);
        touchDrawableId = array.getResourceId(R.styleable.HwFab_drawable_touch, 0);
        text = array.getString(R.styleable.HwFab_text_default);
        textColor = array.getColor(R.styleable.HwFab_middle_textColor, defaultTextColor);
        // Pixel size; 60 when the attribute is absent.
        textSize = array.getDimensionPixelOffset(R.styleable.HwFab_middle_textSize, defaultTextSize);
        currentTextSize = textSize;

        innerPaint = new Paint();
        innerPaint.setColor(ContextCompat.getColor(context, R.color.Color_inner_gray));
        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setStrokeWidth(10);
        innerPaint.setAntiAlias(true);

        outerPaint = new Paint();
        outerPaint.setColor(ContextCompat.getColor(context, R.color.Color_external_gray));
        outerPaint.setStyle(Paint.Style.FILL);
        outerPaint.setStrokeWidth(10);
        outerPaint.setAntiAlias(true);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        buttonMatrix = new Matrix();
        iconMatrix = new Matrix();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.WHITE);
        linePaint.setAlpha(155);
        linePaint.setStyle(Paint.Style.FILL);

        // decodeResource yields null for id 0 or a non-bitmap resource, and onDraw skips a null
        // button bitmap.
        buttonBitmap = BitmapFactory.decodeResource(this.context.getResources(), buttonDrawableId);
        BitmapFactory.decodeResource(this.context.getResources(), touchDrawableId);
        animationListener = new FabAnimationListener(this);

        // Screen size is needed before the first onLayout positions the view.
        updateScreenSize();
        layoutDone = false;

        // An undefined orientation leaves landscape at its default false.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            landscape = false;
        }

        array.recycle();
    }

    /**
     * check if the touch point is on the inner circular button
     */
    private boolean isTouchOnButton(float x, float y) {
        // Hit box is the view's full width with 20 px slack on each side, and the button diameter
        // with 20 px slack around the vertical centre, in view-local coordinates. For a 120x120
        // view, x and y must both lie strictly between -20 and 140.
        if (x > getMeasuredWidth() / 2 - width / 2 - 20 && x < getMeasuredWidth() / 2 + width / 2 + 20
            && y > getMeasuredHeight() / 2 - radius - 20 && y < getMeasuredHeight() / 2 + radius + 20) {
            if (!expanded) { // the button only counts while the menu is not expanded
                return true;
            }
        }
        return false;
    }

    /**
     * Clamps a drag step so the view's hit rectangle stays inside the parent's padded area, then
     * shifts the view by translation; the parent must be a ViewGroup.
     */
    final void moveWithinParent(int deltaX, int deltaY) {
        ViewGroup parent = (ViewGroup) getParent();
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        boolean moved = false;
        Rect rect = new Rect();
        // The hit rectangle is in parent coordinates and already includes the current translation,
        // so repeated steps clamp against the real on-screen position.
        getHitRect(rect);
        if ((rect.left + deltaX) < left) {
            deltaX = left - rect.left;
            moved = true;
        }
        if ((rect.right + deltaX) > right) {
            deltaX = right - rect.right;
            moved = true;
        }
        if ((rect.top + deltaY) < top) {
            deltaY = top - rect.top;
            moved = true;
        }
        if ((rect.bottom + deltaY) > bottom) {
            deltaY = bottom - rect.bottom;
            moved = true;
        }
        // A step under 5 px on both axes with no clamping is dropped, and because the caller still
        // overwrites lastX and lastY, such small steps never add up into a move.
        if (Math.abs(deltaX) < 5 && Math.abs(deltaY) < 5 && !moved) {
            // Consider this being a click rather than a drag. No work here.
            return;
        }

        setTranslationX(getTranslationX() + deltaX);
        setTranslationY(getTranslationY() + deltaY);
    }

    private void updateSizes() {
        // Each icon adds 0.8 of the measured width, plus the button diameter. With width 120 and
        // three icons this gives 288 + 120 = 408, and with margin 20, itemSize = (408 - 40) / 3 =
        // 122 after integer division.
        expandedHeight = (int) (getMeasuredWidth() * 0.8f * menuIcons.size() + 2 * radius);
        // Guards the division for an empty list; itemSize then keeps its previous value.
        if (menuIcons.size() != 0) {
            itemSize = (expandedHeight - 2 * margin) / menuIcons.size();
        }
    }

    /**
     * Returns the live list; changing it directly does not recompute sizes until setMenuIcons or
     * onMeasure calls updateSizes.
     */
    public List<Integer> getMenuIcons() {
        return menuIcons;
    }

    /**
     * set the internal Button to diff Images switched with Network diff level
     * @param level the param of the change Image's switch
     */
    public void setNetworkLevel(int level) {
        // Levels 0 to 100 show the good image, 101 to 250 the general one and anything higher the
        // poor one; for example 180 shows network_general, and negative levels change nothing.
        int MAX_LEVEL_VALUE = 100;
        int BAD_LEVEL_VALUE = 250;
        if (level < 0) {
            return;
        }
        if (level <= MAX_LEVEL_VALUE) {
            setButtonImage(R.drawable.network_good);
        } else if (level <= BAD_LEVEL_VALUE) {
            setButtonImage(R.drawable.network_general);
        } else {
            setButtonImage(R.drawable.network_poor);
        }
    }

    /**
     * change pic when click fab's sub-controls
     *
     * @param index controlIndex need to change
     * @param iconID ResId of the Image used to replace the old Image
     */
    public void setMenuIcon(int index, int iconID) {
        // An out-of-range index or a list that rejects set is caught and only logged, leaving the
        // icons unchanged; postInvalidate lets this run off the UI thread.
        try {
            menuIcons.set(index, iconID);
            postInvalidate();
        } catch (Exception e) {
            Log.e("HwFab", "changeMenuPic icon error");
        }
    }

    public void setListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * If called before measurement, the measured width is 0 and expandedHeight collapses to the
     * button diameter until onMeasure runs updateSizes again.
     */
    public void setMenuIcons(List<Integer> menuIcons) {
        this.menuIcons = menuIcons;
        updateSizes();
        postInvalidate();
    }

    /**
     * the menu type: 1 draws the inner circle, TYPE_APPS uses the apps button image
     */
    private int menuType = 1;

    /**
     * Set the button image
     * @param buttonDrawableId the id of the button body
     */
    public void setButtonImage(int buttonDrawableId) {
        // Decodes synchronously on the calling thread and replaces the bitmap used on the next
        // frame.
        buttonBitmap = BitmapFactory.decodeResource(this.context.getResources(), buttonDrawableId);
        postInvalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Without icons only the apps menu type is drawn.
        if (menuIcons.size() == 0 && menuType != TYPE_APPS) {
            return;
        }
        // Moves the origin to the view centre; all drawing below is centre-relative.
        canvas.translate(getMeasuredWidth() / 2, getMeasuredHeight() / 2);

        final int MAX_DEGREE_VALUE = 180;
        // Two half-discs pushed apart by offset with a rectangle between them form a pill shape;
        // at offset 0 they meet as one full circle.
        RectF innerArc = new RectF(-radius, -radius - offset, radius, radius - offset);//top
        RectF outerArc = new RectF(-radius, -radius + offset, radius, radius + offset);// bottom
        canvas.drawArc(innerArc, MAX_DEGREE_VALUE, MAX_DEGREE_VALUE, true, outerPaint);
        canvas.drawArc(outerArc, 0, MAX_DEGREE_VALUE, true, outerPaint);
        canvas.drawRect(-width / 2, -offset, width / 2, offset, outerPaint);
        int EXPANDED_HEIGHT_CONSTANT = 2;
        int ANGLETEXT_HEIGHT_CONSTANT = 3;
        // The inner disc shrinks linearly from a third of the width to 0 as offset reaches half
        // the extra height. With width 120 and expandedHeight 408, the largest offset is 144, and
        // at offset 72 the radius is 40 * 0.5 = 20.
        if (menuType == 1) {
            canvas.drawCircle(0, 0, (float) ((getMeasuredWidth() / ANGLETEXT_HEIGHT_CONSTANT)
                    * (1 - (offset * 1.0) / ((expandedHeight - 2 * radius) / EXPANDED_HEIGHT_CONSTANT))), innerPaint);
        } else if (menuType == TYPE_APPS) {
            // The apps type replaces the button bitmap with the apps image on every frame.
            buttonBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.float_sbc_apps);
        } else {
            Log.i("HwFab", "type is null");
        }

        textPaint.setTextSize(currentTextSize);
        float text_width = 0;
        if (text != null) {
            text_width = textPaint.measureText(text);
        }

        if (buttonBitmap != null) {
            // Centring first and then scaling makes the bitmap shrink toward the view centre;
            // swapping the two steps would shrink it toward its corner.
            buttonMatrix.reset();
            buttonMatrix.postTranslate(-buttonBitmap.getWidth() / 2, -buttonBitmap.getHeight() / 2);
            buttonMatrix.postScale(scale, scale);
            canvas.drawBitmap(buttonBitmap, buttonMatrix, null);
        }

        Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
        // Baseline shift that centres the text vertically: with top -50 and bottom 14, (64 / 2) -
        // 14 = 18 px below the centre.
        float textCenterOffset = (fmi.bottom - fmi.top) / 2 + (-fmi.bottom);
        if (text != null) {
            canvas.drawText(text, -text_width / 2.0f, textCenterOffset, textPaint);
        }

        for (int i = 0; i < menuIcons.size(); i++) {
            if (selectedIndex == i) {
                canvas.save();
                // Back to view-top coordinates for the line; save and restore keep the centred
                // origin for the icons.
                canvas.translate(-getMeasuredWidth() / 2, -getMeasuredHeight() / 2);
                // Both operands are ints, so this is 0 until offset reaches its maximum and 1
                // after that: at offset 143 of 144 it is 0. As a result, the line appears only
                // when the menu is fully expanded.
                float lineOffset = offset / ((expandedHeight - 2 * radius) / 2);
                // The line sits at the bottom of item i: with margin 20 and itemSize 122, item 0
                // gets y = 142.
                float y = lineOffset * (margin + (i + 1) * itemSize);
                // Spans the middle half of the width less 5 px on each end: for width 120, from 35
                // to 85.
                float[] pts = {lineOffset * (width / 4 + 5), y, lineOffset * (width / 4 + width / 2 - 5), y};
                canvas.drawLines(pts, linePaint);
                canvas.restore();
            }
            // Items appear one after another as offset grows. With itemSize 122, items 0 and 1
            // always show, item 2 needs an offset of at least 61 and item 3 an offset of at least
            // 122.
            if (offset + itemSize / 2 >= itemSize * i / 2) {
                // Each visible icon is decoded and copied at scale 1 on every frame.
                Bitmap bm_no = BitmapFactory.decodeResource(this.context.getResources(), menuIcons.get(i));
                Bitmap resizeBmp = null;
                if (bm_no != null) {
                    float scaleWidth = 1;
                    float scaleHeight = 1;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleHeight);
                    resizeBmp = Bitmap.createBitmap(bm_no, 0, 0, bm_no.getWidth(), bm_no.getHeight(), matrix, true);
                }
                iconMatrix.reset();
                // Positions the icon a quarter-width left of the centre and margin below the view
                // top, then moves it down one itemSize per index plus a quarter item. Scaling by
                // alpha about the centre then makes the icons grow out of the middle.
                iconMatrix.postTranslate(-width / 4, -getMeasuredHeight() / 2 + margin);
                iconMatrix.postTranslate(0, itemSize / 4 + i * itemSize);
                iconMatrix.postScale(alpha, alpha);
                canvas.drawBitmap(resizeBmp, iconMatrix, bitmapPaint);
                // Only the first bitmap is kept; the list serves as a drawn-once flag.
                if (drawnBitmaps.isEmpty()) {
                    drawnBitmaps.add(resizeBmp);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Skips layout passes that happen before the view has a size.
        if (getWidth() == 0 && getHeight() == 0) {
            return;
        }
        // Until the user has dragged the view, every layout pins it to the right edge and centres
        // it vertically. For example, on a 2340-wide landscape screen with a 120-wide view and a
        // notch of 80, x is 2140.
        if (!layoutDone) {
            setX(screenWidth - getWidth() - (landscape ? hasNotch ? notchHeight : 0 : 0));
            setY((screenHeight - getHeight()) / 2);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the measured width counts: radius is half of it, and margin is a third of the
        // radius (20 for width 120).
        radius = getMeasuredWidth() / 2;
        width = getMeasuredWidth();
        int MARGIN_CONSTANT = 3;
        margin = radius / MARGIN_CONSTANT;
        updateSizes();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean close = false;
        boolean handled = false;
        // Raw screen coordinates drive dragging and the edge choice, while event.getX and getY
        // give view-local points for hit tests.
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                // Stops the parent from taking over the gesture once it starts here.
                getParent().requestDisallowInterceptTouchEvent(true);

                lastX = x;
                downX = x;
                lastY = y;
                downY = y;

                // A press on the button, or anywhere while expanded, is accepted. A press
                // elsewhere while collapsed returns false, so the platform delivers no further
                // events of that gesture to this view.
                if (isTouchOnButton(event.getX(), event.getY())) {
                    touchEnabled = true;
                } else if (!expanded) {
                    touchEnabled = false;
                    close = true;
                } else {
                    touchEnabled = true;
                }
                if (close) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                if (!touchEnabled) {
                    return false;
                }
                moved = true;
                int deltaX = x - lastX;
                int deltaY = y - lastY;
                // Each move drags by the change since the previous event, not since the press.
                moveWithinParent(deltaX, deltaY);
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (!touchEnabled) {
                    return false;
                }
                // Total travel from press to release; for example dx 3 and dy 4 give 5, which is
                // not under 5, so the gesture still counts as a drag.
                int ddx = x - downX, ddy = y - downY;
                int distance = (int) Math.sqrt(ddx * ddx + ddy * ddy);
                if (distance < 5) {
                    moved = false;
                }
                if (moved) {
                    // Marks the position as user-chosen so onLayout stops re-pinning it.
                    layoutDone = true;
                    setPressed(false);
                    // At or right of the screen middle, the view slides by a relative amount to
                    // the right edge, less the notch in landscape; left of it, it slides to x 0.
                    // Both take 500 ms.
                    if (x >= midX) {
                        animate().setInterpolator(new DecelerateInterpolator()).setDuration(500)
                                .xBy(screenWidth - getWidth() - getX()
                                        - (landscape ? hasNotch ? notchHeight : 0 : 0))
                                .start();
                    } else {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "x", getX(), 0.0f);
                        animator.setInterpolator(new DecelerateInterpolator());
                        animator.setDuration(500);
                        animator.start();
                    }
                } else {

                    int upX = (int) event.getX();
                    int upY = (int) event.getY();

                    if (isTouchOnButton(upX, upY)) {//Click button
                        if (listener != null) {
                            // 100 stands for the central button, apart from the item indices 0 to
                            // n-1.
                            listener.onMenuItemClick(100);
                        }

                        if (animateOnClick) {
                            Animation animation;
                            // The expanded flag flips only when an animation reaches its end, so a
                            // tap during an expansion starts another expansion.
                            if (!expanded) {
                                animation = new ExpandAnimation();
                                animation.setDuration(300);
                                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                                startAnimation(animation);
                                animation.setAnimationListener(new FabHideAnimationListener(this));
                            } else {
                                animation = new CollapseAnimation();
                                animation.setDuration(300);
                                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                                startAnimation(animation);
                                animation.setAnimationListener(animationListener);
                            }
                        }
                        handled = true;
                    } else if (upX > getMeasuredWidth() / 2 - width / 2 - 20 && upX < getMeasuredWidth() / 2
                            + width / 2 + 20 && upY > 0 && upY < getMeasuredHeight() && expanded) {
                        // Items are bands of itemSize starting at margin below the view top: with
                        // margin 20 and itemSize 122, upY 150 falls in the band from 142 to 264
                        // and reports index 1.
                        if (drawnBitmaps.size() != 0) {
                            for (int i = 0; i < menuIcons.size(); i++) {
                                if (upY >= i * itemSize + margin && upY <= (i + 1) * itemSize + margin) {
                                    if (listener != null) {
                                        listener.onMenuItemClick(i);
                                    }
                                }
                            }
                        }
                        handled = true;
                    }
                }
                break;
            }
            default:
                break;
        }

        // Taps and drags are consumed here; anything else falls back to the default clickable
        // handling.
        return handled || moved || super.onTouchEvent(event);
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        Log.i("HwFab", "isNotchScreen: " + hasNotch + ", notchHeight: " + notchHeight);
    }

    /**
     * A line is drawn under that item once the menu is fully expanded; -1 or an index past the
     * list draws none. Call on the UI thread, since invalidate is used.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        invalidate();
    }

    public void updateScreenSize() {
        // Height comes from getRealSize below, which includes the system bars, so positions are in
        // full-screen pixels.
        screenWidth = DisplayUtil.getRealDisplayWidth(getContext());
        midX = screenWidth / 2;

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        screenHeight = size.y;
        Resources resources = getContext().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int navigationBarHeight = resources.getDimensionPixelSize(resourceId);
    }

    /**
     * Refreshes screen size and orientation, for example after a rotation, then slides to the
     * right edge and centres vertically; it leaves layoutDone unchanged.
     */
    public void animateToEdge() {
        updateScreenSize();
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            landscape = false;
        }
        animate().setInterpolator(new DecelerateInterpolator()).setDuration(500)
                .xBy(screenWidth - getWidth() - getX()
                        - (landscape ? hasNotch ? notchHeight : 0 : 0))
                .y(screenHeight / 2 - getMeasuredHeight() / 2)
                .start();
    }

    /**
     * Does nothing when collapsed; otherwise runs the same 300 ms collapse as a tap on the button.
     */
    public void collapse() {
        if (!expanded) {
            return;
        }
        Animation animation = new CollapseAnimation();
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        startAnimation(animation);
        animation.setAnimationListener(animationListener);
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int index);
    }

    /**
     * Maps time 0 to 1 onto scale 1 to 0, alpha 0 to 1, offset 0 to half the extra height and text
     * to 0, and sets the view height to expandedHeight on every frame. At time 0.5 with 408 and
     * 120, offset is 72.
     */
    private class ExpandAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            scale = 1.0f - interpolatedTime;
            alpha = interpolatedTime;
            offset = (int) ((expandedHeight - 2 * radius) * interpolatedTime / 2);
            currentTextSize = textSize * (1 - interpolatedTime);
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = expandedHeight;
            setLayoutParams(params);
            invalidate();
            // Only the exact final frame marks the menu as expanded.
            if (interpolatedTime == 1.0f) {
                expanded = true;
            }
        }
    }

    /**
     * The reverse of expansion, except that the height follows the pill: at time 0.25 with 408 and
     * 120, offset is 288 * 0.75 / 2 = 108 and the height is 120 + 216 = 336.
     */
    private class CollapseAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            scale = interpolatedTime;
            alpha = 1 - interpolatedTime;
            offset = (int) ((expandedHeight - 2 * radius) * (1 - interpolatedTime) / 2);
            currentTextSize = textSize * interpolatedTime;
            ViewGroup.LayoutParams params = getLayoutParams();
            params.height = 2 * radius + 2 * offset;
            setLayoutParams(params);
            invalidate();
            if (interpolatedTime == 1.0f) {
                expanded = false;
            }
        }
    }

}
