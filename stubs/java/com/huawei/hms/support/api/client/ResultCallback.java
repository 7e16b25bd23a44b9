// Stand-in for the HMS SDK (com.huawei.hms.support.api.client.ResultCallback): receives the
// answer of a PendingResult.
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
