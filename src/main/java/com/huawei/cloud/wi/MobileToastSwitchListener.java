/*
 * Switch listener that writes the user's mobile toast setting through HDPSettings each time the
 * switch changes.
 */
package com.huawei.cloud.wi;

import android.widget.CompoundButton;

import com.huawei.ahdp.model.HDPSettings;

class MobileToastSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final WIActivity activity;

    MobileToastSwitchListener(WIActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The stored value is the inverse of the switch: checked writes 0 and unchecked writes 1.
        if (isChecked) {
            HDPSettings.set(this.activity, HDPSettings.Sym.USER_SETTING_MOBILE_TOAST, 0);
        } else {
            HDPSettings.set(this.activity, HDPSettings.Sym.USER_SETTING_MOBILE_TOAST, 1);
        }
    }
}
