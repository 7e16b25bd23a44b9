// Stand-in for the HMS push SDK (com.huawei.hms.support.api.push.PushReceiver): the receiver that
// HUAWEI Push delivers tokens, messages, notification events and push state to.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * There is no push service to send anything, so no broadcast is ever turned into a call of the
 * methods below; subclasses override the ones they handle.
 */
public abstract class PushReceiver extends BroadcastReceiver {
    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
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
