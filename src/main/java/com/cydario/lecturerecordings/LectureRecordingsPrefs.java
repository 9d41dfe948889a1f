/*
 * A settings screen built on PreferenceActivity, with a header list that opens a display fragment
 * and a storage fragment, plus static getters and setters that other code uses to read and write
 * the same options. Option values live in the default SharedPreferences and fall back to the _DEF
 * constants when absent. The action-bar search text and its selection live in a separate private
 * file named appName. Each fragment puts a search field in the action bar, saves its text on every
 * edit and its selection on pause. A change to the dark theme or to the active storage directory
 * shows a message, then restarts LectureRecordings with FLAG_ACTIVITY_CLEAR_TOP, either when OK is
 * pressed or when the fragment pauses.
 */
package com.cydario.lecturerecordings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.List;

public class LectureRecordingsPrefs extends PreferenceActivity {
	
	private static final boolean log=false;
	private static final String TAG="LectureRecordings";
	private static final String appName="LectureRecordings";
	public static final String appDirname="LectureRecordings";
	
	private static final String OPT_APP_DIRECTORY_SETUP="app_directory_setup";
	
	private static final String OPT_APP_DIRECTORY_FALLBACK_METHOD="app_directory_fallback_method";
	private static final boolean OPT_APP_DIRECTORY_FALLBACK_METHOD_DEF=true;
	private static final String OPT_APP_DIRECTORY_CUSTOM_METHOD="app_directory_custom_method";
	/**
	 * Kept as a string. getCustomMethod parses it with Integer.parseInt and the setter writes
	 * Integer.toString, so a stored value that is not a number would throw NumberFormatException
	 * when read.
	 */
	private static final String OPT_APP_DIRECTORY_CUSTOM_METHOD_DEF="0";
	private static final String OPT_APP_DIRECTORY_DIRECTORY_NAME="app_directory_directory_name";
	private static final String OPT_APP_DIRECTORY_DIRECTORY_NAME_DEF="";
	private static final String OPT_APP_DIRECTORY_FULL_DIRECTORY_NAME="app_directory_full_directory_name";
	private static final String OPT_APP_DIRECTORY_FULL_DIRECTORY_NAME_DEF="";
	
	private static final String OPT_USE_DARK_THEME="use_dark_theme";
	private static final boolean OPT_USE_DARK_THEME_DEF=false;
	
	private static final String OPT_KEEP_SCREEN_ON="keep_screen_on";
	private static final boolean OPT_KEEP_SCREEN_ON_DEF=true;
	private static final String OPT_KEEP_SCREEN_UNLOCKED="keep_screen_unlocked";
	private static final boolean OPT_KEEP_SCREEN_UNLOCKED_DEF=false;
	
	private static final String OPT_INVERSE_SORTING="inverse_sorting";
	private static final boolean OPT_INVERSE_SORTING_DEF=false;
	
	/**
	 * These three keys go in the private file named appName, not in the default preferences, so
	 * they never reach StoragePreference's listener.
	 */
	public static final String SEARCH_STRING="LectureRecordingsPrefs:searchString";
	public static final String SEARCH_SELECTION_START="LectureRecordingsPrefs:searchSelectionStart";
	public static final String SEARCH_SELECTION_END="LectureRecordingsPrefs:searchSelectionEd";
		
	/**
	 * Holds the activity title captured in onCreate. The setTitle overrides compare against it to
	 * tell when the header list is back on screen; it stays null until onCreate runs.
	 */
	private String initialTitle=null;
	
	/**
	 * Each getter reads the default preferences on every call, so it sees the latest committed or
	 * applied value and returns the _DEF constant when the key was never written.
	 */
	public static boolean getUseDarkTheme(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OPT_USE_DARK_THEME,OPT_USE_DARK_THEME_DEF);
	}
		
	public static boolean getKeepScreenOn(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OPT_KEEP_SCREEN_ON,OPT_KEEP_SCREEN_ON_DEF);
	}
	
	public static boolean getKeepScreenUnlocked(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OPT_KEEP_SCREEN_UNLOCKED,OPT_KEEP_SCREEN_UNLOCKED_DEF);
	}

	public static boolean getInverseSorting(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OPT_INVERSE_SORTING,OPT_INVERSE_SORTING_DEF);
	}
	
	public static boolean getFallbackMethod(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(OPT_APP_DIRECTORY_FALLBACK_METHOD,OPT_APP_DIRECTORY_FALLBACK_METHOD_DEF);
	}
	/**
	 * StoragePreference treats 0 as "use the directory name key" and 1 as "use the full directory
	 * name key". With the default "0", this returns 0.
	 */
	public static int getCustomMethod(Context context) {
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(OPT_APP_DIRECTORY_CUSTOM_METHOD,OPT_APP_DIRECTORY_CUSTOM_METHOD_DEF));
	}
	public static String getAppDirectoryName(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(OPT_APP_DIRECTORY_DIRECTORY_NAME,OPT_APP_DIRECTORY_DIRECTORY_NAME_DEF);
	}
	public static String getAppFullDirectoryName(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(OPT_APP_DIRECTORY_FULL_DIRECTORY_NAME,OPT_APP_DIRECTORY_FULL_DIRECTORY_NAME_DEF);
	}
	
	/**
	 * Writes all four directory keys in one synchronous commit, so a reader never sees them half
	 * reset.
	 */
	public static void resetFallbackAndCustomMethodAndAppDirectoryName(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().
			putBoolean(OPT_APP_DIRECTORY_FALLBACK_METHOD,OPT_APP_DIRECTORY_FALLBACK_METHOD_DEF).
			putString(OPT_APP_DIRECTORY_CUSTOM_METHOD,OPT_APP_DIRECTORY_CUSTOM_METHOD_DEF).
			putString(OPT_APP_DIRECTORY_DIRECTORY_NAME,OPT_APP_DIRECTORY_DIRECTORY_NAME_DEF).
			putString(OPT_APP_DIRECTORY_FULL_DIRECTORY_NAME,OPT_APP_DIRECTORY_FULL_DIRECTORY_NAME_DEF).
			commit();			
	}
	
	/**
	 * The custom method is stored through Integer.toString so getCustomMethod can parse it back;
	 * for example 1 is stored as "1" and read as 1.
	 */
	public static void setFallbackAndCustomMethodAndAppDirectoryName(Context context, boolean fallbackMethod, int customMethod, String appDirectoryName, String appFullDirectoryName) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().
			putBoolean(OPT_APP_DIRECTORY_FALLBACK_METHOD,fallbackMethod).
			putString(OPT_APP_DIRECTORY_CUSTOM_METHOD,Integer.toString(customMethod)).
			putString(OPT_APP_DIRECTORY_DIRECTORY_NAME,appDirectoryName).
			putString(OPT_APP_DIRECTORY_FULL_DIRECTORY_NAME,appFullDirectoryName).
			commit();			
	}

	/**
	 * Returns def when the key has never been written to the private search file.
	 */
	public static String getSearchString(Context context,String def) {
		return context.getSharedPreferences(appName,MODE_PRIVATE).getString(SEARCH_STRING,def);
	}

	/**
	 * Fixed at false; no stored option backs it.
	 */
	public static boolean getShrinkNonMatches() {
		return false;
	}

	
	/**
	 * Shows settings_display and listens only to the dark-theme preference; other display options
	 * are saved without any prompt.
	 */
	public static class DisplayPreference extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
		private Preference useDarkThemePreference;

	
		/**
		 * The message currently on screen, kept so onPause can dismiss it and the storage-style
		 * guard can avoid opening a second one.
		 */
		private Communication communicationShown=null;
		/**
		 * Set once a theme change has been accepted, so leaving the fragment without pressing OK
		 * still restarts the main activity.
		 */
		private boolean restartOnPause=false;

		@Override
		public boolean onPreferenceChange(Preference preference,Object newValue) {
			final Activity activity=getActivity();
			
			if(preference==useDarkThemePreference) {
				useDarkThemePreference.setSelectable(false);
				
				// still the stored value, the new one is not yet written
				final boolean useDarkTheme=getUseDarkTheme(activity);
				
				// useDarkTheme still holds the old value here. Switching from light to dark (old
				// false) selects Theme_Dark_Logo, and switching back (old true) passes 0. Any
				// failure is ignored.
				if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.S) {
					try {
						activity.getSplashScreen().setSplashScreenTheme(useDarkTheme?0:R.style.Theme_Dark_Logo);
					} catch(Exception|Error e) {
					}
				}
					
				Communication.Builder builderCommunication=new Communication.Builder(activity);
				builderCommunication
					.setMessage(R.string.lecturerecordingsprefs_use_dark_theme_message)
					.setCancelable(false)
					.setPositiveButton(R.string.general_OK,new DialogInterface.OnClickListener() {
						// Both fields are cleared before restarting, so the onPause that follows
						// does not start LectureRecordings a second time.
						public void onClick(DialogInterface dialog,int id) {
							communicationShown=null;
							restartOnPause=false;
							Intent intent=new Intent(activity,LectureRecordings.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							try {			
								DisplayPreference.this.startActivity(intent); 
							} catch(Exception|Error e) {
								Snack.makeText(activity, R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
							}
						}
					});
				Communication communication=builderCommunication.create();
				communication.setTitle(R.string.lecturerecordingsprefs_use_dark_theme_title2);
				// The icon follows the old theme value, matching the theme the screen is still
				// drawn in.
				communication.setIcon(useDarkTheme?R.drawable.ic_dialog_info_dark:R.drawable.ic_dialog_info);
				communicationShown=communication;
				communicationShown.show();                

				// Set after show so that leaving without pressing OK is still caught in onPause.
				restartOnPause=true;
			}
			// Returning true lets the preference store the new value.
			return true;
		}
		/**
		 * Strips spans from the typed text and saves the plain string with an asynchronous apply.
		 * It then asks the root adapter to rebind its rows so the list reflects the new search
		 * string. Failures in either step are ignored.
		 */
		final TextWatcher textWatcher=new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				EditableTools.removeSpans(editable);

				String searchString=editable.toString();
				try {
					getActivity().getSharedPreferences(appName,MODE_PRIVATE).edit()
						.putString(SEARCH_STRING,searchString)
						.apply();
				} catch(Exception|Error e) {
				}

				try {
					BaseAdapter adapter=(BaseAdapter)getPreferenceScreen().getRootAdapter();
					adapter.notifyDataSetChanged();
				} catch(Exception|Error e) {
				}
			}
			@Override
			public void onTextChanged(CharSequence charSequence,int start,int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence charSequence,int start,int count,int after) {}
		};
			
			/**
			 * Loads the display preferences and installs the search field in the action bar, then
			 * restores the saved text and selection. Any exception or error shows a message and
			 * finishes the activity.
			 */
			public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			final Activity activity=getActivity();

			try {
				addPreferencesFromResource(R.xml.settings_display);
				
				ActionBar actionBar=activity.getActionBar();
				actionBar.setCustomView(R.layout.preferencesearchmenu_layout);
				actionBar.setDisplayShowCustomEnabled(true);
				EditText searchEditText=actionBar.getCustomView().findViewById(R.id.preferencesearch_text);
				String searchString=activity.getSharedPreferences(appName,MODE_PRIVATE).getString(SEARCH_STRING,"");
				searchEditText.setText(searchString);
				// Each stored index is clamped to [0, text length]. For example, a stored start of
				// 7 with the text "abc" becomes min(max(7,0),3)=3, and a stored -1 becomes 0.
				searchEditText.setSelection(
					Math.min(Math.max(activity.getSharedPreferences(appName,MODE_PRIVATE).getInt(SEARCH_SELECTION_START,0),0),searchString.length()),
					Math.min(Math.max(activity.getSharedPreferences(appName,MODE_PRIVATE).getInt(SEARCH_SELECTION_END,0),0),searchString.length()));
				if(!searchString.isEmpty())
					searchEditText.requestFocus(); // do not pop up soft keyboard if empty
				// The watcher is attached after setText, so restoring the saved text does not
				// write it back or trigger a list refresh.
				searchEditText.addTextChangedListener(textWatcher);
			} catch(Resources.NotFoundException e) {
				try {
					Snack.makeText(activity,R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch(Exception|Error e2) {
				}
				activity.finish();
			} catch(Exception e) {
				try {
					Snack.makeText(activity,R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch(Exception|Error e2) {
				}
				activity.finish();
			} catch(Error e) {
				try {
					Snack.makeText(activity,R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch(Exception|Error e2) {
				}
				activity.finish();
			}
			
			useDarkThemePreference=findPreference(OPT_USE_DARK_THEME);
			useDarkThemePreference.setOnPreferenceChangeListener(this);
		}
	
		/**
		 * Saves the selection with a synchronous commit, so the next fragment's onCreate can read
		 * it. It then dismisses any open message and restarts the main activity if a theme change
		 * is still pending.
		 */
		public void onPause() {
			super.onPause();

			final Activity activity=getActivity();

			try {
				ActionBar actionBar=activity.getActionBar();
				EditText searchEditText=actionBar.getCustomView().findViewById(R.id.preferencesearch_text);
				activity.getSharedPreferences(appName,MODE_PRIVATE).edit()
					.putInt(SEARCH_SELECTION_START,searchEditText.getSelectionStart())
					.putInt(SEARCH_SELECTION_END,searchEditText.getSelectionEnd())
					.commit();
			} catch(Exception|Error e) {
			}
			if(communicationShown!=null) {
				communicationShown.dismiss();
				communicationShown=null;
			}
			
			if(restartOnPause) {
				Intent intent=new Intent(activity,LectureRecordings.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try{
					DisplayPreference.this.startActivity(intent); 
				} catch(Exception|Error e) {
					Snack.makeText(activity, R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
				}
			}
		}
	
		/**
		 * On Android O and later, the fragment's own title is set only while the custom view is
		 * showing. Because that title differs from initialTitle, the activity's setTitle keeps the
		 * search field visible.
		 */
		public void onResume() {
			super.onResume();
			final Activity activity=getActivity();
			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O) {
				try {
					ActionBar actionBar=activity.getActionBar();
					if((actionBar.getDisplayOptions()&ActionBar.DISPLAY_SHOW_CUSTOM)!=0)
						activity.setTitle(R.string.lecturerecordingsprefs_display_title);
				} catch(Exception|Error e) {
				}
			}
			try {
				EditText searchEditText=activity.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
				DisplayMetrics metrics=getResources().getDisplayMetrics();
				// The search field width is the smaller of 400 dp and half the screen. For
				// example, density 2.0 on a 1080-pixel-wide screen gives min(800, 540) = 540
				// pixels.
				searchEditText.setLayoutParams(new LinearLayout.LayoutParams(Math.min((int)(400*metrics.density),metrics.widthPixels/2),ViewGroup.LayoutParams.MATCH_PARENT));
			} catch(Exception|Error e) {
			}
		}
	
	}
	
	
	/**
	 * Shows settings_storage and watches every default-preference key between onResume and
	 * onPause. Only the four directory keys can lead to a restart.
	 */
	public static class StoragePreference extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
		private Communication communicationShown=null;
		private boolean restartOnPause=false;

		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {
			// A null key arrives when the preferences are cleared on newer Android releases; there
			// is nothing to compare, so it is ignored.
			if(key==null)
				return;
			
			final Activity activity=getActivity();
			
			if(key.equals(OPT_APP_DIRECTORY_FALLBACK_METHOD)||key.equals(OPT_APP_DIRECTORY_CUSTOM_METHOD)||key.equals(OPT_APP_DIRECTORY_DIRECTORY_NAME)||key.equals(OPT_APP_DIRECTORY_FULL_DIRECTORY_NAME)) {
				boolean fallbackMethod=getFallbackMethod(activity);
				int customMethod=getCustomMethod(activity);
				// Prompts only when the changed key affects the directory in use. The fallback
				// flag always counts, the custom method counts only with fallback off, and each
				// name key counts only when the custom method selects it. For example, with
				// fallback false and method 1, a change to the directory name is ignored.
				if(key.equals(OPT_APP_DIRECTORY_FALLBACK_METHOD)||
					(!fallbackMethod&&key.equals(OPT_APP_DIRECTORY_CUSTOM_METHOD))||
					(!fallbackMethod&&customMethod==0&&key.equals(OPT_APP_DIRECTORY_DIRECTORY_NAME))||
					(!fallbackMethod&&customMethod==1&&key.equals(OPT_APP_DIRECTORY_FULL_DIRECTORY_NAME))){
					// One commit from setFallbackAndCustomMethodAndAppDirectoryName can call this
					// once per key, so this check keeps it to a single message.
					if(communicationShown==null) {
						boolean useDarkTheme=getUseDarkTheme(activity);
						Communication.Builder builderCommunication=new Communication.Builder(activity);
						builderCommunication
							.setMessage(R.string.lecturerecordingsprefs_directory_message)
							.setCancelable(false)
							.setPositiveButton(R.string.general_OK,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									communicationShown=null;
									restartOnPause=false;
									Intent intent=new Intent(activity,LectureRecordings.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									try {			
										StoragePreference.this.startActivity(intent); 
									} catch(Exception|Error e) {
										Snack.makeText(activity, R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
									}
								}
							});
						Communication communication=builderCommunication.create();
						communication.setTitle(R.string.lecturerecordingsprefs_directory_title);
						communication.setIcon(useDarkTheme?R.drawable.ic_dialog_info_dark:R.drawable.ic_dialog_info);
						communicationShown=communication;
						communicationShown.show();                
					}
	
					// Set even when a message is already shown, so the restart still happens on
					// pause.
					restartOnPause=true;
				}
			}
		}
		final TextWatcher textWatcher=new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				EditableTools.removeSpans(editable);

				String searchString=editable.toString();
				try {
					getActivity().getSharedPreferences(appName,MODE_PRIVATE).edit()
						.putString(SEARCH_STRING,searchString)
						.apply();
				} catch(Exception|Error e) {
				}

				try {
					BaseAdapter adapter=(BaseAdapter)getPreferenceScreen().getRootAdapter();
					adapter.notifyDataSetChanged();
				} catch(Exception|Error e) {
				}
			}
			@Override
			public void onTextChanged(CharSequence charSequence,int start,int before,int count) {}
			@Override
			public void beforeTextChanged(CharSequence charSequence,int start,int count,int after) {}
		};
			
		/**
		 * Same setup as DisplayPreference's onCreate. The preference listener is not registered
		 * here but in onResume.
		 */
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			final Activity activity=getActivity();

			try {
				addPreferencesFromResource(R.xml.settings_storage);
	
				ActionBar actionBar=activity.getActionBar();
				actionBar.setCustomView(R.layout.preferencesearchmenu_layout);
				actionBar.setDisplayShowCustomEnabled(true);
				EditText searchEditText=actionBar.getCustomView().findViewById(R.id.preferencesearch_text);
				String searchString=activity.getSharedPreferences(appName,MODE_PRIVATE).getString(SEARCH_STRING,"");
				searchEditText.setText(searchString);
				searchEditText.setSelection(
					Math.min(Math.max(activity.getSharedPreferences(appName,MODE_PRIVATE).getInt(SEARCH_SELECTION_START,0),0),searchString.length()),
					Math.min(Math.max(activity.getSharedPreferences(appName,MODE_PRIVATE).getInt(SEARCH_SELECTION_END,0),0),searchString.length()));
				if(!searchString.isEmpty())
					searchEditText.requestFocus(); // do not pop up soft keyboard if empty
				searchEditText.addTextChangedListener(textWatcher);
			} catch(Resources.NotFoundException e) {
				try {
					Snack.makeText(activity,R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch(Exception|Error e2) {
				}
				activity.finish();
			} catch(Exception e) {
				try {
					Snack.makeText(activity,R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch(Exception|Error e2) {
				}
				activity.finish();
			} catch(Error e) {
				try {
					Snack.makeText(activity,R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch(Exception|Error e2) {
				}
				activity.finish();
			}
		}
	
		public void onPause() {
			super.onPause();

			final Activity activity=getActivity();

			try {
				ActionBar actionBar=activity.getActionBar();
				EditText searchEditText=actionBar.getCustomView().findViewById(R.id.preferencesearch_text);
				activity.getSharedPreferences(appName,MODE_PRIVATE).edit()
					.putInt(SEARCH_SELECTION_START,searchEditText.getSelectionStart())
					.putInt(SEARCH_SELECTION_END,searchEditText.getSelectionEnd())
					.commit();
			} catch(Exception|Error e) {
			}
			if(communicationShown!=null) {
				communicationShown.dismiss();
				communicationShown=null;
			}
			// Unregistered before any restart. This pairs with the registration in onResume, so
			// changes written while the fragment is paused never prompt.
			PreferenceManager.getDefaultSharedPreferences(activity).unregisterOnSharedPreferenceChangeListener(this);
			if(restartOnPause) {
				Intent intent=new Intent(activity,LectureRecordings.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try {
					startActivity(intent); 
				} catch(Exception|Error e) {
					Snack.makeText(activity, R.string.general_cannot_start_activity_toast,Snack.Type.Error).show();
				}
			}
		}
	
		public void onResume() {
			super.onResume();
			final Activity activity=getActivity();
			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O) {
				try {
					ActionBar actionBar=activity.getActionBar();
					if((actionBar.getDisplayOptions()&ActionBar.DISPLAY_SHOW_CUSTOM)!=0)
						activity.setTitle(R.string.lecturerecordingsprefs_storage_title);
				} catch(Exception|Error e) {
				}
			}
			try {
				EditText searchEditText=activity.getActionBar().getCustomView().findViewById(R.id.preferencesearch_text);
				DisplayMetrics metrics=getResources().getDisplayMetrics();
				searchEditText.setLayoutParams(new LinearLayout.LayoutParams(Math.min((int)(400*metrics.density),metrics.widthPixels/2),ViewGroup.LayoutParams.MATCH_PARENT));
			} catch(Exception|Error e) {
			}
			// Registered last, after the title and width setup, so the listener is active only
			// while the fragment is resumed.
			PreferenceManager.getDefaultSharedPreferences(activity).registerOnSharedPreferenceChangeListener(this);
		}
	
	}
	
	/**
	 * In single-pane mode, getting the initial title back means the header list is showing, so the
	 * search field is hidden. The fragments turn it on again in their onCreate.
	 */
	@Override
	public void setTitle(int titleId) {
		// hide the search field when returning to the headers
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O) {
			try {
				if(!isMultiPane() && getString(titleId).equals(initialTitle))
					getActionBar().setDisplayShowCustomEnabled(false);
			} catch(Exception|Error e) {
			}
		}

		super.setTitle(titleId);
	}
	
	/**
	 * Does the same check as the int overload, for titles given as text.
	 */
	@Override
	public void setTitle(CharSequence title) {
		// hide the search field when returning to the headers
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.O) {
			try {
				if(!isMultiPane() && title.toString().equals(initialTitle))
					getActionBar().setDisplayShowCustomEnabled(false);
			} catch(Exception|Error e) {
			}
		}

		super.setTitle(title);
	}
	
	/**
	 * PreferenceActivity starts only the fragments this method accepts, so any fragment name other
	 * than these two classes is refused.
	 */
	@Override
	public boolean isValidFragment(String fragmentName) {
		return DisplayPreference.class.getName().equals(fragmentName)||
			StoragePreference.class.getName().equals(fragmentName);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title is recorded before any fragment changes it, which gives the setTitle overrides
		// the header-list title to compare with.
		initialTitle=getTitle().toString();
	}

	/**
	 * Any failure to load the headers shows a message and finishes the activity, instead of
	 * showing an empty list.
	 */
	@Override
	public void onBuildHeaders(List<PreferenceActivity.Header> target) {
		try {
			loadHeadersFromResource(R.xml.settings_headers,target);
		} catch(Resources.NotFoundException e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast,Snack.Type.Error).show();
			} catch(Exception|Error e2) {
			}
			finish();
		} catch(Exception e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast,Snack.Type.Error).show();
			} catch(Exception|Error e2) {
			}
			finish();
		} catch(Error e) {
			try {
				Snack.makeText(this, R.string.general_cannot_inflate_view_toast,Snack.Type.Error).show();
			} catch(Exception|Error e2) {
			}
			finish();
		}
	}
}
