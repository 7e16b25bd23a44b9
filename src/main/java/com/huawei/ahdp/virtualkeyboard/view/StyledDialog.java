/*
 * Base dialog for the keyboard screens. It applies the GameAlertDialog theme, a fixed centred size
 * and a custom window animation, and keeps the system bars hidden while shown. Subclasses set
 * their own content and use the protected context and listener fields.
 */
package com.huawei.ahdp.virtualkeyboard.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.huawei.ahdp.plugins.R;

public class StyledDialog extends Dialog {

    protected Context context;

    /**
     * Called when the user confirms; it may be null, so callers check before use.
     */
    protected OnConfirmListener listener;

    public StyledDialog(Context context, OnConfirmListener listener) {
        super(context, R.style.GameAlertDialog);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The size is whatever dpToPx returns for 400 by 210.
        params.width = android.support.design.animation.DeviceIdUtils.dpToPx(context, 400.0F);
        params.height = android.support.design.animation.DeviceIdUtils.dpToPx(context, 210.0F);
        window.setAttributes(params);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_style);
    }

    @Override
    public void show() {
        Window window = getWindow();
        int flags = BaseAlertDialog.DEFAULT_FLAGS;
        // not focusable while showing, so the system bars stay hidden
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

        super.show();

        window = getWindow();
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
            // The listener re-applies its own full-screen flags whenever the system UI visibility
            // changes, for example after a swipe reveals the bars.
            window.getDecorView().setOnSystemUiVisibilityChangeListener(new ImmersiveUiListener(window));
        }

        window = getWindow();
        if (window != null) {
            // Focus is given back only after the bars are hidden, so the dialog's buttons accept
            // input again.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Hands the confirming dialog back to the listener.
     */
    public interface OnConfirmListener{
        void onConfirm(StyledDialog dialog);
    }

}
