package com.huawei.cloud.settings;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.ahdp.utils.VersionUtils;
import com.huawei.ahdp.BaseActivity;
import com.huawei.cloud.R;

public class AboutActivity extends BaseActivity
{
    /**
     * Sizes come from the visible display frame, so the logo follows the shorter and longer screen
     * sides whatever the orientation.
     */
    void setupViews()
    {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        visible_width = rect.width();
        visible_height = rect.height();

        float shortSide = visible_width > visible_height ? visible_height : visible_width;
        float longSide = visible_width > visible_height ? visible_width : visible_height;

        ImageView logoView = (ImageView) findViewById(R.id.imageViewLogo);
        LinearLayout.LayoutParams logoViewParams = (LinearLayout.LayoutParams) logoView.getLayoutParams();
        // Example: a 1080 by 2340 visible frame gives topMargin = 2340 * 0.1 = 234, width =
        // (int)(1080 * 0.13) = 140, and a height of 234 copied from topMargin.
        logoViewParams.topMargin = (int) (longSide * 0.1f);
        logoViewParams.width = (int) (shortSide * 0.13f);
        logoViewParams.height = logoViewParams.topMargin;
        logoView.setLayoutParams(logoViewParams);

        // The label reads the prefix string, a space, then the version name from VersionUtils.
        String version = VersionUtils.getAppVersionName(this);
        String versionPrefix = getString(R.string.str_versionname);
        ((TextView) findViewById(R.id.textViewAboutEmui)).setText(new SpannableStringBuilder(
                versionPrefix + " " + version));

        Resources res = getResources();
        TextView textViewAgreement = (TextView) findViewById(R.id.textViewAgreement);

        String str = res.getString(R.string.str_agreement);
        SpannableString spanStr = new SpannableString(str);

        String strTerms = res.getString(R.string.terms_conditions);
        // Each link range is found by searching the full agreement text for the term. The
        // agreement text must contain it: indexOf would give -1, and setSpan rejects a negative
        // start.
        int termsIndex = spanStr.toString().indexOf(strTerms);
        int termsEndIndex = termsIndex + strTerms.length();
        spanStr.setSpan(new TermsLinkSpan(), termsIndex, termsEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        String strPrivacy = res.getString(R.string.str_statement_privacy);
        int privacyIndex = spanStr.toString().indexOf(strPrivacy);
        int privacyEndIndex = privacyIndex + strPrivacy.length();
        spanStr.setSpan(new PrivacyLinkSpan(), privacyIndex, privacyEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        textViewAgreement.setText(spanStr);
        // LinkMovementMethod is what lets the ClickableSpans react to taps; without it they would
        // only draw in link colour.
        textViewAgreement.setMovementMethod(LinkMovementMethod.getInstance());

        TextView textViewLicense = (TextView) findViewById(R.id.textViewLicense);

        String strLicense = getString(R.string.opensource_license);
        SpannableStringBuilder builder = new SpannableStringBuilder(strLicense);
        ClickableSpan clickSpan = new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                Intent intent = new Intent(AboutActivity.this, WebActivity.class);
                intent.putExtra("show_url", "file:///android_asset/licenses.html");
                intent.putExtra("show_title", getString(R.string.opensource_license));
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds)
            {
                // Drawn in the available-button colour with no underline, which sets it apart from
                // the blue terms and privacy links.
                ds.setColor(getResources().getColor(R.color.available_btn_color));
                ds.setUnderlineText(false);
            }
        };
        // Only the first seven characters of the license string become the link, so that string
        // needs at least seven characters or setSpan throws.
        builder.setSpan(clickSpan, 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textViewLicense.setText(builder);
        textViewLicense.setMovementMethod(LinkMovementMethod.getInstance());

        TextView textViewCopyright = (TextView) findViewById(R.id.textViewCopyright);
        String strCopyright = getString(R.string.str_copyright);
        textViewCopyright.setText(new SpannableStringBuilder(strCopyright));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Must follow setContentView, because setupViews looks up views from the inflated layout.
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean bResult = CreateHDPOptionsMenu(menu);
        // user_menu_text is used right after CreateHDPOptionsMenu, so it has to be ready once that
        // call returns; this screen shows the main-page header.
        user_menu_text.setText(R.string.str_main_header_mainpage);
        return bResult;
    }

    public class PrivacyLinkSpan extends ClickableSpan
    {
        @Override
        public void onClick(View view)
        {
            Intent intent = new Intent(AboutActivity.this, WebActivity.class);
            intent.putExtra("show_url",
                    "https://legal.example/cloud-pc/privacy-statement.htm?code=CN&language=zh-cn");
            // The title is passed as an explicit null, unlike the license link, which passes its
            // own string.
            intent.putExtra("show_title", (String) null);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds)
        {
            ds.setColor(getResources().getColor(R.color.link_blue_color));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Matches PrivacyLinkSpan in colour, underline and null title; only the page it opens differs.
     */
    public class TermsLinkSpan extends ClickableSpan
    {
        @Override
        public void onClick(View view)
        {
            Intent intent = new Intent(AboutActivity.this, WebActivity.class);
            intent.putExtra("show_url",
                    "https://legal.example/cloud-pc/terms.htm?code=CN&language=zh-cn");
            intent.putExtra("show_title", (String) null);
            startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds)
        {
            ds.setColor(getResources().getColor(R.color.link_blue_color));
            ds.setUnderlineText(false);
        }
    }
}
