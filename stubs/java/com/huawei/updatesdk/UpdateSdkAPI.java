// Stand-in for the Huawei update SDK (com.huawei.updatesdk.UpdateSdkAPI): checks the app store for
// a newer version of the app.
package com.huawei.updatesdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

/**
 * There is no update store here: every check answers "no update" (onUpdateInfo with extra
 * "status" 3), later on the main thread as a real check would, unless releaseCallBack() came first.
 */
public final class UpdateSdkAPI {
    private static final int STATUS_NO_UPDATE = 3;

    private static CheckUpdateCallBack pendingCallBack;

    private UpdateSdkAPI() {
    }

    /**
     * The store region to ask; with no store there is nothing to choose.
     */
    public static void setServiceZone(String zone) {
    }

    public static void checkAppUpdate(Context context, CheckUpdateCallBack callBack, boolean finished,
            boolean success) {
        answerNoUpdate(callBack);
    }

    public static void checkClientOTAUpdate(Context context, CheckUpdateCallBack callBack, boolean finished,
            int code, boolean success) {
        answerNoUpdate(callBack);
    }

    /**
     * Checks here never find an update, so there is never an ApkUpgradeInfo to show.
     */
    public static void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean success) {
    }

    /**
     * Drops the callback of a check that has not answered yet.
     */
    public static void releaseCallBack() {
        pendingCallBack = null;
    }

    private static void answerNoUpdate(final CheckUpdateCallBack callBack) {
        pendingCallBack = callBack;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (pendingCallBack != callBack) {
                    return;
                }
                pendingCallBack = null;
                Intent result = new Intent();
                result.putExtra("status", STATUS_NO_UPDATE);
                callBack.onUpdateInfo(result);
            }
        });
    }
}
