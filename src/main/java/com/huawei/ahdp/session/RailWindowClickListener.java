/*
 * Item-click handler for an app list: clicking an App entry marks that app's window id as the
 * active rail window in the SessionState singleton, and any other data is only logged.
 */
package com.huawei.ahdp.session;

import android.view.View;

import com.huawei.ahdp.control.sbc.common.ItemAdapter;
import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.wi.cs.App;

class RailWindowClickListener implements ItemAdapter.OnItemClickListener {
    @Override // com.huawei.ahdp.control.sbc.common.ItemAdapter.OnItemClickListener
    public void onItemClick(View view, Object obj, int i) {
        if (obj instanceof App) {
            SessionState.getInstance().setRailWindowActive(((App) obj).getAppinfo().getAppWindowsId());
        } else {
            Log.e("VmAct", "data is invalid");
        }
    }
}
