/*
 * Creates WebRTC EGL wrappers, using EGL14 when the device supports it and EGL10 otherwise,
 * optionally sharing an existing context, and releases them with a null check.
 */
package com.solvidor.VxVideo;

import com.solvidor.VOIPManagerAndroid.VoXIPLogger;

import org.webrtc.EglBase;
import org.webrtc.EglBase10;
import org.webrtc.EglBase14;

public class VxVideoRendererHelper
{
	public static EglBase createEglBase()
	{
		VoXIPLogger.LogScopeEnter();

		return create(null, EglBase.CONFIG_PLAIN);
	}

	public static EglBase createEglBase(EglBase egl)
	{
		VoXIPLogger.LogScopeEnter();

		return create(egl, EglBase.CONFIG_PLAIN);
	}

	/**
	 * A shared context is used only if its class matches the chosen EGL version; a mismatch, such
	 * as an EglBase10 passed on an EGL14 device, falls through to null, so callers must check the
	 * result.
	 */
	private static EglBase create(EglBase sharedContext, int[] configAttributes)
	{

		if (EglBase14.isEGL14Supported())
		{
			if (sharedContext == null)
			{
				return new EglBase14(null, configAttributes);
			}
			else if (sharedContext instanceof EglBase14)
			{
				return new EglBase14((EglBase14.Context)sharedContext.getEglBaseContext(), configAttributes);
			}
		}
		else
		{
			if (sharedContext == null)
			{
				return new EglBase10(null, configAttributes);
			}
			else if (sharedContext instanceof EglBase10)
			{
				return new EglBase10(
					(EglBase10.Context)sharedContext.getEglBaseContext(), configAttributes);
			}
		}
		return null;
	}

	public static void releaseEglBase(EglBase egl)
	{
		VoXIPLogger.LogScopeEnter();

		if(egl != null)
		{
			egl.release();
		}
	}
}
