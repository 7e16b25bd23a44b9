// Stand-in for the HMS account SDK: signs in with a local account instead of a HUAWEI ID.
package com.huawei.hms.support.api.hwid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.Status;

import java.util.UUID;

/**
 * Sign-in always succeeds with an account of this device: the open id and uid are made once and
 * kept in the app's preferences, so the portal sees the same user on every start; each sign-in
 * gets a new access token. Nothing is sent anywhere.
 */
class HuaweiIdApiImpl implements HuaweiIdApi {
    private static final String PREFS = "hms_local_account";

    /** Answer code when no account is signed in. */
    private static final int NOT_SIGNED_IN = 2001;

    private SignInHuaweiId account;

    @Override
    public PendingResult<SignInResult> signIn(Activity activity, HuaweiApiClient client) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String openId = localId(prefs, "open_id");
        String uid = localId(prefs, "uid");
        account = new SignInHuaweiId("Local user", "", openId, uid, UUID.randomUUID().toString());
        return new PendingResult<SignInResult>(currentResult());
    }

    @Override
    public PendingResult<SignOutResult> signOut(HuaweiApiClient client) {
        account = null;
        SignOutResult result = new SignOutResult();
        result.setStatus(new Status(0, null, null));
        return new PendingResult<SignOutResult>(result);
    }

    /**
     * No account screen is ever started, so this answers with the account signed in here, if any.
     */
    @Override
    public SignInResult getSignInResultFromIntent(Intent data) {
        return currentResult();
    }

    private SignInResult currentResult() {
        if (account == null) {
            return new SignInResult(new Status(NOT_SIGNED_IN, "not signed in", null), null);
        }
        return new SignInResult(new Status(0, null, null), account);
    }

    private static String localId(SharedPreferences prefs, String key) {
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }
}
