/*
 * A checkbox preference that recolors its summary text each time its row view is bound, using the
 * platform's secondary dark-theme text color. The three constructors pass straight to the
 * superclass.
 */
package com.huawei.ahdp.utils;

import android.content.Context;
import android.content.res.Resources;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MyCheckBoxPreference extends CheckBoxPreference {

    public MyCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyCheckBoxPreference(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        Resources res = view.getResources();
        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        // This runs after super.onBindView, so the color set here overrides the styling the
        // superclass applied to the summary.
        summaryView.setTextColor(res.getColor(android.R.color.secondary_text_dark));
    }
}
