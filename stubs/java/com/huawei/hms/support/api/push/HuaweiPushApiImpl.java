// Stand-in for the HMS push SDK: a local push service that issues this device's push token.
package com.huawei.hms.support.api.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.client.Status;

import java.util.UUID;

/**
 * A token request is taken (code 0) and the token, made once for the device and kept in the app's preferences,
 * reaches the app's PushReceiver as the push service hands it over: a broadcast to the app (action REGISTRATION,
 * the token in the extra TOKEN). A push-state request is answered with the broadcast
 * com.huawei.intent.action.PUSH_STATE, push_state true (connected). No messages are ever pushed.
 */
class HuaweiPushApiImpl implements HuaweiPushApi {
    static final String REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    static final String TOKEN = "device_token";
    private static final String PREFS = "hms_local_push";

    @Override
    public PendingResult<TokenResult> getToken(HuaweiApiClient client) {
        Context context = client.getContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(TOKEN, token).apply();
        }
        context.sendBroadcast(new Intent(REGISTRATION).setPackage(context.getPackageName()).putExtra(TOKEN, token));
        TokenResult result = new TokenResult(new TokenResult.TokenRes(0));
        result.setStatus(new Status(0, null, null));
        return new PendingResult<TokenResult>(result);
    }

    @Override
    public PendingResult<Result> getPushState(HuaweiApiClient client) {
        Context context = client.getContext();
        context.sendBroadcast(new Intent("com.huawei.intent.action.PUSH_STATE").setPackage(context.getPackageName())
                .putExtra("push_state", true));
        Result result = new Result();
        result.setStatus(new Status(0, null, null));
        return new PendingResult<Result>(result);
    }
}
