/*
 * A check-box preference whose summary line is drawn in the platform's secondary_text_dark colour
 * each time its view is bound. The three constructors match the parent's, so it can be created
 * from XML with or without a style, or from code.
 */
package com.huawei.cloud.utils;

import android.content.Context;
import android.content.res.Resources;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MyCheckBoxPreference extends CheckBoxPreference {

    public MyCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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
        TextView titleView = (TextView) view.findViewById(android.R.id.summary);
        titleView.setTextColor(res.getColor(android.R.color.secondary_text_dark));
    }
}
