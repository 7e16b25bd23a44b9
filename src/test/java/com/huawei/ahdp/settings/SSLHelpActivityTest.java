/*
 * Runs SSLHelpActivity under Robolectric. One test unticks the SSL verify preference and checks
 * that pausing stores 0 in HDPSettings. The other writes an empty PKCS12 store protected by
 * "secret", takes the import through the file picker result and the password dialog, and checks
 * that only the right password sets LibHDP's key store path and its encrypted password.
 */
package com.huawei.ahdp.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.EditText;

import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.FileDialog;
import com.huawei.ahdp.utils.KmcEncrypter;
import com.huawei.cloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.security.KeyStore;

/** SSL screen (opened by its manifest entry): the verify switch and the client certificate import. */
@RunWith(RobolectricTestRunner.class)
public class SSLHelpActivityTest {
    @Test
    public void verifySwitchIsStoredWhenTheScreenPauses() {
        ActivityController<SSLHelpActivity> controller = Robolectric.buildActivity(SSLHelpActivity.class).setup();
        SSLHelpActivity ssl = controller.get();
        ((CheckBoxPreference) ssl.findPreference(ssl.getString(R.string.ssl_enable))).setChecked(false);
        controller.pause();
        assertEquals(0, HDPSettings.get(ssl, HDPSettings.Sym.USER_SETTING_ENABLE_SSL));
    }

    @Test
    public void pickedP12BecomesTheClientKeyOnlyWithItsPassword() throws Exception {
        SSLHelpActivity ssl = Robolectric.setupActivity(SSLHelpActivity.class);
        File p12 = new File(ssl.getFilesDir(), "client.p12");
        KeyStore store = KeyStore.getInstance("PKCS12");
        // Loading from a null stream creates an empty store; storing it with "secret" makes that
        // the file's password.
        store.load(null, null);
        try (FileOutputStream out = new FileOutputStream(p12)) {
            store.store(out, "secret".toCharArray());
        }
        Preference certImport = ssl.findPreference("SSLCertImport");
        // Calling the listener directly starts the file picker, which the next line reads back.
        certImport.getOnPreferenceClickListener().onPreferenceClick(certImport);
        ShadowActivity.IntentForResult pick = shadowOf(ssl).getNextStartedActivityForResult();
        assertEquals(FileDialog.class.getName(), pick.intent.getComponent().getClassName());

        // The wrong password comes first: after a success keyStore_path is set, so assertNull
        // could no longer hold.
        enterPassword(ssl, pick, p12, "wrong");
        assertNull(LibHDP.keyStore_path);
        assertEquals(ssl.getString(R.string.SslCertImportFailedMsg), ShadowToast.getTextOfLatestToast());

        enterPassword(ssl, pick, p12, "secret");
        assertEquals(p12.getPath(), LibHDP.keyStore_path);
        // The password is kept encrypted; decrypting it must give back the entered text.
        assertEquals("secret", KmcEncrypter.decrypt(LibHDP.keyStore_pass));
    }

    /**
     * Answers the picker as FileDialog would, with the path in RESULT_FILE. It then types pw into
     * the password dialog that the result opens, presses OK, and idles the main looper so work
     * posted by the click runs before the caller asserts.
     */
    private static void enterPassword(SSLHelpActivity ssl, ShadowActivity.IntentForResult pick, File p12, String pw) {
        shadowOf(ssl).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_FILE", p12.getPath()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(pw);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
