/*
 * Runnable calling launchVm with the operate's current cloudParam URL, so cloudParam must be set
 * before it runs.
 */
package com.huawei.ahdp.session.operate;

public final class LaunchVmTask implements Runnable {
    public final VmOperateImplV1 operate;

    public LaunchVmTask(VmOperateImplV1 operate) {
        this.operate = operate;
    }

    @Override
    public final void run() {
        final VmOperateImplV1 vmOperate = operate;
        vmOperate.launchVm(vmOperate.cloudParam.url);
    }
}
