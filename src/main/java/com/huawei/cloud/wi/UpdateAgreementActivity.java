/*
 * Shows the updated-agreement dialog and reports the user's choice as the activity result:
 * RESULT_OK on accept and RESULT_CANCELED on decline, finishing in both cases. Before the dialog
 * appears, it switches the application's resources to the Chinese locale. It also gives the shared
 * PrivacyConfig the application context and a title chosen from WIActivity.signType, along with
 * the deny and accept strings. All of this configuration is done before show() is called.
 */
package com.huawei.cloud.wi;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.huawei.ahdp.utils.Log;
import com.huawei.cloud.R;
import com.huawei.cloud.wi.privacy.DialogCallback;
import com.huawei.cloud.wi.privacy.PrivacyConfig;
import com.huawei.cloud.wi.privacy.UpdateAgreementDialog;

import java.util.Locale;

public class UpdateAgreementActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_agreement);

        Log.d("UpdateAgreementActivity", "onCreate");

        /*
         * 把运行的应用程序语言设置为中文
         */

        Configuration config = new Configuration();
        config.setLocale(Locale.CHINA);
        // The locale is applied to the application context's resources, not only this activity's,
        // so strings loaded through that context afterwards are Chinese too.
        getApplicationContext().getResources().updateConfiguration(config,
                null);

        PrivacyConfig.getInstance().setContext(getApplicationContext());

        UpdateAgreementDialog update_dialog = new UpdateAgreementDialog();

        // AGREEMENT_SIGN selects the privacy-update title and TERM_SIGN the terms title; any other
        // value, including null, falls back to the general agreement title.
        int title = WIActivity.signType == WIActivity.UpdateSignType.AGREEMENT_SIGN ?
                R.string.wi_privacy_update_title :
                (WIActivity.signType == WIActivity.UpdateSignType.TERM_SIGN ?
                        R.string.wi_update_terms_title : R.string.wi_update_agreement_title);

        PrivacyConfig.getInstance()
                .setStrings(title, R.string.wi_update_agreement_deny,
                        R.string.wi_update_agreement_accept, false);

        // The listener's two callbacks decide the result the caller receives.
        update_dialog.setDialogCallback(new AgreementListener());

        update_dialog.show(this);
    }

    /**
     * 用户对是否同意新版用户隐私协议进行操作
     */
    private class AgreementListener implements DialogCallback {
        @Override
        public void onPositiveClick() {
            /*
             * 用户同意，返回RESULT_OK
             */
            setResult(Activity.RESULT_OK);
            finish();
        }

        @Override
        public void onNegativeClick() {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }
}
