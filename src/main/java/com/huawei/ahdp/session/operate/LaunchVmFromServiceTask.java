/*
 * Runnable that launches the VM from the operate's cloudParam URL, read when the task runs rather
 * than when it is built.
 */
package com.huawei.ahdp.session.operate;

public final class LaunchVmFromServiceTask implements Runnable {
    public final VmOperateImplV2 service;

    public LaunchVmFromServiceTask(VmOperateImplV2 service) {
        this.service = service;
    }

    @Override
    public final void run() {
        final VmOperateImplV2 vmService = service;
        vmService.launchVm(vmService.cloudParam.url);
    }
}
