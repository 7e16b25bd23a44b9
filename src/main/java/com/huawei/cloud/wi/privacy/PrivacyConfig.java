/*
 * Process-wide holder for a privacy prompt's title, content and button strings, and for whether
 * its title is shown. setContext must be called before setStrings, which resolves the three
 * resource ids through that context; the getters return null until then. The flag starts as true.
 */
package com.huawei.cloud.wi.privacy;

import android.content.Context;

public class PrivacyConfig {
    private static PrivacyConfig instance;

    private boolean enabled;

    private String titleText;

    private String contentText;

    private String buttonText;

    private Context appContext;

    private PrivacyConfig() {
        this.enabled = true;
    }

    /**
     * Created on the first call and returned on every later one.
     */
    public static PrivacyConfig getInstance() {
        if (instance == null) {
            instance = new PrivacyConfig();
        }

        return instance;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getContentText() {
        return contentText;
    }

    public String getTitleText() {
        return titleText;
    }

    /**
     * showTitle overwrites the enabled flag that isEnabled reads.
     */
    public void setStrings(int titleId, int contentId, int buttonId, boolean showTitle) {
        titleText = appContext.getString(titleId);
        contentText = appContext.getString(contentId);
        buttonText = appContext.getString(buttonId);
        enabled = showTitle;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setContext(Context context) {
        appContext = context;
    }
}
