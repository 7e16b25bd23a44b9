/*
 * Groups the data holders and static native entry points that pass input, display surfaces,
 * settings and client start/stop calls to native code. DisplaySettings, HdpSettings and
 * InputMouseData are mutable holders filled through setters and then handed over whole to
 * nHdpSetDisplaySettings, nHdpSetHdpSettings and nHdpInputMouseEvent. The class has only static
 * members and a private constructor, so it is never instantiated. The native methods have no Java
 * body, and calling one before a loaded library provides it throws UnsatisfiedLinkError.
 */
package com.huawei.ahdp.model;

import android.view.Surface;

import java.util.List;

/**
 * HDP与本地JNI交互的方法
 */
public class HdpNatives {

    /**
     * The three lock flags are distinct powers of two, so they combine with bitwise OR: caps lock
     * plus num lock is 1 | 2 = 3, and all three together give 7.
     */
    public static final int CAPS_LOCK_ON = 1;

    public static final int NUM_LOCK_ON = 2;

    public static final int SCROLL_LOCK_ON = 4;

    /**
     * Private so the class cannot be instantiated; every member is used statically.
     */
    private HdpNatives() {

    }

    /**
     * Holds display size, density and decoder choices, and is passed whole to
     * nHdpSetDisplaySettings; the fields are package-private and default to 0 or false until set.
     */
    public static class DisplaySettings {

        int width;

        int height;

        boolean useMediaCodec;

        int density;

        boolean useHwH264Decode;

        boolean useHwH265Decode;


        public int getDensity() {
            return density;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public boolean isUseMediaCodec() {
            return useMediaCodec;
        }

        public void setDensity(int density) {
            this.density = density;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        /**
         * The two hardware decode flags have setters but no getters, so Java code outside the
         * package can write them but not read them back.
         */
        public void setUseHwH264Decode(boolean useHwH264Decode) {
            this.useHwH264Decode = useHwH264Decode;
        }

        public void setUseHwH265Decode(boolean useHwH265Decode) {
            this.useHwH265Decode = useHwH265Decode;
        }

        public void setUseMediaCodec(boolean useMediaCodec) {
            this.useMediaCodec = useMediaCodec;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }

    /**
     * 该类中定义的所有成员变量将通过JNI传递给本地层
     */
    public static class HdpSettings {

        /**
         * netType is set to 0 explicitly; the other int fields also start at 0 and the String
         * fields at null, and a field never set keeps that value when the object is handed to
         * nHdpSetHdpSettings.
         */
        private int netType = 0;

        private String proxyHostname;

        private String proxyCredentials;

        private String vagCertPath;

        private int proxyPort;

        /**
         * Kept as an int rather than a boolean, like the share-screen flags below, so the value is
         * passed on exactly as the caller set it.
         */
        private int proxyEnable;

        private int shareScreenEncryptedEnable;

        private int shareScreenRecepEnable;

        private int shareScreenAutoconnEnable;

        private int shareScreenReuse;

        private String teacherTcIp;

        /**
         * Package-private with setters only, the same as the decode flags in DisplaySettings.
         */
        boolean enableFps;

        boolean enableNetDelay;

        public int getNetType() {
            return netType;
        }

        public String getProxyCredentials() {
            return proxyCredentials;
        }

        public int getProxyEnable() {
            return proxyEnable;
        }

        public String getProxyHostname() {
            return proxyHostname;
        }

        public int getProxyPort() {
            return proxyPort;
        }

        public int getShareScreenAutoconnEnable() {
            return shareScreenAutoconnEnable;
        }

        public int getShareScreenEncryptedEnable() {
            return shareScreenEncryptedEnable;
        }

        public int getShareScreenRecepEnable() {
            return shareScreenRecepEnable;
        }

        public int getShareScreenReuse() {
            return shareScreenReuse;
        }

        public String getTeacherTcIp() {
            return teacherTcIp;
        }

        public String getVagCertPath() {
            return vagCertPath;
        }

        public void setEnableFps(boolean enableFps) {
            this.enableFps = enableFps;
        }

        public void setEnableNetDelay(boolean enableNetDelay) {
            this.enableNetDelay = enableNetDelay;
        }

        public void setNetType(int netType) {
            this.netType = netType;
        }

        public void setProxyCredentials(String proxyCredentials) {
            this.proxyCredentials = proxyCredentials;
        }

        public void setProxyEnable(int proxyEnable) {
            this.proxyEnable = proxyEnable;
        }

        public void setProxyHostname(String proxyHostname) {
            this.proxyHostname = proxyHostname;
        }

        public void setProxyPort(int proxyPort) {
            this.proxyPort = proxyPort;
        }

        public void setShareScreenAutoconnEnable(int shareScreenAutoconnEnable) {
            this.shareScreenAutoconnEnable = shareScreenAutoconnEnable;
        }

        public void setShareScreenEncryptedEnable(int shareScreenEncryptedEnable) {
            this.shareScreenEncryptedEnable = shareScreenEncryptedEnable;
        }

        public void setShareScreenRecepEnable(int shareScreenRecepEnable) {
            this.shareScreenRecepEnable = shareScreenRecepEnable;
        }

        public void setShareScreenReuse(int shareScreenReuse) {
            this.shareScreenReuse = shareScreenReuse;
        }

        public void setTeacherTcIp(String teacherTcIp) {
            this.teacherTcIp = teacherTcIp;
        }

        public void setVagCertPath(String vagCertPath) {
            this.vagCertPath = vagCertPath;
        }
    }

    /**
     * Holds one mouse event for nHdpInputMouseEvent; all six fields are ints that start at 0, so
     * any field not set goes out as 0.
     */
    public static class InputMouseData {

        private int mouseEvent;

        private int mousePosMode;

        private int mouseButton;

        private int mouseData;

        private int posX;

        private int posY;

        public int getMouseButton() {
            return mouseButton;
        }

        public int getMouseData() {
            return mouseData;
        }

        public int getMouseEvent() {
            return mouseEvent;
        }

        public int getMousePosMode() {
            return mousePosMode;
        }

        public int getPosX() {
            return posX;
        }

        public int getPosY() {
            return posY;
        }

        public void setMouseButton(int mouseButton) {
            this.mouseButton = mouseButton;
        }

        public void setMouseData(int mouseData) {
            this.mouseData = mouseData;
        }

        public void setMouseEvent(int mouseEvent) {
            this.mouseEvent = mouseEvent;
        }

        public void setMousePosMode(int mousePosMode) {
            this.mousePosMode = mousePosMode;
        }

        public void setPosX(int posX) {
            this.posX = posX;
        }

        public void setPosY(int posY) {
            this.posY = posY;
        }
    }

    public static native void nHdpInputInsertUnicode(short hdpKey, int action);

    public static native void nHdpInputMouseEvent(InputMouseData data);

    /**
     * The contact list is a raw List, so the compiler does not check its element type and the
     * native side receives whatever objects the caller put in it.
     */
    public static native void nHdpInputTouchEvent(List contactList, float deltaX, float deltaY);

    public static native void nHdpSendLanguageInfo(int imeStatus);

    public static native void nHdpCreateMainSurface(Surface surface);

    public static native void nHdpInputKeyboardEvent(int key, int caps, int action);

    public static native void nHdpReleaseMainSurface();

    /**
     * SessionState calls this when it has no native session handle, instead of its own per-session
     * call.
     */
    public static native void nHdpInputCtrlAltDel();

    /**
     * SessionState also calls this when it has no session handle; backCount is passed through
     * unchanged.
     */
    public static native void nHdpInputBackSpace(int backCount);

    public static native void nStartHdpClient(String hdpUrl);

    /**
     * Unlike the other calls here it returns a boolean, so the caller can find out whether the
     * resolution change succeeded.
     */
    public static native boolean nHdpChangeResolution(int width, int height);

    public static native void nStartHdpApp(String reserved);

    public static native void nStopHdpClient();

    public static native void nHdpSetHdpSettings(HdpSettings hdpSetting);

    public static native void nHdpSetDisplaySettings(DisplaySettings displaySettightings);

    public static native void nPostAppWindowEvent(int param1, int param2);
}
