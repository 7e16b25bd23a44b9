/*
 * Full-screen terms screen that shows a text built from string resources, with one phrase in bold
 * and two phrases as clickable links to the terms of service and the privacy statement. Tapping a
 * link starts WebActivity with that link's URL and title. The cancel and confirm buttons end the
 * activity with RESULT_CANCELED or RESULT_OK through CancelClickListener and ConfirmClickListener,
 * so the starting activity reads the user's choice from the result.
 */
package com.huawei.cloud.wi.privacy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.huawei.ahdp.utils.Log;
import com.huawei.cloud.R;
import com.huawei.cloud.settings.WebActivity;

import java.util.Locale;

public class EMUIStyleLawActivity extends Activity {
    private static final String TAG = "EMUIStyleLawActivity";
    private static final String URL_USER_SERVICE = "https://legal.example/cloud-pc/terms.htm?code=CN&language=zh-cn";
    private static final String URL_PRIVACY_POLICY = "https://legal.example/cloud-pc/privacy-statement.htm?code=CN&language=zh-cn";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.law_content_layout);
        Log.d(TAG, "onCreate");

        // Sets the application-level resources to the Chinese locale; the strings below are read
        // from this activity's own resources.
        Configuration config = new Configuration();
        config.setLocale(Locale.CHINA);
        Resources resources = this.getApplicationContext().getResources();
        resources.updateConfiguration(config, null);

        TextView cancelButton = (TextView)findViewById(R.id.law_cancel);
        cancelButton.setOnClickListener(new CancelClickListener(this));

        TextView confirmButton = (TextView)findViewById(R.id.law_confirm);
        confirmButton.setOnClickListener(new ConfirmClickListener(this));

        // Any failure here, such as a phrase missing from the text, is logged and leaves the text
        // view unset, while the two buttons stay wired.
        try {
            Resources activityResources = this.getResources();
            TextView textView = (TextView)findViewById(R.id.tv_law_info_id);
            String text = activityResources.getString(R.string.law_content);
            SpannableString spannableString;
            int start;
            int end;
            spannableString = new SpannableString(text);
            String boldText = activityResources.getString(R.string.law_bold_text);
            // Only the first occurrence of each phrase is styled. For the text "Read the Terms"
            // and the phrase "Terms", start is 9 and end is 14; a missing phrase gives start -1,
            // and setSpan throws.
            start = spannableString.toString().indexOf(boldText);
            end = start + boldText.length();
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            String userServiceTitle = activityResources.getString(R.string.law_service_title);
            start = spannableString.toString().indexOf(userServiceTitle);
            end = start + userServiceTitle.length();
            spannableString.setSpan(new UrlSpan(URL_USER_SERVICE, userServiceTitle),
                start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            String privacyPolicyTitle = activityResources.getString(R.string.law_privacy_title);
            start = spannableString.toString().indexOf(privacyPolicyTitle);
            end = start + privacyPolicyTitle.length();
            spannableString.setSpan(new UrlSpan(URL_PRIVACY_POLICY, privacyPolicyTitle),
                start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
            // A transparent highlight stops a tapped link from flashing a background.
            textView.setHighlightColor(Color.TRANSPARENT);
            // Without LinkMovementMethod the ClickableSpan spans would not receive taps.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Clickable phrase that opens its url in WebActivity; it is drawn in url_span_color with no
     * underline, shadow or background.
     */
    private class UrlSpan extends ClickableSpan {
        private String url;
        private String title;

        public UrlSpan(String url, String title) {
            this.url = url;
            this.title = title;
        }

        @Override
        public void onClick(View widget) {
            if (widget instanceof TextView) {
                ((TextView)widget).setHighlightColor(Color.TRANSPARENT);
            }
            EMUIStyleLawActivity.this.openUrlLink(this.url, this.title);
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            super.updateDrawState(textPaint);
            textPaint.setColor(getResources().getColor(R.color.url_span_color));
            textPaint.setUnderlineText(false);
            textPaint.clearShadowLayer();
            textPaint.bgColor = Color.TRANSPARENT;
        }
    }

    /**
     * Passes the link and its title to WebActivity in the extras show_url and show_title.
     */
    private final void openUrlLink(String url, String title) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("show_url", url);
        intent.putExtra("show_title", title);
        startActivity(intent);
    }
}
