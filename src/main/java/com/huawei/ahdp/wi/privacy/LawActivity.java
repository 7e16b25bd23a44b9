/*
 * Shows the service provision text and an agree-terms line, and ends with RESULT_OK or
 * RESULT_CANCELED when agree or cancel is pressed. onCreate and onConfigurationChanged pick a
 * landscape or portrait layout and then call initLayout. initLayout must follow every
 * setContentView, because a new layout brings fresh views without text, spans or listeners.
 * initLayout joins two string arrays into styled text and finds the two link phrases with
 * getStringBeginPos and getStringEndPos. It then attaches the two ClickableSpan subclasses, whose
 * taps go through startDefaultBrowser.
 */
package com.huawei.ahdp.wi.privacy;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.ahdp.BaseActivity;
import com.huawei.ahdp.utils.Log;
import com.huawei.cloud.R;
import com.huawei.cloud.settings.WebActivity;

import java.util.Locale;

public class LawActivity extends BaseActivity
{
    private static final String TAG = "LawActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate begin.");

        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_law_land);
        }
        else {
            setContentView(R.layout.activity_law_port);
        }

        initLayout();

        Log.i(TAG, "APP finish");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.i(TAG, "onConfigurationChanged begin. orientation=" + newConfig.orientation);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_law_land);
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_law_port);
        }

        initLayout();
    }


    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy begin.");

        super.onDestroy();
    }

    /**
     * open certain url in the in-app web page
     */
    private void startDefaultBrowser(String uriStr, String serviceAgreementtitle) {
        // Starts the WebActivity imported from the settings package, passing the page address and
        // the tapped phrase as its title; both link spans end up here.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra(WebActivity.SHOW_URL, uriStr);
        intent.putExtra(WebActivity.SHOW_TITLE, serviceAgreementtitle);
        startActivity(intent);
    }

    /**
     * Returns the index of the first occurrence of sub in source, or 0 when either is null or sub
     * does not occur, so a missing phrase makes its span start at the beginning. Example: source
     * "Terms of use" and sub "of" give 6.
     */
    private int getStringBeginPos(String source,String sub) {
        int ret = 0;
        if (source == null || source == "") {
            return ret;
        }else if (sub == null || sub == "") {
            return ret;
        }

        if (source.indexOf(sub) == -1) {
            return ret;
        }

        ret = source.indexOf(sub);
        return ret;
    }

    /**
     * Returns beginPos plus the length of sub, clamped to the length of source, or beginPos
     * itself, an empty range, when either string is null. Example: beginPos 6 and sub "of" give 8;
     * with a 7-character source the result is clamped to 7.
     */
    private int getStringEndPos(int beginPos,String sub,String source) {
        int endPos = beginPos;
        if (sub == null ||  source == null) {
            return endPos;
        }

        endPos = beginPos + sub.length();
        if (source.length() < endPos) {
            return source.length();
        }

        return endPos;
    }

    /**
     * Joins every item of the array with no separator, so items "Title" and "Body" give
     * "TitleBody".
     */
    private String getServiceProvision(int resId) {
        String result = "";
        String[] resStrList = getResources().getStringArray(resId);

        if (resStrList == null) {
            return "";
        }

        for(int i=0;i<resStrList.length;i++) {
            result += (resStrList[i]);
        }

        return result;
    }

    private String getFirstServiceProvision() {
        String[] resStrList = getResources().getStringArray(R.array.service_provision);
        if (resStrList == null) {
            return "";
        }

        return resStrList[0];
    }

    private void initLayout()
    {
        findViewById(R.id.title);

        TextView privacyLawText = (TextView)findViewById(R.id.privacy_law);

        String country = Locale.getDefault().getLanguage();

        // The shown text is every service_provision item followed by every service_provision_sub
        // item, and both styled ranges are measured against these joined strings.
        String sourcePing = getServiceProvision(R.array.service_provision);
        String sourceSub = getServiceProvision(R.array.service_provision_sub);

        String source = sourcePing + sourceSub;
        SpannableString spanStrIndex = new SpannableString(source);

        //set font style Bold
        int beginIndex = getStringBeginPos(sourcePing,getFirstServiceProvision());
        // The first item heads sourcePing, so the bold range normally runs from 0 to its length;
        // with items "Title" and "Body" it covers 0 to 5.
        int endIndex = getStringEndPos(beginIndex,getFirstServiceProvision(),sourcePing);
        StyleSpan spanSS = new StyleSpan(Typeface.BOLD);
        spanStrIndex.setSpan(spanSS,beginIndex,endIndex,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //set font style 13sp
        beginIndex = getStringBeginPos(source,sourceSub);
        // The smaller size covers the sub part after sourcePing: with sourcePing "TitleBody"
        // (length 9) and sourceSub "Note", the range is 9 to 13.
        endIndex = getStringEndPos(beginIndex,sourceSub,source);
        AbsoluteSizeSpan spanAbsSizeSpan = new AbsoluteSizeSpan(13, true);
        spanStrIndex.setSpan(spanAbsSizeSpan,beginIndex,endIndex,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        //set font content
        privacyLawText.setText(spanStrIndex);

        TextView agreeTermsView = (TextView)findViewById(R.id.signup_txt_agreeTerms);

        String strTxtAgreeTerms = getString(R.string.signup_agreeTerms);
        SpannableString spanStr = new SpannableString(strTxtAgreeTerms);

        String tmp = getString(R.string.signup_agreeTerms_product_agreement);
        // Each link range is found by searching for its phrase inside the whole agree-terms
        // string, so a phrase must appear there word for word to be linked.
        beginIndex = getStringBeginPos(strTxtAgreeTerms,tmp);
        endIndex = getStringEndPos(beginIndex,tmp,strTxtAgreeTerms);
        NoLineClickSpan noLineClickSpan = new NoLineClickSpan(tmp);
        spanStr.setSpan(noLineClickSpan,beginIndex,endIndex,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        tmp = getString(R.string.signup_agreeTerms_privacy_policy);
        beginIndex = getStringBeginPos(strTxtAgreeTerms,tmp);
        endIndex = getStringEndPos(beginIndex,tmp,strTxtAgreeTerms);
        NoLineClickSpanOther noLineClickSpanOther = new NoLineClickSpanOther(tmp);
        spanStr.setSpan(noLineClickSpanOther,beginIndex,endIndex,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        agreeTermsView.setText(spanStr);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpans, so
        // neither link would open.
        agreeTermsView.setMovementMethod(LinkMovementMethod.getInstance());

        Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
        cancelBtn.setTextColor(getResources().getColor(R.color.color_license));
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's onActivityResult receives RESULT_CANCELED here and RESULT_OK from
                // the agree button.
                setResult(RESULT_CANCELED);
                finish();
            }
        });


        Button agreeBtn = (Button) findViewById(R.id.btn_agree);
        agreeBtn.setTextColor(getResources().getColor(R.color.color_license));
        agreeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * colored text link without underline that opens the user agreement
     */
    public class NoLineClickSpan extends ClickableSpan
    {
        private String mTitle;

        public NoLineClickSpan(String title) {
            this.mTitle = title;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // Replaces the default link look without calling super, so the phrase takes the
            // license color and has no underline.
            paint.setColor(getResources().getColor(R.color.color_license));
            paint.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // Opens the user agreement page, titled with the tapped phrase.
            startDefaultBrowser("https://terms.example/user-agreement.htm",mTitle);
        }
    }

    /**
     * colored text link without underline that opens the privacy statement
     */
    public class NoLineClickSpanOther extends ClickableSpan
    {
        private String mTitle;

        public NoLineClickSpanOther(String title) {
            this.mTitle = title;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setColor(getResources().getColor(R.color.color_license));
            paint.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // Differs from NoLineClickSpan only in opening the privacy statement page.
            startDefaultBrowser("https://terms.example/privacy-statement.html",mTitle);
        }
    }

}
