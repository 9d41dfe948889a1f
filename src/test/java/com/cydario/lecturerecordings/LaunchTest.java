package com.cydario.lecturerecordings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launchOpensTheBoard() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application application = RuntimeEnvironment.getApplication();
		File dir = application.getExternalFilesDir(null);
		System.out.println("dir " + dir);
		new File(dir, "audio1.3gp").createNewFile();
		LectureRecordings launcher = Robolectric.buildActivity(LectureRecordings.class).setup().get();
		Intent started = shadowOf(application).getNextStartedActivity();
		assertEquals(RecordingsBoardActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
		RecordingsBoardActivity board = Robolectric.buildActivity(RecordingsBoardActivity.class, started).setup().get();
		ListView list = board.findViewById(R.id.recordingsboard_recordings_view);
		assertEquals(1, list.getAdapter().getCount());
	}
}
