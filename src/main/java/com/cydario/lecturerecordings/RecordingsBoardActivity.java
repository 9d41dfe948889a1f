/*
 * Shows the numbered recordings in a ListView through RecordingAdapter, with at most one open.
 * onResume rebuilds the list from the stored open number, recording flag and start time, and
 * onPause writes them back and stops replay; acceptEvents blocks input between those two points. A
 * tap deletes, shares or toggles the open recording depending on the stored trash and share modes.
 * The action bar mirrors the open row's button through status, and its record, stop, replay and
 * pause items press that button in the row.
 */
package com.cydario.lecturerecordings;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The recordings board: lists the recordings of the app directory, opens one at a time for
 * recording or replay, and renames, deletes and shares them. The open recording, the list position
 * and a running recording are kept in the "RecordingsBoard:*" values, which the launcher sets too.
 */
public class RecordingsBoardActivity extends Activity
{
	private static final String TAG = "LectureRecordings";
	@SuppressWarnings("unused")
	private static final boolean log = false;
	private static final String appName = TAG;

	/**
	 * Keys in the app's private preferences; the open number, recording flag and start time are
	 * written in onPause and read back in onResume.
	 */
	private static final String OPEN_NUMBER = "RecordingsBoard:openNumber";
	private static final String OPEN_POSITION = "RecordingsBoard:openPosition";
	private static final String OPEN_IS_PAUSED = "RecordingsBoard:openIsPaused";
	private static final String OPEN_IS_RECORDING = "RecordingsBoard:openIsRecording";
	private static final String RECORDING_START_TIME = "RecordingsBoard:recordingStartTime";
	private static final String TRASH_MODE = "RecordingsBoard:trashMode";
	private static final String SHARE_MODE = "RecordingsBoard:shareMode";
	private static final String RECORD_IN_HIGH_QUALITY = "RecordingsBoard:recordInHighQuality";
	/**
	 * Only whether this key exists matters, not its value: its presence marks the permission as
	 * already asked.
	 */
	private static final String RECORD_AUDIO_PERMISSION = "RecordingsBoard:recordAudioPermission";
	private static final int RECORD_AUDIO_REQUEST = 1;

	/**
	 * Read once in onCreate; the theme and icon choices follow it until the activity is created
	 * again.
	 */
	private boolean useDarkTheme = false;
	/**
	 * The two modes are loaded in onResume and written back by setModes.
	 */
	private boolean trashMode = false;
	private boolean shareMode = false;
	private boolean recordInHighQuality = false;

	private ListView recordingsView = null;
	private RecordingAdapter recordingAdapter = null;
	/**
	 * The same list instance is handed to the adapter, so every change to it must be followed by
	 * notifyDataSetChanged.
	 */
	private final List<Recording> recordings = new ArrayList<>();
	/**
	 * Either null or an element of recordings; loadRecordings and closeRecording reset it, and the
	 * quality toggle swaps it for its replacement.
	 */
	private Recording openRecording = null;

	/**
	 * The RecordingAdapter code of the open recording's button, which the action bar shows too; -1
	 * shows none.
	 */
	private int status = -1;

	/**
	 * True only from the end of onResume until the next onPause. Taps, menu items and the adapter's
	 * events are ignored while it is false.
	 */
	private boolean acceptEvents = false;

	/**
	 * Each dialog's buttons set this back to null; onPause dismisses a dialog that is still shown.
	 */
	private Communication communicationShown = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Stays false until onResume completes, so nothing reacts while the view is being set up.
		acceptEvents = false;

		useDarkTheme = LectureRecordingsPrefs.getUseDarkTheme(this);
		if (useDarkTheme)
			setTheme(R.style.Theme_Holo_Dark_Black);

		// On failure the activity finishes with recordingsView still null, which onResume and
		// onPause test to do nothing.
		try
		{
			setContentView(R.layout.recordingsboard_layout);
		}
		catch (Exception|Error e)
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

		applyScreenSettings();

		// The adapter asks acceptEvent before it acts on an event and reports the open row's
		// button through onStatusChanged, which redraws the action bar to match.
		recordingAdapter = new RecordingAdapter(this, R.layout.recordingadapter_layout, recordings,
			new RecordingAdapter.OnAcceptEventTalker()
			{
				@Override
				public boolean acceptEvent()
				{
					return acceptEvents;
				}
			},
			new RecordingAdapter.OnStatusChangedListener()
			{
				@Override
				public void onStatusChanged(int newStatus)
				{
					status = newStatus;
					invalidateOptionsMenu();
				}
			},
			new RecordingAdapter.OnClickListener()
			{
				@Override
				public void onClick()
				{
					// The adapter's click closes the open recording, as a second tap on its row
					// does.
					closeRecording();
				}
			},
			new RecordingAdapter.OnLongClickListener()
			{
				@Override
				public void onLongClick(Recording recording, TextView nameView)
				{
					renameRecording(recording, nameView);
				}
			});

		recordingsView = findViewById(R.id.recordingsboard_recordings_view);
		recordingsView.setAdapter(recordingAdapter);
		recordingsView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The bounds check keeps a stale position from indexing past the list after it has
				// been rebuilt.
				if (acceptEvents && position >= 0 && position < recordings.size())
					onRecordingTapped(recordings.get(position));
			}
		});
	}

	@Override
	public void onResume()
	{
		// Cleared before super so no event is handled while the list is rebuilt.
		acceptEvents = false;

		super.onResume();

		// Null only when onCreate could not inflate the layout and finished.
		if (recordingsView == null)
			return;

		applyScreenSettings();

		final SharedPreferences preferences = getSharedPreferences(appName, MODE_PRIVATE);
		trashMode = preferences.getBoolean(TRASH_MODE, false);
		shareMode = preferences.getBoolean(SHARE_MODE, false);
		recordInHighQuality = preferences.getBoolean(RECORD_IN_HIGH_QUALITY, false);

		// A stored number outside 1..n opens nothing; the default -1 is such a number.
		loadRecordings(preferences.getInt(OPEN_NUMBER, -1),
					   preferences.getBoolean(OPEN_IS_RECORDING, false),
					   preferences.getLong(RECORDING_START_TIME, 0));

		// -1 asks to scroll to the open recording, any other value is the first row shown before
		final int openPosition = preferences.getInt(OPEN_POSITION, -1);
		// indexOf gives the open recording's row in either sort order.
		if (openPosition == -1)
		{
			if (openRecording != null)
				recordingsView.setSelection(recordings.indexOf(openRecording));
		}
		else
			recordingsView.setSelection(openPosition);

		invalidateOptionsMenu();

		// Asked once; the launcher removes the value to have it asked again.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
				PackageManager.PERMISSION_GRANTED &&
			!preferences.contains(RECORD_AUDIO_PERMISSION))
		{
			// Stored before the request, so a refusal is not asked again on the next resume.
			preferences.edit().putBoolean(RECORD_AUDIO_PERMISSION, true).commit();
			requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, RECORD_AUDIO_REQUEST);
		}

		// Set last, once the list, selection and menu show the stored state.
		acceptEvents = true;
	}

	@Override
	public void onPause()
	{
		acceptEvents = false;

		super.onPause();

		if (recordingsView == null)
			return;

		// A dialog left up over the paused board is dismissed, and its button listeners then never
		// run.
		if (communicationShown != null)
		{
			communicationShown.dismiss();
			communicationShown = null;
		}

		// Only a running recording is stored as recording, with its start time so the elapsed time
		// can continue after resume; otherwise 0 is stored.
		final boolean openIsRecording = openRecording != null && openRecording.isRecordActive();
		// commit is synchronous, so the values are stored before the next onResume reads them.
		getSharedPreferences(appName, MODE_PRIVATE).edit()
			.putInt(OPEN_NUMBER, openRecording != null ? openRecording.getNumber() : -1)
			.putInt(OPEN_POSITION, recordingsView.getFirstVisiblePosition())
			.putBoolean(OPEN_IS_PAUSED, true)
			.putBoolean(OPEN_IS_RECORDING, openIsRecording)
			.putLong(RECORDING_START_TIME, openIsRecording ? openRecording.getRecordingStartTime() : 0)
			.commit();

		// Replay ends when the board is left; a recording goes on in its service.
		if (openRecording != null)
			openRecording.stop();
	}

	private void applyScreenSettings()
	{
		if (LectureRecordingsPrefs.getKeepScreenOn(this))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else // the board outlives the settings screen, so a setting turned off must take effect too
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// From O_MR1 the activity method replaces the window flags; in both branches the setting
		// being off undoes what it turned on.
		if (LectureRecordingsPrefs.getKeepScreenUnlocked(this))
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
				setShowWhenLocked(true);
			else
				getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
			setShowWhenLocked(false);
		else
			getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	}

	/**
	 * Builds the list from the app directory, recordings 1..n, the newest first with inverse
	 * sorting. The recordings of the list before end their update loops and their replay.
	 */
	private void loadRecordings(int openNumber, boolean openIsRecording, long recordingStartTime)
	{
		for (Recording recording : recordings)
		{
			recording.newHandler();
			recording.stop();
		}
		recordings.clear();
		openRecording = null;

		final boolean inverseSorting = LectureRecordingsPrefs.getInverseSorting(this);
		// Numbers run from 1 to the count Recording reports; a count of 0 leaves an empty list
		// with nothing open.
		final int numberOfRecordings = Recording.getNumberOfRecordings(this);
		for (int number = 1; number <= numberOfRecordings; number++)
		{
			// Only the stored open number can be a running recording, and only it takes the stored
			// start time.
			final boolean isRecording = number == openNumber && openIsRecording;
			final Recording recording = new Recording(this, number, recordInHighQuality, isRecording);
			if (isRecording)
				recording.setRecordingStartTime(recordingStartTime);
			if (number == openNumber)
			{
				recording.open(true);
				openRecording = recording;
			}
			// Inverse sorting inserts each one at the front, so 3 recordings read 3, 2, 1 from the
			// top.
			if (inverseSorting)
				recordings.add(0, recording);
			else
				recordings.add(recording);
		}

		// Recomputed after the loop so the button and action bar match the new open recording.
		status = getStatus(openRecording);
		recordingAdapter.notifyDataSetChanged();
	}

	/**
	 * The code of the button that an open recording shows: record or stop before it has a length,
	 * replay or pause after.
	 */
	private static int getStatus(Recording recording)
	{
		if (recording == null)
			return -1;
		// A negative duration means no audio yet; a running one then shows stop.
		if (recording.getDuration() < 0)
			return recording.isRecordActive() ? RecordingAdapter.STOP : RecordingAdapter.RECORD;
		if (recording.getDuration() > 0)
			return recording.isActive() && !recording.isPaused() ?
				RecordingAdapter.PAUSE : RecordingAdapter.REPLAY;
		// A duration of exactly 0 shows no button.
		return -1;
	}

	private void onRecordingTapped(Recording recording)
	{
		// A running recording stays open until it is stopped.
		if (openRecording != null && openRecording.isRecordActive())
			return;

		// Trash mode is checked before share mode, though setModes never turns both on.
		if (trashMode)
			askToDeleteRecording(recording);
		else if (shareMode)
			shareRecording(recording);
		else if (recording == openRecording)
			closeRecording();
		else
			openRecording(recording);
	}

	private void openRecording(Recording recording)
	{
		// Closing first ends the previous one's replay, so only one recording is open at a time.
		closeRecording();
		recording.open(true);
		openRecording = recording;
		status = getStatus(recording);
		recordingAdapter.notifyDataSetChanged();
		invalidateOptionsMenu();
	}

	private void closeRecording()
	{
		if (openRecording != null)
		{
			// As in loadRecordings, newHandler comes before stop; open(false) then shows the row
			// closed.
			openRecording.newHandler();
			openRecording.stop();
			openRecording.open(false);
			openRecording = null;
		}
		// Set to -1 even when nothing was open, hiding all four status items in the action bar.
		status = -1;
		recordingAdapter.notifyDataSetChanged();
		invalidateOptionsMenu();
	}

	private String getName(Recording recording)
	{
		final String comment = recording.readCommentFromFile();
		// Without a comment the name is the localized recording text with its number.
		return comment == null ?
			getString(R.string.recordingsboard_recording, recording.getNumber()) : comment;
	}

	private void addRecording()
	{
		// While a recording runs no new one is added, just as taps are ignored.
		if (openRecording != null && openRecording.isRecordActive())
			return;

		// The new recording takes the last number, the count after adding, e.g. 4 after 3.
		if (Recording.addRecording(this))
		{
			final Recording recording = new Recording(
				this, Recording.getNumberOfRecordings(this), recordInHighQuality, false);
			if (LectureRecordingsPrefs.getInverseSorting(this))
				recordings.add(0, recording);
			else
				recordings.add(recording);
			// openRecording closes the previous one and tells the adapter about the added row.
			openRecording(recording);
			recordingsView.setSelection(recordings.indexOf(recording));
		}
	}

	/**
	 * Presses the open recording's button, which the adapter shows in its row.
	 */
	private void pressStatusButton()
	{
		if (openRecording == null)
			return;

		// ListView holds children only for visible rows, so the child index is position minus
		// first visible, e.g. 7 minus 5 gives child 2.
		final int position = recordings.indexOf(openRecording);
		final View row = recordingsView.getChildAt(position - recordingsView.getFirstVisiblePosition());
		// A row scrolled out of view has no child; the list then scrolls to it and no click
		// happens.
		if (row != null)
		{
			final View statusButton = row.findViewById(R.id.recordingadapter_status);
			if (statusButton != null)
				statusButton.performClick();
		}
		else
			recordingsView.setSelection(position);
	}

	private void askToDeleteRecording(final Recording recording)
	{
		Communication.Builder builderCommunication = new Communication.Builder(this);
		builderCommunication
			.setMessage(getString(R.string.recordingsboard_delete_recording_message, getName(recording)))
			.setCancelable(true)
			.setPositiveButton(R.string.general_yes, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					// Cleared first because the dialog closes itself after the click.
					communicationShown = null;
					deleteRecording(recording);
				}
			})
			.setNegativeButton(R.string.general_no, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					communicationShown = null;
				}
			});
		Communication communication = builderCommunication.create();
		communication.setTitle(R.string.recordingsboard_delete_recording_title);
		communication.setIcon(useDarkTheme ? R.drawable.ic_dialog_question_dark : R.drawable.ic_dialog_question);
		// Kept so onPause can dismiss the dialog if it is still shown.
		communicationShown = communication;
		communication.show();
	}

	/**
	 * The later recordings move up one number, so the open one keeps its row.
	 */
	private void deleteRecording(Recording recording)
	{
		final int number = recording.getNumber();
		// Taken before delete, which renumbers later recordings: deleting 2 while 5 is open
		// reopens 4, and deleting the open one opens none.
		int openNumber = openRecording != null ? openRecording.getNumber() : -1;
		if (recording.delete())
		{
			if (openNumber == number)
				openNumber = -1;
			else if (openNumber > number)
				openNumber -= 1;
		}
		// The list is rebuilt even when delete fails, so every row gets its current number;
		// nothing is marked as recording.
		loadRecordings(openNumber, false, 0);
		invalidateOptionsMenu();
	}

	private void renameRecording(final Recording recording, final TextView nameView)
	{
		final EditText nameText;
		try
		{
			// Inflated without a parent so the field can be the dialog's whole content.
			nameText = (EditText)getLayoutInflater().inflate(R.layout.renamerecording_layout, null)
				.findViewById(R.id.recordingsboard_renamerecording_name);
		}
		catch (Exception|Error e)
		{
			Snack.makeText(this, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
			return;
		}
		final String comment = recording.readCommentFromFile();
		// A recording without a comment starts with an empty field.
		nameText.setText(comment == null ? "" : comment);

		Communication.Builder builderCommunication = new Communication.Builder(this);
		builderCommunication
			.setView(nameText)
			.setCancelable(true)
			.setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					communicationShown = null;
					// An empty name removes the comment, so the default name shows again.
					final String name = nameText.getText().toString();
					// The row's name only changes when the write succeeds.
					if (recording.writeCommentToFile(name.isEmpty() ? null : name))
						nameView.setText(getName(recording));
				}
			})
			.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					communicationShown = null;
				}
			});
		Communication communication = builderCommunication.create();
		communication.setTitle(R.string.recordingsboard_renamerecording_text);
		communicationShown = communication;
		communication.show();
	}

	/**
	 * Sends the recording's audio under its name as a content URI of the app's FileProvider.
	 */
	private void shareRecording(Recording recording)
	{
		// The copy is named after the recording, so the receiving app sees that name.
		final Uri uri = FileProvider.getUriForSharing(this, recording.getAudioFile(), getName(recording));
		if (uri == null)
		{
			Snack.makeText(this, R.string.recordingsboard_share_recording_abort_toast, Snack.Type.Error).show();
			return;
		}

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(ContentTools.MIMETYPE_3GP);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		// Grants the receiving app read access to this one URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// With no app to receive, a dialog says so instead of showing an empty chooser.
		if (intent.resolveActivity(getPackageManager()) == null)
		{
			Communication.Builder builderCommunication = new Communication.Builder(this);
			builderCommunication
				.setMessage(R.string.recordingsboard_share_recording_noapp_message)
				.setCancelable(true)
				.setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						communicationShown = null;
					}
				});
			Communication communication = builderCommunication.create();
			communication.setTitle(R.string.recordingsboard_share_recording_noapp_title);
			communication.setIcon(useDarkTheme ? R.drawable.ic_dialog_info_dark : R.drawable.ic_dialog_info);
			communicationShown = communication;
			communication.show();
			return;
		}

		// A chooser is shown on every share rather than a remembered default app.
		startScreen(Intent.createChooser(intent, getString(R.string.recordingsboard_share_recording_title)));
	}

	/**
	 * Trash mode and share mode are on one at a time; the snack tells which one changed.
	 */
	private void setModes(boolean newTrashMode, boolean newShareMode, int snackId)
	{
		// Callers pass false for the other mode, so turning one on turns the other off.
		trashMode = newTrashMode;
		shareMode = newShareMode;
		// Stored so onResume restores the modes after the board is left.
		getSharedPreferences(appName, MODE_PRIVATE).edit()
			.putBoolean(TRASH_MODE, trashMode)
			.putBoolean(SHARE_MODE, shareMode)
			.commit();
		Snack.makeText(this, snackId).show();
		invalidateOptionsMenu();
	}

	/**
	 * A failing start shows a snack instead of ending the activity.
	 */
	private void startScreen(Intent intent)
	{
		try
		{
			startActivity(intent);
		}
		catch (Exception|Error e)
		{
			Snack.makeText(this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		try
		{
			getMenuInflater().inflate(R.menu.recordingsboard_menu, menu);
		}
		catch (Exception|Error e)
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

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);

		final MenuItem plusItem = menu.findItem(R.id.recordingsboard_plus);
		// Without the plus item, for instance after inflation failed, false keeps the menu from
		// showing.
		if (plusItem == null)
			return false;
		plusItem.setIcon(useDarkTheme ? R.drawable.ic_menu_plus_dark : R.drawable.ic_menu_plus);

		// At most one of the four status items is visible, for status RECORD, STOP, REPLAY or
		// PAUSE; -1 hides them all.
		menu.findItem(R.id.recordingsboard_record).setVisible(status == RecordingAdapter.RECORD);
		menu.findItem(R.id.recordingsboard_stop).setVisible(status == RecordingAdapter.STOP)
			.setIcon(useDarkTheme ? R.drawable.ic_menu_stop_dark : R.drawable.ic_menu_stop);
		menu.findItem(R.id.recordingsboard_replay).setVisible(status == RecordingAdapter.REPLAY)
			.setIcon(useDarkTheme ? R.drawable.ic_menu_replay_dark : R.drawable.ic_menu_replay);
		menu.findItem(R.id.recordingsboard_pause).setVisible(status == RecordingAdapter.PAUSE)
			.setIcon(useDarkTheme ? R.drawable.ic_menu_pause_dark : R.drawable.ic_menu_pause);

		// The active icon marks a mode that is on, whatever the theme.
		menu.findItem(R.id.recordingsboard_trash).setIcon(trashMode ? R.drawable.ic_menu_trash_active :
			(useDarkTheme ? R.drawable.ic_menu_trash_dark : R.drawable.ic_menu_trash));
		menu.findItem(R.id.recordingsboard_share).setIcon(shareMode ? R.drawable.ic_menu_share_active :
			(useDarkTheme ? R.drawable.ic_menu_share_dark : R.drawable.ic_menu_share));

		menu.findItem(R.id.recordingsboard_record_in_higher_quality).setChecked(recordInHighQuality);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Items are ignored while paused and before onResume finishes.
		if (!acceptEvents)
			return false;

		switch (item.getItemId())
		{
			case R.id.recordingsboard_plus:
				addRecording();
				return true;

			case R.id.recordingsboard_record:
			case R.id.recordingsboard_stop:
			case R.id.recordingsboard_replay:
			case R.id.recordingsboard_pause:
				pressStatusButton();
				return true;

			case R.id.recordingsboard_trash:
				// trashMode is read before setModes flips it: when it is true the mode goes off
				// and the off toast is shown.
				setModes(!trashMode, false, trashMode ? R.string.recordingsboard_delete_recording_trashoff_toast :
					R.string.recordingsboard_delete_recording_trashon_toast);
				return true;

			case R.id.recordingsboard_share:
				setModes(false, !shareMode, shareMode ? R.string.recordingsboard_share_recording_shareoff_toast :
					R.string.recordingsboard_share_recording_shareon_toast);
				return true;

			case R.id.recordingsboard_record_in_higher_quality:
				recordInHighQuality = !recordInHighQuality;
				getSharedPreferences(appName, MODE_PRIVATE).edit()
					.putBoolean(RECORD_IN_HIGH_QUALITY, recordInHighQuality)
					.commit();
				item.setChecked(recordInHighQuality);
				// The recordings not yet made take the new quality.
				for (int position = 0; position < recordings.size(); position++)
				{
					final Recording recording = recordings.get(position);
					// Only recordings with no audio that are not running are replaced; recorded
					// ones keep their audio and a running one keeps its recorder.
					if (recording.getDuration() < 0 && !recording.isRecordActive())
					{
						final Recording newRecording = new Recording(
							this, recording.getNumber(), recordInHighQuality, false);
						// The replacement keeps the open state, and the open reference follows it,
						// so the row stays open.
						newRecording.open(recording.isOpen());
						if (recording == openRecording)
							openRecording = newRecording;
						recordings.set(position, newRecording);
					}
				}
				recordingAdapter.notifyDataSetChanged();
				return true;

			case R.id.recordingsboard_find_on_recordings_board:
				startScreen(new Intent(this, RecordingsBoardSearchActivity.class));
				return true;

			case R.id.recordingsboard_general_settings:
				// Reset the settings search before opening the settings
				getSharedPreferences(appName, MODE_PRIVATE).edit()
					.putString(LectureRecordingsPrefs.SEARCH_STRING, "")
					.putInt(LectureRecordingsPrefs.SEARCH_SELECTION_START, 0)
					.putInt(LectureRecordingsPrefs.SEARCH_SELECTION_END, 0)
					.commit();
				startScreen(new Intent(this,
					useDarkTheme ? LectureRecordingsPrefsDark.class : LectureRecordingsPrefs.class));
				return true;

			case R.id.recordingsboard_help:
				getSharedPreferences(appName, MODE_PRIVATE).edit()
					.putString(HelpActivity.LOCATION, "recordings_board")
					.commit();
				startScreen(new Intent(this, HelpActivity.class));
				return true;

			case R.id.recordingsboard_about:
				startScreen(new Intent(this, AboutActivity.class));
				return true;

			default:
				break;
		}
		// Unknown items return false so the system can handle them.
		return false;
	}
}
