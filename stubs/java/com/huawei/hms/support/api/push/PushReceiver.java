// Stand-in for the HMS push SDK (com.huawei.hms.support.api.push.PushReceiver): the receiver that
// HUAWEI Push delivers tokens, messages, notification events and push state to.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The push service's broadcasts become calls of the methods below: a token (REGISTRATION) goes to
 * onToken. Subclasses override the ones they handle.
 */
public abstract class PushReceiver extends BroadcastReceiver {
    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (HuaweiPushApiImpl.REGISTRATION.equals(intent.getAction())) {
            onToken(context, intent.getStringExtra(HuaweiPushApiImpl.TOKEN), intent.getExtras());
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    /**
     * Returns whether the message was taken.
     */
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }
}
