package com.huawei.ahdp.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's named preference files (for example "WIActivityShared"), private to the app.
 */
public class PreferenceHelper {
    public static SharedPreferences getSharedPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
