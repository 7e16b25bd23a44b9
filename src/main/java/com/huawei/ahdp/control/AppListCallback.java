/*
 * Receives the response of an app list request and stores it with LibHDP.setAppListRsp only when
 * it carries at least one app; a null response or a missing or empty app list stores null instead.
 */
package com.huawei.ahdp.control;

import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.wi.cs.GetVMListRsp;
import com.huawei.ahdp.wi.cs.WIInterface;

public final class AppListCallback
implements WIInterface.OnResultCallback {
    public static final AppListCallback INSTANCE = new AppListCallback();

    private AppListCallback() {
    }

    @Override
    public final void onResult(Object object) {
        GetVMListRsp rsp = (GetVMListRsp)object;
        if (rsp != null && rsp.getAppInfos() != null && rsp.getAppInfos().size() != 0) {
            LibHDP.setAppListRsp(rsp);
            return;
        }
        LibHDP.setAppListRsp(null);
    }
}
