/*
 * Runs a background thread that drains encoded H.264 output from a MediaCodec and hands each frame
 * to SessionState for its camera. start() launches the thread once, and stop() interrupts it and
 * waits up to a second. The loop polls with a 100 ms timeout and copies each output buffer into a
 * single reused byte array. It sends only when a frame was copied.
 */
package com.huawei.ahdp.camera;

import android.media.MediaCodec;

import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.utils.Log;

import java.nio.ByteBuffer;

/**
 * Extracts encoded H264 frames from the MediaCodec and sends them
 * to the server.
 */
public class H264StreamSender implements Runnable
{
    private int cameraDeviceId = -1;
    private Thread thread = null;
    
    private int bufferSize = 0;
    protected byte buffer[] = null;
    
    // Encoder
    private MediaCodec codec = null;
    private MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private ByteBuffer[] outputBuffers = null;
    private ByteBuffer outputBuffer = null;
    
    public H264StreamSender(MediaCodec encoder, int cameraDeviceId, int width, int height)
    {
        this.codec = encoder;
        this.cameraDeviceId = cameraDeviceId;
        
        // Example: 640x480 gives 921600 bytes; a frame larger than this is not copied or sent.
        bufferSize = width * height * 3;
        buffer = new byte[bufferSize];
    }
    
    public void start()
    {
        // A second call does nothing while a thread is set.
        if (thread == null)
        {
            thread = new Thread(this);
            thread.start();
        }
    }

    public void stop()
    {
        if (thread != null)
        {
            thread.interrupt();
            try
            {
                thread.join(1000);
            }
            catch (InterruptedException e) {e.printStackTrace();}
            // The thread is cleared even when the join timed out.
            thread = null;
        }
    }
    
    @Override
    public void run()
    {
        int length = 0;
        int bufferIndex;
        if (codec != null)
        {
            Log.d("H264StreamSender", "H264 packetizer started !");

            outputBuffers = codec.getOutputBuffers();
            // The 100 ms dequeue timeout bounds how long the loop takes to notice an interrupt
            // from stop().
            while (!Thread.interrupted())
            {
                length = 0;
                bufferIndex =
                    codec.dequeueOutputBuffer(bufferInfo, 100000); /** 阻塞等待 */

		if (bufferIndex >= 0)
                {
                       // The index refers to the array refreshed on INFO_OUTPUT_BUFFERS_CHANGED
                       // below.
                       outputBuffer = outputBuffers[bufferIndex];
                       outputBuffer.position(0);

                		/**
				 * We have an encoded frame, let's send it
				 */
				if (bufferInfo.size <= bufferSize)
                       {
	                		/**
					 * 帧长度小于数组长度，如果长可能丢帧
					 * get 接口会把所有的buffer数据取出来。
					 */
		    			outputBuffer.get(buffer, 0, bufferInfo.size);

		    			/**
					 * 返回给编码器，以便重用buffer。
					 */
		    			codec.releaseOutputBuffer(bufferIndex, false);
					// length stays 0 for an oversized frame, so nothing is sent for it.
					length = bufferInfo.size;
				}
                }
                else if (bufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
                {
                    // The old array no longer matches the indices the codec returns, so it is
                    // fetched again.
                    outputBuffers = codec.getOutputBuffers();
                }
                else if (bufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER)
                {

                }
                else
                {
                    Log.e("H264StreamSender", "sendCodec failed! bufferIndex=" + bufferIndex);
                }

		/**
		 * send code steam to remote server.
		 */
		if (length > 0)
		{
			// The same array is overwritten on the next iteration; only its first length bytes
			// belong to this frame.
			SessionState.getInstance().sendCameraBuffer2Server(cameraDeviceId, length, buffer);
		}
            }
            Log.d("H264StreamSender", "H264 packetizer stopped !");
        }
    }
}
