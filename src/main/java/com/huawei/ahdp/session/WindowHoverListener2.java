package com.huawei.ahdp.session;

import android.view.MotionEvent;
import android.view.View;

class WindowHoverListener2 implements View.OnHoverListener {
    final VmActivity activity;

    WindowHoverListener2(VmActivity vmActivity) {
        this.activity = vmActivity;
    }

    @Override // android.view.View.OnHoverListener
    public boolean onHover(View view, MotionEvent motionEvent) {
        this.activity.setToolbarVisible(true);
        return false;
    }
}
