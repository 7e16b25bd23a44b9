package com.huawei.ahdp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.lang.reflect.Method;

/**
 * Notch (display cut-out) and rounded-screen facts. Huawei devices tell them through
 * com.huawei.android.util.HwNotchSizeUtil (read by reflection), others through the
 * DisplayCutout of Android 9; the rest answer no notch, height 0.
 */
public class NotchUtils {
    private static final String TAG = "NotchUtils";

    private static final String HW_NOTCH_SIZE_UTIL = "com.huawei.android.util.HwNotchSizeUtil";

    /**
     * Huawei's setting "hide the notch": 0 shows the notch area, 1 paints it black.
     */
    private static final String DISPLAY_NOTCH_STATUS = "display_notch_status";

    /**
     * Where the last notch height is kept for the views that only have a Context (HwFab,
     * VmWindow).
     */
    private static final String PREFS_NAME = "notch_param";

    private static final String KEY_NOTCH_HEIGHT = "notch_param_notch_height";

    /**
     * The screen has rounded corners: the system's rounded corner radius is above 0.
     */
    public static boolean isCircleScreen() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("rounded_corner_radius", "dimen", "android");
        return id != 0 && res.getDimensionPixelSize(id) > 0;
    }

    /**
     * A Huawei model with a notch.
     */
    public static boolean isNotchModel() {
        Object result = callHwNotchSizeUtil("hasNotchInScreen");
        return result instanceof Boolean && (Boolean) result;
    }

    /**
     * The activity's window has a notch: a Huawei notch model, or a display cut-out (Android 9+).
     */
    public static boolean hasNotch(Activity activity) {
        return isNotchModel() || getCutoutTop(activity) > 0;
    }

    /**
     * A Huawei notch model whose notch the user has not hidden.
     */
    public static boolean isNotchEnabled(Context context) {
        return isNotchModel()
                && Settings.Secure.getInt(context.getContentResolver(), DISPLAY_NOTCH_STATUS, 0) == 0;
    }

    /**
     * Height in pixels of the notch of the activity's window, 0 without one; it is also stored
     * for the views that read it from the preferences.
     */
    public static int getNotchHeight(Activity activity) {
        int height = 0;
        if (isNotchModel()) {
            Object size = callHwNotchSizeUtil("getNotchSize");
            if (size instanceof int[] && ((int[]) size).length > 1) {
                height = ((int[]) size)[1];
            }
        } else {
            height = getCutoutTop(activity);
        }
        activity.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(KEY_NOTCH_HEIGHT, height).apply();
        return height;
    }

    private static int getCutoutTop(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        if (insets == null) {
            return 0;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    private static Object callHwNotchSizeUtil(String method) {
        try {
            Class<?> util = Class.forName(HW_NOTCH_SIZE_UTIL);
            Method m = util.getMethod(method);
            return m.invoke(null);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (Exception e) {
            Log.w(TAG, method + " failed: " + e);
            return null;
        }
    }
}
