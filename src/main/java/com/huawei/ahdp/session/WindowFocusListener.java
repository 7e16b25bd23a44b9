/*
 * On gaining focus the window restores capture mode unless its control center is showing; on
 * losing focus it resets the gesture state. Each change is logged first.
 */
package com.huawei.ahdp.session;

import android.view.View;

import com.huawei.ahdp.utils.Log;

class WindowFocusListener implements View.OnFocusChangeListener {
    final VmWindow window;

    WindowFocusListener(VmWindow vmWindow) {
        this.window = vmWindow;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        Log.i("VmWindow", "onFocusChange, hasFocus: " + hasFocus);
        if (hasFocus) {
            if (!this.window.mControlCenterShown) {
                this.window.restoreCaptureMode();
            }
        } else {
            this.window.resetGesture();
        }
    }
}
