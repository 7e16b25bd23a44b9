/*
 * Packs a file or a directory tree into a zip archive whose entry names are relative to the
 * source's parent folder, so the archive's top level is the source's own name. ZipFolder uses a
 * recursive walk that throws on any I/O failure, then posts a message to the handler stored by
 * setHandler. ZipFolderLog uses a tolerant walk that logs errors and keeps going, skips the
 * archive being written and every .zip file, and reports success as a boolean.
 */
package com.huawei.ahdp.utils;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import common.util.text.builder.ErrorLogUtil;

/**
 * ZIP工具类
 *
 */
public class ZipUtils {
    private final static String TAG = "ZipUtils";

    /**
     * Shared by every caller; setHandler must have stored a handler before ZipFolder succeeds, or
     * sendZipMessage throws NullPointerException.
     */
    private static Handler myHandler;

    /**
     * parentPath must end with a separator, since it is combined with path to reach the file,
     * while only path becomes the entry name.
     */
    private static void ZipFiles(String parentPath, String path, ZipOutputStream zipOutputStream)
            throws IOException {
        if (zipOutputStream == null) {
            return;
        }

        String tmpPath = ErrorLogUtil.combinePath(parentPath, path);
        File file = new File(tmpPath);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(path);
            FileInputStream inputStream = new FileInputStream(file);
            try {
                zipOutputStream.putNextEntry(zipEntry);
                int len;
                byte[] buffer = new byte[4096];
                while ((len = inputStream.read(buffer)) != -1) {
                    zipOutputStream.write(buffer, 0, len);
                }
            } finally {
                inputStream.close();
            }
            // The entry is closed only after a full copy; on an I/O error the exception propagates
            // with the input already closed.
            zipOutputStream.closeEntry();
        } else {
            String fileList[] = file.list();
            // list() returns null when the path is not a readable directory, including a source
            // that does not exist, which is turned into an IOException.
            if (fileList == null) {
                throw new IOException("Cannot list directory: " + tmpPath);
            }
            // 如果是空目录,则创建压缩块
            if (fileList.length <= 0) {
                ZipEntry zipEntry = new ZipEntry(ErrorLogUtil.newBuilder(path)
                                .append(File.separator)
                                .toString());
                zipOutputStream.putNextEntry(zipEntry);
                zipOutputStream.closeEntry();
            }
            // Child paths grow from the relative path, so nested entries keep names such as
            // logs/sub/a.txt.
            for (String subPath : fileList) {
                ZipFiles(parentPath,
                        ErrorLogUtil.join(ErrorLogUtil.newBuilder(path),
                                File.separator, subPath),
                        zipOutputStream);
            }
        }
    }

    private static void ZipFilesLog(String parentPath, String path, ZipOutputStream zipOutputStream,
                                    String src) {
        if (zipOutputStream == null) {
            return;
        }

        String tmpPath = ErrorLogUtil.combinePath(parentPath, path);
        File file = new File(tmpPath);
        boolean isSrcFile = false;
        try {
            // Matches only when src, which the caller passes as the archive path, is given in
            // canonical form; the .zip check below also excludes an archive named with that
            // extension.
            if (file.getCanonicalPath().equals(src)) {
                isSrcFile = true;
            }
        } catch (IOException e) {
            Log.w(TAG, ErrorLogUtil.newBuilder("ZipFilesLog IOException: ")
                            .append(e.getMessage())
                            .toString());
        }

        // Skipped files and entries that are neither files nor directories fall to the else branch
        // and add nothing to the archive.
        if (file.isFile() && !isSrcFile && !file.getName().endsWith(".zip")) {
            ZipEntry zipEntry = new ZipEntry(path);
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                zipOutputStream.putNextEntry(zipEntry);
                int len;
                byte[] buffer = new byte[4096];
                while ((len = inputStream.read(buffer)) != -1) {
                    zipOutputStream.write(buffer, 0, len);
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception in inputStream: " + e.getMessage());
            } finally {
                // closeEntry runs even after a copy error, so the walk can go on to the next file
                // with a possibly partial entry.
                try {
                    zipOutputStream.closeEntry();
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (file.isDirectory()) {
                String fileList[] = file.list();
                if (fileList == null) {
                    // Logging and returning here lets the rest of the tree still be zipped.
                    Log.w(TAG, "ZipFilesLog cannot list directory: " + tmpPath);
                    return;
                }
                // 如果是空目录,则创建压缩块
                if (fileList.length <= 0) {
                    ZipEntry zipEntry = new ZipEntry(ErrorLogUtil.newBuilder(path)
                                    .append(File.separator)
                                    .toString());
                    try {
                        zipOutputStream.putNextEntry(zipEntry);
                        zipOutputStream.closeEntry();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                for (String subPath : fileList) {
                    ZipFilesLog(parentPath,
                            ErrorLogUtil.join(ErrorLogUtil.newBuilder(path),
                                    File.separator, subPath),
                            zipOutputStream, src);
                }
            }
        }
    }

    public static void ZipFolder(String src, String dest, int nMessage)
            throws IOException {
        // The finally block closes the stream on both success and failure, and the message is sent
        // only when no exception was thrown.
        ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(dest));
        try {
            File file = new File(src);
            // For src "/data/logs" entries start with "logs", because the parent path plus a
            // separator is the base.
            ZipFiles(file.getParent() + File.separator, file.getName(), outZip);
            outZip.finish();
        } finally {
            outZip.close();
        }
        sendZipMessage(nMessage);
    }

    /**
     * Returns false when the archive could not be opened or completed.
     */
    public static boolean ZipFolderLog(String src, String dest) {
        ZipOutputStream outZip = null;
        boolean zipped = false;
        try {
            outZip = new ZipOutputStream(new FileOutputStream(dest));
            File file = new File(src);
            ZipFilesLog(file.getParent() + File.separator, file.getName(), outZip,
                    dest);
            // Reached only after the walk; per-file errors are logged inside it and do not clear
            // this flag.
            zipped = true;
        } catch (Exception e) {
            Log.e(TAG, "Exception in ZipFolder: " + e.getMessage());
        } finally {
            if (outZip != null) {
                try {
                    // A failure to finish or close marks the result false even though the walk
                    // completed.
                    outZip.finish();
                    outZip.close();
                } catch (IOException e) {
                    zipped = false;
                    Log.e(TAG, ErrorLogUtil.newBuilder("Exception in outZip.finish: ")
                                    .append(e.getMessage())
                                    .toString());
                }
            }
        }
        return zipped;
    }

    private static void sendZipMessage(int nMessage) {
        Message msg = new Message();
        msg.what = nMessage;
        // The message carries only the caller's what code, which tells the receiver which zip
        // finished.
        myHandler.sendMessage(msg);
    }

    public static void setHandler(Handler h) {
        myHandler = h;
    }

}
