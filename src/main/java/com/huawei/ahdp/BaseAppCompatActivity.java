/*
 * Base activity that forces the locale from DeviceIdUtils into every Resources lookup, hides
 * system bars on creation and picks a screen orientation on each resume. When the application
 * enables clipboard sync it binds MemCacheService on create, stores the binder proxy a second
 * after connection, and unbinds on destroy. On resume a delayed task refreshes or fills the local
 * clipboard from the shared cache, and on pause the clipboard is cleared if it still matches that
 * cache. A single Handler runs every delayed task, and onDestroy removes all of them.
 */
package com.huawei.ahdp;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.animation.DeviceIdUtils;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.session.HwCloudParam;
import com.huawei.ahdp.utils.fullscreen.FullScreenUtils;
import com.huawei.ahdp.wi.IMemCacheService;
import com.huawei.ahdp.wi.MemCacheService;

public class BaseAppCompatActivity extends AppCompatActivity {
    protected FullScreenUtils mFullScreenUtils;

    protected String mSessionId;

    protected HwCloudParam mHwCloudParam;

    protected boolean mAutoRotate = false;

    protected int mPendingAction = 0;

    protected AhdpApplication mApp;

    /**
     * Stays null until the delayed runnable in mMemCacheConnection runs; getClipboardText returns
     * null in a non-main process while it is null.
     */
    protected IMemCacheService mMemCacheService;

    private ClipboardManager mClipboardManager;

    private Handler mHandler;

    /**
     * Holds the clipboard text read in onResume so it can be written back after the clipboard is
     * cleared.
     */
    private CharSequence mClipboardText;

    /**
     * Set from the bindService result in onCreate and set true again once the connection's delayed
     * task runs; onDestroy unbinds only while it is true.
     */
    private boolean mServiceBound;
    
    @Override
    public Resources getResources() {
        // Every call copies the current Resources configuration and then applies the locale from
        // DeviceIdUtils.getLocale(). Other configuration fields are kept.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setTo(res.getConfiguration());
        config.setLocale(DeviceIdUtils.getLocale());
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mFullScreenUtils = new FullScreenUtils(this);
        mFullScreenUtils.hideStatusOrNavigationBar();

        // Created here on the main thread, so every posted task, including those from the service
        // connection, runs on the main thread.
        mHandler = new Handler();
        
        mApp = (AhdpApplication) getApplication();
        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (mApp.isClipboardSyncEnabled()) {
            final Intent intent = new Intent(BaseAppCompatActivity.this, MemCacheService.class);
            intent.setAction(IMemCacheService.class.getName());
            // BIND_AUTO_CREATE starts the service if it is not running. mServiceBound records
            // whether the bind request succeeded.
            mServiceBound = this.bindService(intent, mMemCacheConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the pending 500 ms clipboard tasks and the 1000 ms service task so none of them
        // runs after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        // Unbinds whenever the bind request in onCreate succeeded.
        if (mApp.isClipboardSyncEnabled() && mServiceBound) {
            unbindService(mMemCacheConnection);
            mServiceBound = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mApp.isClipboardSyncEnabled()) {
            // Clear the local clipboard if it still holds the cached text.
            CharSequence currentClipboardText = mClipboardManager.getText();
            if (currentClipboardText != null
                    && currentClipboardText.equals(mApp.getClipboardText(mMemCacheService))) {
                mClipboardManager.setText(null);
            }
        }
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onResume() {
        super.onResume();

        // Rotation is locked to sensor landscape only when this setting is 1 and neither DeviceIdUtils check
        // passes.
        if (HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_ENABLE_BS) == 1) {
            if (DeviceIdUtils.isPadPcModeEnabled() || DeviceIdUtils.isPcCastModeEnabled(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // Half a second after resume the clipboard is refilled from the cache when empty, or
        // otherwise cleared and set back to the same text.
        if (mApp.isClipboardSyncEnabled() && this.isSupportClipBoard()) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    CharSequence text = BaseAppCompatActivity.this.mClipboardManager.getText();

                    if (TextUtils.isEmpty(text)) {
                        // May return null, in which case null is written to the already empty
                        // clipboard.
                        text = BaseAppCompatActivity.this.mApp.getClipboardText(
                                BaseAppCompatActivity.this.mMemCacheService);
                        BaseAppCompatActivity.this.mClipboardManager.setText(text);
                    } else {
                        BaseAppCompatActivity.this.mClipboardText = text;
                        // clear and restore the same text
                        BaseAppCompatActivity.this.mClipboardManager.setText(null);
                        BaseAppCompatActivity.this.mClipboardManager
                                .setText(BaseAppCompatActivity.this.mClipboardText);
                    }

                }
            }, 500);
        }
        // Without clipboard sync the clipboard is only cleared and rewritten with its own text,
        // with no cache involved.
        if (!mApp.isClipboardSyncEnabled() && this.isSupportClipBoard()) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    BaseAppCompatActivity.this.mClipboardText = BaseAppCompatActivity.this.mClipboardManager
                            .getText();
                    BaseAppCompatActivity.this.mClipboardManager.setText(null);
                    BaseAppCompatActivity.this.mClipboardManager
                            .setText(BaseAppCompatActivity.this.mClipboardText);

                }
            }, 500);
        }

    }

    public HwCloudParam getHwCloudParam() {
        return mHwCloudParam;
    }

    /**
     * Notifies the Activity of the changed session ID.
     * 
     * @param sessionID
     *            The new session ID.
     */
    public void onSessionIdChanged(String sessionID) {
        // Do nothing
    }

    /**
     * Notifies when the cloud session is ready.
     */
    public void onCloudSessionReady() {
        // Do nothing
    }

    public String getSessionId() {
        return mSessionId;
    }

    /**
     * Returns false here, so neither delayed clipboard task in onResume is posted unless an
     * override returns true.
     */
    public boolean isSupportClipBoard() {
        return false;
    }

    /**
     * Connection for the MemCacheService bind in onCreate; ignores any component whose class name
     * differs from that service.
     */
    private ServiceConnection mMemCacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, final IBinder service) {
            if (!name.getClassName().equals("com.huawei.ahdp.wi.MemCacheService")) {
                return;
            }

            // Until this one-second delay elapses, mMemCacheService is null.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Wraps the binder as an IMemCacheService proxy; the binder was captured when
                    // onServiceConnected ran one second earlier.
                    mMemCacheService = IMemCacheService.Stub.asInterface(service);

                    // If the local clipboard is empty, fill it with the cached text.

                    if (TextUtils.isEmpty(mClipboardManager.getText())) {
                        CharSequence text = mApp.getClipboardText(mMemCacheService);
                        mClipboardManager.setText(text);
                    }

                    mServiceBound = true;
                }
            }, 1000);

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

}
