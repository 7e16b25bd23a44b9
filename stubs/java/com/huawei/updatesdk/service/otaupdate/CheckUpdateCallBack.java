// Stand-in for the Huawei update SDK (com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack):
// receives the outcome of an update check.
package com.huawei.updatesdk.service.otaupdate;

import android.content.Intent;

public interface CheckUpdateCallBack {
    /**
     * The check's outcome; extra "status" 3 means no update.
     */
    void onUpdateInfo(Intent intent);

    void onMarketInstallInfo(Intent installInfo);

    void onMarketStoreError(int responseCode);

    void onUpdateStoreError(int responseCode);
}
