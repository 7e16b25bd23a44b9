// Stand-in for the HMS account SDK (com.huawei.hms.support.api.hwid.HuaweiIdApi): the account
// calls.
package com.huawei.hms.support.api.hwid;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

public interface HuaweiIdApi {
    PendingResult<SignInResult> signIn(Activity activity, HuaweiApiClient client);

    PendingResult<SignOutResult> signOut(HuaweiApiClient client);

    /**
     * Reads the result that an account screen started for a sign-in returned.
     */
    SignInResult getSignInResultFromIntent(Intent data);
}
