package com.huawei.ahdp.utils;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Local USB controller of the session: keeps the server's USB redirection policy and the list of
 * the session's USB devices (ServerUsbManager), and opens the devices that are shared.
 */
public class HwUc {
    private static final String TAG = "HwUc";

    private final UsbManager usbManager;

    private final ServerUsbManager serverUsbManager;

    private final Map<String, UsbDeviceConnection> openDevices = new HashMap<String, UsbDeviceConnection>();

    private boolean usbPolicy;

    /**
     * clipboardSync is the application's clipboard-sync flag; this controller has no clipboard
     * part and does not keep it.
     */
    public HwUc(Context context, boolean clipboardSync) {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        serverUsbManager = new ServerUsbManager(usbManager, this);
        Log.i(TAG, "HwUc created, clipboardSync: " + clipboardSync);
    }

    public ServerUsbManager getServerUsbManager() {
        return serverUsbManager;
    }

    /**
     * Whether the server allows USB redirection. Turning it off closes the opened devices and
     * empties the device list.
     */
    public synchronized void setUsbPolicy(boolean enabled) {
        Log.i(TAG, "setUsbPolicy: " + enabled);
        usbPolicy = enabled;
        if (!enabled) {
            for (UsbDeviceConnection connection : openDevices.values()) {
                connection.close();
            }
            openDevices.clear();
            serverUsbManager.clearDevices();
        }
    }

    /**
     * Opens a device (once) and claims its interfaces; force also takes an interface away from a
     * kernel driver. Nothing is opened while the policy is off or when the device cannot be opened.
     */
    public synchronized void enableUsbDevice(boolean force, UsbDevice device) {
        if (!usbPolicy) {
            Log.w(TAG, "enableUsbDevice: usb redirection is off");
            return;
        }
        if (openDevices.containsKey(device.getDeviceName())) {
            return;
        }
        UsbDeviceConnection connection = usbManager.openDevice(device);
        if (connection == null) {
            Log.w(TAG, "enableUsbDevice: cannot open " + device.getDeviceName());
            return;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (!connection.claimInterface(device.getInterface(i), force)) {
                Log.w(TAG, "enableUsbDevice: interface " + i + " not claimed");
            }
        }
        openDevices.put(device.getDeviceName(), connection);
        Log.i(TAG, "enableUsbDevice: " + device.getDeviceName());
    }
}
