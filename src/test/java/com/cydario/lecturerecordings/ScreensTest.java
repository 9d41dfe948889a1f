/*
 * Robolectric tests that reach the help, about, display-settings and storage-settings screens from
 * the recordings board through menu selections and list clicks. They check the HTML loaded into
 * web views, dialog messages, stored preferences, list order and window flags. A shadow web view
 * takes over the find calls and records them in a static list that setUp empties before each test.
 * Every helper that acts on a screen then idles the main looper, so activities, dialogs and
 * redraws queued by the action exist before the next assertion reads them.
 */
package com.cydario.lecturerecordings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 10 to 13: help, about, display settings and storage settings, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreensTest.FindingWebView.class)
public class ScreensTest {
	/** The web view's find engine: reports 3 matches for any text and records the calls. */
	@Implements(WebView.class)
	public static class FindingWebView extends ShadowWebView {
		/**
		 * Static, so it is shared by every shadow instance; setUp clears it, so a test sees only
		 * its own calls, in the order they were made.
		 */
		static final List<String> calls = new ArrayList<>();
		/**
		 * findAllAsync uses this listener without a check, so the screen must call setFindListener
		 * before it searches.
		 */
		private WebView.FindListener listener;

		@Implementation protected void setFindListener(WebView.FindListener findListener) { listener = findListener; }
		/**
		 * Answers at once with ordinal 0, 3 matches and done set to true, which the help search
		 * bar shows as "1 of 3".
		 */
		@Implementation protected void findAllAsync(String text) { calls.add("all " + text); listener.onFindResultReceived(0, 3, true); }
		@Implementation protected void findNext(boolean forward) { calls.add("next " + forward); }
		@Implementation protected void showFindDialog(String text, boolean showIme) { calls.add("dialog"); }
	}

	@Before
	public void setUp() {
		FindingWebView.calls.clear();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the help page is read at once
		AppStart.mountStorage();
	}

	private static void idle() {
		// Runs every task queued on the paused main looper, so started activities, shown dialogs
		// and text updates become visible to the test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void menu(Activity activity, int id) {
		// The activity must return true, meaning it handled this id; the RoboMenuItem carries only
		// the id, so no menu has to be inflated.
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(id)));
		idle();
	}

	private static String page(Activity activity, int webViewId) {
		// Reads the HTML passed to the web view's last loadDataWithBaseURL call, not what it
		// rendered.
		return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadDataWithBaseURL().data;
	}

	private static HelpActivity helpFromBoard() {
		// Each call launches a new board, so a second call in one test is a second visit to help
		// in the same process.
		menu(AppStart.launch(RecordingsBoardActivity.class).get(), R.id.recordingsboard_help);
		return AppStart.follow(HelpActivity.class).get();
	}

	/** Presses the dialog's button and returns the dialog's message. */
	private static String press(AlertDialog dialog, int button) {
		assertTrue(dialog.isShowing());
		// The message is read before the click, because the click may dismiss the dialog.
		String message = String.valueOf(shadowOf(dialog).getMessage());
		dialog.getButton(button).performClick();
		idle();
		return message;
	}

	/** Opens the settings from the board and picks the header of the given fragment. */
	private static <F extends PreferenceFragment> F settings(RecordingsBoardActivity board, int header, Class<F> type) {
		menu(board, R.id.recordingsboard_general_settings);
		LectureRecordingsPrefs prefs = AppStart.follow(LectureRecordingsPrefs.class).get();
		// header is the zero-based row in the settings header list: tests use 0 for display and 1
		// for storage.
		shadowOf(prefs.getListView()).performItemClick(header);
		idle();
		// Picks the first attached fragment of the requested class; any other fragments are
		// skipped.
		for (Fragment fragment : prefs.getFragmentManager().getFragments())
			if (type.isInstance(fragment)) return type.cast(fragment);
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	private static int position(PreferenceFragment fragment, String key) {
		Preference preference = fragment.findPreference(key);
		ListAdapter adapter = fragment.getPreferenceScreen().getRootAdapter();
		// Compares by identity, because the root adapter hands out the same Preference objects
		// that findPreference returns; positions count every row of the flattened screen, category
		// rows included.
		for (int position = 0; position < adapter.getCount(); position++)
			if (adapter.getItem(position) == preference) return position;
		throw new AssertionError(key + " not listed");
	}

	private static ListView list(PreferenceFragment fragment) {
		// Works only once the fragment has created its view.
		return fragment.getView().findViewById(android.R.id.list);
	}

	private static void click(PreferenceFragment fragment, String key) {
		shadowOf(list(fragment)).performItemClick(position(fragment, key));
		idle();
	}

	private static List<Integer> numbers(RecordingsBoardActivity board) {
		ListAdapter adapter = ((ListView) board.findViewById(R.id.recordingsboard_recordings_view)).getAdapter();
		List<Integer> numbers = new ArrayList<>();
		for (int position = 0; position < adapter.getCount(); position++)
			numbers.add(((Recording) adapter.getItem(position)).getNumber());
		return numbers;
	}

	// ---- job 10: help

	@Test
	public void helpShowsThePageWithTheAppDirectoryAndLaterTheBoardSection() {
		String first = page(helpFromBoard(), R.id.help_webview);
		assertTrue(first.contains(AppStart.appDirectory().getAbsolutePath().replace("/", "/\u200b")));
		assertTrue(first.contains("the app's own storage"));
		// Both placeholders must have been replaced before the page is loaded.
		assertFalse(first.contains("[APPDIRECTORY]") || first.contains("[APPMETHOD]"));
		assertTrue(first.contains("\"#top\"")); // the very first help shows the whole page

		// A second visit to help jumps to the board's section instead of the top.
		String second = page(helpFromBoard(), R.id.help_webview);
		assertTrue(second.contains("window.location.hash = \"#recordings_board\""));
		assertFalse(second.contains("\"#top\""));
	}

	@Test
	public void helpInTheDarkThemeUsesDarkIconsAndWhiteText() {
		// Committed before the launch, so the help screen reads the dark setting when it builds
		// its page.
		PreferenceManager.getDefaultSharedPreferences(AppStart.application()).edit()
			.putBoolean("use_dark_theme", true).commit();
		String page = page(helpFromBoard(), R.id.help_webview);
		assertTrue(page.contains("src=ic_menu_plus_dark.png") && page.contains("src=ic_menu_share_dark.png"));
		assertTrue(page.contains("src=ic_menu_record.png")); // it has no dark version
		assertTrue(page.contains("src='data:image/png;base64,")); // the active icons, coloured
		// Text colour must be white with no black left anywhere in the page.
		assertTrue(page.contains("color:#FFFFFF") && !page.contains("color:#000000"));
	}

	@Test
	public void helpFindsOnPageAndStepsThroughTheMatches() {
		HelpActivity help = helpFromBoard();
		menu(help, R.id.help_find_on_page);
		View bar = help.getActionBar().getCustomView();
		TextView result = bar.findViewById(R.id.webviewsearch_result);
		// With no search text yet, the bar shows zero matches.
		assertEquals("0 of 0", result.getText().toString());

		((EditText) bar.findViewById(R.id.webviewsearch_text)).setText("recording");
		// Setting the text starts the search; the shadow's answer of ordinal 0 with 3 matches
		// appears as 1 of 3.
		assertEquals("1 of 3", result.getText().toString());
		bar.findViewById(R.id.webviewsearch_forward).performClick();
		bar.findViewById(R.id.webviewsearch_backward).performClick();
		// Forward and backward map to findNext(true) and findNext(false).
		assertEquals(Arrays.asList("all recording", "next true", "next false"), FindingWebView.calls);
		bar.findViewById(R.id.webviewsearch_done).performClick();
		// Done must take the custom search bar off the action bar.
		assertEquals(0, help.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM);
	}

	@Test
	public void helpMenuOpensAboutAndTheSettings() {
		HelpActivity help = helpFromBoard();
		menu(help, R.id.help_about);
		// Only checks that this screen was started next; the activity itself is not used.
		AppStart.follow(AboutActivity.class);
		menu(help, R.id.help_general_settings);
		AppStart.follow(LectureRecordingsPrefs.class);
	}

	// ---- job 11: about

	@Test
	public void aboutShowsTheVersionAndItsMenuOpensHelpSettingsAndFind() {
		menu(AppStart.launch(RecordingsBoardActivity.class).get(), R.id.recordingsboard_about);
		AboutActivity about = AppStart.follow(AboutActivity.class).get();
		assertTrue(page(about, R.id.about_webview).contains("Version 1.3.26"));

		menu(about, R.id.about_help);
		AppStart.follow(HelpActivity.class);
		menu(about, R.id.about_general_settings);
		AppStart.follow(LectureRecordingsPrefs.class);
		menu(about, R.id.about_find_on_page);
		// About uses the web view's own find dialog instead of a search bar, so the only recorded
		// call is the dialog.
		assertEquals(Arrays.asList("dialog"), FindingWebView.calls);
	}

	// ---- job 12: display settings

	@Test
	public void darkThemeAsksToRestartAndTheAppRestartsDark() {
		RecordingsBoardActivity board = AppStart.launch(RecordingsBoardActivity.class).get();
		click(settings(board, 0, LectureRecordingsPrefs.DisplayPreference.class), "use_dark_theme");

		assertEquals("The app restarts to show the new theme.",
			press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE));
		assertTrue(LectureRecordingsPrefs.getUseDarkTheme(AppStart.application()));
		// The restart passes through LectureRecordings before the board opens again.
		AppStart.follow(LectureRecordings.class);
		RecordingsBoardActivity dark = AppStart.follow(RecordingsBoardActivity.class).get();
		TypedValue background = new TypedValue();
		dark.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
		// The restarted board's window background must resolve to the black theme colour.
		assertEquals(R.color.theme_black_background, background.resourceId);
	}

	@Test
	public void theBoardFollowsTheDisplaySettingsWhenItComesBack() throws Exception {
		// Two empty files give the board recordings numbered 1 and 2.
		AppStart.writeFile("audio1.3gp", "");
		AppStart.writeFile("audio2.3gp", "");
		ActivityController<RecordingsBoardActivity> board = AppStart.launch(RecordingsBoardActivity.class);
		assertEquals(Arrays.asList(1, 2), numbers(board.get()));
		// By default the board keeps the screen on and does not show over the lock screen.
		assertTrue(keepsScreenOn(board.get()));
		assertFalse(shadowOf(board.get()).getShowWhenLocked());

		PreferenceFragment display = settings(board.get(), 0, LectureRecordingsPrefs.DisplayPreference.class);
		// Each click flips one checkbox.
		click(display, "inverse_sorting");
		click(display, "keep_screen_on");
		click(display, "keep_screen_unlocked");
		// The new settings must take effect when the stopped board comes back, not only on a fresh
		// create.
		board.pause().stop().restart().resume();
		assertEquals(Arrays.asList(2, 1), numbers(board.get()));
		assertFalse(keepsScreenOn(board.get()));
		assertTrue(shadowOf(board.get()).getShowWhenLocked());
	}

	private static boolean keepsScreenOn(Activity activity) {
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void settingsSearchHighlightsTheMatchingTitles() {
		LectureRecordingsPrefs.DisplayPreference display = settings(
			AppStart.launch(RecordingsBoardActivity.class).get(), 0, LectureRecordingsPrefs.DisplayPreference.class);
		EditText search = display.getActivity().getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
		search.setText("Screen");

		// Each match is one BackgroundColorSpan; counting the lower-case "screen" in the summary
		// shows that matching ignores case.
		assertEquals(2, highlights(display, "keep_screen_on")); // "Keep screen on", "The screen does ..."
		assertEquals(0, highlights(display, "use_dark_theme"));
	}

	/** Binds the preference's row and counts the highlights in its title and summary. */
	private static int highlights(PreferenceFragment fragment, String key) {
		// Binding with a null convertView builds a fresh row for the current search text, parented
		// to the fragment's list.
		View row = fragment.getPreferenceScreen().getRootAdapter().getView(position(fragment, key), null, list(fragment));
		int count = 0;
		for (int id : new int[] { android.R.id.title, android.R.id.summary }) {
			CharSequence text = ((TextView) row.findViewById(id)).getText();
			// Text without spans, such as a plain String, carries no highlights and adds nothing.
			if (text instanceof Spanned)
				count += ((Spanned) text).getSpans(0, text.length(), BackgroundColorSpan.class).length;
		}
		return count;
	}

	// ---- job 13: storage settings

	@Test
	public void aFolderBelowTheStorageRootTakesTheNewRecordingsAfterTheRestart() {
		RecordingsBoardActivity board = AppStart.launch(RecordingsBoardActivity.class).get();
		// Header 1 opens the storage settings.
		click(settings(board, 1, LectureRecordingsPrefs.StoragePreference.class), "app_directory_setup");

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		RadioButton standard = dialog.findViewById(R.id.lecturerecordingsprefs_appdirectory_standard);
		EditText folder = dialog.findViewById(R.id.lecturerecordingsprefs_appdirectory_custom_dirname);
		assertTrue(standard.isChecked());
		// The dialog opens with the standard location selected and the folder name already filled
		// in.
		assertEquals("LectureRecordings", folder.getText().toString());
		((RadioButton) dialog.findViewById(R.id.lecturerecordingsprefs_appdirectory_custom)).setChecked(true);
		// The spaces around the name must be trimmed when it is saved, as the next assertion
		// shows.
		folder.setText(" Lectures ");
		press(dialog, DialogInterface.BUTTON_POSITIVE);

		assertEquals("Lectures", LectureRecordingsPrefs.getAppDirectoryName(AppStart.application()));
		assertEquals("The app restarts to use the new directory.",
			press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE));
		AppStart.follow(LectureRecordings.class);
		RecordingsBoardActivity restarted = AppStart.follow(RecordingsBoardActivity.class).get();
		// The plus item must put the first recording file, audio1.3gp, in the chosen folder and
		// not in the previous app directory.
		menu(restarted, R.id.recordingsboard_plus);
		File lectures = new File(Environment.getExternalStorageDirectory(), "Lectures");
		assertTrue(new File(lectures, "audio1.3gp").isFile());
		assertFalse(new File(AppStart.appDirectory(), "audio1.3gp").exists());

		menu(restarted, R.id.recordingsboard_help); // the help names the chosen directory
		String help = page(AppStart.follow(HelpActivity.class).get(), R.id.help_webview);
		// The help must name the chosen folder, using the same zero-width-space form of the path.
		assertTrue(help.contains("a directory you chose: " + lectures.getAbsolutePath().replace("/", "/\u200b")));
	}
}
