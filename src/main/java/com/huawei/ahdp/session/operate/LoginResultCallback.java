/*
 * Handles a login result delivered as a Boolean: when it is false and a callback exists, the
 * access token is requested again twice, ten seconds apart, blocking the calling thread. Unless
 * keepTimer is set, the operate's timer is then cancelled, and with exitProcess also set the
 * process kills itself.
 */
package com.huawei.ahdp.session.operate;

import com.huawei.ahdp.session.VmService;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.wi.cs.WIInterface;

import common.util.text.builder.ErrorLogUtil;

import java.util.Timer;

public final class LoginResultCallback implements WIInterface.OnResultCallback {
    public final VmOperateImplV1 operate;
    public final boolean keepTimer;
    public final boolean exitProcess;

    public LoginResultCallback(VmOperateImplV1 operate,
                        boolean keepTimer, boolean exitProcess) {
        this.operate = operate;
        this.keepTimer = keepTimer;
        this.exitProcess = exitProcess;
    }

    @Override
    public final void onResult(Object result) {
        final VmOperateImplV1 vmOperate = operate;
        boolean keepTimer = this.keepTimer;
        boolean exitProcess = this.exitProcess;
        // The result must be a non-null Boolean; null fails with NullPointerException on unboxing
        // and any other type fails the cast.
        Boolean isUserInput = (Boolean) result;
        VmService.VmCallback callback = vmOperate.service.getCallback();
        if (!isUserInput && null != callback) {
            Log.i("VmOperateImplV1", "Begin reget AccessToken.");
            callback.reGetAccessToken();
            try {
                // Sleeps 10000 ms before the second request; an exception here is logged and skips
                // the second call.
                Thread.sleep(10000);
                callback.reGetAccessToken();
            } catch (Exception e) {
                ErrorLogUtil.logException(e, ErrorLogUtil.newBuilder("Exception: "), "VmOperateImplV1");
            }
        }
        Timer localTimer;
        if (!keepTimer) {
            localTimer = vmOperate.timer;
            if (null != localTimer) {
                localTimer.cancel();
            }
        }
        if (!keepTimer && exitProcess) {
            Log.i("VmOperateImplV1", "Killing process: " + android.os.Process.myPid());
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
