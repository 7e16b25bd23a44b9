package com.huawei.ahdp.permission;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Answer of a PermissionRequester request. onGranted runs when every permission asked for is
 * granted; otherwise onGranted(list) gets the granted part, onBlocked the permissions the user
 * blocked ("don't ask again") and onDenied the refused ones.
 */
public abstract class PermissionHandler {
    /**
     * The permissions this handler stands for; for a compound handler those of its sub-handlers.
     */
    protected ArrayList<String> mPermissions = new ArrayList<String>();

    protected ArrayList<PermissionHandler> mSubHandlers;

    public PermissionHandler() {
    }

    public PermissionHandler(String[] permissions) {
        mPermissions.addAll(Arrays.asList(permissions));
    }

    public PermissionHandler(ArrayList<PermissionHandler> subHandlers) {
        mSubHandlers = subHandlers;
        for (PermissionHandler handler : subHandlers) {
            for (String permission : handler.getPermissions()) {
                if (!mPermissions.contains(permission)) {
                    mPermissions.add(permission);
                }
            }
        }
    }

    public ArrayList<String> getPermissions() {
        return mPermissions;
    }

    public abstract void onGranted();

    /**
     * The granted part when not all were granted; ignored unless a subclass uses it.
     */
    public void onGranted(ArrayList<String> grantedPermissions) {
    }

    /**
     * Passes each sub-handler the refused permissions that are its own.
     */
    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
        if (mSubHandlers == null) {
            return;
        }
        for (PermissionHandler handler : mSubHandlers) {
            ArrayList<String> own = new ArrayList<String>(handler.getPermissions());
            own.retainAll(deniedPermissions);
            if (!own.isEmpty()) {
                handler.onDenied(context, own);
            }
        }
    }

    /**
     * Returns true when the handler has dealt with the blocked permissions; with false (the
     * default) they are reported to onDenied as well.
     */
    public boolean onBlocked(Context context, ArrayList<String> blockedPermissions) {
        return false;
    }
}
