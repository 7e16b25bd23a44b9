/*
 * Shows the about screen: it sizes the center logo from the visible window, prints the app
 * version, and makes parts of the privacy text and the start of the open-source license line
 * clickable. Two inner ClickableSpan classes open fixed web pages in WebActivity, passing the
 * linked words as the page title. onCreateOptionsMenu replaces the action bar with a custom view.
 * It scales that view's padding, exit icon and title text from the action bar height and the
 * window's shorter side.
 */
package com.huawei.ahdp;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.ahdp.permission.DeviceInfo;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.wi.privacy.WebActivity;
import com.huawei.cloud.R;

import java.util.Locale;

public class AboutActivity extends BaseActivity {
    /**
     * Visible window size in pixels, written by onCreate and written again by onCreateOptionsMenu,
     * each of which reads the frame anew.
     */
    private float screenHeight;
    private float screenWidth;
    /**
     * The menu padding and the icon's vertical padding are fractions of the action bar height, and
     * the icon's horizontal padding is a fraction of the shorter side; with a 168 px bar, 0.183
     * gives 30 px of menu padding.
     */
    private float menuPaddingRatio = 0.183f;
    private float iconVerticalPaddingRatio = 0.05f;
    private float iconHorizontalPaddingRatio = 0.0167f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avtivity_about);
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        this.screenWidth = frame.width();
        this.screenHeight = frame.height();
        // Takes the shorter and longer sides so the logo keeps its size in both orientations; a
        // 1080 by 2340 frame gives width 1080 and height 2340.
        float width = this.screenWidth > this.screenHeight ? this.screenHeight : this.screenWidth;
        float height = this.screenWidth > this.screenHeight ? this.screenWidth : this.screenHeight;
        ImageView im = (ImageView) findViewById(R.id.centerlogo);
        LinearLayout.LayoutParams centerlogoParams = (LinearLayout.LayoutParams) im.getLayoutParams();
        // Top margin and height are both a tenth of the longer side and the width is 13% of the
        // shorter: 234, 234 and 140 px for the frame above, the int cast truncating 140.4.
        centerlogoParams.topMargin = (int) (0.1f * height);
        centerlogoParams.width = (int) (0.13f * width);
        centerlogoParams.height = centerlogoParams.topMargin;
        im.setLayoutParams(centerlogoParams);
        String version = LibHDP.getAppVersionName(this);
        String aboutVerStr = getString(R.string.aboutVersion);
        TextView aboutVerView = (TextView) findViewById(R.id.aboutVersion);
        // The version name is appended after a space to the localized label.
        aboutVerView.setText(new SpannableStringBuilder(String.valueOf(aboutVerStr) + " " + version));
        TextView privacyView = (TextView) findViewById(R.id.privacypolicy);
        // Copies the layout's text so spans can be attached; the ranges below need it to be at
        // least 21 characters long in Chinese and 80 otherwise, or subSequence and setSpan throw
        // IndexOutOfBoundsException.
        SpannableString privacySpanTxt = new SpannableString(privacyView.getText().toString());
        Locale locale = Locale.getDefault();
        String country = locale.getLanguage();
        // Span ranges match the layout of the localized privacy text
        UserAgreementSpan activitySpan2 = new UserAgreementSpan();
        // Only the language code is compared, so every zh locale takes the Chinese offsets
        // whatever its region.
        if ("zh".equals(country)) {
            // Flag 17 is SPAN_INCLUSIVE_EXCLUSIVE; the same characters are copied into the span to
            // serve as the title shown by WebActivity.
            privacySpanTxt.setSpan(activitySpan2, 0, 9, 17);
            activitySpan2.setText2(privacySpanTxt.subSequence(0, 9).toString());
        } else {
            privacySpanTxt.setSpan(activitySpan2, 0, 36, 17);
            activitySpan2.setText2(privacySpanTxt.subSequence(0, 36).toString());
        }
        PrivacyPolicySpan activitySpan3 = new PrivacyPolicySpan();
        if ("zh".equals(country)) {
            // The characters between the two ranges stay plain text: one in Chinese (index 9),
            // five in English (36 to 40).
            privacySpanTxt.setSpan(activitySpan3, 10, 21, 17);
            activitySpan3.setText3(privacySpanTxt.subSequence(10, 21).toString());
        } else {
            privacySpanTxt.setSpan(activitySpan3, 41, 80, 17);
            activitySpan3.setText3(privacySpanTxt.subSequence(41, 80).toString());
        }
        privacyView.setText(privacySpanTxt);
        // Without LinkMovementMethod, taps never reach the spans' onClick.
        privacyView.setMovementMethod(LinkMovementMethod.getInstance());
        TextView copyrightView = (TextView) findViewById(R.id.opensourceLicense);
        String license = getString(R.string.open_source_license);
        SpannableStringBuilder copyrightSpannable = new SpannableStringBuilder(license);
        // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE; only the first seven characters are clickable, so
        // the license string must have at least seven.
        copyrightSpannable.setSpan(new OpenLicenseSpan(this), 0, 7, 33);
        copyrightView.setText(copyrightSpannable);
        copyrightView.setMovementMethod(LinkMovementMethod.getInstance());
        TextView licenseView = (TextView) findViewById(R.id.copyrightReserved);
        String copyright = getString(R.string.copyright_reserved);
        licenseView.setText(new SpannableStringBuilder(copyright));
    }

    @Override // android.app.Activity
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getActionBar();
        LayoutInflater inflater = getLayoutInflater();
        actionBar.setCustomView(inflater.inflate(R.layout.userlist_menu_ahdp, (ViewGroup) null));
        // 16 is DISPLAY_SHOW_CUSTOM, so only the inflated custom view is shown in the bar.
        actionBar.setDisplayOptions(16);
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        this.screenWidth = frame.width();
        this.screenHeight = frame.height();
        float width = this.screenWidth > this.screenHeight ? this.screenHeight : this.screenWidth;
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.userlist_menu);
        // Top and bottom padding are 18.3% of the bar height each: 30 px for a 168 px bar.
        rl.setPadding(0, (int) (actionBar.getHeight() * this.menuPaddingRatio), 0, (int) (actionBar.getHeight() * this.menuPaddingRatio));
        ImageView im = (ImageView) findViewById(R.id.user_menu_exit);
        ViewGroup.LayoutParams params = im.getLayoutParams();
        // The exit icon takes 10% of the shorter side on tablets and 15% otherwise: 108 or 162 px
        // at 1080.
        if (DeviceInfo.isTablet(this) || DeviceInfo.isTabletModel()) {
            params.width = (int) (0.1f * width);
        } else {
            params.width = (int) (0.15f * width);
        }
        im.setLayoutParams(params);
        // At 1080 px and a 168 px bar, the horizontal padding is 18 px (18.036 truncated) and the
        // vertical padding is 8 px (8.4 truncated).
        im.setPadding((int) (this.iconHorizontalPaddingRatio * width), (int) (actionBar.getHeight() * this.iconVerticalPaddingRatio), (int) (this.iconHorizontalPaddingRatio * width), (int) (actionBar.getHeight() * this.iconVerticalPaddingRatio));
        im.setOnTouchListener(new AboutExitTouchListener(this));
        TextView tv = (TextView) findViewById(R.id.user_menu_text);
        if (DeviceInfo.isTablet(this) || DeviceInfo.isTabletModel()) {
            // Unit 0 is COMPLEX_UNIT_PX, so the size is raw pixels: 32.4 or 37.8 at 1080.
            tv.setTextSize(0, 0.03f * width);
        } else {
            tv.setTextSize(0, 0.035f * width);
        }
        tv.setText(R.string.about_menu);
        return true;
    }

    /**
     * Opens the privacy policy page; holds the enclosing activity to start WebActivity and to read
     * the link color.
     */
    public final class PrivacyPolicySpan extends ClickableSpan {
        private String text;
        private AboutActivity activity;

        public PrivacyPolicySpan() {
            this.activity = AboutActivity.this;
        }

        @Override // android.text.style.ClickableSpan
        public final void updateDrawState(TextPaint ds) {
            // Draws the link in the license color with no underline, overriding ClickableSpan's
            // default look.
            ds.setColor(this.activity.getResources().getColor(R.color.color_license));
            ds.setUnderlineText(false);
        }

        @Override // android.text.style.ClickableSpan
        public final void onClick(View widget) {
            // The title extra is whatever setText3 stored, and it stays null if setText3 was never
            // called.
            Intent tmpIntent = new Intent(this.activity, WebActivity.class);
            String licensePath = "https://www.vendor-cloud.example/declaration/sa_prp.html";
            tmpIntent.putExtra("show_url", licensePath);
            tmpIntent.putExtra("show_title", this.text);
            this.activity.startActivity(tmpIntent);
        }

        public final void setText3(String text) {
            this.text = text;
        }
    }

    /**
     * Opens the user agreement page in the same way as PrivacyPolicySpan, with its title set
     * through setText2.
     */
    public final class UserAgreementSpan extends ClickableSpan {
        private String text;
        private AboutActivity activity;

        public UserAgreementSpan() {
            this.activity = AboutActivity.this;
        }

        @Override // android.text.style.ClickableSpan
        public final void updateDrawState(TextPaint ds) {
            ds.setColor(this.activity.getResources().getColor(R.color.color_license));
            ds.setUnderlineText(false);
        }

        @Override // android.text.style.ClickableSpan
        public final void onClick(View widget) {
            Intent tmpIntent = new Intent(this.activity, WebActivity.class);
            String licensePath = "https://agreements.vendor-storage.example/user-agrment.htm";
            tmpIntent.putExtra("show_url", licensePath);
            tmpIntent.putExtra("show_title", this.text);
            this.activity.startActivity(tmpIntent);
        }

        public final void setText2(String text) {
            this.text = text;
        }
    }
}
