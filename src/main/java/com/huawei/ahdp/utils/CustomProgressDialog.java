/*
 * Spinner progress dialog with its own layout that reports cancellation to an optional listener
 * and can't be closed by touching outside it. The cancelable flag given to the constructor is
 * applied when the dialog is created, and it also decides whether the window keeps focus once
 * shown.
 */
package com.huawei.ahdp.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;

import com.huawei.ahdp.core.R;

public class CustomProgressDialog extends ProgressDialog implements DialogInterface.OnCancelListener {

    private CustomProgressListener listener = null;

    private boolean cancelable = false;

    public CustomProgressDialog(final Context context, boolean cancelable, final CustomProgressListener listener) {

        super(context);

        this.cancelable = cancelable;

        this.listener = listener;
    }

    /**
     * Registered in onCreate through setOnCancelListener; with a null listener a cancel does
     * nothing further.
     */
    @Override
    public void onCancel(DialogInterface dialog) {

        if (listener != null) {
            listener.onCustomProgressCancel();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_progressbar);

        setProgressStyle(STYLE_SPINNER);

        setOnCancelListener(this);

        setCancelable(cancelable);

        setCanceledOnTouchOutside(false);

    }

    @Override
    public void show() {

        // The window is made unfocusable before it appears; only a cancelable dialog gets focus
        // back afterwards, so a non-cancelable one receives no key events.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        super.show();

        if (cancelable) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }

    }

    /**
     * 取消事件监听
     */
    public interface CustomProgressListener {

        /**
         * Invoked from onCancel each time the dialog is cancelled.
         */
        public void onCustomProgressCancel();
    }

}
