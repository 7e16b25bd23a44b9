/*
 * Turns a backend sign-in reply into a SignInResult. It matches the sibling sign-in converter but
 * skips the device-state step. The return code is logged, copied into the reply's intent as
 * RET_CODE, and HuaweiIdApiImpl.getSignInResultFromIntent builds the result.
 */
package com.huawei.hms.support.api.hwid;

import android.content.Intent;

import com.huawei.hms.core.aidl.IMessageEntity;
import com.huawei.hms.support.api.client.ApiClient;
import com.huawei.hms.support.api.client.Result;
import com.huawei.hms.support.api.entity.hwid.SignInResp;

class c_2 extends com.huawei.hms.support.api.c_2 {
    final HuaweiIdApiImpl a;

    c_2(HuaweiIdApiImpl huaweiIdApiImpl, ApiClient apiClient, String str, IMessageEntity iMessageEntity) {
        super(apiClient, str, iMessageEntity);
        this.a = huaweiIdApiImpl;
    }

    public SignInResult a(SignInResp signInResp) {
        com.huawei.hms.support.log.a_2.b("HuaweiIdApiImpl", "signInBackend onComplete:" + signInResp.getRetCode());
        Intent data = signInResp.getData();
        // The intent is changed in place, so a null reply or null data throws
        // NullPointerException.
        data.putExtra("RET_CODE", signInResp.getRetCode());
        return this.a.getSignInResultFromIntent(data);
    }

    @Override
    public Result onComplete(IMessageEntity iMessageEntity) {
        return a((SignInResp) iMessageEntity);
    }
}
