/*
 * Timer task that, when LibHDP holds a VM list response, hands the latest list to the fragment's
 * adapter on the UI thread, since Android views and their adapters are changed only from the main
 * thread.
 */
package com.huawei.ahdp.control;

import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.wi.cs.VmModel;

import java.util.ArrayList;
import java.util.TimerTask;

class RefreshVmListTask extends TimerTask {
    final MyDeskFragment fragment;

    RefreshVmListTask(MyDeskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (LibHDP.getVmListRsp() == null) {
            return;
        }

        fragment.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<VmModel> vmList = LibHDP.getVmListRsp().getVms();
                fragment.adapter.updateVmList(vmList);
            }
        });
    }
}
