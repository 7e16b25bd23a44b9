/*
 * Makes the second resolution item the only selected one, stores index 1 under the PC-mode or
 * normal resolution key, and shows the second line of its text as the title.
 */
package com.huawei.ahdp.control;

import android.view.View;

import com.huawei.ahdp.model.HDPSettings;

import java.util.Map;

/**
 * Resolution button2 Click Listener
 */
class ResolutionTwoClickListener implements View.OnClickListener {

    final ControllerFragment fragment;
    final ItemView itemView;
    final ExpandableView expandableView;

    ResolutionTwoClickListener(ControllerFragment fragment, ItemView itemView, ExpandableView expandableView) {
        this.fragment = fragment;
        this.itemView = itemView;
        this.expandableView = expandableView;
    }

    @Override
    public void onClick(View v) {
        // Deselects every key of the fragment's selectionMap before selecting this item.
        for (Map.Entry<View, Boolean> entry : fragment.selectionMap.entrySet()) {
            ItemView btn = (ItemView) entry.getKey();
            btn.setItemSelected(false);
        }
        this.itemView.setItemSelected(true);
        // Resolution setting for PC mode
        if (android.support.design.animation.DeviceIdUtils.isPcCastModeEnabled(fragment.activity)) {
            HDPSettings.set(fragment.activity,
                    HDPSettings.Sym.USER_SETTING_RESOLUTON_PCMODE_TYPE, 1);
        } else {
            HDPSettings.set(fragment.activity,
                    HDPSettings.Sym.USER_SETTING_RESOLUTON_TYPE, 1);
        }
        // Takes the second line directly, so the item text must contain a line break; a text with
        // lines A and B sets the title to B.
        this.expandableView.getTitleView().setText(this.itemView.getText().toString().split("\n")[1]);
    }
}
