/*
 * Classifies the running device by substring-matching Build.MODEL against two fixed model-code
 * tables. It also detects retail demo builds, either from the vendor and country system properties
 * or from an installed package. System properties are read by reflection through
 * getSystemProperty, which returns the caller's default when the lookup or the call fails, so
 * isStoreVersion then sees "all" and "cn". All methods are static and keep no state besides the
 * constant tables.
 */
package com.huawei.cloud.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.ahdp.utils.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class ModelHelper {
    private static final java.lang.String TAG = "ModelHelper";

    /**
     * Flag values for isSpecialDevice: 1 is matched as a whole value and 2 as a bit, so 3 (1|2)
     * takes the bit path rather than the early return.
     */
    static final int SPECIAL_DEVICE = 1;
    static final int SPECIAL_DEVICE_PRIMARY = 2;

    /**
     * Model codes checked by isSpecialDevice when bit 2 of the device type is set.
     */
    private static final java.lang.String[] primaryModelCodes = {
            "CMR-AL09", "CMR-AL19", "CMR-W09" , "CMR-W19",
            "CXX-AL09", "CXX-AL19", "CXX-W09" , "CXX-W19",
            "SCM-AL09", "SCM-W09",
            "MRX-W29", "MRX-W39", "MRX-W09", "MRX-W19", "MRX-AL09", "MRX-AL19", "MRX-AN19"};

    /**
     * Checked by isPrimaryDevice; because matching is by substring, short entries such as "HMA"
     * match any model string containing that text, and "MAR-LX2" also covers "MAR-LX2B".
     */
    private static final java.lang.String[] secondaryModelCodes = {
            "HMA", "LYA", "EVR", "PAN", "SUE", "MNC",
            "VCE-AL00", "VCE-TL00",
            "Venice-AL00B", "Venice-AL00C", "Venice-TL00B",
            "GNA-AL00", "GNA-TL00",
            "PCT-AL10", "PCT-TL10",
            "VNA-AL10", "VNA-TL10",
            "MAR-AL00", "MAR-TL00", "MAR-LX2", "MAR-LX2B", "MAR-LX1A", "MAR-LX1", "MAR-LX1M", "MAR-LX3", "MAR-LX3A", "MAR-LX2J",
            "NIC-AL00", "NIC-TL00", "NIC-LX2", "NIC-LX2B", "NIC-LX1A", "NIC-LX1", "NIC-LX1M", "NIC-LX3", "NIC-LX3A", "NIC-LX2J"
    };

    public static boolean isPrimaryDevice() {
        // True only when the Build.UNKNOWN test passes and Build.MODEL contains an entry of
        // secondaryModelCodes; the test comes first and skips the model match when it fails.
        return !Build.UNKNOWN.equals("") && containsModel(secondaryModelCodes, Build.MODEL);
    }

    /**
     * Examples: 1 returns true without reading the model; 2 or 3 returns whether Build.MODEL
     * contains a primary code; 0, or any value without bit 2, returns false.
     */
    public static boolean isSpecialDevice(int deviceType) {
        if (deviceType == SPECIAL_DEVICE) {
            return true;
        }
        if (Build.UNKNOWN.equals("")) {
            return false;
        }
        boolean isSpecialDevice = false;
        if ((deviceType & SPECIAL_DEVICE_PRIMARY) != 0) {
            isSpecialDevice = containsModel(primaryModelCodes, Build.MODEL);
        }

        return isSpecialDevice;
    }

    /**
     * Uses indexOf, not equality, so a longer model string that contains "CMR-AL09" still matches;
     * returns false without logging for a null or empty model or an empty table, otherwise stops
     * at the first hit and logs the result.
     */
    private static boolean containsModel(java.lang.String[] specialDevicesArr, java.lang.String curModel) {
        boolean isContain = false;
        if (TextUtils.isEmpty(curModel) || specialDevicesArr.length == 0) {
            return isContain;
        }

        for (java.lang.String model : specialDevicesArr) {
            if (curModel.indexOf(model) != -1) {
                isContain = true;
                break;
            }
        }
        com.huawei.ahdp.utils.Log.i(TAG, "isSpecialDeviceModel curModel:" + curModel + ":" + isContain);
        return isContain;
    }

    /**
     * Returns true when either property reads "demo", otherwise scans the installed packages for
     * the retail demo package name; an empty property value returns false before any scan, and the
     * context is used only to reach the package manager.
     */
    public static boolean isStoreVersion(Context context) {
        java.lang.String strVendor = ModelHelper.getSystemProperty("ro.hw.vendor", "all");
        java.lang.String strCountry = ModelHelper.getSystemProperty("ro.hw.country", "cn");
        com.huawei.ahdp.utils.Log.i(TAG, "strVendor:" + strVendor + " strCountry:" + strCountry);
        boolean isStore = false;
        if (TextUtils.isEmpty(strVendor) || TextUtils.isEmpty(strCountry)) {
            com.huawei.ahdp.utils.Log.e(TAG, "strVendor os strCountry is null");
            return isStore;
        }

        if (strVendor.equals("demo") || strCountry.equals("demo")) {
            isStore = true;
        }

        else {
            // Flags 0 asks for basic package info only, which is enough since just packageName is
            // read.
            List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
            boolean hasRetailDemo = false;
            for (PackageInfo pi : packs) {
                java.lang.String packageName = pi.packageName;
                if ("com.huawei.retaildemo".equals(packageName)) {
                    hasRetailDemo = true;
                    break;
                }
            }

            if (hasRetailDemo) {
                isStore = true;
            }
        }
        com.huawei.ahdp.utils.Log.i(TAG, "isStoreVersion:" + isStore);
        return isStore;
    }

    /**
     * Looks up the static get(String, String) of android.os.SystemProperties by reflection and
     * calls it with the key and default; if the class or method is not found, or the call throws
     * one of the caught exceptions, the message is logged and defValue is returned unchanged.
     */
    public static java.lang.String getSystemProperty(java.lang.String key, java.lang.String defValue) {
        java.lang.String value = defValue;
        Method getPropertyMethod = null;
        Class SystemProperties = null;
        try {
            SystemProperties = Class.forName("android.os.SystemProperties");
            getPropertyMethod = SystemProperties.getDeclaredMethod("get", java.lang.String.class, java.lang.String.class);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            com.huawei.ahdp.utils.Log.e(TAG, e.getMessage());
        }

        if (getPropertyMethod != null) {
            try {
                // get is static, so invoke ignores the receiver argument passed here.
                Object systemProperties = getPropertyMethod.invoke(SystemProperties, key, defValue);
                value = (java.lang.String) systemProperties;
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                com.huawei.ahdp.utils.Log.e(TAG, e.getMessage());
            }
        }
        return value;
    }
}
