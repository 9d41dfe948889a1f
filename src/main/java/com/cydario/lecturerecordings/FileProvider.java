/*
 * Lets other apps read copies of recordings through a content provider rooted in one subfolder,
 * "shared", of the app's cache directory. getUriForSharing copies a file there under a chosen name
 * and builds a content URI whose last path segment is that name. query, openFile and getType map
 * such a URI back to the copy. Access is read-only: insert, update and delete change nothing, and
 * clearCacheDirectory empties the folder of earlier copies.
 */
package com.cydario.lecturerecordings;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves the files of one folder in the app's cache directory to other apps, for reading, as
 * content://com.cydario.lecturerecordings.fileprovider/NAME. A shared recording is copied there.
 */
public class FileProvider extends ContentProvider
{
	private static final String TAG = "LectureRecordings";
	@SuppressWarnings("unused")
	private static final boolean log = false;

	public static final String AUTHORITY = "com.cydario.lecturerecordings.fileprovider";

	private static final String sharedDirname = "shared";

	private static File getSharedDirectory(Context context)
	{
		return new File(context.getCacheDir(), sharedDirname);
	}

	/**
	 * Deletes the files shared before.
	 */
	public static void clearCacheDirectory(Context context)
	{
		// listFiles returns null when the folder does not exist yet, for instance before the first
		// share, so that case deletes nothing.
		final File[] files = getSharedDirectory(context).listFiles();
		if (files != null)
			for (File file : files)
				file.delete();
	}

	/**
	 * Copies the file into the shared folder as the given name with the file's extension, and
	 * returns its content URI, or null when the copy fails.
	 */
	public static Uri getUriForSharing(Context context, File file, String name)
	{
		// Separators in the name become underscores so the copy lands directly in the shared
		// folder. The suffix starts at the last dot of the source name: name "Lecture 3" and file
		// "5.3gp" give "Lecture 3.3gp". With no dot, lastIndexOf gives -1, max turns it into 0,
		// and the whole source file name is appended.
		final String filename = name.replace(File.separatorChar, '_') +
			file.getName().substring(Math.max(file.getName().lastIndexOf('.'), 0));
		final File directory = getSharedDirectory(context);
		// The result of mkdirs is not checked; if the folder is still missing, opening the output
		// stream throws and the method returns null.
		directory.mkdirs();

		try (InputStream inputStream = new FileInputStream(file);
			 OutputStream outputStream = new FileOutputStream(new File(directory, filename)))
		{
			// Copies in 8 KiB chunks until read returns -1; both streams close when the try block
			// is left, on success or failure.
			final byte[] buffer = new byte[8192];
			int bytesRead;
			while ((bytesRead = inputStream.read(buffer)) != -1)
				outputStream.write(buffer, 0, bytesRead);
		}
		catch (Exception|Error e)
		{
			// Any failure, including a missing source file, yields null, which the board reports
			// with a snack.
			return null;
		}

		return new Uri.Builder()
			.scheme(ContentResolver.SCHEME_CONTENT)
			.authority(AUTHORITY)
			.appendPath(filename)
			.build();
	}

	private File getFile(Uri uri)
	{
		// Only the last URI segment is used, the file name built in getUriForSharing.
		return new File(getSharedDirectory(getContext()), uri.getLastPathSegment());
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	/**
	 * Answers the display name and size that receiving apps ask for.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
						String sortOrder)
	{
		final File file = getFile(uri);
		// A null projection asks for all columns; these two are the ones OpenableColumns defines
		// for opened content.
		if (projection == null)
			projection = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE };

		final MatrixCursor cursor = new MatrixCursor(projection, 1);
		final Object[] row = new Object[projection.length];
		for (int i = 0; i < projection.length; i++)
		{
			// Requested columns other than display name and size stay null in the single row.
			if (OpenableColumns.DISPLAY_NAME.equals(projection[i]))
				row[i] = file.getName();
			else if (OpenableColumns.SIZE.equals(projection[i]))
				row[i] = file.length();
		}
		cursor.addRow(row);
		return cursor;
	}

	@Override
	public String getType(Uri uri)
	{
		// Every URI is reported as 3GP, the container the recorder writes.
		return ContentTools.MIMETYPE_3GP;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		// Opened read-only whatever mode the caller asks for; a missing file throws
		// FileNotFoundException.
		return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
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
