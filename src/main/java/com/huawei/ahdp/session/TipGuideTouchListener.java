/*
 * Each press reads guideStep, moves it one step forward, and redraws the tip through
 * VmActivity.showTipImage with a new drawable, target view and arrow index. The listener always
 * returns false, so presses are never consumed.
 */
package com.huawei.ahdp.session;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.ahdp.core.R;

/**
 * Advances the tip guide on each press. guideStep walks from 230 to 235, and each step points at
 * the next floating-menu item (in style 1, the float button).
 */
class TipGuideTouchListener implements View.OnTouchListener {
    final VmActivity activity;

    TipGuideTouchListener(VmActivity vmActivity) {
        this.activity = vmActivity;
    }

    /**
     * The float menu's item; in style 1 there is no float menu, its items are on the float button.
     */
    private View item(int index) {
        // With a float menu, the menu must hold at least five items, since indexes 0 to 4 are
        // fetched.
        return this.activity.floatMenu != null ? this.activity.floatMenu.getItems().get(index).view
                : this.activity.guideTarget();
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        View target = this.activity.guideTarget();
        Drawable drawable = this.activity.getResources().getDrawable(R.drawable.tip_float_btn);
        int arrowIndex = 4;
        // Without a tip view the press does nothing and guideStep stays as it was.
        if (this.activity.tipView == null) {
            return false;
        }
        int step = this.activity.guideStep;
        if (step == 230) {
            this.activity.guideStep = 231;
            // Step 230 opens the float menu before targeting its first item.
            if (this.activity.floatMenu != null) {
                this.activity.floatMenu.open(false);
            }
            drawable = this.activity.getResources().getDrawable(R.drawable.tip_keyboard);
            target = item(0);
            arrowIndex = 1;
        } else if (step == 231) {
            this.activity.guideStep = 232;
            drawable = this.activity.getResources().getDrawable(R.drawable.tip_cursor);
            target = item(1);
            arrowIndex = 2;
        } else if (step == 232) {
            this.activity.guideStep = 233;
            drawable = this.activity.getResources().getDrawable(R.drawable.tip_settings);
            target = item(2);
            arrowIndex = 3;
        } else if (step == 233) {
            // Step 233 keeps the default arrow index of 4.
            this.activity.guideStep = 234;
            drawable = this.activity.getResources().getDrawable(R.drawable.tip_disconnect);
            target = item(3);
        } else if (step != 234) {
            if (step == 235) {
                VmActivity.dismissGuideView(this.activity);
            }
            arrowIndex = 0;
        } else {
            // The last tip shows the network drawable with arrow 5 and switches the label to the
            // see-it-again state that TipGuideClickListener checks.
            this.activity.guideStep = 235;
            drawable = this.activity.getResources().getDrawable(R.drawable.tip_network);
            target = item(4);
            this.activity.statusLabel.setText(R.string.see_it_again);
            this.activity.controlCenterButton.setImageResource(R.drawable.tip_all_known);
            VmActivity.showTipImage(this.activity, target, drawable, 5);
            return false;
        }
        VmActivity.showTipImage(this.activity, target, drawable, arrowIndex);
        return false;
    }
}
