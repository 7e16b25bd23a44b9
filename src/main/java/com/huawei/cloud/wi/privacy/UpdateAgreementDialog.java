/*
 * Prompt dialog that asks the user to accept the updated terms, the updated privacy statement, or
 * both, as chosen by WIActivity.signType. BasePromptDialog.createSubDialog calls initView after
 * contentView is inflated; initView adds the royal_update layout, sets a title and a message, and
 * uses appendLink to turn the agreement names inside the message into clickable links. Each link
 * opens WebActivity, and isRapidClick drops any tap that comes within one second of the previous
 * one.
 */
package com.huawei.cloud.wi.privacy;

import android.content.Intent;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.ahdp.utils.Log;
import com.huawei.cloud.R;
import com.huawei.cloud.settings.WebActivity;
import com.huawei.cloud.wi.WIActivity;

public class UpdateAgreementDialog extends BasePromptDialog {
    /**
     * Compares now with the last recorded click and records now every time, even for a rapid
     * click. With a 1000 ms interval, clicks at 10,000, 10,600 and 11,300 ms give false, true and
     * true, because each gap is measured from the click just before it. The time is static, so
     * every instance shares it.
     */
    public static boolean isRapidClick(int fastClickInterval) {
        long currentTime = System.currentTimeMillis();
        boolean isRapidClick = (currentTime - lastClickTime < fastClickInterval);
        lastClickTime = currentTime;
        return isRapidClick;
    }

    private static long lastClickTime;

        void initView() {
           LinearLayout contentLayout = (LinearLayout) contentView.findViewById(R.id.law_content_layout);
           LayoutInflater.from(getActivity()).inflate(R.layout.royal_update, contentLayout);
            TextView textView = (TextView) contentLayout.findViewById(R.id.royal_update_content);
           TextView textView2 = (TextView) contentView.findViewById(R.id.updateContent);
            // uiMode masked with 48 (UI_MODE_NIGHT_MASK) equals 32 (UI_MODE_NIGHT_YES) when night
            // mode is on; the two texts then get the dark-theme color.
            boolean isDarkTheme = (getContext().getResources().getConfiguration().uiMode & 48) == 32;
            Log.i("UpdateAgreementDialog", "initView>>>>isDarkTheme: " + isDarkTheme);
            if (isDarkTheme) {
               textView.setTextColor(getResources().getColor(R.color.black_purple_text));
               textView2.setTextColor(getResources().getColor(R.color.black_purple_text));
            }
            Resources resources = getResources();
            String content = "";
           String title = "";
            SpannableString value = null;

            // AGREEMENT_SIGN links both names inside royal_msg and reuses the first result, so
            // both spans land on one string; TERM_SIGN links only the terms name; any other value
            // links only the privacy name.
            if (WIActivity.signType == WIActivity.UpdateSignType.AGREEMENT_SIGN) {
                title = resources.getString(R.string.update_content);
                String msg = resources.getString(R.string.royal_msg);
                String serviceText = resources.getString(R.string.law_service_title);
                String privacyText = resources.getString(R.string.law_privacy_title);
                value = appendLink(null,
                       new DialogUrlSpan("https://legal.example/cloud-pc/terms.htm?code=CN&language=zh-cn", serviceText),
                       msg, serviceText);
               value = appendLink(value,
                        new DialogUrlSpan("https://legal.example/cloud-pc/privacy-statement.htm?code=CN&language=zh-cn", privacyText),
                        msg, privacyText);
            } else if (WIActivity.signType == WIActivity.UpdateSignType.TERM_SIGN) {
                title = resources.getString(R.string.update_content_service);
                content = resources.getString(R.string.royal_msg_service);
                String serviceText = resources.getString(R.string.law_service_title);
                value = appendLink(value,
                        new DialogUrlSpan("https://legal.example/cloud-pc/terms.htm?code=CN&language=zh-cn", serviceText),
                        content, serviceText);
            } else {
               title = resources.getString(R.string.update_content_privacy);
                content = resources.getString(R.string.royal_msg_privacy);
                String privacyText = resources.getString(R.string.law_privacy_title);
                value = appendLink(value,
                        new DialogUrlSpan("https://legal.example/cloud-pc/privacy-statement.htm?code=CN&language=zh-cn", privacyText),
                        content, privacyText);
            }
            textView.setText(title);
            textView2.setText(value);
            textView2.setMovementMethod(LinkMovementMethod.getInstance());
       }

        /**
         * When source is null, a new string is built from text; otherwise text is ignored and the
         * span is added to source. Only the first occurrence of linkText is linked; if it is
         * absent, indexOf gives -1, setSpan throws, and the string comes back without the link. An
         * empty string is returned only if building the string fails.
         */
        public SpannableString appendLink(SpannableString source, ClickableSpan span, String text, String linkText)
        {
             SpannableString result = new SpannableString("");
            try
             {
                 SpannableString spannableString = source;
                 if(spannableString == null)
                 {
                     spannableString = new SpannableString(text);
                }
                 result = spannableString;
                 int start = spannableString.toString().indexOf(linkText);
                 spannableString.setSpan(span, start, start + linkText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
             }
             catch(Exception e)
             {
                Log.e("UpdateAgreementDialog", e.toString());
            }
            return result;
        }

        /**
         * Link span that opens url in WebActivity, drawn in link_color_hwid with no underline.
         */
        class DialogUrlSpan extends ClickableSpan
         {
             private String url;
           private String title;

           public DialogUrlSpan(String url, String title)
             {
                 this.url = url;
                 this.title = title;
            }

             @Override
            public void onClick(View view) {
                // Ignores a tap within 1000 ms of the last one, so a double tap does not start
                // WebActivity twice.
                if (!isRapidClick(1000)) {
                     openUrlLink(url, title);
                  }
           }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
               textPaint.setColor(getResources().getColor(R.color.link_color_hwid));
                textPaint.setUnderlineText(false);
        }
    }

        /**
         * Starts WebActivity from the fragment's context with the extras show_url and show_title.
         */
        private final void openUrlLink(final String url, final String title) {
            Intent intent = new Intent(getContext(), WebActivity.class);
            intent.putExtra("show_url", url);
           intent.putExtra("show_title", title);
           startActivity(intent);
       }
}
