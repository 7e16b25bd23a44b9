/*
 * Writes a checkbox's no-ask choice into user setting 15 and saves the settings with the
 * activity's static context on every change.
 */
package com.huawei.ahdp.wi;

import android.widget.CompoundButton;

import com.huawei.ahdp.model.HDPSettings;

class NoAskCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final WIActivity activity;
    final HDPSettings settings;

    NoAskCheckedListener(WIActivity activity, HDPSettings settings) {
        this.activity = activity;
        this.settings = settings;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The mapping is inverted: a checked box stores 0 and an unchecked box stores 1.
        if (isChecked) {
            this.settings.setUserIntSetting(15, 0);
        } else {
            this.settings.setUserIntSetting(15, 1);
        }
        this.settings.saveSettings(WIActivity.context);
    }
}
