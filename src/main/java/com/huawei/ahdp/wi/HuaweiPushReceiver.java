/*
 * Handles HMS push callbacks. It reports the device token together with the user's openId to a
 * REST endpoint, logs push messages and push state, and cancels the tapped notification when one
 * is opened or its button is clicked. A separate static BroadcastReceiver logs push-state
 * broadcasts. registerPushStateReceiver and unRegisterPushStateReceiver add and remove that
 * receiver and are meant to be called in pairs.
 */
package com.huawei.ahdp.wi;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.huawei.ahdp.utils.AccountInfo;
import com.huawei.ahdp.utils.HttpMethod;
import com.huawei.ahdp.utils.Log;
import com.huawei.hms.support.api.push.PushReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiPushReceiver extends PushReceiver {
	
	private static final String TAG="HuaweiPushReceiver";
    
	@Override
	public void onToken(Context context, String token, Bundle extras) {
		Log.i(TAG, "Get deviceToken success!");

        try
        {
            // The body is {"openId": ..., "deviceToken": ...}, with openId read from AccountInfo
            // at the moment the token arrives.
            JSONObject param = new JSONObject();

            param.put("openId", AccountInfo.openId);
            param.put("deviceToken", token);

            Log.i(TAG, "report-id-token request: ");
            HttpMethod.doPostMethod("https://desktop.example/rest/v1.0/devices", param.toString(),context);
            Log.i(TAG, "report-id-token response: " + HttpMethod.postMetodResponse());
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }

	}
    
	@Override
	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		try {
			// The payload bytes are decoded as UTF-8 only for logging; any failure is caught, so
			// the method still returns true.
			Log.i(TAG, "onPushMsg Receive message from push server, content:" 
					+ new String(msg, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	
	@Override
	public void onEvent(Context context, Event event, Bundle extras) {
		Log.i(TAG, "onEvent begin: " + event);
		if (Event.NOTIFICATION_OPENED.equals(event) || Event.NOTIFICATION_CLICK_BTN.equals(event)) {
			// A missing id reads as 0, which means there is no notification to cancel.
			int notifyId = extras.getInt("pushNotifyId", 0);
			Log.i(TAG, "Receive notify message, notifyId:" + notifyId);
			if (0 != notifyId) {
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancel(notifyId);
			}
		}

		extras.getString("pushMsg");

		// The parent handler runs after the cancel, for every event type.
		super.onEvent(context, event, extras);
	}
	
	@Override
	public void onPushState(Context context, boolean pushState) {
		Log.i(TAG, "Push state=" + pushState);
	}
	
	/**
	 * 动态注册广播接收器
	 */
	public static BroadcastReceiver dynamicReceiver= new BroadcastReceiver()
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			// The action string is read only when a broadcast arrives, by which time class
			// initialization has assigned it, even though it is declared below.
			Log.i(TAG, "BroadcastReceiver recv " + DYNAMIC_BROADCAST_PUSH_STATE + " broadcast.");
			String action = intent.getAction();
			if (action.equals(DYNAMIC_BROADCAST_PUSH_STATE))
			{
				// A missing extra reads as false.
				boolean pushstate = intent.getBooleanExtra("push_state", false);
				Log.i(TAG, "BroadcastReceiver push_state=" + pushstate);
			}
		}
	};
	
	/**
	 * 消息推送状态广播的Action
	 */
	static String DYNAMIC_BROADCAST_PUSH_STATE= "com.huawei.intent.action.PUSH_STATE";
	
	/**
	 * registerReceiver 注册消息推送状态接收器
	 * @param context 上下文
	 */
	public static void registerPushStateReceiver(Context context)
	{
		IntentFilter pushStateFilter= new IntentFilter();
		pushStateFilter.addAction(DYNAMIC_BROADCAST_PUSH_STATE);
		context.registerReceiver(dynamicReceiver, pushStateFilter);
	}
	
	/**
	 * unregisterReceiver 反注册消息推送状态接收器
	 * @param context 上下文
	 */
	public static void unRegisterPushStateReceiver(Context context)
	{
		// Android throws IllegalArgumentException if dynamicReceiver is not registered with this
		// context.
		context.unregisterReceiver(dynamicReceiver);
	}
	
}
