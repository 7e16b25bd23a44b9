// Stand-in for the HMS push SDK: there is no push service here.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.client.Status;

/**
 * Both requests are answered with a non-zero code ("no push service"), and no token or push state
 * is ever delivered to a PushReceiver.
 */
class HuaweiPushApiImpl implements HuaweiPushApi {
    private static final int NO_PUSH_SERVICE = -1;

    @Override
    public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
        TokenResult result = new TokenResult(new TokenResult.TokenRes(NO_PUSH_SERVICE));
        result.setStatus(noPushService());
        return new PendingResult<TokenResult>(result);
    }

    @Override
    public PendingResult<Result> getPushState(HuaweiApiClient client) {
        Result result = new Result();
        result.setStatus(noPushService());
        return new PendingResult<Result>(result);
    }

    private static Status noPushService() {
        return new Status(NO_PUSH_SERVICE, "no push service", null);
    }
}
