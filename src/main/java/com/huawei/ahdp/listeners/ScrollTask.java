/*
 * Timer task that auto-scrolls the remote view while the last touch point lies within 4 dp of an
 * edge of the content layout. Each run moves 30 px toward that edge until the scroll view reaches
 * it. A last position of -1 means no touch. The position is reset to -1 when scrolling is off, the
 * surface is missing or nothing moved, and that stops later runs.
 */
package com.huawei.ahdp.listeners;

import android.app.Activity;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.huawei.ahdp.control.DisplayUtil;
import com.huawei.ahdp.session.VmWindow;

import java.util.TimerTask;

public class ScrollTask extends TimerTask
{
	private final VmWindow vmWindow;
	
	public ScrollTask(Activity activity)
	{
		vmWindow = (VmWindow)activity;
	}
	
	@Override
	public void run()
	{
		boolean isScroll = false;
		float moveStep = 30;
		
		float mouseX = vmWindow.getLastMouseX();
		float mouseY = vmWindow.getLastMouseY();
		final SurfaceView surface = vmWindow.getRemoteView();
		final FrameLayout scrollView = vmWindow.getScrollView();
		final FrameLayout contentView = vmWindow.getContentLayout();

		/**
		 * 抬起手指则停止滚动
		 */
		if ((mouseX == -1) || (mouseY == -1))
		{
			return;
		}

		/**
		 * 边缘扫边停止滚动
		 */
		if (!vmWindow.isScrolling() || (surface == null))
		{
			vmWindow.setLastMouseX(-1);
			vmWindow.setLastMouseY(-1);
			
			return;
		}
		
		float buffer = DisplayUtil.dpToPx(vmWindow, 4);
		
		if ((mouseX < buffer) && (scrollView.getScrollX() > 0))
		{
			scrollView.scrollBy(-1 * (int)moveStep, 0);
			isScroll = true;
		}
		
		// Scrolls right until the scroll offset plus the viewport width equals the surface width.
		if (((contentView.getWidth() - mouseX) < buffer) && (scrollView.getScrollX() + scrollView.getWidth() != surface.getWidth()))
		{
			scrollView.scrollBy((int)moveStep, 0);
			isScroll = true;
		}
		
		if ((mouseY < buffer) && (scrollView.getScrollY() > 0))
		{
			scrollView.scrollBy(0, -1 * (int)moveStep);
			isScroll = true;
		}
		
		if ((contentView.getHeight() - mouseY) < buffer)
		{
			if (scrollView.getScrollY() + scrollView.getHeight() != surface.getHeight())
			{
				scrollView.scrollBy(0, (int)moveStep);
				isScroll = true;
			}
		}

		if (!isScroll)
		{
			vmWindow.setLastMouseX(-1);
			vmWindow.setLastMouseY(-1);
		}
	}
}
