/*
 * Shows the gesture help layout without a title bar, plus a switch that stores in HDPSettings
 * whether gesture help is on, as 1 or 0. When clipboard sync is on, onCreate binds MemCacheService
 * and onDestroy unbinds. onPause clears clipboard text equal to the application's text for the
 * service. onResume does the opposite of clearing: it fills an empty clipboard from the service.
 */
package com.huawei.ahdp.settings;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Switch;

import com.huawei.ahdp.AhdpApplication;
import com.huawei.ahdp.core.R;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.wi.IMemCacheService;
import com.huawei.ahdp.wi.MemCacheService;

public class GestureHelp extends Activity {

    protected AhdpApplication application;
    protected IMemCacheService memCacheService;
    private ClipboardManager clipboard;
    private boolean connected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; Android throws if it is called
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_gesture);

        final Switch startShowSwitch = (Switch) findViewById(R.id.gesture_startshow_switch);
        // Only a stored value of 1 shows the switch as on; any other value shows it off.
        boolean gestureStatus = (HDPSettings.get(this, HDPSettings.Sym.USER_SETTING_GESTURE) == 1);
        startShowSwitch.setChecked(gestureStatus);

        startShowSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isChecked is read in onClick, after the switch has already toggled, so on is
                // stored as 1 and off as 0.
                HDPSettings.set(GestureHelp.this, HDPSettings.Sym.USER_SETTING_GESTURE, startShowSwitch
                        .isChecked() ? 1 : 0);

            }
        });
        this.application = (AhdpApplication) getApplication();
        clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        if (application.isClipboardSyncEnabled()) {
            Intent intent = new Intent(this, MemCacheService.class);
            intent.setAction(IMemCacheService.class.getName());
            connected = bindService(intent, serviceConnection, Context.BIND_IMPORTANT
                    | Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (application.isClipboardSyncEnabled()) {
            if (connected) {
                // connected is set when bindService succeeds, so unbinding happens only for an
                // active binding.
                unbindService(serviceConnection);
                connected = false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (application.isClipboardSyncEnabled()) {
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
        if (application.isClipboardSyncEnabled()) {
            CharSequence data = clipboard.getText();
            // A null or empty clipboard is filled from the service text; a clipboard that already
            // has text is left unchanged.
            if (TextUtils.isEmpty(data)) {
                CharSequence str = application.getClipboardText(memCacheService);
                clipboard.setText(str);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            if (MemCacheService.class.getName().equals(componentName.getClassName())) {
                memCacheService = IMemCacheService.Stub.asInterface(iBinder);
                // The clipboard is filled only when empty, and connected is set for the check in
                // onDestroy.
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
