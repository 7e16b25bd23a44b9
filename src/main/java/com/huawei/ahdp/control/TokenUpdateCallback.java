/*
 * Receives a refreshed session token as a string and, when it is non-empty, stores it encrypted
 * with KmcEncrypter in the VmListManager reached through the holder.
 */
package com.huawei.ahdp.control;

import android.text.TextUtils;

import com.huawei.ahdp.utils.KmcEncrypter;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.wi.cs.WIInterface;

import java.util.Objects;

public final class TokenUpdateCallback
implements WIInterface.OnResultCallback {
    public final VmListManager.SessionTokenHolder tokenHolder;

    @Override
    public final void onResult(Object object) {
        VmListManager.SessionTokenHolder sessionTokenHolder = this.tokenHolder;
        String output = (String)object;
        // A null holder throws here; an empty or null token leaves the stored one unchanged.
        Objects.requireNonNull(sessionTokenHolder);
        if (!TextUtils.isEmpty(output)) {
            Log.i("UpdateVmList", "Update token success! ");
            sessionTokenHolder.vmListManager.token = KmcEncrypter.encrypt(output);
        }
    }

    public TokenUpdateCallback(VmListManager.SessionTokenHolder sessionTokenHolder) {
        this.tokenHolder = sessionTokenHolder;
    }
}
