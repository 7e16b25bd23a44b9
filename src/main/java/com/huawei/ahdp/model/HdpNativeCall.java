/*
 * Loads the AhdpCore and AhdpDecoder native libraries through a lazily created singleton and
 * relays events from its private static callbacks to registered listeners. The listeners live in
 * static fields, so the last one set through any instance receives the events, and an event with
 * no listener registered is dropped. H.264 frames go to the codec listener held by SessionState.
 * Close events go to both the native-VM and cloud-client listeners, and running-app lists go to
 * the SBC app listener.
 */
package com.huawei.ahdp.model;

import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.session.decoder.MediaCodecProxy;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.wi.cs.AppModel;

import java.util.List;

public class HdpNativeCall {

    private static final String TAG = "HdpNativeCall";
    private static HdpNativeCall mInstance = null;
    private static NativeVmListener mNativeVmListener;
    private static CloudClientListener mCloudClientListener;
    private static SbcAppListener mSbcAppListener;

    /**
     * A failed library load is logged and swallowed, so getInstance still returns an instance.
     */
    private HdpNativeCall() {
        try {
            Log.i(TAG, "Being load AhdpCore and AhdpDecoder");
            System.loadLibrary("AhdpCore");
            System.loadLibrary("AhdpDecoder");
        } catch (UnsatisfiedLinkError e) {
            android.util.Log.e(TAG, "load Library Failed:" + e.toString());
        }
    }

    /**
     * Creates the instance on the first call; the class lock covers the creation step.
     */
    public static HdpNativeCall getInstance() {
        if (null == mInstance) {
            synchronized (HdpNativeCall.class) {
                if (null == mInstance) {
                    mInstance = new HdpNativeCall();
                }
            }
        }

        return mInstance;
    }

    // callbacks
    private static void onH264DataArrived(byte[] dataBuffer, int dataLen) {
        // Waits for a codec listener for up to 150 attempts with 20 ms sleeps, about 3 s in total;
        // if none appears, the frame is dropped.
        for (int sleep = 0; sleep < 150; ++sleep) {
            LibHDP.CodecListener codecListener = SessionState.getInstance().getCodecListener();

            // The registered codec listener must be a MediaCodecProxy; any other implementation
            // throws ClassCastException here.
            if (null != codecListener) {
                ((MediaCodecProxy) codecListener).decodeVideo(dataBuffer, dataLen);
                return;
            }

            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.i(TAG, "sleep counter " + sleep);
        }
    }

    private static void onHdpClose(int ret, int type) {
        // Both listeners receive the same close event, the native-VM listener first.
        if (null != mNativeVmListener) {
            mNativeVmListener.onClose(ret, type);
        }

        if (null != mCloudClientListener) {
            mCloudClientListener.onClose(ret, type);
        }
    }

    private static int onRequestPermission(int type) {
        if (null != mNativeVmListener) {
            return mNativeVmListener.onRequestPermission(type);
        }
        // -1 is the answer when no native-VM listener is registered.
        return -1;
    }

    private static void onStartVmWindow() {
        Log.i(TAG, "onStartVmWindow begin... mCloudClientListener: " + mCloudClientListener);

        if (null != mCloudClientListener) {
            mCloudClientListener.onStartVmWindow();
        }
    }

    private static void onUpdateCursor(Object data, int width, int height, boolean isShowCursor) {
        if (null != mNativeVmListener) {
            mNativeVmListener.onUpdateCursor(data, width, height, isShowCursor);
        }
    }

    private static void onUpdateFps(int fps) {
        if (null != mNativeVmListener) {
            mNativeVmListener.onUpdateFps(fps);
        }
    }

    private static void onUpdateGesturePenCap(int type, int param) {
        if (null != mNativeVmListener) {
            mNativeVmListener.onUpdateGesturePenCap(type, param);
        }
    }

    private static void onUpdateNetworkDelay(int msTime) {
        if (null != mNativeVmListener) {
            mNativeVmListener.onUpdateNetworkDelay(msTime);
        }
    }

    private static void onUpdateRunningAppList(int msgType, List<AppModel> appModelList) {
        Log.i(TAG, "msgType: " + msgType + ", appModelList size: " + (null == appModelList ? null : appModelList.size()));

        if (null != mSbcAppListener) {
            mSbcAppListener.onUpdateRunningAppList(msgType, appModelList);
        }
    }

    // interface
    public void setCloudClientListener(CloudClientListener cloudClientListener) {
        Log.i(TAG, "SetCloudClientListener... mCloudClientListener: " + cloudClientListener);
        // Each setter replaces the single static listener of its kind; passing null stops delivery
        // of those events.
        mCloudClientListener = cloudClientListener;
    }

    public void setNativeVmListener(NativeVmListener listener) {
        mNativeVmListener = listener;
    }

    public void setSbcAppListener(SbcAppListener listener) {
        mSbcAppListener = listener;
    }

    public interface NativeVmListener {
        void onClose(int type, int reasonCode);
        void onUpdateCursor(Object objCursor, int x, int y, boolean isShowCursor);
        void onUpdateFps(int fps);
        void onUpdateNetworkDelay(int delayTime);
        void onUpdateGesturePenCap(int gestureType, int gestureEnable);
        int onRequestPermission(int permission);
    }

    public interface CloudClientListener {
        void onClose(int ret, int type);
        void onStartVmWindow();
    }

    public interface SbcAppListener {
        void onUpdateRunningAppList(int msgType, List<AppModel> appModelList);
    }
}
