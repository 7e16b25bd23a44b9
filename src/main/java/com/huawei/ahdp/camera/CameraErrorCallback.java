/*
 * Handles errors reported by the camera of a CameraSurfaceView. A dead media server triggers the
 * view's full stopCamera() teardown of sender, encoder and camera. Any other error code is only
 * logged.
 */
package com.huawei.ahdp.camera;

import android.hardware.Camera;

import com.huawei.ahdp.utils.Log;

import common.util.text.builder.ErrorLogUtil;

class CameraErrorCallback implements Camera.ErrorCallback
{
	final CameraSurfaceView surfaceView;

	CameraErrorCallback(CameraSurfaceView surfaceView)
	{
		this.surfaceView = surfaceView;
	}

	@Override
    public void onError(int error, Camera camera)
    {
    	if (Camera.CAMERA_ERROR_SERVER_DIED == error)
    	{
    		Log.e("CamSurfaceView", ErrorLogUtil.newBuilder("Camera Media server died! cameraIndex=").append(surfaceView.cameraDeviceId).toString());

    		surfaceView.stopCamera();
    	}
    	else
    	{
    		Log.e("CamSurfaceView", "Error unknown with the camera: " + error);
        }
    }
}
