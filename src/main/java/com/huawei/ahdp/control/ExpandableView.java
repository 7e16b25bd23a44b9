/*
 * Builds a vertical container whose first child is a tappable header, and animates the container's
 * own height between the header's height and a stored expanded height. The constructor reads
 * styled attributes and builds the header: a left title, a right arrow, a second text view left of
 * the arrow, and a 1 dp divider. It then records collapsedHeight and posts a HeightUpdater. A
 * click on the header or arrow flips expanded, swaps the arrow drawable and runs a
 * HeightAnimation; further clicks are ignored until that animation ends.
 */
package com.huawei.ahdp.control;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.ahdp.core.R;

/**
 * 可展开的View
 */
public class ExpandableView extends LinearLayout implements View.OnClickListener {
    /**
     * 标题下分界线颜色
     */
    private int titleLineColor;

    /**
     * 标题文字颜色
     */
    private int titleColor;

    /**
     * Kept for the DisplayUtil conversions and for creating the header's child views.
     */
    private Context context;

    /**
     * 标题文字大小
     */
    private float titleSize;

    /**
     * 标题文字
     */
    private String titleText;

    /**
     * 标题View
     */
    private TextView titleView;

    /**
     * 标题View高度
     */
    private float viewTitleHeight;

    /**
     * 展开时的高度。
     */
    int expandedHeight;

    /**
     * Set when onClick starts an animation and cleared in onAnimationEnd; while true, clicks
     * return at once.
     */
    private boolean isAnimating;

    private Drawable expandDrawable;

    private Drawable collapseDrawable;

    /**
     * Shows expandDrawable while expanded and collapseDrawable while collapsed; its id is the
     * anchor that places titleView to its left.
     */
    protected ImageView arrowView;

    /**
     * True means the content is shown; starts from the viewTitleShow attribute and drives the
     * arrow drawable and divider visibility.
     */
    private boolean expanded;

    /**
     * Milliseconds, default 300, read by each HeightAnimation when it is constructed.
     */
    private int animDuration;

    /**
     * The header's measured height from the constructor; the start height when expanding and the
     * end height when collapsing.
     */
    private int collapsedHeight;

    /**
     * 标题区域Layout
     */
    RelativeLayout header;

    @SuppressWarnings("deprecation")
    public ExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.ExpandableView);
        // Defaults when attributes are absent: 300 ms duration, collapsed, 100 px header height
        // and 50 px title size.
        animDuration = a.getInt(R.styleable.ExpandableView_animDuration, 300);
        a.getFloat(R.styleable.ExpandableView_animAlphaStart, 0.0f);
        expandDrawable = a
                .getDrawable(R.styleable.ExpandableView_expandDrawable);
        collapseDrawable = a
                .getDrawable(R.styleable.ExpandableView_collapseDrawable);

        expanded = a.getBoolean(R.styleable.ExpandableView_viewTitleShow, false);
        viewTitleHeight = a.getDimension(
                R.styleable.ExpandableView_viewTitleHeight, 100);

        titleText = a.getString(R.styleable.ExpandableView_viewTitleText);
        titleSize = a.getDimension(R.styleable.ExpandableView_viewTitleSize, 50);
        // getDimension returns pixels; the value is converted through DisplayUtil.pxToDp before
        // both text views use it in setTextSize.
        titleSize = DisplayUtil.pxToDp(this.context, titleSize);

        titleColor = a.getColor(R.styleable.ExpandableView_viewTitleColor,
                getResources().getColor(R.color.color_909090));

        titleLineColor = a.getColor(
                R.styleable.ExpandableView_viewTitleLineColor, getResources()
                        .getColor(R.color.color_bbbbbb));

        // Arrows fall back to package resources when the layout supplies none.
        if (expandDrawable == null) {
            expandDrawable = loadDrawable(getContext(),
                    R.drawable.up_arrow);
        }
        if (collapseDrawable == null) {
            collapseDrawable = loadDrawable(getContext(),
                    R.drawable.down_arrow);
        }

        // Goes through the override below, which accepts VERTICAL.
        setOrientation(VERTICAL);

        header = new RelativeLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The header height is fixed to viewTitleHeight; the cast truncates fractional pixels, so
        // 100.7 becomes 100.
        layoutParams.height = (int) viewTitleHeight;
        header.setLayoutParams(layoutParams);
        a.getColor(R.styleable.ExpandableView_viewTitleBacColor, Color.WHITE);

        // The header and the arrow share this listener; a tap on the arrow is handled by the
        // arrow, so one tap toggles once.
        header.setOnClickListener(this);
        header.setVerticalGravity(Gravity.CENTER_VERTICAL);

        int padding = DisplayUtil.dpToPx(this.context, 25);

        // 标题文字
        TextView headerTitle = new TextView(this.context);
        RelativeLayout.LayoutParams layoutParamsTitle = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsTitle.addRule(RelativeLayout.CENTER_VERTICAL);
        headerTitle.setLayoutParams(layoutParamsTitle);
        headerTitle.setTextSize(titleSize);
        headerTitle.setTextColor(titleColor);
        headerTitle.setText(titleText);
        int paddingTB = DisplayUtil.dpToPx(this.context, 10);
        // 25 dp left inset, 10 dp above and below the text.
        headerTitle.setPadding(0 + padding, paddingTB, 0, paddingTB);
        header.addView(headerTitle);

        // 箭头
        arrowView = new ImageView(this.context);
        arrowView.setId(R.id.ex_expandableView_image_view);

        arrowView.setImageDrawable(expanded ? expandDrawable : collapseDrawable);
        // The arrow box is square and sized from the expand drawable's minimum height, whichever
        // drawable is displayed.
        int arrowWidth = expandDrawable.getMinimumHeight();
        MarginLayoutParams marginLayoutParams = new MarginLayoutParams(
                arrowWidth, arrowWidth);
        marginLayoutParams.setMargins(0, 0, padding, 0);
        RelativeLayout.LayoutParams layoutParamsImageView = new RelativeLayout.LayoutParams(
                marginLayoutParams);
        layoutParamsImageView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParamsImageView.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowView.setLayoutParams(layoutParamsImageView);
        arrowView.setOnClickListener(this);
        header.addView(arrowView);

        // 标题文字
        titleView = new TextView(this.context);
        RelativeLayout.LayoutParams layoutParamsTextView = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParamsTextView.addRule(RelativeLayout.CENTER_VERTICAL);
        // Depends on arrowView having its id and being added to header before this view.
        layoutParamsTextView.addRule(RelativeLayout.LEFT_OF, R.id.ex_expandableView_image_view);
        layoutParamsTextView.setMargins(0, 0, padding, 0);
        titleView.setLayoutParams(layoutParamsTextView);
        titleView.setTextSize(titleSize);
        titleView.setTextColor(titleColor);
        header.addView(titleView);

        View headerLine = new View(this.context);
        headerLine.setId(R.id.ex_expandableView_line);
        headerLine.setBackgroundColor(titleLineColor);
        int headerLineHeight = DisplayUtil.dpToPx(this.context, 1);
        MarginLayoutParams marginLayoutParamsLine = new MarginLayoutParams(
                LayoutParams.MATCH_PARENT, headerLineHeight);
        // measure(0, 0) passes UNSPECIFIED specs with size 0; the measured height feeds both the
        // divider margin and collapsedHeight.
        header.measure(0, 0);
        // The top margin pushes the divider to the bottom edge of the measured header: measured
        // 100 px with a 3 px line gives a 97 px margin.
        marginLayoutParamsLine.setMargins(0,
                header.getMeasuredHeight() - headerLineHeight, 0, 0);
        headerLine.setLayoutParams(new RelativeLayout.LayoutParams(
                marginLayoutParamsLine));
        header.addView(headerLine);

        // The divider is visible only while expanded, matching the initial state.
        if (expanded) {
            headerLine.setVisibility(View.VISIBLE);
        }
        else {
            headerLine.setVisibility(View.GONE);
        }
        // Still the measurement from before the divider was added, because header is not measured
        // again.
        collapsedHeight = header.getMeasuredHeight();
        // Added first, so the header is child index 0 and HeightAnimation treats index 1 as the
        // content.
        addView(header);

        LayoutParams layoutParamsAll = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParamsAll.setMargins(0,
                DisplayUtil.dpToPx(context, 10), 0, 0);
        this.setLayoutParams(layoutParamsAll);

        a.recycle();
        // The runnable runs later on this view's message queue, not inside the constructor.
        post(new HeightUpdater(this));

    }

    @TargetApi(21)
    private static Drawable loadDrawable(Context c, int id) {
        Resources res = c.getResources();
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            return res.getDrawable(id, c.getTheme());
        }
        else {
            return res.getDrawable(id);
        }
    }

    /**
     * The text view between the title and the arrow, which callers fill in.
     */
    public TextView getTitleView() {
        return titleView;
    }

    /**
     * 动画类
     */
    class HeightAnimation extends Animation {
        /**
         * 待动画的View
         */
        private final View target;

        /**
         * 起始高度
         */
        private final int startHeight;

        /**
         * 终止高度
         */
        private final int endHeight;

        /**
         * @param target
         *            待动画的View
         * @param startHeight
         *            起始高度
         * @param endHeight
         *            终止高度
         */
        public HeightAnimation(View target, int startHeight, int endHeight) {
            this.target = target;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            // Reads the outer animDuration, so a change to it affects only animations created
            // afterwards.
            setDuration(animDuration);
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                Transformation transformation) {
            // Linear interpolation: start 100, end 400 and interpolatedTime 0.5 give 100 + 300 ×
            // 0.5 = 250.
            final int y = (int) (startHeight + (endHeight - startHeight)
                    * interpolatedTime);

            // Applies to the outer ExpandableView; onClick passes that same view as target, so
            // both heights follow y.
            setMinimumHeight(y);
            target.getLayoutParams().height = y;
            // Every iteration acts on child 1. While expanding it is made visible from the first
            // frame; while collapsing it is hidden only on the frame where y equals endHeight,
            // which interpolatedTime 1.0 yields exactly.
            for (int i = 0; i < ExpandableView.this.getChildCount(); i++) {
                if (ExpandableView.this.expanded) {
                    ExpandableView.this.getChildAt(1).setVisibility(View.VISIBLE);
                }
                else if (y == this.endHeight) {
                    ExpandableView.this.getChildAt(1).setVisibility(View.GONE);
                }
            }

            // Needed so the new height is laid out on every frame.
            target.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            // Tells the animation framework that this animation changes the view's bounds.
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        // 动画中
        if (isAnimating) {
            // Ignoring taps mid-animation keeps the expanded state and the running animation in
            // agreement.
            return;
        }
        // 状态反转
        expanded = !expanded;
        arrowView.setImageDrawable(expanded ? expandDrawable : collapseDrawable);
        // Cleared only in onAnimationEnd below.
        isAnimating = true;

        Animation a;
        if (expanded) {
            a = new HeightAnimation(this, collapsedHeight, expandedHeight);
        }
        else {
            a = new HeightAnimation(this, expandedHeight, collapsedHeight);
        }
        // Keeps the final transformation applied after the animation ends.
        a.setFillAfter(true);
        a.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The divider appears as expansion begins so it shows while growing; when
                // collapsing it is hidden only at the end.
                if (expanded) {
                    findViewById(R.id.ex_expandableView_line).setVisibility(
                            View.VISIBLE);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation and then the flag re-enables clicks.
                clearAnimation();
                isAnimating = false;
                if (!expanded) {
                    findViewById(R.id.ex_expandableView_line).setVisibility(
                            View.GONE);
                }

            }
        });

        // Drops any previous animation before the new one starts.
        this.clearAnimation();
        this.startAnimation(a);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int dimensionFirst, int dimensionSnd) {
        super.onMeasure(dimensionFirst, dimensionSnd);
    }

    /**
     * 删除子View
     * 
     * @param indexToRemoved
     *            删除子View对应的索引
     */
    @Override
    public void removeViewAt(int indexToRemoved) {
        // The child's height must be read while it is still at that index: expandedHeight 500
        // minus a 120 px child leaves 380.
        expandedHeight -= getChildAt(indexToRemoved).getMeasuredHeight();
        super.removeViewAt(indexToRemoved);
    }

    /**
     * 只支持Vertical，Horizontal时抛出异常。
     * 
     * @param orientation
     *            Orientation
     */
    @Override
    public void setOrientation(int orientation) {
        // Horizontal orientation is rejected with an exception; any other value reaches
        // LinearLayout.
        if (orientation == HORIZONTAL) {
            throw new IllegalArgumentException(
                    "ExpandableView only supports Vertical Orientation.");
        }
        super.setOrientation(orientation);
    }

}
