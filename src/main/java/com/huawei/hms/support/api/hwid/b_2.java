/*
 * Turns a sign-in reply into a SignInResult for HuaweiIdApiImpl. onComplete casts the reply to
 * SignInResp and passes it to a(), which logs the return code, hands it to
 * getRealDeviceStateFromRetCode, puts it into the reply's intent, and builds the result from that
 * intent.
 */
package com.huawei.hms.support.api.hwid;

import android.content.Intent;

import com.huawei.hms.core.aidl.IMessageEntity;
import com.huawei.hms.support.api.client.ApiClient;
import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.entity.hwid.SignInResp;

class b_2 extends com.huawei.hms.support.api.c_2 {
    final HuaweiIdApiImpl a;

    b_2(HuaweiIdApiImpl huaweiIdApiImpl, ApiClient apiClient, String str, IMessageEntity iMessageEntity) {
        super(apiClient, str, iMessageEntity);
        this.a = huaweiIdApiImpl;
    }

    public SignInResult a(SignInResp signInResp) {
        com.huawei.hms.support.log.a_2.b("HuaweiIdApiImpl", "signIn onComplete:" + signInResp.getRetCode());
        // Runs before the intent is read, so the device state follows this return code even if
        // building the result fails.
        this.a.getRealDeviceStateFromRetCode(signInResp.getRetCode());
        Intent data = signInResp.getData();
        // Writes RET_CODE into the reply's own intent; a null reply or null data throws
        // NullPointerException here.
        data.putExtra("RET_CODE", signInResp.getRetCode());
        return this.a.getSignInResultFromIntent(data);
    }

    @Override
    public Result onComplete(IMessageEntity iMessageEntity) {
        return a((SignInResp) iMessageEntity);
    }
}
