/*
 * Makes the first resolution item the only selected one, stores index 0 under the PC-mode or
 * normal resolution key, and copies the item's label into the expandable view's title.
 */
package com.huawei.ahdp.control;

import android.view.View;

import com.huawei.ahdp.model.HDPSettings;

import java.util.Map;

/**
 * Resolution button1 Click Listener
 */
class ResolutionOneClickListener implements View.OnClickListener {

    final ControllerFragment fragment;
    final ItemView itemView;
    final ExpandableView expandableView;

    ResolutionOneClickListener(ControllerFragment fragment, ItemView itemView, ExpandableView expandableView) {
        this.fragment = fragment;
        this.itemView = itemView;
        this.expandableView = expandableView;
    }

    @Override
    public void onClick(View v) {
        // Clears every item registered in the fragment's selectionMap, so after the next line only
        // this item is selected.
        for (Map.Entry<View, Boolean> entry : fragment.selectionMap.entrySet()) {
            ItemView btn = (ItemView) entry.getKey();
            btn.setItemSelected(false);
        }
        this.itemView.setItemSelected(true);
        // Resolution setting for PC mode
        if (android.support.design.animation.DeviceIdUtils.isPcCastModeEnabled(fragment.activity)) {
            HDPSettings.set(fragment.activity,
                    HDPSettings.Sym.USER_SETTING_RESOLUTON_PCMODE_TYPE, 0);
        } else {
            HDPSettings.set(fragment.activity,
                    HDPSettings.Sym.USER_SETTING_RESOLUTON_TYPE, 0);
        }
        String[] resoluton = this.itemView.getText().toString().split("\n");
        // Set the text of resolution
        if (resoluton.length > 1) {
            this.expandableView.getTitleView().setText(resoluton[1]);
        } else {
            this.expandableView.getTitleView().setText(resoluton[0]);
        }

    }
}
