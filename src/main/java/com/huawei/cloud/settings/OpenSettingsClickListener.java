package com.huawei.cloud.settings;

import android.content.Intent;
import android.view.View;

class OpenSettingsClickListener implements View.OnClickListener {

    final WebActivity activity;

    OpenSettingsClickListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent("android.settings.SETTINGS");
        intent.setFlags(268435456);
        // If starting the settings screen throws, the error is only logged and the click does
        // nothing.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
