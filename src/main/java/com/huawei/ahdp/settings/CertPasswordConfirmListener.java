package com.huawei.ahdp.settings;

import android.content.DialogInterface;
import android.widget.EditText;

import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.KmcEncrypter;
import com.huawei.ahdp.utils.Log;
import com.huawei.cloud.R;

/**
 * OK of the password dialog for a picked .p12 file. The file is opened with the password; when
 * that works, its path and the encrypted password become the client key that
 * CertVerifyingSocketFactory and SSLSocketFactoryEx load. A wrong password or a bad file keeps the
 * earlier certificate.
 */
class CertPasswordConfirmListener implements DialogInterface.OnClickListener {
    private final SSLHelpActivity activity;

    private final EditText passwordView;

    private final String fileName;

    CertPasswordConfirmListener(SSLHelpActivity activity, EditText passwordView, String fileName) {
        this.activity = activity;
        this.passwordView = passwordView;
        this.fileName = fileName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String password = passwordView.getText().toString();
        try {
            SSLHelpActivity.loadPkcs12KeyStore(activity, fileName, password);
        } catch (Exception e) {
            Log.e("SSLHelpActivity", "Certificate import failed: " + e.getMessage());
            activity.showToast(R.string.SslCertImportFailedMsg);
            return;
        }
        // Same key folder as the session screens use, which may not have run yet.
        KmcEncrypter.initEncrypter(activity.getApplicationContext().getFilesDir().getAbsolutePath());
        LibHDP.keyStore_path = fileName;
        LibHDP.keyStore_pass = KmcEncrypter.encrypt(password);
        activity.showToast(R.string.SslCertImportSuccessMsg);
    }
}
