/*
 * Once storage permission is granted, opens the system document-tree picker through a chooser
 * titled "Permission Request" with request code 3, so the activity gets the result under that
 * code.
 */
package com.huawei.ahdp.session;

import android.content.Intent;

import com.huawei.ahdp.fdRedir.StorageInfo;

class DocumentTreePermissionCallback implements StorageInfo.PermissionListener {
    final VmActivity activity;

    DocumentTreePermissionCallback(VmActivity vmActivity) {
        this.activity = vmActivity;
    }

    @Override // com.huawei.ahdp.fdRedir.StorageInfo.PermissionListener
    public void onGranted() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        this.activity.startActivityForResult(Intent.createChooser(intent, "Permission Request"), 3);
    }
}
