/*
 * Builds the service policy prompt dialog on BasePromptDialog. newInstance fills the caller's
 * DialogBean and attaches it to a new dialog. initView inflates the scrolling content, turns the
 * two agreement phrases into links and finds the push checkbox. Each link is a CustomClickableSpan
 * that opens its page in this package's WebActivity, titled with the phrase. checkPushStatus lets
 * the dialog's owner read the checkbox afterwards.
 */
package com.huawei.ahdp.wi.privacy;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.cloud.R;

public class PromptDialog extends BasePromptDialog{
    private CheckBox checkPush;//push status
    private Context mContext;

    public static PromptDialog newInstance(Context context, DialogBean bean) {
        PromptDialog dialog = new PromptDialog();
        // Writes the service_policy_title, agree and Commons_Cancel string ids and false into the
        // caller's bean, so the passed object is changed, before setArgs attaches it to the new
        // dialog.
        bean.init(R.string.service_policy_title, R.string.agree,R.string.Commons_Cancel, false);
        setArgs(dialog, bean);
        return dialog;
    }

    @Override
    protected void initView() {
        // initScrollContent inflates prompt_include_scroll_content as a child of scroll_content,
        // adding its views to mCustomView before text_agree and cb_push are looked up.
        initScrollContent();
        initTextView();
        initCheckBox();
    }

    private void initScrollContent() {
        LinearLayout content = mCustomView.findViewById(R.id.scroll_content);
        LayoutInflater.from(getActivity()).inflate(R.layout.prompt_include_scroll_content, content);
    }

    private void initCheckBox(){
        checkPush = mCustomView.findViewById(R.id.cb_push);
    }

    public boolean checkPushStatus(){
        // Returns false until initCheckBox has found the checkbox, so a call made before initView
        // gives false instead of failing.
        if(checkPush==null)
            return false;
        return checkPush.isChecked();
    }

    private void initTextView(){
        Resources res = getResources();
        //view
        TextView content = mCustomView.findViewById(R.id.text_agree);
        //value
        String strTxtAgreeTerms = res.getString(R.string.signup_agreeTerms);
        //get span
        SpannableString spanStr = new SpannableString(strTxtAgreeTerms);
        String tmp = res.getString(R.string.signup_agreeTerms_product_agreement);
        //get the search postion
        int beginIndex = spanStr.toString().indexOf(tmp);
        int endIndex = beginIndex+tmp.length();
        spanStr.setSpan(new CustomClickableSpan("https://terms.example/user-agreement.htm",
                tmp),beginIndex,endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        tmp = res.getString(R.string.signup_agreeTerms_privacy_policy);
        //get the search postion
        beginIndex = spanStr.toString().indexOf(tmp);
        endIndex = beginIndex+tmp.length();
        spanStr.setSpan(new CustomClickableSpan("https://terms.example/privacy-statement.html",
                tmp),beginIndex,endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        content.setText(spanStr);
        content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * open certain url in the in-app web page
     */
    protected void startDefaultBrowser(String uriStr,String title) {
        Intent intent = new Intent(getContext(), WebActivity.class);
        intent.putExtra(WebActivity.SHOW_URL, uriStr);
        intent.putExtra(WebActivity.SHOW_TITLE, title);
        startActivity(intent);
    }

    /**
     * get click span
     */
    class CustomClickableSpan extends ClickableSpan {
        private String mUrl;
        private String mTitle;

        public CustomClickableSpan(String url,String title) {
            mUrl = url;
            mTitle = title;
        }

        @Override
        public void onClick(View widget) {
            // Sends the stored page and title to the enclosing dialog's startDefaultBrowser.
            startDefaultBrowser(mUrl,mTitle);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super applies the default link color and underline first, and both are then
            // overridden with the license color and no underline.
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.color_license));
            ds.setUnderlineText(false);

        }
    }
}
