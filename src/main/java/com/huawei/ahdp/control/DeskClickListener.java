/*
 * Click handler for a desktop card's icon. When the card is not the selected desktop (its tag view
 * is hidden) and the model has a name, it switches the activity's session id to the model's sid
 * and only then signals that the cloud session is ready.
 */
package com.huawei.ahdp.control;

import android.view.View;

import com.huawei.ahdp.BaseAppCompatActivity;
import com.huawei.ahdp.wi.cs.VmModel;

class DeskClickListener implements View.OnClickListener {
    final MyDeskAdapter adapter;
    final VmModel model;
    final MyDeskAdapter.DeskViewHolder holder;

    DeskClickListener(MyDeskAdapter adapter, VmModel model, MyDeskAdapter.DeskViewHolder holder) {
        this.adapter = adapter;
        this.model = model;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        BaseAppCompatActivity activity = (BaseAppCompatActivity) adapter.activity;
        if (activity != null && model.getName() != null && holder.tagView.getVisibility() == View.GONE) {
            activity.onSessionIdChanged(model.getSid());
            activity.onCloudSessionReady();
        }
    }
}
