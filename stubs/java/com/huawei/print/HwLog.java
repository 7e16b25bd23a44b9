// Stand-in for the Huawei print service client (com.huawei.print.HwLog): its log helper.
package com.huawei.print;

import android.util.Log;

public final class HwLog {
    private HwLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
