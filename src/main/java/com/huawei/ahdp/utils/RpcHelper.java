/*
 * Keeps a private copy of a given file and its MD5 checksum in the app's files directory, and
 * hands this instance to native code through initEnvironment. updateModuleFile takes a file lock,
 * then asks needCopyFile whether the source differs from the stored copy by existence, size or
 * checksum. When it differs, the file is copied into rpc/lib/abi through a temp file and rename,
 * and the new checksum is written into rpc/lib/abi.md5 the same way. Separate lock files serialize
 * folder creation and module updates. The Context and package name given to the constructor are
 * held for the instance's life.
 */
package com.huawei.ahdp.utils;

import android.content.Context;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class RpcHelper {
    private static final String TAG = "RpcHelper";

    /**
     * Both are relative to getFilesDir. Copies go under MY_MOD, and each copy's checksum text goes
     * under MY_MD5 with the same file name.
     */
    private static final String MY_MOD = "rpc/lib/abi";
    private static final String MY_MD5 = "rpc/lib/abi.md5";
    private static final int FILE_COPY_BUFFER_SIZE = 8192;

    private Context mContext;
    private String mPkgName;

    public RpcHelper(Context context, String pkgName) {
        mContext = context;
        mPkgName = pkgName;
    }

    public void initEnvironment() {
        // Native code receives this RpcHelper instance.
        nNativeInit(this);
    }

    /**
     * Uses the channel path only when both streams are file streams, otherwise the buffered loop.
     * It makes a single transferTo call from position 0 asking for up to Integer.MAX_VALUE bytes,
     * and an IOException switches to the buffered loop on the same streams.
     */
    private static void copyFile(InputStream is, OutputStream os) 
                                           throws IOException {
        if (!(is instanceof FileInputStream)
            || !(os instanceof FileOutputStream)) {
            copyFileFallback(is, os);
            return;
        }
        FileInputStream fis = (FileInputStream)is;

                FileOutputStream fos = (FileOutputStream)os;
        FileChannel channelIn = fis.getChannel();
        FileChannel channelOut = fos.getChannel();

                try {
                        channelIn.transferTo(0,
                                             Integer.MAX_VALUE, channelOut);
                } catch (IOException e) {
                        copyFileFallback(is, os);
                }
    
                return;
    }

    /**
     * Reads in 8192-byte chunks until read returns -1; a read of 0 writes nothing and loops again.
     */
    private static void copyFileFallback(InputStream is, OutputStream os) 
                                           throws IOException {
        byte[] buffer = new byte[FILE_COPY_BUFFER_SIZE];
        int len;
        while (true) {
            len = is.read(buffer);
            if (len < 0) {
                break;
            }
            os.write(buffer, 0, len);
        }
    }

    /**
     * Locks ".lck.rpc" in the files directory; channel.lock blocks while another process holds it.
     * The finally block releases the lock and closes the channel even if folder creation throws.
     * If locking fails, the channel is closed and no folders are made.
     */
    private void ensureFileExists(String srcDir, String filename) {
        File dir = mContext.getFilesDir();
        FileChannel channel = null;
        FileOutputStream fos = null;
        FileLock lock = null;
        try {
            fos = new FileOutputStream(new File(dir, ".lck.rpc"));
        } catch (Exception e) {
            Log.e(TAG, "Failed to open lock file: " + e);
            return;
        }
        channel = fos.getChannel();
        try {
            lock = channel.lock();
        } catch (IOException e) {
            Log.e(TAG, "Failed to lock channel for further opts.");
            try {
                channel.close();
            } catch (IOException e1) {
                e.printStackTrace();
            }
            return;
        }
        try {
            ensureFolder(dir, MY_MOD);
            ensureFolder(dir, MY_MD5);
        } finally {
            try {
                lock.release();
            } catch (IOException e) {
                Log.e(TAG, "Failed to release lock: " + e.getMessage());
            }
            try {
                channel.close();
            } catch (IOException e) {
                Log.e(TAG, "Failed to close channel: " + e.getMessage());
            }
        }
    }

    /**
     * The result of mkdirs is ignored, and an existing path is left as is.
     */
    private void ensureFolder(File root, String relPath) {
        File directory = new File(root, relPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    /**
     * Calls getVolumePaths through reflection and uses the last volume returned. Any failure,
     * including an empty array, is caught and only printed.
     */
    private void ensurePackageFolder() {
        String pkg = mContext.getPackageName();
        try {
            StorageManager sm = (StorageManager)
                mContext.getSystemService(Context.STORAGE_SERVICE);
            String[] volumes = (String[]) 
                sm.getClass().getMethod("getVolumePaths").invoke(sm);
            File pkgFile = 
                new File(volumes[volumes.length - 1] 
                         + "/Android/data/" + pkg + "/files");
            if (!pkgFile.exists()) {
                Log.v(TAG, "RPC: create directory for: " + pkgFile);
                pkgFile.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String myExe(String sdkVersion, String fileName) {
        return myLib() + "/" + fileName;
    }

    private String myLib() {
        return mContext.getApplicationInfo().nativeLibraryDir;
    }

    private String myMd5() {
        File dir = mContext.getFilesDir();
        return dir.getAbsolutePath() + "/" + MY_MD5;
    }

    private String myMod() {
        File dir = mContext.getFilesDir();
        return dir.getAbsolutePath() + "/" + MY_MOD;
    }

    /**
     * Decides in order: a missing source gives false; a missing copy or checksum file gives true;
     * differing lengths give true; then the source MD5 is compared with the stored line. Example:
     * two 1024-byte files with equal checksums give false. Any exception while comparing gives
     * true, so the copy is redone.
     */
    private boolean needCopyFile(File src, File dst, File md5Dst) {
        if (!src.exists()) {
            Log.w(TAG, "Need copy file: Abort: Missing source file: " 
                + src.getName());
            return false;
        }
        if ((!dst.exists()) || (!md5Dst.exists())) {
            Log.v(TAG, "Need copy file: Missing File: T: " 
                + dst.exists() + ", M: " + md5Dst.exists());
            return true;
        }
        try {
            if (src.length() != dst.length()) {
                Log.v(TAG, "Need copy file: len: A: " + src.length()
                    + ", B: " + dst.length());
                return true;
            }
        } catch (Exception e) {
            Log.v(TAG, "Need copy file: Compare Size: " + e);
            e.printStackTrace();
            return true;
        }
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(src);
            String mdSrc = FileUtil.computeMd5(fileIn);
            if (TextUtils.isEmpty(mdSrc)) {
                Log.v(TAG, "Need copy file: FN: empty checksum: " 
                    + mdSrc);
                return true;
            }
            String md5Now = retrieveMd5(md5Dst);
            if (mdSrc.equals(md5Now)) {
                Log.v(TAG, "Need copy file: NO: MD5: " + mdSrc
                    + " <- " + src.getName());
                return false;
            }
            Log.v(TAG, "Need copy file: MD5: A: " + mdSrc + ", B: " 
                + md5Now);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "Need copy file: Failed to compare checksum: " 
                + src.getName() + ", e: " + e);
            e.printStackTrace();
            return true;
        } finally {
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns only the first line, or null on any failure such as a missing file; a null never
     * equals the source checksum, so needCopyFile then answers true.
     */
    private String retrieveMd5(File md5File) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(md5File));
            return reader.readLine();
        } catch (Exception e) {
            Log.w(TAG, "Failed to retrieve md5 from: " + md5File + ", e: " 
                + e);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String retrievePackageName() {
        return mPkgName;
    }

    /**
     * Writes to ".tmp" inside the checksum directory and then renames it over md5File, so the
     * checksum file is replaced by rename rather than written in place.
     */
    private void saveMd5(File md5File, String md5) {
        File tempFile = new File(myMd5(), ".tmp");
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(tempFile));
            writer.write(md5, 0, md5.length());
        } catch (Exception e) {
            Log.w(TAG, "Failed to save md5sum to: " + md5File.getName()
                + ", e: " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        tempFile.renameTo(md5File);
    }

    /**
     * Uses its own lock file ".lck.mod", separate from ensureFileExists, so the two paths do not
     * block each other. An empty name returns before any lock is taken.
     */
    private void updateModuleFile(String fileName) {
        File dir = mContext.getFilesDir();
        FileChannel channel = null;
        FileOutputStream fos = null;
        FileLock lock = null;
        
        if (TextUtils.isEmpty(fileName)) {
            Log.w(TAG, "Update Module File: Empty file name: " + fileName);
            return;
        }
        
        try {
            fos = new FileOutputStream(new File(dir, ".lck.mod"));
        } catch (Exception e) {
            Log.e(TAG, "Failed to open lock file: " + e);
            return;
        }
        channel = fos.getChannel();
        try {
            lock = channel.lock();
        } catch (IOException e) {
            Log.e(TAG, "Failed to lock channel for further opts.");
            try {
                channel.close();
            } catch (IOException e1) {
                e.printStackTrace();
            }
            return;
        }
        final File src = new File(fileName);
        // Both targets are named after the source's last path component; for example
        // "/a/b/libx.so" maps to "<files>/rpc/lib/abi/libx.so" and
        // "<files>/rpc/lib/abi.md5/libx.so".
        final File dst = new File(myMod() + "/" + src.getName());
        final File md5Dst = new File(myMd5() + "/" + src.getName());
        try {
            if (needCopyFile(src, dst, md5Dst)) {
                // Old files are deleted before copying, and a checksum is saved only when dst
                // exists afterwards, so a failed copy leaves both missing and the next call copies
                // again.
                md5Dst.delete();
                dst.delete();
                Log.v(TAG, "Update module file: " + src.getName());
                updateModuleFileLocked(src, dst);
                //Update new md5
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(fileName);
                    // The checksum is recomputed from the source path after copying instead of
                    // reusing the value from needCopyFile.
                    String md5New = FileUtil.computeMd5(fis);
                    if (!TextUtils.isEmpty(md5New) && dst.exists()) {
                        saveMd5(md5Dst, md5New);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } finally {
            try {
                lock.release();
            } catch (IOException e) {
                Log.e(TAG, "Failed to release lock: " + e.getMessage());
            }
            try {
                channel.close();
            } catch (IOException e) {
                Log.e(TAG, "Failed to close channel: " + e.getMessage());
            }
        }
    }

    /**
     * Copies into ".tmp" in the module directory and then renames it onto dst. An exception
     * returns before the rename, so dst, already deleted by the caller, stays absent.
     */
    private void updateModuleFileLocked(File src, File dst) {
        File tempFile = new File(myMod(), ".tmp");
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(src);
            fos = new FileOutputStream(tempFile);
            copyFile(fis, fos);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            if (fis != null) {
                try { 
                    fis.close();
                } catch (Exception e) {};
            }
            if (fos != null) {
                try { 
                    fos.close();
                } catch (Exception e) {};
            }
        }
        tempFile.renameTo(dst);
    }

    /**
     * Implemented in a native library; it receives the RpcHelper instance passed by
     * initEnvironment.
     */
    private static native void nNativeInit(RpcHelper rpcHelper);

}
