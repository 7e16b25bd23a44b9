/*
 * Builds the reply for one file command: a descriptor value, a return code, a create result, the
 * originating FileCmd and the DocumentInfo it acted on. setDoc fills in the rest: it fstats the
 * document's descriptor into stat and then copies that descriptor's int value into fd. Size,
 * allocated bytes, nanosecond timestamps and mode are all read from stat and are 0 while it is
 * null. The file name and path are built from the document id and the FileCmd paths.
 */
package com.huawei.ahdp.fdRedir;

import android.annotation.TargetApi;
import android.os.Build;
import android.system.ErrnoException;
import android.system.Os;
import android.system.StructStat;

import com.huawei.ahdp.utils.Log;

import java.io.FileDescriptor;
import java.lang.reflect.Field;

/**
 * 文件命令响应相关信息类
 * 
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FileCmdRsp {
    public static final String TAG = "FileCmdRsp";
    private static final String FIELD_DESCRIPTOR = "descriptor";
    /**
     * Scales tv_sec so that seconds and tv_nsec combine into one nanosecond count.
     */
    private static final long NANO_PER_SEC = 1000000000L;

    // 默认的响应信息
    static FileCmdRsp DEFAULT = new FileCmdRsp(FileCmd.INVALID, 0);

    // 文件描述符对应的long值
    private long fd = FileCmd.INVALID;

    private int rc = 0;
    private int createResult = 0;
    private FileCmd fileCmd;
    private DocumentInfo doc;
    /**
     * Set only by setFileStatus and left null after a failed fstat, in which case every stat-based
     * getter returns 0.
     */
    StructStat stat;
    long st_size;

    long allocateSzie;

    long accessTime;
    long modificationTime;
    long changeTime;
    long birthTime;

    int fMode;

    FileCmdRsp(long fd, int rc) {
        this.fd = fd;
        this.rc = rc;
    }

    FileCmdRsp() {
        this(FileCmd.INVALID, 0);
    }

    public void setFileCmd(FileCmd fileCmd) {
        this.fileCmd = fileCmd;
    }

    void setDoc(DocumentInfo doc) {
        // A null doc is stored, but stat and fd keep whatever values they had. Stat is taken
        // first, and then fd is overwritten with the raw int descriptor, replacing the value given
        // to the constructor.
        this.doc = doc;
        if (doc == null) {
            Log.w(TAG, "setDoc with null");
            return;
        }

        setFileStatus();
        FileDescriptor fdesc = doc.getFileDescriptor();
        if (fdesc != null && fdesc.valid()) {
            try {
                // 通过反射获取FileDescriptor的int值
                Field descriptor = FileDescriptor.class.getDeclaredField(FIELD_DESCRIPTOR);
                descriptor.setAccessible(true);
                int fd = descriptor.getInt(fdesc);
                setFd(fd);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public int getCmdType() {
        // Returns 0 when no command has been attached with setFileCmd.
        if (fileCmd != null) {
            return fileCmd.getType();
        }
        return 0;
    }

    public void setFd(long fd) {
        this.fd = fd;
    }

    public long getFd() {
        return fd;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public int getRc() {
        return rc;
    }

    /**
     * 获取文件物理路径
     */
    public String getFilePath() {
        // Needs both a command and a document; e.g. disk path /mnt/d, source path dir and document
        // id primary:dir/a.txt give /mnt/d/dir/a.txt.
        if (fileCmd != null && doc != null) {
            return fileCmd.getDiskPath() + "/" + fileCmd.getSrcPath() + "/" + getFileNameByDocumentId();
        }

        return "";
    }

    public long getStSize() {
        if (stat != null) {
            return stat.st_size;
        } else {
            return 0;
        }
    }

    public long getAllocateSize() {
        long allocateSize = 0;
        if (stat != null) {
            // st_blocks counts 512-byte units; 0 when no stat is held.
            allocateSize = stat.st_blocks * 512L;
        }
        return allocateSize;
    }

    @TargetApi(Build.VERSION_CODES.O_MR1)
    public long getAccessTime() {
        if (stat != null) {
            // E.g. tv_sec 2 and tv_nsec 500 give 2000000500.
            return stat.st_atim.tv_sec * NANO_PER_SEC + stat.st_atim.tv_nsec;
        } else {
            return 0;
        }
    }

    @TargetApi(Build.VERSION_CODES.O_MR1)
    public long getModificationTime() {
        if (stat != null) {
            return stat.st_mtim.tv_sec * NANO_PER_SEC + stat.st_mtim.tv_nsec;
        } else {
            return 0;
        }
    }

    @TargetApi(Build.VERSION_CODES.O_MR1)
    public long getChangeTime() {
        if (stat != null) {
            return stat.st_ctim.tv_sec * NANO_PER_SEC + stat.st_ctim.tv_nsec;
        } else {
            return 0;
        }
    }

    /**
     * 返回时间戳
     * 
     * return st_atim.tv_sec * NANO_PER_SEC + st_atim.tv_nsec
     */
    public long getBirthTime() {
        // 使用文件的访问时间替换
        return getAccessTime();
    }

    public int getStMode() {
        if (stat != null) {
            return stat.st_mode;
        } else {
            return 0;
        }
    }

    /**
     * 获取文件名称
     */
    public String getFileName() {
        return getFileNameByDocumentId();
    }

    public void setCreateResult(int createResult) {
        this.createResult = createResult;
    }

    public int getCreateResult() {
        return this.createResult;
    }

    /**
     * 解析DocumentId获取文件名称
     */
    private String getFileNameByDocumentId() {
        // Strips the "primary:" prefix and then everything up to the last slash:
        // primary:Download/a.txt becomes Download/a.txt and then a.txt; an id with neither is
        // returned as is.
        if (doc == null) {
            return "";
        }

        String documentId = doc.getDocumentId();
        if (documentId == null) {
            return "";
        }

        if (documentId.contains("primary:")) {
            documentId = documentId.substring("primary:".length());
        }

        if (documentId.contains("/")) {
            documentId = documentId.substring(documentId.lastIndexOf("/") + 1);
        }

        return documentId;
    }

    @TargetApi(Build.VERSION_CODES.O_MR1)
    private void setFileStatus() {
        // Without a valid descriptor it returns before assigning, so a stat from an earlier setDoc
        // stays in place.
        if (doc == null || doc.getFileDescriptor() == null || !doc.getFileDescriptor().valid()) {
            Log.w(TAG, "setFileStatus failed");
            return;
        }

        FileDescriptor fdesc = doc.getFileDescriptor();
        StructStat tmpStat;
        try {
            tmpStat = Os.fstat(fdesc);
        } catch (ErrnoException e) {
            e.printStackTrace();

            // Clearing stat on failure makes the size, time and mode getters report 0 instead of
            // stale data.
            tmpStat = null;
        }

        this.stat = tmpStat;
    }

    @Override
    public String toString() {
        // Timestamps and sizes are printed through the getters, so they are computed from stat at
        // call time.
        return "FileCmdRsp{" +
                "fd=" + getFd() +
                ", rc=" + getRc() +
                ", fileCmd=" + fileCmd +
                ", stat=" + stat +
                ", st_size=" + getStSize() +
                ", allocateSzie=" + getAllocateSize() +
                ", accessTime=" + getAccessTime() +
                ", modificationTime=" + getModificationTime() +
                ", changeTime=" + getChangeTime() +
                ", birthTime=" + getBirthTime() +
                ", fMode=" + getStMode() +
                ", doc=" + doc +
                '}';
    }
}
