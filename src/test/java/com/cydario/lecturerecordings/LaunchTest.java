/*
 * Checks what the launcher does before the board opens: it recreates a missing app directory, and
 * it stops with a titled dialog when storage is unavailable or the configured directory cannot be
 * listed.
 */
package com.cydario.lecturerecordings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launchPreparesTheAppDirectoryAndOpensTheBoard() throws Exception {
		AppStart.mountStorage();
		File appDirectory = AppStart.appDirectory();
		AppStart.writeFile("audio1.3gp", "");
		// Writing the file first makes the directory exist, so deleting the file and then the
		// directory leaves it missing; the launch must create it again.
		assertTrue(new File(appDirectory, "audio1.3gp").delete() && appDirectory.delete());

		RecordingsBoardActivity board = AppStart.launch(RecordingsBoardActivity.class).get();

		assertTrue(appDirectory.isDirectory());
		ListView list = board.findViewById(R.id.recordingsboard_recordings_view);
		assertEquals(0, list.getAdapter().getCount());
	}

	/** Shows the launcher's dialog, checks its title and presses OK, which must close the app. */
	private static void assertLaunchFailsWith(String title) {
		// Built directly, without following to the board, since a failing launch must start
		// nothing.
		LectureRecordings launcher = Robolectric.buildActivity(LectureRecordings.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(launcher.isFinishing());
		assertNull(shadowOf(AppStart.application()).getNextStartedActivity());
	}

	@Test
	public void storageThatIsNotMountedOrReadOnlyStopsTheLaunch() {
		// Each storage state gets its own launcher and dialog, told apart by title.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertLaunchFailsWith("Storage not available");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertLaunchFailsWith("Storage read-only");
	}

	@Test
	public void anAppDirectoryThatCannotBeListedStopsTheLaunchAndResetsTheSettings() throws Exception {
		AppStart.mountStorage();
		File notADirectory = AppStart.writeFile("plain.txt", "x");
		// Points the app directory setting at a plain file, with the fallback method off, so
		// listing it fails.
		LectureRecordingsPrefs.setFallbackAndCustomMethodAndAppDirectoryName(
			AppStart.application(), false, 1, "", notADirectory.getAbsolutePath());

		assertLaunchFailsWith("App directory");

		// After the failure the settings fall back: the fallback method is on and the stored full
		// directory name is empty.
		assertTrue(LectureRecordingsPrefs.getFallbackMethod(AppStart.application()));
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(AppStart.application())
			.getString("app_directory_full_directory_name", null));
		// Nothing is created under the file.
		assertFalse(new File(notADirectory, "audio1.3gp").exists());
	}
}
