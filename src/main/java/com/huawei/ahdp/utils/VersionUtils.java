/*
 * Compares dotted version strings, reads the installed app's version name, and checks a cloud
 * parameter's protocol version.
 */
package com.huawei.ahdp.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.huawei.ahdp.session.HwCloudParam;

import common.util.text.builder.ErrorLogUtil;

/**
 * 版本工具类
 *
 */
public class VersionUtils {
    /**
     * 版本比较
     *
     * @param version1 版本1
     * @param version2 版本2
     * @return 相同:0, 版本1比版本2高:大于0, 版本1比版本2低:小于0
     * @throws Exception 比较异常
     */
    public static int compareVersion(String version1, String version2) throws Exception {
        if (version1 == null) {
            throw new Exception("compareVersion error:illegal params.");
        }

        // Segments are split on literal dots; the regex needs escaping because a bare dot matches
        // any character.
        String[] versionArr1 = version1.split("\\.");
        String[] versionArr2 = version2.split("\\.");
        int idx = 0;
        int minLength = Math.min(versionArr1.length, versionArr2.length);//取最小长度值
        int diff = 0;
        // A longer segment counts as larger before characters are compared, so "1.10" beats "1.9"
        // with diff 1. This works like a numeric comparison only when there are no leading zeros.
        while (idx < minLength
                && (diff = versionArr1[idx].length() - versionArr2[idx].length()) == 0//先比较长度
                && (diff = versionArr1[idx].compareTo(versionArr2[idx])) == 0) {//再比较字符
            ++idx;
        }
        //如果已经分出大小，则直接返回，如果未分出大小，则再比较位数，有子版本的为大；
        return (diff != 0) ? diff : versionArr1.length - versionArr2.length;
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            // A null or empty name is replaced by a fixed default, but if the lookup throws, the
            // empty string is returned.
            if(null == versionName || versionName.length() <= 0) {
                versionName = "1.5.10001";
            }
        } catch (Exception e) {
            ErrorLogUtil.logException(e,
                    ErrorLogUtil.newBuilder("getAppVersionName error:"),
                    "VersionUtils");
        }
        return versionName;
    }

    /**
     * 判断是否HDP 2.0版本
     * @param cloudParam 云电脑参数
     * @return 是否HDP 2.0版本
     */
    public static boolean isHdpV2(HwCloudParam cloudParam) {
        if(cloudParam == null) {
            return false;
        }
        // Returns true only for an exact match of this string, and false for a null version.
        return "hpd_2.0".equals(cloudParam.getHpdVersion());
    }
}
