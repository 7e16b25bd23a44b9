/*
 * Follows a settings round trip from the session screen. The session asks for the settings screen
 * for a result, the frame-rate checkbox is turned on there, and the result comes back as CANCELED
 * with no data. getKeyName(2) reads "0" before and "1" after, so the session rereads the stored
 * setting when it regains focus, whatever the result code.
 */
package com.huawei.cloud.session;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.CheckBoxPreference;

import com.huawei.ahdp.session.SessionTestSupport;
import com.huawei.cloud.R;
import com.huawei.cloud.settings.UserIntSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Settings opened from the session screen are applied when the session screen gets them back. */
@RunWith(RobolectricTestRunner.class)
public class SessionSettingsReturnTest {
    @Test
    public void frameRateTurnedOnInSettingsIsShownByTheSessionOnReturn() {
        // The session screen needs a registered VM service to come up.
        SessionTestSupport.registerVmService();
        SessionActivity session = Robolectric.buildActivity(SessionActivity.class).setup().get();
        assertEquals("0", session.getKeyName(2));

        // reqSettings starts the settings screen for a result; its intent is reused to build the
        // screen and to deliver the result.
        session.reqSettings();
        ShadowActivity.IntentForResult request = shadowOf(session).getNextStartedActivityForResult();
        assertEquals(UserIntSettings.class.getName(), request.intent.getComponent().getClassName());
        ActivityController<UserIntSettings> settings =
                Robolectric.buildActivity(UserIntSettings.class, request.intent).setup();
        UserIntSettings screen = settings.get();
        ((CheckBoxPreference) screen.findPreference(screen.getString(R.string.fps_view_title))).setChecked(true);
        // The settings screen is taken through pause, stop and destroy, as when the user leaves
        // it, before the result goes back, so its change is stored first.
        settings.pause().stop().destroy();
        // The result is CANCELED with no data, so the new value can only come from the stored
        // setting.
        shadowOf(session).receiveResult(request.intent, Activity.RESULT_CANCELED, null);

        assertEquals("1", session.getKeyName(2));
    }
}
