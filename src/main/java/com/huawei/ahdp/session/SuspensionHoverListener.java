/*
 * Makes the given VmWindow's suspension visible on every hover event over the view, returning
 * false so the event is not consumed here.
 */
package com.huawei.ahdp.session;

import android.view.MotionEvent;
import android.view.View;

class SuspensionHoverListener implements View.OnHoverListener {
    final VmWindow window;

    SuspensionHoverListener(VmWindow vmWindow) {
        this.window = vmWindow;
    }

    @Override
    public boolean onHover(View view, MotionEvent motionEvent) {
        this.window.setSuspensionVisible(true);
        return false;
    }
}
