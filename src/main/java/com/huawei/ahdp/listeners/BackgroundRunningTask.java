/*
 * Checks once a second, on its own loop, whether the VM session should keep running. When the app
 * is not in the foreground, background running is off, PC cast mode is off, the advanced setting
 * is off and classification is not done, it marks quit-on-disconnect, exits the VM and ends the
 * loop. The lock wraps each check.
 */
package com.huawei.ahdp.listeners;

import android.app.Activity;

import com.huawei.ahdp.session.VmWindow;
import com.huawei.ahdp.utils.Log;

import common.util.text.builder.ErrorLogUtil;

import android.support.design.animation.DeviceIdUtils;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BackgroundRunningTask implements Runnable
{
	private final Lock lock = new ReentrantLock();

	private final VmWindow vmWindow;
	
	public BackgroundRunningTask(Activity activity)
	{
		vmWindow = (VmWindow)activity;
	}
	
	@Override
	public void run()
	{
		while (true)
		{
			lock.lock();
		
			boolean needMix = DeviceIdUtils.isAppInForeground(vmWindow) || vmWindow.isBgRun() || DeviceIdUtils.isPcCastModeEnabled(vmWindow) || vmWindow.isAdvancedSettingOpen();
			if (!needMix && !vmWindow.getRedirectHelper().isClassifyDone())
			{
				Log.v("BackGroundRunningTask", ErrorLogUtil.newBuilder("Ready to quit due to app run in background and ").append(vmWindow.isBgRun() ? "allow" : "disallow").append(" run in background.").toString());

				Log.v("BackGroundRunningTask", "mIsNeedRunBackground : " + vmWindow.isAdvancedSettingOpen());

				vmWindow.setQuitOnDisconnect(true);
				vmWindow.exitVm(false);

				// Unlocked before returning, as on the normal path, so no exit leaves the lock
				// held.
				lock.unlock();
				return;
			}

			lock.unlock();
			
			try
			{
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				// An interrupt is only logged; the loop keeps polling.
				Log.e("BackGroundRunningTask", e.getMessage());
			}
		}
	}
}
