/*
 * Polls once per second under the activity's mainSurfaceLock while either the cursor-mode check or
 * the file-redirection classify-done flag holds. Once both are false, it logs the background-run
 * setting, marks sessionReady, calls exitVm(false) while still holding the lock, and ends.
 */
package com.huawei.ahdp.session;

import com.huawei.ahdp.utils.Log;

import common.util.text.builder.ErrorLogUtil;

class BackgroundQuitWatcher implements Runnable {
    final VmActivity activity;

    BackgroundQuitWatcher(VmActivity vmActivity) {
        this.activity = vmActivity;
    }

    @Override
    public void run() {
        while (true) {
            this.activity.mainSurfaceLock.lock();
            if (VmActivity.isCursorModeVisible(this.activity) || this.activity.fileRedirProxy.isClassifyDone()) {
                this.activity.mainSurfaceLock.unlock();
                // An interrupt only cuts this sleep short; the loop keeps polling.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            } else {
                Log.v("VmAct", ErrorLogUtil.newBuilder("Ready to quit due to app run in background and ").append(this.activity.enableBgRun ? "allow" : "disallow").append(" run in background.").toString());
                Log.v("VmAct", "mIsNeedRunBackground : " + this.activity.isRestarted);
                VmActivity vmActivity = this.activity;
                vmActivity.sessionReady = true;
                vmActivity.exitVm(false);
                this.activity.mainSurfaceLock.unlock();
                return;
            }
        }
    }
}
