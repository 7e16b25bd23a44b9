/*
 * A dialog preference that edits an integer with a seek bar. value is the committed number,
 * progress is what the bar starts at, and tempValue holds the uncommitted drag. The dialog runs
 * onCreateDialogView, then onBindDialogView, then touch updates to tempValue, then onClick, which
 * commits and persists only on the positive button. defaultValue and max come from the android:
 * XML attributes, falling back to 0 and 100.
 */
package com.huawei.cloud.utils;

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

    private SeekBar seekBar;
    private Context context;
    private int defaultValue, maxValue, value, progress, tempValue=0;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
        maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
    }

    public int getValue() {
        return value;
    }

    /**
     * Sets the committed value and the bar together without persisting; the bar updates only once
     * the dialog view exists.
     */
    public void setValue(int v) {
        this.progress = v;
        this.value = v;
        if (seekBar != null) {
            seekBar.setProgress(v);
        }
    }
    
    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // Resets the bar to the committed value and syncs tempValue, because onProgressChanged
        // ignores setProgress calls made from code. Without this, pressing OK right after opening
        // would commit a stale tempValue left by an earlier cancelled drag.
        seekBar.setMax(maxValue);
        seekBar.setProgress(value);
        tempValue = value;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        Resources res = view.getResources();
        TextView titleView = (TextView) view.findViewById(android.R.id.summary);
        titleView.setTextColor(res.getColor(android.R.color.secondary_text_dark));
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Listeners are notified before the value is committed and persisted, and may reject it.
        if (DialogInterface.BUTTON_POSITIVE == which && callChangeListener(new Integer(tempValue))) {
            value = tempValue;
            if (shouldPersist()) {
                persistInt(value);
            }
        }
        // The parent is still called for every button, after any commit.
        super.onClick(dialog, which);
    }

    @Override
    protected View onCreateDialogView() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(6, 6, 6, 6);
        
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        layout.addView(seekBar, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
        
        if (shouldPersist()) {
            // The persisted value is used here, but onBindDialogView then sets the bar to value,
            // so the dialog opens showing the committed value.
            progress = getPersistedInt(defaultValue);
        }
        
        seekBar.setMax(maxValue);
        seekBar.setProgress(progress);
        return layout;
    }

    @SuppressLint("UseValueOf")
    @Override
    public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {
        // Only drags by the user change tempValue.
        if (!fromTouch) {
            return;
        }
        tempValue = newValue;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        super.onSetInitialValue(restore, defaultValue);
        // Restoring reads the persisted int, or 0 when persistence is off. Otherwise defaultValue
        // must be a non-null Integer, because it is unboxed into progress.
        if (restore) {
            progress = shouldPersist() ? getPersistedInt(this.defaultValue) : 0;
        } else {
            progress = (Integer) defaultValue;
        }
        value = progress;
    }
}
