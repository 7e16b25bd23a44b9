/*
 * Builds a centered, non-focusable dialog around an inflated layout. DefaultDialog inflates
 * customer_dialog once per builder. Its chained setters fill in text, reveal optional parts and
 * store button listeners. create() then wraps the same view in a CustomAlertDialog whose three
 * buttons each dismiss the dialog before calling the stored listener. The builder's show() is
 * create() followed by the dialog's own show().
 */
package com.huawei.ahdp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.ahdp.plugins.R;

public class CustomAlertDialog extends Dialog {
    /**
     * The window gravity is switched to CENTER after the content is set, so the dialog sits in the
     * middle of the screen whatever the style gives.
     */
    public CustomAlertDialog(Context context, View layout, int style) {
        super(context, style);
        setContentView(layout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    /**
     * The flag is set on every show, just before super.show, so the window never takes key input
     * focus and key events go to the focusable window behind it.
     */
    @Override
    public void show() {
        // set dialog not focus-able.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
    }


    /**
     * Builder whose setters all return this for chaining. Every dialog it creates reuses the one
     * contentView and its child views.
     */
    public static class DefaultDialog {

        private TextView titleTv, messageTv, positiveBtn, negativeBtn, neutralBtn;

        /**
         * Read when a button is clicked, not when create() runs, so a setter called after create()
         * still changes what a later click does. Null means the click only dismisses.
         */
        private View.OnClickListener positiveL, negativeL, neutralL;

        private CheckBox checkBox;

        private ImageView iconView;

        private View contentView;

        private Context context;

        public DefaultDialog(Context context) {
            this.context = context;
            initView();
        }

        /**
         * Each cast requires the view with that id in customer_dialog to be of the cast type, or a
         * ClassCastException follows.
         */
        private void initView() {
            contentView = LayoutInflater.from(context).inflate(R.layout.customer_dialog, null);
            titleTv = (TextView) contentView.findViewById(R.id.alertTitle);
            messageTv = (TextView) contentView.findViewById(R.id.message);
            positiveBtn = (TextView) contentView.findViewById(R.id.button1);
            negativeBtn = (TextView) contentView.findViewById(R.id.button2);
            neutralBtn = (TextView) contentView.findViewById(R.id.button3);
            iconView = (ImageView) contentView.findViewById(R.id.icon);
            checkBox = (CheckBox) contentView.findViewById(R.id.user_check);
        }

        public CustomAlertDialog create() {
            // A view can have only one parent, so a view still attached to an earlier dialog's
            // window is detached first. Without this, a second create() on the same builder would
            // throw IllegalStateException.
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            // Each create() makes a new dialog and rewires the buttons, so clicks on the shared
            // view dismiss only the most recently created dialog.
            final CustomAlertDialog dialog = new CustomAlertDialog(context, contentView, R.style.CustomAlertDialogStyle);
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss comes first, so the caller's listener runs with the dialog already
                    // dismissed, and a button with no listener still closes it.
                    dialog.dismiss();
                    if (positiveL != null) {
                        positiveL.onClick(v);
                    }
                }
            });
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (negativeL != null) {
                        negativeL.onClick(v);
                    }
                }
            });
            neutralBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (neutralL != null) {
                        neutralL.onClick(v);
                    }
                }
            });
            return dialog;
        }

        /**
         * The cast requires title_template to be a LinearLayout. Centering it and both text views
         * centers the title row and the message.
         */
        public DefaultDialog setGravityCenter() {
            LinearLayout layout = (LinearLayout) contentView.findViewById(R.id.title_template);
            layout.setGravity(Gravity.CENTER);
            titleTv.setGravity(Gravity.CENTER);
            messageTv.setGravity(Gravity.CENTER);
            return this;
        }

        /**
         * Also reveals topPanel, which setTitle reveals too, so either call alone makes the header
         * area visible.
         */
        public DefaultDialog setIcon(int res) {
            iconView.setImageResource(res);
            iconView.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.topPanel).setVisibility(View.VISIBLE);
            return this;
        }

        public DefaultDialog setMessage(String str) {
            messageTv.setText(str);
            return this;
        }

        /**
         * Also reveals the divider diliver1, tied only to this button; the positive button has no
         * divider of its own.
         */
        public DefaultDialog setNegativeButton(String text, View.OnClickListener listener) {
            negativeBtn.setText(text);
            negativeBtn.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.diliver1).setVisibility(View.VISIBLE);
            this.negativeL = listener;
            return this;
        }

        public DefaultDialog setNeutralButton(String text, View.OnClickListener listener) {
            neutralBtn.setText(text);
            neutralBtn.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.diliver2).setVisibility(View.VISIBLE);
            this.neutralL = listener;
            return this;
        }

        public DefaultDialog setPositiveButton(String text, View.OnClickListener listener) {
            positiveBtn.setText(text);
            positiveBtn.setVisibility(View.VISIBLE);
            this.positiveL = listener;
            return this;
        }

        public DefaultDialog setTitle(String title) {
            titleTv.setText(title);
            titleTv.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.topPanel).setVisibility(View.VISIBLE);
            return this;
        }

        /**
         * The checked state is set before the listener is attached, so setting the initial value
         * never fires the caller's listener.
         */
        public DefaultDialog setUserCheck(String text, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
            checkBox.setText(text);
            checkBox.setChecked(checked);
            checkBox.setOnCheckedChangeListener(listener);
            checkBox.setVisibility(View.VISIBLE);
            return this;
        }

        /**
         * Returns the shown dialog so the caller can dismiss it later.
         */
        public CustomAlertDialog show() {
            CustomAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
