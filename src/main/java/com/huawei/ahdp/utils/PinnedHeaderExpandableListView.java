/*
 * Expandable list that keeps a header view pinned at its top, showing the group of the first
 * visible row. A PinnedHeaderCallback supplies the header view and refills it for a group index,
 * and the list measures, lays out and draws that view itself, over the rows. onScroll moves the
 * header, pushing it up as the next group's row reaches it, and dispatchTouchEvent takes touches
 * within the header's vertical span to click a child, call the callback or toggle the group. The
 * list is its own scroll listener and forwards events to any external one.
 */
package com.huawei.ahdp.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

public class PinnedHeaderExpandableListView extends ExpandableListView
    implements android.widget.AbsListView.OnScrollListener
{
    
    /**
     * Set on ACTION_DOWN inside the header and cleared on ACTION_UP, so a group toggle happens
     * only for gestures that began on the header.
     */
    private boolean headerTouched;
    
    /**
     * Set to true in every constructor and not changed elsewhere in this class.
     */
    private boolean groupToggleOnTap;
    
    /**
     * When true, a tap on the header calls onHeaderClick instead of expanding or collapsing the
     * group.
     */
    private boolean headerClickEnabled;
    
    /**
     * Listener supplied by callers; this list stays the real listener and forwards each event
     * here.
     */
    private android.widget.AbsListView.OnScrollListener externalScrollListener;
    
    private View headerView;
    
    private PinnedHeaderCallback headerAdapter;
    
    private int headerWidth;
    
    private int headerHeight;
    
    /**
     * Clickable header child found at ACTION_DOWN, or the header itself if none; ACTION_UP clicks
     * it only if the same view is under the finger.
     */
    private View touchedHeaderView;
    
    public PinnedHeaderExpandableListView(Context context)
    {
        super(context);
        headerTouched = false;
        groupToggleOnTap = true;
        headerClickEnabled = false;
        initView();
    }
    
    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        headerTouched = false;
        groupToggleOnTap = true;
        headerClickEnabled = false;
        initView();
    }
    
    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defstyle)
    {
        super(context, attrs, defstyle);
        headerTouched = false;
        groupToggleOnTap = true;
        headerClickEnabled = false;
        initView();
    }
    
    /**
     * Registering this as listener here makes onScroll run for the pinned header from construction
     * onward.
     */
    private void initView()
    {
        setFadingEdgeLength(0);
        setOnScrollListener(this);
    }
    
    public final void setHeaderClickEnabled(boolean clickEnabled)
    {
        headerClickEnabled = clickEnabled;
    }
    
    /**
     * The list always keeps itself as the real listener; passing this clears the external one, any
     * other listener is stored to be forwarded to.
     */
    public void setOnScrollListener(android.widget.AbsListView.OnScrollListener listener)
    {
        if (listener != this)
        {
            externalScrollListener = listener;
        }
        else
        {
            externalScrollListener = null;
        }
        super.setOnScrollListener(this);
    }
    
    /**
     * A null adapter drops the header and zeroes its size; otherwise the header is filled for the
     * group of the first visible row, then measured and laid out through requestLayout.
     */
    public final void setHeaderAdapter(PinnedHeaderCallback adapter)
    {
        headerAdapter = adapter;
        if (adapter == null)
        {
            headerView = null;
            headerHeight = 0;
            headerWidth = 0;
        }
        else
        {
            headerView = adapter.getHeaderView();
            int i = getFirstVisiblePosition();
            long packedPosition = getExpandableListPosition(i);
            i = getPackedPositionGroup(packedPosition);
            adapter.updateHeader(headerView, i);
            requestLayout();
            postInvalidate();
        }
    }
    
    /**
     * The header is measured with the same specs as the list, and its measured size is cached for
     * layout, scrolling and touch invalidation.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView == null)
        {
            return;
        }
        else
        {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
            return;
        }
    }
    
    /**
     * Keeps the header's current top, which onScroll may have made negative, so a relayout does
     * not undo the push-up offset.
     */
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        if (headerView == null)
            return;
        int headerTop = headerView.getTop();
        headerView.layout(0, headerTop, headerWidth, headerTop + headerHeight);
    }
    
    /**
     * Drawn after the rows so the header appears above them.
     */
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        if (headerView != null)
            drawChild(canvas, headerView, getDrawingTime());
    }
    
    /**
     * Touches above or below the header go to the list; those within its vertical span are
     * consumed here, so the rows beneath never see them, including moves.
     */
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        int x = (int)ev.getX();
        int y = (int)ev.getY();
        // Row under the touch point, used on ACTION_UP to find which group the header is covering.
        int position = pointToPosition(x, y);
        if (headerView == null || y < headerView.getTop() || y > headerView.getBottom())
            return super.dispatchTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            touchedHeaderView = findViewAt(headerView, x, y);
            headerTouched = true;
        }
        else if (ev.getAction() == MotionEvent.ACTION_UP)
        {
            // Clicks only when down and up hit the same view and it is clickable, then redraws the
            // header area.
            if (findViewAt(headerView, x, y) == touchedHeaderView && touchedHeaderView.isClickable())
            {
                touchedHeaderView.performClick();
                invalidate(new Rect(0, 0, headerWidth, headerHeight));
            }
            else if (groupToggleOnTap && headerTouched)
            {
                long packedPosition = getExpandableListPosition(position);
                int group = getPackedPositionGroup(packedPosition);
                // Group -1 means the row has no group, so nothing is toggled or called.
                if (group != -1 && headerTouched)
                    if (headerClickEnabled)
                    {
                        headerAdapter.onHeaderClick();
                    }
                    else
                    {
                        if (isGroupExpanded(group))
                            collapseGroup(group);
                        else
                            expandGroup(group);
                    }
            }
            headerTouched = false;
        }
        return true;
    }
    
    /**
     * Checks only direct children, from the topmost drawn down, for a clickable one containing the
     * point; returns the view itself when it is not a group or no child matches.
     */
    private View findViewAt(View view, int x, int y)
    {
        if (!(view instanceof ViewGroup))
            return view;
        ViewGroup viewGroup = (ViewGroup)view;
        int count = viewGroup.getChildCount();
        // 按绘制顺序从最上层开始查找点击位置下的可点击子view
        boolean drawingOrderEnabled = isChildrenDrawingOrderEnabled();
        View result = null ;
        for (int i = count - 1; i >= 0; i--)
        {
            int idx = drawingOrderEnabled ? getChildDrawingOrder(count, i) : i;
            final View child = viewGroup.getChildAt(idx);
            boolean isUnder = child.isClickable() && y >= child.getTop() && y <= child.getBottom()
                && x >= child.getLeft() && x <= child.getRight();
            if (isUnder)
            {
                result = child;
                break;
            }
        }
        if (result == null)
        {
            result = view;
        }
        return result;
    }
    
    /*
     * 滑动状态改变时调用
     */
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if (this.externalScrollListener != null)
            this.externalScrollListener.onScrollStateChanged(view, scrollState);
    }
    
    /*
     * 滚动时一直调用
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Skips repositioning for an empty list or when no header is set, but still forwards the
        // event below.
        if (totalItemCount > 0 && this.headerView != null)
        {
            int currentFirstPos = getFirstVisiblePosition();
            long currentFirstPosLong = getExpandableListPosition(currentFirstPos);
            int currentFirstPosGroup = getPackedPositionGroup(currentFirstPosLong);
            // If the row after the first visible one is in the next group, that group's row is
            // approaching the header and may push it up.
            int currentNextGroup = getPackedPositionGroup(getExpandableListPosition(currentFirstPos + 1));
            // 如果下一个列表项不属于下一组
            if (currentNextGroup != currentFirstPosGroup + 1)
            {
                // The next row is in the same group, so the header sits at the top unshifted.
                this.headerView.layout(0, 0, this.headerWidth, this.headerHeight);
                if (headerAdapter != null)
                    headerAdapter.updateHeader(headerView, currentFirstPosGroup);
            }
            else
            {
                // Child 1 is the second visible row, the same row as currentFirstPos + 1.
                View currentNextView = getChildAt(1);
                if (currentNextView == null)
                {
                    Log.w("PinnedHeaderExpandableListView",
                        "Warning : refreshHeader getChildAt(1)=null");
                }
                else
                {
                    // 如果下一个view(组元素)已经到了listview的头。
                    if (currentNextView.getTop() <= this.headerHeight)
                    {
                        // 按下一个组元素与header底部的重叠距离向上平移header
                        int offset = this.headerHeight - currentNextView.getTop();
                        // Example: headerHeight 48 and next row top 30 give offset 18, so the
                        // header spans -18 to 30 and its bottom meets that row's top.
                        this.headerView.layout(0, -offset, this.headerWidth, this.headerHeight
                            - offset);
                    }
                    else
                    {
                        this.headerView.layout(0, 0, this.headerWidth, this.headerHeight);
                    }
                    if (headerAdapter != null)
                        headerAdapter.updateHeader(headerView, currentFirstPosGroup);
                }
            }
        }
        // Forwarded after repositioning, whatever the item count.
        if (externalScrollListener != null)
            externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
    
    /**
     * Supplied through setHeaderAdapter: getHeaderView is called once per call there, updateHeader
     * on setting and on each scroll with the first visible group, onHeaderClick on header taps
     * when header click is enabled.
     */
    public static interface PinnedHeaderCallback
    {
        
        public abstract View getHeaderView();
        
        public abstract void updateHeader(View headerView, int groupPosition);
        
        public abstract void onHeaderClick();
    }
}
