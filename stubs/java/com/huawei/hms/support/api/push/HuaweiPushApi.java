// Stand-in for the HMS push SDK (com.huawei.hms.support.api.push.HuaweiPushApi): the push calls.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Result;

public interface HuaweiPushApi {
    /**
     * Asks for this device's push token; a token itself arrives at PushReceiver.onToken.
     */
    PendingResult<TokenResult> getToken(HuaweiApiClient client);

    /**
     * Asks for the push connection state; the state itself arrives at PushReceiver.onPushState.
     */
    PendingResult<Result> getPushState(HuaweiApiClient client);
}
