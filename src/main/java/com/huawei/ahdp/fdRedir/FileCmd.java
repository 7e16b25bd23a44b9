/*
 * Carries one file request: its type, a descriptor value, a normalized source path and a disk
 * path, all fixed at construction. Optional read, create and list parameters are filled in
 * afterwards through the set...Parm methods. The constructor turns backslashes into forward
 * slashes and drops one leading slash, and getSrcPath folds empty or wildcard paths to an empty
 * string, so FileCmdRsp can join disk path, source path and file name with "/".
 */
package com.huawei.ahdp.fdRedir;

import android.text.TextUtils;

/**
 * 存储文件命令相关信息的类
 * 
 */
public class FileCmd {
    // 非法值
    static final int INVALID = -1;
    // 请求类型
    private int type;
    // 文件描述符对应long值
    private long fd;
    // 文件读写偏移量
    private long fdPos = INVALID;
    // 文件读写大小
    private int fdLength = INVALID;
    // 源路径
    private String srcPath;
    // 目的路径
    private String dstPath;
    // 磁盘路径
    private String diskPath;
    // 文件创建标志
    private int createFlags;
    /**
     * Listing parameters, and createFlags above, stay 0 until setListParm or setCreateParm is
     * called.
     */
    private int listFlag;
    private int listIndex;

    /**
     * For example srcPath \dir\a.txt becomes /dir/a.txt and then dir/a.txt; only one leading slash
     * is removed, so //dir keeps one and becomes /dir.
     */
    public FileCmd(int type, long fd, String srcPath, String diskPath) {
        this.type = type;
        this.fd = fd;
        this.srcPath = srcPath;
        if (this.srcPath != null) {
            this.srcPath = this.srcPath.replace("\\", "/");
            if (this.srcPath.startsWith("/")) { //去掉最前面的"/",保证路径前面不带"/"
                this.srcPath = this.srcPath.substring(1);
            }
        }
        this.diskPath = diskPath;
    }

    public long getFd() {
        return fd;
    }

    public int getType() {
        return type;
    }

    String getSrcPath() {
        // Null, empty, "*" and a lone backslash all map to "", so a path join gets an empty
        // segment instead of a wildcard.
        if (TextUtils.isEmpty(srcPath) || srcPath.equals("*") || srcPath.equals("\\")) {
            return "";
        } else {
            return srcPath;
        }
    }

    String getDiskPath() {
        return diskPath;
    }

    public long getFdPos() {
        return fdPos;
    }

    public int getFdLength() {
        return fdLength;
    }

    public String getDstPath() {
        return dstPath;
    }

    int getCreateFlags() {
        return createFlags;
    }

    public int getListFlag() {
        return listFlag;
    }

    public int getListIndex() {
        return listIndex;
    }

    public void setCreateParm(int createFlags) {
        this.createFlags = createFlags;
    }

    /**
     * 设置读写参数
     * 
     * @param fdPos 读写偏移量
     * @param fdLength 读写数据长度
     */
    public void setReadParm(long fdPos, int fdLength) {
        // Until this is called, fdPos and fdLength stay at INVALID (-1).
        this.fdPos = fdPos;
        this.fdLength = fdLength;
    }

    public void setListParm(int listFlag, int listIndex) {
        this.listFlag = listFlag;
        this.listIndex = listIndex;
    }

    @Override
    public String toString() {
        return "FileCmd{" +
                "type=" + type +
                ", fd=" + fd +
                ", fdPos=" + fdPos +
                ", fdLength=" + fdLength +
                ", srcPath='" + srcPath + '\'' +
                ", dstPath='" + dstPath + '\'' +
                ", diskPath='" + diskPath + '\'' +
                ", createFlags=" + createFlags +
                '}';
    }
}
