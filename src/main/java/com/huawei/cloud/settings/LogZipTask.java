/*
 * Zips the hdplog folder under the application's CloudPC directory into log.zip in that same
 * directory, creating the directory first if it is missing. If the zip step throws, it dismisses
 * the helper activity's progress dialog and prints the trace. On success it leaves the dialog
 * alone.
 */
package com.huawei.cloud.settings;

import com.huawei.ahdp.utils.ZipUtils;

import java.io.File;

class LogZipTask implements Runnable {
    final HelperActivity activity;

    LogZipTask(HelperActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        String srcPath = activity.cpcApplication.getCloudPcDirectory() + "/hdplog";
        String parentDirPath = activity.cpcApplication.getCloudPcDirectory();
        String zipFilePath = parentDirPath + "/log.zip";
        File zipParent = new File(parentDirPath);
        if (!zipParent.exists()) {
            zipParent.mkdir();
        }
        try {
            ZipUtils.ZipFolder(srcPath, zipFilePath, 100);
        } catch (Exception e) {
            activity.dismissProgressDialog();
            e.printStackTrace();
        }
    }
}
