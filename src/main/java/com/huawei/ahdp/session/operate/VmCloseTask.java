/*
 * Handles a connection close with a reason code: it reports state 7 with the reason, then either
 * starts a reconnect, does nothing more, or releases the session, and finally reports state 8.
 * LibHDP.isCloseDone is false while this runs and true afterward.
 */
package com.huawei.ahdp.session.operate;

import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.Log;

public final class VmCloseTask implements Runnable {
    public final VmOperateImplV1 operate;
    public final int closeReason;

    public VmCloseTask(VmOperateImplV1 operate, int closeReason) {
        this.operate = operate;
        this.closeReason = closeReason;
    }

    @Override
    public final void run() {
        final VmOperateImplV1 vmOperate = operate;
        int reason = closeReason;
        int localStateArg = 0;
        switch (reason) {
            case -0x02:
            case -0x07:
                // For reasons -2 and -7 the advice is 2 when the app counts as foreground by
                // either check, the second one also needing the screen on, otherwise 3; other
                // reasons keep 0.
                boolean isScreenOff = vmOperate.service.isScreenOff();
                if (vmOperate.service.getApp().isInForeground()
                        || (android.support.design.animation.DeviceIdUtils.isAppInForeground(vmOperate.service) && !isScreenOff)) {
                    localStateArg = 2;
                    break;
                }
                localStateArg = 3;
                Log.v("VmOperateImplV1",
                        "Ready to quit due to app run in background and screen state is " + (isScreenOff ? "off." : "on."));
                break;
            default:
                break;
        }
        synchronized (vmOperate.stateLock) {
            vmOperate.updateState(7,
                    new Integer(reason).intValue(), localStateArg, false);
        }
        LibHDP.isCloseDone = false;
        switch (reason) {
            case -2:
            case -0x07:
                if (localStateArg != 3) {
                    // Reconnect runs only when the app was judged foreground; the value from
                    // getNetTypeCode is passed as the reconnect delay together with the user's
                    // reconnect setting.
                    int delayReconnectWithSec = android.support.design.animation.DeviceIdUtils.getNetTypeCode(vmOperate.service);
                    boolean startReConnectSuccess = SessionState.getInstance()
                            .startReConnect(vmOperate.service.getApp().getReconnectSetting().isEnabled(),
                                    delayReconnectWithSec);
                    if (!startReConnectSuccess) {
                        Log.w("VmOperateImplV1", "Failed to start reconnection.");
                    }
                }
                break;
            case -23:
            case -24:
            case -25:
                break;
            // Example: reason -5 sets isCloseDone and releases the session; reasons -23 to -25
            // neither reconnect nor release.
            default:
                LibHDP.isCloseDone = true;
                SessionState.getInstance().releaseSession();
        }
        synchronized (vmOperate.stateLock) {
            vmOperate.updateState(8, reason, 0, false);
        }
        LibHDP.isCloseDone = true;
    }
}
