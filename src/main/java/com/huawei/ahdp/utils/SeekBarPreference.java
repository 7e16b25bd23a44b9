/*
 * Shows an integer setting as a seek bar inside a dialog and stores it through the preference's
 * persistence. onSetInitialValue loads the starting value, and the dialog is filled from the
 * persisted value. Touch drags only change a pending value, and only the positive button commits
 * it to the value, to storage and to the change listener.
 */
package com.huawei.ahdp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    private Context context;
    private SeekBar seekBar;

    /**
     * value is what getValue returns, progress is where the bar is placed when shown, and
     * pendingValue is the unconfirmed touch position.
     */
    private int value;
    private int progress;
    private int maxValue;
    private int defaultValue;
    private int pendingValue = 0;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Both attributes are read from the android namespace; if they are absent, the default is
        // 0 and the maximum is 100.
        defaultValue = attrs.getAttributeIntValue(
                "http://schemas.android.com/apk/res/android", "defaultValue", 0);
        maxValue = attrs.getAttributeIntValue(
                "http://schemas.android.com/apk/res/android", "max", 100);
    }

    @Override
    protected View onCreateDialogView() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(6, 6, 6, 6);

        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        linearLayout.addView(seekBar,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT));
        // Reloads from storage each time the dialog is built, so the bar opens on the stored
        // number.
        if (shouldPersist()) {
            progress = getPersistedInt(defaultValue);
        }
        seekBar.setMax(maxValue);
        seekBar.setProgress(progress);
        return linearLayout;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // This runs after onCreateDialogView, so the bar ends up showing the persisted progress.
        seekBar.setMax(maxValue);
        seekBar.setProgress(progress);
        // Resets the pending value so that pressing OK without dragging commits the shown position
        // rather than an earlier drag.
        pendingValue = progress;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        Resources res = view.getResources();
        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        summaryView.setTextColor(res.getColor(android.R.color.secondary_text_dark));
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        super.onSetInitialValue(restore, defaultValue);
        if (restore) {
            // When restoring without persistence, the value falls back to 0 rather than the XML
            // default.
            progress = shouldPersist() ? getPersistedInt(this.defaultValue) : 0;
        } else {
            progress = (Integer) defaultValue;
        }
        value = progress;
    }

    @Override
    @SuppressLint("UseValueOf")
    public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {
        // Calls to setProgress from code are ignored here; for example, a drag from 40 to 70 sets
        // pendingValue to 70 while value stays 40.
        if (!fromTouch)
            return;
        pendingValue = newValue;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
    }

    /**
     * Sets the value directly without persisting it or notifying listeners.
     */
    public final void setValue(int newValue) {
        progress = newValue;
        value = progress;
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
    }

    public final int getValue() {
        return value;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // After a cancelled drag to 70, value stays 40, and the next bind resets pendingValue
            // to 40.
            value = pendingValue;
            progress = value;
            if (shouldPersist()) {
                persistInt(value);
            }
            callChangeListener(Integer.valueOf(value));
        }
        super.onClick(dialog, which);
    }

}
