/*
 * Logs input device events. When a device in the window's active device set changes or is removed,
 * the listener drops it from the set and removes flag 2 from the touch pad view. HoverListener
 * adds entries to the set, so additions are only logged here.
 */
package com.huawei.ahdp.listeners;

import android.app.Activity;
import android.hardware.input.InputManager;
import android.util.SparseArray;

import com.huawei.ahdp.session.VmWindow;

import common.util.text.builder.ErrorLogUtil;

public class SessionInputDeviceListener implements InputManager.InputDeviceListener {
    private VmWindow window;

    public SessionInputDeviceListener(Activity _context) {
        this.window = (VmWindow) _context;
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
        ErrorLogUtil.log("onInputDeviceAdded with deviceId=", deviceId,
                "SessionInputDeviceListener");
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {
        ErrorLogUtil.log("onInputDeviceChanged with deviceId=", deviceId,
                "SessionInputDeviceListener");
        SparseArray<Boolean> activeDevices = window.getActiveDevices();
        Boolean temp = activeDevices.get(deviceId);
        // A device that never hovered, or was already removed, returns here and leaves the flag
        // alone.
        if (temp == null) {
            return;
        }
        activeDevices.remove(deviceId);
        // The same SparseArray is written back through the setter after the removal.
        window.setActiveDevices(activeDevices);
        window.getTouchPadView().removeFlags(2);
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        ErrorLogUtil.log("onInputDeviceRemoved with deviceId=", deviceId,
                "SessionInputDeviceListener");
        SparseArray<Boolean> activeDevices = window.getActiveDevices();
        Boolean temp = activeDevices.get(deviceId);
        if (temp == null) {
            return;
        }
        activeDevices.remove(deviceId);
        window.setActiveDevices(activeDevices);
        window.getTouchPadView().removeFlags(2);
    }
}
