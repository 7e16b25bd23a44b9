/*
 * Loads the shared HDPSettings values into the widgets of the session settings screen and writes
 * them back when the screen pauses or is destroyed. onCreate reads numbered integer slots from the
 * singleton, keeps copies in three small holder objects, and sets the resolution list, each
 * checkbox and the cursor-size seek bar from them. The save methods read the widgets back, update
 * the holders and call setUserIntSetting. onPause and onDestroy then call saveSettings so the
 * singleton persists the whole set. The resolution uses one slot in PC mode and another elsewhere,
 * and the About and Help entries open other activities.
 */
package com.huawei.ahdp.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.Menu;

import com.huawei.ahdp.AboutActivity;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.permission.DeviceInfo;
import com.huawei.ahdp.utils.CompatUtils;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.MyCheckBoxPreference;
import com.huawei.ahdp.utils.SeekBarPreference;
import com.huawei.cloud.R;

public class UserIntSettings extends BasePreferenceActivity implements
                            Preference.OnPreferenceChangeListener
{
    private PreferenceScreen aboutPref = null;
    private PreferenceScreen helpPref = null;
    private String TAG = "PreferenceActivity";
    /**
     * Holds the resolution list and its chosen index. resolutionValue starts as the loaded slot
     * value and is replaced on save only when the list value matches an element of
     * resolution_values_str.
     */
    final class ResolutionState
    {
        ListPreference resolutionPref = null;
        int resolutionValue = 0;
    };

    /**
     * Carries slot 0 through the screen unchanged. onCreate overwrites the initial 1 with the
     * loaded value, and saveDefaultSettings writes it back; no widget edits it.
     */
    final class DefaultState
    {
        int defaultValue = 1;
    };

    /**
     * Pairs each checkbox or seek bar with the int it maps to. Checkboxes store 1 for checked and
     * 0 for unchecked, and the seek bar stores its raw progress.
     */
    final class PreferenceState
    {
        CheckBoxPreference bgRunPref = null;
        MyCheckBoxPreference autoLockPref = null;
        CheckBoxPreference unicodeKeyboardPref = null;
        SeekBarPreference cursorSizePref = null;
        CheckBoxPreference serverCursorPref = null;
        CheckBoxPreference serverGesturePref = null;
        CheckBoxPreference gestureOptimizePref = null;
        CheckBoxPreference mobileToastPref = null;
        CheckBoxPreference fpsViewPref = null;
        CheckBoxPreference guideViewPref = null;
        CheckBoxPreference circleMarginPref = null;

        int bgRunValue = 0;
        int autoLockValue = 0;
        int unicodeKeyboardValue = 0;
        int cursorSizeValue = 0;
        int serverCursorValue = 0;
        int serverGestureValue = 0;
        int gestureOptimizeValue = 0;
        int mobileToastValue = 0;
        int fpsViewValue = 0;
        int guideViewValue = 0;
        int circleMarginValue = 0;
    };

    private ResolutionState resolutionState = null;
    private DefaultState defaultState = null;
    private PreferenceState preferenceState = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.layout.session_settings);

        aboutPref = (PreferenceScreen)findPreference("About");
        aboutPref.setOnPreferenceClickListener(new AboutClickListener(this));
        helpPref = (PreferenceScreen)findPreference("Help");
        helpPref
                .setOnPreferenceClickListener(new HelpClickListener(this));
        // --------------------------------display--------------------------------
        HDPSettings set = HDPSettings.getInstance();

        // The settings are loaded first so that every getUserIntSetting call below reads the
        // stored values.
        set.loadSettings(this);

        int resolutionType;
        // PC mode and normal mode keep separate resolution choices: slot 19 in PC mode and slot 6
        // otherwise. saveDisplaySettings checks the same condition, so each mode writes back to
        // the slot it read.
        if (DeviceInfo.isPcMode(this))
        {
            resolutionType = set.getUserIntSetting(19);
            Log.v(TAG, "initDisplaySettings PCMode resolutionType:"
                        + resolutionType);
        }
        else
        {
            resolutionType = set.getUserIntSetting(6);
            Log.v(TAG, "initDisplaySettings resolutionType:" + resolutionType);
        }

        resolutionState = new ResolutionState();
        resolutionState.resolutionPref = (ListPreference)findPreference(getString(R.string.session_resolution));
        resolutionState.resolutionValue = resolutionType;
        // This maps the stored index to a list value. 0 picks default_resolution, 1 picks
        // default_resolution_bak1, and any other number, such as -1 or 5, falls to
        // default_resolution_bak2. For saving to give back the same index, resolution_values_str
        // must list these three strings in this order.
        if (0 == resolutionType)
        {
            resolutionState.resolutionPref.setValue(getString(R.string.default_resolution));
        }
        else if (1 == resolutionType)
        {
            resolutionState.resolutionPref.setValue(getString(R.string.default_resolution_bak1));
        }
        else
        {
            resolutionState.resolutionPref.setValue(getString(R.string.default_resolution_bak2));
        }

        resolutionState.resolutionPref.setOnPreferenceChangeListener(this);
        // The summary is set once from the entry selected at load time, and onPreferenceChange
        // keeps it current afterwards.
        resolutionState.resolutionPref.setSummary(resolutionState.resolutionPref.getEntry());

        // --------------------------------default--------------------------------------

        int defaultType = set.getUserIntSetting(0);

        defaultState = new DefaultState();
        defaultState.defaultValue = defaultType;
        // --------------------------------preference--------------------------------
        int bgRunType = set.getUserIntSetting(1);

        int autoLockType = set.getUserIntSetting(9);

        int unicodeKeyboardType = set.getUserIntSetting(10);

        int cursorType = set.getUserIntSetting(11);

        int serverCursorType = set.getUserIntSetting(12);

        int serverGestureType = set.getUserIntSetting(13);

        int gestureOptimizeType = set.getUserIntSetting(17);

        int mobileToastType = set.getUserIntSetting(15);

        int fpsViewType = set.getUserIntSetting(16);

        int guideViewType = set.getUserIntSetting(18);

        int cutoutType = set.getUserIntSetting(20);

        preferenceState = new PreferenceState();
        preferenceState.bgRunValue = bgRunType;
        preferenceState.bgRunPref = (CheckBoxPreference)findPreference(getString(R.string.bg_run_enable));
        preferenceState.bgRunPref.setOnPreferenceChangeListener(this);
        // A stored 1 checks the box and any other value leaves it unchecked. Because saving writes
        // only 1 or 0, a stored 2 becomes 0 at the next pause.
        preferenceState.bgRunPref.setChecked((bgRunType == 1) ? true : false);

        preferenceState.autoLockValue = autoLockType;
        preferenceState.autoLockPref = (MyCheckBoxPreference)findPreference(getString(R.string.auto_screen_lock));
        preferenceState.autoLockPref.setOnPreferenceChangeListener(this);
        preferenceState.autoLockPref.setChecked((autoLockType == 1) ? true : false);

        preferenceState.unicodeKeyboardValue = unicodeKeyboardType;
        preferenceState.unicodeKeyboardPref = (CheckBoxPreference)findPreference(getString(R.string.unicode_keyboard));
        preferenceState.unicodeKeyboardPref.setOnPreferenceChangeListener(this);
        preferenceState.unicodeKeyboardPref
                .setChecked((unicodeKeyboardType == 1) ? true : false);

        // Unlike the three boxes above, the server cursor, server gesture, gesture optimize,
        // mobile toast and fps view values are not copied into preferenceState here. They stay 0
        // until savePreferenceSettings fills them from the widgets.
        preferenceState.serverCursorPref = (CheckBoxPreference)findPreference(getString(R.string.server_cursor));
        preferenceState.serverCursorPref.setOnPreferenceChangeListener(this);
        preferenceState.serverCursorPref
                .setChecked((serverCursorType == 1) ? true : false);

        preferenceState.serverGesturePref = (CheckBoxPreference)findPreference(getString(R.string.server_gesture));
        preferenceState.serverGesturePref.setOnPreferenceChangeListener(this);
        preferenceState.serverGesturePref
                .setChecked((serverGestureType == 1) ? true : false);

        preferenceState.gestureOptimizePref = (CheckBoxPreference)findPreference(getString(R.string.ges_optimize_enable));
        preferenceState.gestureOptimizePref.setOnPreferenceChangeListener(this);
        preferenceState.gestureOptimizePref
                .setChecked((gestureOptimizeType == 1) ? true : false);

        preferenceState.guideViewValue = guideViewType;
        preferenceState.guideViewPref = (CheckBoxPreference)findPreference(getString(R.string.show_guideview_next_access));
        preferenceState.guideViewPref.setOnPreferenceChangeListener(this);
        preferenceState.guideViewPref
                .setChecked((guideViewType == 1) ? true : false);

        preferenceState.mobileToastPref = (CheckBoxPreference)findPreference(getString(R.string.mobile_toast));
        preferenceState.mobileToastPref.setOnPreferenceChangeListener(this);
        preferenceState.mobileToastPref
                .setChecked((mobileToastType == 1) ? true : false);

        preferenceState.fpsViewPref = (CheckBoxPreference)findPreference(getString(R.string.fps_view));
        preferenceState.fpsViewPref.setOnPreferenceChangeListener(this);
        preferenceState.fpsViewPref.setChecked((fpsViewType == 1) ? true : false);

        // The seek bar gets the raw slot 11 value as its progress and has no change listener; its
        // position is read back only when saving.
        preferenceState.cursorSizePref = (SeekBarPreference)findPreference(getString(R.string.cursor_a));
        preferenceState.cursorSizePref.setProgress(cursorType);

        preferenceState.circleMarginPref = (CheckBoxPreference)findPreference(getString(R.string.circle_margin));
        preferenceState.circleMarginPref.setOnPreferenceChangeListener(this);
        preferenceState.circleMarginPref.setChecked((cutoutType == 1) ? true : false);
        // the circle margin option is only editable where the device supports it and outside PC mode
        if (!CompatUtils.supportsCutout() || DeviceInfo.isPcMode(this)||DeviceInfo.isTabletMode(this)) {
            // Tablet mode also disables the option. A disabled box keeps the checked state loaded
            // above, so saving writes the stored slot 20 value back as 1 or 0.
            preferenceState.circleMarginPref.setEnabled(false);
        } else {
            preferenceState.circleMarginPref.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // showHelp starts HelperActivity with R.layout.helper as the request code. Results for
        // that request stop here, and results for any other request code go on to the base class.
        if (requestCode != R.layout.helper)
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void saveDisplaySettings()
    {
        String resolutionName = resolutionState.resolutionPref.getValue();
        String[] resolutionArray = UserIntSettings.this.getResources()
                    .getStringArray(R.array.resolution_values_str);

        // Finds the index of the selected value in resolution_values_str; for example, a value
        // equal to the array's second element stores 1. If no element matches, the loop ends
        // without a match and resolutionValue keeps its earlier value, which is the one loaded in
        // onCreate unless an earlier save changed it.
        for (int i = 0; i < resolutionArray.length; i++)
        {
            if (resolutionName.equals(resolutionArray[i]))
            {
                resolutionState.resolutionValue = i;
                break;
            }
        }
        if (DeviceInfo.isPcMode(this))
        {
            HDPSettings.getInstance().setUserIntSetting(19,
                        resolutionState.resolutionValue);
            Log.v(TAG, "saveDisplaySettings PCMode resolutionType:" + resolutionState.resolutionValue);
        }
        else
        {
            HDPSettings.getInstance().setUserIntSetting(6,
                        resolutionState.resolutionValue);
            Log.v(TAG, "saveDisplaySettings resolutionType:" + resolutionState.resolutionValue);
        }
    }

    private void savePreferenceSettings()
    {
        HDPSettings set = HDPSettings.getInstance();

        // Each checkbox is written to the same slot onCreate read it from (1, 9, 10, 12, 13, 17,
        // 15, 16, 18, 20). Changing one side alone would make a setting load from one slot and
        // save to another.
        preferenceState.bgRunValue = ((preferenceState.bgRunPref.isChecked()) ? (1) : (0));
        set.setUserIntSetting(1, preferenceState.bgRunValue);

        preferenceState.autoLockValue = ((preferenceState.autoLockPref.isChecked()) ? (1) : (0));
        set.setUserIntSetting(9, preferenceState.autoLockValue);

        preferenceState.unicodeKeyboardValue = ((preferenceState.unicodeKeyboardPref
                    .isChecked()) ? (1) : (0));
        set.setUserIntSetting(10, preferenceState.unicodeKeyboardValue);

        // Cursor size is stored as the raw seek bar progress, so unlike its neighbours it is not
        // limited to 0 or 1.
        preferenceState.cursorSizeValue = preferenceState.cursorSizePref.getProgress();
        set.setUserIntSetting(11, preferenceState.cursorSizeValue);

        preferenceState.serverCursorValue = ((preferenceState.serverCursorPref.isChecked()) ? (1)
                    : (0));
        set.setUserIntSetting(12, preferenceState.serverCursorValue);

        preferenceState.serverGestureValue = ((preferenceState.serverGesturePref.isChecked()) ? (1)
                    : (0));
        set.setUserIntSetting(13, preferenceState.serverGestureValue);

        preferenceState.gestureOptimizeValue = ((preferenceState.gestureOptimizePref.isChecked()) ? (1)
                    : (0));
        set.setUserIntSetting(17, preferenceState.gestureOptimizeValue);

        preferenceState.mobileToastValue = ((preferenceState.mobileToastPref.isChecked()) ? (1) : (0));
        set.setUserIntSetting(15, preferenceState.mobileToastValue);

        preferenceState.fpsViewValue = (((preferenceState.fpsViewPref.isChecked())) ? (1) : (0));
        set.setUserIntSetting(16, preferenceState.fpsViewValue);

        preferenceState.guideViewValue = (((preferenceState.guideViewPref.isChecked())) ? (1) : (0));
        set.setUserIntSetting(18, preferenceState.guideViewValue);

        preferenceState.circleMarginValue = ((preferenceState.circleMarginPref.isChecked()) ? (1) : (0));
        set.setUserIntSetting(20, preferenceState.circleMarginValue);
    }

    private void saveDefaultSettings()
    {
        // Writes back the slot 0 value loaded in onCreate, since nothing on this screen changes
        // it.
        HDPSettings.getInstance().setUserIntSetting(0,
                    defaultState.defaultValue);
    }

    @Override
    protected void onPause()
    {
        // The three save steps only update the singleton. saveSettings runs after them so that it
        // sees the latest widget states.
        saveDisplaySettings();

        saveDefaultSettings();

        savePreferenceSettings();

        HDPSettings.getInstance().saveSettings(this);

        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // This repeats the onPause save sequence, so the values are written once more after the
        // pause that comes before destruction.
        saveDisplaySettings();

        saveDefaultSettings();

        savePreferenceSettings();

        HDPSettings.getInstance().saveSettings(this);

        super.onDestroy();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // ListPreference summaries are refreshed here because the setSummary call in onCreate only
        // captured the entry at load time. The new label is the entry at the position of the new
        // value. Returning true accepts the change for every preference, so checkboxes toggle, but
        // HDPSettings is updated only in onPause and onDestroy.
        if (preference instanceof ListPreference)
        {
            ListPreference listPreference = (ListPreference)preference;
            listPreference.setSummary(listPreference.getEntries()[listPreference.findIndexOfValue((String)newValue)]);
        }
        Log.i(TAG, "onPreferenceChange begin.");
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns whatever initTitleBar reports, unlike HelperActivity, which always returns true.
        return super.initTitleBar();
    }

    static void showAbout(UserIntSettings settings)
    {
        settings.startActivity(new Intent(settings, AboutActivity.class));
    }

    static void showHelp(UserIntSettings settings)
    {
        // The layout id serves as the request code that onActivityResult checks for.
        settings.startActivityForResult(new Intent(settings, HelperActivity.class), R.layout.helper);
    }
}
