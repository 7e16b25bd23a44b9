/*
 * Any hover over the view shows the activity's toolbar; returning false leaves the hover
 * unconsumed, so the view's own handling still runs.
 */
package com.huawei.ahdp.session;

import android.view.MotionEvent;
import android.view.View;

class WindowHoverListener implements View.OnHoverListener {
    final VmActivity activity;

    WindowHoverListener(VmActivity vmActivity) {
        this.activity = vmActivity;
    }

    @Override // android.view.View.OnHoverListener
    public boolean onHover(View view, MotionEvent motionEvent) {
        this.activity.setToolbarVisible(true);
        return false;
    }
}
