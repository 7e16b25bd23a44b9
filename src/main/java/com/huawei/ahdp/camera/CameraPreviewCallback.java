/*
 * Feeds each camera preview frame into the view's H.264 encoder. It waits up to a quarter of a
 * frame period for a free input buffer, swaps the chroma byte pairs in place, copies the frame
 * into that buffer and queues it with a microsecond timestamp. A frame is dropped when no buffer
 * is free or when its length is not width*height*3/2.
 */
package com.huawei.ahdp.camera;

import android.hardware.Camera;

import com.huawei.ahdp.utils.Log;

import java.nio.ByteBuffer;

class CameraPreviewCallback implements Camera.PreviewCallback
{
	final CameraSurfaceView surfaceView;
	final ByteBuffer[] inputBuffers;

	CameraPreviewCallback(CameraSurfaceView surfaceView, ByteBuffer[] inputBuffers)
	{
		this.surfaceView = surfaceView;
		this.inputBuffers = inputBuffers;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		// This is a quarter of one frame period in microseconds, using integer division: at 10 fps
		// it is 1000000 / 10 / 4 = 25000 us.
		long timeoutUs = (long)(1000000 / surfaceView.frameRate / 4);

		/**
		 * 调用dequeueInputBuffer 返回 -1表示没有可用的buffer
		 * >=0 则表示索引为返回值的Buffer可用。
		 * timeoutUs提供超时等待，这个不是一直等，而是在给定时间内等待。
		 */
		int bufferIndex = surfaceView.encoder.dequeueInputBuffer(timeoutUs);
		if (bufferIndex >= 0)
		{
			/**  默认是 NV21，交换UV分量转换为 NV12。 */
			if (data.length == (surfaceView.width * surfaceView.height * 3 / 2))
			{
				int len = (surfaceView.width * surfaceView.height);
				// The interleaved chroma plane holds len/2 bytes, so stepping by 2 below len/2
				// swaps every pair: 640x480 gives len 307200 and 76800 swaps.
				for (int i = 0; i < (len / 2) ; i += 2)
				{
					byte temp = 0;
					temp = data[len + i];
					data[len + i] = data[len + i + 1];
					data[len + i + 1] = temp;
				}
			}
			else
			{
				Log.e("CamSurfaceView", "Data length != width*height*1.5, maybe not NV21 format.");

				return;
			}

			/**
			 * 设置数据到Buffer，并向编码器提交。
			 */
			inputBuffers[bufferIndex].clear();
			inputBuffers[bufferIndex].put(data,0,data.length);
			surfaceView.encoder.queueInputBuffer(bufferIndex,
					0,
					data.length,
					System.nanoTime() / 1000,  // nanosecond to microsecond
					0);
		}
		else
		{
			Log.e("CamSurfaceView", "No buffer available! bufferIndex=" + bufferIndex);
		}
	}
}
