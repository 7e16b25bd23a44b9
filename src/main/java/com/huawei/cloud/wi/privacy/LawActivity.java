/*
 * Shows the service-provision text and an agreement line with two tappable links, all built as
 * styled spans that are rebuilt whenever the layout is replaced. onCreate and
 * onConfigurationChanged each pick a landscape or portrait layout and then call setupSpans.
 * setupSpans must come after setContentView, because it looks its views up in the layout just set.
 * setupSpans joins string resources, shrinks and bullets the sub-items, then uses findStart and
 * findEnd to place a clickable span over each link title inside the agreement text. Each link
 * opens WebActivity with a URL and title extra, while both buttons only close the activity.
 */
package com.huawei.cloud.wi.privacy;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.ahdp.utils.Log;
import com.huawei.cloud.BaseActivity;
import com.huawei.cloud.R;
import com.huawei.cloud.settings.WebActivity;

import java.util.Arrays;

/**
 * 产品协议和隐私政策声明页
 *
 */
public class LawActivity extends BaseActivity {

    /**
     * 根据屏幕方向加载布局，并设置界面上显示的文字样式
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("LawActivity", "onCreate begin.");
        // The starting layout follows the orientation at creation; later rotations are handled by
        // onConfigurationChanged, which makes the same choice.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 显示横屏样式
            setContentView(R.layout.activity_law_land);
        } else {
            // 显示竖屏样式
            setContentView(R.layout.activity_law_port);
        }
        setupSpans();
        Log.i("LawActivity", "APP finish");
    }

    private static int findStart(String stringTmp, String text) {
        int start = 0;
        if (stringTmp == null || stringTmp == "") {
            return start;
        }
        if (text == null || text == "") {
            return start;
        }
        if (stringTmp.indexOf(text) == -1) {
            start = 0;
        } else {
            start = stringTmp.indexOf(text);
        }
        return start;
    }

    /**
     * Gives end plus the length of str, capped at the length of s; a null argument returns end
     * unchanged, which makes an empty span. For example, start 11 with "Terms" (5 chars) gives 16;
     * if s were only 14 chars long, 14 is returned.
     */
    private static int findEnd(int end, String str, String s) {
        int end_ = end;
        if (str == null) {
            return end;
        }
        if (s == null) {
            return end;
        }
        end_ = str.length() + end;
        // The cap keeps setSpan from receiving an end past the text, which it rejects with an
        // exception.
        if (s.length() < end_) {
            end_ = s.length();
        }
        return end_;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A new layout means new views, so the spans and button listeners must be attached again
        // after the switch.
        super.onConfigurationChanged(newConfig);
        Log.i("LawActivity", "onConfigurationChanged begin. orientation=" + newConfig.orientation);
        // 横屏时的操作
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_law_land);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_law_port);
        }
        // Runs even when the orientation is neither landscape nor portrait, in which case it
        // rebinds the views of the current layout.
        setupSpans();
    }

    @Override
    protected void onDestroy() {
        Log.i("LawActivity", "onDestroy begin.");
        super.onDestroy();
    }

    /**
     * 配置Span
     */
    private void setupSpans() {
        // 哪段文本需要展示Span样式
        TextView law = (TextView) findViewById(R.id.privacy_law);
        // The heading is followed by a blank line, then the four sub-items one per line, then a
        // blank line and the exit text.
        StringBuilder lawProvision = new StringBuilder();
        lawProvision.append(getString(R.string.service_provision)).append("\n\n");
        lawProvision.append(getString(R.string.service_provision_sub_device)).append("\n");
        lawProvision.append(getString(R.string.service_provision_sub_network)).append("\n");
        lawProvision.append(getString(R.string.service_provision_sub_location)).append("\n");
        lawProvision.append(getString(R.string.service_provision_sub_privacy)).append("\n\n");
        lawProvision.append(getString(R.string.service_provision_exit)).append("\n");
        SpannableString sp = new SpannableString(lawProvision);
        // The small-text range runs from the start of the device item to the start of the exit
        // text. It therefore covers all four sub-items and their line breaks, but not the heading
        // or the exit line.
        int smallTextIndex1 = lawProvision.indexOf(getString(R.string.service_provision_sub_device));
        int smallTextIndex2 = lawProvision.indexOf(getString(R.string.service_provision_exit));
        // With the dip flag set to true, 13 means 13 dp rather than 13 pixels.
        int size = 13;
        sp.setSpan(new AbsoluteSizeSpan(size, true), smallTextIndex1, smallTextIndex2,
            SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        int gapWidth = 15;
        // 配置带有项目符号的Span
        for (Integer id : Arrays.asList(R.string.service_provision_sub_device,
            R.string.service_provision_sub_network, R.string.service_provision_sub_location,
            R.string.service_provision_sub_privacy)) {
            String item = getString(id.intValue());
            // The +1 pulls each item's trailing newline into the bullet span, so the span covers
            // the item's whole paragraph.
            sp.setSpan(new BulletSpan(gapWidth), lawProvision.indexOf(item),
                lawProvision.indexOf(item) + item.length() + 1,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        law.setText(sp);
        TextView mAgreeText = (TextView) findViewById(R.id.signup_txt_agreeTerms);
        String terms = getString(R.string.signup_agreeTerms);
        SpannableString mSpannableString = new SpannableString(terms);
        // 产品使用条款
        String demo = getString(R.string.signup_agreeTerms_product_agreement);
        int start = findStart(terms, demo);
        int end = findEnd(start, demo, terms);
        mSpannableString.setSpan(new UserAgreementSpan(demo), start, end,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // 隐私权声明
        demo = getString(R.string.signup_agreeTerms_privacy_policy);
        // 获取起始位置
        start = findStart(terms, demo);
        // 获取结束位置
        end = findEnd(start, demo, terms);
        mSpannableString.setSpan(new PrivacyPolicySpan(demo), start, end,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        mAgreeText.setText(mSpannableString);
        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpans.
        mAgreeText.setMovementMethod(LinkMovementMethod.getInstance());

        // Cancel and agree both only call finish; neither button stores a choice.
        Button cancle = (Button) findViewById(R.id.btn_cancel);
        cancle.setTextColor(getResources().getColor(R.color.color_license));
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button agree = (Button) findViewById(R.id.btn_agree);
        agree.setTextColor(getResources().getColor(R.color.color_license));
        agree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 产品使用条款
     */
    public final class UserAgreementSpan extends ClickableSpan {

        /**
         * Passed to WebActivity as the show_title extra, so the page title matches the tapped link
         * text.
         */
        private String mTitle = null;

        /**
         * Bound to the enclosing activity, which is used for colors and for starting the web page.
         */
        private LawActivity activity = LawActivity.this;

        public UserAgreementSpan(String strTitle) {
            mTitle = strTitle;
        }

        /**
         * Replaces the default link look with the license color and no underline, matching the
         * buttons.
         */
        @Override
        public final void updateDrawState(TextPaint ds) {
            ds.setColor(activity.getResources().getColor(R.color.color_license));
            ds.setUnderlineText(false);
        }

        /**
         * 回调Intent，跳转到web页面
         */
        @Override
        public final void onClick(View widget) {
            // WebActivity receives the target page in show_url and its heading in show_title.
            Intent intent = new Intent(activity, WebActivity.class);
            String url = "https://terms-a.example/user-agrment.htm";

            intent.putExtra("show_url", url);
            intent.putExtra("show_title", mTitle);
            activity.startActivity(intent);
        }
    }

    /**
     * 隐私权声明
     */
    public final class PrivacyPolicySpan extends ClickableSpan {
        /**
         * Same role as in UserAgreementSpan: the link text, passed on as the page title.
         */
        private String mTitle = null;

        private LawActivity activity = LawActivity.this;

        public PrivacyPolicySpan(String strTitle) {
            mTitle = strTitle;
        }

        /**
         * Uses the same style as the user-agreement link, so the two links look alike.
         */
        @Override
        public final void updateDrawState(TextPaint ds) {
            ds.setColor(activity.getResources().getColor(R.color.color_license));
            ds.setUnderlineText(false);
        }

        /**
         * 回调Intent，跳转到web页面
         */
        @Override
        public final void onClick(View widget) {
            // Only the URL differs from UserAgreementSpan; the extra keys are the same.
            Intent intent = new Intent(activity, WebActivity.class);
            String url = "https://terms-b.example/user-privacy-statement.htm";

            intent.putExtra("show_url", url);
            intent.putExtra("show_title", mTitle);
            activity.startActivity(intent);
        }
    }
}
