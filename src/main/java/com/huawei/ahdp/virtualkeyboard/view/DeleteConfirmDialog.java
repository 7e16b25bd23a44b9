/*
 * Shows a delete confirmation inside the StyledDialog frame and handles its three buttons: confirm
 * notifies the listener and then closes, while cancel and close only close.
 */
package com.huawei.ahdp.virtualkeyboard.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.huawei.ahdp.plugins.R;

public class DeleteConfirmDialog extends StyledDialog implements View.OnClickListener {

    public DeleteConfirmDialog(Context context, OnConfirmListener listener) {
        super(context, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Content is set before super.onCreate, which then sizes, centres and animates the window.
        setContentView(R.layout.hw_key_delete_alert_view);
        super.onCreate(savedInstanceState);

        findViewById(R.id.confirm_btn).setOnClickListener(this);
        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.dialog_close_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.confirm_btn) {
            if (listener != null) {
                listener.onConfirm(this);
            }
        } else if (id != R.id.cancel_btn && id != R.id.dialog_close_btn) {
            return;
        }
        dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

}
