/*
 * Keeps one native session handle, mNtvPtr, and forwards input, display, camera, printer and app
 * requests to LibHDP together with that handle. The handle is 0 when no session exists:
 * startConnect and startReConnect create it with LibHDP.newInstance, and releaseSession stops it,
 * frees it and resets it to 0. Most forwarding methods return early, or return false, while the
 * handle is 0, but processCtrlAltDel and sendBackspace fall back to HdpNatives instead. The
 * listener fields are plain storage that other code sets and reads through the getters and
 * setters. The native libraries are loaded once, in the private constructor that getInstance
 * reaches.
 */
package com.huawei.ahdp.model;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.Surface;

import com.huawei.ahdp.service.LibHDP;

import java.util.List;

public class SessionState
{
    private static final String TAG = "SessionState";

    private static SessionState sessionInstance;

    /**
     * In this class it is only set by hdp_capture_screen, which allocates it again whenever the
     * requested size differs from its own.
     */
    Bitmap cache_bitmap = null;

    /**
     * Native session handle, and 0 means no session exists; every LibHDP call in this class
     * receives it, and releaseSession is the only place that frees it.
     */
    private long mNtvPtr = 0;

    private LibHDP.EventListener eventListener = null;

    private LibHDP.UiListener uiListener = null;

    private LibHDP.CameraListener cameraListener = null;

    private LibHDP.PrinterListener printerListener = null;

    private LibHDP.CursorListener cursorListener = null;

    private LibHDP.WaterMaskListener watermaskListener = null;

    private LibHDP.CodecListener codecListener;

    private LibHDP.MountPathListener uiExtMountPathListener;

    private LibHDP.ClipboardListener uiSetClipboardListener;

    private LibHDP.RemoteAppListener remoteAppListener = null;

    /**
     * c++_shared, the NDK shared C++ runtime, is loaded first so that the libraries loaded after
     * it, which may link against it, can resolve it.
     */
    private SessionState()
    {
        try
        {
            Log.i(TAG, "Being load AhdpBase");
            System.loadLibrary("c++_shared");
            System.loadLibrary("AhdpBase");
            System.loadLibrary("Ahdp");
        } catch (UnsatisfiedLinkError e)
        {
            // A load failure is only logged, and the libraries after the failing one are skipped;
            // the instance is still created, so later native calls through it fail with
            // UnsatisfiedLinkError.
            Log.e(TAG, "load Library Failed:" + e.toString());
        }
    }

    /**
     * The first call builds the instance and so triggers library loading; the null check inside
     * the lock keeps two racing threads from loading twice.
     */
    public static SessionState getInstance()
    {
        if (sessionInstance == null)
        {
            synchronized (SessionState.class)
            {
                if (sessionInstance == null)
                {
                    sessionInstance = new SessionState();
                }
            }
        }
        return sessionInstance;
    }

    // 尝试连接 等待之前的连接完全关闭才可以连接
    private boolean tryConnect()
    {
        // Polls LibHDP.isCloseDone every 500 ms for up to 20 tries, about 10 seconds in all, and
        // returns true as soon as the flag is set; if it is already set, it returns at once
        // without sleeping.
        int index = 0;
        while (!LibHDP.isCloseDone && index < 20)
        {
            try
            {
                Thread.sleep(500);
            }
            catch (InterruptedException ignored)
            {

            }
            finally
            {
                // Incremented in finally, so an interrupted sleep still counts as one of the 20
                // tries.
                ++index;
            }
        }
        // Example: if the flag becomes true after about 3 seconds, the loop stops at index 6 and
        // returns true; if it is still false after the 20th sleep, index is 20 and the method
        // returns false.
        if (index >= 20)
        {
            com.huawei.ahdp.utils.Log.v(TAG, "can't connect by now. try again.");
            return false;
        }
        return true;
    }

    public void LoadHdpV1Library()
    {
        try
        {
            com.huawei.ahdp.utils.Log.i(TAG, "Being load Ahdp");
        } catch (UnsatisfiedLinkError e)
        {
            com.huawei.ahdp.utils.Log.e(TAG, "LoadHdpV1Library Failed:" + e.toString());
        }
    }

    public void authUnlockAction(String password, String otp, String claimsTicket, String claimsToken)
    {
        if (mNtvPtr == 0)
        {
            return;
        }
        LibHDP.authUnlockAction(mNtvPtr, password, otp, claimsTicket, claimsToken);
    }

    /**
     * Passes mNtvPtr to LibHDP.start without checking it, so it belongs after a successful
     * startConnect or startReConnect has set the handle.
     */
    public boolean beginSession()
    {
        com.huawei.ahdp.utils.Log.i(TAG, "Begin session...");
        return LibHDP.start(mNtvPtr);
    }

    public boolean changeResolution(int width, int height)
    {
        // Returns false without calling native code when no session exists.
        boolean ret = false;
        if (mNtvPtr != 0)
        {
            ret = LibHDP.changeResolution(mNtvPtr, width, height);
        }
        return ret;
    }

    public void clearLastBitmap()
    {
        if (mNtvPtr == 0 )
        {
            return;
        }
        LibHDP.clearLastBitmap(mNtvPtr);
    }

    public void enableFps(boolean enable)
    {
        if (mNtvPtr == 0 )
        {
            return;
        }
        LibHDP.enableFps(mNtvPtr, enable);
    }

    public LibHDP.CameraListener getCameraListener()
    {
        return cameraListener;
    }

    public LibHDP.CodecListener getCodecListener()
    {
        return codecListener;
    }

    public LibHDP.CursorListener getCursorListener()
    {
        return cursorListener;
    }

    public LibHDP.EventListener getEventListener()
    {
        return eventListener;
    }

    public LibHDP.PrinterListener getPrinterListener()
    {
        return printerListener;
    }

    public LibHDP.RemoteAppListener getRemoteAppListener()
    {
        return remoteAppListener;
    }

    public void getRunningAppList()
    {
        if (mNtvPtr == 0 )
        {
            return;
        }
        LibHDP.getRunningAppList(mNtvPtr);
    }
    public LibHDP.MountPathListener getUIExternalMountPathListener()
    {
        return uiExtMountPathListener;
    }

    public LibHDP.UiListener getUIListener()
    {
        return uiListener;
    }

    public LibHDP.ClipboardListener getUIsetClipboardListener()
    {
        return uiSetClipboardListener;
    }

    public LibHDP.WaterMaskListener getWMListener()
    {
        return watermaskListener;
    }

    public Bitmap get_cache_bitmap()
    {
        return cache_bitmap;
    }

    public void hdp_capture_screen(int width, int height)
    {
        if (mNtvPtr == 0 )
        {
            return;
        }

        // The bitmap is allocated on the first call and again whenever width or height differ
        // from its own size, and the native fetch uses the cached bitmap's own size. At
        // ARGB_8888, 4 bytes per pixel, 1920×1080 takes 8,294,400 bytes.
        if (cache_bitmap == null || cache_bitmap.getWidth() != width || cache_bitmap.getHeight() != height)
        {
            cache_bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        LibHDP.fetchCacheBitmap(mNtvPtr, cache_bitmap, cache_bitmap.getWidth(), cache_bitmap.getHeight());
    }

    public void injectTouchToServer(List contactList, float deltaX, float deltaY)
    {
        if (mNtvPtr == 0 )
        {
            return;
        }
        LibHDP.injectTouchToServer(mNtvPtr, contactList, deltaX, deltaY);
    }

    public void insertUnicode(short hdpKey, int action)
    {
        if (mNtvPtr == 0 )
        {
            return;
        }
        LibHDP.insertUnicode(mNtvPtr, hdpKey, action);
    }

    /**
     * With a session, sends through LibHDP and returns; without one, it falls through to the
     * session-independent HdpNatives call.
     */
    public void processCtrlAltDel()
    {
        if (mNtvPtr != 0)
        {
            LibHDP.sendCtrlAltDel(mNtvPtr);
            return;
        }

        HdpNatives.nHdpInputCtrlAltDel();
    }

    public void processJoyPadKey(int modifier, int button, int buttons, int xPos, int yPos)
    {
        if (mNtvPtr != 0)
        {
            LibHDP.notifyJoyPad(mNtvPtr, modifier, button, buttons, xPos, yPos);
        }
    }

    public void processMouseEvent(int x, int y, int flag, int extendFlag, int posMode)
    {
        if (mNtvPtr != 0)
        {
            LibHDP.notifyMouseEvent(mNtvPtr, x, y, flag, extendFlag, posMode);
        }
    }

    /**
     * Forwards to the same LibHDP.notifyKeyboard call as processVirtualKey, with the same
     * arguments.
     */
    public void processUnicodeKey(int keyUp, int keyDown)
    {
        if (mNtvPtr != 0)
        {
            LibHDP.notifyKeyboard(mNtvPtr, keyUp, keyDown);
        }
    }

    public void processVirtualKey(int keyUp, int keyDown)
    {
        if (mNtvPtr != 0)
        {
            LibHDP.notifyKeyboard(mNtvPtr, keyUp, keyDown);
        }
    }

    public void releaseMainSurface()
    {
        if (mNtvPtr != 0)
        {
            LibHDP.removeMainSurface(mNtvPtr);
        }
    }

    /**
     * Stops the session before freeing it, since the handle is no longer usable after
     * freeInstance; with no session it only zeroes the handle, and in either case it returns true.
     */
    public boolean releaseSession()
    {
        if (mNtvPtr != 0)
        {
            com.huawei.ahdp.utils.Log.v(TAG, "release session start");
            LibHDP.stop(mNtvPtr);
            LibHDP.freeInstance(mNtvPtr);
            com.huawei.ahdp.utils.Log.v(TAG, "release session over");
        }
        // Reset even when already 0, so every forwarding method sees "no session" after this until
        // a new instance is created.
        mNtvPtr = 0;
        return true;
    }

    public void requestCareInfo(int statusRequest)
    {
        if (mNtvPtr == 0)
        {
            return;
        }
        LibHDP.requestCaretInfo(mNtvPtr, statusRequest);
    }

    public void requestCareStatus(int controlFlags)
    {
        if (mNtvPtr == 0)
        {
            return;
        }
        LibHDP.requestCaretStatus(mNtvPtr, controlFlags);
    }

    /**
     * Like processCtrlAltDel, it falls back to HdpNatives when there is no session rather than
     * dropping the request.
     */
    public void sendBackspace(int backCount)
    {
        if (mNtvPtr != 0)
        {
            LibHDP.sendBackspace(mNtvPtr, backCount);
            return;
        }
        HdpNatives.nHdpInputBackSpace(backCount);
    }

    public void sendCameraBuffer2Server(int rgb, int id, byte[] buf)
    {
        if (mNtvPtr == 0)
        {
            return;
        }
        LibHDP.sendCameraBuffer(mNtvPtr, rgb, id, buf);
    }

    public boolean sendCameraList(int cameraNum, String cameraList)
    {
        // Returns false when no session exists, which the caller cannot tell apart from a false
        // result from LibHDP.
        if (mNtvPtr == 0)
        {
            return false;
        }
        return LibHDP.sendCameraList(mNtvPtr, cameraNum, cameraList);
    }

    public void sendLanguageInfo(int localeId)
    {
        if (mNtvPtr == 0)
        {
            return;
        }
        LibHDP.sendLanguageInfo(mNtvPtr, localeId);
    }

    public boolean sendPrinterList(int printerNum, String printerList)
    {
        if (mNtvPtr == 0)
        {
            return false;
        }
        return LibHDP.sendPrinterList(mNtvPtr, printerNum, printerList);
    }
    /**
     * 发送窗口状态到服务器
     *
     * @param act 窗口状态
     */
    @Deprecated
    public void sendWindowStatusToServer(boolean act)
    {
        if (mNtvPtr != 0)
        {
            com.huawei.ahdp.utils.Log.i(TAG, "mNtvPtr != 0, sendWindowStatusToServer");
            LibHDP.sendWindowStatusToServer(mNtvPtr, act);
        } else
        {
            com.huawei.ahdp.utils.Log.i(TAG, "sendWindowStatusToServer failed! mNtvPtr == 0");
        }
    }

    public void setAppinfo()
    {
        if (mNtvPtr == 0 )
        {
            return;
        }
        LibHDP.setAppinfo(mNtvPtr);
    }

    public void setCameraListener(LibHDP.CameraListener listener)
    {
        cameraListener = listener;
    }

    public void setClientInformation(String clientIP, String clientLang, String clientName, String clientTimezone, String clientAddr)
    {
        if (mNtvPtr == 0 )
        {
            return;
        }

        LibHDP.setClientInfo(mNtvPtr, clientIP, clientLang, clientName, clientTimezone, clientAddr);
    }

    public void setCodecListener(LibHDP.CodecListener listener)
    {
        codecListener = listener;
    }

    public void setCursorListener(LibHDP.CursorListener listener)
    {
        cursorListener = listener;
    }

    public void setDisplayInfo(int density, int width, double c)
    {
        if (mNtvPtr != 0)
        {
            LibHDP.setDisplayInfo(mNtvPtr, density, width, c);
        }
    }

    public void setEventListener(LibHDP.EventListener listener)
    {
        eventListener = listener;
    }

    public void setMainSurface(Surface mSurface, boolean restore)
    {
        if (mNtvPtr != 0)
        {
            LibHDP.setMainSurface(mNtvPtr, mSurface, restore);
        }
    }

    public void setPrinterListener(LibHDP.PrinterListener listener)
    {
        printerListener = listener;
    }

    public void setRailWindowActive(int hwnd)
    {
        if (mNtvPtr == 0)
        {
            return;
        }
        LibHDP.setRailWindowActive(mNtvPtr, hwnd);
    }

    public void setRemoteAppListener(LibHDP.RemoteAppListener listener)
    {
        remoteAppListener = listener;
    }

    public void setUIExtMountPathListener(LibHDP.MountPathListener listener)
    {
        uiExtMountPathListener = listener;
    }

    public void setUIListener(LibHDP.UiListener listener)
    {
        uiListener = listener;
    }

    public void setUIsetClipboardListener(LibHDP.ClipboardListener listener)
    {
        uiSetClipboardListener = listener;
    }

    public void setWaterMaskListener(LibHDP.WaterMaskListener listener)
    {
        watermaskListener = listener;
    }

    /**
     * Waits for the previous close to finish, frees any existing session, creates a new native
     * instance and then connects; it returns false if the wait times out or newInstance returns 0.
     */
    public boolean startConnect(String host, String addr, char[] gwPsw, String user, boolean logonType, int loginForm)
    {
        if (!tryConnect())
        {
            return false;
        }
        // The old handle is released before being overwritten, because once mNtvPtr is replaced
        // the old native instance can no longer be stopped or freed from here.
        if (mNtvPtr != 0)
        {
            com.huawei.ahdp.utils.Log.v(TAG, "mNtvPtr is not null, goto release Session.");
            releaseSession();
        }
        // On failure newInstance returns 0, which leaves the handle at 0 so the other methods
        // treat the session as absent.
        mNtvPtr = LibHDP.newInstance(logonType, loginForm);
        if (mNtvPtr == 0)
        {
            return false;
        }
        return LibHDP.connect(mNtvPtr, host, addr, gwPsw, user);
    }

    public void startRailApp(String addr)
    {
        if (mNtvPtr == 0)
        {
            return;
        }
        LibHDP.startRailApp(mNtvPtr, addr);
    }

    /**
     * Unlike startConnect, it does not wait on tryConnect; it releases the current session and
     * builds a fresh instance, then calls LibHDP.reconnect instead of connect.
     */
    public boolean startReConnect(boolean logonType, int loginForm)
    {
        com.huawei.ahdp.utils.Log.v(TAG, "startReConnect.");
        // The reconnect flag is set before releaseSession, so it is already set while the old
        // session is stopped and freed.
        LibHDP.setReconnectFlag(true);
        releaseSession();
        mNtvPtr = LibHDP.newInstance(logonType, loginForm);
        if (mNtvPtr == 0)
        {
            return false;
        }
        return LibHDP.reconnect(mNtvPtr);
    }


    /**
     * Same sequence as the other startConnect, but it connects with a single url string instead of
     * host, address, password and user.
     */
    public boolean startConnect(String url, boolean logonType, int loginForm)
    {
        com.huawei.ahdp.utils.Log.i(TAG, "startConnect url: " + "");

        if (!tryConnect())
        {
            com.huawei.ahdp.utils.Log.v(TAG,"try connect failed.");
            return false;
        }
        if (mNtvPtr != 0)
        {
            com.huawei.ahdp.utils.Log.v(TAG, "mNtvPtr is not null, goto release Session.");
            releaseSession();
        }
        mNtvPtr = LibHDP.newInstance(logonType, loginForm);
        if (mNtvPtr == 0)
        {
            com.huawei.ahdp.utils.Log.e(TAG, "mNtvPtr is null");
            return false;
        }
        return LibHDP.connect(mNtvPtr, url);
    }
}
