/*
 * Handles push events from the PushReceiver base class. It closes the notification the user
 * opened, logs incoming payloads and push-state changes, and passes each new device token to the
 * registered listener. tokenListener is static, so every receiver instance shares it; onToken
 * casts it to WIActivity, so only a WIActivity can be registered. pushStateReceiver is a static
 * BroadcastReceiver that only logs the PUSH_STATE broadcast, and like any BroadcastReceiver
 * created in code it gets broadcasts only after it is registered with a Context.
 */
package com.huawei.cloud.wi;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.ahdp.utils.Log;
import com.huawei.hms.support.api.push.PushReceiver;

import java.nio.charset.StandardCharsets;

/**
 * 华为推送事件接收
 * 由系统框架调用
 */

public class HuaweiPushReceiver extends PushReceiver {
    public interface TokenListener {
    }

    // push状态变化的广播接收器
    public static BroadcastReceiver pushStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("HuaweiPushReceiver", "BroadcastReceiver recv com.huawei.intent.action.PUSH_STATE broadcast.");
            if (intent.getAction().equals("com.huawei.intent.action.PUSH_STATE")) {
                // A missing extra reads as false.
                boolean pushState = intent.getBooleanExtra("push_state", false);
                Log.i("HuaweiPushReceiver", "BroadcastReceiver push_state=" + pushState);
            }
        }
    };
    // token监听回调
    private static TokenListener tokenListener;

    /**
     * 设置Push推送事件的监听器
     *
     * @param listener 接口
     */
    public static void setTokenListener(TokenListener listener) {
        tokenListener = listener;
    }

    /**
     * 消息推送事件的处理
     *
     * @param context 上下文
     * @param event 推送事件
     * @param extras 推送参数
     */
    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        Log.i("HuaweiPushReceiver", "onEvent begin: " + event);

        // Only open and button-click events cancel a notification. A missing pushNotifyId reads as
        // 0, and then nothing is cancelled.
        if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            // 当事件为打开、或者点击按钮时
            int notifyId = extras.getInt("pushNotifyId", 0);
            Log.i("HuaweiPushReceiver", "Receive notify message, notifyId:" + notifyId);
            // 关闭当前通知
            if (notifyId != 0) {
                NotificationManager manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }
        }
        extras.getString("pushMsg");
        // The base class still handles the event after the notification has been cancelled.
        super.onEvent(context, event, extras);
    }

    /**
     * 收到推送消息
     *
     * @param context 上下文
     * @param msg 消息内容
     * @param bundle 扩展参数
     * @return 是否接收成功
     */
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        // The payload is decoded as UTF-8 only for logging; true is returned whether or not that
        // succeeds.
        try {
            // 解析msg内容
            String content = new String(msg, StandardCharsets.UTF_8);
            Log.i("HuaweiPushReceiver", "onPushMsg Receive message from push server, content:"
                    + content);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * 推送状态回调
     *
     * @param context 上下文
     * @param pushState 推送状态
     */
    @Override
    public void onPushState(Context context, boolean pushState) {
        Log.i("HuaweiPushReceiver", "Push state=" + pushState);
    }

    /**
     * token刷新回调
     *
     * @param context 上下文
     * @param token token的实体
     * @param extras 扩展内容
     */
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        Log.i("HuaweiPushReceiver", "Get deviceToken success!");
        // Without a registered listener the token is only logged.
        if (tokenListener != null) {
            ((WIActivity) tokenListener).uploadDeviceToken(token);
        }
    }

}
