/*
 * Checks whether the microphone can record, manages an on/off flag, and registers a notification
 * channel. isMicrophoneAvailable opens, starts, stops and releases a throwaway recorder.
 * stopService clears the ACTIVE flag in the preferences file named by appName and then blocks for
 * a second. These static methods keep no state in memory; the only shared state is that
 * preferences file.
 */
package com.cydario.lecturerecordings;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

public class AudioService
{
    private static final String TAG          = "LectureRecordings";
    private static final boolean logError    = true;
    private static final boolean log         = false;
    private static final String logErrorMsg  = "[error] build:"+BuildConfig.VERSION_CODE+", sdk:"+Build.VERSION.SDK_INT+", id:2399, extra:";
    private static final String appName      = "LectureRecordings";
    public  static final String ACTIVE       = "AudioService:active";
    /**
     * Built from the application ID, so the channel ID differs per package.
     */
    public  static final String CHANNEL_ID   = BuildConfig.APPLICATION_ID + ".CHANNEL";


    /**
     * Opens a 44100 Hz mono recorder and starts it as a probe. Returns false if it was not stopped
     * right after construction, did not reach the recording state, or an exception or error was
     * thrown, for example by starting a recorder that could not be initialized.
     */
    public static boolean isMicrophoneAvailable()
    {
        // Starts true and is cleared only by a failed state check or a throw, so a run with no
        // problems reports the microphone as usable.
        boolean isAvailable = true;
        AudioRecord audioTest = null;

        try {
            // The last argument is the buffer size in bytes. If the recorder cannot be
            // initialized, startRecording below throws, and the catch blocks report false.
            audioTest = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_DEFAULT, 44100);

            if( audioTest.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED ) {
                isAvailable = false;
            }

            audioTest.startRecording();

            if( audioTest.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING ) {
                isAvailable = false;
            }

            audioTest.stop();
        } catch(Error err) {
            isAvailable = false;
            if(logError) Log.e(TAG, logErrorMsg+"51");
        } catch(Exception exc) {
            isAvailable = false;
            if(logError) Log.e(TAG, logErrorMsg+"48");
        } finally {
            // Release runs after success and after a throw alike. A release failure is logged but
            // does not change the result.
            if( audioTest != null ) {
                try {
                    audioTest.release();
                } catch(Error err) {
                    if(logError) Log.e(TAG, logErrorMsg+"63");
                } catch(Exception exc) {
                    if(logError) Log.e(TAG, logErrorMsg+"60");
                }
            }
        }

        return isAvailable;
    } // end isMicrophoneAvailable


    public static void stopService(Context context)
    {
        // Acts only when the flag is currently set. If the flag is already false, the call returns
        // at once without sleeping.
        boolean isServiceActive = context.getSharedPreferences(appName, Context.MODE_PRIVATE).getBoolean(AudioService.ACTIVE, false);

        if(isServiceActive) {
            // Turn off service
            context.getSharedPreferences(appName, Context.MODE_PRIVATE).edit().putBoolean(AudioService.ACTIVE, false).commit();

            // Blocks the calling thread for one second. An interruption ends the wait early and is
            // swallowed.
            try { Thread.sleep(1000); } catch(InterruptedException e) {}

        }
    }


    public static void createNotificationChannel(Context context)
    {
        CharSequence name = context.getString(R.string.notification_silent);
        // Low importance shows notifications on this channel without sound.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel channel = new NotificationChannel(AudioService.CHANNEL_ID, name, importance);
        // Register the channel with the system
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }





}
