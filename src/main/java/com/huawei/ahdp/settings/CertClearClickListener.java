package com.huawei.ahdp.settings;

import android.preference.Preference;

import com.huawei.ahdp.service.LibHDP;
import com.huawei.cloud.R;

/**
 * "SSLCertClear" entry: forgets the imported client certificate, so the SSL socket factories
 * connect without a client key again.
 */
class CertClearClickListener implements Preference.OnPreferenceClickListener {
    private final SSLHelpActivity activity;

    CertClearClickListener(SSLHelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        LibHDP.keyStore_path = null;
        LibHDP.keyStore_pass = null;
        activity.showToast(R.string.SslCertClearedMsg);
        return true;
    }
}
