/*
 * Launch activity that checks external storage, saves startup facts in the shared preferences file
 * named globalTAG, and then hands control to RecordingsBoardActivity. onCreate picks the theme,
 * saves the Chromebook flag and branches on the storage state. When storage is mounted and the app
 * directory can be listed, it saves the installer, the first start time and reset board modes, and
 * may open a recording from a search URI or start a new one from an intent extra. It then waits
 * out the splash minimum, starts the board and finishes. Otherwise it shows a non-cancelable
 * dialog held in communicationShown, which onPause dismisses and onResume shows again until its OK
 * button finishes the activity.
 */
package com.cydario.lecturerecordings;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.io.File;

public class LectureRecordings extends Activity {
	public static final boolean specialVersion = false;
	public static final String appName = "LectureRecordings";
	/**
	 * Evaluates to the app name followed by a space, an em dash and a space, e.g.
	 * "LectureRecordings — ".
	 */
	public static final String appNameToHide = appName + " " + "—" + " ";
	public static final float textSize = 18.0f;
	public static final String className = "LectureRecordings";
	public static final String globalTAG = "LectureRecordings";
	public static final String COMPONENT = "com.cydario.lecturerecordings/com.cydario.lecturerecordings.LectureRecordings";
	public static final String COMPONENT_LECTURENOTES = "com.cydario.lecturenotes/com.cydario.lecturenotes.LectureNotes";
	public static final String COMPONENT_LECTURENOTESTRIAL = "com.cydario.lecturenotestrial/com.cydario.lecturenotestrial.LectureNotes";
	public static final String URI_MARKET_LECTURERECORDINGS = "market://details?id=com.cydario.lecturerecordings";
	public static final String URI_AMZN_LECTURERECORDINGS = "amzn://apps/android?p=com.cydario.lecturerecordings";
	private static final String TAG = globalTAG;
	private static final boolean log = false;
	/**
	 * Milliseconds, compared against SystemClock.uptimeMillis differences in onCreate.
	 */
	private static final long splashScreenMinDuration = 500;
	/**
	 * Preference keys are globalTAG plus a colon and a suffix, and are stored in the preferences
	 * file that is also named globalTAG.
	 */
	public static final String CHROMEBOOK_DEVICE = globalTAG + ":chromebookDevice";
	public static final String INSTALLER = globalTAG + ":installer";
	public static final String INSTALLER_GOOGLE = "Google";
	public static final String INSTALLER_AMAZON = "Amazon";
	public static final String INSTALLER_SAHARA = "Sahara";
	public static final String INSTALLER_UNKNOWN = "UNKNOWN";
	public static final String ACTION_GOOGLE = "com.android.vending";
	public static final String ACTION_AMAZON = "com.amazon.venezia";
	public static final String ACTION_SAHARA = "com.wmode.sahara.appstore";
	public static final String FIRST_START_TIME = globalTAG + ":firstStartTime";
	public static final String MENU_ICON_SHIFT = globalTAG + ":menuIconShift";
	public static final String SNACK_OFFSET_Y = globalTAG + ":toastOffsetY";
	public static final String seedUUIDString = "91119bf4-354a-092c-45a7-10f3093d7342\n" +
			"ea4c3737-7859-6083-a8f9-5beaadafdfa1\n" +
			"aca13af9-fab7-22c0-b950-072a8feab7ba\n" +
			"51c831fb-a662-794b-d4cb-7bcaf103ba49";
	private boolean useDarkTheme = false;
	/**
	 * The error dialog that is waiting for its OK button, or null. The OK handlers clear it so
	 * onResume does not show a closed dialog again.
	 */
	private Communication communicationShown = null;
	
	/**
	 * Context.getColor exists from API 23 (M); older releases use Resources.getColor.
	 */
	public static int getColor(Context context, int id) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return context.getColor(id);
		else return context.getResources().getColor(id);
	}

	/**
	 * Below API 14 (Ice Cream Sandwich) idLEG is used; otherwise id.
	 */
	public static int getColor_HC(Context context, int id, int idLEG) {
		return getColor(context, (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? idLEG : id);
	}

	/**
	 * Three tiers: API 19 and up get id, 14 to 18 get idICS, below 14 get idLEG; e.g. API 16
	 * resolves idICS.
	 */
	public static int getColor_ICSJB_HC(Context context, int id, int idICS, int idLEG) {
		return getColor(context, (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) ? ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) ? idLEG : idICS) : id);
	}

	/**
	 * Below API 19 (KitKat) idLEG is used; otherwise id.
	 */
	public static int getColor_HCICSJB(Context context, int id, int idLEG) {
		return getColor(context, (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) ? idLEG : id);
	}

	/**
	 * Resolves a theme attribute to a color. The fallback color is computed before the lookup, so
	 * it is returned both when the theme lacks the attribute and when the lookup throws.
	 */
	public static int getAttributeColor(Context context, int id, int defaultId) {
		int defaultValue = getColor(context, defaultId);
		try {
			TypedArray a = context.obtainStyledAttributes(new int[] { id });
			int color = a.getColor(0, defaultValue);
			// The TypedArray goes back to the framework pool here; it must not be read after this
			// call.
			a.recycle();
			return color;
		} catch (Exception | Error ee) {
			return defaultValue;
		}
	}

	/**
	 * Same lookup as getAttributeColor, with the fallback picked by getColor_HC.
	 */
	public static int getAttributeColor_HC(Context context, int id, int resId, int resIdLEG) {
		int defaultValue = getColor_HC(context, resId, resIdLEG);
		try {
			TypedArray a = context.obtainStyledAttributes(new int[] { id });
			int color = a.getColor(0, defaultValue);
			a.recycle();
			return color;
		} catch (Exception | Error ee) {
			return defaultValue;
		}
	}

	/**
	 * Same lookup, with the fallback picked by the three-tier getColor_ICSJB_HC.
	 */
	public static int getAttributeColor_ICSJB_HC(Context context, int id, int resId, int resIdICS, int resIdLEG) {
		int defaultValue = getColor_ICSJB_HC(context, resId, resIdICS, resIdLEG);
		try {
			TypedArray a = context.obtainStyledAttributes(new int[] { id });
			int color = a.getColor(0, defaultValue);
			a.recycle();
			return color;
		} catch (Exception | Error ee) {
			return defaultValue;
		}
	}

	/**
	 * Same lookup, with the fallback picked by getColor_HCICSJB.
	 */
	public static int getAttributeColor_HCICSJB(Context context, int id, int resId, int resIdLEG) {
		int defaultValue = getColor_HCICSJB(context, resId, resIdLEG);
		try {
			TypedArray a = context.obtainStyledAttributes(new int[] { id });
			int color = a.getColor(0, defaultValue);
			a.recycle();
			return color;
		} catch (Exception | Error ee) {
			return defaultValue;
		}
	}

	/**
	 * Context.getDrawable exists from API 21; older releases go through Resources.
	 */
	public static Drawable getDrawable(Context context, int id) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) return context.getDrawable(id);
		else return context.getResources().getDrawable(id);
	}

	/**
	 * Returns 0 until updateSnackVerticalOffset has saved a measurement.
	 */
	public static int getSnackVerticalOffset(Context context) {
		return context.getSharedPreferences(globalTAG, Context.MODE_PRIVATE).getInt(SNACK_OFFSET_Y, 0);
	}

	/**
	 * After 100 ms the snack's on-screen y position is read, so it is measured after layout. The
	 * saved value is y minus verticalOffset, clamped at 0; e.g. y 1800 with offset 200 saves 1600,
	 * and y 150 with offset 200 saves 0.
	 */
	public static void updateSnackVerticalOffset(final Context context, final Snack snack, final int verticalOffset) {
		View view = snack.getView();
		if (view != null) {
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (view.isShown()) {
						int[] location = new int[] { 0, 0 };
						view.getLocationOnScreen(location);
						// A y of 0 is taken as not yet positioned, so nothing is saved and the
						// earlier value stays.
						if (location[1] > 0) {
							context.getSharedPreferences(globalTAG, Context.MODE_PRIVATE).edit()
								.putInt(SNACK_OFFSET_Y, Math.max(location[1] - verticalOffset, 0))
								.commit();
						}
					}
				}
			}, 100);
		}
	}

	/**
	 * Returns 0 until updateMenuIconShift has saved a value.
	 */
	public static int getMenuIconShift(Context context) {
		return context.getSharedPreferences(globalTAG, Context.MODE_PRIVATE).getInt(MENU_ICON_SHIFT, 0);
	}

	public static void updateMenuIconShift(Context context, int menuIconShift) {
		context.getSharedPreferences(globalTAG, Context.MODE_PRIVATE).edit()
			.putInt(MENU_ICON_SHIFT, menuIconShift)
			.commit();
	}

	/**
	 * Lollipop and later get one color resource, and earlier releases get the legacy one.
	 */
	public static int getActiveIconColor(Context context, boolean useDarkTheme) {
		return getColor(context, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
				R.color.theme_icon_active_66dark_34light :
				R.color.theme_icon_active_legacy);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Taken before any setup work, so the splash minimum counts all the work done in onCreate.
		long splashScreenStartTime = SystemClock.uptimeMillis();
		useDarkTheme = LectureRecordingsPrefs.getUseDarkTheme(this);
		if (useDarkTheme) setTheme(R.style.Theme_Dark_Logo);
		PackageManager packageManager = getPackageManager();
		// This feature string detects the ARC runtime of Chrome OS. The result is saved on every
		// launch under CHROMEBOOK_DEVICE.
		boolean chromebookDevice = packageManager.hasSystemFeature("org.chromium.arc.device_management");
		getSharedPreferences(globalTAG, Context.MODE_PRIVATE).edit()
			.putBoolean(CHROMEBOOK_DEVICE, chromebookDevice)
			.commit();

		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {

			boolean fallbackMethod = LectureRecordingsPrefs.getFallbackMethod(this);
			int customMethod = LectureRecordingsPrefs.getCustomMethod(this);
			String appDirname = LectureRecordingsPrefs.getAppDirectoryName(this);
			String appFullDirname = LectureRecordingsPrefs.getAppFullDirectoryName(this);
			// The stored name is checked only when the fallback is off: customMethod 0 checks
			// appDirname, and any other value checks appFullDirname. E.g. fallback off,
			// customMethod 1 and an empty full name turn the fallback on.
			boolean fallbackAppDirname = !fallbackMethod
					&& ((customMethod == 0) ? appDirname.isEmpty() : appFullDirname.isEmpty());
			if (fallbackAppDirname) fallbackMethod = true;

			// These values are committed before ExternalStorage.getAppDirectory is called below.
			getSharedPreferences(globalTAG, Context.MODE_PRIVATE).edit()
				.putBoolean("ExternalStorage:fallbackMethod", fallbackMethod)
				.putInt("ExternalStorage:customMethod", customMethod)
				.putString("ExternalStorage:appDirname", appDirname)
				.putString("ExternalStorage:appFullDirname", appFullDirname)
				.commit();

			// Create the app directory if necessary and check that it can be listed
			File dir = ExternalStorage.getAppDirectory(this);
			if ((dir != null) && (!dir.exists())) dir.mkdirs();
			// File.list returns null when the path is not a readable directory, so that case takes
			// the error dialog branch.
			if ((dir != null) && (dir.list() != null)) {
				String installer = INSTALLER_UNKNOWN;
				try {
					String installingPackageName = null;
					// getInstallSourceInfo exists from API 30 (R). Any package name other than the
					// three known store names, a null name or a thrown exception leaves
					// INSTALLER_UNKNOWN.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
						installingPackageName = packageManager.getInstallSourceInfo(getPackageName())
							.getInstallingPackageName();
					} else installingPackageName = packageManager.getInstallerPackageName(getPackageName());
					if (installingPackageName != null) {
						if (installingPackageName.equals(ACTION_GOOGLE))
							installer = INSTALLER_GOOGLE;
						else if (installingPackageName.equals(ACTION_AMAZON))
							installer = INSTALLER_AMAZON;
						else if (installingPackageName.equals(ACTION_SAHARA))
							installer = INSTALLER_SAHARA;
					}
				} catch (Exception | Error ee) {
				}
				getSharedPreferences(globalTAG, Context.MODE_PRIVATE).edit()
					.putString(INSTALLER, installer)
					.commit();

				// A stored 0 means no first start has been recorded yet, so the time is written
				// only once.
				if (getSharedPreferences(globalTAG, Context.MODE_PRIVATE).getLong(FIRST_START_TIME, 0) == 0) {
					getSharedPreferences(globalTAG, Context.MODE_PRIVATE).edit()
						.putLong(FIRST_START_TIME, System.currentTimeMillis())
						.commit();
				}

				// Trash and share modes are cleared on every launch, so the board never starts in
				// either mode.
				getSharedPreferences(globalTAG, Context.MODE_PRIVATE).edit()
					.putBoolean("RecordingsBoard:trashMode", false)
					.putBoolean("RecordingsBoard:shareMode", false)
					.commit();

				FileProvider.clearCacheDirectory(this);

				boolean recordingStarted = false;
				// -1 means no recording is to be opened.
				int openNumber = -1;
				Intent intent = getIntent();
				if (intent != null) {
					String action = intent.getAction();
					if ((action != null) && (action.equals(Intent.ACTION_SEARCH))) {
						Uri uri = intent.getData();
						// Only this search URI prefix is accepted. Its last segment is the
						// recording number, e.g. ".../keywords/7" opens recording 7.
						if ((uri != null) && (uri.toString().startsWith("content://com.cydario.lecturerecordings.search/keywords/"))) {
							openNumber = Integer.parseInt(uri.getLastPathSegment());
						}
					}

					// A non-empty extra under the package name plus ".LectureRecordings" asks for
					// a new recording. It is checked only when no search number was found.
					if (openNumber == -1) {
						String title = intent.getStringExtra(getPackageName() + ".LectureRecordings");
						if ((title != null) && (!title.isEmpty())) {
							if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) ==
									PackageManager.PERMISSION_GRANTED) {
								// Audio playback is stopped before a new recording starts.
								AudioService.stopService(this);

								// A recording is created only when addRecording returns true, and
								// its number is the count taken after adding.
								if (Recording.addRecording(this)) {
									boolean highQuality = getSharedPreferences(globalTAG, Context.MODE_PRIVATE).getBoolean(
										"RecordingsBoard:recordInHighQuality", false);
									int number = Recording.getNumberOfRecordings(this);
									Recording recording = new Recording(this, number, highQuality, false);
									recording.startRecord();
									// The board is told to open this new recording, not paused,
									// with its record state and start time.
									getSharedPreferences(globalTAG, Context.MODE_PRIVATE).edit()
										.putInt("RecordingsBoard:openNumber", recording.getNumber())
										.putInt("RecordingsBoard:openPosition", -1)
										.putBoolean("RecordingsBoard:openIsPaused", false)
										.putBoolean("RecordingsBoard:openIsRecording", recording.isRecordActive())
										.putLong("RecordingsBoard:recordingStartTime", recording.getRecordingStartTime())
										.commit();
									recordingStarted = true;
								}
							} else {
								// Without RECORD_AUDIO permission nothing is recorded, and the
								// stored permission key is removed.
								getSharedPreferences(globalTAG, Context.MODE_PRIVATE).edit()
									.remove("RecordingsBoard:recordAudioPermission")
									.commit();
							}
						}
					}
				}

				// A search result is opened paused and not recording, with a start time of 0.
				if (openNumber != -1) {
					AudioService.stopService(this); // To be able to open no recording or another recording
					getSharedPreferences(globalTAG, Context.MODE_PRIVATE).edit()
						.putInt("RecordingsBoard:openNumber", openNumber)
						.putInt("RecordingsBoard:openPosition", -1)
						.putBoolean("RecordingsBoard:openIsPaused", true)
						.putBoolean("RecordingsBoard:openIsRecording", false)
						.putLong("RecordingsBoard:recordingStartTime", 0)
						.commit();
				}

				// Keep the splash screen for a minimum duration unless a recording was started
				long splashScreenRemainingDuration = -1;
				// When a recording was started the value stays -1, so there is no wait. E.g. setup
				// taking 120 ms leaves a 380 ms wait, and setup taking 600 ms gives -100, so there
				// is no wait.
				if (!recordingStarted) {
					if (splashScreenStartTime > 0) {
						splashScreenRemainingDuration = splashScreenMinDuration -
							(SystemClock.uptimeMillis() - splashScreenStartTime);
					}
				}

				if (splashScreenRemainingDuration > 0) {
					try {
						// An interrupt ends the wait early, and startup goes on.
						Thread.sleep(splashScreenRemainingDuration);
					} catch (InterruptedException ee) {
					}
				}

				Intent startIntent = new Intent(this, RecordingsBoardActivity.class);
				// If the board is already in the task, the activities above it are removed and the
				// board is brought back.
				startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try {
					startActivity(startIntent);
				} catch (Exception | Error ee) {
					// When the start fails, an error snack is shown and the activity still
					// finishes below.
					Snack.makeText(LectureRecordings.this, R.string.general_cannot_start_activity_toast, Snack.Type.Error).show();
				}

				// This activity finishes after every start attempt, so it does not stay in the
				// back stack.
				finish();
			} else {
				// The directory is missing, could not be created or cannot be listed.
				Communication.Builder builderCommunication = new Communication.Builder(this);
				builderCommunication
					.setMessage(R.string.lecturerecordings_abort_cannot_access_appdir_message)
					.setCancelable(false)
					.setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							communicationShown = null;

							// Unlike the two storage-state dialogs, this one also resets the
							// stored directory choice before finishing.
							LectureRecordingsPrefs.resetFallbackAndCustomMethodAndAppDirectoryName(LectureRecordings.this);

							finish();
						}
					});
				Communication alert = builderCommunication.create();
				alert.setTitle(R.string.lecturerecordings_abort_cannot_access_appdir_title);

				alert.setIcon(R.drawable.ic_dialog_error_active);

				// Set before show, so onPause and onResume manage this dialog from the start.
				communicationShown = alert;
				alert.show();
			}
		} else if (state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			// Storage is mounted read-only, so the app cannot write there.
			Communication.Builder builderCommunication = new Communication.Builder(this);
			builderCommunication
				.setMessage(R.string.lecturerecordings_abort_mediasharedexternal_storage_not_writable_message)
				.setCancelable(false)
				.setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						communicationShown = null;
						
						finish();
					}
				});
			Communication alert = builderCommunication.create();
			alert.setTitle(R.string.lecturerecordings_abort_mediasharedexternal_storage_not_writable_title);
			
			alert.setIcon(R.drawable.ic_dialog_error_active);
			
			communicationShown = alert;
			alert.show();
		} else {
			// Any other storage state, such as unmounted or removed, ends here.
			Communication.Builder builderCommunication = new Communication.Builder(this);
			builderCommunication
				.setMessage(R.string.lecturerecordings_abort_mediasharedexternal_storage_not_mounted_message)
				.setCancelable(false)
				.setPositiveButton(R.string.general_OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						communicationShown = null;
						
						finish();
					}
				});
			Communication alert = builderCommunication.create();
			alert.setTitle(R.string.lecturerecordings_abort_mediasharedexternal_storage_not_mounted_title);
			
			alert.setIcon(R.drawable.ic_dialog_error_active);
			
			communicationShown = alert;
			alert.show();
		}	
	}

	@Override
	public void onPause() {
		super.onPause();

		// The dialog is shown again on resume; only its OK button ends this activity.
		if (communicationShown != null) {
			// The reference is kept after dismissing so onResume can show the same dialog again.
			communicationShown.dismiss();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Shows the dialog again after a pause; it stays null once its OK button has been pressed.
		if (communicationShown != null) {
			communicationShown.show();
		}
	}
}
