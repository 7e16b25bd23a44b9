/*
 * Reads display and navigation-bar facts for one activity and switches its window to fullscreen or
 * immersive mode. Size queries use the activity's default display, some through reflection, and
 * fall back to 0 or the full width when a lookup fails. hideStatusOrNavigationBar installs a
 * listener that re-hides the bars and stamps lastVisibilityChangeTime. Callers read that time
 * through getLastVisibilityChangeTime and reset it through clearLastVisibilityChangeTime.
 */
package com.huawei.ahdp.utils.fullscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.design.animation.DeviceIdUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FullScreenUtils {
    private Activity activity;
    /**
     * Wall-clock milliseconds of the last system UI visibility change seen by the listener from
     * hideStatusOrNavigationBar; it stays 0 until the first change and returns to 0 after a clear.
     */
    private long lastVisibilityChangeTime = 0;

    public FullScreenUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * get if there is navigation bar
     * @return true if the device shows a navigation bar
     */
    public boolean hasNavigationBar() {
        boolean hasNavigationBar = false;
        Resources rs = activity.getResources();
        // The framework boolean resource gives the default answer; id 0 means the resource does
        // not exist, and the answer stays false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // The system property read through reflection overrides the resource: "1" means no
            // navigation bar and "0" means one. Any other value, or a reflection failure, keeps
            // the resource answer.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;
    }


    /**
     * get real screen height, that is physical resolution height
     * @return int
     */
    public int getRealScreenHeight() {
        int realHeight = 0;
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        Class c;
        try {
            c = Class.forName("android.view.Display");
            // Calling getRealMetrics by reflection gives the full physical size including system
            // decorations; on any failure the method returns 0.
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            realHeight = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realHeight;
    }

    /**
     * get screen width exclude notch area
     * @return int
     */
    public int getScreenWidthExcludingNotch() {
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);

        // In pad PC mode or PC cast mode, the full real width is returned with no notch lookup.
        if (DeviceIdUtils.isPadPcModeEnabled() || DeviceIdUtils.isPcCastModeEnabled(activity)) {
            return displayMetrics.widthPixels;
        }
        int[] notchSize;
        try {
            ClassLoader cl = activity.getClassLoader();
            // The notch utility is loaded by name, so on a device without that class the exception
            // path returns the full width.
            Class hwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("getNotchSize");
            notchSize = (int[]) get.invoke(hwNotchSizeUtil);
        } catch (Exception e) {
            return displayMetrics.widthPixels;
        }
        // The second element of the notch array is subtracted; for example, 2340 - 80 = 2260
        // pixels.
        return displayMetrics.widthPixels - notchSize[1];
    }

    public long getLastVisibilityChangeTime() {
        return lastVisibilityChangeTime;
    }

    /**
     * get screen height
     * @return int
     */
    public int getScreenHeight() {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getMetrics reports the app-usable area, which leaves out system decorations, unlike
        // getRealScreenHeight.
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * get screen width
     * @return int
     */
    public int getScreenWidth() {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public void clearLastVisibilityChangeTime() {
        this.lastVisibilityChangeTime = 0;
    }


    /**
     * hide status bar and navigation bar
     */
    public void hideStatusOrNavigationBar() {
        // FLAG_FULLSCREEN hides the status bar, while the navigation bar is hidden below only when
        // hasNavigationBar reports one.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        final View decorView = activity.getWindow().getDecorView();

        if (hasNavigationBar()) {
            Log.i("FullScreenUtils", "hideNavigationBar: with navigation bar");
            // Sticky immersive mode lets a swipe reveal the bars for a while without clearing the
            // hide flag.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }


        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The timestamp is taken on every visibility change, before deciding whether to
                // re-hide.
                lastVisibilityChangeTime = System.currentTimeMillis();
                // When the reported visibility lacks the fullscreen flag and a navigation bar
                // exists, the immersive flags are applied again.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    if (hasNavigationBar()) {
                        Log.i("FullScreenUtils", "onSystemUiVisibilityChange, hide navigition bar and status bar");
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                }
            }
        });

    }

    @TargetApi(Build.VERSION_CODES.P)
    public void enableShortEdgeCutoutMode() {
        WindowManager.LayoutParams wLayoutParams = activity.getWindow().getAttributes();
        Class mClass;
        try {
            mClass = wLayoutParams.getClass();
            // Both the cutout-mode field and its short-edges constant are looked up by reflection.
            // If either is missing, the exception is printed and the field keeps its value.
            Field mLayoutInDisplayCutoutMode =
                    mClass.getDeclaredField("layoutInDisplayCutoutMode");
            Field mModeShortEdges =
                    mClass.getDeclaredField("LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES");
            mLayoutInDisplayCutoutMode.setAccessible(true);
            mLayoutInDisplayCutoutMode.set(wLayoutParams, mModeShortEdges.getInt(wLayoutParams));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The attributes are written back in every case, because edits to the layout parameters
        // reach the window only through setAttributes.
        activity.getWindow().setAttributes(wLayoutParams);
    }
}
