/*
 * Wraps one process-wide AVC decoder that draws decoded frames onto a Surface. The expected order
 * is getInstance, configure with a surface and size, startDecoder, then repeated decodeVideo calls
 * from the thread that receives stream data, and finally stopDecoder, which resets the codec so
 * configure must run again before the next start. startDecoder launches a render thread that loops
 * over drainOutputBuffer, releasing each ready frame to the surface and reporting a frame rate to
 * the listener. The feeding thread and stopDecoder share stateLock so input is not queued while
 * the codec is being flushed.
 */
package com.huawei.ahdp.session.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.session.VmActivity;
import com.huawei.ahdp.utils.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.LinkedList;

/**
 * 解码器封装类
 *
 */
public class MediaCodecProxy implements LibHDP.CodecListener {
    /**
     * 解码器实例对象
     */
    private static MediaCodecProxy instance;

    /**
     * 解码器对象
     */
    private MediaCodec codec = null;

    /**
     * 解码器启动状态
     */
    private boolean started = false;

    /**
     * True from construction and after stopDecoder, false once startDecoder runs; it makes a
     * repeated stopDecoder return early before touching the render thread or the codec.
     */
    private boolean stopped = false;

    /**
     * True while the codec holds a configuration, that is after configure and before reset.
     */
    private boolean configured = false;

    /**
     * 待解码数据格式
     */
    private MediaFormat format = null;

    /**
     * Thread running RenderRunnable; a new one is created by each startDecoder and joined by
     * stopDecoder.
     */
    private Thread renderThread = null;

    /**
     * Loop condition for the render thread: it starts true so no drain loop runs before
     * startDecoder, is set false just before the thread starts and true again by stopDecoder;
     * volatile so the render thread sees the change.
     */
    private volatile boolean renderStopRequested = true;

    /**
     * Guards started and stopped as read by decodeVideo on the feeding thread, and its input
     * calls on the codec, so stopDecoder cannot flush the codec while input is queued.
     */
    private final Object stateLock = new Object();

    /**
     * 视频数据输入缓冲区
     */
    private ByteBuffer[] inputBuffers = null;

    /**
     * Wait used by both the input and the output dequeue, 5000 µs or 5 ms, so neither thread
     * blocks long on the codec.
     */
    static final int BUFFER_TIMEOUT_MICROS = 5000;

    // 回调界面FPS
    private LibHDP.UiListener fpsListener = null;
    /**
     * Render times of recent frames, newest first; created lazily and only touched by the render
     * thread inside drainOutputBuffer.
     */
    private LinkedList<Long> frameTimes = null;

    /**
     * 私有构造函数
     */
    private MediaCodecProxy() {
        if (codec != null) {
            Log.w("MediaCodecProxy", "MediaCodec Init Already");
            return;
        }
        try {
            // The fixed-name decoder is tried first; a null result falls back to any decoder for
            // video/avc.
            codec = MediaCodecFactory.createHisiDecoder();
            if (null == codec) {
                codec = MediaCodec.createDecoderByType("video/avc");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.v("MediaCodecProxy", "create the decoder success.");

        // Initial format is 3840x2160; the codec is not configured yet, so the first configure
        // call configures it at any size.
        format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 3840, 2160);
        started = false;
        // Marking the proxy stopped makes stopDecoder return early if it is called before the
        // first start.
        stopped = true;
    }

    /**
     * 单例方式获取MediaCodec代理类对象
     *
     * @return MediaCodecProxy 返回对应的对象
     */
    public static MediaCodecProxy getInstance() {
        // Lazily builds the single proxy, which creates its codec once; later calls return the
        // same object and codec.
        if (instance == null) {
            instance = new MediaCodecProxy();
        }
        return instance;
    }

    class RenderRunnable implements Runnable {
        /**
         * 解码并渲染(显示)线程
         * 执行解码数据缓冲区的轮询刷新
         */
        @Override
        public void run() {
            // Each pass waits up to 5 ms for output, so after stopDecoder sets the flag the loop
            // exits within about one timeout plus the current drain.
            while (!renderStopRequested) {
                drainOutputBuffer(true);
            }
            Log.i("MediaCodecProxy", "RenderRunnable exit success");
        }
    }

    /**
     * codec.start needs a configured codec, so configure must have succeeded first; a second call
     * while started only logs a warning.
     */
    public void startDecoder() {
        if (codec == null) {
            Log.e("MediaCodecProxy", "mDeocder is null, when startDecoder");
            return;
        }
        if (started) {
            Log.w("MediaCodecProxy", "mDecoder already start");
            return;
        }
        codec.start();
        // The input buffer array is fetched after start, and decodeVideo indexes it with each
        // dequeued input index.
        inputBuffers = codec.getInputBuffers();
        renderStopRequested = false;
        RenderRunnable runnable = new RenderRunnable();
        renderThread = new Thread(runnable);
        renderThread.start();
        Log.i("MediaCodecProxy", "render thread start success");

        // started is published last and under the lock, so decodeVideo keeps waiting until both
        // the codec and the render thread are running.
        synchronized (stateLock) {
            started = true;
            stopped = false;
        }
        Log.i("MediaCodecProxy", "MediaCodec Start success");
    }

    public void setFpsListener(LibHDP.UiListener listener) {
        fpsListener = listener;
        Log.i("MediaCodecProxy", "fps listener " + listener);
    }

    /**
     * 送显视频数据,解码
     *
     * @param buf  解码数据缓冲区
     * @param len  解码数据长度
     */
    public void decodeVideo(byte[] buf, int len) {
        // submit ends true only when a frame was queued or len was zero; a zero-length frame
        // queues nothing but still ends the loop.
        boolean submit = false;

        // discard video frame if still not start if exceed 50 seconds
        for (int i = 0; i < 1000; i++) {
            submit = true;

            boolean decoderNotReady = false;
            if (codec == null) {
                decoderNotReady = true;
            } else {
                synchronized (stateLock) {
                    if (!started) {
                        decoderNotReady = true;
                    }
                }
            }

            if (decoderNotReady) {
                submit = false;
                Log.i("MediaCodecProxy", "submit data decoderNotReady ");
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if (len == 0) {
                Log.e("MediaCodecProxy", "submit data len = 0");
            } else {
                // started is read again under the lock because stopDecoder may clear it after the
                // first check; holding the lock through queueInputBuffer keeps flush from running
                // while input is being copied.
                synchronized (stateLock) {
                    if (!started) {
                        submit = false;
                    } else {
                        // Waits at most 5 ms; if no buffer frees up the pass fails without
                        // sleeping, so 1000 such passes add up to about 5 s before the process
                        // exits.
                        int inputBufIndex = codec.dequeueInputBuffer(BUFFER_TIMEOUT_MICROS);
                        if (inputBufIndex >= 0) {
                            ((Buffer) inputBuffers[inputBufIndex]).clear();
                            // len must not exceed the input buffer's remaining space after clear,
                            // or put throws BufferOverflowException.
                            inputBuffers[inputBufIndex].put(buf, 0, len);
                            long presentationTimeMs = 0;

                            // nanoTime divided by 1000 gives microseconds, the unit
                            // queueInputBuffer takes for the presentation time.
                            presentationTimeMs = System.nanoTime() / 1000;

                            codec.queueInputBuffer(inputBufIndex, 0, len, presentationTimeMs, 0);
                        } else {
                            submit = false;
                            Log.e("MediaCodecProxy", "decoder dequeueInputBuffer timeout");
                        }
                    }
                }
            }
            if (submit) {
                break;
            }
        }

        if (!submit) {
            Log.e("MediaCodecProxy", "++++++++++++FATAL decodeVideo discard timeout+++++++++++++");
            // After every retry has failed the whole process exits with status 0.
            System.exit(0);
        }
    }

    /**
     * 配置解码参数
     *
     * @param surface 显示视频的surface
     * @param width    视频宽度
     * @param height   视频高度
     * @return 配置成功或失败
     */
    public boolean configure(Surface surface, int width, int height) {
        // Returns false when surface or codec is null. A configured codec at an unchanged size
        // returns true without being touched. Otherwise a started codec is stopped first, and the
        // caller must call startDecoder again.
        Log.i("MediaCodecProxy", "configure width " + width + " height " + height);
        MediaFormat newFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        if (surface == null) {
            Log.e("MediaCodecProxy", "surface is null, return false");
            return false;
        }
        if (codec != null) {
            // Reconfiguring is skipped only when configured and the size matches: configure(s,
            // 1920, 1080) twice returns true the second time without stopping, but after
            // stopDecoder configured is false and the same size configures again.
            if (configured && format.getInteger(MediaFormat.KEY_WIDTH) == width
                    && format.getInteger(MediaFormat.KEY_HEIGHT) == height) {
                Log.i("MediaCodecProxy", "MediaFormat is same configure return true");
                return true;
            } else {
                format = newFormat;
                if (started) {
                    // A running codec cannot be configured, so it is stopped first, which also
                    // resets it to the unconfigured state that configure requires.
                    stopDecoder();
                }
                codec.configure(format, surface, null, 0);
                configured = true;
            }
        } else {
            Log.e("MediaCodecProxy", "mDecoder is null, return false");
            return false;
        }
        return true;
    }

    /**
     * 停止解码
     */
    public void stopDecoder() {
        // started is cleared first, even when the proxy is already stopped, so the feeding thread
        // stops queueing before anything else changes.
        synchronized (stateLock) {
            started = false;
        }
        if (codec == null) {
            Log.e("MediaCodecProxy", "mDeocder is null, when stopDecoder");
            return;
        }
        if (stopped) {
            Log.w("MediaCodecProxy", "mDecoder already stop");
            return;
        }
        renderStopRequested = true;
        try {
            // Interrupting and then joining for at most 500 ms lets the stop continue even if the
            // render thread has not yet left its current drain.
            renderThread.interrupt();
            renderThread.join(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.i("MediaCodecProxy", "stop render thread success");

        // 清空解码残存数据
        codec.flush();
        // reset returns the codec to its uninitialized state, so configured is cleared and the
        // next startDecoder must follow a new configure.
        codec.reset();
        configured = false;
        started = false;
        stopped = true;
        Log.i("MediaCodecProxy", "MediaCodec Stop success");
    }

    /**
     * 弹出渲染(解码)输出缓冲区
     */
    private int drainOutputBuffer(boolean render) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Non-negative results are output buffer indexes; negative ones are the info codes handled
        // in the switch below.
        int result = codec.dequeueOutputBuffer(info, BUFFER_TIMEOUT_MICROS);
        if (result >= 0) {
            // Passing true renders the buffer to the configured surface as it is released.
            codec.releaseOutputBuffer(result, true);
            if (frameTimes == null) {
                frameTimes = new LinkedList<Long>();
            }

            // 统计帧率
            long timeNow = System.currentTimeMillis();
            // New times go at the head, so the tail always holds the oldest entry and trimming
            // works from the end.
            frameTimes.addFirst(timeNow);
            Long tail = frameTimes.peekLast();
            if (tail != null) {
                // 保留最近2秒钟的帧
                while ((timeNow - tail) > 2000) {
                    frameTimes.removeLast();
                    tail = frameTimes.peekLast();
                    if (tail == null) {
                        break;
                    }
                }
                // Example: with 59 times left within 2000 ms, frames is 60 and fps is 30; division
                // truncates, so 60 entries also give 30.
                int frames = frameTimes.size() + 1;
                // 2秒钟内的总帧数除以2，获得帧率
                int fps = frames / 2;
                // fpsListener is read once so the null check and the call use the same reference;
                // the call casts it to VmActivity, so a listener of any other class throws
                // ClassCastException.
                LibHDP.UiListener listener = fpsListener;
                if (listener != null) {
                    ((VmActivity) listener).onFpsUpdated(fps);
                }
            }
        } else {
            switch (result) {
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    // no output available yet
                    break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    Log.i("MediaCodecProxy", "releaseOutputBuffer INFO_OUTPUT_BUFFERS_CHANGED");
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    // The new output format is only logged; nothing in this class depends on it.
                    MediaFormat newFormat = codec.getOutputFormat();
                    Log.i("MediaCodecProxy", "format changed: " + newFormat.toString());
                    break;
                case MediaCodec.BUFFER_FLAG_END_OF_STREAM:
                    Log.i("MediaCodecProxy", "releaseOutputBuffer BUFFER_FLAG_END_OF_STREAM");
                    break;
                default:
                    break;
            }
        }
        return result;
    }
}
