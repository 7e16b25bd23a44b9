/*
 * Response message for a buy-intent call, carrying payment data, its signature, a return code, an
 * error message and a PendingIntent, all marked with MessageField for transfer.
 */
package com.huawei.hms.support.api.entity.iap;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.huawei.hms.core.aidl.AbstractMessageEntity;
import com.huawei.hms.core.aidl.annotation.MessageField;

import java.security.SecureRandom;

public class BuyIntentResp extends AbstractMessageEntity {

    @MessageField
    public String paymentData;

    @MessageField
    public String paymentSignature;

    /**
     * PendingIntent
     */
    @MessageField
    public PendingIntent pendingIntent;

    /**
     * ReturnCode
     */
    @MessageField
    public int retCode;

    /**
     * Error message
     */
    @MessageField
    public String errMsg;

    public void setPendingIntent(Context context, Intent intent) {
        // A random request code makes it unlikely that two calls match the same PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces the extras of any PendingIntent that does match.
        pendingIntent = PendingIntent.getActivity(context, new SecureRandom().nextInt(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
