/*
 * Shows the remote desktop picture and turns touches into session input. When the surface is
 * created, it goes to HdpNatives if the view sits in a VmWindow, or to SessionState otherwise, and
 * a MediaCodecProxy decoder may be configured on it once. When it is destroyed, the decoder is
 * stopped and the surface released, with an optional screen capture first. Touches go to the
 * pointer tracker when gesture mode is on and secondary mode off. Otherwise they go to tap, drag,
 * scroll, multi-pointer and mouse-move detectors whose inner listeners forward results to the
 * HdpSessionListener.
 */
package com.huawei.ahdp.session;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.huawei.ahdp.model.HdpNatives;
import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.session.decoder.MediaCodecProxy;
import com.huawei.ahdp.session.gesture.PointerInfo;
import com.huawei.ahdp.utils.Log;

import java.util.List;

/**
 * SurfaceView responsible for drawing the video for the VM. It also handles the
 * basic touch event handling.
 * 
 *
 */
public class HdpSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback {
	/**
	 * Callbacks fired by this view's surface handling and its inner gesture listeners.
	 */
	public interface HdpSessionListener {
		void onDragMove (float containedX, float containedY,
		                 float distanceX, float distanceY);

		void onDragStart (float containedX, float containedY);

		void onDragEnd (float containedX, float containedY);

		/**
		 * Whether a screen capture is needed before the surface is released
		 */
		boolean isCaptureNeeded ();

		void onDoubleTap ();

		void onVerticalScroll (float containedX, float containedY,
		        float distanceY);

		void onSingleTap (float x, float y);

		void onLongPress (float x, float y);

		void onTap (float x, float y);

		void onPointerCount (int count);

		void onMouseMove (int x, int y, long eventLen);

		void onTouchUp ();

		void onTouchDown ();

		void onTripleTap ();

		void onPointersChanged (List<PointerInfo> activePointers, int dispatchCode);

		void onRelease ();

		void onSurfaceReady ();
		
		boolean shouldConsumeScroll();
	}

	/**
	 * Changes the buffer resolution at runtime. The new mWidth and mHeight also size later
	 * captures and codec setup, and the view counts as ready for captureBitmap afterwards.
	 */
	public void fixSurfaceSize (int width, int height) {
		Log.i ("HdpSurfaceView", "fixSurfaceSize, width: " + width
		        + ", height: " + height);

		mWidth = width;
		mHeight = height;

		getHolder ().setFixedSize (mWidth, mHeight);

		mSurfaceReady = true;
	}

	/**
	 * The drawn size in onMeasure is the buffer size times the matching scale and the shared zoom.
	 */
	private float mScaleX = 1.0f;
	private float mScaleY = 1.0f;
	private float mZoom = 1.0f;
	private boolean useMediaCodec = false;
	/**
	 * True until the decoder has been configured in surfaceCreated; setNeedsCodecInit(true)
	 * requests configuration again on the next surface.
	 */
	private boolean needsCodecInit = true;
	private HdpSessionListener callback;
	private Handler handler;
	/**
	 * Buffer resolution passed to setFixedSize, captures and codec configuration.
	 */
	private int mWidth;
	private int mHeight;

	/**
	 * 1 when the hosting activity is a VmWindow, which sends the surface to HdpNatives instead of
	 * SessionState.
	 */
	private int hdpType = 0;

	/**
	 * Set by surfaceCreated or fixSurfaceSize and cleared by surfaceDestroyed; captureBitmap
	 * returns null while it is false.
	 */
	private boolean mSurfaceReady = false;
	private com.huawei.ahdp.session.gesture.TouchGestureDetector scrollDetector;
	private com.huawei.ahdp.session.gesture.TwoFingerGestureDetector scaleDetector;
	private com.huawei.ahdp.session.gesture.MultiPointerDetector twoFingerDetector;
	private com.huawei.ahdp.session.gesture.MouseMoveDetector longPressDetector;
	private com.huawei.ahdp.session.gesture.TouchPointerTracker pointerDetector;
	/**
	 * These pick the touch path. Gesture mode with secondary mode off uses the pointer tracker,
	 * and anything else uses the other detectors. mouseEnabled adds the two-finger and
	 * multi-pointer detectors.
	 */
	private boolean gestureMode;
	private boolean mouseEnabled;
	private boolean secondaryMode;

	/**
	 * Sets up the surface along with the touch gesture detectors.
	 * 
	 * @param context
	 * @param width
	 * @param height
	 * @param callback
	 */
	public HdpSurfaceView (Context context, int width, int height,
	        HdpSessionListener callback) {
		super (context);

		Log.i ("HdpSurfaceView", "HdpSurfaceView initialize, width: " + width
		        + ", height: " + height);

		// The context is cast to Activity, so it must be one; only a VmWindow host sets hdpType to
		// 1.
		if (((Activity)context) instanceof VmWindow) {
			this.hdpType = 1;
		}

		// Bound to the constructing thread's looper; used to post onSurfaceReady.
		handler = new Handler ();

		mWidth = width;
		mHeight = height;
		this.callback = callback;

		getHolder ().setFormat (PixelFormat.RGBX_8888);

		getHolder ().addCallback (this);
		// The buffer keeps this resolution whatever size onMeasure gives the view, so the picture
		// is scaled to the view.
		getHolder ().setFixedSize (mWidth, mHeight);

		// Each detector gets its own listener; which detectors see an event is decided in
		// onTouchEvent.
		scrollDetector = new com.huawei.ahdp.session.gesture.TouchGestureDetector (context,
				new PrimaryGestureListener (), true);
		scaleDetector = new com.huawei.ahdp.session.gesture.TwoFingerGestureDetector (context,
				new TapGestureListener ());
		twoFingerDetector = new com.huawei.ahdp.session.gesture.MultiPointerDetector (new MultiPointerListener(),
				getContext ());
		longPressDetector = new com.huawei.ahdp.session.gesture.MouseMoveDetector (new MouseMoveTracker ());
		pointerDetector = new com.huawei.ahdp.session.gesture.TouchPointerTracker (new PointerListener ());
	}

	// gesture mode is only active while not in secondary mode
	static boolean isGestureModeActive (HdpSurfaceView view) {
		// Every inner listener that checks this drops its gesture when it is true, leaving the
		// touches to the pointer tracker.
		return view.gestureMode && !view.secondaryMode;
	}

	/**
	 * Releases all tracked pointers when in gesture mode.
	 */
	public void stopDragging () {
		// Only gesture mode is checked here, not secondary mode.
		if (gestureMode) {
			pointerDetector.releaseAll ();
		}
	}

	/**
	 * Set zoom factor.
	 * 
	 * @param zoom
	 */
	public void setZoom (float zoom) {
		mZoom = zoom;
		// requestLayout makes onMeasure recompute the size with the new factor.
		this.requestLayout ();
	}

	/**
	 * Set scale
	 * 
	 * @param scaleX
	 * @param scaleY
	 */
	public void setScale (float scaleX, float scaleY) {
		mScaleX = scaleX;
		mScaleY = scaleY;
		this.requestLayout ();
	}

	/**
	 * pass the scale gesture detector to the two finger detector
	 * 
	 * @param inScale
	 */
	public void handleScale (ScaleGestureDetector inScale) {
		scaleDetector.setScaleDetector (inScale);
	}

	/**
	 * set gesture mode
	 * 
	 * @param gesture
	 */
	public void setGestureMode (boolean gesture) {
		gestureMode = gesture;
	}

	/**
	 * capture screen
	 * 
	 * @return Bitmap
	 */
	public Bitmap captureBitmap () {
		if (mSurfaceReady) {
			// The session captures the current frame at buffer size into its cache, and that
			// cached bitmap is returned.
			SessionState.getInstance ().hdp_capture_screen (mWidth, mHeight);
			return SessionState.getInstance ().get_cache_bitmap ();
		} else {
			return null;
		}
	}

	public void setUseMediaCodec (boolean use) {
		useMediaCodec = use;
	}

	/**
	 * set mouse enabled or disable
	 * 
	 * @param mouseEnabled
	 */
	public void setMouseEnabled (boolean mouseEnabled) {
		this.mouseEnabled = mouseEnabled;
	}

	/**
	 * set secondary mode
	 * 
	 * @param secondaryMode
	 */
	public void setSecondaryMode (boolean secondaryMode) {
		this.secondaryMode = secondaryMode;
	}

	public void setNeedsCodecInit (boolean needsCodecInit) {
		this.needsCodecInit = needsCodecInit;
	}

	@Override
	public void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure (widthMeasureSpec, heightMeasureSpec);
		// Rounded to the nearest pixel. Example: 1920 wide, scale 0.5, zoom 1 gives 960.5, cast to
		// 960.
		setMeasuredDimension ((int) (mWidth * mScaleX * mZoom + 0.5f),
		                      (int) (mHeight * mScaleY * mZoom + 0.5f));
	}

	// Dispatches touch events to the gesture detectors
	@Override
	public boolean onTouchEvent (MotionEvent event) {
		if (this.gestureMode && !this.secondaryMode) {
			if (this.mouseEnabled) {
				this.scaleDetector.handleTouchEvent (event);

				this.twoFingerDetector.onTouchEvent (event);
			}

			// In this mode every event is consumed, even when no pointer changes.
			this.pointerDetector.handleTouchEvent (event);

			return true;
		} else {
			boolean isMouseEvent = false;
			// Because |= does not short-circuit, each detector sees every event even after an
			// earlier one claimed it. The view consumes the event if any of them did.
			isMouseEvent |= scrollDetector.onTouchEvent (event);
			isMouseEvent |= this.scaleDetector.handleTouchEvent (event);

			if (this.mouseEnabled) {
				isMouseEvent |= this.twoFingerDetector.onTouchEvent (event);
			}

			// mouse move
			if (this.secondaryMode) {
				// Relative mouse movement is only tracked in secondary mode.
				isMouseEvent |= this.longPressDetector.onTouchEvent (event);
			}

			if (isMouseEvent) {
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public void surfaceChanged (SurfaceHolder holder, int format, int width,
	        int height) {
		Log.v ("HdpSurfaceView", "change: width: " + width + ", height: "
		        + height);
	}

	@Override
	public void surfaceCreated (SurfaceHolder holder) {
		Log.i ("HdpSurfaceView", "Begin surfaceCreated, hdpType:" + hdpType);
		Log.i ("HdpSurfaceView", "surfaceCreated mWidth:" + mWidth
		        + ", mHeight:" + mHeight);

		Surface surface = holder.getSurface ();

		// Only one of the two owners receives the surface.
		if (this.hdpType == 1) {
			HdpNatives.nHdpCreateMainSurface (surface);
		} else {
			SessionState.getInstance ().setMainSurface (surface,
					needsCodecInit);
		}

		// The decoder is set up only while needsCodecInit is true, and the flag is cleared
		// afterwards, so later surfaces skip configuration unless setNeedsCodecInit(true) is
		// called. An invalid surface is only logged; configuration still goes ahead.
		if (useMediaCodec && needsCodecInit) {
			if (!getHolder ().getSurface ().isValid ()) {
				Log.e ("HdpSurfaceView", "media surface is invalid");
			}

			MediaCodecProxy.getInstance ().configure (getHolder ().getSurface (),
					mWidth, mHeight);
			// SessionState gets the proxy as its codec listener, and the proxy gets the session's
			// UI listener for frame-rate reports.
			SessionState.getInstance ().setCodecListener (MediaCodecProxy.getInstance ());
			MediaCodecProxy.getInstance ().startDecoder ();
			
			MediaCodecProxy.getInstance().setFpsListener(SessionState.getInstance().getUIListener());
			
			needsCodecInit = false;
		}
		
		Log.i ("HdpSurfaceView", "after startMediaCodec");

		// Posted rather than called directly, so the listener runs from the handler's queue after
		// this callback returns.
		this.handler.post (new Runnable () {
			@Override
			public void run () {
				if (callback != null) {
					callback.onSurfaceReady ();
				}
			}
		});

		mSurfaceReady = true;
	}

	@Override
	public void surfaceDestroyed (SurfaceHolder holder) {
		Log.v ("HdpSurfaceView", "surfaceDestroyed");

		// Cleared first so captureBitmap returns null from here on.
		mSurfaceReady = false;

		if (useMediaCodec) {
			MediaCodecProxy.getInstance ().stopDecoder ();
		}

		if (this.hdpType == 1) {
			HdpNatives.nHdpReleaseMainSurface ();
		} else {
			// The capture must come before releaseMainSurface, and happens only when the listener
			// asks for it; VmWindow hosts skip it.
			if (callback != null && callback.isCaptureNeeded ()) {
				SessionState.getInstance ().hdp_capture_screen (mWidth, mHeight);
			}

			SessionState.getInstance ().releaseMainSurface ();
		}
	}

	// TWO FINGER GESTURE LISTENER
	/**
	 * listen when pointer down and up
	 */
	private class TapGestureListener implements
	        com.huawei.ahdp.session.gesture.TwoFingerGestureDetector.GestureListener {
		/**
		 * The two-finger detector reports through this listener. Outside active gesture mode, it
		 * reports touch down, up and tap itself and hands scrolls to ScrollGestureListener; inside
		 * that mode, those callbacks return false. onRelease is forwarded in every mode.
		 */
		private ScrollGestureListener dispatcher = new ScrollGestureListener ();

		@Override
		public boolean onScroll (MotionEvent downEvent, MotionEvent moveEvent) {
			if (isGestureModeActive (HdpSurfaceView.this)) {
				return false;
			} else {
				dispatcher.onScroll (downEvent, moveEvent);
			}
			return true;
		}

		@Override
		public boolean onDown (MotionEvent e) {
			if (isGestureModeActive (HdpSurfaceView.this)) {
				return false;
			} else {
				if (callback != null) {
					callback.onTouchDown ();
				}
			}
			return true;
		}

		@Override
		public boolean onUp (MotionEvent e) {
			if (isGestureModeActive (HdpSurfaceView.this)) {
				return false;
			} else {
				if (callback != null) {
					callback.onTouchUp ();
				}
			}
			return true;
		}

		@Override
		public boolean onRelease (MotionEvent e) {
			if (callback != null) {
				callback.onRelease ();
			}
			return true;
		}

		@Override
		public boolean onTap (MotionEvent e) {
			if (isGestureModeActive (HdpSurfaceView.this)) {
				return false;
			} else {
				if (callback != null) {
					callback.onTap (e.getX (), e.getY ());
				}
			}
			return true;
		}
	}

	// PRIMARY GESTURE HANDLER
	private class PrimaryGestureListener extends com.huawei.ahdp.session.gesture.TouchGestureDetector.SimpleGestureListener {
		/**
		 * Single-finger gestures from scrollDetector pass through here. Outside active gesture
		 * mode, scrolls, lifts and drag start or end go to DragGestureListener, and taps, double
		 * taps and long presses go straight to the callback.
		 */
		private DragGestureListener pointerForwarder = new DragGestureListener ();

		@Override
		public boolean onScroll (MotionEvent downEvent, MotionEvent moveEvent, float distanceX,
		        float distanceY) {
			if (isGestureModeActive (HdpSurfaceView.this)) {
				return false;
			} else {
				this.pointerForwarder.onScroll (downEvent, moveEvent, distanceX, distanceY);
			}
			// Returns false even after forwarding, so the scroll is never reported as handled.
			return false;
		}

		@Override
		public boolean onUp (MotionEvent e) {
			if (isGestureModeActive (HdpSurfaceView.this)) {
				return false;
			} else {
				this.pointerForwarder.onUp (e);
			}

			return true;
		}

		@Override
		public boolean onSingleTap (MotionEvent e) {
			if (isGestureModeActive (HdpSurfaceView.this)) {
				return false;
			} else {
				if (callback != null) {
					callback.onSingleTap (e.getX (), e.getY ());
				}
			}
			return true;
		}

		@Override
		public void onDragStart (MotionEvent e) {
			if (isGestureModeActive (HdpSurfaceView.this)) {
				return;
			} else {
				this.pointerForwarder.onDragStart (e);
			}
		}

		@Override
		public void onDragEnd (MotionEvent e) {
			if (isGestureModeActive (HdpSurfaceView.this)) {
				return;
			} else {
				this.pointerForwarder.onDragEnd (e);
			}
		}

		@Override
		public boolean onDoubleTap (MotionEvent e) {
			if (isGestureModeActive (HdpSurfaceView.this)) {
				return false;
			} else {
				if (callback != null) {
					callback.onDoubleTap ();
				}
			}
			return true;
		}

		@Override
		public boolean onLongPress (MotionEvent e) {
			if (isGestureModeActive (HdpSurfaceView.this)) {
				return false;
			} else {
				if (callback != null) {
					callback.onLongPress (e.getX (), e.getY ());
				}
			}
			return true;
		}
	}

	// DRAG GESTURE LISTENER
	/**
	 * forwards gestures and drags to the callback
	 */
	private class DragGestureListener extends com.huawei.ahdp.session.gesture.TouchGestureDetector.SimpleGestureListener {
		/**
		 * True between onDragStart and the next onUp or onDragEnd; scrolls become onDragMove only
		 * while it is set.
		 */
		boolean dragging = false;

		@Override
		public boolean onScroll (MotionEvent downEvent, MotionEvent moveEvent, float distanceX,
		        float distanceY) {
			if (dragging) {
				if (callback != null) {
					callback.onDragMove (moveEvent.getX (), moveEvent.getY (), distanceX,
					                     distanceY);
				}
			}
			return false;
		}

		@Override
		public boolean onUp (MotionEvent e) {
			// A lift always reports touch up and closes a drag only if one is open, so a lift
			// during a drag gives onTouchUp and then onDragEnd.
			if (callback != null) {
				callback.onTouchUp ();
			}

			if (dragging) {
				if (callback != null) {
					callback.onDragEnd (e.getX (), e.getY ());
				}
				dragging = false;
			}
			return true;
		}

		@Override
		public boolean onSingleTap (MotionEvent e) {
			if (callback != null) {
				callback.onSingleTap (e.getX (), e.getY ());
			}
			return true;
		}

		@Override
		public void onDragStart (MotionEvent e) {
			if (callback != null) {
				// Touch down is reported before the drag start.
				callback.onTouchDown ();
				callback.onDragStart (e.getX (), e.getY ());
			}
			dragging = true;
		}

		@Override
		public void onDragEnd (MotionEvent e) {
			if (callback != null) {
				callback.onTouchUp ();
				callback.onDragEnd (e.getX (), e.getY ());
			}
			dragging = false;
		}

		@Override
		public boolean onDoubleTap (MotionEvent e) {
			if (callback != null) {
				callback.onDoubleTap ();
			}
			return true;
		}

		@Override
		public boolean onLongPress (MotionEvent e) {
			if (callback != null) {
				callback.onLongPress (e.getX (), e.getY ());
			}
			return true;
		}
	}

	// SCROLL GESTURE LISTENER
	/**
	 * forwards two finger events to the callback
	 */
	private class ScrollGestureListener implements
	        com.huawei.ahdp.session.gesture.TwoFingerGestureDetector.GestureListener {

		@Override
		public boolean onDown (MotionEvent e) {
			if (callback != null) {
				callback.onTouchDown ();
			}
			return true;
		}

		@Override
		public boolean onUp (MotionEvent e) {
			if (callback != null) {
				callback.onTouchUp ();
			}
			return true;
		}

		@Override
		public boolean onRelease (MotionEvent e) {
			if (callback != null) {
				callback.onRelease ();
			}
			return true;
		}

		@Override
		public boolean onTap (MotionEvent e) {
			if (callback != null) {
				callback.onTap (e.getX (), e.getY ());
			}
			return true;
		}

		@Override
		public boolean onScroll (MotionEvent downEvent, MotionEvent moveEvent) {
			// Positive when the fingers move up: downEvent at y 400 and moveEvent at 300 give 100.
			// Reported at the start position downEvent.
			float distanceY = downEvent.getY () - moveEvent.getY ();
			if (callback != null) {
				callback.onVerticalScroll (downEvent.getX (), downEvent.getY (), distanceY);
			}
			return true;
		}
	}

	// MULTI POINTER GESTURE LISTENER
	/**
	 * listens to multi pointer gestures
	 */
	private class MultiPointerListener implements com.huawei.ahdp.session.gesture.MultiPointerDetector.Listener {
		private TripleTapListener tripleTap = new TripleTapListener ();

		@Override
		public boolean onTripleTap (MotionEvent e) {
			// Equivalent to mouseEnabled or gesture mode inactive. For example, active gesture
			// mode with the mouse disabled returns false and drops the triple tap.
			if (isGestureModeActive (HdpSurfaceView.this) && mouseEnabled
			        || !isGestureModeActive (HdpSurfaceView.this)) {
				tripleTap.onTripleTap (e);
			} else {
				return false;
			}
			return true;
		}

		@Override
		public void onPointerCount (int count) {
			// Pointer counts are reported only outside active gesture mode and with the mouse
			// enabled.
			if (!isGestureModeActive (HdpSurfaceView.this) && mouseEnabled) {
				callback.onPointerCount (count);
			}
		}
	}

	private class TripleTapListener implements com.huawei.ahdp.session.gesture.MultiPointerDetector.Listener {
		@Override
		public boolean onTripleTap (MotionEvent e) {
			Log.v ("HdpSurfaceView", "triple tap");
			if (callback != null) {
				callback.onTripleTap ();
			}
			return true;
		}

		@Override
		public void onPointerCount (int count) {
		}
	}

	// MOUSE MOVE TRACKER
	private class MouseMoveTracker implements com.huawei.ahdp.session.gesture.MouseMoveDetector.Listener {
		/**
		 * The first move after construction or onUp only records position and time, so every
		 * reported move is a delta from the previous one.
		 */
		private boolean isFirst = true;
		private long lastTime;
		private int lastX;
		private int lastY;

		MouseMoveTracker () {
		}

		@Override
                public boolean onMove (MotionEvent e) {
			int x = (int) e.getX ();
			int y = (int) e.getY ();
			// Example: previous point (100, 200) at 1000 ms and this one (110, 195) at 1016 ms
			// give onMouseMove(10, -5, 16).
			if (!isFirst) {
				int dx = x - lastX;
				int dy = y - lastY;
				if (callback != null) {
					callback.onMouseMove (dx, dy, e.getEventTime () - lastTime);
				}
			}
			isFirst = false;
			lastTime = e.getEventTime ();
			lastX = x;
			lastY = y;

			return false;
                }

		@Override
                public boolean onUp (MotionEvent e) {
			isFirst = true;
			return false;
                }
			
	}

	// POINTER LISTENER
	/**
	 * Listens to pointers
	 */
	private class PointerListener implements
	        com.huawei.ahdp.session.gesture.TouchPointerTracker.TouchPointerListener {
		/**
		 * Receives pointer lists from the pointer tracker, which onTouchEvent feeds only in active
		 * gesture mode; both callbacks also check the mode themselves.
		 */
		private PointerGestureDelegate pointerDelegate = new PointerGestureDelegate ();

		@Override
		public boolean shouldIgnoreTouch () {
			// Outside active gesture mode, or with no listener, touches are not ignored; inside
			// it, the listener's shouldConsumeScroll decides.
			if (isGestureModeActive (HdpSurfaceView.this)) {
				if (callback != null) {
					return callback.shouldConsumeScroll ();
                } else {
					return false;
				}
			} else {
				return false;
			}
		}

		@Override
		public void updatePointers (List<PointerInfo> activePointers,
		        int dispatchCode) {
			if (isGestureModeActive (HdpSurfaceView.this)) {
				callback.onPointersChanged (activePointers, dispatchCode);
			}
		}
	}

	/**
	 * Forwards like PointerListener but without checking gesture mode, only the listener's
	 * presence.
	 */
	private class PointerGestureDelegate implements
	        com.huawei.ahdp.session.gesture.TouchPointerTracker.TouchPointerListener {
		@Override
		public boolean shouldIgnoreTouch () {
			if (callback != null) {
				return callback.shouldConsumeScroll ();
			} else {
				return false;
			}
		}

		@Override
		public void updatePointers (List<PointerInfo> activePointers,
		        int dispatchCode) {
			if (callback != null) {
				callback.onPointersChanged (activePointers, dispatchCode);
			}
		}
	}

}
