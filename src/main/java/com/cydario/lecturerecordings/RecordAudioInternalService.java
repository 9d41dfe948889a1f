/*
 * Handles one recording request at a time on the IntentService worker thread. After checking the
 * action, data URI and audio MIME type, it raises the shared flag, goes to the foreground with an
 * ongoing notification and starts a MediaRecorder writing to the URI's path. It then sleeps in
 * short steps until the flag is found cleared and stops the recorder. A failed start undoes the
 * flag and foreground state and leaves a dismissible failure notification.
 */
package com.cydario.lecturerecordings;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;

/**
 * Records from the microphone into the file of the request's data URI, in the foreground. It sets
 * the "AudioService:active" flag and records until the flag is cleared, by Recording.stopRecord
 * through ReplayAudioService or by AudioService.stopService.
 */
public class RecordAudioInternalService extends IntentService
{
	private static final String TAG = "LectureRecordings";
	@SuppressWarnings("unused")
	private static final boolean log = false;
	private static final String appName = TAG;

	public static final String ACTION_RECORD_AUDIO_INTERNAL =
		"com.cydario.lecturerecordings.action.RECORD_AUDIO_INTERNAL";

	/**
	 * Intent extra chosen by the sender; when it is absent the low-quality AMR narrowband path is
	 * used.
	 */
	private static final String EXTRA_HIGHQUALITY = "HIGHQUALITY";
	private static final int NOTIFICATION_ID = 1;
	/**
	 * Milliseconds between checks of the flag, so stopping takes effect roughly this long after
	 * the flag is cleared.
	 */
	private static final long FLAG_CHECK_DELAY = 100;


	public RecordAudioInternalService()
	{
		super("RecordAudioInternalService");
	}

	@Override
	public void onHandleIntent(Intent iIntent)
	{
		if (iIntent == null || !ACTION_RECORD_AUDIO_INTERNAL.equals(iIntent.getAction()))
			return;
		final Uri uri = iIntent.getData();
		final String type = iIntent.getType();
		// Requests without data, without a type, or with a non-audio type return before any state
		// changes.
		if (uri == null || type == null || !type.startsWith(ContentTools.MIMETYPE_AUDIO_STARTSWITH))
			return;
		final boolean highQuality = iIntent.getBooleanExtra(EXTRA_HIGHQUALITY, false);

		final SharedPreferences sharedPrefs = getSharedPreferences(appName, MODE_PRIVATE);
		// commit writes synchronously, so the flag is stored before recording starts; the loop
		// below runs until it reads false.
		sharedPrefs.edit().putBoolean(AudioService.ACTIVE, true).commit();

		AudioService.createNotificationChannel(this);
		final Notification.Builder notificationBuilder =
			new Notification.Builder(this, AudioService.CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_menu_record)
				.setContentTitle(getString(R.string.notification_title))
				.setContentText(getString(R.string.notification_recording_active))
				.setOngoing(true);

		MediaRecorder mediaRecorder = null;
		try
		{
			// The overload with a service type exists from Android Q on, here the microphone type;
			// earlier versions use the two-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
				startForeground(NOTIFICATION_ID, notificationBuilder.build(),
								ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
			else
				startForeground(NOTIFICATION_ID, notificationBuilder.build());

			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			// High quality means AAC at 44.1 kHz and 96 kbit/s; otherwise AMR narrowband with the
			// recorder's default rate.
			if (highQuality)
			{
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				mediaRecorder.setAudioSamplingRate(44100);
				mediaRecorder.setAudioEncodingBitRate(96000);
			}
			else
				mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// Only the path component of the data URI is used, so the URI has to name a file on
			// disk.
			mediaRecorder.setOutputFile(uri.getPath());
			mediaRecorder.prepare();
			mediaRecorder.start();
		}
		catch (Exception|Error e)
		{
			// Null when the constructor itself failed; otherwise the partly set-up recorder is
			// freed.
			if (mediaRecorder != null)
				mediaRecorder.release();
			// Clearing the flag tells other readers that no recording is running.
			sharedPrefs.edit().putBoolean(AudioService.ACTIVE, false).commit();
			stopForeground(Service.STOP_FOREGROUND_REMOVE);
			((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID,
				notificationBuilder
					.setContentText(getString(R.string.notification_recording_failed))
					.setOngoing(false)
					.build());
			// The failure notice reuses the id after foreground ends; with ongoing false the user
			// can dismiss it.
			return;
		}

		// A change committed through the same preferences in this process is seen here on the next
		// check.
		while (sharedPrefs.getBoolean(AudioService.ACTIVE, false))
		{
			try
			{
				Thread.sleep(FLAG_CHECK_DELAY);
			}
			catch (InterruptedException e)
			{
				// An interrupt also ends the recording, as a cleared flag would, but leaves the
				// stored flag unchanged.
				break;
			}
		}

		// Stopping right after the start throws; the file then holds no audio.
		try
		{
			mediaRecorder.stop();
		}
		catch (Exception|Error e) { }
		mediaRecorder.release();
		// Removes the ongoing notification; the recorder was already released above.
		stopForeground(Service.STOP_FOREGROUND_REMOVE);
	}
}
