/*
 * Toggles the landscape lock item on each click and saves the new state under
 * USER_SETTING_ENABLE_LANDSCAPE as 1 when selected and 0 when not.
 */
package com.huawei.ahdp.control;

import android.view.View;

import com.huawei.ahdp.model.HDPSettings;

/**
 * Landscape Lock Button Click Listener
 */

class LandscapeLockClickListener implements View.OnClickListener {

    final ControllerFragment fragment;
    final ItemView itemView;

    LandscapeLockClickListener(ControllerFragment fragment, ItemView itemView) {
        this.fragment = fragment;
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        // Inverts what the item shows, which the fragment first sets from the stored value.
        boolean lockState = !this.itemView.isItemSelected();
        this.itemView.setItemSelected(lockState);
        // Set the state of Landscape Lock
        int landResult = (!lockState) ? 0 : 1;
        HDPSettings.set(fragment.activity,
                HDPSettings.Sym.USER_SETTING_ENABLE_LANDSCAPE, landResult);

    }
}
