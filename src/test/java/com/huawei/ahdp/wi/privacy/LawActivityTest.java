/*
 * Opens the agreement activity directly and checks the result codes of its two buttons and the
 * privacy link inside its terms text. The link is found as a NoLineClickSpanOther span on the text
 * view and clicked by calling its onClick. The intent it starts is then read from the activity's
 * shadow.
 */
package com.huawei.ahdp.wi.privacy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.widget.TextView;

import com.huawei.cloud.R;
import com.huawei.cloud.settings.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The agreement screen (opened by its manifest entry) answers OK or CANCELED. */
@RunWith(RobolectricTestRunner.class)
public class LawActivityTest {
    @Test
    public void agreeAnswersOkAndCancelAnswersCanceled() {
        // Each button gets its own fresh activity, so one button's result cannot hide the other's.
        LawActivity agree = Robolectric.setupActivity(LawActivity.class);
        agree.findViewById(R.id.btn_agree).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(agree).getResultCode());

        LawActivity cancel = Robolectric.setupActivity(LawActivity.class);
        cancel.findViewById(R.id.btn_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
    }

    @Test
    public void privacyLinkOpensThePrivacyStatementWithItsTitle() {
        LawActivity law = Robolectric.setupActivity(LawActivity.class);
        TextView terms = (TextView) law.findViewById(R.id.signup_txt_agreeTerms);
        Spanned text = (Spanned) terms.getText();
        // Takes the first span of the link class as the privacy link and calls its onClick with
        // the text view, as a tap on it would.
        text.getSpans(0, text.length(), LawActivity.NoLineClickSpanOther.class)[0].onClick(terms);

        Intent intent = shadowOf(law).getNextStartedActivity();
        // The link opens WebActivity with the privacy page in SHOW_URL and the privacy-policy
        // string as SHOW_TITLE.
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://terms.example/privacy-statement.html", intent.getStringExtra(WebActivity.SHOW_URL));
        assertEquals(law.getString(R.string.signup_agreeTerms_privacy_policy), intent.getStringExtra(WebActivity.SHOW_TITLE));
    }
}
