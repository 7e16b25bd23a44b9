/*
 * Toggles the no-ask choice when a view is clicked: it flips user setting 15, moves the checkbox
 * to match, and saves the settings.
 */
package com.huawei.ahdp.wi;

import android.view.View;
import android.widget.CheckBox;

import com.huawei.ahdp.model.HDPSettings;

class NoAskClickListener implements View.OnClickListener {
    final WIActivity activity;
    final CheckBox noAskCheckbox;
    final HDPSettings settings;

    NoAskClickListener(WIActivity activity, HDPSettings settings, CheckBox checkBox) {
        this.activity = activity;
        this.settings = settings;
        this.noAskCheckbox = checkBox;
    }

    public void onClick(View v) {
        // A stored 1 ticks the box and becomes 0; any other value, 0 included, clears the box and
        // becomes 1, the same inverted mapping the checkbox listener uses.
        if (this.settings.getUserIntSetting(15) == 1) {
            this.noAskCheckbox.setChecked(true);
            this.settings.setUserIntSetting(15, 0);
        } else {
            this.noAskCheckbox.setChecked(false);
            this.settings.setUserIntSetting(15, 1);
        }
        this.settings.saveSettings(WIActivity.context);
    }
}
