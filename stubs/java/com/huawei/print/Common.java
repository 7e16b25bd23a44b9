// Stand-in for the Huawei print service client (com.huawei.print.Common): helpers for building print
// jobs.
package com.huawei.print;

public final class Common {
    private Common() {
    }

    public static FileInfo newFileInfo(String name, long size) {
        return new FileInfo(name, size);
    }
}
