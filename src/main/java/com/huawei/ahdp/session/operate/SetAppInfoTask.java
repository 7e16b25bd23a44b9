/*
 * Stateless shared Runnable that logs and then pushes app info for the SBC session through
 * SessionState when run.
 */
package com.huawei.ahdp.session.operate;

import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.utils.Log;

public final class SetAppInfoTask implements Runnable {
    public static final SetAppInfoTask INSTANCE = new SetAppInfoTask();

    private SetAppInfoTask() {
    }

    @Override
    public final void run() {
        Log.v("VmOperateImplV1", " => SBC: set app info");
        SessionState.getInstance().setAppinfo();
    }
}
