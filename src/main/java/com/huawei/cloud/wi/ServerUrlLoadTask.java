/*
 * Runnable that passes its stored url to WIActivity.launchVm on whichever thread runs it.
 */
package com.huawei.cloud.wi;

class ServerUrlLoadTask implements Runnable {
    final WIActivity activity;
    final String url;

    ServerUrlLoadTask(WIActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    public void run() {
        WIActivity.launchVm(this.activity, this.url);
    }
}
