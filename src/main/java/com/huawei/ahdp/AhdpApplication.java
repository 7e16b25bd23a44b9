/*
 * Holds the process-wide application object: a static instance set in onCreate, the session
 * identity passed to setSessionInfo, a count of started activities, and a clipboard text cache.
 * Session fields are written by setSessionInfo and read back by getters and by
 * applyHttpRequestInfo, which adds them as request headers. Clipboard reads go through
 * getClipboardText, which uses the in-memory cache in the main process and an IMemCacheService
 * binder in any other process, so onCreate must first determine whether this process is the main
 * one.
 */
package com.huawei.ahdp;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.RemoteException;

import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.utils.CrashHandler;
import com.huawei.ahdp.utils.HwUc;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.wi.IMemCacheService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;

public class AhdpApplication extends Application {

    /**
     * Assigned in onCreate; getInstance returns null before the framework has called it.
     */
    private static AhdpApplication sInstance;

    private CharSequence mCachedClipboardText;

    private HwUc mHwUc;

    private String mClientId = null;

    private String mServerUrl = null;

    private String mCustomerId = null;

    /**
     * Starts as an empty string while the other session fields start null, so applyHttpRequestInfo
     * still adds no headers until setSessionInfo supplies a customer ID and token.
     */
    private String mUserId = "";

    private String mCustomerToken = null;

    /**
     * True only when the process name found by reflection in onCreate equals the package name;
     * decides where getClipboardText reads from.
     */
    private boolean mIsMainProcess;

    /**
     * Activities of this process between onStart and onStop.
     */
    private int mStartedActivities;

    /**
     * Printer redirection, handed to the engine whenever a session instance is created
     * (LibHDP.newInstance), for the first connect and for a reconnect alike.
     */
    private final FeatureSwitch mPrinterRedirect = new FeatureSwitch(true);

    public static class FeatureSwitch {
        private final boolean enabled;

        FeatureSwitch(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    public FeatureSwitch getFeatureSwitch() {
        return mPrinterRedirect;
    }

    /**
     * Returns the same object as getFeatureSwitch, so both describe the printer redirection
     * switch.
     */
    public FeatureSwitch getReconnectSetting() {
        return mPrinterRedirect;
    }

    public boolean isInForeground() {
        // Counter kept by the lifecycle callbacks in onCreate; for example two starts and one stop
        // leave 1, which reads as foreground.
        return mStartedActivities > 0;
    }

    public static AhdpApplication getInstance() {
        return sInstance;
    }

    public void applyHttpRequestInfo(HttpURLConnection conn) {

        // Headers are added only when all three values are non-null; if any is null the connection
        // is left unchanged and nothing is logged.
        if (null != mCustomerId && null != mUserId && null != mCustomerToken) {
            conn.setRequestProperty("X-Customer-Id", mCustomerId);
            conn.setRequestProperty("X-User-Id", mUserId);
            conn.setRequestProperty("X-Customer-Token", mCustomerToken);

            Log.i("AhdpCoreApplication", "applyHttpRequestInfo: " + conn.toString());
        }

    }

    public String[] getExtraProcessNames() {
        return new String[] {};
    }

    public String getCustomerToken() {
        return mCustomerToken;
    }

    public CharSequence getCachedClipboardText() {
        return mCachedClipboardText;
    }

    /**
     * Returns null in a non-main process when no service is given, and also when the remote
     * getCache call throws RemoteException, since text stays null.
     */
    public CharSequence getClipboardText(IMemCacheService memCacheService) {
        CharSequence text = null;

        if (mIsMainProcess) {
            text = mCachedClipboardText;
        } else {
            if (null == memCacheService) {
                return null;
            }

            try {
                text = memCacheService.getCache();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return text;
    }

    public HwUc getHwUc() {
        // Created lazily on first call with the current clipboard-sync flag; later calls return
        // the same instance.
        if (null == mHwUc) {
            mHwUc = new HwUc(this, isClipboardSyncEnabled());
        }
        return mHwUc;
    }

    public boolean isClipboardSyncEnabled() {
        return true;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getCustomerId() {
        return mCustomerId;
    }

    public String getSessionUserId() {
        return mUserId;
    }

    public String getServerUrl() {
        return mServerUrl;
    }

    public void setCachedClipboardText(CharSequence text) {
        this.mCachedClipboardText = text;
    }

    public void setSessionInfo(String clientId, String serverUrl, String customerId,
            String userId, String customerToken) {
        this.mClientId = clientId;
        this.mServerUrl = serverUrl;
        this.mCustomerId = customerId;
        this.mUserId = userId;
        this.mCustomerToken = customerToken;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        sInstance = this;

        // Counts started minus stopped activities of this process into mStartedActivities; the
        // other callbacks are left empty.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                mStartedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mStartedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        SessionState.getInstance();

        // 初始化自定义异常处理器
        CrashHandler.getInstance().init(getApplicationContext());

        String packageName = this.getPackageName();
        String processName = "";

        // 在Application中出现如何判断当前进程，以便于知道当前的进程是否是主进程
        try {
            // Reads the process name through the mLoadedApk field, its mActivityThread field and
            // its getProcessName method; any exception leaves processName empty.
            Field loadedApkField = getClass().getField("mLoadedApk");
            loadedApkField.setAccessible(true);
            Object loadedApk = loadedApkField.get(AhdpApplication.this);

            Field activityThreadField = loadedApk.getClass().getDeclaredField("mActivityThread");
            activityThreadField.setAccessible(true);
            Object activityThread = activityThreadField.get(loadedApk);
            Method getProcessName = activityThread.getClass().getDeclaredMethod("getProcessName");
            processName = (String) getProcessName.invoke(activityThread);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With an empty processName the comparison is false, so a failed lookup treats this
        // process as not the main one.
        mIsMainProcess = packageName.equals(processName);
    }
}
