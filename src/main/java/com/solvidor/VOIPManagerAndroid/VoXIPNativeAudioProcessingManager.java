/*
 * Tells the engine to run its own echo cancelling or noise suppression only where the platform
 * lacks that effect.
 */
package com.solvidor.VOIPManagerAndroid;

import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;

/**
 * Whether the engine's own audio processing is wanted: only where the device offers no platform
 * effect of that kind.
 */
public abstract class VoXIPNativeAudioProcessingManager {

	public static boolean shouldUseAcousticEchoCanceler() {
		// isAvailable reports whether the device offers the platform effect at all.
		return !AcousticEchoCanceler.isAvailable();
	}

	public static boolean shouldUseNoiseSuppression() {
		return !NoiseSuppressor.isAvailable();
	}
}
