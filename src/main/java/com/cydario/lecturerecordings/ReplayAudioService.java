/*
 * Runs on the IntentService worker thread. It takes a data URI only from an intent with the replay
 * action and an audio MIME type. When no URI results, which includes any other intent, it clears
 * the "AudioService:active" preference. If that preference was set and the matching intent had no
 * data but a true ATTENTION extra, it first posts a stop toast to the main thread. An intent that
 * supplies a URI changes nothing.
 */
package com.cydario.lecturerecordings;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class ReplayAudioService extends IntentService
{
	private static final String TAG = "LectureRecordings";
	@SuppressWarnings("unused")
	private static final boolean log = false;
	private static final String appName = TAG;

	public static final String ACTION_REPLAY_AUDIO =
		"com.cydario.lecturerecordings.action.REPLAY_AUDIO";

	public static final String COMPONENT =
		"com.cydario.lecturerecordings/com.cydario.lecturerecordings.ReplayAudioService";

	private static final String EXTRA_ATTENTION = "ATTENTION";


	public ReplayAudioService()
	{
		super("ReplayAudioService");
	}

	@Override
	public void onHandleIntent(Intent iIntent)
	{
		// Read only for a matching action and type with no data URI.
		boolean attention = false;

		Uri uri = null;
		if (iIntent != null)
		{
			final String action = iIntent.getAction();
			if (action != null)
			{
				final String type = iIntent.getType();
				if (action.equals(ACTION_REPLAY_AUDIO) &&
					type != null && type.startsWith("audio/"))
				{
					uri = iIntent.getData();
					if (uri == null)
					{
						final Bundle extras = iIntent.getExtras();
						if (extras != null)
							attention = extras.getBoolean(EXTRA_ATTENTION);
					}
				}
			}
		}

		if (uri == null)
		{
			final SharedPreferences sharedPrefs =
				getSharedPreferences(appName, MODE_PRIVATE);
			if (sharedPrefs.getBoolean("AudioService:active", false))
			{
				if (attention)
				{
					// The Snack is posted to the main looper because onHandleIntent runs on a
					// background thread.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							Snack.makeText(
								ReplayAudioService.this,
								R.string.recordingsboard_record_stop_toast).show();
						}
					});
				}
			}

			// The flag is cleared whenever no URI came in, whether or not it was set.
			getSharedPreferences(appName, MODE_PRIVATE)
				.edit().putBoolean("AudioService:active", false).commit();
		}
	}
}
