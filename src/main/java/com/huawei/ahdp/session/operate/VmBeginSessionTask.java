/*
 * Starts an HDP session: it first reports status 0, 0 to the callback while holding the given
 * lock, skipping the report when the callback is null, then begins the session and tells the
 * service whether it is an app session. That flag comes from SessionType, so it reflects the
 * latest applySessionType call.
 */
package com.huawei.ahdp.session.operate;

import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.service.SessionType;
import com.huawei.ahdp.session.VmService;
import com.huawei.ahdp.utils.Log;

public final class VmBeginSessionTask implements Runnable {
    public final VmOperateImplV1 operate;
    public final Object lock;
    public final VmService.VmCallback callback;

    public VmBeginSessionTask(VmOperateImplV1 operate, Object lock, VmService.VmCallback callback) {
        this.operate = operate;
        this.lock = lock;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final VmOperateImplV1 vmOperate = operate;
        Object lock = this.lock;
        VmService.VmCallback callback = this.callback;
        synchronized (lock) {
            if (null != callback) {
                callback.onStatusChanged(0, 0);
            }
        }
        Log.v("VmOperateImplV1", "Begin HDP session...");
        SessionState.getInstance().beginSession();
        Log.v("VmOperateImplV1", "Set vm instance status: " + SessionType.isSessionTypeApp());
        vmOperate.service.setVmInstanceStatus(SessionType.isSessionTypeApp());
    }
}
