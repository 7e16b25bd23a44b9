/*
 * Bridges the app and a native library that runs a remote session: public static wrappers pass
 * calls through to native methods, and the private static on* methods carry events the other way,
 * to app listeners. Many wrappers take a native handle from newInstance and return early, with
 * false or nothing, when it is 0, so calling them with no live instance does nothing. Callbacks
 * that forward an event fetch the matching listener from the SessionState singleton at call time,
 * do nothing when it is null, and cast it to a concrete class such as VmActivity, so the
 * registered object must be of that class. A few static fields hold state shared across calls: the
 * pen-support flag, the VM and app list responses and a domain string.
 */
package com.huawei.ahdp.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Surface;

import com.huawei.ahdp.AhdpApplication;
import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.session.VmActivity;
import com.huawei.ahdp.session.decoder.MediaCodecProxy;
import com.huawei.ahdp.session.operate.VmOperateImplV1;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.wi.cs.GetVMListRsp;
import com.huawei.ahdptc.session.UsbInfo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * NDK library APIs
 *
 */
public class LibHDP {
    /**
     * The four device constants are distinct powers of two (1, 2, 4, 8), so each occupies its own
     * bit of an int such as the one setDeviceType takes.
     */
    public static final int DEVICE_FA = 1;

    public static final int DEVICE_CP = 2;

    public static final int DEVICE_TC = 4;

    public static final int DEVICE_ZT3200 = 8;

    /**
     * Status codes for callers: 0 means success and -1 means failure.
     */
    public static final int hdp_success = 0;

    public static final int hdp_fail = -1;

    public static final int SESSION_STATE_LOCK_SCREEN = 7;

    public static final int SESSION_STATE_UNLOCK_SCREEN = 8;

    /**
     * Public mutable static; any code in the process can read or overwrite it, so writes from
     * different threads are not coordinated here.
     */
    public static boolean isCloseDone = true;

    public static String keyStore_path = null;

    public static String keyStore_pass = null;

    private static final String TAG = "LibHDP";

    /**
     * Written by both setServerPenSupport and onServerPenCap; whichever runs last wins.
     */
    private static boolean mServerPenSupport;

    /**
     * Shared VM list response, replaced wholesale by setVmListRsp; readers get whatever reference
     * was stored most recently, possibly null.
     */
    private static GetVMListRsp vmListRsp = null;

    /**
     * App list response, kept apart from vmListRsp but prepared the same way by setAppListRsp.
     */
    private static GetVMListRsp appListRsp = null;

    /**
     * Domain string held only for getDomain; nothing in this class reads it otherwise.
     */
    private static String wiDomain;

    /**
     * Creates a native instance and returns its handle; the Java wrappers treat a handle of 0 as
     * no instance.
     */
    private static native long nHdpNew(boolean sessionReliable);

    private static native void nHdpFree(long instance);

    private static native void nHdpSetHdpSettings(boolean printerFlag, int mutipleMonitorMode);

    private static native void nHdpSetPingLogPath(String path);

    private static native void nHdpSetMountPathList(String[] mountPathList);

    private static native void nHdpEnableFps(long instance, boolean open);

    private static native void nHdpSetConnectionInfo(long instance, int length, String information);

    private static native void nHdpSetConnectionInfoLong(long instance, String protocol, String mode, String route,
        String hostname);

    private static native void nHdpConnect(long instance, boolean autoReconnectFlag);

    private static native void nHdpReconnect(long instance);

    private static native void nHdpStart(long instance);

    private static native void nHdpStop(long instance);

    private static native void nHdpSetDisplayInfo(long instance, int width, int height, double parameter);

    private static native void nHdpSetAppInfo(long instance);

    private static native void nHdpSendCtrlAltDel(long instance);

    private static native void nHdpNotifyMouseMessage(long instance, int flag, int parameterOne, int parameterTwo,
        int wheelDelta, int xButton);

    private static native void nHdpNotifyKeyboardMessage(long instance, int parameterOne, int parameterTwo);

    private static native void nHdpNotifyJoyPadMessage(long instance, int parameterOne, int parameterTwo,
        int parameterThree, int parameterFour, int parameterFive);

    private static native void nHdpNotifyJoyStickInfo(int parameterOne, int parameterTwo, int parameterThree,
        int parameterFour, int parameterFive, int parameterSix, int parameterSeven);

    private static native void nHdpInjectTouchToServer(long instance, List parameterOne, float parameterTwo,
        float parameterThree);

    private static native void nHdpInitUsbShare(boolean open);

    private static native void nHdpSetEnableUsbShare(boolean open);

    private static native void nHdpSetMainSurface(long instance, Surface surface, boolean leftToRight);

    private static native void nHdpRemoveMainSurface(long instance);

    private static native void nHdpSetDeviceType(int deviceType);

    private static native void nHdpSendLanguageInfo(long instance, int languageInfo);

    private static native void nHdpShowRemoteAppCenter(String temporaryCode);

    private static native boolean nHdpSendPrinterList(int flag, String configInfo);

    private static native boolean nHdpSendCameraList(int supportCamera, String resolutionInfo);

    private static native void nHdpSendCameraBuffer(int width, int height, byte[] buffer);

    private static native void nHdpDropDecoder(long instance);

    private static native boolean nHdpChangeResolution(long instance, int maxWidth, int maxHeight);

    private static native void nHdpSetRailWindowActive(long instance, int res);

    private static native void nHdpStartRailApp(long instance, String alias);

    private static native void nHdpGetRunningAppList(long instance);

    private static native void nHdpSendUsbEncoderBuffer(byte[] buffer, int size);

    private static native void nHdpSetEnableHwDecode(boolean decode);

    private static native void nHdpSetVagCertPath(String path);

    private static native void nHdpSendInternalStorageName(String result);

    private static native void nHdpSendClassifyTypeList(String[] exts);

    private static native void nHdpSendClassifyFile(String classify, boolean keep);

    private static native void nHdpSendDeviceName(String result);

    private static native void nHdpSendUnmountPathInfo(String path);

    private static native void nHdpSetReconnectFlag(boolean useOldKeyboard);

    private static native void nHdpRequestCaretStatus(long mainWindow, int caretStatus);

    private static native void nHdpRequestCaretInfo(long mainWindow, int posX);

    private static native void nHdpAuthUnlockAction(long mainWindow, String action, String username, String password,
        String domain);

    private static native void nHdpClipboardChanged(String text, int status);

    private static native void nHdpClearLastBitmap();

    private static native void nHdpSetClientInfo(long mainWindow, String cid, String aid, String ntpServer,
        String rtMode, String userInfo);

    private static native void nHdpSendBackspace(long mainWindow, int validType);

    private static native void nHdpSendWindowStatusToServer(long mainWindow, boolean status);

    private static native void nHdpInsertUnicode(long mainWindow, short input, int length);

    private static native void nHdpFetchCacheBitmap(long bmp, Bitmap in, int h, int w, boolean videoflag);

    /**
     * Empty handler: a proxy state result passed here is dropped.
     */
    public static void onProxyState(int ret) {
    }

    /**
     * Order matters: logging is set up first so the ping log path is in place, then the global
     * settings are applied, and only then is the instance created. The handle returned is what the
     * other wrappers expect as instance or mainWindow, and freeInstance releases it. Note that
     * audioMode is handed to the native settings call in its second slot.
     */
    public static long newInstance(boolean printerFlag, int audioMode) {
        initHdpLog();
        nHdpSetHdpSettings(printerFlag, audioMode);
        return nHdpNew(false);
    }

    /**
     * Writes a banner with the process id, then sets the native ping log path to the log directory
     * plus a trailing slash, for example "logs" becomes "logs/". With no log directory the native
     * path is left untouched.
     */
    private static void initHdpLog() {
        Log.v(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        Log.v(TAG, "Start Client Log: " + Process.myPid());
        Log.v(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        String logDir = Log.getLogDir();
        if (logDir == null) {
            return;
        }
        Log.v(TAG, "Set Ping log path");
        nHdpSetPingLogPath(logDir + "/");
    }

    /**
     * Releases the native instance; unlike most wrappers it does not check for 0 first, so the
     * caller decides when the handle is valid.
     */
    public static void freeInstance(long instance) {
        nHdpFree(instance);
    }

    /**
     * bufferLen travels with the array, so the native side is told how many bytes to use rather
     * than relying on the array length.
     */
    public static void sendUsbEncoderBuffer(byte[] usbEncoderBuffer, int bufferLen) {
        nHdpSendUsbEncoderBuffer(usbEncoderBuffer, bufferLen);
    }

    public static void setEnableHwDecode(boolean isEnable) {
        nHdpSetEnableHwDecode(isEnable);
    }

    /**
     * Lets the app set the flag directly; onServerPenCap can later overwrite it with the server's
     * answer.
     */
    public static void setServerPenSupport(boolean isSupport) {
        mServerPenSupport = isSupport;
    }

    public static boolean getServerPenSupport() {
        return mServerPenSupport;
    }

    /**
     * Stores the response, and when it is not null prepares it by calling setHanYuPinYin and then
     * setAppCgyName on it before anyone reads it. Passing null clears the stored list and skips
     * the preparation.
     */
    public static void setVmListRsp(GetVMListRsp response) {
        vmListRsp = response;
        if (vmListRsp != null) {
            vmListRsp.setHanYuPinYin();
            vmListRsp.setAppCgyName();
        }
    }

    public static GetVMListRsp getVmListRsp() {
        return vmListRsp;
    }

    public static void setVagCertPath(String vag_cert_path) {
        nHdpSetVagCertPath(vag_cert_path);
    }

    public static void setDeviceType(int deviceType) {
        nHdpSetDeviceType(deviceType);
    }

    /**
     * Copies the list into a String array of the same size because the native method takes an
     * array; a null list throws NullPointerException from size() before anything reaches native
     * code, and an empty list sends an empty array.
     */
    public static void setMountPathList(List<String> arrayList) {
        String[] mountPathList = new String[arrayList.size()];
        arrayList.toArray(mountPathList);
        nHdpSetMountPathList(mountPathList);
    }

    public static void setReconnectFlag(boolean useOldKeyboard) {
        nHdpSetReconnectFlag(useOldKeyboard);
    }

    public static void hdpClipboardChanged(String text, int status) {
        nHdpClipboardChanged(text, status);
    }

    public static void hdpSendUnMountPathInfo(String externalStoragePath) {
        nHdpSendUnmountPathInfo(externalStoragePath);
    }

    public static void hdpSendDeviceName(String deviceName) {
        nHdpSendDeviceName(deviceName);
    }

    public static void hdpSendInternalStorageName(String path) {
        nHdpSendInternalStorageName(path);
    }

    /**
     * Same list-to-array conversion as setMountPathList, done inline; a null list throws before
     * the native call.
     */
    public static void sendClassifyTypeList(List<String> exts) {
        nHdpSendClassifyTypeList(exts.toArray(new String[exts.size()]));
    }

    public static void sendClassifyFile(String classify, boolean keep) {
        nHdpSendClassifyFile(classify, keep);
    }

    /**
     * Convenience overload that fetches with the video flag off.
     */
    public static void fetchCacheBitmap(long bmp, Bitmap in, int h, int w) {
        fetchCacheBitmap(bmp, in, h, w, false);
    }

    /**
     * A bmp handle of 0 returns without touching the Bitmap, so the caller's bitmap keeps its old
     * pixels. Note the native call takes h before w, matching this method's parameter order.
     */
    public static void fetchCacheBitmap(long bmp, Bitmap in, int h, int w, boolean videoflag) {
        if (bmp == 0) {
            return;
        }
        nHdpFetchCacheBitmap(bmp, in, h, w, videoflag);
    }

    public static void enableFps(long mainWindow, boolean enable) {
        if (mainWindow == 0) {
            return;
        }
        nHdpEnableFps(mainWindow, enable);
    }

    public static void dropDecoder(long mainWindow) {
        nHdpDropDecoder(mainWindow);
    }

    /**
     * The handle is checked only as a guard; the native call takes no instance, so it clears one
     * shared last bitmap rather than one per window.
     */
    public static void clearLastBitmap(long mainWindow) {
        if (mainWindow == 0) {
            return;
        }
        nHdpClearLastBitmap();
    }

    /**
     * Falls back to the empty string when getPackageName throws; a null context also ends up here,
     * because the NullPointerException is caught.
     */
    public static String getAppPackageName(Context context) {
        String packageName = "";
        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * Decodes maskData as an encoded image stream; the result is null either when BitmapFactory
     * cannot decode it or when an exception is caught and logged.
     */
    public static Bitmap maskToBitmap(byte[] maskData, byte[] maskInfo) {
        try {
            return BitmapFactory.decodeStream(new ByteArrayInputStream(maskData));
        } catch (Exception e) {
            e.getMessage();
            Log.e(TAG, "Error:" + e.getMessage());
            return null;
        }
    }

    /**
     * Scales only when both factors are non-zero; a zero in either returns the input unchanged
     * instead of building an empty bitmap. Example: a 200x100 bitmap with scaleX 0.5 and scaleY 2
     * becomes 100x200, filtered because the last argument is true.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scaleX, float scaleY) {
        if (scaleX != 0.0F && scaleY != 0.0F) {
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * Base64-decodes with the DEFAULT flags and then decodes an image. Malformed Base64 throws
     * IllegalArgumentException, which is caught and turned into null; bytes that decode but are
     * not an image also yield null from BitmapFactory.
     */
    public static Bitmap stringToBitmap(String encoded) {
        try {
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    /**
     * The string length is passed along with the string, so the count is in UTF-16 chars; a null
     * hostname throws before any native call. True only means the connect request was issued with
     * auto-reconnect off; the connection outcome is not returned here.
     */
    public static boolean connect(long mainWindow, String hostname) {
        if (mainWindow == 0) {
            Log.e(TAG, "ntvPtr is null");
            return false;
        }
        nHdpSetConnectionInfo(mainWindow, hostname.length(), hostname);
        nHdpConnect(mainWindow, false);
        return true;
    }

    /**
     * A null pwd or a 0 handle returns false before any native call. The char array is turned into
     * a String just for the native call, and the four strings go to nHdpSetConnectionInfoLong in
     * this order before connecting with auto-reconnect off.
     */
    public static boolean connect(long mainWindow, String ipAddress, String port, char[] pwd,
        String domainName) {
        if (mainWindow == 0 || pwd == null) {
            return false;
        }
        nHdpSetConnectionInfoLong(mainWindow, ipAddress, port, new String(pwd), domainName);

        nHdpConnect(mainWindow, false);
        return true;
    }

    /**
     * Logs a warning and returns false without a handle; true means the reconnect request was
     * issued, not that it succeeded.
     */
    public static boolean reconnect(long mainWindow) {
        if (mainWindow == 0) {
            Log.w(TAG, "Reconnect: reconnect, but hdp instance is null.");
            return false;
        }
        nHdpReconnect(mainWindow);
        return true;
    }

    /**
     * Returns false without a handle; true only reports that the native start call was made.
     */
    public static boolean start(long instance) {
        if (instance == 0) {
            return false;
        }
        nHdpStart(instance);
        return true;
    }

    public static void stop(long instance) {
        if (instance == 0) {
            return;
        }
        nHdpStop(instance);
    }

    public static void onUsbDevDriverReady() {
        Log.v(TAG, "USB: dev driver ready");
    }

    /**
     * The policy is turned on only when dynamic USB is allowed and the version is at least 1.
     * Example: (true, 2) enables it, while (true, 0) or (false, 2) disables it.
     */
    public static void onUsbPolicyUpdate(boolean dynamicUsbFlag, int usbVersionFlag) {
        Log.v(TAG, "usb version: " + usbVersionFlag);
        if (!dynamicUsbFlag || usbVersionFlag < 1) {
            AhdpApplication.getInstance().getHwUc().setUsbPolicy(false);
        } else {
            AhdpApplication.getInstance().getHwUc().setUsbPolicy(true);
        }
    }

    /**
     * The third argument is forwarded into the native parameter declared as leftToRight, so the
     * caller's meaning of the flag is what the native side receives.
     */
    public static void setMainSurface(long instance, Surface taskWndSurface, boolean isZoomFull) {
        if (instance == 0) {
            return;
        }
        nHdpSetMainSurface(instance, taskWndSurface, isZoomFull);
    }

    public static void removeMainSurface(long instance) {

        if (instance == 0) {
            return;
        }

        nHdpRemoveMainSurface(instance);
    }

    /**
     * Guarded like the other instance calls; the three values go to the native display setup in
     * the same order they are given here.
     */
    public static void setDisplayInfo(long instance, int titleHeight, int wholeScreenHeight, double screenDpi) {

        if (instance == 0) {
            return;
        }

        nHdpSetDisplayInfo(instance, titleHeight, wholeScreenHeight, screenDpi);
    }

    public static void sendWindowStatusToServer(long instance, boolean fullScreen) {
        if (instance == 0) {
            return;
        }

        nHdpSendWindowStatusToServer(instance, fullScreen);
    }

    public static void sendCtrlAltDel(long instance) {
        if (instance == 0) {
            return;
        }

        nHdpSendCtrlAltDel(instance);
    }

    public static void sendBackspace(long instance, int keyCode) {

        if (instance == 0) {
            return;
        }

        nHdpSendBackspace(instance, keyCode);
    }

    public static void showRemoteAppCenter(String code) {
        nHdpShowRemoteAppCenter(code);
    }

    public static void sendLanguageInfo(long instance, int languageType) {
        if (instance == 0) {
            return;
        }
        nHdpSendLanguageInfo(instance, languageType);
    }

    /**
     * The handle is only checked, not passed on; with a handle the result is whatever the native
     * call reports, and without one it is false.
     */
    public static boolean sendPrinterList(long instance, int printerNum, String printerList) {
        if (instance == 0) {
            return false;
        }
        return nHdpSendPrinterList(printerNum, printerList);
    }

    public static boolean sendCameraList(long instance, int cameraNum, String cameraList) {
        if (instance == 0) {
            return false;
        }
        return nHdpSendCameraList(cameraNum, cameraList);
    }

    /**
     * Like sendPrinterList, the handle only gates the call: it is not passed on, and the other
     * three arguments are forwarded in their given order.
     */
    public static void sendCameraBuffer(long instance, int len, int rotation, byte[] buffer) {
        if (instance == 0) {
            return;
        }
        nHdpSendCameraBuffer(len, rotation, buffer);
    }

    /**
     * Returns false without a handle, otherwise the native result, so the caller can tell a
     * refused resolution change from a missing instance only by the handle it holds.
     */
    public static boolean changeResolution(long instance, int maxWidth, int maxHeight) {
        if (instance == 0) {
            return false;
        }
        return nHdpChangeResolution(instance, maxWidth, maxHeight);
    }

    public static void setRailWindowActive(long instance, int res) {
        if (instance == 0) {
            return;
        }
        nHdpSetRailWindowActive(instance, res);
    }

    /**
     * Also skips a null alias, so a missing app alias never reaches native code.
     */
    public static void startRailApp(long instance, String alias) {

        if (instance == 0 || alias == null) {
            return;
        }

        nHdpStartRailApp(instance, alias);
    }

    public static void getRunningAppList(long instance) {
        if (instance == 0) {
            return;
        }
        nHdpGetRunningAppList(instance);
    }

    public static void setAppinfo(long instance) {
        if (instance == 0) {
            return;
        }
        nHdpSetAppInfo(instance);
    }

    /**
     * Not guarded on the handle: unlike its neighbours, a 0 instance is passed straight to native
     * code.
     */
    public static void setClientInfo(long instance, String cid, String aid, String ntpServer, String rtMode,
        String userInfo) {
        nHdpSetClientInfo(instance, cid, aid, ntpServer, rtMode, userInfo);
    }

    /**
     * Same preparation as setVmListRsp, applied to the separate app list field; null clears it
     * without preparation.
     */
    public static void setAppListRsp(GetVMListRsp response) {
        appListRsp = response;
        if (appListRsp != null) {
            appListRsp.setHanYuPinYin();
            appListRsp.setAppCgyName();
        }
    }

    public static GetVMListRsp getAppListRsp() {
        return appListRsp;
    }

    public static void requestCaretStatus(long mainWindow, int caretStatus) {

        if (mainWindow == 0) {
            return;
        }

        nHdpRequestCaretStatus(mainWindow, caretStatus);
    }

    public static void requestCaretInfo(long mainWindow, int posX) {
        if (mainWindow == 0) {
            return;
        }

        nHdpRequestCaretInfo(mainWindow, posX);
    }

    /**
     * Returns early when user_name or session_id is null; user_uuid and user_id may still be null
     * when forwarded. The four strings fill the native action, username, password and domain slots
     * in that order.
     */
    public static void authUnlockAction(long mainWindow, String user_name, String session_id, String user_uuid,
        String user_id) {
        if (mainWindow == 0 || user_name == null || session_id == null) {
            return;
        }
        nHdpAuthUnlockAction(mainWindow, user_name, session_id, user_uuid, user_id);
    }

    public static void initUsbShare(boolean is) {
        nHdpInitUsbShare(is);
    }

    public static void insertUnicode(long mainWindow, short content, int length) {
        if (mainWindow == 0) {
            return;
        }

        nHdpInsertUnicode(mainWindow, content, length);
    }

    /**
     * The five ints are forwarded unchanged, in this order, into the native mouse message.
     */
    public static void notifyMouseEvent(long mainWindow, int mouseStatus, int eventTime, int usePara, int wheelDelta,
        int xButton) {
        if (mainWindow == 0) {
            return;
        }

        nHdpNotifyMouseMessage(mainWindow, mouseStatus, eventTime, usePara, wheelDelta, xButton);
    }

    public static void notifyKeyboard(long mainWindow, int type, int keyValue) {
        if (mainWindow == 0) {
            return;
        }

        nHdpNotifyKeyboardMessage(mainWindow, type, keyValue);
    }

    public static void notifyJoyPad(long mainWindow, int DirectionPad, int Joy1, int Joy2, int dwButtons1,
        int dwButtons2) {
        if (mainWindow == 0) {
            return;
        }

        nHdpNotifyJoyPadMessage(mainWindow, DirectionPad, Joy1, Joy2, dwButtons1, dwButtons2);
    }

    /**
     * Takes no handle, so joystick info is sent without checking for an instance.
     */
    public static void notifyJoyStickInfo(int channel, int x, int y, int z, int rudor, int slider, int pove) {
        nHdpNotifyJoyStickInfo(channel, x, y, z, rudor, slider, pove);
    }

    /**
     * The touch list is raw-typed and passed as-is; its element type is decided by the native
     * side. The scale factors travel with it for the native call to apply.
     */
    public static void injectTouchToServer(long mainWindow, List touchList, float scaleX, float scaleY) {
        if (mainWindow == 0) {
            return;
        }
        nHdpInjectTouchToServer(mainWindow, touchList, scaleX, scaleY);
    }

    public static void setDomain(String domain) {
        wiDomain = domain;
    }

    public static String getDomain() {
        return wiDomain;
    }

    /**
     * A null array is ignored. Each device is logged, then the array is copied into a new
     * ArrayList, since Arrays.asList gives a fixed-size view backed by the array; the USB manager
     * gets an independent, resizable list.
     */
    public static void onUsbListUpdate(UsbInfo[] usbList) {
        if (usbList == null) {
            return;
        }
        for (UsbInfo dev : usbList) {
            Log.v(TAG, "USB: dev list: " + dev);
        }
        AhdpApplication.getInstance().getHwUc().getServerUsbManager()
            .updateUsbList(new ArrayList<UsbInfo>(Arrays.asList(usbList)));
    }

    /**
     * Always true.
     */
    public static boolean getUsbOwner() {
        return true;
    }

    /**
     * Logs the handle and result, then forwards both to onConnectDone; the listener must be a
     * VmOperateImplV1 or the cast throws ClassCastException.
     */
    private static void onConnection(long instance, int result) {
        Log.v(TAG, "onConnection " + instance + " " + result);

        final EventListener eventListener = SessionState.getInstance().getEventListener();
        if (eventListener != null) {

            ((VmOperateImplV1) eventListener).onConnectDone(instance, result);
        }
    }

    private static void onStart(long instance, int result) {
        Log.v(TAG, "onStart");

        final EventListener eventListener = SessionState.getInstance().getEventListener();
        if (eventListener != null) {
            ((VmOperateImplV1) eventListener).onStartDone(instance, result);
        }
    }

    /**
     * Logs the listener before the null check, so a missing listener is visible in the log; the
     * reason goes to onCloseDone unchanged.
     */
    private static void onClose(long instance, int reason) {
        final EventListener eventListener = SessionState.getInstance().getEventListener();
        Log.i(TAG, "EventListener:" + eventListener);
        if (eventListener != null) {
            Log.i(TAG, "onCloseDone ret:" + reason);
            ((VmOperateImplV1) eventListener).onCloseDone(instance, reason);
        }
    }

    /**
     * Only the handle is forwarded; the reason code is dropped.
     */
    private static void onDisconnected(long instance, int resone) {
        final EventListener eventListener = SessionState.getInstance().getEventListener();

        if (eventListener != null) {
            ((VmOperateImplV1) eventListener).onDisconnected(instance);
        }

    }

    /**
     * Same shape as onDisconnected: the result code is not passed on.
     */
    private static void onDisconnecting(long instance, int result) {
        final EventListener eventListener = SessionState.getInstance().getEventListener();

        if (eventListener != null) {
            ((VmOperateImplV1) eventListener).onDisconnecting(instance);
        }

    }

    /**
     * Forwards the caret rectangle to updateSurfaceSize as left, top, width, height.
     */
    private static void onReceiveCaretInfo(long instance, int left, int top, int width, int height) {
        final UiListener uiListener = SessionState.getInstance().getUIListener();
        if (uiListener != null) {
            ((VmActivity) uiListener).updateSurfaceSize(instance, left, top, width, height);
        }
    }

    private static void onStartHDPClientInstance(long instance) {
    }

    /**
     * Forwards the window handle to onKeyboardReady on the UI listener.
     */
    private static void onTurnOnMobileMode(long mainWindow) {
        final UiListener uiListener = SessionState.getInstance().getUIListener();
        if (uiListener != null) {
            ((VmActivity) uiListener).onKeyboardReady(mainWindow);
        }
    }

    private static void onSetDuplicateConnectStatus() {
    }

    private static void onShowDuplicateConfirmDialog(long instance) {
    }

    private static void onShowDuplicatePromptDialog(long instance, int reason) {
    }

    /**
     * The event type is logged only when an event listener is registered; the position value is
     * not used.
     */
    private static void onMouseEvent(int ms, int pos) {
        final EventListener eventListener = SessionState.getInstance().getEventListener();
        Log.i(TAG, "EventListener:" + eventListener);
        if (eventListener != null) {
            Log.i(TAG, "onMouseEvent type:" + ms);
            // Nothing is done with the cursor listener beyond this check. A null cursor listener
            // is skipped.
            final CursorListener cursorListener = SessionState.getInstance().getCursorListener();
            if (cursorListener != null) {
                Objects.requireNonNull((VmActivity) cursorListener);
            }
        }
    }

    /**
     * Public, unlike most callbacks here; it asks the UI listener to refresh the cursor.
     */
    public static void onCloseClient() {
        final UiListener uiListener = SessionState.getInstance().getUIListener();
        if (uiListener != null) {
            ((VmActivity) uiListener).requestCursorRefresh();
        }
    }

    private static void onEscapeLazydesk() {
    }

    /**
     * Returns in both branches; the reason code is not acted on.
     */
    private static void onPna(long instance, int reson) {
        final EventListener eventListener = SessionState.getInstance().getEventListener();
        if (eventListener == null) {
            return;
        }
    }

    /**
     * Converts the bytes as UTF-8; if conversion throws, including for a null array, msg stays
     * empty and is still passed to setClipboardText.
     */
    private static void onSetClipboardMessage(byte[] messageText) {
        String msg = "";
        try {
            msg = new String(messageText, "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "Set Clipboard Message: Couldn't convert the jbyteArray to UTF-8: " + e.getMessage());
        }
        Log.i(TAG, "setClipboardMsg");
        final ClipboardListener uIsetClipboardListener = SessionState.getInstance().getUIsetClipboardListener();
        if (uIsetClipboardListener != null) {
            ((VmActivity) uIsetClipboardListener).setClipboardText(msg);
        }
    }

    /**
     * Only netlevel reaches the UI; budget, bandwidth and delay are dropped.
     */
    private static void onNetStatusChanged(int netlevel, int netbudget, int bandwidth, int delay) {
        final UiListener uiListener = SessionState.getInstance().getUIListener();
        if (uiListener != null) {
            ((VmActivity) uiListener).dispatchStateChange(netlevel);
        }
    }

    /**
     * Waits for a codec listener to appear: up to 150 tries, 20 ms apart, about 3 seconds in all.
     * The first try that finds one decodes the frame and returns. If none shows up in that time
     * the frame is dropped. An interrupt is logged and the loop continues; Thread.sleep has
     * already cleared the interrupt status by then.
     */
    private static void onH264DataArrived(byte[] data, int length) {

        for (int i = 0; i < 150; i++) {
            final CodecListener codeListener = SessionState.getInstance().getCodecListener();
            if (codeListener != null) {
                ((MediaCodecProxy) codeListener).decodeVideo(data, length);
                return;
            }

            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.i("LibHDP", "sleep counter " + i);
        }
    }

    /**
     * The cursor object must be a Bitmap or the cast throws; a null cursor passes the cast and is
     * forwarded as null.
     */
    private static void onCursorChange(Object cursor, int hotSpotX, int hotSpotY, boolean is_hit) {
        Bitmap cursorBitmap = (Bitmap) cursor;
        final CursorListener cursorListener = SessionState.getInstance().getCursorListener();
        if (cursorListener != null) {
            ((VmActivity) cursorListener).showBitmap(cursorBitmap, hotSpotX, hotSpotY, is_hit);
        }
    }

    /**
     * Forwards all six surface parameters unchanged to onVideoSurfaceReady.
     */
    private static void onCreateMainSurface(long mainWindow, int width, int height, int sessionType,
        int isVideoChannel, boolean rtEnable) {
        final UiListener uiListener = SessionState.getInstance().getUIListener();
        if (uiListener != null) {
            ((VmActivity) uiListener).onVideoSurfaceReady(mainWindow, width, height, sessionType, isVideoChannel,
                rtEnable);
        }
    }

    private static void onReleaseMainSurface(long mainWindow) {
        final UiListener uiListener = SessionState.getInstance().getUIListener();
        if (uiListener != null) {
            ((VmActivity) uiListener).releaseMainSurface(mainWindow);
        }
    }

    private static void onChannelConnected() {
        final RemoteAppListener remoteAppListener = SessionState.getInstance().getRemoteAppListener();
        if (remoteAppListener != null) {
            ((VmActivity) remoteAppListener).onAppCenterConnected();
        }
    }

    /**
     * The state value is dropped; every update event just starts the UI listener's worker thread.
     */
    private static void onUpdateAppListEvent(int state) {
        final UiListener uiListener = SessionState.getInstance().getUIListener();
        if (uiListener != null) {
            ((VmActivity) uiListener).startWorkerThread();
        }
    }

    /**
     * The flag is unused; any call triggers findPrintService on the printer listener.
     */
    private static void onEnumPrinterList(long flag) {
        final PrinterListener printerListener = SessionState.getInstance().getPrinterListener();
        if (printerListener != null) {
            ((VmActivity) printerListener).findPrintService();
        }
    }

    private static void onEnumCameraList(long flag) {
        final CameraListener cameraListener = SessionState.getInstance().getCameraListener();
        if (cameraListener != null) {
            ((VmActivity) cameraListener).requestCameraPermission();
        }
    }

    /**
     * All ten print job fields go to setPrintJobInfo in the same order.
     */
    private static void onSetPrintJobInfo(String pUrl, String printerName, int jobId, int spoolData, int grEmf,
        int spoolForceFlush, int emfEnhance, int userToken, int paperType, int duplex) {
        final PrinterListener printerListener = SessionState.getInstance().getPrinterListener();
        if (printerListener != null) {
            ((VmActivity) printerListener).setPrintJobInfo(pUrl, printerName, jobId, spoolData, grEmf,
                spoolForceFlush, emfEnhance, userToken, paperType, duplex);
        }
    }

    private static void onSetPrinterBuffer(int length, byte[] buffer) {
        final PrinterListener printerListener = SessionState.getInstance().getPrinterListener();
        if (printerListener != null) {
            ((VmActivity) printerListener).onPrinterData(length, buffer);
        }
    }

    /**
     * Uses the static CameraState.cameraIndex rather than any argument, so the resolution applies
     * to whichever camera index was last stored there; len and rotation are not forwarded.
     */
    private static void onSetCameraResolution(long len, int width, int height, int rotation) {
        final CameraListener cameraListener = SessionState.getInstance().getCameraListener();
        if (cameraListener != null) {
            ((VmActivity) cameraListener).setCameraResolution(com.huawei.ahdp.camera.CameraState.cameraIndex, width, height);
        }
    }

    /**
     * Passes the second argument to showCameraView; len is not used.
     */
    private static void onStartCamera(long len, int width) {
        final CameraListener cameraListener = SessionState.getInstance().getCameraListener();
        if (cameraListener != null) {
            ((VmActivity) cameraListener).showCameraView(width);
        }
    }

    private static void onPauseCamera(long len, int width) {
        final CameraListener cameraListener = SessionState.getInstance().getCameraListener();
        if (cameraListener != null) {
            ((VmActivity) cameraListener).clearCameraLayout(width);
        }
    }

    /**
     * Forwards the eight tracker statistics unchanged to updateTrackerInfo.
     */
    private static void onWrTracker(int keIntervalMin, int keIntervalMax, int keWaitRemoteMin, int keWaitRemoteMax,
        long avgServerClientTimeout, long avgRemoteWaitTimeout, int avgRtt, int avgOneWayFinal) {
        final UiListener uiListener = SessionState.getInstance().getUIListener();
        if (uiListener != null) {
            ((VmActivity) uiListener).updateTrackerInfo(keIntervalMin, keIntervalMax, keWaitRemoteMin, keWaitRemoteMax,
                avgServerClientTimeout, avgRemoteWaitTimeout, avgRtt, avgOneWayFinal);
        }

    }

    /**
     * The raw state code is forwarded; this class defines 7 and 8 as the lock and unlock screen
     * values.
     */
    private static void onServerSessionStateChange(long mainWindow, int sessionState) {

        final UiListener uiListener = SessionState.getInstance().getUIListener();
        if (uiListener != null) {
            ((VmActivity) uiListener).onSessionStateChange(mainWindow, sessionState);
        }
    }

    /**
     * Byte arrays are forwarded undecoded, leaving text conversion to the listener.
     */
    private static void onSetRunningAppList(byte[] processName, int processId, int cookieLow, int cookieHigh,
        int cookieStep, byte[] extra, byte[] window_name) {
        final UiListener uiListener = SessionState.getInstance().getUIListener();
        if (uiListener != null) {
            ((VmActivity) uiListener).onRunningAppListChanged(processName, processId, cookieLow, cookieHigh, cookieStep,
                extra, window_name);
        }
    }

    /**
     * Forwards the gesture capability to onFullScreenChanged.
     */
    private static void onServerGestureCap(long mainWindow, int gestureCap) {
        final UiListener uiListener = SessionState.getInstance().getUIListener();
        if (uiListener != null) {
            ((VmActivity) uiListener).onFullScreenChanged(mainWindow, gestureCap);
        }
    }

    private static void onSetFullSrnVideoFlag(boolean full_srnflag) {
        Log.i("LibHDP", "LibHDP full_srnflag " + full_srnflag);
        final UiListener uiListener = SessionState.getInstance().getUIListener();
        if (uiListener != null) {
            ((VmActivity) uiListener).setFullScreenVideo(full_srnflag);
        }

    }

    private static void onServerMouse(long instance, int old_mouseXpos, int old_mouseYpos) {
    }

    /**
     * Only a value of exactly 1 turns pen support on; 0, 2 or any other value turns it off. This
     * overwrites whatever setServerPenSupport stored.
     */
    private static void onServerPenCap(long mainWindow, int penCap) {
        mServerPenSupport = penCap == 1;
        Log.v(TAG, "mServerPenSupport: " + mServerPenSupport);
    }

    private static void onServerMouseMode(long instance, int penoffset) {
    }

    /**
     * The watermark callbacks below return early without a watermark listener; otherwise each one
     * calls a single method on it.
     */
    private static void onShowWaterMask() {
        final WaterMaskListener wmListener = SessionState.getInstance().getWMListener();
        if (wmListener == null) {
            return;
        }
        ((VmActivity) wmListener).onSessionPaused();
    }

    /**
     * The text is decoded as UTF-8 before forwarding; on failure, including a null array, msg
     * stays empty and the watermark call still happens with the other fields.
     */
    private static void onAddTextWaterMask(long instance, int content_x, int content_y, int height, int width,
        double angle, byte[] screen_content) {
        final WaterMaskListener wmListener = SessionState.getInstance().getWMListener();
        if (wmListener == null) {
            return;
        }
        String msg = "";
        try {
            msg = new String(screen_content, "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "Couldn't convert the jbyteArray to UTF-8");
            e.printStackTrace();
        }
        ((VmActivity) wmListener).addTextWaterMask(instance, content_x, content_y, height, width, angle, msg);
    }

    private static void onCreateWaterMask() {
        final WaterMaskListener wmListener = SessionState.getInstance().getWMListener();
        if (wmListener == null) {
            return;
        }
        ((VmActivity) wmListener).onSessionDisconnected();

    }

    private static void onUpdateWaterMask() {

        final WaterMaskListener wmListener = SessionState.getInstance().getWMListener();
        if (wmListener == null) {
            return;
        }
        ((VmActivity) wmListener).reconnectSession();
    }

    private static void onDelWaterMask() {
        final WaterMaskListener wmListener = SessionState.getInstance().getWMListener();
        if (wmListener == null) {
            return;
        }
        ((VmActivity) wmListener).resetInputState();
    }

    /**
     * Same decode-and-forward pattern as onAddTextWaterMask, with an alpha value and an int angle
     * instead of a double.
     */
    private static void onUpdateWaterMaskData(int positionX, int positionY, int width, int height, int angle,
        double alphaValue, byte[] screen_content) {
        final WaterMaskListener wmListener = SessionState.getInstance().getWMListener();
        if (wmListener == null) {
            return;
        }
        String msg = "";
        try {

            msg = new String(screen_content, "UTF-8");

        } catch (Exception e) {
            Log.e(TAG, "Couldn't convert the jbyteArray to UTF-8");
            e.printStackTrace();
        }
        ((VmActivity) wmListener).updateWaterMask(positionX, positionY, width, height, angle, alphaValue, msg);

    }

    /**
     * The argument is ignored; the UI listener is asked to hide the keyboard.
     */
    private static void onShowingKeyboard(int arg) {
        final UiListener uiListener = SessionState.getInstance().getUIListener();
        if (uiListener != null) {
            ((VmActivity) uiListener).requestHideKeyboard();
        }
    }

    private static void onSetSupportH265(boolean isH265Support) {
    }

    private static void onUpdateAppListEvnet(int state) {
    }

    private static void onHideWaterMask() {
        final WaterMaskListener wmListener = SessionState.getInstance().getWMListener();
        if (wmListener == null) {
            return;
        }
        ((VmActivity) wmListener).clearWaterMask();

    }

    private static void onUpdateFps(int fps) {
        final UiListener uiListener = SessionState.getInstance().getUIListener();
        if (uiListener != null) {
            ((VmActivity) uiListener).onFpsUpdated(fps);
        }
    }

    /**
     * Returns null for any argument.
     */
    private static Object onFdFileCmd(Object arg) {
        return null;
    }

    private static Object[] onFdListCmd(Object arg) {
        return null;
    }

    private static void on264Data(byte[] data, int length, int frameLength, int x, int y, int width, int height) {
    }

    private static void onThirdPlayerSubWinClip(int x, int y, int width, int height) {
    }

    private static void onThirdPlayerStart() {
    }

    private static void onThirdPlayerStop() {
    }

    private static void onThirdPlayerAudioInit(int channel, int sample_rate, int buffer_size, int latency_ms,
        int buffer_time_ms, int period_time_ms) {
    }

    private static void onThirdPlayerAudioStop() {
    }

    private static void onThirdPlayerAuidoVolume(int volume) {
    }

    private static void onThirdPlayerAuidoData(byte[] data, int len) {
    }

    private static void onThirdPlayerVideoFormat(int videoFmt, int sps_len, int pps_len) {
    }

    private static void onThirdPlayerVideoStop() {
    }

    private static void onThirdPlayerVideoData(byte[] data, int len, boolean isKeyFrame) {
    }

    /**
     * Rejects in order: null inputs, a failed UTF-8 conversion, an empty path or type, then a
     * missing listener; each case returns false. Otherwise the answer is isFdRedirAllowed on the
     * listener.
     */
    private static boolean onCreateFile(byte[] fullPath, byte[] type) {
        String myPath = null;
        String myType = null;

        if (fullPath == null || type == null) {
            Log.w(TAG, "FdRedir: Req create file: path: " + fullPath + ", type: " + type);
            return false;
        }
        try {
            myPath = new String(fullPath, StandardCharsets.UTF_8);
            myType = new String(type, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.w(TAG, "FdRedir: Req create file: convert UTF-8 string");
            e.printStackTrace();
            return false;
        }
        if (TextUtils.isEmpty(myPath) || TextUtils.isEmpty(myType)) {
            Log.w(TAG, "FdRedir: Req create file: empty myPath: " + myPath + ", myType: " + myType);
            return false;
        }
        final MountPathListener externalMountPathListener =
            SessionState.getInstance().getUIExternalMountPathListener();
        if (externalMountPathListener == null) {
            return false;
        }
        return ((VmActivity) externalMountPathListener).isFdRedirAllowed(myPath, myType);
    }

    /**
     * Same validation as onCreateFile, but every rejection returns -1 instead of false; a valid
     * request returns lookupIntValue from the listener.
     */
    private static int onOpenFileDescriptor(byte[] fullPath, byte[] mode) {
        String myPath = null;
        String myMode = null;

        if (fullPath == null || mode == null) {
            Log.w(TAG, "FdRedir: Req Open Fd: path: " + fullPath + ", mode: " + mode);
            return -1;
        }
        try {
            myPath = new String(fullPath, StandardCharsets.UTF_8);
            myMode = new String(mode, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.w(TAG, "FdRedir: Req create file: convert UTF-8 string");
            e.printStackTrace();
            return -1;
        }
        if (TextUtils.isEmpty(myPath) || TextUtils.isEmpty(myMode)) {
            Log.w(TAG, "FdRedir: Req create file: empty myPath: " + myPath + ", myMode: " + myMode);
            return -1;
        }
        final MountPathListener externalMountPathListener =
            SessionState.getInstance().getUIExternalMountPathListener();
        if (externalMountPathListener == null) {
            return -1;
        }
        return ((VmActivity) externalMountPathListener).lookupIntValue(myPath, myMode);
    }

    /**
     * A null or empty path, a failed conversion or no listener gives false; otherwise the result
     * of isFlagSet on the listener is returned.
     */
    private static boolean onDeleteFile(byte[] fullPath) {
        if (fullPath == null) {
            Log.w(TAG, "FdRedir: Req delete file: empty path");
            return false;
        }
        String myPath;
        try {
            myPath = new String(fullPath, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.w(TAG, "FdRedir: Req delete file: convert UTF-8 string");
            e.printStackTrace();
            return false;
        }
        if (TextUtils.isEmpty(myPath)) {
            Log.w(TAG, "FdRedir: Req delete file: empty path");
            return false;
        }
        final MountPathListener externalMountPathListener =
            SessionState.getInstance().getUIExternalMountPathListener();
        if (externalMountPathListener == null) {
            return false;
        }
        return ((VmActivity) externalMountPathListener).isFlagSet(myPath);
    }

    /**
     * Only the path is decoded; the data buffer, offset and length go unchanged to writeFileChunk.
     * A null value array is rejected before the path is decoded.
     */
    private static boolean onWriteDataToFile(byte[] fullPath, byte[] value, long offset, long length) {
        String myPath = null;

        if (fullPath == null || value == null) {
            Log.w(TAG, "FdRedir: Req write data: path: " + fullPath + ", buffer: " + value);
            return false;
        }
        try {
            myPath = new String(fullPath, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.w(TAG, "FdRedir: Req write data: convert UTF-8 string");
            e.printStackTrace();
            return false;
        }
        if (TextUtils.isEmpty(myPath)) {
            Log.w(TAG, "FdRedir: Req write data: empty path");
            return false;
        }
        final MountPathListener externalMountPathListener =
            SessionState.getInstance().getUIExternalMountPathListener();
        if (externalMountPathListener == null) {
            return false;
        }
        return ((VmActivity) externalMountPathListener).writeFileChunk(myPath, value, offset, length);
    }

    /**
     * Both paths must be non-null and non-empty after decoding; the result is hasRemoteSetting on
     * the listener.
     */
    private static boolean onRenameFile(byte[] sourcePath, byte[] destPath) {
        String mySrc = null;
        String myDst = null;

        if (sourcePath == null || destPath == null) {
            Log.w(TAG, "FdRedir: Req rename file: src: " + sourcePath + ", dst: " + destPath);
            return false;
        }
        try {
            mySrc = new String(sourcePath, StandardCharsets.UTF_8);
            myDst = new String(destPath, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.w(TAG, "FdRedir: Req rename file: convert UTF-8 string");
            e.printStackTrace();
            return false;
        }
        if (TextUtils.isEmpty(mySrc) || TextUtils.isEmpty(myDst)) {
            Log.w(TAG, "FdRedir: Req rename file: src: " + mySrc + ", dst: " + myDst);
            return false;
        }
        final MountPathListener externalMountPathListener =
            SessionState.getInstance().getUIExternalMountPathListener();
        if (externalMountPathListener == null) {
            return false;
        }
        return ((VmActivity) externalMountPathListener).hasRemoteSetting(mySrc, myDst);
    }

    /**
     * Returns true whenever a listener exists, whatever the result flag was; the flag itself goes
     * to handleFdRedirCallback.
     */
    private static boolean onGetClassifyFilesInfoEx(boolean result) {
        final MountPathListener externalMountPathListener =
            SessionState.getInstance().getUIExternalMountPathListener();
        if (externalMountPathListener == null) {
            return false;
        }
        ((VmActivity) externalMountPathListener).handleFdRedirCallback(result);
        return true;
    }

    /**
     * False without a UI listener, otherwise whatever requestAudioPermission returns.
     */
    private static boolean onRequestAudioRecordPermission() {
        UiListener uiListener = SessionState.getInstance().getUIListener();
        if (uiListener != null) {
            return ((VmActivity) uiListener).requestAudioPermission();
        }
        return false;
    }

    /**
     * Same path checks as onDeleteFile; the answer is isFeatureEnabled on the listener.
     */
    private static boolean onRequestMediascannerToScanAFileEx(byte[] filePath) {
        String myPath = null;

        if (filePath == null) {
            Log.w(TAG, "FdRedir: Req Media scanner to scan file: empty path");
            return false;
        }
        try {
            myPath = new String(filePath, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.w(TAG, "FdRedir: Req Media scanner to scan file: convert UTF-8 string");
            e.printStackTrace();
            return false;
        }
        if (TextUtils.isEmpty(myPath)) {
            Log.w(TAG, "FdRedir: Req Media scanner to scan file: empty path");
            return false;
        }
        final MountPathListener externalMountPathListener =
            SessionState.getInstance().getUIExternalMountPathListener();
        if (externalMountPathListener == null) {
            return false;
        }
        return ((VmActivity) externalMountPathListener).isFeatureEnabled(myPath);
    }

    /**
     * Both flags are forwarded; with no listener the update is dropped.
     */
    private static void onGetMountPathInfoEx(boolean isAll, boolean result) {
        final MountPathListener externalMountPathListener =
            SessionState.getInstance().getUIExternalMountPathListener();
        if (externalMountPathListener != null) {
            ((VmActivity) externalMountPathListener).updateMountPathList(isAll, result);
        }
    }

    /**
     * Empty public handler: the state value is ignored.
     */
    public static void OnUpdateUiState(int state) {
    }

    public static void onThirdPlayerClose(int nMode) {
    }

    public static void onVideoAccStart() {
    }

    public static void onVideoAccStreamStart(String play_url, int screen_width, int screen_height, int pos_x) {
    }

    public static void onVideoAccVideoData(byte[] data, int data_size, boolean is_intra_frame) {
    }

    public static void onVideoAccClipChanged(int left, int right, int top, int bottom) {
    }

    public static void onVideoAccStreamStop() {
    }

    public static void onVideoAccStop() {
    }

    public static void onVideoAccStreamPause() {
    }

    public static void onVideoAccClose(int nMode) {
    }

    public static void onWebViewStart(String webview, int videoWidth, int videoHeight) {
    }

    public static void onWebViewBound(int left, int right, int top, int bottom, int index) {
    }

    public static void onWebViewClips(int pos_x, int pos_y, int max_w, int max_h, int video_w, int video_h, int dpi) {
    }

    public static void onWebViewHide(int hideIndex) {
    }

    public static void onWebViewShow(int showIndex) {
    }

    public static void onWebViewClose(int nMode) {
    }

    /**
     * Marker interfaces with no methods; SessionState hands back objects typed by these, and the
     * callbacks cast them to concrete classes to call real methods.
     */
    public interface EventListener {
    }

    public interface UiListener {
    }

    public interface CursorListener {
    }

    public interface WaterMaskListener {
    }

    public interface CameraListener {
    }

    public interface PrinterListener {
    }

    public interface RemoteAppListener {
    }

    public interface MountPathListener {
    }

    public interface ClipboardListener {
    }

    public interface CodecListener {
    }
}
