/*
 * Forwards clipboard data that native code delivers to a single Java listener. Native code calls
 * the private static onSetClipboardData, which hands the bytes to whatever ClipboardListener was
 * last registered through SetClipboardListener; when none is registered the data is dropped.
 * onEnumCamera only logs.
 */
package com.huawei.ahdp.model;

import android.util.Log;

/**
 * 该类描述访问下层接口的索引类
 */
public class HdpPluginNativeCall {
    private static final String TAG = "HdpPluginNative";

    /**
     * Static, so registering through any instance replaces the listener for all of them, and
     * passing null stops delivery.
     */
    private static ClipboardListener clipboardListener;

    private static HdpPluginNativeCall mInstance;

    public interface ClipboardListener {
        /**
         * 设置剪切板数据
         *
         * @param data byte数据
         */
        void onSetClipboardData(byte[] data);
    }

    /**
     * 该方法将在JNI中调用
     */
    private static void onEnumCamera() {
        Log.i(TAG, "onEnumCamera begin.");
    }

    /**
     * 返回唯一实例
     *
     * @return 唯一实例
     */
    public static HdpPluginNativeCall getInstance() {
        // Lazy singleton: the null check is repeated inside the lock so that two threads racing
        // here still create only one instance.
        if (mInstance == null) {
            synchronized (HdpPluginNativeCall.class) {
                if (mInstance == null) {
                    mInstance = new HdpPluginNativeCall();
                }
            }
        }

        return mInstance;
    }

    /**
     * 该方法将在JNI中调用
     */
    private static void onSetClipboardData(byte[] clipboardData) {
        // Reading the field into a local first means a concurrent change between the null check
        // and the call cannot swap in a null listener.
        ClipboardListener listener = clipboardListener;
        if (listener != null) {
            listener.onSetClipboardData(clipboardData);
        }
    }

    /**
     * 设置剪切板数据回调
     *
     * @param clipboardListener 剪切板监听器
     */
    public void SetClipboardListener(ClipboardListener clipboardListener) {
        HdpPluginNativeCall.clipboardListener = clipboardListener;
    }
}
