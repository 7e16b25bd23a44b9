/*
 * Hosts a RecyclerView inflated from a layout and arranged as a three-column grid; callers supply
 * the items by passing a BaseItemAdapter to setAdapter.
 */
package com.huawei.ahdp.virtualkeyboard.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.huawei.ahdp.plugins.R;
import com.huawei.ahdp.virtualkeyboard.adapter.BaseItemAdapter;

public class KeyboardListView extends FrameLayout {

    private Context context;
    private RecyclerView recyclerView;

    public KeyboardListView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.keyboard_list_view_layout, this);
        recyclerView = (RecyclerView) findViewById(R.id.hw_keyboard_rv);
        // Three items per row, fixed when the view is built.
        recyclerView.setLayoutManager(new GridLayoutManager(this.context, 3));
    }

    /**
     * Replaces any adapter already set on the list.
     */
    public void setAdapter(BaseItemAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }
}
