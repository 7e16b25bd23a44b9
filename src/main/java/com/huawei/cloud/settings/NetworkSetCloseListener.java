/*
 * Close button handler that reports RESULT_OK to whoever started the network settings screen and
 * then finishes it.
 */
package com.huawei.cloud.settings;

import android.app.Activity;
import android.view.View;

/**
 * 网络设置页面"关闭"按钮点击事件监听器
 */
class NetworkSetCloseListener implements View.OnClickListener
{
	final NetworkSetActivity activity;
	
	NetworkSetCloseListener(final NetworkSetActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
