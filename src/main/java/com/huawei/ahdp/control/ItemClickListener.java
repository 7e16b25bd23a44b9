/*
 * On an item click, refreshes the adapter through notifyDataSetChanged so that its rows rebind
 * from current state.
 */
package com.huawei.ahdp.control;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final MyDeskAdapter adapter;
    final int position;

    ItemClickListener(MyDeskAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        adapter.notifyDataSetChanged();
    }
}
