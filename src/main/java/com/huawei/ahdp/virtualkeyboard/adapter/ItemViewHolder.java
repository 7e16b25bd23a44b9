/*
 * Row holder that caches child views by id, so repeated binds skip findViewById.
 */
package com.huawei.ahdp.virtualkeyboard.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public static final int DEFAULT_VIEW_TYPE = 0;

    private View itemView;

    private SparseArray<View> views;

    public ItemViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        views = new SparseArray<>();
    }

    public View getItemView() {
        return itemView;
    }

    public <T extends View> T findView(int id) {
        View view = views.get(id);
        // A missing id is cached as null, and this check treats null as uncached, so the search
        // runs again on each call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        // Unchecked cast: a wrong target type fails with ClassCastException where the caller
        // assigns the result.
        return (T) view;
    }
}
