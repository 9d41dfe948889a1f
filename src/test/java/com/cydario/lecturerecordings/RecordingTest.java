/*
 * Exercises recording and replay on the board, with the recording service run on a thread of its
 * own and the replay service run synchronously on the test thread. The flag AudioService.ACTIVE in
 * the LectureRecordings preferences tells the tests whether a recording runs. A stop goes through
 * the replay service, after which the flag is false and the recording thread ends. A shadowed
 * MediaRecorder keeps the last recorder configured, so its settings and state can be checked, and
 * the main looper's clock is advanced by hand to drive the board's timers.
 */
package com.cydario.lecturerecordings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 3, 4, 5, 14 and 15: recording, quick recording, replay, higher quality, stopping from outside. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingTest.Recorder.class)
public class RecordingTest {
	/** The phone's MediaRecorder, remembering the last one that the app configured. */
	@Implements(MediaRecorder.class)
	public static class Recorder extends ShadowMediaRecorder {
		/**
		 * Volatile because the service thread sets it while the test thread polls it.
		 */
		static volatile Recorder last;

		@Implementation
		@Override
		protected void setAudioSource(int source) {
			// Setting the audio source is taken as the point where the app configures a recorder,
			// so the shadow instance is remembered there.
			last = this;
			super.setAudioSource(source);
		}
	}

	/** A microphone that the phone refuses: the recorder cannot be set up. */
	@Implements(AudioRecord.class)
	public static class RefusedMicrophone {
		@Implementation
		protected int native_setup(Object recorder, Object attributes, int[] sampleRate, int channelMask,
				int channelIndexMask, int audioFormat, int bufferSize, int[] session, Parcel source,
				long nativeRecorder, int sharedHistory, int halInputFlags) {
			// Returning ERROR leaves the AudioRecord uninitialized; only the test whose @Config
			// lists this shadow gets it.
			return AudioRecord.ERROR;
		}
	}

	private final Application app = AppStart.application();
	/**
	 * Every recording thread started by record, joined in stopRecordings.
	 */
	private final List<Thread> services = new ArrayList<>();
	/**
	 * The last MediaPlayer created, captured by the create listener set in phone.
	 */
	private MediaPlayer player;

	@Before
	public void phone() {
		// Cleared so a recorder from an earlier test is not taken for one of this test.
		Recorder.last = null;
		AppStart.mountStorage();
		ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
	}

	/** Ends the recordings that a test left running. */
	@After
	public void stopRecordings() throws InterruptedException {
		app.getSharedPreferences("LectureRecordings", Context.MODE_PRIVATE).edit()
			.putBoolean(AudioService.ACTIVE, false).commit();
		// Each join waits at most 2 s after the flag is cleared, so a recording thread still
		// running does not carry into the next test.
		for (Thread service : services)
			service.join(2000);
	}

	private static void idleFor(long ms) {
		// Advances the looper's clock and runs everything due by then, so the board's timers fire
		// without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static boolean shown(Activity board, int id) {
		// Idles 20 ms first so a pending menu update has been applied.
		idleFor(20);
		return shadowOf(board).getOptionsMenu().findItem(id).isVisible();
	}

	private static void select(Activity board, int id) {
		assertTrue(board.onOptionsItemSelected(new RoboMenuItem(id)));
		idleFor(20);
	}

	private static View row(Activity board, int id) {
		idleFor(20);
		ListView list = board.findViewById(R.id.recordingsboard_recordings_view);
		// Reads the first row, which in these tests is the only recording.
		return list.getChildAt(0).findViewById(id);
	}

	private static String text(Activity board, int id) {
		return ((TextView)row(board, id)).getText().toString();
	}

	private boolean active() {
		return app.getSharedPreferences("LectureRecordings", Context.MODE_PRIVATE)
			.getBoolean(AudioService.ACTIVE, false);
	}

	private Intent nextService(Class<?> service) {
		// Takes the next started service off the queue, so each call consumes one start.
		Intent intent = shadowOf(app).getNextStartedService();
		assertNotNull(intent);
		assertEquals(service.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Runs the recording service on its own thread, as Android does, until it sets the flag. */
	private Thread record(Intent intent) throws InterruptedException {
		RecordAudioInternalService service =
			Robolectric.buildService(RecordAudioInternalService.class, intent).create().get();
		// onHandleIntent runs on a new thread because it blocks for as long as the recording
		// lasts.
		Thread thread = new Thread(() -> service.onHandleIntent(intent));
		// Reset just before the start so only this service's recorder can satisfy the wait below.
		Recorder.last = null;
		services.add(thread);
		thread.start();
		// Polls up to 300 times 10 ms, about 3 s, and stops early if the thread dies.
		for (int i = 0; i < 300 && thread.isAlive() && !recording(); i++)
			Thread.sleep(10);
		// Fails unless the flag is set and the recorder has reached the recording state.
		assertTrue(active() && recording());
		return thread;
	}

	private static boolean recording() {
		return Recorder.last != null && Recorder.last.getState() == ShadowMediaRecorder.STATE_RECORDING;
	}

	private static void replay(Intent intent) {
		// The replay service runs to completion on the test thread.
		Robolectric.buildService(ReplayAudioService.class, intent).create().get().onHandleIntent(intent);
	}

	private RecordingsBoardActivity launchWithMicrophone() {
		AppStart.grantMicrophone();
		return AppStart.launch(RecordingsBoardActivity.class).get();
	}

	private static Intent quickRecording() {
		// The extra under the launcher's class name asks for a quick recording at launch.
		return new Intent(Intent.ACTION_MAIN)
			.putExtra("com.cydario.lecturerecordings.LectureRecordings", "Quick recording");
	}

	/** "+", then record in the action bar: returns the recording service's thread. */
	private Thread addAndRecord(RecordingsBoardActivity board) throws InterruptedException {
		select(board, R.id.recordingsboard_plus);
		select(board, R.id.recordingsboard_record);
		return record(nextService(RecordAudioInternalService.class));
	}

	@Test
	public void recordStartsTheServiceAndStopShowsTheLength() throws Exception {
		RecordingsBoardActivity board = launchWithMicrophone();
		select(board, R.id.recordingsboard_plus);
		File file = new File(AppStart.appDirectory(), "audio1.3gp");
		// + creates the next recording file at once, before anything is recorded.
		assertTrue(file.exists());
		assertTrue(shown(board, R.id.recordingsboard_record));

		select(board, R.id.recordingsboard_record);
		Intent intent = nextService(RecordAudioInternalService.class);
		assertEquals(Uri.fromFile(file), intent.getData());
		// The default here is true, so false proves that the extra is present and set to false.
		assertFalse(intent.getBooleanExtra("HIGHQUALITY", true));
		assertTrue(shown(board, R.id.recordingsboard_stop));
		Thread service = record(intent);
		Recorder recorder = Recorder.last;
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		assertEquals(MediaRecorder.OutputFormat.THREE_GPP, recorder.getOutputFormat());
		assertEquals(MediaRecorder.AudioEncoder.AMR_NB, recorder.getAudioEncoder());
		assertEquals(file.getPath(), recorder.getOutputPath());

		Thread.sleep(1000); // the recorded length is counted in whole seconds of the wall clock
		idleFor(1000);
		// Clicking the status of the running recording asks for a stop, which starts the replay
		// service; running that service clears the flag.
		row(board, R.id.recordingadapter_status).performClick();
		replay(nextService(ReplayAudioService.class));
		assertFalse(active());
		service.join(2000);
		assertFalse(service.isAlive());
		// The recorder is released once the service thread has ended.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		idleFor(200);
		// After at least one real second, the length shows as 1 to 9 seconds, both after the time
		// and as the status total.
		assertTrue(text(board, R.id.recordingadapter_time).matches(".*, [1-9]s"));
		assertTrue(text(board, R.id.recordingadapter_status).matches("0:00/0:0[1-9]"));
		assertTrue(shown(board, R.id.recordingsboard_replay));
	}

	@Test
	public void audioMinderStopsARecordingWhoseFileStopsGrowing() throws Exception {
		RecordingsBoardActivity board = launchWithMicrophone();
		Thread service = addAndRecord(board);
		File file = new File(AppStart.appDirectory(), "audio1.3gp");
		// The file grows by one byte each second for eight seconds, and no stop is started while
		// it grows.
		for (int second = 0; second < 8; second++) {
			AppStart.writeFile(file.getName(), "x".repeat(second + 1));
			idleFor(1000);
		}
		assertNull(shadowOf(app).getNextStartedService());
		// With the file no longer growing, 7 s more is enough for the audio minder to start the
		// stop through the replay service.
		idleFor(7000);
		replay(nextService(ReplayAudioService.class));
		service.join(2000);
		assertFalse(service.isAlive());
		assertTrue(shown(board, R.id.recordingsboard_replay));
	}

	@Test
	public void disabledAudioMinderLetsTheRecordingRun() throws Exception {
		// An empty file at .lr/disable_audio_minder in the app directory turns the minder off, so
		// the recording keeps running after 8 s even though its file never grows.
		AppStart.writeFile(".lr/disable_audio_minder", "");
		RecordingsBoardActivity board = launchWithMicrophone();
		Thread service = addAndRecord(board);
		idleFor(8000);
		assertNull(shadowOf(app).getNextStartedService());
		assertTrue(active() && service.isAlive());
		assertTrue(shown(board, R.id.recordingsboard_stop));
		// The stop menu item also goes through the replay service.
		select(board, R.id.recordingsboard_stop);
		replay(nextService(ReplayAudioService.class));
		assertFalse(active());
	}

	@Test
	@Config(shadows = RefusedMicrophone.class)
	public void recordWithoutMicrophoneOnlyWarns() {
		// No microphone permission is granted for this first attempt.
		RecordingsBoardActivity board = AppStart.launch(RecordingsBoardActivity.class).get();
		select(board, R.id.recordingsboard_plus);
		select(board, R.id.recordingsboard_record);
		// Neither refusal starts a service; the same toast is shown and record stays offered.
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(app.getString(R.string.general_record_security_problem_toast), ShadowToast.getTextOfLatestToast());
		assertTrue(shown(board, R.id.recordingsboard_record));

		AppStart.grantMicrophone(); // allowed, but the phone refuses the microphone
		// Reset so the next check reads a toast from the second attempt, not the first.
		ShadowToast.reset();
		select(board, R.id.recordingsboard_record);
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(app.getString(R.string.general_record_security_problem_toast), ShadowToast.getTextOfLatestToast());
		assertTrue(shown(board, R.id.recordingsboard_record));
	}

	@Test
	public void quickRecordingStartsAtOnceAndTheBoardShowsItRunning() throws Exception {
		AppStart.grantMicrophone();
		// With the microphone granted, the quick recording starts the service during launch,
		// without any menu selection.
		RecordingsBoardActivity board = AppStart.launch(quickRecording(), RecordingsBoardActivity.class).get();
		Intent intent = nextService(RecordAudioInternalService.class);
		assertEquals(Uri.fromFile(new File(AppStart.appDirectory(), "audio1.3gp")), intent.getData());
		TextView status = (TextView)row(board, R.id.recordingadapter_status);
		assertEquals(View.VISIBLE, status.getVisibility());
		// The open row shows a stop icon and an elapsed time from 0:00 to 0:09.
		assertEquals(R.drawable.ic_menu_stop, shadowOf(status.getCompoundDrawables()[0]).getCreatedFromResId());
		assertTrue(status.getText().toString().matches("0:0\\d"));
		assertTrue(shown(board, R.id.recordingsboard_stop));
	}

	@Test
	public void quickRecordingWithoutPermissionAsksForIt() {
		// asked once before; the shortcut has it asked again
		app.getSharedPreferences("LectureRecordings", Context.MODE_PRIVATE).edit()
			.putBoolean("RecordingsBoard:recordAudioPermission", true).commit();
		// Without the microphone permission granted, the launch asks for it and creates no
		// recording file.
		RecordingsBoardActivity board = AppStart.launch(quickRecording(), RecordingsBoardActivity.class).get();
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(new File(AppStart.appDirectory(), "audio1.3gp").exists());
		assertArrayEquals(new String[] { Manifest.permission.RECORD_AUDIO },
			shadowOf(board).getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void replayPausesResumesAndSeeks() throws Exception {
		File file = AppStart.writeFile("audio1.3gp", "audio");
		// 5000 ms of media, shown as 0:05.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
			new ShadowMediaPlayer.MediaInfo(5000, 0));
		RecordingsBoardActivity board = AppStart.launch(RecordingsBoardActivity.class).get();
		ListView list = board.findViewById(R.id.recordingsboard_recordings_view);
		// Tapping the row opens it without starting playback, so replay is offered.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		assertTrue(shown(board, R.id.recordingsboard_replay));
		assertEquals("0:00/0:05", text(board, R.id.recordingadapter_status));

		select(board, R.id.recordingsboard_replay);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertTrue(shown(board, R.id.recordingsboard_pause));
		// Two seconds of looper time move the status to 0:02.
		idleFor(2000);
		assertEquals("0:02/0:05", text(board, R.id.recordingadapter_status));

		select(board, R.id.recordingsboard_pause);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
		assertTrue(shown(board, R.id.recordingsboard_replay));
		// While paused, the position stays put as time passes.
		idleFor(1000);
		assertEquals("0:02/0:05", text(board, R.id.recordingadapter_status));
		// Clicking the status of a paused recording resumes it.
		row(board, R.id.recordingadapter_status).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertTrue(shown(board, R.id.recordingsboard_pause));

		SeekBar slider = (SeekBar)row(board, R.id.recordingadapter_slider);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(slider).getOnSeekBarChangeListener();
		// Touching the slider pauses playback; releasing it seeks and resumes.
		listener.onStartTrackingTouch(slider);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
		// The slider counts seconds here: progress 4 becomes the position 0:04.
		slider.setProgress(4);
		listener.onStopTrackingTouch(slider);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertTrue(shown(board, R.id.recordingsboard_pause));
		assertEquals("0:04/0:05", text(board, R.id.recordingadapter_status));

		idleFor(1500); // plays to the end
		// From 0:04, 1.5 s runs past the 5 s end, and the slider goes back to 0.
		assertEquals(0, slider.getProgress());
		assertTrue(shown(board, R.id.recordingsboard_replay));
	}

	@Test
	public void replayOfAFileThatCannotBePlayedOnlyWarns() throws Exception {
		File file = AppStart.writeFile("audio1.3gp", "audio");
		DataSource source = DataSource.toDataSource(file.getAbsolutePath());
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(5000, 0));
		RecordingsBoardActivity board = AppStart.launch(RecordingsBoardActivity.class).get();
		ListView list = board.findViewById(R.id.recordingsboard_recordings_view);
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));

		// setDataSource now throws for this file, so starting the replay fails.
		ShadowMediaPlayer.addException(source, new IOException("the file is still being written"));
		select(board, R.id.recordingsboard_replay);
		assertEquals(app.getString(R.string.recordingsboard_recording_cannot_play_toast), ShadowToast.getTextOfLatestToast());
		// The failed player ends up in END, released, and replay stays offered.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertTrue(shown(board, R.id.recordingsboard_replay));
	}

	@Test
	public void higherQualityIsStoredAndUsedForTheNextRecording() throws Exception {
		RecordingsBoardActivity board = launchWithMicrophone();
		select(board, R.id.recordingsboard_plus);
		// The choice is saved in the LectureRecordings preferences before anything is recorded.
		select(board, R.id.recordingsboard_record_in_higher_quality);
		assertTrue(app.getSharedPreferences("LectureRecordings", Context.MODE_PRIVATE)
			.getBoolean("RecordingsBoard:recordInHighQuality", false));
		select(board, R.id.recordingsboard_record);
		Intent intent = nextService(RecordAudioInternalService.class);
		// Here the default is false, so true can only come from the extra.
		assertTrue(intent.getBooleanExtra("HIGHQUALITY", false));
		record(intent);
		// High quality switches to AAC at 44100 Hz and 96000 bit/s.
		assertEquals(MediaRecorder.AudioEncoder.AAC, Recorder.last.getAudioEncoder());
		assertEquals(44100, Recorder.last.getAudioSamplingRate());
		assertEquals(96000, Recorder.last.getAudioEncodingBitRate());
	}

	@Test
	public void replayServiceWithAttentionTellsThatRecordingStopped() throws Exception {
		RecordingsBoardActivity board = launchWithMicrophone();
		Thread service = addAndRecord(board);
		// Carries no data URI, only the type and the ATTENTION extra.
		Intent attention = new Intent(ReplayAudioService.ACTION_REPLAY_AUDIO)
			.setType("audio/3gp").putExtra("ATTENTION", true);
		replay(attention);
		idleFor(20);
		// While a recording runs, this intent stops it, clears the flag and shows this toast.
		assertEquals("Recording has stopped.", ShadowToast.getTextOfLatestToast());
		assertFalse(active());
		service.join(2000);
		assertFalse(service.isAlive());

		int toasts = ShadowToast.shownToastCount();
		replay(attention); // no recording runs any more: nothing to tell
		idleFor(20);
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void launcherEndsARunningRecordingBeforeQuickRecording() throws Exception {
		RecordingsBoardActivity board = launchWithMicrophone();
		// Higher quality is chosen before the first recording, so the setting carried to the quick
		// recording can be checked.
		select(board, R.id.recordingsboard_record_in_higher_quality);
		Thread first = addAndRecord(board);

		AppStart.launch(quickRecording(), RecordingsBoardActivity.class);
		// The launch for a quick recording ends the running recording first.
		first.join(2000);
		assertFalse(first.isAlive());
		Intent intent = nextService(RecordAudioInternalService.class);
		// The quick recording takes the next number, audio2, and keeps the stored higher quality.
		assertEquals(Uri.fromFile(new File(AppStart.appDirectory(), "audio2.3gp")), intent.getData());
		assertTrue(intent.getBooleanExtra("HIGHQUALITY", false));
		// Confirms that the second recording actually starts; stopRecordings ends it afterwards.
		record(intent);
	}
}
