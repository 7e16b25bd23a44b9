/*
 * Every public entry point ends in the six-argument requestPermissions, which uses request code 1
 * unless given another. That method finds the missing permissions. If any are missing, it stores
 * the handler in a static map under a fresh id and starts PermissionActivity with the permissions,
 * the id and the code. The activity asks the system and then sorts each permission into granted,
 * denied or blocked. takeHandler removes the handler when the first answer arrives, or when the
 * activity is destroyed, so a handler gets at most one outcome.
 */
package com.huawei.ahdp.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.huawei.ahdp.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Runtime permission requests. When everything asked for is granted already the handler's
 * onGranted runs at once, on the caller's thread. Otherwise a transparent PermissionActivity asks
 * the user and hands the answer to the handler on the main thread. The rationale texts (all
 * callers pass null) are not shown.
 */
public class PermissionRequester {
    private static final String TAG = "PermissionRequester";

    private static final String EXTRA_PERMISSIONS = "permissions";

    private static final String EXTRA_HANDLER_ID = "handler_id";

    private static final String EXTRA_REQUEST_CODE = "request_code";

    private static final int DEFAULT_REQUEST_CODE = 1;

    /**
     * Handlers waiting for an answer, keyed by the id sent in the intent. Every access holds this
     * map's lock.
     */
    private static final SparseArray<PermissionHandler> PENDING = new SparseArray<PermissionHandler>();

    /**
     * Ids start at 1. The activity reads 0 when the extra is absent, and 0 matches no entry.
     */
    private static int nextHandlerId = 1;

    public static void request(Context context, String permission, String rationale, PermissionHandler handler) {
        requestPermission(context, permission, rationale, handler);
    }

    public static void requestPermission(Context context, String permission, String rationale,
            PermissionHandler handler) {
        requestPermissions(context, new String[] {permission}, rationale, null, handler);
    }

    public static void checkAndRequest(Context context, String[] permissions, String rationale, String rationaleTitle,
            PermissionHandler handler) {
        requestPermissions(context, permissions, rationale, rationaleTitle, handler);
    }

    public static void requestPermissions(Context context, String[] permissions, String rationale,
            String rationaleTitle, PermissionHandler handler) {
        requestPermissions(context, permissions, rationale, rationaleTitle, handler, DEFAULT_REQUEST_CODE);
    }

    /**
     * requestCode is the code of the system request; a negative one means the default.
     */
    public static void requestPermissions(Context context, String[] permissions, String rationale,
            String rationaleTitle, PermissionHandler handler, int requestCode) {
        // Only missing permissions decide whether to ask. The intent still carries the whole
        // array, so the result also sorts permissions that were already granted.
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Example: asking for CAMERA and RECORD_AUDIO while both are held calls onGranted directly
        // and starts no activity.
        if (missing.isEmpty()) {
            handler.onGranted();
            return;
        }
        Log.i(TAG, "request " + missing + ", code " + requestCode);
        int handlerId;
        // The id is taken and the handler stored under one lock, so two requests made at once
        // never share an id.
        synchronized (PENDING) {
            handlerId = nextHandlerId++;
            PENDING.put(handlerId, handler);
        }
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        intent.putExtra(EXTRA_HANDLER_ID, handlerId);
        // Example: a code of -5 is sent as 1, while 0 or 7 is sent unchanged.
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode < 0 ? DEFAULT_REQUEST_CODE : requestCode);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an activity, such as a service or
            // the application, requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static PermissionHandler takeHandler(int handlerId) {
        // The get and the remove happen under one lock, so whichever of onRequestPermissionsResult
        // and onDestroy runs first gets the handler and the other gets null.
        synchronized (PENDING) {
            PermissionHandler handler = PENDING.get(handlerId);
            PENDING.remove(handlerId);
            return handler;
        }
    }

    /**
     * Asks for the permissions of its intent and finishes with the answer. Closed without an
     * answer, it reports every permission as denied.
     */
    public static class PermissionActivity extends Activity {
        private String[] permissions;

        private int handlerId;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
            handlerId = getIntent().getIntExtra(EXTRA_HANDLER_ID, 0);
            // A saved state means the activity was recreated, for example after rotation. The
            // request already in progress is not sent again, and the fields are re-read from the
            // intent, which survives recreation.
            if (savedInstanceState == null) {
                ActivityCompat.requestPermissions(this, permissions,
                        getIntent().getIntExtra(EXTRA_REQUEST_CODE, DEFAULT_REQUEST_CODE));
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] asked, int[] grantResults) {
            // The handler is taken before finish, so the onDestroy that follows finds nothing and
            // reports no second, denied outcome.
            PermissionHandler handler = takeHandler(handlerId);
            finish();
            if (handler == null) {
                return;
            }
            ArrayList<String> granted = new ArrayList<String>();
            ArrayList<String> denied = new ArrayList<String>();
            ArrayList<String> blocked = new ArrayList<String>();
            // Permissions are sorted by their current state, not by grantResults. A refused
            // permission the system would still explain counts as denied; any other refused
            // permission counts as blocked.
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permission);
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    denied.add(permission);
                } else {
                    blocked.add(permission);
                }
            }
            Log.i(TAG, "granted " + granted + ", denied " + denied + ", blocked " + blocked);
            // Example: CAMERA granted and RECORD_AUDIO refused with a rationale gives
            // onGranted([CAMERA]) and then onDenied([RECORD_AUDIO]); the no-argument onGranted is
            // not called.
            if (denied.isEmpty() && blocked.isEmpty()) {
                handler.onGranted();
                return;
            }
            if (!granted.isEmpty()) {
                handler.onGranted(granted);
            }
            if (!blocked.isEmpty() && !handler.onBlocked(this, blocked)) {
                denied.addAll(blocked);
            }
            if (!denied.isEmpty()) {
                handler.onDenied(this, denied);
            }
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // During a configuration change the handler stays in the map for the new instance.
            // Otherwise, closing without an answer reports every permission as denied. After a
            // normal answer the handler is already gone, so nothing happens.
            if (!isChangingConfigurations()) {
                PermissionHandler handler = takeHandler(handlerId);
                if (handler != null) {
                    handler.onDenied(this, new ArrayList<String>(Arrays.asList(permissions)));
                }
            }
        }
    }
}
