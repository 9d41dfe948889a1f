package com.cydario.lecturerecordings;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class AboutActivity extends Activity {
	// constant
	private static final boolean log = false; // logging output for debugging
	private static final String TAG = "LectureRecordings"; // tag for output

	private static final String appName = "LectureRecordings"; //$NON-NLS-1$

	// settings
	private boolean useDarkTheme = false;          // use the dark theme

	// GUI items
	private WebView webView = null;
	private ProgressBar progressBar = null;

	/*********************************************************************
	 * onCreate
	 *********************************************************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// preferences
		useDarkTheme = LectureRecordingsPrefs.getUseDarkTheme(this);
		if (useDarkTheme)
			setTheme(R.style.Theme_Holo_Dark_Black);

		// set view
		try {
			setContentView(R.layout.about_layout);
		} catch (Exception|Error e) {
			try {
				Snack.makeText(this,
						R.string.general_cannot_inflate_view_toast,
						Snack.Type.Error
				).show();
			} catch (Exception|Error ee) {
				// NOP
			}
			finish();
			return;
		}

		keepScreen();

		// WebView
		webView = findViewById(R.id.about_webview);
		progressBar = findViewById(R.id.about_progress);

		// about text with the version, in the colours of the theme
		String aboutString = getString(R.string.lecturerecordings_about_html, BuildConfig.VERSION_NAME);
		if (useDarkTheme) {
			webView.setBackgroundColor(LectureRecordings.getColor(this, R.color.black));
			aboutString = "<div style=\"color:#FFFFFF\">" + aboutString + "</div>"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		webView.loadDataWithBaseURL(null, aboutString,
				ContentTools.MIMETYPE_HTML, ContentTools.CHARSET_UTF8, null);

		// hide progress bar
		progressBar.setVisibility(View.GONE);
	}

	/*********************************************************************
	 * onResume
	 *********************************************************************/

	@Override
	public void onResume() {
		super.onResume();

		keepScreen();
	}

	/*********************************************************************
	 * keepScreen
	 *********************************************************************/

	private void keepScreen() {
		// keep the screen on if preference is set
		if (LectureRecordingsPrefs.getKeepScreenOn(this))
			getWindow().addFlags(
					android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
			);

		// keep the screen awake if preference is set
		if (LectureRecordingsPrefs.getKeepScreenUnlocked(this)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
				setShowWhenLocked(true);
			}
			else {
				getWindow().addFlags(
						android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				);
			}
		}
	}

	/*********************************************************************
	 * onOptionsItemSelected
	 *********************************************************************/

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// before onCreate()
		if (webView == null)
			return false;

		Intent intent = null;
		switch (menuItem.getItemId()) {
			// show the help
			case R.id.about_help:
				intent = new Intent(this, HelpActivity.class);
				// CLEAR_TOP reuses a HelpActivity already in the task
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				break;

			// show the preferences activity
			case R.id.about_general_settings:
				// reset previous search menu
				getSharedPreferences(appName, MODE_PRIVATE).edit()
						.putString(LectureRecordingsPrefs.SEARCH_STRING, "") //$NON-NLS-1$
						.putInt(LectureRecordingsPrefs.SEARCH_SELECTION_START, 0)
						.putInt(LectureRecordingsPrefs.SEARCH_SELECTION_END, 0)
						.commit();
				intent = new Intent(this,
						useDarkTheme ? LectureRecordingsPrefsDark.class : LectureRecordingsPrefs.class);
				break;

			// show the web view's find dialog
			case R.id.about_find_on_page:
				webView.showFindDialog(null, true);
				return true;

			// unknown menu event, let it be handled elsewhere
			default:
				return false;
		}

		try {
			startActivity(intent);
		} catch (Exception|Error e) {
			Snack.makeText(this,
					R.string.general_cannot_start_activity_toast,
					Snack.Type.Error
			).show();
		}
		return true;
	}

	/*********************************************************************
	 * onCreateOptionsMenu
	 *********************************************************************/

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// inflate menu
		try {
			getMenuInflater().inflate(R.menu.about_menu, menu);
		} catch (Exception|Error e) {
			try {
				Snack.makeText(this,
						R.string.general_cannot_inflate_menu_toast,
						Snack.Type.Error
				).show();
			} catch (Exception|Error ee) {
				// NOP
			}
			finish();
			return false;
		}

		// show menu
		return true;
	}
}
