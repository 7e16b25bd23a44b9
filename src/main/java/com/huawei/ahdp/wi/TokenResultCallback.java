/*
 * HMS callback for a push token request; it only logs the return code taken from the token result
 * and stores nothing.
 */
package com.huawei.ahdp.wi;

import com.huawei.ahdp.utils.Log;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.push.TokenResult;

class TokenResultCallback implements ResultCallback<TokenResult> {
    final WIActivity activity;

    TokenResultCallback(WIActivity activity) {
        this.activity = activity;
    }

    public void onResult(TokenResult tokenResult) {
        Log.i("WIActivity", "getToken:end resultCode=" + tokenResult.getTokenRes().getRetCode());
    }
}
