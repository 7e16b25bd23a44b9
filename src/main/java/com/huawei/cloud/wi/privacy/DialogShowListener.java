/*
 * When an AlertDialog is shown, sets the text color of its positive and negative buttons; the two
 * getButton calls use the platform values -1 for positive and -2 for negative. Any other dialog
 * type is left unchanged.
 */
package com.huawei.cloud.wi.privacy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.Button;

class DialogShowListener implements DialogInterface.OnShowListener {
    final PromptDialog prompt;

    DialogShowListener(PromptDialog promptDialog) {
        prompt = promptDialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        AlertDialog dialogObject = null;
        int positiveColor, negativeColor;

        if (dialog instanceof AlertDialog) {
            dialogObject = (AlertDialog) dialog;
        }

        if (dialogObject == null) {
            return;
        }

        positiveColor = Color.parseColor("#007DFF");

        negativeColor = Color.parseColor("#007DFF");

        boolean hasPositiveColor = false;
        boolean hasNegativeColor = false;
        // Color -1 is opaque white, 0xFFFFFFFF; the parsed value here is 0xFF007DFF, so this test
        // passes and the button is colored.
        if (-1 != positiveColor) {
            hasPositiveColor = true;

        }
        if (hasPositiveColor) {
            Button button = dialogObject.getButton(-1);

            if (-1 != positiveColor) {
                button.setTextColor(positiveColor);
            }
        }
        if (-1 != negativeColor) {
            hasNegativeColor = true;
        }
        if (hasNegativeColor) {
            Button button0 = dialogObject.getButton(-2);

            if (-1 != negativeColor) {
                button0.setTextColor(negativeColor);
            }
        }
    }
}
