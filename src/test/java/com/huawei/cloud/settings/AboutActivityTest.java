package com.huawei.cloud.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.huawei.cloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About (opened by its manifest entry: its settings entry is taken off the screen) and its links. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private static Intent clickLink(AboutActivity about, int textViewId, int span) {
        TextView view = (TextView) about.findViewById(textViewId);
        Spanned text = (Spanned) view.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[span].onClick(view);
        return shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void licenceLinkOpensTheLicencePageInWebActivity() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        Intent intent = clickLink(about, R.id.textViewLicense, 0);

        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        assertEquals("file:///android_asset/licenses.html", shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPages() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertTrue(clickLink(about, R.id.textViewAgreement, 0).getStringExtra(WebActivity.SHOW_URL).contains("terms"));
        assertTrue(clickLink(about, R.id.textViewAgreement, 1).getStringExtra(WebActivity.SHOW_URL).contains("privacy"));
    }

    @Test
    public void webActivityWithoutAnAddressCloses() {
        assertTrue(Robolectric.buildActivity(WebActivity.class).setup().get().isFinishing());
    }
}
