/*
 * Opens the system Settings screen in a new task when tapped; if starting it throws, the exception
 * is printed and the tap has no further effect.
 */
package com.huawei.cloud.settings;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class OpenSettingsClickListener implements View.OnClickListener {

    final WebActivity activity;

    OpenSettingsClickListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
