/*
 * Stateless shared Runnable that releases the current session through SessionState when run.
 */
package com.huawei.ahdp.session.operate;

import com.huawei.ahdp.model.SessionState;

public final class ReleaseSessionTask implements Runnable {
    public static final ReleaseSessionTask INSTANCE = new ReleaseSessionTask();

    private ReleaseSessionTask() {
    }

    @Override
    public final void run() {
        SessionState.getInstance().releaseSession();
    }
}
