/*
 * Works out screen sizes and a side margin, and turns them into the DisplaySettings resolution for
 * a session. createDisplaySettings is the main path. It fills in the margin from getCircleMargin
 * when none is given, converts that margin with dpToPx, and then either keeps the stored
 * resolution or derives one from the resolution type. Fixed specs for that come from the nested
 * ResolutionSolution. DisplayUtil keeps no state of its own, so each call reads the current
 * settings and display values afresh.
 */
package com.huawei.ahdp.control;

import android.content.Context;
import android.graphics.Point;
import android.support.design.animation.DeviceIdUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.huawei.ahdp.AhdpApplication;
import com.huawei.ahdp.model.HDPSettings;
import com.huawei.ahdp.model.HdpNatives.DisplaySettings;
import com.huawei.ahdp.utils.Log;
import com.huawei.ahdp.utils.NotchUtils;

public class DisplayUtil {
    /**
     * Returns 0 unless all four conditions hold: clipboard sync is off, the device is a notch
     * model, PC cast mode is off, and there is no external display. The value
     * createDisplaySettings receives is then passed through dpToPx, so it is treated as dp.
     */
    public static int getCircleMargin(Context context) {
        // 剪贴板同步功能或不支持刘海屏开关的开启状态下，均不隐藏桌面圆形区域
        final boolean circleMarginEnabled = !((AhdpApplication) context.getApplicationContext()).isClipboardSyncEnabled()
                        && NotchUtils.isNotchModel()
                        && !DeviceIdUtils.isPcCastModeEnabled(context)
                        && !DeviceIdUtils.isExternalDisplay(context);

        if (circleMarginEnabled) {
            // 系统默认圆形区域
            int cornerMarginSize = HDPSettings.Assets.getInt(context, "CircleMargin.ini",
                    "DefaultMargin");
            // The asset value is clamped before it is multiplied by the stored circle-margin
            // setting: any negative read becomes 22 and anything above 44 becomes 44. For example,
            // a read of 60 with a setting of 2 gives 44 * 2 = 88.
            if (cornerMarginSize < 0) {
                cornerMarginSize = 22;
            }
            if (cornerMarginSize > 44) {
                cornerMarginSize = 44;
            }
            int dpi = HDPSettings.get(context, HDPSettings.Sym.USER_SETTING_CIRCLE_MARGIN);
            int margin = cornerMarginSize * dpi;
            Log.i("DisplayUtil", "Get the Circle Margin in OnCreate Activity: " + margin);
            return margin;
        } else {
            return 0;
        }
    }

    /**
     * Adding 0.5 before the int cast rounds positive results to the nearest value: 10 dp at
     * density 2.75 is 27.5 + 0.5 = 28.0, giving 28.
     */
    public static int dpToPx(Context context, float dp){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Uses the same rounding in the other direction: 100 px at density 2.75 is 36.36 + 0.5, which
     * truncates to 36.
     */
    public static int pxToDp(Context context, float px){
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    /**
     * Returns 0 for a null context. Display.getWidth reports the area available to the app, so it
     * can be smaller than getRealDisplayWidth.
     */
    public static int getDisplayWidth(Context context) {
        if (context == null) {
            return 0;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display defaultDisplay = windowManager.getDefaultDisplay();
        return defaultDisplay.getWidth();
    }

    /**
     * getRealSize does not subtract system decoration areas. Unlike the neighbouring methods, this
     * one expects a non-null context.
     */
    public static int getRealDisplayWidth(Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        final Point point = new Point();
        display.getRealSize(point);
        return point.x;
    }

    /**
     * Height counterpart of getDisplayWidth, and it also returns 0 for a null context.
     */
    public static int getDisplayHeight(Context context) {
        if (context == null) {
            return 0;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display defaultDisplay = windowManager.getDefaultDisplay();
        return defaultDisplay.getHeight();
    }

    /**
     * A circleMargin of 0 means "compute it", so callers cannot force a zero margin here while
     * getCircleMargin would return more. If either screen size is 0, the method returns a fresh
     * DisplaySettings with that class's own defaults.
     */
    public static DisplaySettings createDisplaySettings(final Context context, int sWidth, int sHeight, int circleMargin) {
        if (circleMargin == 0) {
            circleMargin = DisplayUtil.getCircleMargin(context);
        }
        final boolean isNotchEnabled = NotchUtils.isNotchEnabled(context);

        // 宽高设置为零时，返回默认分辨率
        DisplaySettings dst;
        if (sWidth == 0 || sHeight == 0) {
            dst = new DisplaySettings();
        } else {
            // Get Device Resolution Setting
            int resolutionWidth = HDPSettings.get(context, HDPSettings.Sym.USER_SETTING_RES_W);
            int resolutionHeight = HDPSettings.get(context, HDPSettings.Sym.USER_SETTING_RES_H);
            int resType;
            // PC cast mode reads its own stored resolution type. Through the condition below, it
            // also forces recomputation even when a stored width and height exist.
            if (DeviceIdUtils.isPcCastModeEnabled(context)) {
                resType = HDPSettings.get(context, HDPSettings.Sym.USER_SETTING_RESOLUTON_PCMODE_TYPE);
                Log.v("DisplayUtil", "loadScreenResolution: PCMode restype:" + resType);
            } else {
                resType = HDPSettings.get(context, HDPSettings.Sym.USER_SETTING_RESOLUTON_TYPE);
                Log.v("DisplayUtil", "loadScreenResolution: restype:" + resType);
            }
            //PCMode 自适应

            if(resolutionWidth == 0 || resolutionHeight == 0 || DeviceIdUtils.isPcCastModeEnabled(context)){
                // Reached when no stored resolution exists or DeviceIdUtils.isPcCastModeEnabled(context) holds. Any other
                // resType keeps the stored values.
                switch (resType){
                    case HDPSettings.ScreenResolutionConfigs.FIT_SCREEN:
                        // The margin is subtracted once when the notch is enabled and twice
                        // otherwise. For example, sWidth 2340 with circleMargin 22 at density 3
                        // gives 66 px, so the width is 2340 - 132 = 2208 without the notch or 2274
                        // with it. The height stays at the full screen height.
                        resolutionWidth = sWidth - DisplayUtil.dpToPx(context,circleMargin) * (isNotchEnabled ? 1 : 2);
                        resolutionHeight = sHeight;
                        Log.v("DisplayUtil", "FIT_SCREEN:" + " resolutionWidth:" + resolutionWidth + " resolutionHeight:" + resolutionHeight);
                        break;
                    case HDPSettings.ScreenResolutionConfigs.FIX_VALUE_1080:
                    case HDPSettings.ScreenResolutionConfigs.FIX_VALUE_720:
                        // sWidth itself is reduced here, so the 1920x1080 check and the ratio
                        // arithmetic below both use the margin-adjusted width.
                        sWidth = sWidth - DisplayUtil.dpToPx(context, circleMargin) * (isNotchEnabled ? 1 : 2);
                        Log.v("DisplayUtil", "FIX_VALUE_1080 or FIX_VALUE_720" + " resWidth:" + sWidth + " resHeight:" + sHeight);
                        ResolutionSolution solution = new ResolutionSolution(resType).loadSpec();
                        resolutionWidth = solution.getWidth();
                        resolutionHeight = solution.getHeight();
                        final int longSide = solution.getLongSide();
                        // With clipboard sync, the long side is at least the spec's long side and
                        // the short side follows the screen ratio. FIX_VALUE_1080 has width 1080
                        // and long side 1920, so 1920 wins. On a 2208x1080 screen the height then
                        // becomes 1080 * 1920 / 2208 = 939 by integer division. In portrait the
                        // long side is used as the height instead.
                        if(((AhdpApplication) context.getApplicationContext()).isClipboardSyncEnabled()){
                            //如果开启剪切板，固定分辨率的长边为规格长边
                            resolutionWidth = resolutionWidth > longSide ? resolutionWidth : longSide;
                            int tmp;
                            if(sWidth > sHeight){
                                resolutionHeight = sHeight * resolutionWidth / sWidth;
                            }else{
                                tmp = sWidth * resolutionWidth / sHeight;
                                resolutionHeight = resolutionWidth;
                                resolutionWidth = tmp;
                            }
                            Log.v("DisplayUtil", "[analyzeSpecSolution1]" + " resolutionWidth:" + resolutionWidth + " resolutionHeight:" + resolutionHeight);
                        }else{
                            // Without clipboard sync, the spec height is kept and the width
                            // follows the screen ratio. FIX_VALUE_720 has height 768, so a
                            // 2208x1080 screen gives 2208 * 768 / 1080 = 1570. A margin-adjusted
                            // size of exactly 1920x1080 with FIX_VALUE_720 gets 1366 directly.
                            if (sWidth == 1920 && sHeight == 1080 && resType == HDPSettings.ScreenResolutionConfigs.FIX_VALUE_720) {
                                resolutionWidth = 1366;
                            } else {
                                if (sHeight > 0) {
                                    resolutionWidth = sWidth * resolutionHeight / sHeight;
                                } else {
                                    // Reached only when sHeight is negative, because a zero height
                                    // already returned the default settings. In that case the
                                    // width comes from the spec height alone.
                                    if (resolutionHeight != 1080) {
                                        resolutionWidth = 1366;
                                    } else {
                                        resolutionWidth = 1920;
                                    }
                                }
                            }
                            Log.v("DisplayUtil", "calculateWidth:" + resolutionWidth);
                            Log.v("DisplayUtil", "[analyzeSpecSolution0]" + " resolutionWidth:" + resolutionWidth + " resolutionHeight:" + resolutionHeight);
                        }
                        break;
                    case HDPSettings.ScreenResolutionConfigs.OPTIMIZE_FOR_HIGH_RESOLUTION:
                        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
                        Log.v("DisplayUtil", "optimize resWidth: " + sWidth + " resHeight: " + sHeight);
                        final float density = dm.density;
                        Log.i("DisplayUtil", "analyzeBestSolution width: " + sWidth + " height: " + sHeight + " " + density);

                        // Converts both sides to dp with half-up rounding. This case never
                        // subtracts the circle margin.
                        float mResWidth = (int)((float)sWidth / density + 0.5f);
                        float mResHeight = (int)((float)sHeight / density + 0.5f);
                        // When density is above 1 and either dp side is under 600, both pixel
                        // sides are divided by the shorter pixel side over 600, so that side
                        // becomes 600. For example, 2340x1080 at density 3 is 780x360 dp, the
                        // scale is 1080 / 600 = 1.8, and the result is 1300x600.
                        if(density > 1.0f && (mResWidth < (float)600 || mResHeight < (float)600)){
                            float scale;
                            if(sWidth <= sHeight){
                                scale = (float)sWidth /(float)600;
                            }else{
                                scale = (float)sHeight/(float)600;
                            }
                            mResWidth = (float) ((int)((float) sWidth / scale + 0.5f));
                            mResHeight = (float) ((int)((float)sHeight / scale + 0.5f));
                        }
                        resolutionWidth = (int) mResWidth;
                        resolutionHeight = (int) mResHeight;
                        Log.i("DisplayUtil", "analyzeBestSolution mResWidth:" + resolutionWidth + " mResHeight:" + resolutionHeight);
                        break;
                    default:
                        break;
                }
            }
            dst = new DisplaySettings();
            dst.setDensity((int) context.getResources().getDisplayMetrics().density);
            // Odd values drop by one so that both sides are even: 939 becomes 938, while 1570
            // stays as it is.
            int height = (resolutionHeight % 2 == 0 ? resolutionHeight : (resolutionHeight - 1));
            dst.setHeight(height);
            int width = (resolutionWidth % 2 == 0 ? resolutionWidth : (resolutionWidth - 1));
            dst.setWidth(width);
        }
        // This runs on both paths, after any earlier setDensity, so the returned settings always
        // carry density 0.
        dst.setDensity(0);
        return dst;
    }

    /**
     * Holds the fixed spec for one resolution type. Its values are meaningful only after loadSpec,
     * which the caller chains straight after the constructor.
     */
    private static class ResolutionSolution {
        private int longSide;
        private int height;
        private int width;
        private int type;

        ResolutionSolution(int resType) {
            type = resType;
        }

        public int getLongSide(){
            return longSide;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        /**
         * Resets all three fields first, so repeated calls keep no stale values. FIX_VALUE_1080
         * gives 1080x1080 with long side 1920, and FIX_VALUE_720 gives 720x768 with long side
         * 1280. Any other type leaves height 768 with width and long side at 0. Returning this
         * lets construction and loading share one expression.
         */
        public ResolutionSolution loadSpec(){
            Log.v("DisplayUtil", "Start analyzeSpecSolution");
            height = 0;
            width = 0;
            longSide = 0;
            switch(type){
                case HDPSettings.ScreenResolutionConfigs.FIX_VALUE_1080:
                    height = 1080;
                    width = 1080;
                    longSide = 1920;
                    break;
                case HDPSettings.ScreenResolutionConfigs.FIX_VALUE_720:
                    width = 720;
                    height = 768;
                    longSide = 1280;
                    break;
                default:
                    height = 768;
            }
            return this;
        }
    }
}
