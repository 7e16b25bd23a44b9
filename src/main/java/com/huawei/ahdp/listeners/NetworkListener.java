/*
 * Shows a short toast when the device moves to a mobile network, but only when the window's
 * mobile-toast setting is on.
 */
package com.huawei.ahdp.listeners;

import android.app.Activity;
import android.widget.Toast;

import com.huawei.ahdp.core.R;
import com.huawei.ahdp.session.VmWindow;
import com.huawei.ahdp.utils.NetworkStateReceiver;

public class NetworkListener implements NetworkStateReceiver.NetworkChangeListener
{
	private final VmWindow vmWindow;
	
	public NetworkListener(Activity activity)
	{
		vmWindow = (VmWindow)activity;
	}
	
	@Override
	public void onMobileNetwork()
	{
		if (vmWindow.isMobileToast())
		{
			Toast.makeText(vmWindow, R.string.mobile_net_toast, Toast.LENGTH_SHORT).show();
		}
	}
}
