/*
 * Binds each Category to a row that shows its localized name and its count, formatted through a
 * string resource.
 */
package com.huawei.ahdp.virtualkeyboard.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.huawei.ahdp.plugins.R;
import com.huawei.ahdp.virtualkeyboard.data.Category;

import java.util.List;

/**
 * Adapter for {@link RecyclerView}
 *
 */
public class CategoryAdapter extends BaseItemAdapter<Category> {
    /**
     * Constructor
     * @param context Context
     * @param layoutId Int
     * @param data List
     */
    public CategoryAdapter(Context context, int layoutId, List data) {
        super(context, layoutId, data);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder h = (ItemViewHolder) holder;
        // RecyclerView only binds positions below getItemCount, so items is non-null and position
        // is valid here.
        int num = items.get(position).getNum();
        // The count is passed as a string argument; with Category's default count of 1 the format
        // receives "1".
        String numText = context.getString(R.string.hw_keyboard_category_num, "" + num);
        TextView textView = h.findView(R.id.category_name_tv);
        TextView numTv = h.findView(R.id.category_num_tv);
        textView.setText(items.get(position).getLocalizedName(context));
        numTv.setText(numText);
    }

    /**
     * No per-holder setup is needed because all text is set at bind time.
     */
    @Override
    protected void initItemView(ItemViewHolder holder, View view) {

    }
}
