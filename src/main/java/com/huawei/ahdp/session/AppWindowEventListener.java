/*
 * Single shared click listener, since the constructor is private. For an App item, it passes the
 * app's window id and 0 to HdpNatives.nPostAppWindowEvent; any other item object is only logged as
 * an error.
 */
package com.huawei.ahdp.session;

import android.view.View;

import com.huawei.ahdp.control.sbc.common.ItemAdapter;
import com.huawei.ahdp.model.HdpNatives;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.wi.cs.App;

public final class AppWindowEventListener implements ItemAdapter.OnItemClickListener {
    public static final AppWindowEventListener INSTANCE = new AppWindowEventListener();

    @Override // com.huawei.ahdp.control.sbc.common.ItemAdapter.OnItemClickListener
    public final void onItemClick(View view, Object obj, int i) {
        if (obj instanceof App) {
            HdpNatives.nPostAppWindowEvent(((App) obj).getAppinfo().getAppWindowsId(), 0);
        } else {
            Log.e("VmWindow", "data is invalid");
        }
    }

    private AppWindowEventListener() {
    }
}
