// Stand-in for the HMS SDK (com.huawei.hms.support.api.client.PendingResult): the answer to an
// HMS request, delivered later.
package com.huawei.hms.support.api.client;

import android.os.Handler;
import android.os.Looper;

/**
 * The local stand-ins know their answer at once. As with real requests, a callback still gets it
 * later on the main thread, never inside the call that set it.
 */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
