/*
 * Plays a looping incoming-call ringtone with vibration, and tears both down. All state lives in
 * static fields, so one player, one media session and one focus request are shared by every
 * caller. playRingtone first calls stopPlaying to clear any earlier ring, then sets up the player,
 * requests transient exclusive audio focus and opens a media session; stopPlaying releases them
 * again. The ringtone URI comes from getDefaultRingtoneUri, which falls back to another valid
 * ringtone when the default sits in external media storage and read permission is denied.
 */
package app.call;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static com.solvidor.infrastructure.logger.ILogger.eTag.ACTIVITIES;
import static com.solvidor.infrastructure.logger.ILogger.eTag.GENERAL;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.solvidor.VOIPManagerAndroid.DeviceSpecific;
import com.solvidor.VOIPManagerAndroid.VoXIPLogger;
import com.solvidor.infrastructure.logger.ILogger;
import com.solvidor.infrastructure.logger.Logger;

import java.io.IOException;

public abstract class RingtonePlayer {
	/**
	 * Null whenever nothing is ringing; stopPlaying releases it and clears the field.
	 */
	private static MediaPlayer mediaPlayer;
	private static MediaSessionCompat mediaSession;
	private static AudioFocusRequest audioFocusRequest;
	/**
	 * Matched with contains rather than a prefix test, so it is found anywhere in the URI string.
	 */
	private static final CharSequence EXTERNAL_MEDIA_PREFIX = "content://media/external/";

	/**
	 * A rawFileId of 0 plays the resolved default ringtone; any other value plays that raw
	 * resource, but uri must still be non-null for any sound to play.
	 */
	public static void playRingtone(Context context, int rawFileId) {
		Logger.get().debug(ACTIVITIES, "DefaultRingtonePlayer:PlaySound() invoked");
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		Uri uri = getDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);

		// Sound plays only in normal ringer mode (or when the DeviceSpecific check is true) and
		// only if a ringtone URI was found; vibration is decided separately below.
		if ((audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL || DeviceSpecific.isHTCOneX()) && uri != null) {
			Logger.get().debug("DefaultRingtonePlayer:PlaySound() RINGER_MODE_NORMAL");
			// stopPlaying releases and nulls any old player, so the next line always creates a
			// fresh instance.
			stopPlaying(context);
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
			}

			AssetFileDescriptor afd = null;
			try {
				Logger.get().debug(ACTIVITIES, "DefaultRingtonePlayer:PlaySound() setDataSource resId:" + rawFileId);
				if (rawFileId == 0) {
					mediaPlayer.setDataSource(context, uri);
				} else {
					afd = context.getResources().openRawResourceFd(rawFileId);
					mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				}
				Logger.get().debug(ACTIVITIES, "DefaultRingtonePlayer:PlaySound() setDataSource");
				// The stream type and looping are set before prepare, because MediaPlayer needs
				// its stream type before it is prepared.
				audioManager.setMode(AudioManager.MODE_RINGTONE);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
				Logger.get().debug(ACTIVITIES, "DefaultRingtonePlayer:PlaySound() setAudioStreamType");
				mediaPlayer.setLooping(true);
				Logger.get().debug(ACTIVITIES, "DefaultRingtonePlayer:PlaySound() setLooping");
				mediaPlayer.prepare();
				Logger.get().debug(ACTIVITIES, "DefaultRingtonePlayer:PlaySound() prepare");
				mediaPlayer.start();
				Logger.get().debug(ACTIVITIES, "DefaultRingtonePlayer:PlaySound() start");
				// Focus and session are set up only after start succeeds; an IOException in an
				// earlier step skips them and leaves the player unstarted.
				requestAudioFocus(audioManager);
				startMediaSession(context);
			} catch (IOException e) {
				Logger.get().debug(ACTIVITIES, "DefaultRingtonePlayer:PlaySound() IOException" + e);
				e.printStackTrace();
			} finally {
				// The raw-resource descriptor is closed whether or not setup succeeded; it stays
				// null on the default-URI path.
				if (afd != null) {
					try {
						afd.close();
					} catch (IOException ex) {
						VoXIPLogger.LogError("DefaultRingtonePlayer: IOException: " + ex.getMessage());
					}
				}
			}

			// Speakerphone is turned on even when setup threw, and stays on until stopPlaying.
			audioManager.setSpeakerphoneOn(true);
		} else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			Logger.get().debug(ACTIVITIES, "DefaultRingtonePlayer:PlaySound() RINGER_MODE_SILENT");
		}

		// The ringer mode is read again here, so in normal mode vibration still runs when sound
		// was skipped because no URI was found.
		if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE
				|| audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			// Starts at once, buzzes 400 ms, then pauses 600 ms. Repeat index 0 loops the pattern
			// until stopPlaying cancels it, so normal mode both rings and vibrates.
			long[] patternVibrate = {0, 400, 600};
			Logger.get().debug(ACTIVITIES, "DefaultRingtonePlayer:PlaySound() start vibrate");
			vibrator.vibrate(patternVibrate, 0);
		}
	}

	/**
	 * Resolution order: the actual default for ringtoneType if isRingtoneAccessible accepts it,
	 * otherwise getValidRingtoneUri. A null default is returned with no fallback, and a
	 * SecurityException anywhere in the try also falls back to getValidRingtoneUri.
	 */
	public static Uri getDefaultRingtoneUri(Context context, int ringtoneType) {
		Logger.get().debug(ACTIVITIES, "DefaultRingtonePlayer:getActualDefaultRingtoneUriStatic() invoked");
		Uri defaultRingtoneUri;
		try {
			defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, ringtoneType);
			if (defaultRingtoneUri != null) {
				if (isRingtoneAccessible(defaultRingtoneUri, context)) {
					Logger.get().debug(ILogger.eTag.GENERAL, "DefaultRingtonePlayer:getActualDefaultRingtoneUriStatic() try block. Returning default uri");
					return defaultRingtoneUri;
				}

				defaultRingtoneUri = RingtoneManager.getValidRingtoneUri(context);
				Logger.get().debug(ILogger.eTag.GENERAL, "DefaultRingtonePlayer:getActualDefaultRingtoneUriStatic() try block. Returning some valid ringtone uri");
				return defaultRingtoneUri;
			}

			Logger.get().debug(ILogger.eTag.GENERAL, "DefaultRingtonePlayer:getActualDefaultRingtoneUriStatic() try block. Default ringtone is null. returning.");
			// A null default is returned as is, so playRingtone plays no sound and only vibrates
			// if the ringer mode allows it.
			return defaultRingtoneUri;
		} catch (SecurityException securityException) {
			defaultRingtoneUri = RingtoneManager.getValidRingtoneUri(context);
			Logger.get().debug(GENERAL, "DefaultRingtonePlayer:getActualDefaultRingtoneUriStatic() catch block. Returning some valid ringtone uri");
		}
		return defaultRingtoneUri;
	}

	private static boolean isInExternalStorage(Uri ringtoneUri) {
		Logger.get().debug(ACTIVITIES, "DefaultRingtonePlayer:isInExternalStorage() invoked");
		return ringtoneUri.toString().contains(EXTERNAL_MEDIA_PREFIX);
	}

	public static boolean isRingtoneAccessible(Uri uri, Context context) {
		Logger.get().debug(ACTIVITIES, "DefaultRingtonePlayer:isRingtoneInAccessibleStorage() invoked");
		// This flag is true when the permission check returns PERMISSION_DENIED.
		boolean isExternalMediaStorageGranted = androidx.core.content.ContextCompat.checkSelfPermission(context, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED;
		if (isExternalMediaStorageGranted) {
			if (isInExternalStorage(uri)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Deactivates the session before releasing it, then nulls the field so startMediaSession can
	 * create a new one later.
	 */
	private static void releaseMediaSession() {
		if (mediaSession != null) {
			Logger.get().debug(ACTIVITIES, "DefaultRingtonePlayer:releaseMediaSession()");
			mediaSession.setActive(false);
			mediaSession.release();
			mediaSession = null;
		}
	}

	/**
	 * Each call replaces the stored request, so stopPlaying abandons only the most recent one.
	 */
	protected static void requestAudioFocus(AudioManager audioManager) {
		AudioAttributes attr = (new AudioAttributes.Builder()).setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build();
		audioFocusRequest = (new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE))
				.setAudioAttributes(attr)
				.build();
		audioManager.requestAudioFocus(audioFocusRequest);
	}

	/**
	 * Does nothing if a session already exists. It builds the session from the application
	 * context, so it does not hold the caller's context.
	 */
	static void startMediaSession(Context context) {
		if (mediaSession != null) {
			return;
		}

		Logger.get().debug(ACTIVITIES, "DefaultRingtonePlayer:startMediaSession() creating");

		Context applicationContext = context.getApplicationContext();
		mediaSession = new MediaSessionCompat(applicationContext, "IncomingCallRingtone");

		// Local playback on STREAM_RING ties the session to the ring stream.
		mediaSession.setPlaybackToLocal(AudioManager.STREAM_RING);

		// Reports a playing state with unknown position and a playback speed of 0.
		PlaybackStateCompat playbackState = (new PlaybackStateCompat.Builder())
				.setState(PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0f)
				.setActions(PlaybackStateCompat.ACTION_PLAY
						| PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY_PAUSE)
				.build();

		mediaSession.setPlaybackState(playbackState);
		mediaSession.setActive(true);
		Logger.get().debug(ACTIVITIES, "DefaultRingtonePlayer:startMediaSession() active, playbackToLocal(STREAM_RING)");
	}

	/**
	 * Each resource is checked for null or reset without condition, so this can run when nothing
	 * is ringing. It always resets speakerphone and audio mode, which playRingtone relies on when
	 * it calls this first.
	 */
	public static void stopPlaying(Context context) {
		Logger.get().debug("DefaultRingtonePlayer:stopPlaying() invoked");
		releaseMediaSession();

		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setSpeakerphoneOn(false);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		if (audioFocusRequest != null) {
			audioManager.abandonAudioFocusRequest(audioFocusRequest);
			audioFocusRequest = null;
		}

		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.cancel();

		// The player is stopped, reset and released in that order, then nulled, so the next
		// playRingtone builds a new one.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			Logger.get().debug(ACTIVITIES, "DefaultRingtonePlayer:stopPlaying() stop");
			mediaPlayer.reset();
			Logger.get().debug(ACTIVITIES, "DefaultRingtonePlayer:stopPlaying() reset");
			mediaPlayer.release();
			Logger.get().debug(ACTIVITIES, "DefaultRingtonePlayer:stopPlaying() release");
			mediaPlayer = null;
		} else {
			Logger.get().debug(ACTIVITIES, "DefaultRingtonePlayer:stopPlaying() mediaPlayer is null");
		}
	}
}
