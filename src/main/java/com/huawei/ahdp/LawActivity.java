/*
 * Shows the service-provision text from an asset file, with parts of it styled, above an agreement
 * line that holds two tappable links and Cancel and Agree buttons. onCreate and
 * onConfigurationChanged both choose a landscape or portrait layout and then call setupViews.
 * setupViews has to run after every setContentView, because each new layout brings fresh views
 * with no text, spans or listeners. setupViews picks the asset by the default locale's language
 * through readAsset and applies bold and size spans at fixed offsets that differ between Chinese
 * and other languages. It also attaches a UserAgreementSpan and a PrivacyPolicySpan to the
 * agreement text, and each of these opens a web page through a VIEW intent.
 */
package com.huawei.ahdp;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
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

import com.huawei.ahdp.utils.Log;
import com.huawei.cloud.R;

import java.io.InputStream;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;

/**
 * 显示隐私声明内容界面
 *
 */

public class LawActivity extends BaseActivity{

    private static final String TAG = "LawActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate begin.");

        // The orientation comes from the resources configuration that is current when the activity
        // is created.
        Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向

        // Any value other than landscape, including an undefined orientation, gets the portrait
        // layout.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏
            setContentView(R.layout.activity_law_land);
        } else {
            // 竖屏
            setContentView(R.layout.activity_law_port);
        }

        // findViewById in setupViews searches the layout just set, so this call must come after
        // setContentView.
        setupViews();

        Log.i(TAG, "APP finish");
    }
    /**
     * Android calls this only for configuration changes the activity declares it handles; for
     * other changes the activity is recreated and onCreate runs again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "onConfigurationChanged begin. orientation="+newConfig.orientation); //打印出当前的屏幕方向
        // Unlike onCreate, an undefined orientation keeps the current layout here, and setupViews
        // then re-applies text and spans to the existing views.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {  //横屏
            this.setContentView(R.layout.activity_law_land);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { //竖屏
            this.setContentView(R.layout.activity_law_port);
        }
        setupViews();
    }

    /**
     * Returns the whole asset decoded as UTF-8, or an empty string when opening or reading throws.
     * The exception is only printed and is not passed on to the caller.
     */
    private String readAsset(final String fileName)
    {
        String ret = "";
        InputStream inputStream = null;

        try {
            inputStream = this.getResources().getAssets().open(fileName);
            // The buffer is sized from available() and filled by a single read call.
            int len = inputStream.available();
            byte[] buffer = new byte[len];
            inputStream.read(buffer);
            ret = EncodingUtils.getString(buffer,"UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally whether or not the read succeeded; an error on close
            // is only printed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy begin.");
        super.onDestroy();
    }

    /**
     * Link span drawn in a fixed blue without an underline. A tap starts a VIEW intent for a fixed
     * web address, so the system chooses an app that can open it.
     */
    public final class PrivacyPolicySpan extends ClickableSpan {

        /**
         * Set to the enclosing activity in the constructor and used in onClick to start the
         * viewer.
         */
        private LawActivity privacyPolicyActivity = null;

        public PrivacyPolicySpan() {
            privacyPolicyActivity = LawActivity.this;
        }

        /**
         * Overrides the default link look, which would otherwise use the theme's link colour and
         * an underline.
         */
        @Override
        public final void updateDrawState(TextPaint tp) {
            tp.setColor( Color.parseColor("#007DFF"));
            tp.setUnderlineText(false);
        }

        @Override
        public final void onClick(View view) {
            Uri uri = Uri.parse("http://legal.example/cn/legal/privacy-policy/");

            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(uri);
            privacyPolicyActivity.startActivity(intent);

        }
    }

    /**
     * Works like PrivacyPolicySpan with the same colour and no underline, but opens a different
     * web address.
     */
    public final class UserAgreementSpan extends ClickableSpan {

        private LawActivity privacyPolicyActivity = null;

        public UserAgreementSpan() {
            privacyPolicyActivity = LawActivity.this;
        }

        @Override
        public final void updateDrawState(TextPaint tp) {
            tp.setColor( Color.parseColor("#007DFF"));
            tp.setUnderlineText(false);
        }

        @Override
        public final void onClick(View view) {
            Uri uri = Uri.parse("https://agreement.example/user-agrment.htm");

            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(uri);
            privacyPolicyActivity.startActivity(intent);

        }
    }

    /**
     * When the text is shorter than end, returns the text length; otherwise returns end. For
     * example, with text of length 200 and end 215 it returns 200, and with length 300 it returns
     * 215.
     */
    private static int clampSpanEnd(SpannableString mySpannableString, int end){
        return mySpannableString.equals("") ? end : (mySpannableString.length() < end ? mySpannableString.length() : end);
    }

    /**
     * Fills the views of whichever layout was set last. It must be called again after each
     * setContentView.
     */
    private void setupViews()
    {
        findViewById(R.id.title);
        TextView lawText = (TextView)findViewById(R.id.privacy_law);

        // 获取当前系统语言
        String lang = Locale.getDefault().getLanguage();

        String str;
        // Only the language code is compared, so every locale whose language is zh uses the
        // Chinese asset, whatever its region.
        if ("zh".equals(lang))//zh简体中文
        {
            str = this.readAsset("ServiceProvisionZh.ini");
        }
        else
        {
            str = this.readAsset("ServiceProvision.ini");
        }

        // When readAsset failed, this is an empty string.
        SpannableString mySpannableString = new SpannableString(str);
        // 标题
        if ("zh".equals(lang))//zh简体中文
        {
            // Characters 1 to 31 are bold (the end is exclusive); for other languages the range is
            // 1 to 120. These offsets must stay inside the asset text, because setSpan throws when
            // a range goes past its length.
            mySpannableString.setSpan(new StyleSpan(Typeface.BOLD), 1, 32, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else
        {
            mySpannableString.setSpan(new StyleSpan(Typeface.BOLD), 1, 121, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // 小标题
        int i = clampSpanEnd(mySpannableString, 215);
        if ("zh".equals(lang))//zh简体中文
        {
            // The true argument makes 13 a size in dip. The range runs from 103 to 215, or to the
            // text length when the text is shorter.
            mySpannableString.setSpan(new AbsoluteSizeSpan(13, true), 103, i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        else
        {
            mySpannableString.setSpan(new AbsoluteSizeSpan(13, true), 408, 691, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        lawText.setText(mySpannableString);

        // 协议文本
        TextView agreeTermsText = (TextView)findViewById(R.id.signup_txt_agreeTerms);
        // The span string is rebuilt from the plain string of the layout's text, so spans on that
        // text are not carried over.
        mySpannableString = new SpannableString(agreeTermsText.getText().toString());
        // 用户协议
        UserAgreementSpan privacyPolicySpan1 = new UserAgreementSpan();
        if ("zh".equals(lang))//zh简体中文
        {
            // SPAN_INCLUSIVE_EXCLUSIVE makes text inserted at the start of the range part of the
            // link, but not text inserted at its end. Chinese uses 35 to 46 and other languages
            // use 50 to 86.
            mySpannableString.setSpan(privacyPolicySpan1, 35, 46, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        else
        {
            mySpannableString.setSpan(privacyPolicySpan1, 50, 86, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        PrivacyPolicySpan privacyPolicySpan2 = new PrivacyPolicySpan();
        i = clampSpanEnd(mySpannableString, 65);
        if ("zh".equals(lang))//zh简体中文
        {
            // For Chinese the privacy link runs from 54 to 65, or to the text length when the text
            // is shorter.
            mySpannableString.setSpan(privacyPolicySpan2, 54, i, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        else
        {
            mySpannableString.setSpan(privacyPolicySpan2, 123, 162, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        agreeTermsText.setText(mySpannableString);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan onClick
        // methods.
        agreeTermsText.setMovementMethod(LinkMovementMethod.getInstance());

        // 取消按钮
        Button btnCancel = (Button)findViewById(R.id.btn_cancel);
        btnCancel.setTextColor(Color.parseColor("#007DFF"));
        // Each listener receives this activity.
        btnCancel.setOnClickListener(new DeclineClickListener(this));

        // 我同意按钮
        Button btnAgree = (Button)findViewById(R.id.btn_agree);
        btnAgree.setTextColor(Color.parseColor("#007DFF"));
        btnAgree.setOnClickListener(new AgreeClickListener(this));
    }
}
