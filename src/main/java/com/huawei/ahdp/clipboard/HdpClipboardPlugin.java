/*
 * Bridges the Android clipboard and the remote session in both directions. The constructor
 * registers this object with HdpPluginNativeCall so that onSetClipboardData receives remote text
 * and writes it locally. init registers a primary-clip listener that sends the first clip item's
 * text to native code as UTF-8 bytes. Both paths share mClipboardMsg, which remembers the last
 * remote text so the change event caused by writing it locally is not sent straight back. init
 * must run before either path can use mClipboardManager.
 */
package com.huawei.ahdp.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.huawei.ahdp.model.HdpPluginNativeCall;
import com.huawei.ahdp.model.HdpPluginNatives;
import com.huawei.ahdp.utils.Log;

import java.nio.charset.StandardCharsets;

/**
 * 剪贴板功能实现
 */
public class HdpClipboardPlugin implements HdpPluginNativeCall.ClipboardListener {
    private static final String TAG = "ClipboardPlugin";
    private ClipboardManager mClipboardManager;
    /**
     * Last text written from remote; syncClipboardToRemote compares against it to drop the echo.
     */
    private String mClipboardMsg;
    private ClipboardManager.OnPrimaryClipChangedListener mClipChangedListener;

    public HdpClipboardPlugin() {
        // set c++ notify java method object
        HdpPluginNativeCall.getInstance().SetClipboardListener(this);
    }

    /**
     * Detaches the clip listener if one is registered and leaves mClipboardManager in place, so a
     * later init can replace it.
     */
    public void UnInit() {
        if (mClipboardManager != null && mClipChangedListener != null) {
            mClipboardManager.removePrimaryClipChangedListener(mClipChangedListener);
        }
        mClipChangedListener = null;
    }

    public void init(Context context) {
        if (context == null) {
            return;
        }
        // A second init replaces the listener of the first rather than adding another.
        UnInit();
        mClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (mClipboardManager == null) {
            Log.e(TAG, "mClipbardManager is null");
            return;
        }
        mClipChangedListener = () -> HdpClipboardPlugin.this.syncClipboardToRemote();
        mClipboardManager.addPrimaryClipChangedListener(mClipChangedListener);
    }

    private void syncClipboardToRemote() {
        String tmpStr = "";
        boolean bFailed = false;
        // Each failure branch records a reason in tmpStr and falls through to the single log call
        // at the end.
        if (!mClipboardManager.hasPrimaryClip()) {
            bFailed = true;
            tmpStr = "mClipboardManager.hasPrimaryClip() == null";
        } else {
            ClipData primaryClip = mClipboardManager.getPrimaryClip();
            if (primaryClip != null && primaryClip.getItemCount() > 0) {
                // Only the first item is synced; an item without text yields null here and is
                // logged.
                CharSequence tmp = primaryClip.getItemAt(0).getText();
                if (tmp == null) {
                    bFailed = true;
                    tmpStr = "myText == null";
                } else {
                    tmpStr = tmp.toString();
                    // Skips text equal to what onSetClipboardData just placed. For example, remote
                    // sends "abc", the local clip becomes "abc", the listener fires, and the
                    // method returns here.
                    if (tmpStr.equals(mClipboardMsg)) {
                        return;
                    }
                    try {
                        byte[] msgBytes = tmpStr.getBytes(StandardCharsets.UTF_8);
                        HdpPluginNatives.nHdpClipboardChanged(msgBytes, msgBytes.length);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
            } else {
                bFailed = true;
                tmpStr = "primaryClip == null or primaryClip.getItemCount() <= 0";
            }
        }
        if (bFailed) {
            Log.e(TAG, tmpStr);
        }
    }

    // set local clipboard content received from remote
    @Override
    public void onSetClipboardData(byte[] pClipboardMsgBytes) {
        // Stored before setPrimaryClip so the change event it triggers already sees the matching
        // text.
        mClipboardMsg = new String(pClipboardMsgBytes, StandardCharsets.UTF_8);
        ClipData myClip;
        try {
            myClip = ClipData.newPlainText("text", mClipboardMsg);
            mClipboardManager.setPrimaryClip(myClip);
        } catch (Exception e) {
            Log.e(TAG, "setPrimaryClip Exception: " + e.getMessage());
        }
    }
}
