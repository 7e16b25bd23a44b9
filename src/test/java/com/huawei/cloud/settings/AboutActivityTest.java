/*
 * Opens the About screen directly and follows its links into WebActivity. clickLink clicks one
 * ClickableSpan of a text view and returns the intent that the click started. Building WebActivity
 * from that intent shows which page it loads and which title it shows.
 */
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
    /**
     * The span index picks among the ClickableSpans in the view's text in the order getSpans
     * returns them. The returned intent is null if the click started nothing.
     */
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

        // The licence link is served from the app's assets and loaded in the web view.
        assertEquals("file:///android_asset/licenses.html", shadowOf(web.webView).getLastLoadedUrl());
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPagesTitledAsTheirLinks() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        int[] titles = {R.string.cloud_user_agreement, R.string.cloud_privacy_statement};
        // The agreement text holds two links: index 0 opens a terms page and index 1 a privacy
        // page, and titles is kept in the same order.
        for (int span = 0; span < 2; span++) {
            Intent intent = clickLink(about, R.id.textViewAgreement, span);
            assertTrue(intent.getStringExtra(WebActivity.SHOW_URL).contains(span == 0 ? "terms" : "privacy"));
            WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
            TextView title = web.findViewById(R.id.user_menu_text);
            // The title bar shows the string matching the link that was clicked.
            assertEquals(web.getString(titles[span]), title.getText().toString());
        }
    }

    @Test
    public void webActivityWithoutAnAddressCloses() {
        // Built with no intent extras, WebActivity has no address to load and finishes during
        // setup.
        assertTrue(Robolectric.buildActivity(WebActivity.class).setup().get().isFinishing());
    }
}
