package com.huawei.ahdp.session;

import com.huawei.ahdp.model.SessionState;

/**
 * Refreshes the running-app list in SessionState; the returned value is dropped here.
 */
class VmActivity$RunningAppRefresher implements Runnable {
    @Override // java.lang.Runnable
    public void run() {
        SessionState.getInstance().getRunningAppList();
    }
}
