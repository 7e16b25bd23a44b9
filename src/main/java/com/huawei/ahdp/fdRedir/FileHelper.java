/*
 * Provides path-based file operations on storage reached through document tree grants.
 * getDocumentFile maps an absolute path to a DocumentFile: it takes the tree URI that StorageInfo
 * saved for the path's volume, then finds or creates each segment below the volume root. Copy,
 * create, delete, read, write, rename and permission checks go through it. Existence, type, size
 * and time checks instead use DocumentFile.fromFile on the plain path, and space queries use
 * StatFs. StorageInfo.init must have set the context before any content resolver call.
 */
package com.huawei.ahdp.fdRedir;

import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.support.v4.provider.DocumentFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class FileHelper {
    private final static String TAG = "FileHelper";

    /**
     * Matches backslash, slash, colon, asterisk, question mark, double quote, angle brackets,
     * pipe, control characters 0x01 to 0x1F and DEL; one match is enough to reject a name.
     */
    private final static Pattern FILENAME_REGEX =
        Pattern.compile("[\\\\\\/:\\*\\?\"<>\\|\\x01-\\x1F\\x7F]", Pattern.CASE_INSENSITIVE);


    /**
     * Both ends go through getDocumentFile with createDirectory false, so a missing destination
     * file and its missing parents are created before opening. Copies in 16 KB chunks until read
     * returns -1. If either stream is null the loop is skipped and true is still returned. Each
     * close sits in its own try, so one failed close does not skip the other.
     */
    public static boolean copyFile(String source, String dest) {

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            DocumentFile srcFile = getDocumentFile(source,false);
            inputStream = StorageInfo.getContext().getContentResolver().openInputStream(srcFile.getUri());
            DocumentFile dstFile = getDocumentFile(dest,false);
            outputStream = StorageInfo.getContext().getContentResolver().openOutputStream(dstFile.getUri());

            if (outputStream != null && inputStream != null) {
                byte[] buffer = new byte[16*1024];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
            }
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * An existing path succeeds only if it is a directory. Otherwise every missing segment is
     * created as a directory, and the result is whether the last one now exists.
     */
    public static boolean createDirectory(String path) {
        if (isExist(path)) {
            return isDirectory(path);
        }
        DocumentFile df = getDocumentFile(path, true);
        if (df == null) {
            return false;
        }
        return df.exists();
    }
    /**
     * An existing path succeeds only if it is not a directory. Otherwise a missing last segment is
     * created as a file and missing parents as directories.
     */
    public static boolean createFile(String path){
        if (isExist(path)) {
            return ! isDirectory(path);
        }
        DocumentFile df = getDocumentFile(path,false);
        if (df == null) {
            return false;
        }
        return df.exists();
    }


    /**
     * A missing path counts as deleted. Children are removed depth first before the directory
     * itself; their results are ignored, so only the final delete decides the return value.
     */
    public static boolean deleteFile(String path) {
        if (!isExist(path)) {
            return true;
        }
        DocumentFile df = getDocumentFile(path,isDirectory(path));
        if (df == null) {
            return false;
        }
        if (df.isDirectory()) {
            DocumentFile[] files = df.listFiles();
            if ((files != null) && (files.length > 0)) {
                for (DocumentFile f : files) {
                    deleteFile(f);
                }
            }
        }
        return df.delete();
    }

    public static boolean deleteFile(DocumentFile path) {
        if (!path.exists()) {
            return true;
        }
        if (path.isDirectory()) {
            DocumentFile[] files = path.listFiles();
            if ((files != null) && (files.length > 0)) {
                for (DocumentFile f : files) {
                    deleteFile(f);
                }
            }
        }
        return path.delete();
    }


    /**
     * StatFs reports on the filesystem holding the path, so any existing path on a volume gives
     * that volume's figure; a missing path gives 0 without a query.
     */
    public static long getAvailableBytes(String path){
        if (!isExist(path)) {
            return 0;
        }
        StatFs statFs = new StatFs(path);
        return statFs.getAvailableBytes();
    }


    public static DocumentFile getDocumentFile(String path,boolean createDirectory){
        String volumeRoot = StorageInfo.getVolumeRoot(path);
        if(volumeRoot==null){
            return null;
        }
        DocumentFile result = null;

        try {
            result = DocumentFile.fromTreeUri(StorageInfo.getContext(), StorageInfo.getUriForPath(path));
            // A path equal to the volume root, with or without a trailing slash, returns the tree
            // document itself.
            if (!volumeRoot.equals(path) && !(volumeRoot+"/").equals(path)) {
                // Example: "/storage/emulated/0/Download/a.txt" has root "/storage/emulated/0", so
                // "Download/a.txt" splits into "Download" and "a.txt", each looked up under the
                // previous document.
                String toPathSplit = path.substring(volumeRoot.length() + 1);
                String[] paths = toPathSplit.split("\\/" );
                for (int i = 0; i < paths.length; i++) {
                    DocumentFile f = result.findFile(paths[i]);
                    if (f == null) {
                        // A missing segment becomes a directory unless it is the last one and
                        // createDirectory is false; then it becomes a file with MIME type "image".
                        if (i >= paths.length - 1 && !createDirectory) {
                            f = result.createFile("image", paths[i]);
                        } else {
                            f = result.createDirectory(paths[i]);
                        }
                    }
                    result = f;
                }

            }
        }catch (Exception e){
            e.printStackTrace();
            // Any exception in the walk erases all saved storage grants, so later checkPermission
            // calls prompt again. The document reached before the failure is still returned.
            ArrayList<StorageInfo> list=new ArrayList<>();
            StorageInfo.saveStorageInfos(list);
        }


        return result;
    }

    /**
     * Converts milliseconds to whole seconds, e.g. 5999 ms gives 5.
     */
    public static long getFileLastModifiedTime(String path){
        DocumentFile file = DocumentFile.fromFile(new File(path));
        return file.lastModified()/1000;
    }

    /**
     * Resolved with createDirectory true, so a missing path is created as directories before
     * listing. Null covers a non-directory, an empty directory and an unresolved path alike.
     */
    public static String[] getFileList(String path){
        DocumentFile df=getDocumentFile(path, true);
        if (df==null) {
            return null;
        }
        String[] files=null;
        if(df.isDirectory()){
            DocumentFile[] List= df.listFiles();
            if(List.length>0){
                files=new String[List.length];
                for (int i= 0; i< List.length; ++i){
                    files[i]= List[i].getName();
                }
                return files;
            }
            else
                return null;
        }
        else {
            return null;

        }
    }


    public static long getFileSize(String path) {
        DocumentFile file = DocumentFile.fromFile(new File(path));
        return file.length();
    }

    public static long getFreeBytes(String path){
        if (!isExist(path)) {
            return 0L;
        }
        StatFs statFs = new StatFs(path);
        return statFs.getFreeBytes();
    }

    /**
     * Cuts at the last slash: "/a/b/c" gives "/a/b". The path must contain a slash, or substring
     * throws on the -1 index.
     */
    public static String getParent(String path) {
        return path.substring(0,path.lastIndexOf('/'));
    }

    public static long getTotalBytes(String path){
        if (!isExist(path)) {
            return 0L;
        }
        StatFs statFs = new StatFs(path);
        return statFs.getTotalBytes();
    }

    public static boolean isDirectory(String path) {
        DocumentFile file = DocumentFile.fromFile(new File(path));
        return file.isDirectory();
    }

    /**
     * Checks the plain filesystem path, not the tree grant.
     */
    public static boolean isExist(String path) {
        DocumentFile file = DocumentFile.fromFile(new File(path));
        return file.exists();
    }

    /**
     * The path already exists, so every segment is found and nothing is created; canRead is then
     * asked of the granted document.
     */
    public static boolean isReadable(String path){
        if(! isExist(path)){
            return false;
        }
        DocumentFile df=getDocumentFile(path,isDirectory(path));
        if (df==null) {
            return false;
        }
        return df.canRead();
    }

    public static boolean isValidFilename(String fileName) {
        if (FILENAME_REGEX.matcher(fileName).find()) {
            return false;
        }
        if (".".equals(fileName) || "..".equals(fileName)) {
            return false;
        }
        return true;
    }

    public static boolean isWritable(String path) {
        if (! isExist(path)) {
            return false;
        }
        DocumentFile df=getDocumentFile(path,isDirectory(path));
        if (df==null) {
            return false;
        }
        return df.canWrite();
    }

    /**
     * Skips offset bytes, then does one read of up to length bytes into src from index 0. Fewer
     * bytes than asked can come back, and -1 at end of data is returned as is. A null document
     * throws NullPointerException, which the catch turns into 0 like any other failure.
     */
    public static int readFileData(String path, byte [] src, int length, int offset) {
        if (length<=0){
            return 0;
        }
        InputStream in = null;
        int nread=0;
        try{
            DocumentFile df=getDocumentFile(path,false);
            if (df==null) {
                throw null;

            }

            in = StorageInfo.getContext().getContentResolver().openInputStream(df.getUri());
            if (in != null) {
                // skip may move fewer bytes than asked, so it loops until the whole offset is
                // consumed.
                long skipnum = offset;
                while (skipnum > 0) {
                    long skipped=in.skip(skipnum);
                    if (skipped==-1) {
                        throw new RuntimeException(path + ": unexpected EOF");
                    }
                    skipnum -= skipped;
                }
                nread = in.read(src,0,length);
            }
        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }finally {
            try{
                in.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return nread;
    }

    public static boolean renameFile(String from, String to){
        // A destination containing "/.Trash" deletes the source and returns true whatever the
        // delete result.
        if (to.indexOf("/.Trash")!= -1) {
            deleteFile(from);
            return true;
        }
        if (isDirectory(from)) {
            DocumentFile df=getDocumentFile(from,true);
            // Same parent means a plain rename: "/s/a/old" to "/s/a/new" renames the document to
            // "new".
            if (getParent(from).equals(getParent(to))) {
               return df.renameTo(to.substring(getParent(to).length()+1));
            } else {
                // Creates the destination chain, then moves subdirectories recursively and copies
                // files. The source is deleted only if every child succeeded; on failure the
                // partial copy stays.
                getDocumentFile(to,true);
                DocumentFile[] List= df.listFiles();
                boolean ok = true;
                for (DocumentFile i:List){
                    if (i.isDirectory()){
                        ok &= renameFile(from+File.separator+i.getName(), to+File.separator+i.getName());
                    } else {
                        ok &= copyFile(from+File.separator+i.getName(), to+File.separator+i.getName());
                    }
                }
                if (!ok) {
                    return false;
                }
                deleteFile(from);
                return true;
            }
        }  else {
            // A file move is copy then delete; the delete result is not checked.
            if (!copyFile(from, to)) {
                return false;
            }
            deleteFile(from);
        }
        return true;
    }

    /**
     * Missing file and parents are created by getDocumentFile. Reports length after one full write
     * at offset. Any failure reports 0, because num is set only after write returns.
     */
    public static int writeFileData(String path, byte [] buf, int length, int offset) {
        if (length<=0){
            return 0;
        }
        OutputStream out = null;
        int num =0;
        try{
            DocumentFile df=getDocumentFile(path,false);
            if (df==null) {
                throw null;

            }
            // Mode "rw" keeps the existing contents, and the channel is positioned at offset.
            ParcelFileDescriptor pfd = StorageInfo.getContext().getContentResolver().openFileDescriptor(df.getUri(), "rw");
            if (pfd == null) {
                return 0;
            }
            // Closing this stream also closes pfd, so the close of out in finally releases the
            // descriptor.
            FileOutputStream fos = new ParcelFileDescriptor.AutoCloseOutputStream(pfd);
            out = fos;
            fos.getChannel().position(offset);

            out.write(buf, 0, length);
            num=length;
        }catch (Exception e){
            e.printStackTrace();
            return num;
        }finally {
            try{
                out.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return num;
    }



}
