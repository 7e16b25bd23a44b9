// Stand-in for the Huawei print service client (com.huawei.print.FileInfo): one document of a print
// job, by name and size in bytes.
package com.huawei.print;

public class FileInfo {
    private final String name;
    private final long size;

    FileInfo(String name, long size) {
        this.name = name;
        this.size = size;
    }

    String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "FileInfo{name=" + name + ", size=" + size + "}";
    }
}
