/*
 * Receives session callbacks from native code and applies them to the VmWindow that created it.
 * Cursor, delay and FPS updates are posted to the window's UI handler so the views change on that
 * handler's thread, while pen and gesture capabilities are applied directly. onRequestPermission
 * blocks its caller until the user answers the RECORD_AUDIO request and remembers the answer for
 * later calls.
 */
package com.huawei.ahdp.vmwindow.callback;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.huawei.ahdp.core.R;
import com.huawei.ahdp.model.HdpNativeCall;
import com.huawei.ahdp.permission.PermissionHandler;
import com.huawei.ahdp.permission.PermissionRequester;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.session.VmWindow;
import com.huawei.ahdp.utils.Log;

import java.util.ArrayList;

/**
 * VmWindow本机消息监听接口
 */
public class VmWindowNativeListener implements HdpNativeCall.NativeVmListener {
    private VmWindow vmWindow;
    /**
     * Once true, onRequestPermission returns the stored result without asking again.
     */
    private boolean audioPermissionDone;
    private boolean audioPermissionGranted;

    public VmWindowNativeListener(Activity activity) {
        // The activity must be a VmWindow; any other activity fails this cast.
        vmWindow = (VmWindow) activity;
    }

    @Override
    public void onClose(int vmId, int disconnectReason) {
    }

    @Override
    public void onUpdateCursor(Object bitmap, int hotX, int hotY, boolean showCursor) {
        final Bitmap cursorBitmap = (Bitmap) bitmap;
        // The native side passes the cursor as an Object, so it is cast to Bitmap before posting.
        vmWindow.getUiHandler().post(() -> vmWindow.getTouchPadView().setBitmap(cursorBitmap, hotX,
            hotY, showCursor));
    }

    @Override
    public void onUpdateNetworkDelay(int delayTime) {
        vmWindow.getUiHandler().post(() -> {
            // The floating button and the control center may be absent, so only they are
            // null-checked.
            if (vmWindow.getFab() != null) {
                vmWindow.getFab().setNetworkLevel(delayTime);
            }
            vmWindow.getFpsView().setFrameTime(delayTime);
            if (vmWindow.getControlCenterFragment() != null) {
                vmWindow.getControlCenterFragment().setInternetDelay(delayTime);
            }
        });
    }

    @Override
    public int onRequestPermission(final int requestType) {
        final Object lock = new Object();
        if (!audioPermissionDone) {
            synchronized (lock) {
                audioPermissionDone = false;
                PermissionRequester.requestPermission(vmWindow, Manifest.permission.RECORD_AUDIO, null,
                    new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        synchronized (lock) {
                            audioPermissionDone = true;
                            audioPermissionGranted = true;
                            lock.notify();
                        }
                    }

                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        synchronized (lock) {
                            audioPermissionDone = true;
                            lock.notify();
                        }
                        Toast.makeText(vmWindow, R.string.audiorecord_permission_lack_warning, Toast.LENGTH_LONG)
                            .show();
                    }

                    @Override
                    public boolean onBlocked(Context context, ArrayList<String> blockedPermissions) {
                        synchronized (lock) {
                            audioPermissionDone = true;
                            lock.notify();
                        }
                        return super.onBlocked(context, blockedPermissions);
                    }
                });

                // The caller holds lock while requesting, so a handler that runs on another thread
                // blocks on the lock until wait releases it, and its notify is not lost. If the
                // handler already ran inside requestPermission, audioPermissionDone is true and
                // the wait is skipped.
                if (!audioPermissionDone) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Returns 0 when granted and 1 otherwise, for example after a denial or a block;
        // requestType is not consulted.
        return !audioPermissionGranted ? 1 : 0;
    }

    @Override
    public void onUpdateGesturePenCap(int capType, int cap) {
        Log.i("NativeVmListenerImpl", "onUpdateGesturePenCap, capType: " + capType + ", cap: " + cap);
        // capType 0 sets server pen support and capType 1 sets the gesture state, each true only
        // when cap is 1; other types are only logged.
        if (capType == 0) {
            LibHDP.setServerPenSupport(cap == 1);
        } else if (capType == 1) {
            vmWindow.setGestureEnabled(cap == 1);
            vmWindow.updateScrollAndGesture();
        }
    }

    @Override
    public void onUpdateFps(int nowFps) {
        vmWindow.getUiHandler().post(() -> {
            vmWindow.getFpsView().setFps(nowFps);
            if (vmWindow.getControlCenterFragment() != null) {
                vmWindow.getControlCenterFragment().setFps(nowFps);
            }
        });
    }
}
