/*
 * Declares static native calls that set a keystore path, report clipboard changes and convert
 * between String and byte[], each with an explicit buffer length.
 */
package com.huawei.ahdp.model;

public class HdpPluginNatives {
    public static native void nHdpSetKeystorePath(String nativeKeystorePath);

    public static native void nHdpClipboardChanged(byte[] clipboardData, int clipboardType);

    public static native byte[] nHdpCbbEncode(String inBuffer, int inBufferLen);

    public static native String nHdpCbbDecode(byte[] inBuffer, int inBufferLen);
}
