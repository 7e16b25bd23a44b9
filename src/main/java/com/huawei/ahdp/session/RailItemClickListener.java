/*
 * On a tap in the running-apps list, takes the App at that position from the owner fragment's
 * runningAdapter and marks its window id as the active rail window in the shared SessionState
 * singleton; a null item is ignored.
 */
package com.huawei.ahdp.session;

import android.view.View;
import android.widget.AdapterView;

import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.wi.cs.App;

class RailItemClickListener implements AdapterView.OnItemClickListener {
    final AppMenuFragment owner;
    RailItemClickListener(AppMenuFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        App app = owner.runningAdapter.getItem(position);
        if (app != null) {
            SessionState.getInstance().setRailWindowActive(app.getAppinfo().getAppWindowsId());
        }
    }
}
