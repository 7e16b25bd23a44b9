/*
 * Binder stub that receives refresh-desktop calls, which arrive off the UI thread, and posts
 * RefreshDesktopRunnable with runOnUiThread before the web view is touched.
 */
package com.huawei.ahdp.wi;

import com.huawei.ahdp.session.IRefreshDesktopListener;

class RefreshDesktopCallback extends IRefreshDesktopListener.Stub {
    final WIActivity activity;

    RefreshDesktopCallback(WIActivity activity) {
        this.activity = activity;
    }

    public void refreshDesktop() {
        this.activity.runOnUiThread(new RefreshDesktopRunnable(this));
    }
}
