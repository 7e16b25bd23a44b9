/*
 * Generic RecyclerView adapter base that holds the item list, a selected index and one click
 * listener, and builds every row from a single layout resource. onCreateViewHolder inflates the
 * row, lets the subclass prepare it once through initItemView, and wires an ItemClickListener that
 * reports taps through onItemClickListener. Subclasses fill rows from items in onBindViewHolder.
 * The list is held by reference, and setItems and setSelectedPosition do not notify RecyclerView,
 * so callers refresh the view themselves.
 */
package com.huawei.ahdp.virtualkeyboard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * BaseItemAdapter
 *
 */
public abstract class BaseItemAdapter<T> extends RecyclerView.Adapter {
    protected Context context;

    protected List<T> items;

    /**
     * Starts at 0, so the first item counts as selected until setSelectedPosition is called.
     */
    protected int selectedPosition;

    protected int layoutId;

    protected OnItemClickListener onItemClickListener;

    /**
     * Constructor
     * @param context Context
     * @param layoutId Int
     * @param items List
     */
    public BaseItemAdapter(Context context, int layoutId, List<T> items) {
        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int itemViewId = layoutId;
        int newViewType = ItemViewHolder.DEFAULT_VIEW_TYPE;
        // Inflated against the parent so the row gets its layout params from the RecyclerView, but
        // not attached, since RecyclerView adds the view itself.
        View viewItem = LayoutInflater.from(context).inflate(itemViewId, parent, false);
        ItemViewHolder holder = new ItemViewHolder(viewItem);
        // Runs once per holder, not once per bind, so only setup that does not depend on an item
        // belongs in initItemView.
        initItemView(holder, holder.getItemView());
        holder.getItemView().setOnClickListener(new ItemClickListener(this, holder));
        return holder;
    }

    /**
     * initItemView
     * @param holder ItemViewHolder
     * @param view View
     */
    protected abstract void initItemView(ItemViewHolder holder, View view);

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public T getItem(int position) {
        // Out-of-range or negative positions, including -1 from a holder with no position, give
        // null instead of throwing.
        if (items == null || items.isEmpty() || position >= items.size() || position < 0) {
            return null;
        }
        return items.get(position);
    }

    public List<T> getItems() {
        return this.items;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public T getSelectedItem() {
        if (items == null || items.isEmpty() || selectedPosition >= items.size() || selectedPosition < 0) {
            return null;
        }
        return items.get(selectedPosition);
    }

    public void setSelectedPosition(int index) {
        // Indices outside 0..size-1 are ignored and the old selection stays; items must be
        // non-null here.
        if (index >= items.size() || index < 0) {
            return;
        }
        selectedPosition = index;
    }

    /**
     * onItemClick Interface
     */
    public interface OnItemClickListener {
        /**
         * onItemClick
         * @param view view
         * @param holder Holder
         * @param position position
         */
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);
    }
}
