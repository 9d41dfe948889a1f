/*
 * Manages numbered lecture audio recordings, each stored as a ".3gp" file named from a fixed
 * prefix and a sequence number, with an optional ".txt" comment file of the same name beside it.
 * Static methods work on the whole directory. They count the recordings numbered without a gap
 * from 1, create the next empty file, delete one recording and shift later numbers down, and read
 * a file's time, duration or comment. An instance is bound to one number and resolves the app
 * directory in its setup step. It then tracks playback through a single MediaPlayer and tracks
 * recording through intents sent to services. Most failures show a Snack error message and produce
 * a false, null, -1 or 0 result rather than an exception.
 */
package com.cydario.lecturerecordings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;

/**
 * number is final, so an instance always builds its audio and comment paths from the number it was
 * constructed with, whatever later renumbering happens on disk.
 */
public class Recording {

    private static final boolean log = false;
    private static final String TAG = "LectureRecordings";


    // Recording File
    private static final String filenameBeginning = "audio";
    /**
     * The audio file and comment file of one recording share the prefix and number and differ only
     * in these extensions, e.g. audio3.3gp and audio3.txt.
     */
    private static final String audioFilenameEnd = ".3gp";
    private static final String commentFilenameEnd = ".txt";

    // Recording object
    private final Context context;
    /**
     * One-based position of this recording in the numbered sequence on disk.
     */
    private final int number;
    private final boolean highQuality;
    /**
     * Non-null exactly while playback is set up; isActive reports this, and stop() or a failed
     * play() sets it back to null.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * True between a pause() that paused and the next pause() that resumes; while true,
     * pausedPosition is what getCurrentPosition returns.
     */
    private boolean paused = false;
    /**
     * Only set by temporarilyPause and read by its getter; nothing else here acts on it.
     */
    private boolean temporarilyPaused = false;
    /**
     * True from a successful startRecord (or a setup told a recording is running) until
     * stopRecord.
     */
    private boolean recording = false;
    private OnCompletionListener onCompletionListener = null;
    /**
     * Epoch milliseconds, taken from the audio file's last-modified time, or the whole-second stop
     * time after stopRecord; 0 when no file was found.
     */
    private long creationDate = 0;
    private int pausedPosition = 0;
    /**
     * Milliseconds; -1 means unknown or a zero-byte file, and 0 means the measurement failed.
     */
    private int duration = -1;
    /**
     * Resolved during setup; when ExternalStorage gives no directory, it is replaced by an empty
     * File, so later path building never sees null.
     */
    private File appDirectory = null;
    /**
     * Wall-clock milliseconds truncated to a whole second, or 0 when not recording.
     */
    private long recordingStartTime = 0;
    /**
     * Last observed audio file size, compared by isAudioFileNotGrowing against the current size.
     */
    private long audioFileLength = 0;
    /**
     * Fixed on the first isAudioFileNotGrowing call and never reset afterwards.
     */
    private File audioFileLengthFile = null;
    /**
     * elapsedRealtime of the last observed growth; 0 means the growth watch has not started yet.
     */
    private long audioFileLengthTimeStamp = 0;
    /**
     * open, noHandler and handlerCounter are stored only for callers; the class reads none of them
     * itself.
     */
    private boolean open = false;
    private boolean noHandler = false;
    private long handlerCounter = 0;


    /**
     * Notified with the recording number once playback reaches the end, after the player has
     * already been stopped and released.
     */
    public interface OnCompletionListener {
        void onCompletion(int number);
    }


    /**
     * Keeps names strictly longer than prefix plus extension that start with the prefix and end in
     * ".3gp": "audio.3gp" (9 chars, not over 9) is rejected, while "audio7.3gp" and "audiox.3gp"
     * both pass, and the counting loop then matches exact names.
     */
    private static class RecordingsFilter implements FilenameFilter {
        public boolean accept(File dir, String filename) {
            return (filename.length() > filenameBeginning.length() + audioFilenameEnd.length() &&
                    filename.startsWith(filenameBeginning) && filename.endsWith(audioFilenameEnd));
        }
    }

    /**
     * True only when ExternalStorage.getFile resolves disable_audio_minder under ".lr" and that
     * file exists; a null result counts as false.
     */
    public static boolean getDisableAudioMinder(Context context) {
        File file = ExternalStorage.getFile(context, ".lr", "disable_audio_minder");
        return (file != null && file.exists());
    }

    /**
     * Returns the largest n such that audio1.3gp through audio<n>.3gp all exist, so the first gap
     * ends the count: with audio1, audio2 and audio4 present, the result is 2. Returns 0 when
     * storage is unavailable or nothing matches.
     */
    public static int getNumberOfRecordings(Context context) {
        // Retrieve the app directory
        File appDirectory = ExternalStorage.getAppDirectory(context);
        if (appDirectory != null) {
            // Retrieve the list of relevant audio files
            String[] audioFiles = appDirectory.list(new RecordingsFilter());
            int numberOfRecordings = 0;
            if (audioFiles != null && audioFiles.length > 0) {
                // Loop through the entire list until no audio file with next number is found
                boolean found; // Does the filename list contain the audio file with number = (numberOfRecordings+1)
                int i;
                // Each pass rescans the whole filtered list for one exact name, so the total work
                // grows with the count times the list length.
                do {
                    // Does the filename list contain the next audio file with number = (numberOfRecordings+1)
                    i = 0;
                    found = false;
                    while (!found && i < audioFiles.length) {
                        found = audioFiles[i].equals(filenameBeginning + (numberOfRecordings+1) + audioFilenameEnd);
                        i += 1;
                    }
                    if (found) numberOfRecordings += 1;
                } while (found);
            }
            return numberOfRecordings;
        }
        return 0;
    }

    /**
     * Same counting algorithm on an already resolved directory, shared by addRecording and the
     * delete methods.
     */
    private static int getNumberOfRecordings(File appDirectory) {
        // Retrieve the list of relevant audio files
        String[] audioFiles = appDirectory.list(new RecordingsFilter());
        int numberOfRecordings = 0;
        if (audioFiles != null && audioFiles.length > 0) {
            // Loop through the entire list until no audio file with next number is found
            boolean found; // Does the filename list contain the audio file with number = (numberOfRecordings+1)
            int i;
            do {
                // Does the filename list contain the next audio file with number = (numberOfRecordings+1)
                i = 0;
                found = false;
                while (!found && i < audioFiles.length) {
                    found = audioFiles[i].equals(filenameBeginning + (numberOfRecordings+1) + audioFilenameEnd);
                    i += 1;
                }
                if (found) numberOfRecordings += 1;
            } while (found);
        }
        return numberOfRecordings;
    }

    /**
     * Appends one recording by creating an empty audio file with the next free number. Returns
     * true on success; otherwise it shows the cannot-record message and returns false, including
     * when storage is unavailable.
     */
    public static boolean addRecording(Context context) {
        // Retrieve the app directory
        File appDirectory = ExternalStorage.getAppDirectory(context);
        if (appDirectory != null) {
            // Retrieve the number of recordings in the app directory
            int numberOfRecordings = getNumberOfRecordings(appDirectory);
            // Create the new audio file
            File file = new File(appDirectory, filenameBeginning + (numberOfRecordings + 1) + audioFilenameEnd);
            try {
                // Opening and closing the writer leaves a zero-length file; the duration methods
                // treat zero length as not yet recorded.
                FileWriter fileWriter = new FileWriter(file);
                fileWriter.close();
                return true;
            }
            catch (IOException ioException) {
                Snack.makeText(context, R.string.recordingsboard_recording_cannot_record_toast, Snack.Type.Error).show();
            } catch (Exception ex) {
                Snack.makeText(context, R.string.recordingsboard_recording_cannot_record_toast, Snack.Type.Error).show();
            }
            catch (Error ex) {
                Snack.makeText(context, R.string.recordingsboard_recording_cannot_record_toast, Snack.Type.Error).show();
            }
        }
        else {
            Snack.makeText(context, R.string.recordingsboard_recording_cannot_record_toast, Snack.Type.Error).show();
        }
        return false;
    }

    /**
     * Removes recording number (valid range 1 to the current count) and closes the gap by moving
     * each later audio and comment file down one number. For example, deleting 2 of 4 renames
     * audio3 to audio2 and audio4 to audio3. Returns false when the number is out of range or
     * storage is unavailable.
     */
    public static boolean deleteRecording(Context context, int number) {
        // Retrieve the app directory
        File appDirectory = ExternalStorage.getAppDirectory(context);
        if (appDirectory != null) {
            // Retrieve the number of recordings in the app directory
            int numberOfRecordings = getNumberOfRecordings(appDirectory);
            if (number >= 1 && number <= numberOfRecordings) {
                // Remove the audio file to delete
                File audioFileToDelete = new File(appDirectory, filenameBeginning + number + audioFilenameEnd);
                // Deletion comes first so that the rename of number+1 lands on a freed name.
                if (audioFileToDelete.exists()) audioFileToDelete.delete();
                // Rename all the audio files under the file to delete one place up
                for (int i = number+1; i <= numberOfRecordings; i++) {
                    File audioFileToRename = new File(appDirectory, filenameBeginning + i + audioFilenameEnd);
                    File renamedAudioFile = new File(appDirectory, filenameBeginning + (i-1) + audioFilenameEnd);
                    if (audioFileToRename.exists()) audioFileToRename.renameTo(renamedAudioFile);
                }
                // Remove the comment file to delete
                File commentFileToDelete = new File(appDirectory, filenameBeginning + number + commentFilenameEnd);
                if (commentFileToDelete.exists()) commentFileToDelete.delete();
                // Rename all the comment files under the file to delete one place up
                for (int i = number+1; i <= numberOfRecordings; i++) {
                    File commentFileToRename = new File(appDirectory, filenameBeginning + i + commentFilenameEnd);
                    File renamedCommentFile = new File(appDirectory, filenameBeginning + (i-1) + commentFilenameEnd);
                    if (commentFileToRename.exists()) commentFileToRename.renameTo(renamedCommentFile);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Same deletion and renumbering on an already resolved directory; delete() uses it with the
     * instance's directory.
     */
    private static boolean deleteRecording(File appDirectory, int number) {
        // Retrieve the number of recordings in the app directory
        int numberOfRecordings = getNumberOfRecordings(appDirectory);
        if (number >= 1 && number <= numberOfRecordings) {
            // Remove the audio file to delete
            File audioFileToDelete = new File(appDirectory, filenameBeginning + number + audioFilenameEnd);
            if (audioFileToDelete.exists()) audioFileToDelete.delete();
            // Rename all the audio files under the file to delete one place up
            for (int i = number+1; i <= numberOfRecordings; i++) {
                File audioFileToRename = new File(appDirectory, filenameBeginning + i + audioFilenameEnd);
                File renamedAudioFile = new File(appDirectory, filenameBeginning + (i-1) + audioFilenameEnd);
                if (audioFileToRename.exists()) audioFileToRename.renameTo(renamedAudioFile);
            }
            // Remove the comment file to delete
            File commentFileToDelete = new File(appDirectory, filenameBeginning + number + commentFilenameEnd);
            if (commentFileToDelete.exists()) commentFileToDelete.delete();
            // Rename all the comment files under the file to delete one place up
            for (int i = number+1; i <= numberOfRecordings; i++) {
                File commentFileToRename = new File(appDirectory, filenameBeginning + i + commentFilenameEnd);
                File renamedCommentFile = new File(appDirectory, filenameBeginning + (i-1) + commentFilenameEnd);
                if (commentFileToRename.exists()) commentFileToRename.renameTo(renamedCommentFile);
            }
            return true;
        }
        return false;
    }

    /**
     * Last-modified time of the audio file in epoch milliseconds, or 0 when storage is unavailable
     * or the file is missing.
     */
    public static long getCreationTime(Context context, int number) {
        long creationDate = 0;
        File currentAudioFile = ExternalStorage.getFile(context, filenameBeginning + number + audioFilenameEnd);
        if (currentAudioFile != null && currentAudioFile.exists()) {
            creationDate = currentAudioFile.lastModified();
        }
        return creationDate;
    }

    /**
     * Prepares a temporary MediaPlayer only to read the length in milliseconds, and releases it in
     * finally on every path. Returns -1 silently for a zero-byte file, and -1 with an error
     * message when the file is missing or preparing fails.
     */
    public static int getDuration(Context context, int number) {
        int duration = -1;
        File currentAudioFile = ExternalStorage.getFile(context, filenameBeginning + number + audioFilenameEnd);
        if (currentAudioFile != null && currentAudioFile.exists()) {
            // Zero-length files come from addRecording before anything was recorded, so they have
            // no duration to read.
            if (currentAudioFile.length() > 0) {
                MediaPlayer mediaPlayer = null;
                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(currentAudioFile.getAbsolutePath());
                    mediaPlayer.prepare();
                    duration = mediaPlayer.getDuration();
                } catch (IOException ioException) {
                    Snack.makeText(context, R.string.recordingsboard_recording_cannot_determine_duration_toast, Snack.Type.Error).show();
                } catch (Exception ex) {
                    Snack.makeText(context, R.string.recordingsboard_recording_cannot_determine_duration_toast, Snack.Type.Error).show();
                }
                catch (Error ex) {
                    Snack.makeText(context, R.string.recordingsboard_recording_cannot_determine_duration_toast, Snack.Type.Error).show();
                }
                finally {
                    if (mediaPlayer != null) mediaPlayer.release();
                }
            }
        }
        else {
            Snack.makeText(context, R.string.recordingsboard_recording_cannot_determine_duration_toast, Snack.Type.Error).show();
        }
        return duration;
    }

    /**
     * Joins the file's lines with "\n" and drops the final line break: "a\nb\n" reads back as
     * "a\nb", an empty file gives "", and "\r\n" endings become "\n". Returns null when the file
     * is missing or cannot be read.
     */
    public static String readCommentFromFile(Context context, int number) {
        // Retrieve the comment file for this entry
        File currentCommentFile = ExternalStorage.getFile(context, filenameBeginning + number + commentFilenameEnd);
        if (currentCommentFile != null && currentCommentFile.exists()) {
            // Read the contents of the file line by line and store them in a string builder
            try {
                // 1000 is only the starting capacity; the builder grows for longer comments.
                StringBuilder stringBuilder = new StringBuilder(1000);
                BufferedReader fileReader = new BufferedReader(new FileReader(currentCommentFile));
                String line = fileReader.readLine();
                if (line != null) {
                    stringBuilder.append(line);
                    line = fileReader.readLine();
                    while (line != null) {
                        stringBuilder.append("\n");
                        stringBuilder.append(line);
                        line = fileReader.readLine();
                    }
                }
                fileReader.close();
                return stringBuilder.toString();
            } catch (IOException ioException) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, currentCommentFile.getName()), Snack.Type.Error).show();
            } catch (Exception ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, currentCommentFile.getName()), Snack.Type.Error).show();
            }
            catch (Error ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, currentCommentFile.getName()), Snack.Type.Error).show();
            }
        }
        return null;
    }

    /**
     * Sets the duration field instead of returning it: milliseconds on success, 0 when preparing
     * fails, -1 for a zero-byte file. A missing file shows a message and leaves the field
     * unchanged.
     */
    private void measureDuration() {
        File currentAudioFile = new File(appDirectory, filenameBeginning + number + audioFilenameEnd);
        if (currentAudioFile.exists()) {
            if (currentAudioFile.length() > 0) {
                MediaPlayer mediaPlayer = null;
                try {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(currentAudioFile.getAbsolutePath());
                    mediaPlayer.prepare();
                    duration = mediaPlayer.getDuration();
                } catch (IOException ioException) {
                    Snack.makeText(context, R.string.recordingsboard_recording_cannot_determine_duration_toast, Snack.Type.Error).show();
                    duration = 0;
                } catch (Exception ex) {
                    Snack.makeText(context, R.string.recordingsboard_recording_cannot_determine_duration_toast, Snack.Type.Error).show();
                    duration = 0;
                }
                catch (Error ex) {
                    Snack.makeText(context, R.string.recordingsboard_recording_cannot_determine_duration_toast, Snack.Type.Error).show();
                    duration = 0;
                }
                finally {
                    if (mediaPlayer != null) mediaPlayer.release();
                }
            }
            else {
                // The file is 0 bytes and not recording
                duration = -1;
            }
        }
        else {
            Snack.makeText(context, R.string.recordingsboard_recording_cannot_determine_duration_toast, Snack.Type.Error).show();
        }
    }

    /**
     * Runs the same probe as measureDuration but changes no fields and shows no messages; it only
     * reports whether prepare and getDuration succeeded.
     */
    public boolean canDurationBeMeasured() {
        File currentAudioFile = new File(appDirectory, filenameBeginning + number + audioFilenameEnd);
        if (!currentAudioFile.exists()) return false;
        if (currentAudioFile.length() <= 0) return false;
        MediaPlayer mediaPlayer = null;
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(currentAudioFile.getAbsolutePath());
            mediaPlayer.prepare();
            // The value is discarded; the call only checks that getDuration does not throw.
            mediaPlayer.getDuration();
            return true;
        }
        catch (Exception ex) {
            return false;
        }
        catch (Error error) {
            return false;
        }
        finally {
            if (mediaPlayer != null) mediaPlayer.release();
        }
    }

    /**
     * Starts playback from the beginning with a new player, after checking the file exists and is
     * non-empty, and clears any paused state.
     */
    public void play() {
        File currentAudioFile = new File(appDirectory, filenameBeginning + number + audioFilenameEnd);
        if (currentAudioFile.exists() && currentAudioFile.length() > 0) {
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(currentAudioFile.getAbsolutePath());
                mediaPlayer.prepare();
                mediaPlayer.start();
                paused = false;
                pausedPosition = 0;
                // The completion handler calls stop() before notifying, so by the time the
                // listener runs, isActive() already reports false.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        stop();
                        if (onCompletionListener != null) onCompletionListener.onCompletion(number);
                    }
                });
            } catch (IOException ioException) {
                Snack.makeText(context, R.string.recordingsboard_recording_cannot_play_toast, Snack.Type.Error).show();
                // The player that failed is released, so isActive() reports no playback.
                if (mediaPlayer != null) mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception ex) {
                Snack.makeText(context, R.string.recordingsboard_recording_cannot_play_toast, Snack.Type.Error).show();
                if (mediaPlayer != null) mediaPlayer.release();
                mediaPlayer = null;
            }
            catch (Error ex) {
                Snack.makeText(context, R.string.recordingsboard_recording_cannot_play_toast, Snack.Type.Error).show();
                if (mediaPlayer != null) mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        else {
            Snack.makeText(context, R.string.recordingsboard_recording_cannot_play_toast, Snack.Type.Error).show();
        }
    }

    /**
     * Acts as a toggle: it resumes when paused and pauses otherwise, and does nothing when no
     * player exists.
     */
    public void pause() {
        if (mediaPlayer != null) {
            try {
                if (paused) {
                    mediaPlayer.start();
                    paused = false;
                    pausedPosition = 0;
                }
                else {
                    mediaPlayer.pause();
                    paused = true;
                    // The position is captured at the moment of pausing, so getCurrentPosition
                    // stays fixed while paused.
                    pausedPosition = mediaPlayer.getCurrentPosition();
                }
            } catch (Exception ex) {
                Snack.makeText(context, R.string.recordingsboard_recording_cannot_pause_toast, Snack.Type.Error).show();
            }
            catch (Error ex) {
                Snack.makeText(context, R.string.recordingsboard_recording_cannot_pause_toast, Snack.Type.Error).show();
            }
        }
    }

    /**
     * pause() toggles regardless of the argument, and the argument only sets the flag. So
     * pause=true on an already paused player resumes it; callers must pair a true call during
     * playback with a later false call.
     */
    public void temporarilyPause(boolean pause) {
        pause();
        temporarilyPaused = pause;
    }

    public boolean isActive() {
        return mediaPlayer != null;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isTemporarilyPaused() {
        return temporarilyPaused;
    }

    /**
     * Only positions in [0, duration) are applied; with a duration of 60000, 59999 seeks but 60000
     * is ignored. A duration of -1 or 0 blocks every seek.
     */
    public void seekTo(int currentPosition) {
        if (mediaPlayer != null && currentPosition >= 0 && currentPosition < duration) {
            try {
                mediaPlayer.seekTo(currentPosition);
                // Keeps the stored paused position in step, so getCurrentPosition reflects the
                // seek before playback resumes.
                if (paused) pausedPosition = currentPosition;
            } catch (Exception ex) {
                Snack.makeText(context, R.string.recordingsboard_recording_cannot_seek_to_toast, Snack.Type.Error).show();
            }
            catch (Error ex) {
                Snack.makeText(context, R.string.recordingsboard_recording_cannot_seek_to_toast, Snack.Type.Error).show();
            }
        }
    }

    /**
     * Returns the stored position while paused and the player's live position otherwise; returns 0
     * when there is no player or the read fails.
     */
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            try {
                return paused ? pausedPosition : mediaPlayer.getCurrentPosition();
            } catch (Exception ex) {
                Snack.makeText(context, R.string.recordingsboard_recording_cannot_seek_to_toast, Snack.Type.Error).show();
            }
            catch (Error ex) {
                Snack.makeText(context, R.string.recordingsboard_recording_cannot_seek_to_toast, Snack.Type.Error).show();
            }
        }
        return 0;
    }

    /**
     * The fields are reset even when stop or release throws, so the instance always returns to the
     * idle state.
     */
    public void stop() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (Exception ex) {
                Snack.makeText(context, R.string.recordingsboard_recording_cannot_stop_toast, Snack.Type.Error).show();
            }
            catch (Error ex) {
                Snack.makeText(context, R.string.recordingsboard_recording_cannot_stop_toast, Snack.Type.Error).show();
            }
            mediaPlayer = null;
            paused = false;
            pausedPosition = 0;
        }
    }

    /**
     * Sends an explicit intent to RecordAudioInternalService, carrying the file URI, the audio/3gp
     * type and the HIGHQUALITY flag. The instance is marked as recording only after startService
     * returns without throwing.
     */
    public void startRecord() {
        Uri fileUri = Uri.fromFile(new File(appDirectory, filenameBeginning + number + audioFilenameEnd));
        if (fileUri != null) {
            Intent lectureRecordingsIntent = new Intent("com.cydario.lecturerecordings.action.RECORD_AUDIO_INTERNAL");
            lectureRecordingsIntent.setComponent(ComponentName.unflattenFromString("com.cydario.lecturerecordings/com.cydario.lecturerecordings.RecordAudioInternalService"));
            lectureRecordingsIntent.putExtra("HIGHQUALITY", highQuality);
            lectureRecordingsIntent.setDataAndType(fileUri, "audio/3gp");
            try {
                context.startService(lectureRecordingsIntent);
            } catch (Exception ex) {
                Snack.makeText(context, R.string.recordingsboard_recording_cannot_record_toast, Snack.Type.Error).show();
                return;
            }
            catch (Error ex) {
                Snack.makeText(context, R.string.recordingsboard_recording_cannot_record_toast, Snack.Type.Error).show();
                return;
            }
            recording = true;
            // Truncated to a whole second, e.g. 12345 ms becomes 12000, matching the truncation in
            // getRecordedDuration and stopRecord.
            recordingStartTime = (System.currentTimeMillis()/1000)*1000;
        }
        else {
            Snack.makeText(context, R.string.recordingsboard_recording_cannot_record_toast, Snack.Type.Error).show();
        }
    }

    public boolean isRecordActive() {
        return recording;
    }

    /**
     * Difference of two whole-second values: with a start of 12000 and a current time of 15999,
     * the current time truncates to 15000 and the result is 3000. Returns 0 when not recording.
     */
    public int getRecordedDuration() {
        if (!recording) return 0;
        return (int)((System.currentTimeMillis()/1000)*1000 - recordingStartTime);
    }

    /**
     * Sends an explicit intent with a null URI to ReplayAudioService. The recording state is
     * cleared and the duration set even when startService fails.
     */
    public void stopRecord() {
        if (recording) {
            Intent intent = new Intent("com.cydario.lecturerecordings.action.REPLAY_AUDIO");
            intent.setComponent(ComponentName.unflattenFromString("com.cydario.lecturerecordings/com.cydario.lecturerecordings.ReplayAudioService"));
            intent.setDataAndType(null, "audio/3gp");
            try {
                context.startService(intent);
            } catch (Exception ex) {
                Snack.makeText(context, R.string.recordingsboard_recording_cannot_stop_toast, Snack.Type.Error).show();
            } catch (Error ex) {
                Snack.makeText(context, R.string.recordingsboard_recording_cannot_stop_toast, Snack.Type.Error).show();
            }
            creationDate = (System.currentTimeMillis()/1000)*1000;
            // Both values are whole-second truncated, so the stored duration is a multiple of 1000
            // ms.
            duration = (int)(creationDate - recordingStartTime);
            recording = false;
            recordingStartTime = 0;
        }
    }

    /**
     * Poll repeatedly while recording: returns true only once the file size has stayed the same
     * for more than 5000 ms of elapsedRealtime, which wall-clock changes do not affect. Every size
     * change restarts that window. A missing file returns false without restarting the window.
     */
    public boolean isAudioFileNotGrowing() {
        // The first call fixes the file and starts the window; since audioFileLength starts at 0,
        // a file that stays empty also counts as not growing after 5 s.
        if (audioFileLengthTimeStamp == 0) {
            audioFileLengthFile = new File(appDirectory, filenameBeginning + number + audioFilenameEnd);
            audioFileLengthTimeStamp = SystemClock.elapsedRealtime();
        }
        boolean result = false;
        try {
            if (audioFileLengthFile.exists()) {
                long audioFileNextLength = audioFileLength;
                try {
                    audioFileNextLength = audioFileLengthFile.length();
                }
                catch (Exception ex) {}
                catch (Error error) {}
                if (audioFileNextLength != audioFileLength) {
                    // The audio file has grown
                    audioFileLength = audioFileNextLength;
                    audioFileLengthTimeStamp = SystemClock.elapsedRealtime();
                }
                else {
                    // For example, a size of 1000 seen at t, t+3000 and t+5001 returns false,
                    // false, then true.
                    if (SystemClock.elapsedRealtime() - audioFileLengthTimeStamp > 5000) result = true;
                }
            }
        }
        catch (Exception ex) {}
        catch (Error error) {}
        return result;
    }

    /**
     * A non-null comment replaces the whole file, and an empty string leaves an empty file. A null
     * comment deletes the file and always returns true. Returns false after a write error.
     */
    public boolean writeCommentToFile(String comment) {
        // Retrieve the comment file for this entry
        File currentCommentFile = new File(appDirectory, filenameBeginning + number + commentFilenameEnd);
        if (comment != null) {
            // Write the comment to file
            // The writer is closed even when the write fails.
            try (FileWriter fileWriter = new FileWriter(currentCommentFile)) {
                fileWriter.write(comment);
                return true;
            } catch (IOException ioException) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, currentCommentFile.getName()), Snack.Type.Error).show();
            } catch (Exception ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, currentCommentFile.getName()), Snack.Type.Error).show();
            }
            catch (Error ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_write_file_toast, currentCommentFile.getName()), Snack.Type.Error).show();
            }
        } else {
            // Delete the comment file if it exists
            if (currentCommentFile.exists()) currentCommentFile.delete();
            return true;
        }
        return false;
    }

    /**
     * Same reading rules as the static variant, using the stored directory; the empty-File
     * fallback means no null check is needed here.
     */
    public String readCommentFromFile() {
        // Retrieve the comment file for this entry
        File currentCommentFile = new File(appDirectory, filenameBeginning + number + commentFilenameEnd);
        if (currentCommentFile.exists()) {
            // Read the contents of the file line by line and store them in a string builder
            try {
                StringBuilder stringBuilder = new StringBuilder(1000);
                BufferedReader fileReader = new BufferedReader(new FileReader(currentCommentFile));
                String line = fileReader.readLine();
                if (line != null) {
                    stringBuilder.append(line);
                    line = fileReader.readLine();
                    while (line != null) {
                        stringBuilder.append("\n");
                        stringBuilder.append(line);
                        line = fileReader.readLine();
                    }
                }
                fileReader.close();
                return stringBuilder.toString();
            } catch (IOException ioException) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, currentCommentFile.getName()), Snack.Type.Error).show();
            } catch (Exception ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, currentCommentFile.getName()), Snack.Type.Error).show();
            }
            catch (Error ex) {
                Snack.makeText(context, context.getString(R.string.general_cannot_read_file_toast, currentCommentFile.getName()), Snack.Type.Error).show();
            }
        }
        return null;
    }

    /**
     * The recording argument says a recording is in progress for this number, which makes setup
     * skip measuring the duration of a file still being written.
     */
    public Recording(Context context, int number, boolean highQuality, boolean recording) {
        this.context = context;
        this.number = number;
        this.highQuality = highQuality;
        RecordingSetup(recording);
    }

    /**
     * Resets creationDate and duration and resolves the directory again, then fills both from the
     * audio file if it exists. Playback and pause fields are left as they are.
     */
    private void RecordingSetup(boolean recording) {
        this.recording = recording;
        creationDate = 0;
        duration = -1;

        // Retrieve the app directory
        appDirectory = ExternalStorage.getAppDirectory(context);
        if (appDirectory != null) {
            // Retrieve the audio file for this entry
            File currentAudioFile = new File(appDirectory, filenameBeginning + number + audioFilenameEnd);
            if (currentAudioFile.exists()) {
                creationDate = currentAudioFile.lastModified();
                // While recording, duration stays at -1 until stopRecord or a later setUp(false)
                // measures it.
                if (!recording) measureDuration();
            }
        }
        else {
            // An empty File keeps appDirectory non-null, so every method that builds paths from it
            // can skip a null check.
            appDirectory = new File("");
        }
    }

    public void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    /**
     * Lets callers refresh the creation time and duration from disk, e.g. with false once a
     * recording has finished.
     */
    public void setUp(boolean recording) {
        RecordingSetup(recording);
    }

    /**
     * Removes this number's files and renumbers later recordings on disk; this instance keeps its
     * number.
     */
    public boolean delete() {
        return Recording.deleteRecording(appDirectory, number);
    }

    public void open(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }

    public void noHandler(boolean noHandler) {
        this.noHandler = noHandler;
    }

    public boolean noHandler() {
        return noHandler;
    }


    /**
     * Each call raises the value returned by getHandlerCounter by one; nothing in this class
     * resets it.
     */
    public void newHandler() {
        handlerCounter += 1;
    }

    public long getHandlerCounter() {
        return handlerCounter;
    }


    // Getters
    public int getNumber() {
        return number;
    }

    /**
     * Epoch milliseconds from the file's last-modified time, or the whole-second stop time after
     * stopRecord; 0 when no file was found.
     */
    public long getCreationDate() {
        return creationDate;
    }

    /**
     * Returns the cached field without measuring again; call setUp to refresh it from the file.
     */
    public int getDuration() {
        return duration;
    }

    public long getRecordingStartTime() {
        return recordingStartTime;
    }

    /**
     * getRecordedDuration subtracts this from a whole-second-truncated clock, so the value should
     * use the same millisecond form.
     */
    public void setRecordingStartTime(long recordingStartTime) {
        this.recordingStartTime = recordingStartTime;
    }

    /**
     * Builds a new File on every call; the file may not exist yet, or may be empty until recorded.
     */
    public File getAudioFile() {
        return new File(appDirectory, filenameBeginning + number + audioFilenameEnd);
    }
}
