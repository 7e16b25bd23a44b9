/*
 * A list preference that colours its summary text with the platform's secondary_text_dark on every
 * bind. It has only the two-argument constructor, the one used when inflating from XML, so it
 * cannot be created without an AttributeSet.
 */
package com.huawei.cloud.utils;

import android.content.Context;
import android.content.res.Resources;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class MyListPreference extends ListPreference {
    
    public MyListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        Resources res = view.getResources();
        TextView titleView = (TextView) view.findViewById(android.R.id.summary);
        titleView.setTextColor(res.getColor(android.R.color.secondary_text_dark));
    }
}
