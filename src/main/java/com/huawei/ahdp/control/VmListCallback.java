/*
 * Handles a VM list response. A null response clears the stored list and reports -1 to the
 * caller's callback. Result code 0 drops VMs lacking a name or state, stores the response or null,
 * and reports 1; with update type 0 it then requests the app list with the saved session token,
 * handled by AppListCallback. Any other result code stores nothing and calls no callback.
 */
package com.huawei.ahdp.control;

import android.text.TextUtils;

import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.wi.cs.GetVMListRsp;
import com.huawei.ahdp.wi.cs.VmModel;
import com.huawei.ahdp.wi.cs.WIInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

public final class VmListCallback
implements WIInterface.OnResultCallback {
    public final VmListManager controller;
    public final WIInterface.OnResultCallback callback;
    public final int updateType;
    public final String sessionToken;

    /**
     * The callback may be null; n is the update type and string the session token used for the app
     * list request.
     */
    public VmListCallback(VmListManager vmListManager, WIInterface.OnResultCallback onResultCallback, int n, String string) {
        this.controller = vmListManager;
        this.callback = onResultCallback;
        this.updateType = n;
        this.sessionToken = string;
    }

    @Override
    public final void onResult(Object object) {
        VmListManager vmListManager = this.controller;
        WIInterface.OnResultCallback onResultCallback = this.callback;
        int n = this.updateType;
        String string = this.sessionToken;
        GetVMListRsp rsp = (GetVMListRsp)object;
        // A null manager throws here, before any response is handled.
        Objects.requireNonNull(vmListManager);
        Log.i("UpdateVmList", new StringBuilder("Get vm list result code: ")
                .append(rsp == null ? null : Integer.valueOf(rsp.getResultCode())).toString());
        if (rsp == null) {
            LibHDP.setVmListRsp(null);
            if (onResultCallback != null) {
                onResultCallback.onResult(-1);
            }
            return;
        }
        // Only code 0 counts as success; other codes leave the stored list as it was.
        if (rsp.getResultCode() == 0) {
            if (rsp.getVms() != null) {
                ArrayList<VmModel> vms = rsp.getVms();
                Iterator<VmModel> iterator = vms.iterator();
                // Drop entries that have no name or no state
                while (iterator.hasNext()) {
                    VmModel vmModel = iterator.next();
                    if (!TextUtils.isEmpty(vmModel.getName()) && !TextUtils.isEmpty(vmModel.getState())) continue;
                    iterator.remove();
                }
                rsp.setVms(vms);
            }
            if (rsp.getVms() != null) {
                LibHDP.setVmListRsp(rsp);
            } else {
                LibHDP.setVmListRsp(null);
            }
            // The caller is told 1 before the app list request is made.
            if (onResultCallback != null) {
                onResultCallback.onResult(1);
            }
            if (n == 0) {
                Log.i("UpdateVmList", "Start get app list");
                WIInterface.getAppList(string, AppListCallback.INSTANCE);
            }
        }
    }
}
