/*
 * Holds the device index of the camera in use, shared across the app; -1 means no camera is set.
 */
package com.huawei.ahdp.camera;

public class CameraState
{
	public static int cameraIndex = -1;
}
