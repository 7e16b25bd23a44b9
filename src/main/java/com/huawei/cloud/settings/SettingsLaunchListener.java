/*
 * Button handler that opens the system Settings screen for a result under a fixed request code, so
 * the network settings activity receives that code when the user comes back.
 */
package com.huawei.cloud.settings;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * 网络出错提示框"网络设置"按钮点击事件监听器
 */
class SettingsLaunchListener implements View.OnClickListener
{
	/**
	 * 网络设置页面
	 */
	final NetworkSetActivity activity;
	
	/**
	 * 构造出错提示框"网络设置"按钮点击事件监听器
	 * 
	 * @param activity 网络设置页面
	 */
	SettingsLaunchListener(final NetworkSetActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(final View view) 
	{
		Intent mIntent = new Intent(Settings.ACTION_SETTINGS);
		activity.startActivityForResult(mIntent, 2131492896);
	}
}
