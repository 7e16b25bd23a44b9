/*
 * Checks two screens with fixed content. The policy activity's text must begin with the heading in
 * the language of the current default locale. The licence activity's WebView must have loaded the
 * licences page from the app's bundled assets. The policy test changes the JVM default locale, so
 * the locale taken when the test object is made is restored after every test.
 */
package com.huawei.ahdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.huawei.cloud.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** Policy and licence screens, opened by their manifest entries. */
@RunWith(RobolectricTestRunner.class)
public class PolicyAndLicenseTest {
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Builds a new activity on each call, so the text is read under whatever default locale was
     * set just before.
     */
    private static String policyText() {
        PolicyActivity policy = Robolectric.setupActivity(PolicyActivity.class);
        return ((TextView) policy.findViewById(R.id.privacy_policy)).getText().toString();
    }

    @Test
    public void policyShowsTheBundledTextInTheDeviceLanguage() {
        Locale.setDefault(Locale.ENGLISH);
        assertTrue(policyText().startsWith("Privacy policy"));
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertTrue(policyText().startsWith("隐私政策"));
    }

    @Test
    public void licenceScreenLoadsTheBundledLicencePage() {
        LicenseActivity license = Robolectric.setupActivity(LicenseActivity.class);
        WebView page = (WebView) license.findViewById(R.id.licenseWebView);
        assertEquals("file:///android_asset/licenses.html", shadowOf(page).getLastLoadedUrl());
    }
}
