/*
 * Consumes every touch on its view, and only on ACTION_UP casts the owning fragment's listener to
 * VmActivity.VmActivityDelegate, which throws if it is any other type. It then logs the activity's
 * access mode and opens its control center.
 */
package com.huawei.ahdp.session;

import android.view.MotionEvent;
import android.view.View;

import com.huawei.ahdp.utils.Log;

class SbcBackTouchListener implements View.OnTouchListener {
    final AppMenuFragment owner;
    SbcBackTouchListener(AppMenuFragment owner) {
        this.owner = owner;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            VmActivity.VmActivityDelegate access = (VmActivity.VmActivityDelegate) owner.listener;
            Log.v("VmAct",
                "back to wi for sbc, mAccessMode: " + access.vmActivity.mAccessMode);
            access.vmActivity.showControlCenter();
        }
        return true;
    }
}
