/*
 * Forwards every hover event, with its view and the owning VmWindow, to the static
 * VmWindow.onTouchCapture, then returns false so the hover counts as not consumed.
 */
package com.huawei.ahdp.session;

import android.view.MotionEvent;
import android.view.View;

public final class VmWindowHoverListener implements View.OnHoverListener {
    public final VmWindow window;

    public VmWindowHoverListener(VmWindow vmWindow) {
        this.window = vmWindow;
    }

    @Override
    public final boolean onHover(View view, MotionEvent motionEvent) {
        VmWindow.onTouchCapture(this.window, view, motionEvent);
        return false;
    }
}
