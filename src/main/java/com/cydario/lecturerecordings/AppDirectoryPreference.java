package com.cydario.lecturerecordings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

/**
 * The app directory setting: the app's own storage (the fallback method), a folder below the
 * storage root (custom method 0) or a full path (custom method 1). OK stores the choice, and the
 * storage settings then restart the app.
 */
public class AppDirectoryPreference extends SearchableDialogPreference
{
	private RadioButton standardButton = null;
	private RadioButton customButton = null;
	private RadioButton customFullButton = null;
	private EditText dirnameText = null;
	private EditText fullDirnameText = null;

	public AppDirectoryPreference(Context iContext, AttributeSet iAttrs)
	{
		super(iContext, iAttrs);
	}

	@Override
	protected void onBindDialogView(View view)
	{
		super.onBindDialogView(view);

		final Context context = getContext();
		standardButton = view.findViewById(R.id.lecturerecordingsprefs_appdirectory_standard);
		customButton = view.findViewById(R.id.lecturerecordingsprefs_appdirectory_custom);
		customFullButton = view.findViewById(R.id.lecturerecordingsprefs_appdirectory_custom_full);
		dirnameText = view.findViewById(R.id.lecturerecordingsprefs_appdirectory_custom_dirname);
		fullDirnameText = view.findViewById(R.id.lecturerecordingsprefs_appdirectory_custom_full_dirname);

		final boolean fallbackMethod = LectureRecordingsPrefs.getFallbackMethod(context);
		final int customMethod = LectureRecordingsPrefs.getCustomMethod(context);
		standardButton.setChecked(fallbackMethod);
		customButton.setChecked(!fallbackMethod && customMethod == 0);
		customFullButton.setChecked(!fallbackMethod && customMethod != 0);

		// An empty folder name suggests the app's name.
		final String dirname = LectureRecordingsPrefs.getAppDirectoryName(context);
		dirnameText.setText(dirname.isEmpty() ? LectureRecordingsPrefs.appDirname : dirname);
		fullDirnameText.setText(LectureRecordingsPrefs.getAppFullDirectoryName(context));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);

		if (positiveResult)
			LectureRecordingsPrefs.setFallbackAndCustomMethodAndAppDirectoryName(
				getContext(),
				standardButton.isChecked(),
				customFullButton.isChecked() ? 1 : 0,
				dirnameText.getText().toString().trim(),
				fullDirnameText.getText().toString().trim());
	}
}
