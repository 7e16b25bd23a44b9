/*
 * Small overlay view that draws one centred green line of frame statistics. setFps and
 * setFrameTime store the latest number as text and redraw only when that figure is switched on,
 * while the show toggles always redraw. postInvalidate is used, so these setters may be called
 * from any thread. onDraw builds the line from whichever parts are enabled and have a value.
 */
package com.huawei.ahdp.session;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.design.animation.DeviceIdUtils;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class FpsView extends View 
{
	private String fpsText;
	private String frameTimeText;
	
	private boolean showFps = false;
	private boolean showFrameTime = false;
	
	private Paint textPaint = new Paint ();
	private Paint strokePaint;
	

	public FpsView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

		textPaint.setColor (Color.GREEN);
		// Text size is 15 when PC cast mode is on and pad PC mode is off, otherwise 30.
		if (DeviceIdUtils.isPcCastModeEnabled (context)&& !DeviceIdUtils.isPadPcModeEnabled ())
        {
			textPaint.setTextSize (15);
        }
		else
		{
	        textPaint.setTextSize (30);
		}
	    textPaint.setTypeface (Typeface.DEFAULT_BOLD);
	    textPaint.setStyle (Paint.Style.FILL);
	    textPaint.setTextAlign (Paint.Align.CENTER);
	    
	    strokePaint = new Paint ();
	    strokePaint.setColor (Color.RED);
	    strokePaint.setStyle (Paint.Style.STROKE);
	    strokePaint.setStrokeWidth (1);
	    
	    setWillNotDraw (false);
	}
	
	public void setFps (int fps)
	{
		fpsText = String.valueOf (fps);
		if(showFps)
			postInvalidate ();
	}
	
	public void setShowFps(boolean showFps)
	{
		this.showFps = showFps;
		postInvalidate ();
	}
	
	public boolean isShowFps()
	{
		return showFps;
	}
	
	public void setFrameTime(int frameTime)
	{
		frameTimeText = String.valueOf(frameTime);
		if(showFrameTime)
			postInvalidate();
	}
	
	
	public void setShowFrameTime (boolean showFrameTime)
	{
		this.showFrameTime = showFrameTime;
		postInvalidate ();
	}
	
	@Override	
	protected void onDraw (Canvas canvas) 
	{
		super.onDraw (canvas);
		
		//draw FPS
		int width = getWidth ();
		int height = getHeight ();
		
	    Paint.FontMetrics fm = textPaint.getFontMetrics ();
	    float top = fm.top;
	    float bottom = fm.bottom;
	    
	    String fps = "";
	    if(showFps && !TextUtils.isEmpty(fpsText))
	    	fps = "FPS " + fpsText;
	    
	    String frameTime = "";
	    // The frame time text already includes the FPS part. For example, fpsText "60" and
	    // frameTimeText "16" with both shown give "FPS 60 16ms". With FPS hidden, the line starts
	    // with a space.
	    if(showFrameTime && !TextUtils.isEmpty (frameTimeText))
	    	frameTime = fps + " " + frameTimeText + "ms";
	    
	    String text = TextUtils.isEmpty (frameTime) ? fps : frameTime;
	    boolean need = (showFps || showFrameTime);
	 
	    // Baseline that centres the text vertically, since top is negative and bottom positive.
	    // Example: height 50, top -30, bottom 8 give 25 + 15 - 4 = 36.
	    int y = (int) (height / 2 - top / 2 - bottom / 2);
	    
	    if(!TextUtils.isEmpty(text) && need)
	    {
	      canvas.drawText (text, width / 2, y, textPaint);
	    }
		
	}
	
	@Override    
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) 
	{
		super.onMeasure (widthMeasureSpec, heightMeasureSpec);
		
		// The view always measures 250 by 50, whatever the parent allows.
		setMeasuredDimension(250, 50); 
	}
	
	
}
