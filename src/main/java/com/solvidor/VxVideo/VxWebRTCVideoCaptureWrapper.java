/*
 * Runs a WebRTC Camera1 capturer for a native capture object whose pointer is handed in once and
 * passed back with each native notification. The constructor builds a SurfaceTextureHelper on the
 * given EGL context; AllocateCamera then picks a front or back camera, reads its mounting
 * orientation from the device name and initialises the capturer with this object as observer.
 * StartCamera, ChangeCaptureFormat and StopCamera drive capture on that capturer, SwitchCamera
 * tears it down and allocates another, and DeAllocateCamera disposes it together with the texture
 * helper. Start and stop callbacks update mIsCaptureStarted and are forwarded to native code,
 * while captured frames are dropped.
 */
package com.solvidor.VxVideo;

import android.content.Context;

import com.solvidor.VOIPManagerAndroid.VoXIPLogger;

import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CapturerObserver;
import org.webrtc.EglBase;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;

public class VxWebRTCVideoCaptureWrapper implements CapturerObserver
{
	private CameraEnumerator cameraEnumerator;
	private VideoCapturer videoCapturer;

	private long nativeVideoRenderer;

	private Context applicationContext;
	private EglBase mVideoCaptureEgl;
	private SurfaceTextureHelper mSurfaceTextureHelper;

	/**
	 * The caller's last requested format before any orientation swap, replayed by SwitchCamera to
	 * restart the new camera.
	 */
	private int mRequestedWidth;
	private int mRequestedHeight;
	private int mRequestedFps;
	/**
	 * Sensor mounting angle in degrees taken from the device name; 90 or 270 makes width and
	 * height swap before each capture call.
	 */
	private int mOrientation;

	/**
	 * Changed only by the observer callbacks, so it follows what the capturer reported rather than
	 * what was requested.
	 */
	private boolean mIsCaptureStarted = false;

	/**
	 * Opaque native handle from the constructor, passed unchanged to each native notification.
	 */
	private long mAndroidVideoCapturePtr;

	public VxWebRTCVideoCaptureWrapper(
		Context applicationContext,
		EglBase videoCaptureEgl,
		long androidVideoCapturePtr
	)
	{
		VoXIPLogger.LogScopeEnter("androidVideoCapturePtr" + androidVideoCapturePtr);

		this.cameraEnumerator = new Camera1Enumerator(false);
		this.applicationContext = applicationContext;
		this.mVideoCaptureEgl = videoCaptureEgl;
		// Dereferences videoCaptureEgl, so a non-null EGL wrapper is required here; the helper
		// shares that EGL context.
		this.mSurfaceTextureHelper = SurfaceTextureHelper.create(
			"voxip.VxWebRTCVideoCaptureWrapper", mVideoCaptureEgl.getEglBaseContext());
		this.mAndroidVideoCapturePtr = androidVideoCapturePtr;

		VoXIPLogger.LogScopeExit();
	}

	//
	// end-user API
	//

	public boolean AllocateCamera(boolean withBackFacing)
	{
		// Takes the first enumerated camera with the requested facing; returns false when none
		// matches, when creation yields null, or when the enumerator or texture helper is missing,
		// which holds after DeAllocateCamera.
		VoXIPLogger.LogScopeEnter("isBack=" + withBackFacing);

		if(this.cameraEnumerator == null)
		{
			VoXIPLogger.LogError("cameraEnumerator null");
			VoXIPLogger.LogScopeExit();
			return false;
		}

		if(this.mSurfaceTextureHelper == null)
		{
			VoXIPLogger.LogError("mSurfaceTextureHelper null");
			VoXIPLogger.LogScopeExit();
			return false;
		}

		String[] deviceNames = cameraEnumerator.getDeviceNames();

		for(String name : deviceNames)
		{
			if(
				(withBackFacing && cameraEnumerator.isBackFacing(name)) ||
				(!withBackFacing && cameraEnumerator.isFrontFacing(name))
			)
			{
				VoXIPLogger.LogDebug("camera found " + name);
				videoCapturer = cameraEnumerator.createCapturer(name, null);

				if(videoCapturer == null)
				{
					VoXIPLogger.LogError("videoCapturer null");
					VoXIPLogger.LogScopeExit();
					return false;
				}

				//
				// "Camera 0, Facing back, Orientation 90"
				//

				String[] words = name.replace(",", "").split(" ");
				// For "Camera 0, Facing back, Orientation 90" commas are removed and the words
				// split, so the word after "Orientation" gives mOrientation = 90; a name without
				// that word leaves the previous value.
				for(int i = 0; i < words.length; i++)
				{
					if(words[i].equals("Orientation"))
					{
						mOrientation = Integer.parseInt(words[i + 1]);
						break;
					}
				}

				// Binds the capturer to the texture helper and registers this object as observer,
				// which must happen before any startCapture.
				videoCapturer.initialize(mSurfaceTextureHelper, applicationContext, this);
				VoXIPLogger.LogScopeExit();
				return true;
			}
		}

		VoXIPLogger.LogScopeExit();
		return false;
	}

	public boolean DeAllocateCamera()
	{
		VoXIPLogger.LogScopeEnter();

		// Calling with nothing allocated counts as success, so repeated calls return true.
		if (videoCapturer == null)
		{
			VoXIPLogger.LogWarn("videoCapturer null");
			VoXIPLogger.LogScopeExit();
			return true;
		}

		videoCapturer.dispose();
		videoCapturer = null;
		if(mSurfaceTextureHelper != null)
		{
			mSurfaceTextureHelper.dispose();
			mSurfaceTextureHelper = null;
		}
		// Only the reference is dropped; the EglBase itself is not released here, so its owner
		// must release it.
		mVideoCaptureEgl = null;

		VoXIPLogger.LogScopeExit();
		return true;
	}

	public boolean StartCamera(int width, int height, int framerate)
	{
		VoXIPLogger.LogScopeEnter(
			"width=" + width + " height=" + height + " framerate=" + framerate);

		if(videoCapturer == null)
		{
			VoXIPLogger.LogError("videoCapturer null");
			VoXIPLogger.LogScopeExit();
			return false;
		}

		// Stored unswapped so a later SwitchCamera can reapply the swap for the new camera's own
		// orientation.
		mRequestedWidth = width;
		mRequestedHeight = height;
		mRequestedFps = framerate;

		// Portrait-mounted sensor: swap the requested dimensions
		if((mOrientation == 270) || (mOrientation == 90))
		{
			// With orientation 90, a 640x480 request starts capture at 480x640.
			int save = width;
			width = height;
			height = save;
		}

		videoCapturer.startCapture(width, height, framerate);

		VoXIPLogger.LogScopeExit();

		return true;
	}

	public boolean StopCamera()
	{
		VoXIPLogger.LogScopeEnter();

		if(videoCapturer == null)
		{
			VoXIPLogger.LogError("videoCapturer null");
			VoXIPLogger.LogScopeExit();
			return false;
		}
		// The flag turns true only after onCapturerStarted(true), so a stop issued before that
		// callback is treated as already stopped.
		if (!mIsCaptureStarted)
		{
			VoXIPLogger.LogWarn("videoCapturer already stopped");
			VoXIPLogger.LogScopeExit();
			return true;
		}

		try
		{
			videoCapturer.stopCapture();
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
			VoXIPLogger.LogCritical("stopCapture InterruptedException " + e.getMessage());
			VoXIPLogger.LogScopeExit();
			return false;
		}

		VoXIPLogger.LogScopeExit();

		return true;
	}

	public boolean SwitchCamera(boolean isBack)
	{
		VoXIPLogger.LogScopeEnter("isBack=" + isBack);

		if(videoCapturer != null)
		{
			try
			{
				// An interrupted stop is only printed; the old capturer is disposed regardless.
				videoCapturer.stopCapture();
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}

			videoCapturer.dispose();
			videoCapturer = null;
		}

		// The boolean result is ignored; success is judged by videoCapturer afterwards, and the
		// method returns true even if no camera with that facing exists.
		AllocateCamera(isBack);

		if(videoCapturer != null)
		{
			// Restarts with the stored unswapped format, so the swap follows the newly parsed
			// orientation.
			StartCamera(mRequestedWidth, mRequestedHeight, mRequestedFps);
		}
		else
		{
			VoXIPLogger.LogError("videoCapturer null after allocate");
		}

		VoXIPLogger.LogScopeExit();

		return true;
	}

	public boolean ChangeCaptureFormat(int width, int height, int framerate)
	{
		VoXIPLogger.LogScopeEnter(
			"width=" + width + " height=" + height + " framerate=" + framerate);

		if(videoCapturer == null)
		{
			VoXIPLogger.LogError("videoCapturer null");
			VoXIPLogger.LogScopeExit();
			return false;
		}

		mRequestedWidth = width;
		mRequestedHeight = height;
		mRequestedFps = framerate;

		// Portrait-mounted sensor: swap the requested dimensions
		if((mOrientation == 270) || (mOrientation == 90))
		{
			int save = width;
			width = height;
			height = save;
		}

		videoCapturer.changeCaptureFormat(width, height, framerate);

		return true;
	}

	//
	// CapturerObserver callback interface
	//

	@Override
	public void onCapturerStarted(boolean success)
	{
		VoXIPLogger.LogScopeEnter("success=" + success + "mAndroidVideoCapturePtr" + mAndroidVideoCapturePtr);

		// Native code is told first, then the flag that StopCamera checks is set from the reported
		// outcome.
		nativeCapturerStarted(success, mAndroidVideoCapturePtr);

		mIsCaptureStarted = success;

		VoXIPLogger.LogScopeExit();
	}

	@Override
	public void onCapturerStopped()
	{
		VoXIPLogger.LogScopeEnter("mAndroidVideoCapturePtr=" + mAndroidVideoCapturePtr);

		nativeCapturerStoped(mAndroidVideoCapturePtr);

		mIsCaptureStarted = false;

		VoXIPLogger.LogScopeExit();
	}

	@Override
	public void onFrameCaptured(VideoFrame videoFrame)
	{
		// Frames are not forwarded from here
	}

	//
	// native methods
	//

	private native void nativeAddCaptureObserver(long videoDeviceInfoNative, long anObject);

	private native void nativeRemoveCaptureObserver(long videoDeviceInfoNative, long anObject);

	/**
	 * Receives the handle stored in mAndroidVideoCapturePtr so native code can find its capture
	 * object.
	 */
	private native void nativeCapturerStarted(boolean success, long mAndroidVideoCapturePtr);

	private native void nativeCapturerStoped(long mAndroidVideoCapturePtr);

	private native void nativeMemoryBufferFrame(byte[] data, int width, int height, int rotation, int cameraOrientation, long timeStamp, long mAndroidVideoCapturePtr);
}
