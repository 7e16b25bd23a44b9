package com.huawei.cloud.wi.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Agreement prompt: an AlertDialog with the title and button texts of PrivacyConfig, whose body the
 * subclass adds in createSubDialog. The buttons report to the DialogCallback.
 */
public abstract class PromptDialog extends BaseDialog {
    private DialogCallback dialogCallback;

    public void setDialogCallback(DialogCallback callback) {
        dialogCallback = callback;
    }

    /**
     * Back answers as the negative button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (dialogCallback != null) {
            dialogCallback.onNegativeClick();
        }
    }

    public boolean show(Activity activity) {
        return showDialog(activity);
    }

    /**
     * Adds the subclass's content view to the builder.
     */
    public abstract void createSubDialog(AlertDialog.Builder builder);

    /**
     * The title shows only when PrivacyConfig is enabled. The positive button carries the button
     * text and the negative one the content text, as setStrings stores them.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        privacyConfig = PrivacyConfig.getInstance();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (privacyConfig.isEnabled()) {
            builder.setTitle(privacyConfig.getTitleText());
        }
        builder.setPositiveButton(privacyConfig.getButtonText(), (dialog, which) -> {
            if (dialogCallback != null) {
                dialogCallback.onPositiveClick();
            }
        });
        builder.setNegativeButton(privacyConfig.getContentText(), (dialog, which) -> {
            if (dialogCallback != null) {
                dialogCallback.onNegativeClick();
            }
        });
        createSubDialog(builder);
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogShowListener(this));
        return dialog;
    }
}
