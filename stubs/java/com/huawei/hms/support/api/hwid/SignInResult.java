// Stand-in for the HMS account SDK (com.huawei.hms.support.api.hwid.SignInResult): the answer to a
// sign-in.
package com.huawei.hms.support.api.hwid;

import android.content.Intent;

import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.client.Status;

public class SignInResult extends Result {
    private final SignInHuaweiId signInHuaweiId;

    SignInResult(Status status, SignInHuaweiId signInHuaweiId) {
        setStatus(status);
        this.signInHuaweiId = signInHuaweiId;
    }

    public boolean isSuccess() {
        return getStatus().getStatusCode() == 0;
    }

    public SignInHuaweiId getSignInHuaweiId() {
        return signInHuaweiId;
    }

    /**
     * The account screen to start when the user must act first. The local sign-in never needs one.
     */
    public Intent getData() {
        return null;
    }
}
