/*
 * Builds a settings screen with a custom action bar holding a title and an exit icon, both sized
 * from the shorter side of the visible window. It forces resources to the locale from
 * DeviceIdUtils.getLocale() and sets the screen orientation from a user setting. When the
 * application has clipboard sync enabled, onCreate binds MemCacheService. The connection callback
 * then stores the remote interface and fills an empty system clipboard from it. onPause and
 * onResume clear the clipboard when it holds the same text the application returns for the
 * service, and onDestroy unbinds.
 */
package com.huawei.ahdp.settings;

import android.app.ActionBar;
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
import android.os.IBinder;
import android.preference.PreferenceActivity;
import android.support.design.animation.DeviceIdUtils;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.ahdp.AhdpApplication;
import com.huawei.ahdp.core.R;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.utils.fullscreen.FullScreenUtils;
import com.huawei.ahdp.wi.IMemCacheService;
import com.huawei.ahdp.wi.MemCacheService;

import java.util.Locale;

public class BasePreferenceActivity extends PreferenceActivity {

    /**
     * Title view inside the custom action bar; it stays null until CreateHDPOptionsMenu runs, and
     * callers may change its text after that.
     */
    protected TextView user_menu_text = null;
    private IMemCacheService memCacheService;
    /**
     * Set from the bindService result in onCreate and again in onServiceConnected; onDestroy
     * unbinds only while it is true.
     */
    private boolean connected;
    private AhdpApplication application;
    private ClipboardManager clipboard;

    /**
     * Replaces the action bar content with the userlist_menu layout, so the findViewById calls
     * below can reach its views; it needs getActionBar() to be non-null and always returns true.
     */
    protected boolean CreateHDPOptionsMenu(Menu menu) {

        final ActionBar actionBar = getActionBar();
        actionBar.setCustomView(getLayoutInflater().inflate(R.layout.userlist_menu, null));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        RelativeLayout user_menu = (RelativeLayout) findViewById(R.id.userlist_menu);
        // shortwidth is the smaller side of the visible frame, so a 1920x1080 frame gives 1080 in
        // either orientation and the sizes below do not change on rotation.
        float shortwidth = rect.width() >= rect.height() ? rect.height() : rect.width();
        // Top and bottom padding are each 18.3% of the action bar height, e.g. 26 px for a 144 px
        // bar.
        user_menu.setPadding(0, (int) (actionBar.getHeight() * 0.183f), 0, (int) (actionBar.getHeight() * 0.183f));
        ImageView exit_photo = (ImageView) findViewById(R.id.user_menu_exit);
        ViewGroup.LayoutParams linearParams = exit_photo.getLayoutParams();
        // When DeviceIdUtils.isPcCastModeEnabled(this) or DeviceIdUtils.isPadPcModeEnabled() holds, the exit icon is 10% of shortwidth, otherwise 15%.
        // With shortwidth 1080 that is 108 px or 162 px.
        if (DeviceIdUtils.isPcCastModeEnabled(this) || DeviceIdUtils.isPadPcModeEnabled()) {
            linearParams.width = (int) (0.1f * shortwidth);
        } else {
            linearParams.width = (int) (0.15f * shortwidth);
        }
        exit_photo.setLayoutParams(linearParams);
        // Horizontal padding is 1.67% of shortwidth (18 px at 1080) and vertical padding is 5% of
        // the bar height.
        exit_photo.setPadding((int) (0.0167f * shortwidth), (int) (actionBar.getHeight() * 0.05f), (int) (0.0167f * shortwidth), (int) (actionBar.getHeight() * 0.05f));
        // The listener consumes every touch event, so it keeps receiving the gesture and finishes
        // the activity only when the finger lifts on ACTION_UP.
        exit_photo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        finish();
                        break;
                }
                return true;
            }
        });

        user_menu_text = (TextView) findViewById(R.id.user_menu_text);
        // Title text size in pixels is 3% of shortwidth in either PC mode and 3.5% otherwise, e.g.
        // 32.4 px or 37.8 px at 1080.
        if (DeviceIdUtils.isPcCastModeEnabled(this) || DeviceIdUtils.isPadPcModeEnabled()) {
            user_menu_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, shortwidth * 0.03f);
        } else {
            user_menu_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, shortwidth * 0.035f);
        }
        user_menu_text.setText(R.string.hdp_commons_settings);

        return true;
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        // Every resource lookup starts from the current Configuration and only replaces the locale from DeviceIdUtils.getLocale().
        // Other fields such as font scale are kept from the device.
        Locale locale = DeviceIdUtils.getLocale();
        // updateConfiguration runs only when the locale differs, so calls made after the first
        // change leave the resources untouched.
        if (!locale.equals(config.locale)) {
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FullScreenUtils fullScreenUtils = new FullScreenUtils(this);
        fullScreenUtils.hideStatusOrNavigationBar();
        application = (AhdpApplication) getApplication();
        clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        if (application.isClipboardSyncEnabled()) {
            Intent intent = new Intent(this, MemCacheService.class);
            intent.setAction(IMemCacheService.class.getName());
            // bindService only reports that the bind request was accepted; memCacheService stays
            // null until onServiceConnected runs.
            connected = bindService(intent, serviceConnection, Context.BIND_IMPORTANT
                    | Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (application.isClipboardSyncEnabled()) {
            // connected becomes true once bindService succeeds, so a bind that never connected is
            // unbound here as well.
            if (connected) {
                unbindService(serviceConnection);
                connected = false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (application.isClipboardSyncEnabled()) {
            // The clipboard is cleared only when it holds exactly the text the application returns
            // for memCacheService; a null clipboard or different text is left as it is.
            CharSequence data = clipboard.getText();
            if (data != null) {
                if (data.equals(application.getClipboardText(memCacheService))) {
                    clipboard.setText(null);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A stored value of 1 asks for sensor landscape; any other value leaves the orientation
        // unspecified.
        int orientation = HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_ENABLE_BS);
        boolean oriSign = false;
        if (orientation == 1) {
            oriSign = true;
        }
        // Either DeviceIdUtils condition overrides the setting and keeps the orientation free.
        if (DeviceIdUtils.isPadPcModeEnabled() || DeviceIdUtils.isPcCastModeEnabled(this) || !oriSign) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // Same check as in onPause, so matching clipboard text is also cleared when the screen
        // returns.
        if (application.isClipboardSyncEnabled()) {
            CharSequence data = clipboard.getText();
            if (data != null) {
                if (data.equals(application.getClipboardText(memCacheService))) {
                    clipboard.setText(null);
                }
            }
        }
    }

    /**
     * The same instance is passed to bindService and unbindService, which must match for the
     * unbind to apply.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Only a MemCacheService component is accepted, and the clipboard is filled from the
            // service only when empty, so existing clipboard text is kept.
            if (MemCacheService.class.getName().equals(componentName.getClassName())) {
                memCacheService = IMemCacheService.Stub.asInterface(iBinder);
                if (TextUtils.isEmpty(clipboard.getText())) {
                    CharSequence text = application.getClipboardText(memCacheService);
                    clipboard.setText(text);
                }
                connected = true;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };
}
