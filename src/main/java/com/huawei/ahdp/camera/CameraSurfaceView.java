/*
 * Runs the camera-to-H.264 pipeline behind a 1x1 surface. surfaceCreated opens the camera, moves
 * the frame rate to a supported value and sets an NV21 preview. It then builds and starts an AVC
 * encoder, wires a CameraPreviewCallback to fill it and an H264StreamSender to drain it, and
 * starts the preview. stopCamera tears this down in the order sender, encoder, camera, and is
 * reached from surfaceDestroyed, from the error callback and from failed setup. The callbacks read
 * width, height, frameRate and encoder directly, and CameraState.cameraIndex mirrors which device
 * is active.
 */
package com.huawei.ahdp.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.huawei.ahdp.utils.Log;

import common.util.text.builder.ErrorLogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.List;

@SuppressLint({"DefaultLocale", "InlinedApi"})
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
	public Camera camera = null;
	
	// The constructor overwrites width and height; adjustFrameRate may replace frameRate before
	// the encoder is configured.
	int width = 640;
	int height = 480;
	int frameRate = 10;
	
	// The constructor replaces this with width*height*2, capped at 1000000.
	private int bitrate = 500000; // 500kbps
	
	public boolean previewing = false;
	
	private H264StreamSender streamSender = null;
	
    MediaCodec encoder = null;
	
	public int cameraDeviceId = -1;

	// Logs the supported preview sizes and frame rates. If frameRate is not in the supported list,
	// it is replaced by the nearest entry; a later entry wins only with a strictly smaller
	// difference, so ties keep the earlier one. Example: 10 with [15, 24, 30] becomes 15.
	private void adjustFrameRate(Camera.Parameters parameters)
	{
		StringBuilder tmpStr;
		List<Camera.Size> resolutions = parameters.getSupportedPreviewSizes();
		
		/**
		 * 查询设备支持的数据规格
		 */
		Iterator<Camera.Size> iterator;
		String sizesStr = "Supported resolutions: ";
		for (iterator = resolutions.iterator(); iterator.hasNext();)
		{
			Camera.Size resolution = iterator.next();
			tmpStr = ErrorLogUtil.newBuilder(sizesStr).append(resolution.width).append("x").append(resolution.height);
			// The last entry gets no trailing separator.
			if (!iterator.hasNext())
			{
				sizesStr = tmpStr.append("").toString();
			}
			else
			{
				sizesStr = tmpStr.append(", ").toString();
			}
		}
		Log.i("CamSurfaceView", "getSupportedPreviewSizes: " + sizesStr);
		
		List<Integer> frameRates = parameters.getSupportedPreviewFrameRates();
		
		/**
		 * 查询设备支持的帧率
		 */
		sizesStr = "Supported frame rates: ";
		Iterator<Integer> intIterator;
		for (intIterator = frameRates.iterator(); intIterator.hasNext();)
		{
			int rate = intIterator.next();
			tmpStr = ErrorLogUtil.newBuilder(sizesStr).append(rate).append("fps");
			if (!intIterator.hasNext())
			{
				sizesStr = tmpStr.append("").toString();
			}
			else
			{
				sizesStr = tmpStr.append(", ").toString();
			}
		}
		ErrorLogUtil.logJoined("supportedFrameRatesStr: ", sizesStr, "CamSurfaceView");
		
		int minDiff = Integer.MAX_VALUE;
		int supportedFrameRate = frameRate;
		if (!frameRates.contains(frameRate))
		{
			for (intIterator = frameRates.iterator(); intIterator.hasNext();)
			{
				int rate = intIterator.next();
				int diff = Math.abs(rate - frameRate);
				
				if (diff < minDiff)
				{
					supportedFrameRate = rate;
					minDiff = diff;
				}
			}
			
			Log.i("CamSurfaceView", ErrorLogUtil.newBuilder("Frame rate modified: ").append(frameRate).append("->")
					.append(supportedFrameRate).toString());
			
			frameRate = supportedFrameRate;
		}
	}
	
	/**
	 * 释放摄像头，该函数会被surfaceDestroyed()调用
	 */
    	public void stopCamera()
    	{
        	Log.i("CamSurfaceView", "onStopCamera");
		
		// The sender thread is interrupted and joined for up to one second before the encoder it
		// drains is stopped and released.
		if (streamSender != null)
		{
			streamSender.stop();
			streamSender = null;
		}
        
		// Encoder stop or release failures are caught and logged so the camera below still gets released.
		try
		{
			if (encoder != null)
			{
				try
				{
					encoder.stop();
				}
				finally
				{
					// The finally still releases the encoder and clears the field when stop()
					// throws.
					encoder.release();
					encoder = null;
				}
			}
		}
		catch (Exception e)
		{
			Log.e("CamSurfaceView", (e.getMessage() != null) ? e.getMessage() : "unknown error");
		}
		
        	if (camera != null)
        	{
            		// The preview callback is detached first, so no further frames are queued into
            		// the encoder that was just released.
            		camera.setPreviewCallback(null);
            		camera.stopPreview();           // 停止预览
            		
            		CameraState.cameraIndex = -1;
            		
            		try
            		{
                		camera.release();        // 释放Camera资源
            		}
            		catch (Exception e)
            		{
                		Log.e("CamSurfaceView", (e.getMessage() != null) ? e.getMessage() : "unknown error");
            		}
		
            		camera = null;
        	}
		
        	// Cleared even when no camera was open, so a later surfaceCreated does not treat the
        	// view as previewing.
        	previewing = false;
	}
	
	/**
	 * 初始化
	 * @param context
	 */
	public CameraSurfaceView(Context context, int cameraDeviceID, int width, int height)
	{
		super(context);
		
		cameraDeviceId = cameraDeviceID;
		this.width = width;
		this.height = height;

		// Example: 640x480 gives 614400; 1280x720 gives 1843200, which is capped to 1000000.
		bitrate = this.width * this.height * 2;
		if (bitrate > 1000000)
		{
			bitrate = 1000000;
		}

		Log.i("CamSurfaceView", ErrorLogUtil.newBuilder("cameraDeviceID=").append(cameraDeviceId)
				.append(", width=").append(this.width)
				.append(", height=").append(this.height)
				.append(", bitrate").append(bitrate).toString());

		/**
		 * 更新摄像头状态标识
		 */
		CameraState.cameraIndex = cameraDeviceID;
		
		/**
		 * 设置分辨率
		 */
		SurfaceHolder holder = getHolder();
		// At a fixed 1x1 the visible preview is negligible; frames reach the encoder through the
		// preview callback rather than the display.
		holder.setFixedSize(1, 1);
		
		/**
		 * 设置surface生命周期回调
		 */
		holder.addCallback(this);		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		Log.i("CamSurfaceView", "surfaceCreated begin.");
		Log.i("CamSurfaceView", "on startCamera");

		/**
		 * Camera has already opened. Force open a new camera.
		 */
		if ((previewing) && (camera != null))
		{
		    // Clearing the camera here makes the camera == null branch below open it again from
		    // scratch.
		    stopCamera();
		}

		// Stays true when a camera was already open, so the encoder setup runs against that camera
		// without reopening it.
		boolean cameraSuccess = true;
		if (camera == null)
		{
			/**
			 * Open Camera
			 */
			try
			{
				Log.i("CamSurfaceView", "Open camera " + cameraDeviceId);

				// Any exception from opening or configuring the camera lands in the catch below
				// and skips the encoder setup.
				camera = Camera.open(cameraDeviceId);
				
				camera.setErrorCallback(new CameraErrorCallback(this));
				
				Camera.Parameters parameters = camera.getParameters();

	    		/**
	    		 * 调整帧率，确保为摄像头支持的帧率
	    		 */
	    		adjustFrameRate(parameters);
	    		
	            parameters.setPreviewSize(width, height);
	            // The preview is NV21; CameraPreviewCallback swaps its chroma bytes to suit the
	            // semi-planar encoder input set below.
	            parameters.setPreviewFormat(ImageFormat.NV21);
	            parameters.setPreviewFrameRate(frameRate);
	            camera.setParameters(parameters);
				
				camera.setPreviewDisplay(getHolder());
			}
			catch (Exception e)
			{
	            e.printStackTrace();
	            Log.e("CamSurfaceView", "Can not open camera");
	            cameraSuccess = false;
			}
		}
		
		if (cameraSuccess)
		{
			boolean encoderSuccess = false;
			
			// Each failing step breaks out of this labeled block with encoderSuccess still false,
			// which leads to stopCamera below.
			encoderSetup:
			{
		    /**
		     * 查询支持的MedaiCodec编码器
			 * Get an H.264 encoder
			 * 无法急刻查询SUPPORT的是什么。所以先设置一下，如果编码器出现错误，则不错开启。
			 */
			 try
			 {
			 	encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
			 }
			 catch (IOException e)
			 {
			 	Log.e("CamSurfaceView", ErrorLogUtil.newBuilder("Create encoder type: " + MediaFormat.MIMETYPE_VIDEO_AVC  +  " exception: ").append(e.getMessage()).toString());
				break encoderSetup;
			 }
			 
			 /**
			  * 配置
			  */
			 	try
			 	{
			    		MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
			    		format.setInteger(MediaFormat.KEY_BIT_RATE,       bitrate);
			    		format.setInteger(MediaFormat.KEY_FRAME_RATE,     frameRate);
			    		format.setInteger(MediaFormat.KEY_COLOR_FORMAT,   MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar); // NV12, NV21
			    		// The key-frame interval is in seconds, so a sync frame is requested only
			    		// every 100 seconds.
			    		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 100);
			    		// No output surface is passed: input arrives as ByteBuffers filled by the
			    		// preview callback.
			    		encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			 	}
			 	catch (Exception e)
			 	{
			    		Log.i("CamSurfaceView", ErrorLogUtil.newBuilder("MediaCodec start exception: ").append(e.getMessage()).toString());
					break encoderSetup;
			 	}
			 
    		/**
		     * 开启编码器
		     */
		    	try
		    	{
		    		encoder.start();
		    	}
		    	catch (Exception e)
		    	{
		    		Log.i("CamSurfaceView", ErrorLogUtil.newBuilder("MediaCodec start exception: ").append(e.getMessage()).toString());
					break encoderSetup;
		    	}
				encoderSuccess = true;
	    		// The buffers are fetched after start(); the preview callback indexes this array
	    		// with the indices that dequeueInputBuffer returns.
	    		ByteBuffer[] inputBuffers = encoder.getInputBuffers();

	    		/**
	    		 * 设置preview 回调函数
	    		 */
				camera.setPreviewCallback(new CameraPreviewCallback(this, inputBuffers));
			}
		    
		    // On any encoder failure this releases the camera opened above, so no half-built
		    // pipeline stays open.
		    if (!encoderSuccess)
		    {
				stopCamera();
		    }
			else
			{
				/**
				 * 启动发送。
				 */
				streamSender = new H264StreamSender(encoder, cameraDeviceId, width, height);
				// The sender starts draining before the preview begins, so encoder output is
				// consumed from the first frame.
				streamSender.start();
				
		        	camera.startPreview();
				previewing = true;
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h)
	{
		// Only logs, because the holder size is fixed and the encoder keeps its configured size.
		Log.i("CamSurfaceView", "surfaceChanged begin. width=" + w + ", height=" + h);
	}

	@Override
    	public void surfaceDestroyed(SurfaceHolder surfaceHolder)
    	{
		Log.i("CamSurfaceView", "surfaceDestroyed begin. ");

        	stopCamera();
        
        	// stopCamera already resets this when a camera was open; this also covers the case
        	// where none was open.
        	CameraState.cameraIndex = -1;
    	}// end surfaceDestroyed
}
