/*
 * Binds a list of App entries to rows inflated from active_app_item, filling each row's name and
 * icon from the app's AppModel. setItems swaps in a new list and redraws every row. A tap goes to
 * the listener set through setOnItemClickListener, if one is set.
 */
package com.huawei.ahdp.control.sbc.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.ahdp.core.R;
import com.huawei.ahdp.wi.cs.App;
import com.huawei.ahdp.wi.cs.AppModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of published apps (icon and name) that report a tapped row with its app and position.
 */
public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemHolder> {
    private final Context context;
    /**
     * Starts empty so getItemCount returns 0 before setItems is first called.
     */
    private List<App> items = new ArrayList<>();
    private OnItemClickListener listener;

    /** Told which row was tapped: its view, its item and its position. */
    public interface OnItemClickListener {
        void onItemClick(View view, Object item, int position);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ItemHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.active_app_icon);
            name = (TextView) view.findViewById(R.id.active_app_name);
        }
    }

    public ItemAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<App> items) {
        // The given list is kept by reference, not copied; a null list becomes empty, so
        // getItemCount never fails.
        this.items = items != null ? items : new ArrayList<App>();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.active_app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        final App app = items.get(position);
        AppModel info = app.getAppinfo();
        // Without an AppModel the holder's views are left untouched, so a recycled row keeps the
        // name and icon it last showed.
        if (info != null) {
            holder.name.setText(info.getName());
            holder.icon.setImageBitmap(info.getIcon());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still gets the tap.
                if (listener != null) {
                    // The position comes from getAdapterPosition at tap time, not from the
                    // bind-time position, so it follows later moves; it is
                    // RecyclerView.NO_POSITION (-1) while the row is being removed.
                    listener.onItemClick(v, app, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
