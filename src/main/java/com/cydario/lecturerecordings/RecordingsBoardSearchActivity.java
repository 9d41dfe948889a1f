/*
 * Shows a search screen whose action-bar text field drives a cursor loader over the
 * search-suggestions content provider, listing up to 50 matches with the time column in italics.
 * onCreate applies the theme and window flags, then setUpListView builds the adapter and starts
 * the loader. onCreateOptionsMenu installs the text field, whose watcher stores queryString and
 * restarts the loader when the text changes. onCreateLoader reads queryString to build the query
 * URI, and onLoadFinished and onLoaderReset swap the cursor in the adapter. Tapping a row hands
 * its data id to the main activity as a search intent, and acceptSelectedEvents gates taps and
 * menu selections.
 */
package com.cydario.lecturerecordings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LoaderManager;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

public class RecordingsBoardSearchActivity extends Activity
		implements LoaderManager.LoaderCallbacks<Cursor>
{
	private static final String TAG = "LectureRecordings";
	@SuppressWarnings("unused")
	private static final boolean log = false;
	private static final String appName = TAG;

	/**
	 * The row click handler appends a row's intent data id to this as the last path segment; the
	 * trailing slash means Uri.Builder adds no second one, e.g. id "17" gives .../keywords/17.
	 */
	public static final String URI_KEYWORDS = "content://com.cydario.lecturerecordings.search/keywords/";

	/**
	 * onCreateLoader appends the suggest-query path and the current query to this authority.
	 */
	private static final String URI_SEARCH =
		"content://com.cydario.lecturerecordings.search";
	private static final int SEARCH_LOADER = 0;

	/**
	 * Parallel to toFields: the column at index i is bound to the view id at index i, so both
	 * arrays must keep the same length and order.
	 */
	private static final String[] fromColumns = {
		SearchManager.SUGGEST_COLUMN_TEXT_1,
		SearchManager.SUGGEST_COLUMN_TEXT_2,
		SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
		"lr_recording_name",
		"lr_recording_time"
	};
	/**
	 * The intent-data-id view is read back by the row click handler, so a row without it does
	 * nothing when tapped.
	 */
	private static final int[] toFields = {
		R.id.recordingsboardsearchadapter_text1,
		R.id.recordingsboardsearchadapter_text2,
		R.id.recordingsboardsearchadapter_intent_data_id,
		R.id.recordingsboardsearchadapter_name,
		R.id.recordingsboardsearchadapter_time
	};

	/**
	 * Read once in onCreate; it also chooses which settings activity the menu opens.
	 */
	private boolean useDarkTheme = false;

	private SimpleCursorAdapter recordingsBoardSearchAdapter = null;
	private ListView recordingsBoardSearchListView = null;
	private ProgressBar recordingsBoardSearchProgressBar = null;
	private EditText searchTextItem = null;

	/**
	 * False from the start of onCreate and onResume until the end of onResume, and again from
	 * onPause, so taps and menu selections arriving while the screen is not fully resumed are
	 * ignored.
	 */
	private boolean acceptSelectedEvents = false;

	/**
	 * Changed only by the text watcher; onCreateLoader reads it each time the loader is created or
	 * restarted.
	 */
	private String queryString = "";

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// Only SEARCH_LOADER gets a loader; any other id gets null.
		if (id != SEARCH_LOADER)
			return null;

		// Queries the search suggestions for the current query string
		final Uri uri = Uri.parse(URI_SEARCH).buildUpon()
							  .appendPath(SearchManager.SUGGEST_URI_PATH_QUERY)
							  .appendPath(queryString)
							  .appendQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT, "50")
							  .appendQueryParameter("searchType", "local")
							  .build();

		// With queryString "exam" this queries
		// .../search_suggest_query/exam?limit=50&searchType=local; the null projection, selection
		// and sort order leave the columns and order to the provider, and the cursor must contain
		// every column in fromColumns, or SimpleCursorAdapter throws on binding.
		return new CursorLoader(this, uri, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		// changeCursor replaces the adapter's cursor and closes the previous one, so the list
		// shows only the latest results.
		recordingsBoardSearchAdapter.changeCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		// Drops the cursor so the adapter holds nothing once the loader releases its data.
		recordingsBoardSearchAdapter.changeCursor(null);
	}

	/**
	 * Must run after setContentView because it looks up views by id; the adapter is created before
	 * initLoader so the first onLoadFinished has an adapter to fill.
	 */
	private void setUpListView()
	{
		recordingsBoardSearchListView =
			findViewById(R.id.recordingsboardsearch_listview);
		recordingsBoardSearchListView.setOnItemClickListener(
			new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(
					AdapterView<?> parent, View view, int position, long id)
				{
					// Taps arriving before onResume has finished, or after onPause, are dropped.
					if (!acceptSelectedEvents)
						return;

					// Only a LinearLayout row root is searched for the hidden data-id view.
					if (view instanceof LinearLayout)
					{
						final TextView intentDataId = view.findViewById(
							R.id.recordingsboardsearchadapter_intent_data_id);
						if (intentDataId != null)
						{
							// While the main activity starts, the search field is hidden, the list
							// is emptied and the progress bar is shown, so no further typing or
							// row taps reach this screen.
							getActionBar().setDisplayShowCustomEnabled(false);
							recordingsBoardSearchListView.setAdapter(null);
							recordingsBoardSearchProgressBar.setVisibility(View.VISIBLE);

							String dataId = intentDataId.getText().toString();
							final Uri uri = Uri.parse(URI_KEYWORDS).buildUpon()
												  .appendPath(dataId)
												  .build();

							final Intent intent =
								new Intent(Intent.ACTION_SEARCH);
							intent.setComponent(ComponentName.unflattenFromString(
								"com.cydario.lecturerecordings/com.cydario.lecturerecordings.LectureRecordings"));
							intent.setData(uri);
							// If the main activity is already in the task, the activities above
							// it, this one included, are closed.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							try
							{
								startActivity(intent);
							}
							catch (Exception|Error e)
							{
								// The list and the field are already hidden at this point, so a
								// failed start shows a message and closes the screen.
								Snack.makeText(
									RecordingsBoardSearchActivity.this,
									R.string.general_cannot_start_activity_toast,
									Snack.Type.Error).show();
								finish();
							}
						}
					}
				}
			});

		recordingsBoardSearchProgressBar =
			findViewById(R.id.recordingsboardsearch_progress);

		// Starts with no cursor; rows appear when onLoadFinished delivers one. Flags 0 register no
		// content observer, so new results come only from loader restarts.
		recordingsBoardSearchAdapter = new SimpleCursorAdapter(
			RecordingsBoardSearchActivity.this,
			R.layout.recordingsboardsearchadapter_layout,
			null, fromColumns,
			toFields, 0);

		recordingsBoardSearchAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder()
		{
			@Override
			public boolean setViewValue(
				View view, Cursor cursor, int columnIndex)
			{
				// Returning false lets SimpleCursorAdapter bind every column except the time its
				// default way.
				if (view.getId() != R.id.recordingsboardsearchadapter_time)
					return false;

				TextView textView = (TextView)view;

				// A failed read leaves the text empty instead of aborting the row's binding.
				String text = "";
				try
				{
					text = cursor.getString(columnIndex);
				}
				catch (Exception|Error e) { }

				// The span covers the whole time string, or 0..0 when it is empty.
				Spannable out = new SpannableStringBuilder(text);
				out.setSpan(
					new StyleSpan (Typeface.ITALIC), 0, text.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				textView.setText(out);

				return true;
			}
		});

		recordingsBoardSearchListView.setAdapter(recordingsBoardSearchAdapter);
		// The progress bar stays hidden until a row is tapped.
		recordingsBoardSearchProgressBar.setVisibility(View.GONE);
		// initLoader reuses a loader with this id if one already exists; otherwise it calls
		// onCreateLoader.
		getLoaderManager().initLoader(SEARCH_LOADER, null, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		acceptSelectedEvents = false;

		// Read before setContentView because setTheme affects only views inflated after it.
		useDarkTheme = LectureRecordingsPrefs.getUseDarkTheme(this);
		if (useDarkTheme)
			setTheme(R.style.Theme_Holo_Dark_Black);

		// All three catch blocks show a message, finish and return, so setUpListView never runs
		// without a layout; each message call has its own try so a failing message cannot stop
		// finish.
		try
		{
			setContentView(R.layout.recordingsboardsearch_layout);
		}
		catch (InflateException e)
		{
			try
			{
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast,
							   Snack.Type.Error).show();
			}
			catch (Exception|Error ee) { }
			finish();
			return;
		}
		catch (Exception e)
		{
			try
			{
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast,
							   Snack.Type.Error).show();
			}
			catch (Exception|Error ee) { }
			finish();
			return;
		}
		catch (Error e)
		{
			try
			{
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast,
							   Snack.Type.Error).show();
			}
			catch (Exception|Error ee) { }
			finish();
			return;
		}

		// Window flags are only added here and in onResume, never cleared in this class. From API
		// 27 setShowWhenLocked is used; older versions use the window flags, which also dismiss
		// the keyguard.
		if (LectureRecordingsPrefs.getKeepScreenOn(this))
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		if (LectureRecordingsPrefs.getKeepScreenUnlocked(this))
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
			{
				setShowWhenLocked(true);
			}
			else
			{
				getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			}
		}

		// setUpListView runs only after the layout is in place.
		setUpListView();
	}

	@Override
	public void onPause()
	{
		acceptSelectedEvents = false;

		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume()
	{
		acceptSelectedEvents = false;

		super.onResume();

		// Repeats the onCreate checks so that a preference turned on in settings takes effect on
		// return.
		if (LectureRecordingsPrefs.getKeepScreenOn(this))
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		if (LectureRecordingsPrefs.getKeepScreenUnlocked(this))
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
			{
				setShowWhenLocked(true);
			}
			else
			{
				getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			}
		}

		// Set last, so events are accepted only after the resume work is done.
		acceptSelectedEvents = true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Returning false when events are blocked, or when onCreate stopped before the list
		// existed, leaves the item unhandled.
		if (!acceptSelectedEvents)
			return false;
		if (recordingsBoardSearchListView == null)
			return false;

		switch (item.getItemId())
		{
			case R.id.search_about:
				try
				{
					final Intent intent =
						new Intent(RecordingsBoardSearchActivity.this, AboutActivity.class);
					startActivity(intent);
				}
				catch (Exception|Error e)
				{
					Snack.makeText(
						this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
				}
				return true;

			case R.id.search_help:
				// Records under a preference key which screen help was opened from; commit writes
				// it synchronously, before the help screen starts.
				getSharedPreferences(appName, MODE_PRIVATE).edit()
					.putString("HelpActivity:location",
							   "recordings_board_search").commit();
				try
				{
					final Intent intent =
						new Intent(RecordingsBoardSearchActivity.this, HelpActivity.class);
					startActivity(intent);
				}
				catch (Exception|Error e)
				{
					Snack.makeText(
						this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
				}
				return true;

			case R.id.search_general_settings:
				// Reset the settings search before opening the settings
				getSharedPreferences(appName, MODE_PRIVATE)
					.edit()
					.putString("LectureRecordingsPrefs:searchString", "")
					.putInt("LectureRecordingsPrefs:searchSelectionStart", 0)
					.putInt("LectureRecordingsPrefs:searchSelectionEd", 0)
					.commit();

				try
				{
					// Opens the settings activity that matches the theme chosen in onCreate.
					final Intent intent =
						new Intent(RecordingsBoardSearchActivity.this,
								   useDarkTheme ? LectureRecordingsPrefsDark.class :
								   LectureRecordingsPrefs.class);
					startActivity(intent);
				}
				catch (Exception|Error e)
				{
					Snack.makeText(
						this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
				}
				return true;

			default:
				break;
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		try
		{
			// If inflation fails, the screen is closed and false is returned so no menu is shown.
			this.getMenuInflater().inflate(R.menu.search_menu, menu);
		}
		catch (InflateException e)
		{
			try
			{
				Snack.makeText(this, R.string.general_cannot_inflate_menu_toast,
							   Snack.Type.Error).show();
			}
			catch (Exception|Error ee) { }
			finish();
			return false;
		}
		catch (Exception e)
		{
			try
			{
				Snack.makeText(this, R.string.general_cannot_inflate_menu_toast,
							   Snack.Type.Error).show();
			}
			catch (Exception|Error ee) { }
			finish();
			return false;
		}
		catch (Error e)
		{
			try
			{
				Snack.makeText(this, R.string.general_cannot_inflate_menu_toast,
							   Snack.Type.Error).show();
			}
			catch (Exception|Error ee) { }
			finish();
			return false;
		}

		try
		{
			// The search field is a custom action-bar view. If getActionBar returns null, the
			// resulting exception reaches catch (Exception) and the screen closes.
			ActionBar actionBar = getActionBar();
			actionBar.setCustomView(R.layout.recordingsboardsearchmenu_layout);
			actionBar.setDisplayShowCustomEnabled(true);
			searchTextItem = actionBar.getCustomView().findViewById(R.id.recordingsboardsearch_text);
			searchTextItem.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) { }

				@Override
				public void afterTextChanged(Editable s)
				{
					EditableTools.removeSpans(s);

					String newQueryString = s.toString();
					// The loader restarts only on a real text change; restartLoader drops the
					// running load and calls onCreateLoader with the new queryString.
					if (!queryString.equals(newQueryString))
					{
						queryString = newQueryString;
						getLoaderManager().restartLoader(SEARCH_LOADER, null, RecordingsBoardSearchActivity.this);
					}

					// Focus is requested again after each edit so typing continues in the field.
					searchTextItem.requestFocus();
				}
			});
			searchTextItem.requestFocus();
		}
		catch (InflateException e)
		{
			try
			{
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast,
							   Snack.Type.Error).show();
			}
			catch (Exception|Error ee) { }
			finish();
			return false;
		}
		catch (Exception e)
		{
			try
			{
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast,
							   Snack.Type.Error).show();
			}
			catch (Exception|Error ee) { }
			finish();
			return false;
		}
		catch (Error e)
		{
			try
			{
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast,
							   Snack.Type.Error).show();
			}
			catch (Exception|Error ee) { }
			finish();
			return false;
		}

		// True lets the menu be shown.
		return true;
	}
}
