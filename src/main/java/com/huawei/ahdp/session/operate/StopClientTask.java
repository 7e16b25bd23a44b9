/*
 * Stops the native HDP client and releases the SBC app presenter, then, only if exitProcess is
 * set, kills the current process; killing comes last so both cleanups run first.
 */
package com.huawei.ahdp.session.operate;

import com.huawei.ahdp.model.HdpNatives;
import com.huawei.ahdp.session.SbcAppPresenter;
import com.huawei.ahdp.utils.Log;

public final class StopClientTask implements Runnable {
    public final boolean exitProcess;

    public StopClientTask(boolean exitProcess) {
        this.exitProcess = exitProcess;
    }

    @Override
    public final void run() {
        boolean exitProcess = this.exitProcess;
        HdpNatives.nStopHdpClient();
        SbcAppPresenter.release();
        if (exitProcess) {
            Log.i("VmOperateImplV2", "Killing process: " + android.os.Process.myPid());
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
