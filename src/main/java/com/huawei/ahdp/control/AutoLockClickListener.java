/*
 * Toggles the turn-off-screen item on each click and saves the new state under
 * USER_SETTING_AUTOLOCK as 1 when selected and 0 when not.
 */
package com.huawei.ahdp.control;

import android.view.View;

import com.huawei.ahdp.model.HDPSettings;

/**
 * Turn Off Screen Button Click Listener
 */

class AutoLockClickListener implements View.OnClickListener {

    final ControllerFragment fragment;
    final ItemView itemView;

    AutoLockClickListener(ControllerFragment fragment, ItemView itemView) {
        this.fragment = fragment;
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        // Inverts what the item shows, which the fragment first sets from the stored value.
        boolean autoLockState = !this.itemView.isItemSelected();
        this.itemView.setItemSelected(autoLockState);
        // Set the state of Automatically Lock
        int autoLockResult = (!autoLockState) ? 0 : 1;
        HDPSettings.set(fragment.activity,
                HDPSettings.Sym.USER_SETTING_AUTOLOCK, autoLockResult);

    }
}
