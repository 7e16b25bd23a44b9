/*
 * Checks the help screen as it is reached from the settings screen's Help entry. Emailing logs
 * zips the log folder and hands the zip to a registered mail package. Feedback with no usable mail
 * app shows a toast, and the screen shows the device id and opens gesture help. openFromSettings
 * takes the intent the Help click started and builds the help screen from it. waitForStart polls
 * for a started activity, or a toast, because the mail work runs on worker threads.
 */
package com.huawei.cloud.settings;

import static com.huawei.ahdp.session.SessionTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;
import android.provider.Settings;

import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.settings.GestureHelp;
import com.huawei.cloud.CpcApplication;
import com.huawei.cloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Help screen, opened from the settings screen's Help entry. */
@RunWith(RobolectricTestRunner.class)
public class HelperActivityTest {
    private HelperActivity openFromSettings() {
        // Android answers android_id from Settings.Secure; Robolectric's Settings.System does not.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "5d41402a");
        UserIntSettings settings = Robolectric.setupActivity(UserIntSettings.class);
        // Help is started for a result; the test only needs its intent.
        click(settings.findPreference("Help"));
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(HelperActivity.class.getName(), intent.getComponent().getClassName());
        // Empties the queue of started activities so later reads see only what the help screen
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return Robolectric.buildActivity(HelperActivity.class, intent).setup().get();
    }

    /**
     * Calls the click listener directly instead of going through a preference screen.
     */
    private static void click(Preference p) {
        p.getOnPreferenceClickListener().onPreferenceClick(p);
    }

    /** Started activities come from worker threads: wait for one while running the main looper. */
    private static Intent waitForStart(HelperActivity activity) {
        Intent[] started = new Intent[1];
        // Stops on the first started intent or the first toast, whichever comes first; if only a
        // toast appears, the result is null.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null
                || ShadowToast.getLatestToast() != null);
        return started[0];
    }

    /**
     * Makes the package manager resolve ACTION_SEND with type application/octet-stream to the
     * given package's Compose activity.
     */
    private static void addMailApp(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("application/octet-stream"), info);
    }

    @Test
    public void emailLogsZipsTheLogFolderAndHandsTheZipToTheMailApp() throws Exception {
        CpcApplication app = (CpcApplication) RuntimeEnvironment.getApplication();
        File logDir = new File(app.getCloudPcDirectory(), "hdplog");
        // A log file is written into the hdplog folder under the app's cloud directory, which is
        // what the zip should contain.
        logDir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(logDir, "client-1.log"))) {
            out.write("session log".getBytes("UTF-8"));
        }
        // Storage permissions are granted so the screen can read the folder and write the zip.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addMailApp("com.example.email");
        HelperActivity activity = openFromSettings();

        click(activity.findPreference("EmailLog"));
        Intent send = waitForStart(activity);

        assertNotNull(send);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The send intent is aimed at the registered mail package, and EXTRA_STREAM points at the
        // zip.
        assertEquals("com.example.email", send.getPackage());
        Uri zip = send.getParcelableExtra(Intent.EXTRA_STREAM);
        Set<String> entries = new HashSet<String>();
        // The stream Uri is a file path, opened directly and listed entry by entry.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip.getPath()))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                entries.add(e.getName());
            }
        }
        // Entries keep the folder name as a prefix; the message shows every entry name if the
        // check fails.
        assertTrue(entries.toString(), entries.contains("hdplog/client-1.log"));
    }

    @Test
    public void withoutAMailAppFeedbackOnlyWarns() throws Exception {
        // The only sender registered here answers octet-stream sends, yet Feedback still finds no
        // mail app: nothing is started and the error toast is shown.
        addMailApp("com.example.notes");
        HelperActivity activity = openFromSettings();

        click(activity.findPreference("Feedback"));

        assertEquals(null, waitForStart(activity));
        assertEquals(activity.getString(R.string.str_feedback_email_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsTheDeviceIdentifierAndOpensGestureHelp() {
        HelperActivity activity = openFromSettings();
        // The Identifier entry's summary is the device id from DeviceIdUtils for this activity.
        assertEquals(android.support.design.animation.DeviceIdUtils.getDeviceId(activity),
                activity.findPreference("Identifier").getSummary());

        click(activity.findPreference("GestureHelp"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        GestureHelp help = Robolectric.buildActivity(GestureHelp.class, intent).setup().get();
        // Turning the gesture switch on stores 1 under the gesture user setting.
        help.findViewById(com.huawei.ahdp.core.R.id.gesture_startshow_switch).performClick();
        assertEquals(1, HDPSettings.get(help, HDPSettings.Sym.USER_SETTING_GESTURE));
    }
}
