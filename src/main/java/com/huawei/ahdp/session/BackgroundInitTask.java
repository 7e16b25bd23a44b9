package com.huawei.ahdp.session;

import android.app.Activity;

import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.ModelUtils;

/**
 * Started once on its own thread when the session screen is created: tells the engine the name of
 * this device (its model), which nothing else sends.
 */
class BackgroundInitTask implements Runnable {
    final Activity activity;

    BackgroundInitTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String deviceName = ModelUtils.getDeviceModel();
        Log.i("VmAct", "send device name: " + deviceName);
        LibHDP.hdpSendDeviceName(deviceName);
    }
}
