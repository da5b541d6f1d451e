/*
 * Reads the camera count and per-camera facing and orientation through the legacy
 * android.hardware.Camera API, logging each query. Every per-camera getter goes through one
 * private lookup that turns a failing info call into null, which the public methods report as -1
 * or an empty string.
 */
package com.solvidor.VxVideo;

import android.hardware.Camera;

import com.solvidor.VOIPManagerAndroid.VoXIPLogger;

public class VxVideoCameraHelper
{
	public static int getNumberOfCameras()
	{
		VoXIPLogger.LogDebug("getNumberOfCameras");

		int ret = Camera.getNumberOfCameras();

		VoXIPLogger.LogDebug("getNumberOfCameras ret=" + ret);

		return ret;
	}

	/**
	 * Fills a fresh CameraInfo for the id; any exception, such as for an id outside 0 to
	 * getNumberOfCameras()-1, is logged and returned as null instead of thrown.
	 */
	private static Camera.CameraInfo getCameraInfo(int cameraId)
	{
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

		try
		{
			Camera.getCameraInfo(cameraId, cameraInfo);
		}
		catch (Exception ex)
		{
			VoXIPLogger.LogError("getCameraInfo ERROR cameraId=" + cameraId);
			return null;
		}

		return cameraInfo;
	}

	public static int getCameraOrientation(int cameraId)
	{
		VoXIPLogger.LogDebug("getCameraOrientation cameraId=" + cameraId);

		Camera.CameraInfo cameraInfo = getCameraInfo(cameraId);

		if (cameraInfo == null)
		{
			// -1 marks a failed lookup and cannot be confused with a real orientation, which is
			// zero or positive.
			return -1;
		}

		VoXIPLogger.LogDebug("getCameraOrientation orientation=" + cameraInfo.orientation);

		return cameraInfo.orientation;
	}

	public static int getCameraFacing(int cameraId)
	{
		VoXIPLogger.LogDebug("getCameraFacing cameraId=" + cameraId);

		Camera.CameraInfo cameraInfo = getCameraInfo(cameraId);

		if (cameraInfo == null)
		{
			return -1;
		}

		VoXIPLogger.LogDebug("getCameraFacing facing=" + cameraInfo.facing);

		return cameraInfo.facing;
	}

	public static String getDeviceName(int cameraId)
	{
		VoXIPLogger.LogDebug("getDeviceName cameraId=" + cameraId);

		Camera.CameraInfo cameraInfo = getCameraInfo(cameraId);

		if (cameraInfo == null)
		{
			return "";
		}

		// For id 1 on a front camera mounted at 270 this yields "Camera 1, Facing front,
		// Orientation 270"; any facing other than front is labelled back.
		String s = 	"Camera " + cameraId +
					", Facing " + (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back") +
					", Orientation " + cameraInfo.orientation;

		return s;
	}
}
