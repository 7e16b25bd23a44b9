/*
 * Toggles the network delay item on each click, swaps its left icon between the selected and
 * normal network drawables, and saves the new state under USER_SETTING_SHOW_DELAY as 1 or 0.
 */
package com.huawei.ahdp.control;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.huawei.ahdp.core.R;
import com.huawei.ahdp.model.HDPSettings;

/**
 * Network Delay Button Click Listener
 */

class InternetDelayClickListener implements View.OnClickListener {

    final ControllerFragment fragment;
    final ItemView itemView;

    InternetDelayClickListener(ControllerFragment fragment, ItemView itemView) {
        this.fragment = fragment;
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        // Inverts the shown state, so a selected item becomes unselected and stores 0.
        boolean delayState = !this.itemView.isItemSelected();
        this.itemView.setItemSelected(delayState);
        if (delayState) {
            Drawable drawable = fragment.getResources().
                    getDrawable(R.drawable.center_network_selected);
            this.itemView.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
        } else {
            Drawable drawable = fragment.getResources().
                    getDrawable(R.drawable.center_network_normal);
            this.itemView.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
        }

        // Set the state of the Delay
        int result = (!delayState) ? 0 : 1;
        // Written after the icon change, so the item and the stored setting agree at the end of
        // each click.
        HDPSettings.set(fragment.activity,
                HDPSettings.Sym.USER_SETTING_SHOW_DELAY, result);
    }
}
