/*
 * Application subclass that, on creation, registers a fixed table of user settings with
 * HDPSettings, then applies three one-time overrides guarded by flags in the "WIActivityShared"
 * preferences, then runs the base class startup and loads the native "Ahdp" library. Its other
 * overrides return two fixed ".cer" names and turn clipboard sync off, and it builds a CloudPC
 * path under external storage.
 */
package com.huawei.cloud;

import android.content.SharedPreferences;
import android.os.Environment;
import android.support.design.animation.DeviceIdUtils;
import android.util.Log;

import com.huawei.ahdp.AhdpApplication;
import com.huawei.ahdp.model.HDPSettings;

public class CpcApplication extends AhdpApplication {
    @Override
    public String[] getExtraProcessNames() {
        return new String[]{"wica_old.cer", "wica_new.cer"};
    }

    /**
     * Plain string concatenation with no trailing separator, so callers must add their own "/"
     * before a file name.
     */
    public String getCloudPcDirectory() {
        return Environment.getExternalStorageDirectory() + "/CloudPC";
    }

    @Override
    public boolean isClipboardSyncEnabled() {
        return false;
    }

    @Override
    public void onCreate() {
        // Every put runs before the preference checks below and before super.onCreate(), so all
        // entries are registered before the later set calls and the base class startup.
        HDPSettings.put(HDPSettings.Sym.USER_SETTING_ENABLE_BG_RUN, 1, 0);
        HDPSettings.put(HDPSettings.Sym.USER_SETTING_ENABLE_SCREEN_LOCK, 2, 0);
        HDPSettings.put(HDPSettings.Sym.USER_SETTING_RES_W, 4, 0);
        HDPSettings.put(HDPSettings.Sym.USER_SETTING_RES_H, 5, 0);
        HDPSettings.put(HDPSettings.Sym.USER_SETTING_RESOLUTON_TYPE, 6, 2);
        HDPSettings.put(HDPSettings.Sym.USER_SETTING_GESTURE, 8, 0);
        HDPSettings.put(HDPSettings.Sym.USER_SETTING_AUTOLOCK, 9, 0);
        HDPSettings.put(HDPSettings.Sym.USER_SETTING_UNICODEKB, 10, 1);
        HDPSettings.put(HDPSettings.Sym.USER_SETTING_CURSOR_A, 11, 6);
        HDPSettings.put(HDPSettings.Sym.USER_SETTING_ENABLE_SERVER_CURSOR, 12, 1);
        HDPSettings.put(HDPSettings.Sym.USER_SETTING_ENABLE_SERVER_GESTURE, 13, 0);
        HDPSettings.put(HDPSettings.Sym.USER_SETTING_ENABLE_SSL, 14, 1);
        HDPSettings.put(HDPSettings.Sym.USER_SETTING_MOBILE_TOAST, 15, 1);
        HDPSettings.put(HDPSettings.Sym.USER_SETTING_FPS_VIEW, 16, 0);
        HDPSettings.put(HDPSettings.Sym.USER_SETTING_GES_OPTIMIZE, 17, 1);
        HDPSettings.put(HDPSettings.Sym.USER_SETTING_SHOW_GUIDEVIEW_NEXT_ACCESS, 18, 0);
        HDPSettings.put(HDPSettings.Sym.USER_SETTING_RESOLUTON_PCMODE_TYPE, 19, 2);
        HDPSettings.put(HDPSettings.Sym.USER_SETTING_CIRCLE_MARGIN, 20, 1);
        HDPSettings.put(HDPSettings.Sym.USER_SETTING_QWERT_KEYBOARD, 21, 1);
        HDPSettings.put(HDPSettings.Sym.USER_SETTING_ENABLE_LANDSCAPE, 22, 1);
        HDPSettings.put(HDPSettings.Sym.USER_SETTING_ENABLE_BS, 23, 1);
        HDPSettings.put(HDPSettings.Sym.USER_SETTING_SHOW_DELAY, 24, 0); // read by the control centre and the session
        SharedPreferences shared = DeviceIdUtils.getPreferences(this, "WIActivityShared");
        // Each block below is a one-time override: a missing flag reads as 0, the setting is
        // forced and 1 is written back. On first launch ID_SET_BGRUN is absent, so background
        // running is set to 0 and the flag becomes 1; later launches read 1 and skip the set. Keys
        // come from the enum constant's name(), so renaming a constant resets its flag.
        int bgRun = shared.getInt(HDPSettings.Id.ID_SET_BGRUN.name(), 0);
        Log.v("CpcApp", "Background running flags: " + bgRun);
        if (bgRun == 0) {
            HDPSettings.set(this, HDPSettings.Sym.USER_SETTING_ENABLE_BG_RUN, 0);
            // commit() writes synchronously, so the flag is stored before onCreate continues.
            shared.edit().putInt(HDPSettings.Id.ID_SET_BGRUN.name(), 1).commit();
        }
        int clientGesture = shared.getInt(HDPSettings.Id.ID_SET_CLIENT_GESTURE.name(), 0);
        Log.v("CpcApp", "Client gesture settings:" + clientGesture);
        if (clientGesture == 0) {
            HDPSettings.set(this, HDPSettings.Sym.USER_SETTING_ENABLE_SERVER_GESTURE, 0);
            shared.edit().putInt(HDPSettings.Id.ID_SET_CLIENT_GESTURE.name(), 1).commit();
        }
        int pcmodeResolution = shared.getInt(HDPSettings.Id.ID_SET_DISSET_TO_1366_PCMODE.name(), 0);
        Log.v("CpcApp", "PCMode display settings:" + pcmodeResolution);
        if (pcmodeResolution == 0) {
            // The forced value 2 matches the last argument passed to this symbol's put above.
            HDPSettings.set(this, HDPSettings.Sym.USER_SETTING_RESOLUTON_PCMODE_TYPE, 2);
            shared.edit().putInt(HDPSettings.Id.ID_SET_DISSET_TO_1366_PCMODE.name(), 1).commit();
        }
        HDPSettings.ExtendKey.addExtendKey(this);
        super.onCreate();
        System.loadLibrary("Ahdp");
    }
}
