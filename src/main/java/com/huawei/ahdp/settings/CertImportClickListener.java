package com.huawei.ahdp.settings;

import android.preference.Preference;

/**
 * "SSLCertImport" entry: opens FileDialog to pick the client certificate (.p12); the pick comes
 * back in SSLHelpActivity.onActivityResult with request code 2.
 */
class CertImportClickListener implements Preference.OnPreferenceClickListener {
    private final SSLHelpActivity activity;

    CertImportClickListener(SSLHelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        SSLHelpActivity.startFileDialog(activity);
        return true;
    }
}
