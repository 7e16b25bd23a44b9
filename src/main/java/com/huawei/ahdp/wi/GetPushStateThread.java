/*
 * Starts an HMS push-state query on a separate thread: it logs first, then passes the activity's
 * client to getPushState and returns nothing itself.
 */
package com.huawei.ahdp.wi;

import com.huawei.ahdp.utils.Log;
import com.huawei.hms.support.api.push.HuaweiPush;

class GetPushStateThread extends Thread {
    final WIActivity activity;

    GetPushStateThread(WIActivity activity) {
        this.activity = activity;
    }

    public void run() {
        Log.i("WIActivity", "开始获取PUSH连接状态");
        HuaweiPush.HuaweiPushApi.getPushState(this.activity.client);
    }
}
