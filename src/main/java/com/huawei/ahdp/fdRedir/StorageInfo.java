/*
 * Keeps the storage volumes the user has granted tree access to, and prompts for the rest. Each
 * StorageInfo pairs a volume root path with its tree URI string. The list is serialized into
 * shared preferences and reread on each lookup. init must run first: it stores the context and
 * listener, counts volumes without a saved grant, and creates the handler that shows the prompt.
 * checkPermission posts the prompt, and addStorage records a granted URI and allows the next
 * prompt.
 */
package com.huawei.ahdp.fdRedir;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.animation.DeviceIdUtils;
import android.util.Log;
import android.view.View;

import com.huawei.ahdp.core.R;
import com.huawei.ahdp.dialog.CustomAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class StorageInfo implements Serializable {

    private boolean permission;
    /**
     * path is the volume root a grant covers, or null when addStorage matched none; uri is the
     * tree URI string.
     */
    private String path, uri;
    private static Context appContext;
    public static boolean permissionChecked;
    private static PermissionListener listener;
    private static Handler handler;
    /**
     * Roots without a saved grant, counted by init and lowered by addStorage; a prompt is posted
     * only while it is above zero.
     */
    private static int volumeCount;
    /**
     * Stops a second prompt while one is pending. Only addStorage and init clear it, so cancelling
     * the prompt leaves it set.
     */
    private static boolean dialogShowing;
    
    /**
     * A URI already in the list is ignored and leaves the count and flag unchanged.
     */
    public static void addStorage(Uri uri) {
        ArrayList<StorageInfo> storageInfos = loadStorageInfos();
        ArrayList<String> volumes = getExternalStorageRoots();
        for (StorageInfo info : storageInfos) {
            if (uri.toString().equals(info.uri)) {
                Log.d("StorageInfo", "repeat uri.");
                return;
            }
        }
        StorageInfo info = new StorageInfo();
        info.uri = uri.toString();
        info.permission = true;
        
        // A primary tree URI maps to the first root, which getExternalStorageRoots puts first.
        // Otherwise a root like "/storage/ABCD-1234" becomes "/tree/ABCD-1234" and is matched as a
        // URI path prefix. A later match overwrites an earlier one, and no match leaves path null,
        // yet the entry is saved.
        if (uri.getPath().startsWith("/tree/primary")) {
            info.path = volumes.get(0);
        } else if (volumes.size() > 1) {
            for (int i = 1; i < volumes.size(); i++) {
                if (uri.getPath().startsWith(volumes.get(i).replaceFirst("/storage/", "/tree/"))) {
                    info.path = volumes.get(i);
                }
            }
        }

        storageInfos.add(info);
        saveStorageInfos(storageInfos);
        volumeCount--;
        dialogShowing=false;
    }

    /**
     * Returns true when no check is wanted, for the primary root, and for a root with a saved
     * entry; matching is exact, so path must be a volume root. Otherwise returns false and, if no
     * prompt is pending and some volume lacks a grant, posts message 1 so the handler shows the
     * dialog.
     */
    public static boolean checkPermission(String path, boolean hasPermission){
        permissionChecked=true;
        if (! hasPermission) {
            return true;
        }
        if (path.equals("/storage/emulated/0")) {// primary storage is always accepted
            return true;
        }
        ArrayList<StorageInfo> storageInfos = loadStorageInfos();
        for (StorageInfo info : storageInfos) {
            if (path.equals(info.path)) {
                return true;
            }
        }
        if (!dialogShowing) {
            dialogShowing = true;
            if (volumeCount > 0) {
                Message message = Message.obtain();
                message.what = 1;
                handler.sendMessage(message);
            }
        }
        return false;
    }

    /**
     * Paths under "/storage/emulated/0" map to that root. Other paths are cut at the first slash
     * from index 9, just past "/storage/": "/storage/ABCD-1234/Music/a.mp3" gives
     * "/storage/ABCD-1234". A bare "/storage/ABCD-1234" has no such slash and gives null.
     */
    public static String getVolumeRoot(String path) {
        if (path==null) return null;
        String root = null;
        if (path.startsWith("/storage/emulated/0")) {
            root ="/storage/emulated/0";
        } else{
            int index=path.indexOf('/',9);
            if (index>0) {
                root=path.substring(0,index);
            }
        }
        return root;
    }

    /**
     * Uses the first saved entry whose path is a prefix of the volume root; null when none
     * matches.
     */
    public static Uri getUriForPath(String path) {
        ArrayList<StorageInfo> storageInfos = loadStorageInfos();
        String volumeRoot = StorageInfo.getVolumeRoot(path);
        if (volumeRoot==null) return null;
        Uri uri = null;
        for (StorageInfo info : storageInfos) {
            if (info.path != null && volumeRoot.startsWith(info.path)) {
                uri = Uri.parse(info.uri);
                break;
            }
        }
        return uri;
    }

    public static Context getContext(){
        return appContext;
    }

    /**
     * The primary external storage directory comes first. Every other app-specific external files
     * directory is cut before "/Android/data" and canonicalized. Null entries and the primary app
     * directory are skipped.
     */
    public static ArrayList<String> getExternalStorageRoots() {
        ArrayList<String> roots = new ArrayList<>();
        roots.add(Environment.getExternalStorageDirectory().getPath());
        for (File volume : appContext.getExternalFilesDirs("external")) {
            if (volume == null || volume.equals(appContext.getExternalFilesDir("external")) ) {
                continue;
            }
            // Normally: /storage/emulated/0/Android/data/com.xxx.xxx/files
            String path = volume.getAbsolutePath();
            int index = path.lastIndexOf("/Android/data");
            if (index < 0) {
                Log.d("StorageInfo", "Unexpected external file dir: " + volume.getAbsolutePath());
            } else {
                path = volume.getAbsolutePath().substring(0, index);
                try {
                    File file = new File(path);
                    // If canonicalization fails, the uncanonical prefix is still added.
                    path = file.getCanonicalPath();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                roots.add(path);
            }
        }
        return roots;
    }

    public static ArrayList<StorageInfo> loadStorageInfos() {
        // The default for a missing key is a serialized empty list, so a first run yields an empty
        // list; a deserialization failure also returns empty.
        SharedPreferences sp = DeviceIdUtils.getPreferences(appContext, "STORAGE_INFO");
        ArrayList<StorageInfo> list = new ArrayList<>();
        try {
            String listInfo = DeviceIdUtils.serialize(list);
            list = (ArrayList<StorageInfo>)DeviceIdUtils.deserialize(sp.getString("LIST_INFO", listInfo)); 
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void init(Context context, PermissionListener inListener){
        appContext=context;
        listener = inListener;
        ArrayList<StorageInfo> storageInfos = loadStorageInfos();
        ArrayList<String> volumes = getExternalStorageRoots();
        // Each root adds one and subtracts one per saved entry with that exact path. With roots
        // primary and "/storage/ABCD-1234" and one saved entry for the latter, the count ends at
        // 1, since primary is counted too.
        volumeCount = 0;
        for (String volume : volumes) {
            for (StorageInfo info : storageInfos) {
                if (volume.equals(info.path)) {
                    volumeCount--;
                }
            }
            volumeCount++;
        }
        dialogShowing = false;
        permissionChecked=false;
        // A Handler built without a Looper binds to the calling thread's looper, so init must run
        // on a thread that has one, and the dialog appears on that thread.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    showPermissionDialog();
                }
            }
        };
    }

    /**
     * The positive button calls onGranted after the dialog closes; the negative button only closes
     * it, and touching outside does not cancel.
     */
    public static void showPermissionDialog() {
        CustomAlertDialog mPermissionDialog = new CustomAlertDialog.DefaultDialog(appContext)
                .setTitle(appContext.getString(R.string.hdp_commons_prompt))
                .setMessage(appContext.getString(R.string.grantPermisionToExternalSDCard_TipsMsg))
                .setPositiveButton(appContext.getString(R.string.hdp_commons_confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener!=null) {
                            listener.onGranted();
                        }
                    }
                })
                .setNegativeButton(appContext.getString(R.string.hdp_commons_cancel), null)
                .create();
        mPermissionDialog.setCanceledOnTouchOutside(false);
        mPermissionDialog.show();
    }

    /**
     * commit writes synchronously; if serialization fails, the editor is committed with nothing
     * changed.
     */
    public static void saveStorageInfos(ArrayList<StorageInfo> storageInfos) {
        SharedPreferences sp = DeviceIdUtils.getPreferences(appContext, "STORAGE_INFO");
        SharedPreferences.Editor e = sp.edit();
        try {
            String listInfo = DeviceIdUtils.serialize(storageInfos);
            e.putString("LIST_INFO", listInfo);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        e.commit();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("StorageInfo{");
        sb.append("uri='").append(uri).append('\'');
        sb.append(", path='").append(path).append('\'');
        sb.append(", permission=").append(permission);
        sb.append('}');
        return sb.toString();
    }

    public interface PermissionListener {
        public void onGranted();
    }
}
