/*
 * Drives the recordings board through its list, options menu and dialogs under Robolectric, using
 * recording files written into the app directory before each launch. Each test launches through
 * the launcher, follows it to the board, then lays the list out by hand so its row views exist and
 * can be read or clicked. Clicks and menu selections are followed by idling the main looper, so
 * posted dialogs and list refreshes have run before anything is asserted. Files on disk are
 * checked alongside the views, since renaming, deleting and sharing act on them.
 */
package com.cydario.lecturerecordings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {
	@Before
	public void setUp() throws Exception {
		// Storage must report mounted and the microphone be granted before any launch; the
		// directory is created so the recording files can be written into it.
		AppStart.mountStorage();
		AppStart.grantMicrophone();
		AppStart.appDirectory().mkdirs();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A recording with a name (or null), a time stamp and, with a length, playable content. */
	private static File recording(int number, String name, long time, int length) throws Exception {
		// The audio gets the content soundN only with a positive length, so the share test can
		// compare the bytes it reads back.
		File audio = AppStart.writeFile("audio" + number + ".3gp", length > 0 ? "sound" + number : "");
		if (name != null) AppStart.writeFile("audio" + number + ".txt", name);
		// The modification time is what the board shows as the recording's time.
		audio.setLastModified(time);
		// The length is in milliseconds: 3000 shows on the board as 0:03.
		if (length > 0)
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getAbsolutePath()),
				new ShadowMediaPlayer.MediaInfo(length, 0));
		return audio;
	}

	private static RecordingsBoardActivity board() {
		return AppStart.launch(RecordingsBoardActivity.class).get();
	}

	/**
	 * Idles first so a pending adapter refresh has run, then measures and lays out at 480 by 2000
	 * pixels so the rows get child views for the helpers below; without a layout the list has no
	 * children.
	 */
	private static ListView list(RecordingsBoardActivity board) {
		ListView list = board.findViewById(R.id.recordingsboard_recordings_view);
		idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
			View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list;
	}

	private static View row(ListView list, int position) {
		// Child views are indexed from the first visible row, so the adapter position is shifted
		// by it; a missing row fails here instead of as a NullPointerException later.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position, row);
		return row;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String name(ListView list, int position) {
		return text(row(list, position), R.id.recordingadapter_name);
	}

	private static boolean isOpen(ListView list, int position) {
		return row(list, position).findViewById(R.id.recordingadapter_status).getVisibility() == View.VISIBLE;
	}

	private static void tap(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		idle();
	}

	private static void menu(RecordingsBoardActivity board, int id) {
		assertTrue(board.onOptionsItemSelected(new RoboMenuItem(id)));
		idle();
	}

	private static AlertDialog dialog() {
		// Only the most recent alert dialog is looked at, so each step must act on its dialog
		// before the next one opens.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	private static File file(String name) {
		return new File(AppStart.appDirectory(), name);
	}

	@Test
	public void listShowsNamesAndTimesAndInverseSortingTheNewestFirst() throws Exception {
		// Recording 1 is the older one, so in the default order it is listed first.
		long time1 = 1767607200000L, time2 = 1770118200000L;
		recording(1, "Algebra", time1, 0);
		recording(2, null, time2, 0);
		ListView list = list(board());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Algebra", name(list, 0));
		// Recording 2 has no name file, so the board falls back to its numbered default name.
		assertEquals("Recording 2", name(list, 1));
		assertEquals(StringTools.getRecordingTimeStamp(time1), text(row(list, 0), R.id.recordingadapter_time));
		assertEquals(StringTools.getRecordingTimeStamp(time2), text(row(list, 1), R.id.recordingadapter_time));

		// commit writes the setting synchronously, so the board launched next already reads it and
		// lists the newer recording first.
		PreferenceManager.getDefaultSharedPreferences(AppStart.application()).edit()
			.putBoolean("inverse_sorting", true).commit();
		list = list(board());
		assertEquals("Recording 2", name(list, 0));
		assertEquals("Algebra", name(list, 1));
	}

	@Test
	public void tapOpensOneRowAtATimeAndTapAgainClosesIt() throws Exception {
		recording(1, null, 1767607200000L, 0);
		// Only recording 2 has a length, 3000 ms, which its open status line shows as the total
		// 0:03.
		recording(2, null, 1770118200000L, 3000);
		RecordingsBoardActivity board = board();
		ListView list = list(board);
		assertFalse(isOpen(list, 0) || isOpen(list, 1));
		tap(list, 1);
		list = list(board);
		assertTrue(isOpen(list, 1));
		assertTrue(text(row(list, 1), R.id.recordingadapter_status).endsWith("/0:03"));
		// Opening another row closes the one that was open; tapping the open row once more closes
		// it as well.
		tap(list, 0);
		list = list(board);
		assertTrue(isOpen(list, 0));
		assertFalse(isOpen(list, 1));
		tap(list, 0);
		list = list(board);
		assertFalse(isOpen(list, 0) || isOpen(list, 1));
	}

	@Test
	public void trashAndShareModesAreExclusiveAndShownByTheirIcons() throws Exception {
		RecordingsBoardActivity board = board();
		menu(board, R.id.recordingsboard_trash);
		assertIcons(board, R.drawable.ic_menu_trash_active, R.drawable.ic_menu_share);
		// Choosing share while trash is on switches trash off, choosing trash switches share off,
		// and a second trash in a row turns trash mode off altogether.
		menu(board, R.id.recordingsboard_share);
		assertIcons(board, R.drawable.ic_menu_trash, R.drawable.ic_menu_share_active);
		menu(board, R.id.recordingsboard_trash);
		assertIcons(board, R.drawable.ic_menu_trash_active, R.drawable.ic_menu_share);
		menu(board, R.id.recordingsboard_trash);
		assertIcons(board, R.drawable.ic_menu_trash, R.drawable.ic_menu_share);
	}

	private static void assertIcons(RecordingsBoardActivity board, int trashIcon, int shareIcon) {
		// A fresh menu is built and prepared on each call, so the icons reflect the board's
		// current mode.
		Menu menu = new RoboMenu(board);
		board.onCreateOptionsMenu(menu);
		board.onPrepareOptionsMenu(menu);
		assertEquals(trashIcon, shadowOf(menu.findItem(R.id.recordingsboard_trash).getIcon()).getCreatedFromResId());
		assertEquals(shareIcon, shadowOf(menu.findItem(R.id.recordingsboard_share).getIcon()).getCreatedFromResId());
	}

	@Test
	public void longPressOnTheOpenNameRenamesAndAnEmptyNameRestoresTheDefault() throws Exception {
		recording(1, null, 1767607200000L, 5000);
		RecordingsBoardActivity board = board();
		ListView list = list(board);
		tap(list, 0);
		list = list(board);
		assertTrue(row(list, 0).findViewById(R.id.recordingadapter_name).performLongClick());
		((EditText) dialog().findViewById(R.id.recordingsboard_renamerecording_name)).setText("Physics");
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Physics", read(file("audio1.txt")));
		assertEquals("Physics", name(list(board), 0));

		assertTrue(row(list, 0).findViewById(R.id.recordingadapter_name).performLongClick());
		EditText nameText = dialog().findViewById(R.id.recordingsboard_renamerecording_name);
		// The dialog starts with the current name filled in.
		assertEquals("Physics", nameText.getText().toString());
		// An empty name removes audio1.txt instead of writing an empty file, so the default name
		// Recording 1 returns.
		nameText.setText("");
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(file("audio1.txt").exists());
		assertEquals("Recording 1", name(list(board), 0));
	}

	@Test
	public void deleteAsksAndYesRemovesTheFilesAndMovesLaterRecordingsUp() throws Exception {
		recording(1, "Algebra", 1767607200000L, 0);
		recording(2, "Biology", 1770118200000L, 0);
		recording(3, null, 1770118300000L, 0);
		RecordingsBoardActivity board = board();
		// Recording 3, at position 2, is opened first so the test can check that its open state
		// follows it when it moves up.
		tap(list(board), 2);
		menu(board, R.id.recordingsboard_trash);
		tap(list(board), 0);
		assertEquals("Delete \"Algebra\"?", shadowOf(dialog()).getMessage().toString());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Algebra", read(file("audio1.txt")));
		assertEquals(3, list(board).getAdapter().getCount());

		tap(list(board), 0);
		// Yes deletes recording 1 and renumbers the rest: Biology moves from audio2 to audio1,
		// recording 3's audio becomes audio2.3gp, and since it had no name file, no audio2.txt
		// remains and nothing is left under number 3.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Biology", read(file("audio1.txt")));
		assertTrue(file("audio2.3gp").exists());
		assertFalse(file("audio2.txt").exists() || file("audio3.3gp").exists());
		ListView list = list(board);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Biology", name(list, 0));
		assertEquals("Recording 2", name(list, 1));
		// the open recording (3, now 2) stays open
		assertTrue(isOpen(list, 1));
		assertFalse(isOpen(list, 0));
	}

	@Test
	public void shareSendsTheAudioAsAContentUriOfTheFileProvider() throws Exception {
		recording(1, "Algebra", 1767607200000L, 4000);
		// Registers one app that accepts ACTION_SEND of audio/3gp, so the board can offer a
		// chooser instead of the no-app message.
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.example.mail";
		app.activityInfo.name = "com.example.mail.Send";
		shadowOf(AppStart.application().getPackageManager()).addResolveInfoForIntent(
			new Intent(Intent.ACTION_SEND).setType("audio/3gp"), app);
		RecordingsBoardActivity board = board();
		menu(board, R.id.recordingsboard_share);
		tap(list(board), 0);
		Intent chooser = shadowOf(AppStart.application()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared file is named after the recording's name, Algebra, not its number.
		assertEquals("content://com.cydario.lecturerecordings.fileprovider/Algebra.3gp", uri.toString());
		// Reading through the content resolver returns the same bytes that recording() wrote into
		// audio1.3gp.
		try (InputStream in = AppStart.application().getContentResolver().openInputStream(uri)) {
			assertEquals("sound1", new String(in.readAllBytes()));
		}
		// The provider also answers an OpenableColumns query, which gives receivers the display
		// name.
		try (Cursor cursor = AppStart.application().getContentResolver().query(uri, null, null, null, null)) {
			assertTrue(cursor.moveToFirst());
			assertEquals("Algebra.3gp", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
		}
	}

	@Test
	public void shareWithoutAnAppSaysSoAndTheNextLaunchClearsTheSharedFolder() throws Exception {
		recording(1, null, 1767607200000L, 0);
		RecordingsBoardActivity board = board();
		menu(board, R.id.recordingsboard_share);
		tap(list(board), 0);
		// No ACTION_SEND handler is registered in this test, so the board shows a dialog and
		// starts no chooser.
		assertEquals("No app can take the recording.", shadowOf(dialog()).getMessage().toString());
		assertNull(shadowOf(AppStart.application()).getNextStartedActivity());
		File shared = new File(AppStart.application().getCacheDir(), "shared");
		// The copy is named after the default name, since recording 1 has no name file.
		assertTrue(new File(shared, "Recording 1.3gp").exists());
		board();
		// Launching the board again removes the leftover copy and leaves the folder present but
		// empty.
		assertEquals(0, shared.list().length);
	}

	@Test
	public void searchListsMatchesAndPickingOneOpensItOnTheBoard() throws Exception {
		recording(1, "Algebra", 1767607200000L, 0);
		recording(2, "Biology", 1770118200000L, 0);
		menu(board(), R.id.recordingsboard_find_on_recordings_board);
		ActivityController<RecordingsBoardSearchActivity> screen = AppStart.follow(RecordingsBoardSearchActivity.class);
		RecordingsBoardSearchActivity search = screen.get();
		idle();
		assertNotNull(search.getActionBar().getCustomView());
		EditText text = search.getActionBar().getCustomView().findViewById(R.id.recordingsboardsearch_text);
		ListView list = search.findViewById(R.id.recordingsboardsearch_listview);

		// Matching is by substring with case ignored, so bio finds Biology and xyz finds nothing.
		text.setText("xyz");
		assertEquals(0, results(list));
		text.setText("bio");
		assertEquals(1, results(list));
		View row = list.getChildAt(0);
		assertEquals("Biology", text(row, R.id.recordingsboardsearchadapter_name));
		// Picking a result sends ACTION_SEARCH to the launcher, with the recording number as the
		// last path segment of the data URI.
		list.performItemClick(row, 0, list.getItemIdAtPosition(0));
		Intent picked = shadowOf(AppStart.application()).getNextStartedActivity();
		assertEquals(LectureRecordings.class.getName(), picked.getComponent().getClassName());
		assertEquals(Intent.ACTION_SEARCH, picked.getAction());
		assertEquals("content://com.cydario.lecturerecordings.search/keywords/2", picked.getDataString());
		screen.pause().stop().destroy();

		// The picked intent goes through the launcher like any start, and the board opens
		// recording 2, which is at position 1.
		ListView board = list(AppStart.launch(picked, RecordingsBoardActivity.class).get());
		assertTrue(isOpen(board, 1));
		assertFalse(isOpen(board, 0));
	}

	/** Waits for the search loader and lays the list out; returns the number of rows. */
	private static int results(ListView list) throws Exception {
		// Idles and sleeps in turns, 20 times 20 ms, so work running on other threads can finish
		// and the results it posts to the main looper get delivered.
		for (int i = 0; i < 20; i++) {
			idle();
			Thread.sleep(20);
		}
		idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
			View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		// Fails if the adapter holds more rows than were laid out, so the returned count is the
		// adapter's.
		assertEquals(list.getAdapter().getCount(), list.getChildCount());
		return list.getChildCount();
	}

	@Test
	public void searchProviderMatchesNameOrTimeIgnoringCaseUpToTheLimit() throws Exception {
		long time3 = 1770300000000L;
		recording(1, "Algebra", 1767607200000L, 0);
		recording(2, "Biology", 1770118200000L, 0);
		recording(3, null, time3, 0);
		board();
		// An empty rest leaves no text segment, which matches all three recordings, while the
		// limit cuts the next query to two rows.
		assertEquals(3, query(""));
		assertEquals(2, query("?limit=2"));
		// ALG is lower-cased before matching and so finds Algebra.
		assertEquals(1, query("/ALG"));
		// Recording 3 has no name file, so its default name is what gets searched.
		assertEquals(1, query("/recording 3"));
		// The time stamp holds a space and colons, so it is encoded to stay a single path segment.
		assertEquals(1, query("/" + Uri.encode(StringTools.getRecordingTimeStamp(time3))));
	}

	private static int query(String rest) {
		// rest is appended directly after the suggestion query path, so it must start with / for a
		// search text or ? for parameters.
		Uri uri = Uri.parse("content://com.cydario.lecturerecordings.search/" + SearchManager.SUGGEST_URI_PATH_QUERY + rest);
		try (Cursor cursor = AppStart.application().getContentResolver().query(uri, null, null, null, null)) {
			return cursor.getCount();
		}
	}
}
