/*
 * Forwards a row tap, its holder and the holder's current adapter position to the adapter's click
 * listener, which is read at click time.
 */
package com.huawei.ahdp.virtualkeyboard.adapter;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final BaseItemAdapter adapter;

    final ItemViewHolder holder;

    ItemClickListener(BaseItemAdapter adapter, ItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (adapter.onItemClickListener != null) {
            // Can be RecyclerView.NO_POSITION (-1) while the row is being removed or laid out; it
            // is passed on unchanged.
            int position = holder.getAdapterPosition();
            adapter.onItemClickListener.onItemClick(view, holder, position);
        }
    }
}
