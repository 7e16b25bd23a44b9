/*
 * Base Activity that turns on full-screen mode, applies a locale from DeviceIdUtils to every
 * Resources lookup, and can sync the system clipboard through a bound MemCacheService. onCreate
 * binds the service when clipboard sync is enabled. One second after connecting, the connection
 * stores the service interface and fills an empty clipboard from the application's stored text.
 * onPause clears the clipboard when it still holds that text. onResume chooses the requested
 * orientation, and CreateHDPOptionsMenu builds a custom action bar sized from the visible display
 * frame.
 */
package com.huawei.ahdp;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.animation.DeviceIdUtils;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.ahdp.core.R;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.utils.fullscreen.FullScreenUtils;
import com.huawei.ahdp.wi.IMemCacheService;
import com.huawei.ahdp.wi.MemCacheService;

import test.idling.support.IdleTransitionCallback;

public class BaseActivity extends Activity {
    /**
     * Stays null until the delayed runnable in memCacheConnection runs, so onPause may pass null
     * to getClipboardText.
     */
    protected IMemCacheService mMemCacheSrv;
    protected AhdpApplication mApp;
    protected float visible_width;
    protected float visible_height;
    protected TextView user_menu_text = null;
    private CharSequence pendingText;

    private ClipboardManager mClipboard;
    /**
     * Created in onCreate on the main thread; onDestroy clears every pending message, including
     * the delayed connection work.
     */
    private Handler handler;
    private boolean bound;

    /**
     * Idle flag for test synchronization: setIdle changes it, and each isIdleNow poll made while
     * idle also fires the registered callback.
     */
    public class SimpleIdlingResource {

        private boolean idle = false;

        private IdleTransitionCallback resourceCallback;

        protected SimpleIdlingResource() {
        }

        public String getName() {
            // Adds the activity's component name so each activity class reports its own name.
            return "SimpleIdlingResource " + getComponentName();
        }

        public boolean isIdleNow() {
            if (idle && resourceCallback != null) {
                resourceCallback.onTransitionToIdle();
            }
            return idle;
        }

        public void registerIdleTransitionCallback(IdleTransitionCallback resourceCallback) {
            this.resourceCallback = resourceCallback;
        }

        public void setIdle(boolean idle) {
            this.idle = idle;
        }
    }

    public SimpleIdlingResource mIdlingResource = new SimpleIdlingResource();

    private ServiceConnection memCacheConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, final IBinder service) {
            // Connections from any service class other than MemCacheService are ignored.
            if (!className.getClassName().equals("com.huawei.ahdp.wi.MemCacheService")) {
                return;
            }

            // The interface is stored and the clipboard touched only after 1000 ms on the main
            // handler; if the activity is destroyed first, onDestroy removes this runnable.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMemCacheSrv = IMemCacheService.Stub.asInterface(service);

                    final CharSequence cs = mClipboard.getText();
                    // The stored text is copied in only when the clipboard is null or empty, so
                    // existing clipboard content is not overwritten.
                    if (TextUtils.isEmpty(cs)) {
                        final CharSequence text = mApp.getClipboardText(mMemCacheSrv);
                        mClipboard.setText(text);
                    }
                }
            }, 1000);
        }

        public void onServiceDisconnected(ComponentName name) {
            return;
        }
    };

    @Override
    public Resources getResources() {
        // Every call copies the current Resources configuration and then applies the locale from
        // DeviceIdUtils.getLocale(). Other configuration fields are kept.
        Resources res = super.getResources();

        Configuration cf = new Configuration();
        cf.setTo(res.getConfiguration());
        cf.setLocale(DeviceIdUtils.getLocale());
        // updateConfiguration changes the Resources object in place before it is returned.
        res.updateConfiguration(cf, res.getDisplayMetrics());
        return res;
    }

    /**
     * Create Options Menu
     */
    protected boolean CreateHDPOptionsMenu(Menu menu) {
        // getActionBar is used without a null check, so the activity needs an action bar. The
        // custom view must be set first, because the findViewById calls below locate views inside
        // it.
        ActionBar act = getActionBar();
        LayoutInflater inflater = getLayoutInflater();
        act.setCustomView(inflater.inflate(R.layout.userlist_menu, null));
        act.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        float screen_width, screen_height, screen_min;

        final Rect outRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);

        screen_width = outRect.width();
        screen_height = outRect.height();
        // screen_min is the shorter side of the visible frame, so sizes do not change with
        // orientation; for example, a 1080x2200 frame gives 1080.
        screen_min = screen_width;
        if (screen_min > screen_height) {
            screen_min = screen_height;
        }

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.userlist_menu);
        // Top and bottom padding are each 18.3% of the action bar height; a 168 px bar gives 30
        // px.
        layout.setPadding(0, (int) (act.getHeight() * 0.183f), 0, (int) (act.getHeight() * 0.183f));

        final ImageView view = (ImageView) findViewById(R.id.user_menu_exit);
        ViewGroup.LayoutParams p = view.getLayoutParams();
        // The exit icon is 15% of screen_min normally and 10% in PC cast or pad PC mode; 1080
        // gives 162 px or 108 px.
        if (!DeviceIdUtils.isPcCastModeEnabled(this) && !DeviceIdUtils.isPadPcModeEnabled()) {
            p.width = (int) (screen_min * 0.150f);
        } else {
            p.width = (int) (screen_min * 0.100f);
        }
        view.setLayoutParams(p);
        // Horizontal padding is 1.67% of screen_min (1080 gives 18 px), and vertical padding is 5%
        // of the bar height.
        int tempWidth = (int) (screen_min * 0.0167f);
        view.setPadding(tempWidth, (int) (act.getHeight() * 0.050f), tempWidth, (int) (act.getHeight() * 0.050f));
        // Only ACTION_UP finishes the activity; returning true for every action, DOWN included,
        // keeps the gesture so that UP is delivered here.
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        finish();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        user_menu_text = (TextView) findViewById(R.id.user_menu_text);
        // Text size is in pixels: 3.5% of screen_min normally, 3.0% in PC modes; 1080 gives 37.8
        // px or 32.4 px.
        if (!DeviceIdUtils.isPcCastModeEnabled(this) && !DeviceIdUtils.isPadPcModeEnabled()) {
            user_menu_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, screen_min * 0.035f);
        } else {
            user_menu_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, screen_min * 0.030f);
        }
        user_menu_text.setText(R.string.hdp_commons_settings);

        return true;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Full-screen setup happens before anything else in creation.
        mFullScreenUtils = new FullScreenUtils(this);
        mFullScreenUtils.hideStatusOrNavigationBar();
        handler = new Handler();

        // The cast requires the application object to be an AhdpApplication.
        mApp = (AhdpApplication) getApplication();

        mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Binding happens only if sync is enabled when the activity is created; otherwise
        // mMemCacheSrv stays null.
        if (mApp.isClipboardSyncEnabled()) {
            Intent i = new Intent(BaseActivity.this, MemCacheService.class);
            i.setAction(IMemCacheService.class.getName());
            // bound records whether the bind request succeeded; onDestroy unbinds only if it is set.
            bound = bindService(i, memCacheConnection, Context.BIND_AUTO_CREATE | BIND_IMPORTANT);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the handler first keeps the delayed connection runnable from touching the
        // clipboard after destruction.
        handler.removeCallbacksAndMessages(null);
        // Unbinding needs both the sync flag and a successful bind; resetting bound prevents a
        // second unbind.
        if (mApp.isClipboardSyncEnabled() && bound) {
            unbindService(memCacheConnection);
            bound = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // On pause, the clipboard is cleared only if it still equals the application's stored
        // text, so any other content stays.
        if (mApp.isClipboardSyncEnabled()) {
            final CharSequence text = mClipboard.getText();
            if (text != null) {
                final CharSequence pendingText = mApp.getClipboardText(mMemCacheSrv);
                if (text.equals(pendingText)) {
                    mClipboard.setText(null);
                }
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onResume() {
        super.onResume();

        // Landscape is locked only when enable_bs is 1, neither DeviceIdUtils check holds and
        // isOrientationOverridden returns false.
        int enable_bs = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_ENABLE_BS);
        if (DeviceIdUtils.isPadPcModeEnabled() || DeviceIdUtils.isPcCastModeEnabled(this) || enable_bs != 1 || isOrientationOverridden()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        // The clipboard sync flag is queried twice; the results are not used here
        mApp.isClipboardSyncEnabled();
        mApp.isClipboardSyncEnabled();
    }

    /**
     * A subclass can return true to keep onResume from locking landscape.
     */
    public boolean isOrientationOverridden() {
        return false;
    }

    /**
     * Assigned in onCreate and null before it.
     */
    protected FullScreenUtils mFullScreenUtils;
}
