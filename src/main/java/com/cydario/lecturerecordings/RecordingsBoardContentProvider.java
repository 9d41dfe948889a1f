/*
 * Serves the app's search suggestions from the recording files rather than from a database. query
 * accepts only URIs whose first path segment is the suggestion query path and lower-cases the
 * typed text. It then checks recordings from number 1 upward and adds a row for each whose name or
 * formatted time contains the text, stopping at the limit. A recording without a saved comment is
 * matched by its default numbered name. Writes are not supported.
 */
package com.cydario.lecturerecordings;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.List;

/**
 * Answers the search screen's queries content://com.cydario.lecturerecordings.search/
 * search_suggest_query/TEXT?limit=N with the recordings whose name or time contain the text,
 * case ignored.
 */
public class RecordingsBoardContentProvider extends ContentProvider
{
	private static final String TAG = "LectureRecordings";
	@SuppressWarnings("unused")
	private static final boolean log = false;

	/**
	 * Order must match the arrays added in query: the number goes into both id columns, and the
	 * name and time into both the display columns and the lr_ columns.
	 */
	private static final String[] columns = {
		BaseColumns._ID,
		SearchManager.SUGGEST_COLUMN_TEXT_1,
		SearchManager.SUGGEST_COLUMN_TEXT_2,
		SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
		"lr_recording_name",
		"lr_recording_time"
	};

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
						String sortOrder)
	{
		final List<String> pathSegments = uri.getPathSegments();
		if (pathSegments.isEmpty() || !pathSegments.get(0).equals(SearchManager.SUGGEST_URI_PATH_QUERY))
			return null;

		// The text is missing from the path while nothing is typed.
		final String searchString =
			StringTools.toLowerCase(pathSegments.size() > 1 ? pathSegments.get(1) : "");
		// Kept when ?limit= is absent or not a number, since parseInt throws NumberFormatException
		// for null as well.
		int limit = Integer.MAX_VALUE;
		try
		{
			limit = Integer.parseInt(uri.getQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT));
		}
		catch (NumberFormatException e) { }

		final Context context = getContext();
		final MatrixCursor cursor = new MatrixCursor(columns);
		final int numberOfRecordings = Recording.getNumberOfRecordings(context);
		// With limit=2 and three matches, rows for recordings 1 and 2 are added and recording 3 is
		// never read.
		for (int number = 1; number <= numberOfRecordings && cursor.getCount() < limit; number++)
		{
			String name = Recording.readCommentFromFile(context, number);
			if (name == null)
				name = context.getString(R.string.recordingsboardcontentprovider_recording, number);
			final String time = StringTools.getRecordingTimeStamp(Recording.getCreationTime(context, number));
			if (StringTools.toLowerCase(name).contains(searchString) ||
				StringTools.toLowerCase(time).contains(searchString))
				cursor.addRow(new Object[] { number, name, time, number, name, time });
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri)
	{
		return SearchManager.SUGGEST_MIME_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
