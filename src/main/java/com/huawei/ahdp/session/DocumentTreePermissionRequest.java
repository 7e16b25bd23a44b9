/*
 * Once StorageInfo reports the permission as granted, makes the given VmWindow start a
 * document-tree chooser with request code 3, so the result comes back to that window under code 3.
 */
package com.huawei.ahdp.session;

import android.content.Intent;

import com.huawei.ahdp.fdRedir.StorageInfo;

class DocumentTreePermissionRequest implements StorageInfo.PermissionListener {
    final VmWindow window;

    DocumentTreePermissionRequest(VmWindow vmWindow) {
        this.window = vmWindow;
    }

    @Override // com.huawei.ahdp.fdRedir.StorageInfo.PermissionListener
    public void onGranted() {
        this.window.startActivityForResult(Intent.createChooser(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), "Permission Request"), 3);
    }
}
