/*
 * Positive-button listener for a location dialog. On click it opens the system location source
 * settings through the activity held by its owning WIActivity.LocationPermissionHandler.
 */
package com.huawei.cloud.wi;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 定位设置对话框的确定按钮监听器
 */
public final class LocationSettingsListener implements DialogInterface.OnClickListener {
    /**
     * 所属的定位权限处理器
     */
    public final WIActivity.LocationPermissionHandler owner;

    public LocationSettingsListener(WIActivity.LocationPermissionHandler owner) {
        this.owner = owner;
    }

    /**
     * 点击确定后打开系统定位设置
     *
     * @param dialog 对话框
     * @param which  点击的按钮
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The settings screen is started without asking for a result, so the app is not told what
        // the user changed.
        Intent settings = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        owner.activity.startActivity(settings);
    }
}
