package com.huawei.ahdp.session;

import android.view.MotionEvent;
import android.view.View;

class WindowHoverListener3 implements View.OnHoverListener {
    final VmWindow window;

    WindowHoverListener3(VmWindow vmWindow) {
        this.window = vmWindow;
    }

    /**
     * Any hover shows the suspension. Returning false leaves the event for other handlers.
     */
    @Override
    public boolean onHover(View view, MotionEvent motionEvent) {
        this.window.setSuspensionVisible(true);
        return false;
    }
}
