package com.huawei.ahdp.control.sbc.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.huawei.ahdp.control.sbc.common.ItemAdapter;
import com.huawei.ahdp.wi.cs.App;

import java.util.List;

/**
 * The list of published apps that opens beside the floating button; a tap on an app closes it
 * and goes to the item click listener.
 */
public class AppListPopupWindow extends PopupWindow {
    private final ItemAdapter adapter;

    public AppListPopupWindow(Activity activity) {
        super(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new ItemAdapter(activity);
        list.setAdapter(adapter);
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // A tap outside closes the popup, which runs the dismiss listener.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setApps(List<App> apps) {
        adapter.setItems(apps);
    }

    public void setItemClickListener(ItemAdapter.OnItemClickListener listener) {
        adapter.setOnItemClickListener((view, item, position) -> {
            dismiss();
            listener.onItemClick(view, item, position);
        });
    }

    /**
     * The x offset from the anchor's left edge for showAsDropDown: the popup opens on the side of
     * the anchor that faces the middle of the screen, margin px away from it. The content view
     * must have been measured.
     */
    public int getOffsetX(Activity activity, View anchor, int margin) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenWidth = activity.getWindow().getDecorView().getWidth();
        if (location[0] + anchor.getWidth() / 2 > screenWidth / 2) {
            return -getContentView().getMeasuredWidth() - margin;
        }
        return anchor.getWidth() + margin;
    }
}
