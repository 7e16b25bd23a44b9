/*
 * Handles hover events. The first hover from each device id adds that id to the window's active
 * device set and adds flag 2 to the touch pad view; SessionInputDeviceListener undoes both. Every
 * hover then clears view flags, marks the pointer as captured and goes to the window's mouse
 * handler.
 */
package com.huawei.ahdp.listeners;

import android.app.Activity;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.ahdp.session.VmWindow;

public class HoverListener implements View.OnHoverListener {
    private final VmWindow window;

    public HoverListener(Activity context) {
        window = (VmWindow) context;
    }

    @Override
    public boolean onHover(View v, MotionEvent event) {
        // Ids of zero or less skip registration but still reach the steps below.
        if (event.getDeviceId() > 0) {
            int deviceId = event.getDeviceId();
            SparseArray<Boolean> activeDevices = window.getActiveDevices();
            Boolean temp = activeDevices.get(deviceId);
            if (temp == null) {
                activeDevices.put(deviceId, true);
                window.setActiveDevices(activeDevices);
                window.getTouchPadView().addFlags(2);
            }
        }
        window.getContentLayout().removeFlags(4);
        window.getTouchPadView().removeFlags(4);
        window.getTouchPadView().removeFlags(8);
        window.setPointerCaptured(true);

        window.handleMouseEvent(event);
        // Returning false leaves the hover event unconsumed.
        return false;
    }
}
