package com.huawei.ahdp.settings;

import android.content.DialogInterface;

/**
 * Cancel of the password dialog: closes it and imports nothing.
 */
class CertPasswordCancelListener implements DialogInterface.OnClickListener {
    CertPasswordCancelListener(SSLHelpActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
