/*
 * Applies pinch zoom locally unless both server-side and local gestures are enabled, in which case
 * each callback returns without acting. onScaleBegin turns scrolling off for the gesture and
 * onScaleEnd turns it back on. onScale multiplies the display scale by the gesture factor, clamps
 * it between base and max scale, passes it to the remote view, touch pad and keyboard mapper, then
 * scrolls to follow the focus point.
 */
package com.huawei.ahdp.listeners;

import android.app.Activity;
import android.view.ScaleGestureDetector;

import com.huawei.ahdp.session.VmWindow;

public class VmScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
	private final VmWindow vmWindow;
	
	public VmScaleGestureListener(Activity activity)
	{
		vmWindow = (VmWindow)activity;
	}
	
	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		if (vmWindow.isServerGestureEnabled() && vmWindow.isGestureEnabled())
		{
			return false;
		}
		
		float scale = vmWindow.getDisplayScale();
		float offsetX = detector.getFocusX();
		float offsetY = detector.getFocusY();
		
		float previousScale = scale;
		scale *= detector.getScaleFactor();
		scale = Math.max(vmWindow.getBaseScale(), Math.min(scale, vmWindow.getMaxScale()));
		vmWindow.setDisplayScale(scale);
		if (vmWindow.getRemoteView() != null)
		{
			vmWindow.getRemoteView().setZoom(scale);
		}
		vmWindow.getTouchPadView().setZoom(scale);
		// The mapper gets the inverse of the scale: at scale 2 it receives 0.5.
		vmWindow.getKeyboardMapper().setScaleFactor(1.0F / scale);
		// The focus is scaled by the ratio of new to old scale: focus x 100 going from 1.0 to 1.5
		// gives 150, a deltaX of 50.
		offsetX = offsetX / previousScale * scale;
		offsetY = offsetY / previousScale * scale;
		
		float deltaX = offsetX - detector.getFocusX();
		float deltaY = offsetY - detector.getFocusY();

		// At scale 1 or more with the view still at the origin, a fixed 2 px nudge is scrolled
		// instead of the focus delta.
		if (scale >= 1.0F && vmWindow.getScrollView().getScrollX() == 0 && vmWindow.getScrollView().getScrollY() == 0)
		{
			vmWindow.getScrollView().scrollBy(2, 2);
		}
		else
		{
			// Adding 0.5 before the int cast rounds positive deltas to the nearest pixel;
			// negatives truncate toward zero, so -2.7 becomes -2.
			vmWindow.getScrollView().scrollBy((int)(deltaX + 0.5F), (int)(deltaY + 0.5F));
		}
		
		return true;
	}
	
	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		if (vmWindow.isServerGestureEnabled() && vmWindow.isGestureEnabled())
		{
			return false;
		}
		
		vmWindow.getScrollView().setScrollEnabled(false);
		
		return true;
	}
	
	@Override
	public void onScaleEnd(ScaleGestureDetector detector)
	{
		if (vmWindow.isServerGestureEnabled() && vmWindow.isGestureEnabled())
		{
			return;
		}
		
		vmWindow.getScrollView().setScrollEnabled(true);
	}
}
