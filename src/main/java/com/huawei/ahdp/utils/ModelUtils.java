/*
 * Helpers that identify the running device from build fields, system properties and installed
 * packages. Model checks test whether Build.MODEL contains an entry of STORE_MODELS or
 * CIRCLE_MODELS. Property, package and notch lookups go through reflection, a getprop child
 * process or the package manager, and fall back to null, false or 0 when unavailable. All members
 * are static and hold no state between calls.
 */
package com.huawei.ahdp.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;

public class ModelUtils {
    private static final String TAG = "ModelUtils";

    /**
     * Bit values for isSpecialDevice: nType exactly TYPE_ALL returns true at once, and any value
     * with the TYPE_STOREVERSION bit set runs the STORE_MODELS check. For example 0x3 is not equal
     * to TYPE_ALL, so it checks the store list.
     */
    public static final int TYPE_ALL = 0x1;
    public static final int TYPE_STOREVERSION = 0x2;

    /**
     * Matched as substrings of Build.MODEL, so a model that extends an entry, such as one with
     * extra trailing characters, still matches.
     */
    private static final String[] STORE_MODELS = {
            "CMR-AL09", "CMR-AL19",
            "CMR-W09", "CMR-W19",
            "CXX-AL09", "CXX-AL19",
            "CXX-W09", "CXX-W19",
            "SCM-AL09", "SCM-W09"
    };

    /**
     * Short entries like "HMA" match any model string that contains them anywhere.
     */
    private static final String[] CIRCLE_MODELS = {
            "HMA", "LYA",
            "EVR", "PAN",
            "SUE", "MNC",
            "VCE-AL00", "VCE-TL00",
            "Venice-AL00B", "Venice-AL00C",
            "Venice-TL00B",
            "GNA-AL00", "GNA-TL00",
            "PCT-AL10", "PCT-TL10",
            "VNA-AL10", "VNA-TL10",
            "MAR-AL00", "MAR-TL00",
            "MAR-LX2", "MAR-LX2B",
            "MAR-LX1A", "MAR-LX1",
            "MAR-LX1M", "MAR-LX3",
            "MAR-LX3A", "MAR-LX2J",
            "NIC-AL00", "NIC-TL00",
            "NIC-LX2", "NIC-LX2B",
            "NIC-LX1A", "NIC-LX1",
            "NIC-LX1M", "NIC-LX3",
            "NIC-LX3A", "NIC-LX2J",
    };

    /**
     * Get the manufacturer of the current device
     * @return manufacturer
     */
    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    /**
     * Get model information for current device
     * @return device model
     */
    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Get EMUI version information
     * @return EMUI version
     */
    public static String getEMUIVersion() {
        String strEmuiVersion = null;

        // Reads the property through the hidden SystemProperties.get by reflection; the Class
        // object is passed as receiver, which a static method ignores. Any reflection failure
        // returns null.
        try {
            @SuppressLint("PrivateApi")
            Class<?> c = Class.forName("android.os.SystemProperties");

            Method get = c.getDeclaredMethod("get", String.class);

            strEmuiVersion = (String) get.invoke(c, "ro.build.version.emui");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strEmuiVersion;
    }

    /**
     * Check if the device model matched the special ones
     * @param strModels device models
     * @param strDeviceModel current device model
     * @return true, if current device is a special one
     */
    private static boolean isSpecialDeviceModel(final String[] strModels, final String strDeviceModel) {
        // Case-sensitive substring match via indexOf: the first list entry found anywhere in the
        // model string returns true.
        if (TextUtils.isEmpty(strDeviceModel) || strModels == null || strModels.length == 0)
            return false;

        for (String strModel : strModels) {
            if (strDeviceModel.indexOf(strModel) != -1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Without the TYPE_STOREVERSION bit, for example nType 0 or 0x4, the result is false.
     */
    public static boolean isSpecialDevice(int nType) {
        if (TYPE_ALL == nType) {
            return true;
        }

        Build build = new Build();
        if (build.equals("")) {
            return false;
        }

        if ((nType & TYPE_STOREVERSION) != 0) {
            if (isSpecialDeviceModel(STORE_MODELS, android.os.Build.MODEL))
                return true;
        }

        return false;
    }

    public static boolean isCircleDevice() {
        Build build = new Build();
        if (build.equals("")) {
            return false;
        }

        if (isSpecialDeviceModel(CIRCLE_MODELS, android.os.Build.MODEL))
            return true;

        return false;
    }

    private static String PROP_VENDOR = "demo";
    private static String PROP_COUNTRY = "cn";
    /**
     * @return System Vendor Props
     */
    private static String GetSystemVendorProp() {
        // Runs getprop as a child process and returns the last line it prints; null when it prints
        // nothing or an IOException occurs. The process is destroyed in every case.
        String strValue = null;
        Process p = null;

        try {
            p = Runtime.getRuntime().exec("getprop ro.hw.vendor");

            InputStreamReader ir = new InputStreamReader(p.getInputStream());

            BufferedReader input = new BufferedReader(ir);

            String ret;

            try {
                // Each line overwrites the previous, so only the last line is kept.
                while ((ret = input.readLine()) != null) {
                    strValue = ret;
                }
            } finally {
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (p != null) {
                p.destroy();
            }
        }

        return strValue;
    }

    /**
     * @return System Country Props
     */
    private static String GetSystemCountryProp() {
        // Same process pattern as the vendor lookup, reading a different property.
        String strValue = null;
        Process p = null;

        try {
            p = Runtime.getRuntime().exec("getprop ro.hw.country");

            InputStreamReader ir = new InputStreamReader(p.getInputStream());

            BufferedReader input = new BufferedReader(ir);

            String ret;

            try {
                while ((ret = input.readLine()) != null) {
                    strValue = ret;
                }
            } finally {
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (p != null) {
                p.destroy();
            }
        }

        return strValue;
    }

    private static final String STORE_SHOW_PACKAGE_NAME = "com.huawei.retaildemo";

    /**
     * Scans all installed packages for STORE_SHOW_PACKAGE_NAME; a null context returns false.
     */
    private static boolean isStoreVersionFromEnv(Context context) {
        if (null == context)
            return false;
        List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo pi : packageInfoList) {
            if (STORE_SHOW_PACKAGE_NAME.equals(pi.packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns false whenever either property is empty, before the package scan runs; otherwise
     * true when either property equals PROP_VENDOR or the package is installed. Example: vendor
     * "demo" with any non-empty country gives true.
     */
    public static boolean isStoreVersion(Context context) {
        String strVendor = GetSystemVendorProp();
        String strCountry = GetSystemCountryProp();

        android.util.Log.i(TAG,"strVendor:" + strVendor + " strCountry:" + strCountry);
        if (TextUtils.isEmpty(strVendor) || TextUtils.isEmpty(strCountry)) {
            android.util.Log.e(TAG,"strVendor os strCountry is null");
            return false;
        }

        boolean bResult = strVendor.equals(PROP_VENDOR) || strCountry.equals(PROP_VENDOR) ||
                isStoreVersionFromEnv(context);

        android.util.Log.i(TAG,"isStoreVersion:" + bResult);
        return bResult;
    }

    /**
     * Loads the notch helper class by name through the context's class loader and calls its static
     * no-argument method; where the class or method is absent, or context is null, the exception
     * is logged and false is returned.
     */
    public static boolean hasNotchInScreen(Context context) {
        final String METHOD_HAS_NOTCH_IN_SCREEN = "hasNotchInScreen";
        try {
            ClassLoader classLoader = context.getClassLoader();
            @SuppressLint("PrivateApi")
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod(METHOD_HAS_NOTCH_IN_SCREEN);
            //hasNotchInScreen return a boolean, when the screen has notch return true else false
            return (Boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "hasNotchInScreen Exception");
        }
        return false;
    }

    public static int getNotchSize(Context context) {
        final String METHOD_NAME_GET_NOTCH_SIZE = "getNotchSize";

        // default value, when not get the notchsize, set this
        final int NOTCH_HEIGHT_DEFAULT_VALUE = 0;

        // Any failure, including errors caught by the last Throwable clause, returns 0.
        try {
            ClassLoader classLoader = context.getClassLoader();
            @SuppressLint("PrivateApi")
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod(METHOD_NAME_GET_NOTCH_SIZE);
            int[] ret = (int [])get.invoke(HwNotchSizeUtil);
            // Only a two-element result is used; other lengths return 0.
            if (ret.length == 2) {
                int orientation = context.getResources().getConfiguration().orientation;
                // Element 1 is returned only in portrait; landscape or an undefined orientation
                // returns 0.
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    return ret[1];
                } else {
                    return NOTCH_HEIGHT_DEFAULT_VALUE;
                }
            }
            return NOTCH_HEIGHT_DEFAULT_VALUE;
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "getNotchSize Exception");
        } catch(Throwable e) {
        }

        return NOTCH_HEIGHT_DEFAULT_VALUE;
    }
}
