/*
 * Preference click handler that opens the help screen for a result under request code 1, which
 * UserIntSettings.onActivityResult drops without passing to its superclass.
 */
package com.huawei.cloud.settings;

import android.content.Intent;
import android.preference.Preference;

/**
 * 设置项"帮助"点击事件监听器
 */
class HelpClickListener implements Preference.OnPreferenceClickListener
{
    final UserIntSettings settings;
    
    HelpClickListener(final UserIntSettings settings)
    {
        this.settings = settings;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference)
    {
    	Intent intent = new Intent(settings, HelperActivity.class);
    	settings.startActivityForResult(intent, 1);
        return true;
    }
}
