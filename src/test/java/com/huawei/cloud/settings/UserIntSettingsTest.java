/*
 * Checks how the settings screen maps stored values to its widgets and back. The resolution list
 * stores a position in R.array.screen_resolution_values and shows the matching entry string. The
 * cursor slider keeps its value when its dialog is confirmed without a drag. In both tests the
 * value is set before setup, so the screen reads it while it is created, and the stored value is
 * read back after pause, when the screen has written it.
 */
package com.huawei.cloud.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.ListPreference;

import com.huawei.ahdp.model.HDPSettings;
import com.huawei.cloud.R;
import com.huawei.cloud.utils.SeekBarPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The resolution list shows and stores the position in R.array.screen_resolution_values. */
@RunWith(RobolectricTestRunner.class)
public class UserIntSettingsTest {
    @Test
    public void resolutionListMapsTheStoredIndexBothWays() {
        ActivityController<UserIntSettings> controller = Robolectric.buildActivity(UserIntSettings.class);
        // controller.get() gives the activity before onCreate, so this value is the one the screen
        // loads.
        HDPSettings.set(controller.get(), HDPSettings.Sym.USER_SETTING_RESOLUTON_TYPE, 1);
        UserIntSettings settings = controller.setup().get();
        ListPreference list = (ListPreference) settings.findPreference(settings.getString(R.string.screen_resolution_title));
        // Stored position 1 shows as the 572p entry.
        assertEquals(settings.getString(R.string.auto_572p_screen_resolution), list.getValue());

        // Choosing the 720p entry must be stored as position 2.
        list.setValue(settings.getString(R.string.auto_720p_screen_resolution));
        // Pause is where the screen writes its values, so the read below comes after it.
        controller.pause();

        assertEquals(2, HDPSettings.get(settings, HDPSettings.Sym.USER_SETTING_RESOLUTON_TYPE));
    }

    @Test
    public void cursorSliderConfirmedWithoutADragKeepsItsValue() {
        ActivityController<UserIntSettings> controller = Robolectric.buildActivity(UserIntSettings.class);
        // Value 3 is stored before the screen is created.
        HDPSettings.set(controller.get(), HDPSettings.Sym.USER_SETTING_CURSOR_A, 3);
        UserIntSettings settings = controller.setup().get();
        SeekBarPreference slider = (SeekBarPreference) settings.findPreference(settings.getString(R.string.cursor_a_title));
        // Opens the slider's dialog without moving it.
        slider.performClick(settings.getPreferenceScreen());
        ((AlertDialog) slider.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The OK click's work is posted, so the looper is run before pause.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause();

        // Confirming without a drag writes back the value it opened with, 3.
        assertEquals(3, HDPSettings.get(settings, HDPSettings.Sym.USER_SETTING_CURSOR_A));
    }
}
