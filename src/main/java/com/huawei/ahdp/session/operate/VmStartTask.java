/*
 * Same steps as VmBeginSessionTask but locking the operate's stateLock and without a null check,
 * so callback must be non-null: reports status 0, 0, begins the session and sets the service's
 * app-session status from SessionType.
 */
package com.huawei.ahdp.session.operate;

import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.service.SessionType;
import com.huawei.ahdp.session.VmService;
import com.huawei.ahdp.utils.Log;

public final class VmStartTask implements Runnable {
    public final VmOperateImplV1 operate;
    public final VmService.VmCallback callback;

    public VmStartTask(VmOperateImplV1 operate, VmService.VmCallback callback) {
        this.operate = operate;
        this.callback = callback;
    }

    @Override
    public final void run() {
        final VmOperateImplV1 vmOperate = operate;
        VmService.VmCallback localCallback = callback;
        synchronized (vmOperate.stateLock) {
            localCallback.onStatusChanged(0, 0);
        }
        SessionState.getInstance().beginSession();
        Log.v("VmOperateImplV1", "Set vm instance status: " + SessionType.isSessionTypeApp());
        vmOperate.service.setVmInstanceStatus(SessionType.isSessionTypeApp());
    }
}
