package com.cydario.lecturerecordings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.InflateException;
import android.view.InputDevice;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

public class HelpActivity extends Activity {
	// constant
	private static final boolean log = false; // logging output for debugging
	private static final String TAG = "LectureRecordings"; // tag for output

	/**
	 * Preference key. A missing value counts as true, so the first start shows the whole help, and
	 * onCreate sets it to false at once.
	 */
	public static final String FIRST_TIME = "HelpActivity:firstTime"; //$NON-NLS-1$
	/**
	 * Preference key holding an anchor name. Every quoted "#top" in the help file is replaced by
	 * "#" plus this name, unless the value is empty or this is the first start.
	 */
	public static final String LOCATION = "HelpActivity:location"; //$NON-NLS-1$

	private static final String appName = "LectureRecordings"; //$NON-NLS-1$
	/**
	 * Relative image names in help.html resolve against this, which is the app's drawable
	 * resources.
	 */
	private static final String baseURL = "file:///android_res/drawable/"; //$NON-NLS-1$
	private static final String dummyBaseURL = "file:///dummy/"; //$NON-NLS-1$
	private static final String dummyString = "<div style=\"color:#000000\"></div>"; //$NON-NLS-1$
	private static final String helpHTMLFilename = "help.html"; //$NON-NLS-1$

	// settings
	private boolean useDarkTheme = false;          // use the dark theme
	private int     activeIconColor = 0;           // color of active icons
	private boolean chromebookDevice = false;      // a Chromebook device

	// GUI items
	private WebView webView = null;
	private ProgressBar progressBar = null;

	// help parameter
	private String location = ""; //$NON-NLS-1$

	// help data storage
	private String helpString = null;

	// items of the web view search menu
	private TextView  searchDoneItem = null;
	private EditText searchTextItem = null;
	private TextView searchResultItem = null;
	private ImageView searchForwardItem = null;
	private ImageView searchBackwardItem = null;
	
	/**
	 * True while the custom search view is shown. It is set at the end of showSearchDialog,
	 * cleared in hideSearchDialog, and checked by onConfigurationChanged before rebuilding.
	 */
	private boolean searchCustomMenuItemsSet = false; // custom menu items set?

	/**
	 * Unknown makes showSearchDialog derive the width from the current web view.
	 */
	private enum SearchMenuWidth {
		Unknown,
		Small,
		Wide
	}

	/*********************************************************************
	 * onCreate
	 *********************************************************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// preferences
		useDarkTheme = LectureRecordingsPrefs.getUseDarkTheme(this);
		// setTheme must come before setContentView to take effect.
		if (useDarkTheme)
			setTheme(R.style.Theme_Holo_Dark_Black);

		// get active icon color
		activeIconColor = LectureRecordings.getActiveIconColor(this, useDarkTheme);

		// set view
		try {
			// If inflation fails, an error snack is shown, the activity finishes and returns
			// before any view is looked up. Exceptions or errors from the snack itself are
			// ignored, so finish() still runs.
			setContentView(R.layout.help_layout);
		} catch (InflateException ie) {
			try {
				Snack.makeText(this,
						R.string.general_cannot_inflate_view_toast,
						Snack.Type.Error
				).show();
			} catch (Exception e) {
				// NOP
			} catch (Error er) {
				// NOP
			}
			finish();
			return;
		} catch (Exception e) {
			try {
				Snack.makeText(this,
						R.string.general_cannot_inflate_view_toast,
						Snack.Type.Error
				).show();
			} catch (Exception ex) {
				// NOP
			} catch (Error er) {
				// NOP
			}
			finish();
			return;
		} catch (Error er) {
			try {
				Snack.makeText(this,
						R.string.general_cannot_inflate_view_toast,
						Snack.Type.Error
				).show();
			} catch (Exception e) {
				// NOP
			} catch (Error ei) {
				// NOP
			}
			finish();
			return;
		}

		// keep the screen on if preference is set
		if (LectureRecordingsPrefs.getKeepScreenOn(this))
			getWindow().addFlags(
					android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
			);

		// keep the screen awake if preference is set
		if (LectureRecordingsPrefs.getKeepScreenUnlocked(this)) {
			// keep the screen awake if preference is set
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
				// From Android 8.1 on, setShowWhenLocked is used instead of the window flags.
				setShowWhenLocked(true);
			}
			else {
				getWindow().addFlags(
						android.view.WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				);
			}
		}

		// only English text
		if (! getString(R.string.lecturerecordings_language).equals("en_US")) {
			// Cancelled again in onPause.
			Snack.makeText(this,
					R.string.help_english_only_toast,
					Snack.Type.Custom
			).show();
		}

		// show always the whole help at the first time
		boolean firstTime = getSharedPreferences(appName, MODE_PRIVATE).getBoolean(FIRST_TIME, true);
		// The flag is cleared right after it is read. Only the very first start ignores the stored
		// location and shows the help from the top; every later start uses LOCATION.
		getSharedPreferences(appName, MODE_PRIVATE).edit()
				.putBoolean(FIRST_TIME, false).commit();

		// get the location parameter
		location = firstTime ? "" : getSharedPreferences(appName, MODE_PRIVATE).getString(LOCATION, ""); //$NON-NLS-1$

		// WebView
		webView = findViewById(R.id.help_webview);

		// background color of the web view
		if (useDarkTheme)
			webView.setBackgroundColor(LectureRecordings.getColor(this, R.color.black));

		// settings of the web view
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true); // JavaScript often needed

		// search result listener
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.setFindListener(new WebView.FindListener() {
				public void onFindResultReceived(int activeMatchOrdinal,
						int numberOfMatches,
						boolean isDoneCounting) {
					// activeMatchOrdinal is zero-based, so 1 is added for display. The minimum
					// keeps 0 and 0 when nothing matches instead of 1 and 0. The third of five
					// matches shows 3 and 5.
					if (searchResultItem != null)
						searchResultItem.setText(
								getString(
									R.string.general_search_result_label,
									Math.min(activeMatchOrdinal + 1, numberOfMatches),
									numberOfMatches
								)
						);
				}
			});
		}

		// progress bar
		progressBar = findViewById(R.id.help_progress);

		// asynchronously load help text
		new ReadHTML().execute();
	}

	/*********************************************************************
	 * onPause
	 *********************************************************************/

	@Override
	public void onPause() {
		super.onPause();

		// cancel the language notice
		Snack.cancel(R.string.help_english_only_toast);
	}

	/*********************************************************************
	 * onConfigurationChanged
	 *********************************************************************/

	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		super.onConfigurationChanged(newConfiguration);

		// before onCreate()
		if (webView == null)
			return;

		// adapt search menu to new configuration
		// an adaptation between wide and small is only possible after onCreate()
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
				&& searchCustomMenuItemsSet) {
			// get the original configuration information
			SearchMenuWidth oldSearchMenuWidth = getSearchMenuWidth(-1);

			// get the new configuration information
			SearchMenuWidth newSearchMenuWidth =
					getSearchMenuWidth(newConfiguration.screenWidthDp);

			// Only a change between Small and Wide rebuilds the menu, because the two use
			// different layouts.
			if (newSearchMenuWidth != oldSearchMenuWidth) {
				// stop highlighting
				webView.clearMatches();

				// keep the search information
				String searchString = searchTextItem.getText().toString();
				// The bounds are ordered because the selection start can exceed its end.
				// showSearchDialog inflates a new text field. Setting its text fires the new
				// TextWatcher, which restarts the search that was cleared above.
				int searchSelectionStart =
						Math.min(searchTextItem.getSelectionStart(),
								 searchTextItem.getSelectionEnd());
				int searchSelectionEnd =
						Math.max(searchTextItem.getSelectionStart(),
								 searchTextItem.getSelectionEnd());

				// build up a new list menu
				showSearchDialog(newSearchMenuWidth);

				// restore the search information
				searchTextItem.setText(searchString);
				searchTextItem.setSelection(searchSelectionStart, searchSelectionEnd);
			}
		}
	}

	/*********************************************************************
	 * onResume
	 *********************************************************************/

	@Override
	public void onResume() {
		super.onResume();

		// keep the screen on if preference is set
		if (LectureRecordingsPrefs.getKeepScreenOn(this))
			getWindow().addFlags(
					android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
			);

		// keep the screen awake if preference is set
		if (LectureRecordingsPrefs.getKeepScreenUnlocked(this)) {
			// keep the screen awake if preference is set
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

		// Refreshed on every resume. showSearchDialog reads it when attaching listeners, so the
		// value from the last resume applies.
		chromebookDevice =
				getSharedPreferences(appName, MODE_PRIVATE).getBoolean(
						"LectureRecordings:chromebookDevice", false //$NON-NLS-1$
				);
	}

	/*********************************************************************
	 * getSearchMenuWidth
	 *********************************************************************/

	private SearchMenuWidth getSearchMenuWidth(int newScreenWidthDp) {
		// get information from the current configuration information
		if (newScreenWidthDp > 0) {
			// check the requested screen width
			// layout size
			int layoutSize =
					newScreenWidthDp - 440;

			// A positive value is the new configuration's width in dp. -1, or a screenWidthDp of
			// 0, uses the current web view width instead. The menu is Wide from 540 dp on: 600 dp
			// gives layoutSize 160, so Wide; 480 dp gives 40, so Small.
			return (layoutSize >= 100) ?
						SearchMenuWidth.Wide : SearchMenuWidth.Small;
		}
		else {
			// get information from the current setting
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

			// layout size
			int layoutSize =
					(int) (((float) webView.getWidth()) / displayMetrics.density
							- 440);

			// The web view width in pixels is converted to dp first. Before layout the width is 0,
			// which gives -440 and thus Small.
			return (layoutSize >= 100) ?
					SearchMenuWidth.Wide : SearchMenuWidth.Small;
		}
	}

	/*********************************************************************
	 * showSearchDialog
	 *********************************************************************/

	private void showSearchDialog(SearchMenuWidth searchMenuWidth) {
		// event listener of the text item
		final TextWatcher textWatcher = new TextWatcher() {
			/*****************************************************
			 * TextWatcher::afterTextChanged
			 *****************************************************/

			@Override
			public void afterTextChanged(Editable editable) {
				// remove selection
				EditableTools.removeSpans(editable);

				// get the new text
				String searchString = editable.toString();

				// start search
				if (webView != null)
					webView.findAllAsync(searchString);

				// keep focus at text item
				searchTextItem.requestFocus();
			}

			/*****************************************************
			 * TextWatcher::beforeTextChanged
			 *****************************************************/

			@Override
			public void beforeTextChanged(CharSequence charSequence,
					int start,
					int count, int after) {
			}

			/*****************************************************
			 * TextWatcher::onTextChanged
			 *****************************************************/

			@Override
			public void onTextChanged(CharSequence charSequence,
					int start,
					int before,
					int count) {
			}
		};

		// listener of click events
		final View.OnClickListener onClickListener = new View.OnClickListener() {
			// onClick
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				// back from search
				case R.id.webviewsearch_done:
					// hide search dialog
					hideSearchDialog();

					break;

				// forward
				case R.id.webviewsearch_forward:
					// find next
					if (webView != null)
						webView.findNext(true);

					// keep focus at text item
					searchTextItem.requestFocus();

					break;

				// backward
				case R.id.webviewsearch_backward:
					// find previous
					if (webView != null)
						webView.findNext(false);

					// keep focus at text item
					searchTextItem.requestFocus();

					break;
				}
			}
		};

		// listener of long click events
        // only API level < 26, otherwise setTooltipText is used
		View.OnLongClickListener onLongClickListener = null;
		// Stays null on Oreo and later, where the items get tooltips and no long-click listener.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
				onLongClickListener = new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(final View view) {
						// get absolute coordinates of the view
						int locationOnScreen[] = { 0, 0 };
						view.getLocationOnScreen(locationOnScreen);

						// calculate coordinates of the toast position
						int toastGravity   = Gravity.RIGHT;
						int toastXPosition = 0;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							// get distance from the right border
							DisplayMetrics displayMetrics = new DisplayMetrics();
							// From Nougat on, the real display width is used, without subtracting
							// system decorations.
							getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
							if (chromebookDevice) {
								// center relative to the screen width
								toastGravity   = Gravity.CENTER_HORIZONTAL; // not RTL
								// With centred gravity the x offset is taken from the screen
								// centre: view centre minus screen centre. A 1000 px screen with a
								// 100 px view at x 800 gives (100 - 1000) / 2 + 800 = 350 = 850 -
								// 500.
								toastXPosition = (view.getWidth() - displayMetrics.widthPixels) / 2 +
								                 locationOnScreen[0]; // left position of the view
							}
							else {
								// With RIGHT gravity the x offset is measured from the right
								// screen edge, so the snack's right edge lands at the view's
								// centre. A 1000 px screen with a 100 px view at 800 gives 1000 -
								// 50 - 800 = 150.
								toastXPosition = displayMetrics.widthPixels -
								                 view.getWidth() / 2 -
								                 locationOnScreen[0];
							}
						}
						else {
							// get distance from the right border
							toastXPosition =
									getResources().getDisplayMetrics().widthPixels -
									view.getWidth() / 2 -
									locationOnScreen[0];
						}

						// calculate vertical position of the toast
						int toastYPosition =
								locationOnScreen[1] +
									view.getHeight() -
									LectureRecordings
										.getSnackVerticalOffset(HelpActivity.this);

						// long click information
						Snack snack = Snack.makeText(HelpActivity.this,
								view.getContentDescription(),
								Snack.Type.Custom);
						snack.setGravity(Gravity.TOP | toastGravity,
								toastXPosition, toastYPosition);
						snack.show();

						// test for incorrect position;
						// reduce the vertical offset if information does not end at the
						// bottom of the screen
						// Android >= Marshmallow, otherwise NOP
						LectureRecordings
							.updateSnackVerticalOffset(HelpActivity.this,
									snack, toastYPosition);

						return true;
					}
				};

		// listener of mouse pointer;
		// show a Snack on mouse hover
        // only API level < 26, otherwise setTooltipText is used
		View.OnHoverListener onHoverListener   = null;
		// Stays null unless below Oreo on a Chromebook, and it is attached only under the same
		// conditions. chromebookDevice holds the value read in the last onResume.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			if (chromebookDevice)
				onHoverListener = new View.OnHoverListener() {
					// snack data of the pending snack action
					private long snackCounter = 0;

					// Each hover enter or exit from a mouse bumps snackCounter and cancels the
					// current snack. An enter also posts a snack that appears only if no other
					// enter or exit follows within 500 ms. Always returns true, so every hover
					// event on the view is consumed.
					@Override
					public boolean onHover(final View view, MotionEvent motionEvent) {
						// cancel all currently pending snack actions
						if ((motionEvent.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER ||
						     motionEvent.getActionMasked() == MotionEvent.ACTION_HOVER_EXIT) &&
						     motionEvent.getSource() == InputDevice.SOURCE_MOUSE) {
							// increment global counter so that waiting snack
							// actions cannot use the same values
							snackCounter++;

							// immediate remove of the current snack
							Snack.cancel(Snack.Type.Custom);
						}

						// only hovering events at the view
						if (motionEvent.getActionMasked() == MotionEvent.ACTION_HOVER_ENTER &&
						    motionEvent.getSource() == InputDevice.SOURCE_MOUSE) {
							// get absolute coordinates of the view
							int locationOnScreen[] = { 0, 0 };
							view.getLocationOnScreen(locationOnScreen);

							// calculate coordinates of the snack position
							int snackGravity   = Gravity.RIGHT;
							int snackXPosition = 0;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								// get distance from the right border
								DisplayMetrics displayMetrics = new DisplayMetrics();
								getWindowManager()
									.getDefaultDisplay().getRealMetrics(displayMetrics);
								if (chromebookDevice) {
									// center relative to the screen width
									snackGravity   = Gravity.CENTER_HORIZONTAL; // not RTL
									// Same positioning as the long-click snack above.
									snackXPosition = (view.getWidth() - displayMetrics.widthPixels) / 2 +
									                 locationOnScreen[0]; // left position of the view
								}
								else {
									snackXPosition = displayMetrics.widthPixels -
									                 view.getWidth() / 2 -
									                 locationOnScreen[0];
								}
							}
							else {
								// get distance from the right border
								snackXPosition =
										getResources().getDisplayMetrics().widthPixels -
										view.getWidth() / 2 -
										locationOnScreen[0];
							}

							// calculate vertical position of the snack
							final int snackYPosition =
									locationOnScreen[1] +
										view.getHeight() -
										LectureRecordings
											.getSnackVerticalOffset(HelpActivity.this);

							// increment global counter so that previously
							// waiting snack actions cannot use the same values
							snackCounter++;

							// mouse hovering information
							final Snack snackAction =
									Snack.makeText(HelpActivity.this,
											view.getContentDescription(),
											Snack.Type.Custom);
							snackAction.setGravity(Gravity.TOP | snackGravity,
									snackXPosition, snackYPosition);

							// run after a short delay
							view.postDelayed(new Runnable() {
								// constants used inside the runnable object
								private final Snack actionSnack = snackAction;
								// Counter value captured at posting time. Any later enter or exit
								// changes snackCounter, so run() sees a mismatch and skips the
								// snack.
								private final long actionSnackCounter = snackCounter;

								@Override
								public void run() {
									// only if still valid
									if (actionSnackCounter == snackCounter &&
									    actionSnack != null) {
										actionSnack.show();

										// test for incorrect position;
										// reduce the vertical offset if information does not end at the
										// bottom of the screen
										// Android >= Marshmallow, otherwise NOP
										LectureRecordings
											.updateSnackVerticalOffset(HelpActivity.this,
													actionSnack, snackYPosition);
									}
								}
							}, 500);
						}

						return true;
					}
				};

		try {
			// initialize module for action bar
			ActionBar actionBar = getActionBar();

			// search menu options
			if (searchMenuWidth == SearchMenuWidth.Unknown)
				searchMenuWidth = getSearchMenuWidth(-1);

			// special layout
			if (searchMenuWidth == SearchMenuWidth.Wide) {
				// The layout depends on width and API level. All six layouts must provide the view
				// ids looked up below.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					actionBar.setCustomView(R.layout.webviewsearchmenu_layout);
				else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					actionBar.setCustomView(R.layout.webviewsearchmenu_icsjblayout);
				else
					actionBar.setCustomView(R.layout.webviewsearchmenu_hclayout);
			}
			else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
					actionBar.setCustomView(R.layout.webviewsearchmenu_scrolllayout);
				else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					actionBar.setCustomView(R.layout.webviewsearchmenu_icsjbscrolllayout);
				else
					actionBar.setCustomView(R.layout.webviewsearchmenu_hcscrolllayout);
			}

			// display the custom search menu
			actionBar.setDisplayShowCustomEnabled(true);

			// get custom menu items
			View customMenu = actionBar.getCustomView();

			// add event listener
			searchDoneItem = customMenu.findViewById(R.id.webviewsearch_done);
			searchDoneItem.setOnClickListener(onClickListener);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                searchDoneItem.setTooltipText(searchDoneItem.getContentDescription());
            else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    searchDoneItem.setOnLongClickListener(onLongClickListener);
                if (chromebookDevice)
					searchDoneItem.setOnHoverListener(onHoverListener);
            }

			// add event listener
			searchTextItem = customMenu.findViewById(R.id.webviewsearch_text);
			searchTextItem.addTextChangedListener(textWatcher);

			searchResultItem = customMenu.findViewById(R.id.webviewsearch_result);
			// no search by definition
			searchResultItem.setText(
					getString(
						R.string.general_search_result_label,
						0,
						0
					)
			);

			// add event listener
			searchBackwardItem = customMenu.findViewById(R.id.webviewsearch_backward);
			searchBackwardItem.setOnClickListener(onClickListener);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                searchBackwardItem.setTooltipText(searchBackwardItem.getContentDescription());
            else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    searchBackwardItem.setOnLongClickListener(onLongClickListener);
                if (chromebookDevice)
					searchBackwardItem.setOnHoverListener(onHoverListener);
            }

			// add event listener
			searchForwardItem = customMenu.findViewById(R.id.webviewsearch_forward);
			searchForwardItem.setOnClickListener(onClickListener);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                searchForwardItem.setTooltipText(searchForwardItem.getContentDescription());
            else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    searchForwardItem.setOnLongClickListener(onLongClickListener);
                if (chromebookDevice)
					searchForwardItem.setOnHoverListener(onHoverListener);
            }
		} catch (InflateException ie) {
			try {
				Snack.makeText(this,
						R.string.general_cannot_inflate_view_toast,
						Snack.Type.Error
				).show();
			} catch (Exception e) {
				// NOP
			} catch (Error er) {
				// NOP
			}
			finish();
		} catch (Exception e) {
			try {
				Snack.makeText(this,
						R.string.general_cannot_inflate_view_toast,
						Snack.Type.Error
				).show();
			} catch (Exception ex) {
				// NOP
			} catch (Error er) {
				// NOP
			}
			finish();
		} catch (Error er) {
			try {
				Snack.makeText(this,
						R.string.general_cannot_inflate_view_toast,
						Snack.Type.Error
				).show();
			} catch (Exception e) {
				// NOP
			} catch (Error ei) {
				// NOP
			}
			finish();
		}

		if (useDarkTheme) {
			// change the icons of the menu items
			// icons are already scaled according to the settings
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				searchDoneItem.setCompoundDrawablesWithIntrinsicBounds(
						LectureRecordings.getDrawable(this, R.drawable.ic_menu_tagger_dark),
						null,
						null,
						null
				);
				searchBackwardItem.setImageResource(R.drawable.ic_menu_backward_dark);
				searchForwardItem.setImageResource(R.drawable.ic_menu_forward_dark);
			}
			else {
				searchDoneItem.setCompoundDrawablesWithIntrinsicBounds(
						LectureRecordings.getDrawable(this, R.drawable.ic_menu_search_tagger_dark),
						null,
						null,
						null
				);
				searchBackwardItem.setImageResource(R.drawable.ic_menu_search_backward_dark);
				searchForwardItem.setImageResource(R.drawable.ic_menu_search_forward_dark);
			}
		}

		// custom menu items set
		searchCustomMenuItemsSet = true;
	}

	/*********************************************************************
	 * hideSearchDialog
	 *********************************************************************/

	private void hideSearchDialog() {
		// custom menu items not set
		searchCustomMenuItemsSet = false;
	
		// hide dialog
		getActionBar().setDisplayShowCustomEnabled(false);

		// remove searched text
		if (webView != null)
			webView.clearMatches();

		// hide keyboard
		Communication.hideSoftKeyboard(this);
	}

	/*********************************************************************
	 * onOptionsItemSelected
	 *********************************************************************/

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// before onCreate()
		if (webView == null)
			return false;

		switch (menuItem.getItemId()) {
			// show about activity
			case R.id.help_about: {
				Intent aboutIntent = new Intent(this, AboutActivity.class);
				// CLEAR_TOP reuses an AboutActivity already in the task and drops any activities
				// above it.
				aboutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				try {
					startActivity(aboutIntent);
				} catch (Exception e) {
					Snack.makeText(this,
							R.string.general_cannot_start_activity_toast,
							Snack.Type.Error
					).show();
				} catch (Error er) {
					Snack.makeText(this,
							R.string.general_cannot_start_activity_toast,
							Snack.Type.Error
					).show();
				}
			}
			return true;

			// show find dialog
			case R.id.help_find_on_page:
				// The custom search bar relies on findAllAsync and the find listener, which need
				// Jelly Bean. Older versions use the built-in find dialog instead.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					showSearchDialog(SearchMenuWidth.Unknown);
				else
					webView.showFindDialog(null, true);
			return true;

			// show the preferences activity
			case R.id.help_general_settings:
				// reset previous search menu
				getSharedPreferences(appName, MODE_PRIVATE).edit()
						.putString("LectureRecordingsPrefs:searchString", "") //$NON-NLS-1$ //$NON-NLS-2$
						.putInt("LectureRecordingsPrefs:searchSelectionStart", 0) //$NON-NLS-1$
						.putInt("LectureRecordingsPrefs:searchSelectionEd", 0) //$NON-NLS-1$
						.commit();

				// start preferences
				Intent settingsIntent = null;
				if (useDarkTheme) {
					settingsIntent = new Intent(this, LectureRecordingsPrefsDark.class);
				}
				else {
					settingsIntent = new Intent(this, LectureRecordingsPrefs.class);
				}
				try {
					startActivity(settingsIntent);
				} catch (Exception e) {
					Snack.makeText(this,
							R.string.general_cannot_start_activity_toast,
							Snack.Type.Error
					).show();
				} catch (Error er) {
					Snack.makeText(this,
							R.string.general_cannot_start_activity_toast,
							Snack.Type.Error
					).show();
				}
			return true;
		}

		// unknown menu event, let it be handled elsewhere
		return false;
	}

	/*********************************************************************
	 * onCreateOptionsMenu
	 *********************************************************************/

	/**
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// inflate menu
		try {
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.help_menu, menu);
		} catch (InflateException ie) {
			try {
				Snack.makeText(this,
						R.string.general_cannot_inflate_menu_toast,
						Snack.Type.Error
				).show();
			} catch (Exception e) {
				// NOP
			} catch (Error er) {
				// NOP
			}
			finish();
			return false;
		} catch (Exception e) {
			try {
				Snack.makeText(this,
						R.string.general_cannot_inflate_menu_toast,
						Snack.Type.Error
				).show();
			} catch (Exception ex) {
				// NOP
			} catch (Error er) {
				// NOP
			}
			finish();
			return false;
		} catch (Error er) {
			try {
				Snack.makeText(this,
						R.string.general_cannot_inflate_menu_toast,
						Snack.Type.Error
				).show();
			} catch (Exception e) {
				// NOP
			} catch (Error ei) {
				// NOP
			}
			finish();
			return false;
		}

		// show menu
		return true;
	}

	/*********************************************************************
	 * ReadHTML class
	 *********************************************************************/

	private class ReadHTML extends AsyncTask<Integer, Void, Boolean> {
		/*****************************************************
		 * getDrawableActiveBase64
		 *****************************************************/

		private String getDrawableActiveBase64(int drawableID) {
			// Returns a PNG data URI, or null on OutOfMemoryError. The caller then keeps the icon
			// file names.
			String pngActive = null;

			try {
				// get Drawable
				Drawable drawable = LectureRecordings.getDrawable(HelpActivity.this, drawableID);

				// create bitmap
				int width  = drawable.getIntrinsicWidth();
				int height = drawable.getIntrinsicHeight();
				// The size comes from the drawable's intrinsic size. Only OutOfMemoryError becomes
				// null here; any other exception reaches doInBackground and discards the whole
				// help text.
				Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

				// create canvas to overlay icon and color
				Canvas canvas = new Canvas(bitmap);

				// overlay rectangle
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

				// draw original icon in original color
				drawable.setBounds(0, 0, width, height);
				drawable.draw(canvas);

				// color according to active icon color
				Paint colorActive = new Paint(Paint.ANTI_ALIAS_FLAG);
				colorActive.setStyle(Paint.Style.FILL);
				// SRC_ATOP paints the colour only where the icon already has pixels. The result
				// keeps the icon's shape and alpha but takes activeIconColor.
				colorActive.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
				colorActive.setColor(activeIconColor);
				canvas.drawRect(0, 0, width, height, colorActive);

				// use a PNG image, base64 encoded
				pngActive = "data:image/png;base64,"; //$NON-NLS-1$
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
				// Base64.DEFAULT inserts line breaks in the output, which is why the value is
				// later quoted.
				pngActive += Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
			} catch(OutOfMemoryError ome) {
				// problem, keep black icons
				pngActive = null;
			}

			return pngActive;
		}

		/*****************************************************
		 * onPreExecute
		 *****************************************************/

		@Override
		public void onPreExecute() {
			// show progress bar
			progressBar.setVisibility(View.VISIBLE);

			// load dummy data
			helpString = dummyString;

			// change color according to dark theme
			if (useDarkTheme)
				helpString = helpString.replaceAll("color:#000000", "color:#FFFFFF"); //$NON-NLS-1$ //$NON-NLS-2$

			// A blank placeholder in the theme's text colour is shown while the file is read.
			// dummyBaseURL is used only for this page, and doInBackground overwrites helpString
			// afterwards.
			webView.loadDataWithBaseURL(
					dummyBaseURL,
					helpString,
					"text/html", //$NON-NLS-1$
					"UTF-8", //$NON-NLS-1$
					null
			);
		}

		/*****************************************************
		 * doInBackground
		 *****************************************************/

		@Override
		public Boolean doInBackground(Integer... ints) {
			boolean success = true;

			// open assets for reading
			AssetManager assetManager = getAssets();

			try {
				byte[] buffer = new byte[1024];

				// read complete help file
				InputStream inputStream = assetManager.open(helpHTMLFilename);
				// The bytes are decoded below with the platform default charset, which is UTF-8 on
				// Android, matching the encoding passed to loadDataWithBaseURL.
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				int bytesRead = inputStream.read(buffer);
				while (bytesRead != -1) {
					outputStream.write(buffer, 0, bytesRead);
					bytesRead = inputStream.read(buffer);
				}
				outputStream.close();
				inputStream.close();

				// get string
				helpString = outputStream.toString();

				// show specified location
				if (! location.isEmpty())
					helpString = helpString.replace(
							"\"#top\"", //$NON-NLS-1$
							"\"#" + location + "\"" //$NON-NLS-1$ //$NON-NLS-2$
					);

				// show application directory
				File appDirectory = ExternalStorage.getAppDirectory(HelpActivity.this);
				if (appDirectory != null) {
					String appDirectoryName = appDirectory.getAbsolutePath();

					// application file handling
					boolean applicationFiles =
							getSharedPreferences(appName, MODE_PRIVATE).getBoolean(
								"ExternalStorage:fallbackMethod", //$NON-NLS-1$
								true);
					int customDir =
							getSharedPreferences(appName, MODE_PRIVATE).getInt(
								"ExternalStorage:customMethod", //$NON-NLS-1$
								0);

					// find out if the directory is the second directory
					boolean isSecondDirectory = false;
					// Only custom method 1 on KitKat and later is checked against the secondary
					// external files directory.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
							! applicationFiles &&
							customDir == 1) {
						File externalFilesDirs[] =
								getExternalFilesDirs(null);
						// getExternalFilesDirs can hold null entries for storage that is not
						// available, hence the element check. Index 1 is the first secondary
						// storage.
						if (externalFilesDirs != null &&
								externalFilesDirs.length > 1 &&
								externalFilesDirs[1] != null &&
								appDirectoryName.equals(
										externalFilesDirs[1].getAbsolutePath())) {
							isSecondDirectory = true;
						}
					}

					// The default text is used when the fallback method is on, or when custom
					// method 1 resolved to the second external files directory. Every other
					// combination gets the custom text.
					String fileMethod =
							applicationFiles ||
							(customDir == 1 && isSecondDirectory) ?
								getString(R.string.help_files_default) :
								    getString(R.string.help_files_custom);

					// show directory
					helpString = helpString.replace("[APPMETHOD]", fileMethod) //$NON-NLS-1$
					                       .replace("[APPDIRECTORY]", //$NON-NLS-1$
					                    		   // add character to wrap at "/" in HTML
					                    		   appDirectoryName.replaceAll(File.separator,
					                    				                       File.separator +
					                    				                       "\u200b")); //$NON-NLS-1$
				}
				else {
					// Without an app directory the placeholder becomes the literal "NOT SET",
					// together with the default method text.
					helpString = helpString.replace("[APPMETHOD]", //$NON-NLS-1$
							getString(R.string.help_files_default)).
						replace("[APPDIRECTORY]", "NOT SET"); //$NON-NLS-1$ //$NON-NLS-2$
				}

				// change icon of trash bin and the sharing icon
				// use a PNG image, base64 encoded
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// get PNG images for active icons
					String pngTrashBinActive =
							getDrawableActiveBase64(R.drawable.ic_menu_trash_active);
					String pngShareActive =
							getDrawableActiveBase64(R.drawable.ic_menu_share_active);

					// Both icons are swapped together or not at all. If either encoding ran out of
					// memory, both keep their file names and load from the drawable resources
					// through baseURL.
					if (pngTrashBinActive != null && pngShareActive != null) {
						// reference and store active icons
						helpString =
								helpString.replace(
										"src=" + "ic_menu_trash_active" + ".png", //$NON-NLS-1$
										"src='" + pngTrashBinActive + "'" //$NON-NLS-1$ //$NON-NLS-2$
								);
						helpString =
								helpString.replace(
										"src=" + "ic_menu_share_active" + ".png", //$NON-NLS-1$
										"src='" + pngShareActive + "'" //$NON-NLS-1$ //$NON-NLS-2$
								);
					}
				}

				// change colors of icons according to dark theme
				if (useDarkTheme) {
					// This covers the whole page, so every inline black colour turns white,
					// matching the placeholder set in onPreExecute.
					helpString = helpString.replaceAll(
							"color:#000000", "color:#FFFFFF" //$NON-NLS-1$ //$NON-NLS-2$
					);
					// Three passes whose order matters. First every icon name gets "_dark", so
					// ic_menu_play.png becomes ic_menu_play_dark.png. The next two passes undo
					// that for names that already ended in "_light" or "_active". [a-z_] excludes
					// digits and capitals, so such names are left unchanged.
					helpString = helpString.replaceAll(
							"src=ic_menu_([a-z_]+)\\.png", //$NON-NLS-1$
							"src=ic_menu_$1_dark.png" //$NON-NLS-1$
					);
					// Names ending in "_light" map to the plain dark icon. ic_menu_x_light.png
					// became ic_menu_x_light_dark.png above and turns into ic_menu_x_dark.png
					// here.
					helpString = helpString.replaceAll(
							"src=ic_menu_([a-z_]+)_light_dark\\.png", //$NON-NLS-1$
							"src=ic_menu_$1_dark.png" //$NON-NLS-1$
					);

					// Active icons keep their file in both themes. ic_menu_trash_active.png became
					// ic_menu_trash_active_dark.png above and is restored here. On Lollipop and
					// later these names are only still present when the data URI step was skipped.
					helpString = helpString.replaceAll(
							"src=ic_menu_([a-z_]+)_active_dark\\.png", //$NON-NLS-1$
							"src=ic_menu_$1_active.png" //$NON-NLS-1$
					);

					// record icon has no dark icon version
					helpString = helpString.replaceAll(
							"ic_menu_record_dark\\.png", //$NON-NLS-1$
							"ic_menu_record\\.png" //$NON-NLS-1$
					);
				}
			} catch(Exception e) {
				// nop handler
				helpString = null;
			} catch(Error er) {
				// nop handler
				helpString = null;
			}

			// Any failure leaves helpString null. onPostExecute then does nothing, so the blank
			// placeholder and the visible progress bar remain.
			if (helpString == null)
				success = false;

			return success;
		}

		/*****************************************************
		 * onPostExecute
		 *****************************************************/

		@Override
		public void onPostExecute(Boolean success) {
			// put information into web view
			if (success) {
				// baseURL makes relative names such as src=ic_menu_play.png resolve to drawable
				// resources. Active icons that were replaced on Lollipop and later are inline data
				// instead.
				webView.loadDataWithBaseURL(
						baseURL,
						helpString,
						"text/html", //$NON-NLS-1$
						"UTF-8", //$NON-NLS-1$
						null
				);

				// tell the web view to invalidate the displayed content
				webView.invalidate();

				// hide progress bar
				progressBar.setVisibility(View.GONE);
			}
		}
	}
}
