package com.cydario.lecturerecordings;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Plays the phone's part for the tests: mounted storage, the microphone permission, and the
 * launcher's start of the app, following the activities that it starts.
 */
public class AppStart {
	public static Application application() {
		return RuntimeEnvironment.getApplication();
	}

	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	public static void grantMicrophone() {
		shadowOf(application()).grantPermissions(Manifest.permission.RECORD_AUDIO);
	}

	/** The app directory that the launcher chooses by default, with its recordings. */
	public static File appDirectory() {
		return application().getExternalFilesDir(null);
	}

	public static File writeFile(String name, String text) throws IOException {
		File file = new File(appDirectory(), name);
		file.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(text);
		}
		return file;
	}

	/** Starts the launcher with the given intent and returns the controller of what it started. */
	public static <T extends Activity> ActivityController<T> launch(Intent intent, Class<T> expected) {
		Robolectric.buildActivity(LectureRecordings.class, intent).setup();
		return follow(expected);
	}

	public static <T extends Activity> ActivityController<T> launch(Class<T> expected) {
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), expected);
	}

	/** Builds and resumes the next activity that the app started, which must be of the expected class. */
	public static <T extends Activity> ActivityController<T> follow(Class<T> expected) {
		Intent started = shadowOf(application()).getNextStartedActivity();
		if (started == null || !started.getComponent().getClassName().equals(expected.getName()))
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + started);
		return Robolectric.buildActivity(expected, started).setup();
	}
}
