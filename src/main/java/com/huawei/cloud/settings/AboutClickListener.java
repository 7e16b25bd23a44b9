/*
 * Preference click handler that opens the about screen from the settings activity it was built
 * with, which also serves as the Context for the explicit intent; returning true marks the click
 * as handled.
 */
package com.huawei.cloud.settings;

import android.content.Intent;
import android.preference.Preference;

/**
 * 设置项"关于"点击事件监听器
 */
class AboutClickListener implements Preference.OnPreferenceClickListener
{
    final UserIntSettings settings;
    
    AboutClickListener(final UserIntSettings settings)
    {
        this.settings = settings;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        Intent intent = new Intent(settings, AboutActivity.class);
        settings.startActivity(intent);
        return true;
    }
}
