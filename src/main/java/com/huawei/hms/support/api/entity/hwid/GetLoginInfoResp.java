/*
 * Message entity holding a login-info result with a return code, an Intent, and a PendingIntent
 * that is built from that Intent once a Context is supplied.
 */
package com.huawei.hms.support.api.entity.hwid;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hms.core.aidl.IMessageEntity;
import com.huawei.hms.core.aidl.annotation.MessageField;

import java.security.SecureRandom;

public class GetLoginInfoResp implements IMessageEntity {

    @MessageField
    private Intent data;

    @MessageField
    private int retCode;

    @MessageField
    private PendingIntent pendingIntent;

    public void setData(Intent data) {
        this.data = data;
    }

    public Intent getData() {
        return data;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public int getRetCode() {
        return retCode;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    /**
     * Builds the PendingIntent only when data has a non-empty action; otherwise the previous
     * value, possibly null, stays.
     */
    public void setPendingIntent(Context context) {
        if (data != null && !TextUtils.isEmpty(data.getAction())) {
            // A random request code makes an earlier PendingIntent unlikely to match and be
            // updated.
            pendingIntent = PendingIntent.getActivity(context, new SecureRandom().nextInt(), data,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }
}
