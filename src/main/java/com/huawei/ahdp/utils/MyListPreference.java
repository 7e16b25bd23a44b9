/*
 * A list preference that recolors its summary text to the platform's secondary dark text color on
 * every bind, as the checkbox variant does. It offers only the constructor used when inflating
 * from XML.
 */
package com.huawei.ahdp.utils;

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
        TextView summaryView = (TextView) view.findViewById(android.R.id.summary);
        summaryView.setTextColor(res.getColor(android.R.color.secondary_text_dark));
    }
}
