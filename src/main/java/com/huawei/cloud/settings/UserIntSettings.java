/*
 * Settings screen that loads user options from HDPSettings integer keys into preference widgets
 * when created, and writes the widget states back as integers on every pause and on destroy. Check
 * boxes map a stored 1 to checked and any other value to unchecked, and are saved as 1 or 0. The
 * cursor alpha slider keeps its raw integer. The resolution list is stored as the index of its
 * selected value in a resource array, under a key chosen by PC cast mode. The about entry is given
 * a listener but removed from view, while the help entry opens the helper activity.
 * onPreferenceChange only refreshes the list summary; nothing is persisted until pause.
 */
package com.huawei.cloud.settings;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.view.Menu;

import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.model.HDPSettings.Sym;
import com.huawei.ahdp.settings.BasePreferenceActivity;
import com.huawei.ahdp.utils.Log;
import com.huawei.cloud.R;
import com.huawei.cloud.utils.ModelHelper;
import com.huawei.cloud.utils.MyCheckBoxPreference;
import com.huawei.cloud.utils.SeekBarPreference;

import java.util.Locale;

/**
 * Serves as the change listener of the resolution list and of every check box, but not of the
 * cursor alpha slider, so onPreferenceChange sees those edits before the widgets store them.
 */
public class UserIntSettings extends BasePreferenceActivity implements
        Preference.OnPreferenceChangeListener {
    /**
     * Log tag for the resolution read and save messages and for the change callback.
     */
    private String TAG = "PreferenceActivity";

    /**
     * Starting value of every cached field; read as a resolution index, it selects the automatic
     * entry in onCreate.
     */
    public static final int INITIAL_VALUE = 0;

    /**
     * Both holders are filled in onCreate and dereferenced by saveDisplaySettings and
     * saveSwitchSettings, so the save paths rely on onCreate having completed.
     */
    ResolutionPreferences resolutionPreferences = null;

    SwitchPreferences switchPreferences = null;

    /**
     * Holds the about entry even after onCreate removes it from the screen.
     */
    PreferenceScreen aboutPreference = null;

    PreferenceScreen helpPreference = null;

    /**
     * Pairs the resolution list with the index last loaded from or saved to HDPSettings.
     */
    class ResolutionPreferences {
        ListPreference listPreference = null;

        /**
         * Index into R.array.screen_resolution_values; saveDisplaySettings leaves it unchanged
         * when the selected value is not in that array.
         */
        int resolutionValue = INITIAL_VALUE;
    }

    /**
     * Widget references for the on/off options and the cursor alpha slider, each paired with an
     * integer mirror of the stored value.
     */
    class SwitchPreferences {
        CheckBoxPreference enableBgRun = null;

        MyCheckBoxPreference autoLock = null;

        CheckBoxPreference qwertKeyboard = null;

        CheckBoxPreference unicodeKeyboard = null;

        SeekBarPreference cursorAlpha = null;

        CheckBoxPreference enableServerCursor = null;

        CheckBoxPreference enableServerGesture = null;

        CheckBoxPreference gesOptimize = null;

        CheckBoxPreference mobileToast = null;

        CheckBoxPreference fpsView = null;

        CheckBoxPreference showGuideViewNextAccess = null;

        CheckBoxPreference circleMargin = null;

        /**
         * Updated by saveSwitchSettings to 1 or 0 from the check state, except cursorAlphaValue,
         * which takes the slider value as is; onCreate seeds only some of them from storage.
         */
        int enableBgRunValue = INITIAL_VALUE;

        int autoLockValue = INITIAL_VALUE;

        int qwertKeyboardValue = INITIAL_VALUE;

        int unicodeKeyboardValue = INITIAL_VALUE;

        int cursorAlphaValue = INITIAL_VALUE;

        int enableServerCursorValue = INITIAL_VALUE;

        int enableServerGestureValue = INITIAL_VALUE;

        int gesOptimizeValue = INITIAL_VALUE;

        int mobileToastValue = INITIAL_VALUE;

        int fpsViewValue = INITIAL_VALUE;

        int showGuideViewNextAccessValue = INITIAL_VALUE;

        int circleMarginValue = INITIAL_VALUE;
    }

    /**
     * Every call sets Locale.CHINA on the shared Resources and keeps its other fields. Strings
     * and arrays used here, including the array read in saveDisplaySettings, therefore resolve in
     * that locale whatever the device setting.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setTo(res.getConfiguration());
        config.setLocale(Locale.CHINA);
        res.updateConfiguration(config, res.getDisplayMetrics());

        return res;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the help screen opened by HelpClickListener; its result is dropped,
        // while every other code goes to the superclass.
        switch (requestCode) {
            case 1:
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.huawei.ahdp.settings.BasePreferenceActivity#onCreate(android.os.Bundle)
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Inflates the preference hierarchy; every findPreference lookup below depends on it and
        // would return null without it.
        addPreferencesFromResource(R.xml.user_preferences);

        aboutPreference = (PreferenceScreen) findPreference("About");
        aboutPreference.setOnPreferenceClickListener(new AboutClickListener(this));
        // The about entry keeps its listener but is taken off the root screen, so it is not
        // displayed.
        this.getPreferenceScreen().removePreference(aboutPreference);

        helpPreference = (PreferenceScreen) findPreference("Help");
        // The help entry stays visible and opens the helper activity for a result.
        helpPreference.setOnPreferenceClickListener(new HelpClickListener(this));

        int resolutionType = INITIAL_VALUE;
        // Which stored key holds the resolution depends on DeviceIdUtils.isPcCastModeEnabled(this). saveDisplaySettings
        // branches on the same test, so a value read from one key is written back to that same
        // key.
        if (android.support.design.animation.DeviceIdUtils.isPcCastModeEnabled(this)) {
            resolutionType = HDPSettings.get(this,
                    Sym.USER_SETTING_RESOLUTON_PCMODE_TYPE);
            Log.v(TAG, "initDisplaySettings PCMode resolutionType:" + resolutionType);
        } else {
            resolutionType = HDPSettings.get(this, Sym.USER_SETTING_RESOLUTON_TYPE);
            Log.v(TAG, "initDisplaySettings resolutionType:" + resolutionType);
        }

        resolutionPreferences = new ResolutionPreferences();
        // Preferences are found by keys equal to string resource text, so each key in the XML must
        // match the string as resolved under the Chinese locale that getResources forces.
        resolutionPreferences.listPreference = (ListPreference) findPreference(this
                .getString(R.string.screen_resolution_title));
        resolutionPreferences.resolutionValue = resolutionType;
        // Maps the stored index to a list value: 0 picks the automatic entry, 1 the 572p entry,
        // and any other number, negatives included, the 720p entry. A stored 5 therefore shows
        // 720p and is later saved back as that value's array index, not as 5.
        if (resolutionType == 0) {
            resolutionPreferences.listPreference.setValue(this.getString(R.string.auto_setup_screen_resolution));
        } else if (resolutionType == 1) {
            resolutionPreferences.listPreference.setValue(this.getString(R.string.auto_572p_screen_resolution));
        } else {
            resolutionPreferences.listPreference.setValue(this.getString(R.string.auto_720p_screen_resolution));
        }
        resolutionPreferences.listPreference.setOnPreferenceChangeListener(this);
        // getEntry gives the label paired with the value just set, or null when that value is not
        // among the list's values.
        resolutionPreferences.listPreference.setSummary(resolutionPreferences.listPreference.getEntry());

        /********初始化USER_SETTING_*************/
        int enableBgRunSetting = HDPSettings
                .get(this, Sym.USER_SETTING_ENABLE_BG_RUN);
        // The switch and slider values are all read before those widgets are found. Each check box
        // below counts only 1 as checked, so any other stored number shows unchecked and becomes 0
        // at the next pause.
        int autoLockSetting = HDPSettings.get(this, Sym.USER_SETTING_AUTOLOCK);
        int qwertKeyboardSetting = HDPSettings.get(this,
                Sym.USER_SETTING_QWERT_KEYBOARD);

        int unicodeKeyboardSetting = HDPSettings.get(this,
                Sym.USER_SETTING_UNICODEKB);
        int cursorAlphaSetting = HDPSettings.get(this,
                Sym.USER_SETTING_CURSOR_A);
        int enableServerCursorSetting = HDPSettings.get(this,
                Sym.USER_SETTING_ENABLE_SERVER_CURSOR);
        int enableServerGestureSetting = HDPSettings.get(this,
                Sym.USER_SETTING_ENABLE_SERVER_GESTURE);
        int gesOptimizeSetting = HDPSettings.get(this,
                Sym.USER_SETTING_GES_OPTIMIZE);
        int mobileToastSettting = HDPSettings
                .get(this, Sym.USER_SETTING_MOBILE_TOAST);
        int fpsViewSetting = HDPSettings
                .get(this, Sym.USER_SETTING_FPS_VIEW);
        int showGuideViewNextAccessSetting = HDPSettings.get(this,
                Sym.USER_SETTING_SHOW_GUIDEVIEW_NEXT_ACCESS);
        int circleMarginSetting = HDPSettings.get(this,
                Sym.USER_SETTING_CIRCLE_MARGIN);
        
        /********初始化USER_SETTING_END*************/

        switchPreferences = new SwitchPreferences();

        // 进入后台持续运行启用
        switchPreferences.enableBgRunValue = enableBgRunSetting;
        switchPreferences.enableBgRun = (CheckBoxPreference) findPreference(this
                .getString(R.string.enable_bg_run_title));
        switchPreferences.enableBgRun.setOnPreferenceChangeListener(this);
        switchPreferences.enableBgRun
                .setChecked(enableBgRunSetting == 1 ? true : false);

        // 自动锁定
        switchPreferences.autoLockValue = autoLockSetting;
        // This custom check box is handled through the same setChecked and isChecked calls as the
        // plain ones.
        switchPreferences.autoLock = (MyCheckBoxPreference) findPreference(this
                .getString(R.string.autolock_title));
        switchPreferences.autoLock.setOnPreferenceChangeListener(this);
        switchPreferences.autoLock
                .setChecked(autoLockSetting == 1 ? true : false);

        // QWERT键盘
        switchPreferences.qwertKeyboard = (CheckBoxPreference) findPreference(this
                .getString(R.string.qwert_keyboard_title));
        switchPreferences.qwertKeyboard.setOnPreferenceChangeListener(this);
        switchPreferences.qwertKeyboard
                .setChecked(qwertKeyboardSetting == 1 ? true : false);

        // The summary text differs between the checked and unchecked states and is given by
        // resource id.
        switchPreferences.qwertKeyboard.setSummaryOn(R.string.qwert_keyboard_summaryon);

        switchPreferences.qwertKeyboard.setSummaryOff(R.string.qwert_keyboard_summary);

        // UNICODE键盘
        switchPreferences.unicodeKeyboardValue = unicodeKeyboardSetting;
        switchPreferences.unicodeKeyboard = (CheckBoxPreference) findPreference(this
                .getString(R.string.unicode_keyboard_title));
        switchPreferences.unicodeKeyboard.setOnPreferenceChangeListener(this);
        switchPreferences.unicodeKeyboard
                .setChecked(unicodeKeyboardSetting == 1 ? true : false);
        
        switchPreferences.enableServerCursor = (CheckBoxPreference) findPreference(this
                .getString(R.string.enable_server_cursor_title));
        switchPreferences.enableServerCursor.setOnPreferenceChangeListener(this);
        switchPreferences.enableServerCursor
        		.setChecked(enableServerCursorSetting == 1 ? true : false);
        
        switchPreferences.enableServerGesture = (CheckBoxPreference) findPreference(this
                .getString(R.string.enable_server_gesture_title));
        switchPreferences.enableServerGesture.setOnPreferenceChangeListener(this);
        switchPreferences.enableServerGesture
        		.setChecked(enableServerGestureSetting == 1 ? true : false);

        // 手势优化
        switchPreferences.gesOptimize = (CheckBoxPreference) findPreference(this.getString(R.string.ges_optimize_a));
        switchPreferences.gesOptimize.setOnPreferenceChangeListener(this);
        switchPreferences.gesOptimize
                .setChecked(1 == gesOptimizeSetting ? true : false);

        // 进入虚拟环境后再次登录
        switchPreferences.showGuideViewNextAccessValue = showGuideViewNextAccessSetting;
        switchPreferences.showGuideViewNextAccess = (CheckBoxPreference) findPreference(this
                .getString(R.string.show_guideview_next_access));
        switchPreferences.showGuideViewNextAccess.setOnPreferenceChangeListener(this);
        switchPreferences.showGuideViewNextAccess
                .setChecked(1 == showGuideViewNextAccessSetting ? true : false);

        //移动网络提示
        switchPreferences.mobileToast = (CheckBoxPreference) findPreference(this
                .getString(R.string.mobile_toast_title));
        switchPreferences.mobileToast.setOnPreferenceChangeListener(this);
        switchPreferences.mobileToast
                .setChecked(mobileToastSettting == 1 ? true : false);

        //FPS显示
        switchPreferences.fpsView = (CheckBoxPreference) findPreference(this
                .getString(R.string.fps_view_title));
        switchPreferences.fpsView.setOnPreferenceChangeListener(this);
        switchPreferences.fpsView
                .setChecked(fpsViewSetting == 1 ? true : false);

        //光标透明度
        switchPreferences.cursorAlpha = (SeekBarPreference) findPreference(this
                .getString(R.string.cursor_a_title));
        // The slider has no change listener, so onPreferenceChange never sees it;
        // saveSwitchSettings reads its value directly.
        switchPreferences.cursorAlpha
                .setValue(cursorAlphaSetting);

        //产品适配
        switchPreferences.circleMargin = (CheckBoxPreference) findPreference(this
                .getString(R.string.circle_margin_title));
        switchPreferences.circleMargin.setOnPreferenceChangeListener(this);
        switchPreferences.circleMargin
                .setChecked(circleMarginSetting == 1 ? true : false);
        // The option is editable only when ModelHelper.isPrimaryDevice() is true and both
        // DeviceIdUtils.isPcCastModeEnabled(this) and DeviceIdUtils.isExternalDisplay(this) are false. When disabled, its checked state is still saved
        // unchanged.
        if(ModelHelper.isPrimaryDevice()
        		&& !android.support.design.animation.DeviceIdUtils.isPcCastModeEnabled(this)
        		&& !android.support.design.animation.DeviceIdUtils.isExternalDisplay(this)){
        	switchPreferences.circleMargin.setEnabled(true);
        }else{
        	switchPreferences.circleMargin.setEnabled(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu contents come from the base activity's CreateHDPOptionsMenu.
        return CreateHDPOptionsMenu(menu);
    }

    // 设置显示项的缓存值，界面暂停或销毁时保存用户的选择项到配置文件
    void saveDisplaySettings() {
        String value = resolutionPreferences.listPreference.getValue();
        // Loaded through this class's getResources, so the array resolves under the forced Chinese
        // locale.
        String[] resoutionType = this.getResources().getStringArray(R.array.screen_resolution_values);
        // Linear search for the selected value's position: if it equals the third element,
        // resolutionValue becomes 2. With no match, the loop ends without assigning, and the index
        // from onCreate or from the last save is written again.
        for (int i = 0; i < resoutionType.length; i++) {

            if (value.equals(resoutionType[i])) {
                resolutionPreferences.resolutionValue = i;
                break;
            }
        }

        // The cast mode test runs again at save time, so if the mode changes while this screen is
        // open, the index is written under the other key.
        if (android.support.design.animation.DeviceIdUtils.isPcCastModeEnabled(this)) {
            HDPSettings.set(this, Sym.USER_SETTING_RESOLUTON_PCMODE_TYPE,
                    resolutionPreferences.resolutionValue);
            Log.v(TAG, "saveDisplaySettings PCMode resolutionType:" + resolutionPreferences.resolutionValue);
        } else {
            HDPSettings.set(this, Sym.USER_SETTING_RESOLUTON_TYPE,
                    resolutionPreferences.resolutionValue);
            Log.v(TAG, "saveDisplaySettings resolutionType:" + resolutionPreferences.resolutionValue);

        }

    }

    // 设置switch项的缓存值，界面暂停或销毁时保存用户的选择项到配置文件
    void saveSwitchSettings() {
        // 进入后台持续运行
        switchPreferences.enableBgRunValue = (switchPreferences.enableBgRun
                .isChecked()) ? 1 : 0;

        // Each option is copied into its mirror field and then written to its own HDPSettings key;
        // check boxes store 1 when checked and 0 otherwise.
        HDPSettings.set(this, Sym.USER_SETTING_ENABLE_BG_RUN,
                switchPreferences.enableBgRunValue);

        // 自动锁定
        switchPreferences.autoLockValue = (switchPreferences.autoLock.isChecked()) ? 1
                : 0;
        HDPSettings.set(this, Sym.USER_SETTING_AUTOLOCK,
                switchPreferences.autoLockValue);

        // QWERT键盘
        switchPreferences.qwertKeyboardValue = (switchPreferences.qwertKeyboard.isChecked()) ? 1
                : 0;
        HDPSettings.set(this, Sym.USER_SETTING_QWERT_KEYBOARD,
                switchPreferences.qwertKeyboardValue);

        // UNICODE键盘
        switchPreferences.unicodeKeyboardValue = (switchPreferences.unicodeKeyboard.isChecked()) ? 1
                : 0;
        HDPSettings.set(this, Sym.USER_SETTING_UNICODEKB,
                switchPreferences.unicodeKeyboardValue);

        // 光标透明度
        switchPreferences.cursorAlphaValue = switchPreferences.cursorAlpha.getValue();
        // The slider's integer is stored unchanged, with no 0/1 mapping.
        HDPSettings.set(this, Sym.USER_SETTING_CURSOR_A,
                switchPreferences.cursorAlphaValue);
        
        // enable server cursor
        switchPreferences.enableServerCursorValue = (switchPreferences.enableServerCursor.isChecked()) ? 1
                : 0;
        HDPSettings.set(this, Sym.USER_SETTING_ENABLE_SERVER_CURSOR,
                switchPreferences.enableServerCursorValue);
        
        // enable server gesture
        switchPreferences.enableServerGestureValue = (switchPreferences.enableServerGesture.isChecked()) ? 1
                : 0;
        HDPSettings.set(this, Sym.USER_SETTING_ENABLE_SERVER_GESTURE,
                switchPreferences.enableServerGestureValue);

        // 手势优化
        switchPreferences.gesOptimizeValue = (switchPreferences.gesOptimize
                .isChecked()) ? 1 : 0;
        HDPSettings.set(this, Sym.USER_SETTING_GES_OPTIMIZE,
                switchPreferences.gesOptimizeValue);

        // 移动网络提示
        switchPreferences.mobileToastValue = (switchPreferences.mobileToast
                .isChecked()) ? 1 : 0;
        HDPSettings.set(this, Sym.USER_SETTING_MOBILE_TOAST,
                switchPreferences.mobileToastValue);

        //FPS显示
        switchPreferences.fpsViewValue = (switchPreferences.fpsView
                .isChecked()) ? 1 : 0;
        HDPSettings.set(this, Sym.USER_SETTING_FPS_VIEW,
                switchPreferences.fpsViewValue);

        // 再次登录
        switchPreferences.showGuideViewNextAccessValue = (switchPreferences.showGuideViewNextAccess
                .isChecked()) ? 1 : 0;
        HDPSettings.set(this, Sym.USER_SETTING_SHOW_GUIDEVIEW_NEXT_ACCESS,
                switchPreferences.showGuideViewNextAccessValue);

        // 产品适配
        switchPreferences.circleMarginValue = (switchPreferences.circleMargin
                .isChecked()) ? 1 : 0;
        HDPSettings.set(this, Sym.USER_SETTING_CIRCLE_MARGIN,
                switchPreferences.circleMarginValue);
    }

    @Override
    protected void onDestroy() {
        // Saving before the superclass call repeats the write already done by onPause, using the
        // same widget states.
        saveDisplaySettings();
        saveSwitchSettings();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Every pause persists the current selections, so they are stored even if the activity is
        // never destroyed.
        saveDisplaySettings();
        saveSwitchSettings();
        super.onPause();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange(android.preference.Preference,
     * java.lang.Object)
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only the resolution list reacts: the new value's position among the list's values picks
        // the label shown as summary. Other preferences are only logged.
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue((String) newValue);
            // The label follows the value the user just picked, not the one still held by the
            // widget.
            listPreference.setSummary(listPreference.getEntries()[index]);
        } else if (preference instanceof SwitchPreference) {
        }
        Log.i(TAG, "onPreferenceChange begin.");
        // Returning true lets each widget accept the new value; nothing is written to HDPSettings
        // until onPause.
        return true;
    }
}
