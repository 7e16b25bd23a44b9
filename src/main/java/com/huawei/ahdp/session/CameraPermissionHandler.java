package com.huawei.ahdp.session;

import android.hardware.Camera;

import com.huawei.ahdp.model.SessionState;
import com.huawei.ahdp.permission.PermissionHandler;

/**
 * Answer to the camera permission that VmActivity asks for when the desktop enumerates cameras.
 * Once granted, the local cameras are offered to the desktop as their ids joined by ',' ("0,1"),
 * and the desktop starts one of them by its id (VmActivity.showCameraView).
 */
class CameraPermissionHandler extends PermissionHandler {
    @Override
    public void onGranted() {
        int count = Camera.getNumberOfCameras();
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < count; i++) {
            ids.append(i == 0 ? "" : ",").append(i);
        }
        SessionState.getInstance().sendCameraList(count, ids.toString());
    }
}
