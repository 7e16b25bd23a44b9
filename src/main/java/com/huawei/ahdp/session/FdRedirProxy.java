/*
 * Bridges file work on removable storage volumes to the storage access framework, and feeds
 * media-store file listings to LibHDP. A path on a non-primary volume is mapped by findTreeUri and
 * buildFileUri to a document URI under that volume's root tree. The user grants the persisted
 * permission on that tree after the mount receiver's dialog, and handlePermissionIntent keeps it.
 * createFile, writeFile, renameFile, deleteFile and openFd then act through the content resolver.
 * startClassify cancels any earlier run under lock and starts a worker thread with a fresh
 * ClassifyToken, which classifyAll and classifyMediaType poll while they send labelled paths. One
 * instance per process comes from getInstance.
 */
package com.huawei.ahdp.session;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.huawei.ahdp.core.R;
import com.huawei.ahdp.dialog.CustomAlertDialog;
import com.huawei.ahdp.service.LibHDP;
import com.huawei.ahdp.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FdRedirProxy {
    private static final String TAG = "FdRedirProxy";
    /**
     * Tree URI prefix of the external storage documents provider. Appending a volume name and
     * "%3A" (an encoded colon) gives that volume's root tree, e.g. ".../tree/ABCD-1234%3A".
     */
    private static final String CONTENT_PREFIX = "content://com.android.externalstorage.documents/tree/";
    /**
     * Scheme prefix carried by mount and eject data strings; it is stripped before the path is
     * passed on.
     */
    private static final String FILE_PREFIX = "file://";

    /**
     * Marker used to cut an app-specific external directory back to the root of its volume.
     */
    private static final String ANDROID_DATA_DIR = "/Android/data/";

    private static final String UTF8_CHARSET = "UTF-8";

    private static FdRedirProxy instance;

    /**
     * Application context held for the singleton's lifetime; supplies the content resolver,
     * strings and external directories.
     */
    private Context context;

    /**
     * Package-private; isClassifyDone reads it and resetClassifyDone clears it.
     */
    boolean classifyDone;

    /**
     * The grant dialog currently shown, if any. The mount handler shows a new one only while this
     * is null, and the eject handler dismisses it and clears it.
     */
    Dialog permissionDialog;

    /**
     * Kept so unregisterMediaReceiver can remove the same receiver instance.
     */
    private BroadcastReceiver mediaReceiver;

    /**
     * Guards every replacement or clearing of classifyToken in startClassify and cancelClassify.
     */
    private final Object lock = new Object();

    /**
     * Token of the most recently started classify run, or null after cancelClassify.
     */
    private ClassifyToken classifyToken;

    /**
     * Scans one file synchronously: the constructor connects, then blocks polling until a callback
     * sets scanCompleted or failed, or the wait runs out.
     */
    public static class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private MediaScannerConnection connection;

        private File file;

        /**
         * Written by scanner callbacks and polled by the constructor loop, hence volatile so the
         * loop sees the change.
         */
        private volatile boolean scanCompleted;

        private volatile boolean failed;

        public SingleMediaScanner(Context context, File file) {
            this.file = file;
            try {
                connection = new MediaScannerConnection(context, this);
                connection.connect();
                // wait up to about 5 seconds for the scan to finish
                int maxSleep = 500;
                int num = 0;
                // Exits as soon as either flag is set. Otherwise the check num++ >= 500 lets 501
                // sleeps of 10 ms pass before breaking.
                while (!scanCompleted && !failed) {
                    Thread.sleep(10L);
                    if (num++ >= maxSleep) {
                        break;
                    }
                }

            } catch (Exception e) {
                Log.e("SingleMediaScanner", "Exception: " + e.getMessage());
                failed = true;
            } finally {
                // onScanCompleted already disconnects on success, so this disconnects only after a
                // timeout or failure.
                if (!scanCompleted && connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * True only when onScanCompleted ran and disconnected without an exception before the wait
         * ended.
         */
        public boolean isScanCompleted() {
            return scanCompleted;
        }

        @Override
        public void onMediaScannerConnected() {
            try {
                // A null MIME type lets the scanner infer the type from the file extension.
                connection.scanFile(file.getCanonicalPath(), null);
            } catch (Exception e) {
                Log.e("SingleMediaScanner", "Media scanner: scan file exception: " + e.getMessage());
                failed = true;
            }
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            try {
                // Disconnects before setting the flag, so the constructor's finally block sees a
                // completed scan and does not disconnect a second time.
                connection.disconnect();
                scanCompleted = true;
            } catch (Exception e) {
                Log.e("SingleMediaScanner", "Media scanner: scan completed exception: " + e.getMessage());
                failed = true;
            }
        }
    }

    /**
     * Listens for mount and eject broadcasts. The "file" data scheme is required because these
     * intents carry a file URI, and a filter with no data scheme does not match intents that have
     * data.
     */
    public void registerMediaReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.setPriority(1000);
        intentFilter.addDataScheme("file");
        // The receiver keeps the context passed here and builds its dialog with it, not with the
        // broadcast's context.
        mediaReceiver = new MediaMountReceiver(context);
        context.registerReceiver(mediaReceiver, intentFilter);
    }

    private class MediaMountReceiver extends BroadcastReceiver {
        private Context context;

        public MediaMountReceiver(Context context) {
            this.context = context;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                String path = intent.getDataString();
                if (TextUtils.isEmpty(path)) {
                    Log.w(TAG, "FdRedir: Empty path on Media Mount event");
                    return;
                }

                Log.v(TAG, "FdRedir: Media Mounted: " + path);

                // check grant permission
                ContentResolver resolver = context.getContentResolver();
                List<UriPermission> uriPermissions = resolver.getPersistedUriPermissions();
                if (uriPermissions == null) {
                    return;
                }

                for (UriPermission permission : uriPermissions) {
                    Log.v(TAG, "FdRedir: PERM: " + permission);
                }

                File file = new File(path);
                String volumeName = file.getName();
                if (TextUtils.isEmpty(volumeName)) {
                    Log.w(TAG, "FdRedir: Failed to find volume name on Media Mount event: " + path);
                    return;
                }
                String dataPrefix = CONTENT_PREFIX + volumeName + "%3A";

                // Exact string equality, so only a grant on the volume's root tree suppresses the
                // prompt; a grant on a subfolder does not.
                for (int i = 0; i < uriPermissions.size(); i++) {
                    UriPermission permission = uriPermissions.get(i);
                    if (permission == null) {
                        continue;
                    }
                    if (dataPrefix.equals(permission.getUri().toString())) {
                        return;
                    }
                }

                // Only one prompt at a time, even when several mount events arrive before it is
                // dismissed.
                if (permissionDialog == null) {
                    Context dialogContext = this.context;
                    CustomAlertDialog dialog = new CustomAlertDialog.DefaultDialog(dialogContext).setTitle(dialogContext.getString(R.string.hdp_commons_prompt)).setMessage(dialogContext.getString(R.string.grantPermisionToExternalSDCard_TipsMsg)).setPositiveButton(dialogContext.getString(R.string.hdp_commons_confirm), new OpenDocumentTreeClickListener(FdRedirProxy.this, dialogContext, 3)).setNegativeButton(dialogContext.getString(R.string.hdp_commons_cancel), null).create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setOnDismissListener(new DialogDismissListener(FdRedirProxy.this));
                    dialog.show();
                    permissionDialog = dialog;
                }
            }

            // Not chained with else; the two actions are distinct, so at most one branch runs per
            // broadcast.
            if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
                String path = intent.getDataString();
                Log.v(TAG, "FdRedir: Media Eject: " + path);

                // 这里仅支持内置存储外的外设检查
                if (!path.startsWith(FILE_PREFIX)) {
                    return;
                }

                // The prompt belongs to a volume that may be gone, so it is closed before the path
                // is reported.
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                    permissionDialog = null;
                }
                LibHDP.hdpSendUnMountPathInfo(path.substring(FILE_PREFIX.length()));
            }
        }
    }

    /**
     * Takes an Application, so the singleton holds the application context rather than an
     * activity's.
     */
    private FdRedirProxy(Application context) {
        this.context = context;
    }

    /**
     * Synchronized, so concurrent first calls still create one instance. Later calls ignore their
     * argument.
     */
    public static synchronized FdRedirProxy getInstance(Application context) {
        if (instance == null) {
            instance = new FdRedirProxy(context);
        }
        return instance;
    }

    /**
     * Collects the storage roots of the volumes that hold the app's external files directories.
     *
     * @param isExcludeReserved skip the primary external storage
     * @param paths             receives the volume root paths
     */
    public void collectVolumePaths(boolean isExcludeReserved, ArrayList<String> paths) {
        // Returns one directory per volume; an entry is null when its volume is not available,
        // hence the null checks below.
        File[] files = context.getExternalFilesDirs("external");
        if (files == null) {
            return;
        }

        String internalPath = Environment.getExternalStorageDirectory().getPath();
        for (int i = 0; i < files.length; i++) {
            if (files[i] == null) {
                continue;
            }

            String name = files[i].getPath();
            // "/storage/ABCD-1234/Android/data/<pkg>/files/external" becomes "/storage/ABCD-1234".
            // An index of 0 or -1 (no marker, or marker at the start) is skipped.
            int index = name.lastIndexOf(ANDROID_DATA_DIR);
            if (index <= 0) {
                continue;
            }

            name = name.substring(0, index);
            // The primary volume is recognised by equality with
            // Environment.getExternalStorageDirectory.
            if (isExcludeReserved) {
                if (!name.equals(internalPath)) {
                    paths.add(name);
                }
            } else {
                paths.add(name);
            }
        }
    }

    /**
     * Handles the result of a document-tree pick. If the returned URI equals the root tree of a
     * removable volume, it persists write and then read permission and returns. If no volume
     * matches or a grant fails, it shows a failure dialog. If there are no removable volumes or no
     * result, it returns silently.
     */
    public void handlePermissionIntent(Context context, Intent result) {
        ArrayList<String> volumePaths = new ArrayList<>();
        collectVolumePaths(true, volumePaths);
        if (volumePaths.isEmpty() || result == null) {
            return;
        }

        Uri uri = result.getData();
        if (uri == null) {
            Log.e(TAG, "FdRedir: can not get granted uri");
            return;
        }

        for (int i = 0; i < volumePaths.size(); i++) {
            String path = volumePaths.get(i);
            if (!path.contains(("/"))) {
                continue;
            }
            File file = new File(path);
            String volumeName = file.getName();
            if (TextUtils.isEmpty(volumeName)) {
                Log.w(TAG, "FdRedir: Failed to find volume name on verify permission: " + path);
                continue;
            }

            // Same root-tree form the mount receiver checks, so a grant kept here suppresses later
            // prompts for that volume.
            String chkuri = CONTENT_PREFIX + volumeName + "%3A";
            if (chkuri.equals(uri.toString())) {
                ContentResolver cr = this.context.getContentResolver();
                try {
                    // Write is taken first. If read then fails, the write grant is released, so no
                    // half grant stays persisted.
                    cr.takePersistableUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (SecurityException e) {
                    Log.e(TAG, "FdRedir: Failed to grant write uri permission on: " + path);
                    e.printStackTrace();
                    // Leaving the loop falls through to the failure dialog below.
                    break;
                }
                try {
                    cr.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    return;
                } catch (SecurityException e) {
                    Log.e(TAG, "FdRedir: Failed to grant write uri permission on: " + path);
                    e.printStackTrace();
                    cr.releasePersistableUriPermission(uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    break;
                }
            }
        }

        // Reached when no volume matched or a grant failed; only a successful grant returns
        // earlier.
        CustomAlertDialog dialog = new CustomAlertDialog.DefaultDialog(context).setTitle(context.getString(R.string.hdp_commons_prompt)).setMessage(context.getString(R.string.grantPermisionToExternalSDCard_TipsFaidedMsg)).setPositiveButton(context.getString(R.string.hdp_commons_ok), null).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public boolean isClassifyDone() {
        return classifyDone;
    }

    /**
     * Creates a file or directory on a removable volume through the storage access framework.
     *
     * @param path        full path of the new entry
     * @param serviceType "file" or "dir"
     * @return whether the entry was created
     */
    public boolean createFile(String path, String serviceType) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        String[] volumeName = new String[1];
        // volumeName[0] receives the volume root, e.g. "/storage/ABCD-1234". volumeUri is that
        // volume's root document URI; null means the path is not on a removable volume.
        Uri volumeUri = findTreeUri(path, volumeName);
        if (volumeUri == null) {
            return false;
        }

        // 如果是创建根目录立刻返回成功
        if (path.equals(volumeName[0] + "/")) {
            Log.w(TAG, "FdRedir: Create File: create root directory.");
            return true;
        }

        String parent;
        String name;
        // 文件夹路径
        if (path.endsWith("/")) {
            if ("file".equals(serviceType)) {
                Log.w(TAG, "FdRedir: Create File: expect file path, actual type is directory: " + path);
                return false;
            }

            // Searching from length-2 skips the trailing slash. "/storage/ABCD-1234/a/b/" gives
            // parent "/a", taken after the 18-character volume root.
            int off = path.lastIndexOf('/', path.length() - 2);
            if (off == -1) {
                Log.w(TAG, "FdRedir: Create File: Failed to determine filename: " + path);
                return false;
            }

            parent = path.substring(volumeName[0].length(), off);
            name = path.substring(off + 1);

        } else {
            // "/storage/ABCD-1234/a/f.txt" gives parent "/a" and name "f.txt". A top-level
            // "/storage/ABCD-1234/f.txt" gives an empty parent, so the root URI is used as is.
            int off = path.lastIndexOf('/');
            if (off == -1) {
                Log.w(TAG, "FdRedir: Create File: Failed to determine filename: " + path);
                return false;
            }

            parent = path.substring(volumeName[0].length(), off);
            name = path.substring(off + 1);
        }

        if (!TextUtils.isEmpty(parent)) {
            try {
                // URLEncoder turns spaces into '+', which is replaced with %20. '/' becomes %2F,
                // so the whole relative path becomes part of one document id appended to the root
                // id.
                String docId = URLEncoder.encode(parent, UTF8_CHARSET).replaceAll("\\+", "%20");
                volumeUri = Uri.parse(volumeUri.toString() + docId);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            }
        }

        if ("file".equals(serviceType)) {
            String mime = "*/*";
            Uri fileUri;
            try {
                // A null URI or any provider exception counts as failure.
                fileUri = DocumentsContract.createDocument(context.getContentResolver(), volumeUri, mime, name);
                if (fileUri != null) {
                    return true;

                } else {
                    return false;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        } else if ("dir".equals(serviceType)) {
            // The MIME type DocumentsContract uses for directories.
            String mime = "vnd.android.document/directory";
            Uri dirUri;
            try {
                dirUri = DocumentsContract.createDocument(context.getContentResolver(), volumeUri, mime, name);
                if (dirUri != null) {
                    return true;

                } else {
                    return false;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        // Any serviceType other than "file" or "dir" creates nothing.
        return false;
    }

    /**
     * Maps a full path to a document URI by appending the encoded path relative to the volume
     * root. "/storage/ABCD-1234/a b/f.txt" gives document id "ABCD-1234:a b/f.txt", encoded as
     * "ABCD-1234%3Aa%20b%2Ff.txt".
     */
    private Uri buildFileUri(String path) {
        String[] volumeName = new String[1];
        Uri volumeUri = findTreeUri(path, volumeName);
        if (volumeUri == null) {
            return null;
        }

        Uri fileUri = null;
        try {
            String docId = URLEncoder.encode(path.substring((volumeName[0] + "/").length()), UTF8_CHARSET).replaceAll("\\+", "%20");
            fileUri = Uri.parse(volumeUri.toString() + docId);
        } catch (Exception e) {
            Log.e(TAG, "FdRedir: Failed to find target file uri: " + path);
            e.printStackTrace();
            return null;
        }

        return fileUri;
    }

    /**
     * Finds the document uri of the removable volume root that contains the path.
     *
     * @param path       full path on the volume
     * @param volumeName receives the volume root path
     * @return the root document uri, or null
     */
    private Uri findTreeUri(String path, String[] volumeName) {
        File[] files = context.getExternalFilesDirs("external");
        if (files == null || files.length == 0) {
            Log.w(TAG, "Delete File: can not find external storage.");
            return null;
        }

        String internalPath = Environment.getExternalStorageDirectory().getPath();
        String name;
        for (int i = 0; i < files.length; i++) {
            if (files[i] == null) {
                continue;
            }
            name = files[i].getPath();
            if (TextUtils.isEmpty(name)) {
                continue;
            }

            // Same cut to the volume root as in collectVolumePaths.
            int index = name.lastIndexOf(ANDROID_DATA_DIR);
            if (index <= 0) {
                continue;
            }

            name = name.substring(0, index);
            // The primary volume is skipped, so paths in internal storage yield null.
            if (name.equals(internalPath)) {
                continue;
            }
            // Matching on name plus "/" keeps "/storage/AB" from claiming "/storage/ABC/x".
            if (!path.startsWith(name + "/")) {
                continue;
            }

            index = name.lastIndexOf("/");
            if (index == -1) {
                Log.w(TAG, "Failed to get volume name: " + name);
                return null;
            }
            String volumeSide = name.substring(index + 1);

            Uri volumeUri = null;
            try {
                // The tree URI for this volume, matching the form of the persisted grant.
                volumeUri = Uri.parse(CONTENT_PREFIX + volumeSide + "%3A");
            } catch (NullPointerException e) {
                e.printStackTrace();
                return null;
            }
            volumeName[0] = name;
            // The root document is built under the tree URI so that access goes through the
            // persisted tree grant. Its id is the tree id, e.g. "ABCD-1234:".
            return DocumentsContract.buildDocumentUriUsingTree(volumeUri, DocumentsContract.getTreeDocumentId(volumeUri));
        }

        // No removable volume root is a prefix of the path.
        return null;
    }

    /**
     * Writes buff at offset through the document provider, without truncating, so chunks of one
     * file land side by side. buffSz is narrowed to int, so it must fit in an int and not exceed
     * buff.length. Returns true only when write and the stream open succeed without IOException.
     */
    public boolean writeFile(String path, byte[] buff, long offset, long buffSz) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        Uri fileUri = buildFileUri(path);
        if (fileUri == null) {
            Log.e(TAG, "FdRedir: Failed to open file to write data: " + path);
            return false;
        }

        FileOutputStream is = null;
        try {
            is = new ParcelFileDescriptor.AutoCloseOutputStream(context.getContentResolver().openFileDescriptor(fileUri, "rw"));
            // Moves the shared file position, so the write starts at offset.
            is.getChannel().position(offset);
            is.write(buff, 0, (int) buffSz);

        } catch (IOException e) {
            e.printStackTrace();
            return false;

        } finally {
            if (is != null) {
                try {
                    // Closing the auto-close stream also closes the underlying
                    // ParcelFileDescriptor; a failure here is logged and does not change the
                    // result.
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * Must follow registerMediaReceiver on the same context; unregisterReceiver throws
     * IllegalArgumentException for a receiver it does not hold.
     */
    public void unregisterMediaReceiver(Context context) {
        context.unregisterReceiver(mediaReceiver);
    }

    /**
     * Cancellation flag for one classify run. Volatile, so a cancel from another thread is seen by
     * the worker's polling.
     */
    public class ClassifyToken {
        private volatile boolean cancelled = false;

        public boolean isCancelled() {
            return cancelled;
        }

        public void cancel() {
            cancelled = true;
        }
    }

    /**
     * Sends the files of one media collection to the classify list.
     *
     * @param uri       media collection uri
     * @param type      0 picture, 1 media, 2 video
     * @param posfix    file suffixes of the type
     * @param isCloud   also send files on removable volumes
     * @param cfyTocken cancel token
     */
    private void classifyMediaType(Uri uri, int type, String[] posfix, boolean isCloud, ClassifyToken cfyTocken) {
        if (uri == null) {
            return;
        }
        if (posfix.length == 0) {
            Log.e(TAG, "FdRedir: Get uri data error on file surfix");
            for (String suffix : posfix) {
                Log.e(TAG, "FdRedir: Get uri data error on file surfix: " + suffix);
            }
            return;
        }

        String reppath;
        // The type only picks the label string put in front of each path; an unknown type returns
        // before any query.
        if (type == 0) {
            reppath = context.getString(R.string.classifiedFileType_picture);
        } else if (type == 1) {
            reppath = context.getString(R.string.classifiedFileType_media);
        } else if (type == 2) {
            reppath = context.getString(R.string.classifiedFileType_video);
        } else {
            Log.e(TAG, "FdRedir: unknown file type: " + type);
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        String[] fields = { MediaStore.MediaColumns.DATA };
        // No selection, so every row of the collection is visited, and only the DATA column is
        // read.
        Cursor cursor = contentResolver.query(uri, fields, null, null, null);
        if (null != cursor && cursor.moveToFirst()) {
            do {
                // Polled once per row, so a cancel stops the scan after at most the current row.
                if (cfyTocken != null && cfyTocken.isCancelled()) {
                    break;
                }
                int idx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (idx < 0) {
                    continue;
                }
                String value = cursor.getString(idx);
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                // When isCloud is false, a file is dropped if its path starts with any removable
                // volume root; the list of roots is rebuilt for each row.
                if (!isCloud) {
                    // skip files that lie on removable volumes
                    boolean onRemovableVolume = false;
                    ArrayList<String> volumePaths = new ArrayList<>();
                    collectVolumePaths(true, volumePaths);
                    for (int i = 0; i < volumePaths.size(); i++) {
                        String volumePath = volumePaths.get(i);
                        if (!TextUtils.isEmpty(volumePath) && value.startsWith(volumePath)) {
                            onRemovableVolume = true;
                            break;
                        }
                    }
                    if (onRemovableVolume) {
                        continue;
                    }
                }
                // Sent as "<label>_<path>", e.g. the picture label followed by
                // "_/storage/emulated/0/DCIM/a.jpg".
                LibHDP.sendClassifyFile(reppath + "_" + value, true);
            } while (cursor.moveToNext());
        }

        // Also reached after a cancel breaks the loop, so the cursor is closed either way.
        if (null != cursor) {
            cursor.close();
        }
    }

    /**
     * Sends the type list and a base path, then document, apk and archive files from the Files
     * collection, then images, audio and video through classifyMediaType. The token is checked
     * between stages and within each row loop.
     */
    static boolean classifyAll(FdRedirProxy fdr, boolean isCloud, ClassifyToken cfyTocken) {
        // try to get a path to put file redirection informations.
        String path = fdr.context.getString(R.string.firstPathOfClassifiedPath);
        // While a directory exists at path, a suffix is appended cumulatively: "P" becomes "P_0",
        // then "P_0_1", and so on. The loop stops at the first name that is not a directory.
        int i = 0;
        for (; i < 1000; i++) {
            if (TextUtils.isEmpty(path)) {
                break;
            }
            File file = new File(path);
            if (file.isDirectory()) {
                path += "_" + i;
            } else {
                break;
            }
        }
        // After 1000 directories in a row, it falls back to the unsuffixed name.
        if (i == 1000) {
            path = fdr.context.getString(R.string.firstPathOfClassifiedPath);
        }

        // Entries are "picture_<label>", "media_<label>" and so on. A type whose label is empty is
        // left out; if every label is empty, nothing is sent.
        ArrayList<String> list = new ArrayList<String>();
        String str = "";
        str = fdr.context.getString(R.string.classifiedFileType_picture);
        if (!TextUtils.isEmpty(str)) {
            list.add("picture_" + str);
        }
        str = fdr.context.getString(R.string.classifiedFileType_media);
        if (!TextUtils.isEmpty(str)) {
            list.add("media_" + str);
        }
        str = fdr.context.getString(R.string.classifiedFileType_video);
        if (!TextUtils.isEmpty(str)) {
            list.add("video_" + str);
        }
        str = fdr.context.getString(R.string.classifiedFileType_doc);
        if (!TextUtils.isEmpty(str)) {
            list.add("doc_" + str);
        }
        str = fdr.context.getString(R.string.classifiedFileType_zip);
        if (!TextUtils.isEmpty(str)) {
            list.add("zip_" + str);
        }
        str = fdr.context.getString(R.string.classifiedFileType_apk);
        if (!TextUtils.isEmpty(str)) {
            list.add("apk_" + str);
        }
        if (list.isEmpty()) {
            return false;
        }
        // The type list goes out before the base path (flag false) and before any file (flag
        // true).
        LibHDP.sendClassifyTypeList(list);
        LibHDP.sendClassifyFile(path, false);

        // 从sdcard跟路径开始排除以下路径的文件
        String ext = Environment.getExternalStorageDirectory().getPath();
        if (TextUtils.isEmpty(ext)) {
            return false;
        }
        String[] posValues = { ANDROID_DATA_DIR, "/DCIM/.thumbnails/", "/Huawei/Sns/msg/", "/Huawei/Themes/.cache/", "/news_article/", "/Recordings/" };

        // Prefixes each excluded directory with the primary root, e.g.
        // "/storage/emulated/0/Android/data/".
        for (i = 0; i < 6; i++) {
            posValues[i] = ext + posValues[i];
        }

        String[] extend = { ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".apk", ".zip", ".rar", ".tar", ".gz" };
        // Builds "(_data LIKE '%.doc' or ... _data LIKE '%.gz'  ) and _data not LIKE
        // '<root>/Android/data/%' and ...". SQLite LIKE ignores ASCII case, so ".DOC" also
        // matches, and lowerName below handles it the same way.
        String where = "(";
        for (i = 0; i < 11; i++) {
            where += MediaStore.MediaColumns.DATA + " LIKE '%";
            where += extend[i];
            where += "' ";
            if ((i + 1) < 11) {
                where += "or ";
            } else {
                where += " ) ";
            }
        }
        for (i = 0; i < 6; i++) {
            where += "and ";
            where += MediaStore.MediaColumns.DATA + " not LIKE '";
            where += posValues[i];
            where += "%' ";
        }

        ContentResolver cr = fdr.context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] value = { MediaStore.MediaColumns.DATA };

        Cursor cursor = cr.query(uri, value, where, null, null);
        if (null != cursor && cursor.moveToFirst()) {
            do {
                if (cfyTocken != null && cfyTocken.isCancelled()) {
                    break;
                }
                String fullName = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                fullName = new String(fullName.getBytes(StandardCharsets.UTF_8));
                if (TextUtils.isEmpty(fullName)) {
                    continue;
                }
                // Extensions 0 to 5 (.doc to .pptx) give 3, index 6 (.apk) gives 4, and 7 to 10
                // (.zip to .gz) give 5. Anything else stays -1 and is skipped. The counter i is
                // reused here.
                int type = -1;
                if (!TextUtils.isEmpty(fullName)) {
                    String lowerName = fullName.toLowerCase();
                    boolean isDoc = false;
                    for (i = 0; i < 6; i++) {
                        if (lowerName.endsWith(extend[i])) {
                            isDoc = true;
                            break;
                        }
                    }
                    if (isDoc) {
                        type = 3;
                    } else if (lowerName.endsWith(extend[6])) {
                        type = 4;
                    } else {
                        isDoc = false;
                        for (i = 7; i < 11; i++) {
                            if (lowerName.endsWith(extend[i])) {
                                isDoc = true;
                                break;
                            }
                        }
                        if (isDoc) {
                            type = 5;
                        }
                    }
                }

                String filename = "";
                switch (type) {
                case 3:
                    filename = fdr.context.getString(R.string.classifiedFileType_doc);
                    break;
                case 4:
                    filename = fdr.context.getString(R.string.classifiedFileType_apk);
                    break;
                case 5:
                    filename = fdr.context.getString(R.string.classifiedFileType_zip);
                    break;
                default:
                    filename = "";
                    Log.v(TAG, "Unsupport file type: " + fullName);
                    break;
                }
                if (TextUtils.isEmpty(filename)) {
                    continue;
                }
                // Same "<label>_<path>" form as the media collections.
                filename = filename + "_" + fullName;

                LibHDP.sendClassifyFile(filename, true);
            } while (cursor.moveToNext());
        }

        if (null != cursor) {
            cursor.close();
        }

        // Checked between stages, so a cancel skips the remaining media collections.
        if (cfyTocken != null && cfyTocken.isCancelled()) {
            Log.w(TAG, "FdRedir: Obtain classify file canceled at others.");
            return false;
        }

        String[] imgPosfix = { ".bmp", ".jpg", ".jpeg", ".png", ".gif" };
        fdr.classifyMediaType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 0, imgPosfix, isCloud, cfyTocken);

        if (cfyTocken != null && cfyTocken.isCancelled()) {
            Log.w(TAG, "FdRedir: Obtain classify file canceled at picture.");
            return false;
        }
        String[] audioPosfix = { ".wav", ".aif", ".aiff", ".au", ".mp1", ".mp2", ".mp3", ".ra", ".rm", ".ram", ".mid", ".rmi", ".mod", ".s3m", ".xm", ".mtm", ".far", ".kar", ".it", ".flac" };
        fdr.classifyMediaType(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1, audioPosfix, isCloud, cfyTocken);

        if (cfyTocken != null && cfyTocken.isCancelled()) {
            Log.w(TAG, "FdRedir: Obtain classify file canceled at media.");
            return false;
        }
        String[] videoPosfix = { ".mp4", ".3gp", ".avi", ".mkv", ".wmv", ".mpg", ".vob", ".flv", ".swf", ".mov", ".xv", ".rmvb" };
        fdr.classifyMediaType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 2, videoPosfix, isCloud, cfyTocken);

        return false;
    }

    /**
     * Returns true on every path. It sends the internal storage name first and starts no worker
     * when that name is empty or read permission is missing.
     */
    public boolean startClassify() {
        String name = context.getString(R.string.internalStorageName);
        if (TextUtils.isEmpty(name)) {
            Log.w(TAG, "FdRedir: empty internal storage name.");
            return true;
        }
        LibHDP.hdpSendInternalStorageName(name);

        int permissionResult = context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionResult != PackageManager.PERMISSION_GRANTED) {
            Log.w(TAG, "FdRedir: obtain classify file info: no read permission.");
            return true;
        }
        // Under the lock, the previous run's token is cancelled and replaced, so only the newest
        // worker holds a live token. An older thread keeps running until it next polls its token.
        synchronized (lock) {
            // 如果前面没停止，req中断
            if (classifyToken != null) {
                classifyToken.cancel();
            }
            // 记录新的取消令牌
            classifyToken = new ClassifyToken();

            Thread t = new Thread(new ClassifiedFilesTask(this, classifyToken));
            t.start();
        }
        return true;
    }

    /**
     * Same parent directory: the document is renamed in place. Different parents: both paths must
     * lie on the same removable volume, and the document is moved and then renamed if its last
     * segment changes.
     */
    public boolean renameFile(String path, String newPath) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(newPath)) {
            return false;
        }

        // With a trailing slash the search starts before it, so "/x/a/b/" gives parent "/x/a", and
        // "/storage/X/a/old.txt" gives "/storage/X/a".
        int off = path.lastIndexOf('/', path.endsWith("/") ? path.length() - 2 : path.length() - 1);
        if (off == -1) {
            return false;
        }

        String parentPathA = path.substring(0, off);
        // off now points into newPath and is reused below to take the new name.
        off = newPath.lastIndexOf('/', newPath.endsWith("/") ? newPath.length() - 2 : newPath.length() - 1);
        if (off == -1) {
            return false;
        }
        String parentPathB = newPath.substring(0, off);

        if (parentPathA.equals(parentPathB)) {
            // 在相同路径修改名字
            Uri fileUri = buildFileUri(path);
            if (fileUri == null) {
                return false;
            }

            try {
                fileUri = DocumentsContract.renameDocument(context.getContentResolver(), fileUri, newPath.substring(off + 1));
                if (fileUri != null) {
                    return true;
                } else {
                    return false;
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }

        } else {
            // 在不同路径修改名字，相当于移动旧文件到新路径
            String[] volumeNameA = new String[1];
            Uri uriA = findTreeUri(path, volumeNameA);
            if (uriA == null) {
                return false;
            }

            String[] volumeNameB = new String[1];
            Uri uriB = findTreeUri(newPath, volumeNameB);
            // Compares volume roots; paths on different volumes are refused.
            if (!volumeNameA[0].equals(volumeNameB[0])) {
                Log.w(TAG, " Failed rename file: A: " + path + "(" + volumeNameA[0] + "), B: " + newPath + "(" + volumeNameB[0] + ")");
                return false;
            }

            try {
                // Relative paths, e.g. "a/old.txt" and "b/new.txt", so srcFile has document id
                // "X:a/old.txt".
                volumeNameA[0] = path.substring((volumeNameA[0] + "/").length());
                volumeNameB[0] = newPath.substring((volumeNameB[0] + "/").length());
                Uri srcFile = Uri.parse(uriA.toString() + URLEncoder.encode(volumeNameA[0], UTF8_CHARSET).replaceAll("\\+", "%20"));
                // Parent part of each relative path, e.g. "a". For a top-level file lastIndexOf is
                // -1, and Math.max makes it "", the volume root.
                volumeNameA[0] = volumeNameA[0].substring(0, Math.max(0, volumeNameA[0].lastIndexOf('/')));
                volumeNameB[0] = volumeNameB[0].substring(0, Math.max(0, volumeNameB[0].lastIndexOf('/')));

                Uri srcParentUri = Uri.parse(uriA.toString() + URLEncoder.encode(volumeNameA[0], UTF8_CHARSET).replaceAll("\\+", "%20"));
                Uri newParentUri = Uri.parse(uriB.toString() + URLEncoder.encode(volumeNameB[0], UTF8_CHARSET).replaceAll("\\+", "%20"));
                // moveDocument keeps the source name, so a rename follows when the new last
                // segment differs from the old one.
                Uri fileUri = DocumentsContract.moveDocument(context.getContentResolver(), srcFile, srcParentUri, newParentUri);
                String newName = newPath.substring(off + 1);
                if (fileUri != null && !newName.equals(path.substring(parentPathA.length() + 1))) {
                    fileUri = DocumentsContract.renameDocument(context.getContentResolver(), fileUri, newName);
                }
                if (fileUri != null) {
                    return true;
                } else {
                    return false;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    public boolean deleteFile(String target) {
        // Same path-to-document mapping as writeFile and openFd; paths off removable volumes yield
        // false.
        Uri fileUri = buildFileUri(target);
        if (fileUri == null) {
            return false;
        }

        try {
            // The provider's delete result is returned; a missing document gives false through
            // FileNotFoundException.
            boolean ret = DocumentsContract.deleteDocument(context.getContentResolver(), fileUri);
            return ret;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns a raw descriptor opened read-write, or -1 when the path is empty, not on a removable
     * volume, or cannot be opened.
     */
    public int openFd(String target) {
        if (TextUtils.isEmpty(target)) {
            return -1;
        }

        Uri uri = buildFileUri(target);
        if (uri == null) {
            Log.e(TAG, "FdRedir: Failed to get file descriptor: " + target);
            return -1;
        }

        ParcelFileDescriptor fd;
        try {
            fd = context.getContentResolver().openFileDescriptor(uri, "rw");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1;
        }

        // detachFd hands the descriptor to the caller, who must close it; the ParcelFileDescriptor
        // no longer owns it.
        return fd.detachFd();
    }

    public void resetClassifyDone() {
        this.classifyDone = false;
    }

    /**
     * Cancels and clears the current token under the lock, so a later startClassify has no stale
     * token to cancel. A running worker stops at its next token check.
     */
    public void cancelClassify() {
        synchronized (lock) {
            if (classifyToken != null) {
                Log.v(TAG, "FdRedir: Req cancel classify file redirection");
                classifyToken.cancel();
            }
            classifyToken = null;
        }
    }

    /**
     * Blocks the caller for up to about five seconds. Returns true only when the scan finished
     * within that wait; an exception or a timeout gives false.
     */
    public boolean scanMediaFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        try {
            File file = new File(path);
            SingleMediaScanner scanner = new SingleMediaScanner(context, file);
            return scanner.isScanCompleted();

        } catch (Exception e) {
            Log.e(TAG, "FdRedir: Req Media Scanner Failed: " + e.getMessage());
            return false;
        }
    }

}
