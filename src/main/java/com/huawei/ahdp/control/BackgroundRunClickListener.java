/*
 * Toggles the background-run item on each click and saves the new state under
 * USER_SETTING_ENABLE_BG_RUN as 1 when selected and 0 when not.
 */
package com.huawei.ahdp.control;

import android.view.View;

import com.huawei.ahdp.model.HDPSettings;

/**
 * Background Run Button Click Listener
 */

class BackgroundRunClickListener implements View.OnClickListener {

    final ControllerFragment fragment;
    final ItemView itemView;

    BackgroundRunClickListener(ControllerFragment fragment, ItemView itemView) {
        this.fragment = fragment;
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        boolean bgState = !this.itemView.isItemSelected();
        this.itemView.setItemSelected(bgState);
        // Set the state of Background Run
        int result = (!bgState) ? 0 : 1;
        // Uses the fragment's activity, which the fragment assigns in onCreate before any listener
        // is attached.
        HDPSettings.set(fragment.activity,
                HDPSettings.Sym.USER_SETTING_ENABLE_BG_RUN, result);

    }
}
