/*
 * Lists GameKeyboard entries by localized name and gives the row at the inherited selectedPosition
 * the selected background shape and every other row the normal shape.
 */
package com.huawei.ahdp.virtualkeyboard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.huawei.ahdp.plugins.R;
import com.huawei.ahdp.virtualkeyboard.data.GameKeyboard;

import java.util.List;

/**
 * Adapter for {@link RecyclerView}
 *
 */
public class SelectableAdapter extends BaseItemAdapter<GameKeyboard> {
    public SelectableAdapter(Context context, int layoutId, List data) {
        super(context, layoutId, data);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder h = (ItemViewHolder) holder;
        TextView categoryNameTv = h.findView(R.id.category_name_tv);
        categoryNameTv.setText(items.get(position).getLocalizedName(context));
        View itemView = h.getItemView();
        // The selection is read only at bind time, so after setSelectedPosition the old and new
        // rows must be rebound to move the highlight. Example: with selection 2 and rows 0..3, row
        // 2 gets the selected shape and rows 0, 1 and 3 get the normal one.
        int localPosition = selectedPosition;
        itemView.setBackground(
            position == localPosition ? context.getDrawable(R.drawable.hw_keyboard_item_selected_shape)
                : context.getDrawable(R.drawable.hw_keyboard_item_normal_shape));
    }

    @Override
    protected void initItemView(ItemViewHolder holder, View view) {

    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
