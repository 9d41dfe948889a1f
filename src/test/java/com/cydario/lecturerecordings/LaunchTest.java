package com.cydario.lecturerecordings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launchOpensTheBoard() throws Exception {
		AppStart.mountStorage();
		AppStart.writeFile("audio1.3gp", "");
		RecordingsBoardActivity board = AppStart.launch(RecordingsBoardActivity.class).get();
		ListView list = board.findViewById(R.id.recordingsboard_recordings_view);
		assertEquals(1, list.getAdapter().getCount());
	}
}
