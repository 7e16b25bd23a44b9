/*
 * Toggles the FPS display item on each click, swaps its left icon between the selected and normal
 * drawables, and saves the new state under USER_SETTING_FPS_VIEW as 1 or 0.
 */
package com.huawei.ahdp.control;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.huawei.ahdp.core.R;
import com.huawei.ahdp.model.HDPSettings;

/**
 * FPS Button Click Listener
 */

class FpsClickListener implements View.OnClickListener {

    final ControllerFragment fragment;
    final ItemView itemView;

    FpsClickListener(ControllerFragment fragment, ItemView itemView) {
        this.fragment = fragment;
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        // The state is derived from the item, not from the stored value, so item and setting stay
        // in step only if both started equal.
        boolean fpsState = !this.itemView.isItemSelected();
        this.itemView.setItemSelected(fpsState);
        if (fpsState) {
            Drawable drawable = fragment.getResources().
                    getDrawable(R.drawable.center_fps_selected);
            // Replaces only the left drawable; top, right and bottom are cleared.
            this.itemView.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
        } else {
            Drawable drawable = fragment.getResources().
                    getDrawable(R.drawable.center_fps_normal);
            this.itemView.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
        }

        // Set FPS state
        int result = (!fpsState) ? 0 : 1;
        HDPSettings.set(fragment.activity,
                HDPSettings.Sym.USER_SETTING_FPS_VIEW, result);
    }
}
