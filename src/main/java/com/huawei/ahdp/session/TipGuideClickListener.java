/*
 * Acts on the status label's text. "See it again" restarts the guide at step 230: it closes an
 * expanded float menu and points the float-button tip at guideTarget with arrow index 0. "Close
 * directly" dismisses the guide.
 */
package com.huawei.ahdp.session;

import android.view.View;

import com.huawei.ahdp.core.R;

class TipGuideClickListener implements View.OnClickListener {
    final VmActivity activity;

    TipGuideClickListener(VmActivity vmActivity) {
        this.activity = vmActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Labels are trimmed and compared with localized strings, so any other label text makes
        // the click do nothing.
        if (this.activity.statusLabel.getText().toString().trim().equals(this.activity.getString(R.string.see_it_again))) {
            if (this.activity.floatMenu != null && this.activity.floatMenu.isExpanded()) {
                this.activity.floatMenu.close(false);
            }
            this.activity.guideStep = 230;
            this.activity.statusLabel.setText(R.string.close_directly);
            this.activity.controlCenterButton.setImageResource(R.drawable.tip_i_know);
            VmActivity vmActivity = this.activity;
            VmActivity.showTipImage(vmActivity, vmActivity.guideTarget(), this.activity.getResources().getDrawable(R.drawable.tip_float_btn), 0);
        } else if (this.activity.statusLabel.getText().toString().trim().equals(this.activity.getString(R.string.close_directly))) {
            VmActivity.dismissGuideView(this.activity);
        }
    }
}
