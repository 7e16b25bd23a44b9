package com.huawei.ahdptc.session;

/**
 * One USB device of the session as the engine reports it (LibHDP.onUsbListUpdate): vendor and
 * product id, name, and whether it is shared with the desktop.
 */
public class UsbInfo {
    public int mVid;
    public int mPid;
    public String mName;
    public boolean mShared;

    public UsbInfo(int vid, int pid, String name, boolean shared) {
        mVid = vid;
        mPid = pid;
        mName = name;
        mShared = shared;
    }

    @Override
    public String toString() {
        return "UsbInfo{vid=" + mVid + ", pid=" + mPid + ", name=" + mName + ", shared=" + mShared + '}';
    }
}
