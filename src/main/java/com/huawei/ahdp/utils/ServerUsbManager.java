/*
 * Keeps a list of UsbInfo entries matched by vendor and product ID and later re-enables attached
 * devices that match entries marked shared. updateUsbList merges a newly reported list into it,
 * and removeDevice drops the entry matching a given UsbDevice. reenableSharedDevices walks the
 * list against the UsbManager's current devices and passes each matching device that has
 * permission to the HwUc controller.
 */
package com.huawei.ahdp.utils;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.huawei.ahdptc.session.UsbInfo;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 * Server端子系统用于管理本地USB设备列表
 * 
 */
public class ServerUsbManager
{
    /**
     * 本地的USB设备列表
     */
    private ArrayList<UsbInfo> devices = new ArrayList<UsbInfo>();
    
    /**
     * Android的USB服务，用于监控和维护本地USB
     */
    private UsbManager usbManager;
    
    /**
     * 负责USB的启停工作
     */
    private HwUc usbController;
    
    public ServerUsbManager(UsbManager usbManager, HwUc usbController)
    {
        this.usbManager = usbManager;
        this.usbController = usbController;
    }
    
    /**
     * 清空USB列表
     */
    public void clearDevices()
    {
        devices.clear();
    }
    
    /**
     * 在USB列表中删除指定的USB
     */
    public void removeDevice(UsbDevice device)
    {
        UsbInfo info;
        Iterator<UsbInfo> iterator = devices.iterator();
        while (iterator.hasNext())
        {
            info = iterator.next();
            // Only the first entry with the same vendor and product ID is removed; a second entry
            // with identical IDs stays listed.
            if (device.getVendorId() == info.mVid && device.getProductId() == info.mPid)
            {
                iterator.remove();
                Log.d("ServerUsbManager", "deleteUsbDevice devName: " + info.mName);
                break;
            }
        }
    }
    
    /**
     * 更新USB列表，用于USB减少或者增加
     */
    public void updateUsbList(ArrayList<UsbInfo> usbInfos)
    {
        // The branch depends only on the two list sizes, not on their contents. An empty list
        // takes the whole input, while a shorter or equal-size input only logs the current entries
        // and changes nothing, shared flags included.
        if (devices.size() == 0)
        {
            Log.d("ServerUsbManager", "first init device");
            devices.addAll(usbInfos);
        }
        else if (devices.size() > usbInfos.size())
        {
            Log.d("ServerUsbManager", "user close one device");
            // 猜用户关闭了一个usb
            for (UsbInfo info : devices)
            {
                Log.d("ServerUsbManager", "devName: " + info.mName
                    + " share: " + info.mShared);
            }
        }
        else if (devices.size() == usbInfos.size())
        {
            // 用户使能了所有的usb设备，或者关闭了所有的usb设备
            Log.d("ServerUsbManager", "user open all device");
            for (UsbInfo info : devices)
            {
                Log.d("ServerUsbManager", "devName: " + info.mName
                    + " share: " + info.mShared);
            }
        }
        else if (devices.size() < usbInfos.size())
        {
            // 猜测新加入了一个usb设备
            Log.d("ServerUsbManager", "user plug in new device");
            // For a longer input, entries already present by vendor and product ID take the new
            // shared flag and unknown ones are appended. Example: the list holds A and B and the
            // input holds A, B and C; A and B get updated flags, and C is added for three entries.
            for (UsbInfo usbInfo : usbInfos)
            {
                boolean isFind = false;
                for (UsbInfo info : devices)
                {
                    if (info.mVid == usbInfo.mVid && info.mPid == usbInfo.mPid)
                    {
                        isFind = true;
                        info.mShared = usbInfo.mShared;
                        break;
                    }
                }
                
                if (!isFind)
                {
                    Log.d("ServerUsbManager", "add new device, devName: " +
                        usbInfo.mName);
                    // Appending here does not disturb iteration, because the loop over devices has
                    // already ended for this entry; the appended entry can then match later
                    // duplicates in the input.
                    devices.add(usbInfo);
                }
            }
        }
    }
    
    /**
     * 启用使能的USB设备
     */
    public void reenableSharedDevices()
    {
        for (UsbInfo info : devices)
        {
            if (info.mShared)
            {
                int devVid = info.mVid;
                int devPid = info.mPid;
                // Devices without permission are skipped silently, while mismatched IDs are
                // logged, so one warning can appear for each non-matching device.
                for (UsbDevice device : usbManager.getDeviceList().values())
                {
                    if (!usbManager.hasPermission(device))
                    {
                        continue;
                    }
                    else if (devVid != device.getVendorId())
                    {
                        Log.w("ServerUsbManager", "Vid is no match");
                        continue;
                    }
                    else if (devPid != device.getProductId())
                    {
                        Log.w("ServerUsbManager", "Pid is no match");
                        continue;
                    }
                    // Only the first permitted device with matching IDs is passed to the
                    // controller, so one shared entry enables at most one device.
                    usbController.enableUsbDevice(false, device);
                    break;
                }
            }
        }
    }
}// class ServerUsbManager
