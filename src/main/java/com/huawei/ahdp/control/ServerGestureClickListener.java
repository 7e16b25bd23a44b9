/*
 * Toggles the server gesture item on each click and saves the new state under
 * USER_SETTING_ENABLE_SERVER_GESTURE as 1 when selected and 0 when not.
 */
package com.huawei.ahdp.control;

import android.view.View;

import com.huawei.ahdp.model.HDPSettings;

/**
 * Server Gesture Button Click Listener
 */

class ServerGestureClickListener implements View.OnClickListener {

    final ControllerFragment fragment;
    final ItemView itemView;

    ServerGestureClickListener(ControllerFragment fragment, ItemView itemView) {
        this.fragment = fragment;
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        // Inverts what the item shows, which the fragment first sets from the stored value.
        boolean serGesState = !this.itemView.isItemSelected();
        this.itemView.setItemSelected(serGesState);
        // Set the state of Server Gesture
        int serGesResult = (!serGesState) ? 0 : 1;
        HDPSettings.set(fragment.activity,
                HDPSettings.Sym.USER_SETTING_ENABLE_SERVER_GESTURE, serGesResult);

    }
}
