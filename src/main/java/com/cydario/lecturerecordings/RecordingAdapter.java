/*
 * Builds one list row per recording and keeps each row live while audio plays or records. getView
 * fills the name and the timestamp/duration text and wires click and long-click forwarding. It
 * then hands the row to setUpAsPlayer when the duration is zero or more, or to setUpAsRecorder
 * when it is negative. Both set up a status TextView and, while audio is active, start a
 * SimpleHandler poller on the main looper that refreshes the row about every 100 ms. Each
 * Recording holds a handler counter that lets a poller see it has been superseded and stop itself.
 * When a recording stops, its poller switches the row from recorder to player in place.
 */
package com.cydario.lecturerecordings;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

public class RecordingAdapter extends ArrayAdapter<Recording> {

	private final static boolean log = false;

	/**
	 * Codes passed to OnStatusChangedListener. Each code sent matches the icon the status view is
	 * then given: PAUSE with the pause icon while playing, REPLAY with the replay icon when paused
	 * or stopped, and STOP with the stop icon while recording.
	 */
	public final static int PAUSE = 3;
	public final static int REPLAY = 2;
	public final static int STOP = 1;
	public final static int RECORD = 0;

	private final static String TAG = "LectureRecordings";

	/**
	 * Layout resource that getView inflates into a fresh LinearLayout when it cannot reuse
	 * convertView.
	 */
	private final int resource;
	/**
	 * May be null, in which case every tap is accepted. When it returns false, taps and long
	 * clicks on rows do nothing.
	 */
	private final OnAcceptEventTalker onAcceptEventTalker;
	/**
	 * The status, click and long-click listeners are called without a null check, so the
	 * constructor must be given non-null instances.
	 */
	private final OnStatusChangedListener onStatusChangedListener;
	private final OnClickListener onClickListener;
	private final OnLongClickListener onLongClickListener;
	/**
	 * Colour flashed behind a row when its name or time is clicked or long-clicked. The row's own
	 * background is restored afterwards.
	 */
	private final int highlightColor;
	/**
	 * When true, each recording poller checks every 10 ticks (about once a second) whether the
	 * audio file is still growing, and calls stopRecord if it is not.
	 */
	private final boolean audioMinder;
	
	public RecordingAdapter(Context context, int resource, List<Recording> list, OnAcceptEventTalker onAcceptEventTalker, OnStatusChangedListener onStatusChangedListener,
			OnClickListener onClickListener, OnLongClickListener onLongClickListener) {
		super(context, resource, list);
		this.resource = resource;
		this.onAcceptEventTalker = onAcceptEventTalker;
		this.onStatusChangedListener = onStatusChangedListener;
		this.onClickListener = onClickListener;
		this.onLongClickListener = onLongClickListener;
		// One of three colour resources, selected by LectureRecordings.getColor_ICSJB_HC for the
		// given context.
		this.highlightColor = LectureRecordings.getColor_ICSJB_HC(context, R.color.recording_highlight, R.color.recording_highlight_icsjb, R.color.recording_highlight_hc);
		this.audioMinder = !Recording.getDisableAudioMinder(context);
	}

	/**
	 * Turns the row's slider and status view into a playback control that works in whole seconds.
	 * Tapping status starts playback, or calls pause() on active playback. A poller keeps the icon
	 * and slider in step with the recording.
	 */
	private void setUpAsPlayer(LinearLayout recordingView, Recording recording, boolean darkTheme) {
		final int duration = recording.getDuration();
		final SeekBar slider = recordingView.findViewById(R.id.recordingadapter_slider);
		final TextView status = recordingView.findViewById(R.id.recordingadapter_status);
		slider.setProgress(0);
		// Milliseconds round to whole seconds, with an exact half rounding down. For example,
		// 61501 ms gives (61501+499)/1000 = 62 s, so the status reads "0:00/1:02", while 1500 ms
		// gives 1999/1000 = 1 s.
		int seconds = (duration + 499) / 1000;
		slider.setMax(seconds);
		status.setText(String.format(Locale.ENGLISH, "%d:%02d/%d:%02d", 0, 0, seconds / 60, seconds % 60));
		status.setCompoundDrawablesWithIntrinsicBounds(darkTheme ? R.drawable.ic_menu_replay_dark : R.drawable.ic_menu_replay, 0, 0, 0);
		status.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				if (onAcceptEventTalker == null || onAcceptEventTalker.acceptEvent()) {
					// While playback is active, the tap calls pause() and then reads isPaused().
					// The icon and the reported code follow whatever state pause() leaves, whether
					// paused or resumed.
					if (recording.isActive()) {
						recording.pause();
						if (recording.isPaused()) {
							status.setCompoundDrawablesWithIntrinsicBounds(darkTheme ? R.drawable.ic_menu_replay_dark : R.drawable.ic_menu_replay, 0, 0, 0);
							onStatusChangedListener.onStatusChanged(REPLAY);
						} else {
							status.setCompoundDrawablesWithIntrinsicBounds(darkTheme ? R.drawable.ic_menu_pause_dark : R.drawable.ic_menu_pause, 0, 0, 0);
							onStatusChangedListener.onStatusChanged(PAUSE);
						}
					} else {
						recording.play();
						status.setCompoundDrawablesWithIntrinsicBounds(darkTheme ? R.drawable.ic_menu_pause_dark : R.drawable.ic_menu_pause, 0, 0, 0);
						onStatusChangedListener.onStatusChanged(PAUSE);
						// newHandler and the counter captured just after it let pollers know which
						// one is current. Any poller whose captured value no longer equals
						// getHandlerCounter() ends itself on its next tick. Starting a new poller
						// therefore retires any older one for this recording.
						recording.newHandler();
						final long startCounter = recording.getHandlerCounter();
						// The SimpleHandler constructor already queues its first message. This
						// click runs on the main thread, so the listener set on the next line is
						// in place before the main looper delivers that message.
						SimpleHandler simpleHandler = new SimpleHandler();
						simpleHandler.setOnSignalListener(new SimpleHandler.OnSignalListener() {
							// lastPaused starts at the current state, so the first tick reports
							// nothing new. lastPosition starts at -1 so the first tick always
							// moves the slider.
							private boolean lastPaused = recording.isPaused();
							private int lastPosition = -1;
							@Override
							public void onSignal() {
								// a newer handler for this recording supersedes this one
								if (startCounter == recording.getHandlerCounter()) {
									if (recording.isActive()) {
										boolean paused = recording.isPaused();
										if (paused != lastPaused) {
											if (paused) {
												status.setCompoundDrawablesWithIntrinsicBounds(darkTheme ? R.drawable.ic_menu_replay_dark : R.drawable.ic_menu_replay, 0, 0, 0);
												onStatusChangedListener.onStatusChanged(REPLAY);
											} else {
												status.setCompoundDrawablesWithIntrinsicBounds(darkTheme ? R.drawable.ic_menu_pause_dark : R.drawable.ic_menu_pause, 0, 0, 0);
												onStatusChangedListener.onStatusChanged(PAUSE);
											}
											lastPaused = paused;
										}
										// setProgress is called only when the position changed.
										// Each setProgress fires onProgressChanged, which
										// re-formats the status text.
										int position = recording.getCurrentPosition();
										if (position != lastPosition) {
											slider.setProgress((position + 499) / 1000);
											lastPosition = position;
										}
									} else {
										// Playback has ended, so polling stops. If the recording
										// is still open, the slider snaps back to 0 and the replay
										// icon is shown, ready to play again.
										simpleHandler.end();
										if (recording.isOpen()) {
											slider.setProgress(0);
											status.setCompoundDrawablesWithIntrinsicBounds(darkTheme ? R.drawable.ic_menu_replay_dark : R.drawable.ic_menu_replay, 0, 0, 0);
											onStatusChangedListener.onStatusChanged(REPLAY);
										}
									}
								} else
									simpleHandler.end();
							}
						});
					}
				}
			}
		});
		slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Runs for both user drags and programmatic setProgress calls. The text shows elapsed
			// over total seconds; for example, progress 75 with duration 61501 reads "1:15/1:02".
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				status.setText(String.format(Locale.ENGLISH, "%d:%02d/%d:%02d", progress / 60, progress % 60, (duration + 499) / 1000 / 60, (duration + 499) / 1000 % 60));
			}
			@Override public void onStartTrackingTouch(SeekBar seekBar) {
				// Playback in progress is paused temporarily during a drag so the position does
				// not advance under the user's finger.
				if (recording.isActive())
					if (!recording.isPaused())
						recording.temporarilyPause(true);
			}
			@Override public void onStopTrackingTouch(SeekBar seekBar) {
				if (recording.isActive()) {
					// Progress is in seconds, so it is multiplied by 1000 for seekTo. Only a
					// temporary pause made by the drag is undone. A pause the user chose stays in
					// place, and the icon is then refreshed from the real state.
					recording.seekTo(seekBar.getProgress() * 1000);
					if (recording.isTemporarilyPaused())
						recording.temporarilyPause(false);
					if (recording.isPaused()) {
						status.setCompoundDrawablesWithIntrinsicBounds(darkTheme ? R.drawable.ic_menu_replay_dark : R.drawable.ic_menu_replay, 0, 0, 0);
						onStatusChangedListener.onStatusChanged(REPLAY);
					} else {
						status.setCompoundDrawablesWithIntrinsicBounds(darkTheme ? R.drawable.ic_menu_pause_dark : R.drawable.ic_menu_pause, 0, 0, 0);
						onStatusChangedListener.onStatusChanged(PAUSE);
					}
				} else
					slider.setProgress(0);
			}
		});
		// Controls are shown only for an open recording with a positive duration. A zero-length
		// recording or one that is not open gets a row without slider or status.
		if (recording.isOpen() && duration > 0) {
			slider.setVisibility(View.VISIBLE);
			status.setVisibility(View.VISIBLE);
			// The row is being rebound while playback is active, so the slider position and icon
			// are restored from the recording. A fresh poller is started here, which retires any
			// poller bound to the row's earlier view.
			if (recording.isActive()) {
				slider.setProgress((recording.getCurrentPosition() + 499) / 1000);
				status.setCompoundDrawablesWithIntrinsicBounds(recording.isPaused() ? (darkTheme ? R.drawable.ic_menu_replay_dark : R.drawable.ic_menu_replay) : (darkTheme ? R.drawable.ic_menu_pause_dark : R.drawable.ic_menu_pause), 0, 0, 0);
				// When noHandler() reports true, no poller is started here and the row is not
				// refreshed until the next rebind or tap.
				if (!recording.noHandler()) {
					recording.newHandler();
					final long startCounter = recording.getHandlerCounter();
					SimpleHandler simpleHandler = new SimpleHandler();
					simpleHandler.setOnSignalListener(new SimpleHandler.OnSignalListener() {
						private boolean lastPaused = recording.isPaused();
						private int lastPosition = -1;
						@Override
						public void onSignal() {
							if (startCounter == recording.getHandlerCounter()) {
								if (recording.isActive()) {
									boolean paused = recording.isPaused();
									if (paused != lastPaused) {
										if (paused) {
											status.setCompoundDrawablesWithIntrinsicBounds(darkTheme ? R.drawable.ic_menu_replay_dark : R.drawable.ic_menu_replay, 0, 0, 0);
											onStatusChangedListener.onStatusChanged(REPLAY);
										} else {
											status.setCompoundDrawablesWithIntrinsicBounds(darkTheme ? R.drawable.ic_menu_pause_dark : R.drawable.ic_menu_pause, 0, 0, 0);
											onStatusChangedListener.onStatusChanged(PAUSE);
										}
									lastPaused = paused;
									}
									int position = recording.getCurrentPosition();
									if (position != lastPosition) {
										slider.setProgress((position + 499) / 1000);
										lastPosition = position;
									}
								} else {
									simpleHandler.end();
									if (recording.isOpen()) {
										slider.setProgress(0);
										status.setCompoundDrawablesWithIntrinsicBounds(darkTheme ? R.drawable.ic_menu_replay_dark : R.drawable.ic_menu_replay, 0, 0, 0);
										onStatusChangedListener.onStatusChanged(REPLAY);
									}
								}
							} else
								simpleHandler.end();
						}
					});
				}
			}
		} else {
			slider.setVisibility(View.GONE);
			status.setVisibility(View.GONE);
		}
    }

	/**
	 * Turns the status view into a record button with an elapsed-time label and hides the slider.
	 * Tapping starts recording when the microphone may be used, or stops it. The poller both
	 * updates the time and, when recording ends, converts the row into a player.
	 */
	private void setUpAsRecorder(LinearLayout recordingView, Recording recording, boolean darkTheme) {
		final Context context = getContext();
		SeekBar slider = recordingView.findViewById(R.id.recordingadapter_slider);
		final TextView status = recordingView.findViewById(R.id.recordingadapter_status);
		if (recording.isRecordActive()) {
			int duration = recording.getRecordedDuration();
			// Shows the recorded length as m:ss. For example, 61500 ms gives 61999/1000 = 61 s,
			// which reads "1:01".
			status.setText(String.format(Locale.ENGLISH, "%d:%02d", (duration + 499) / 1000 / 60, (duration + 499) / 1000 % 60));
		} else
			status.setText("0:00");
		status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_menu_record, 0, 0, 0);
		status.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
			if (onAcceptEventTalker == null || onAcceptEventTalker.acceptEvent()) {
				if (recording.isRecordActive()) {
					// Only stopRecord is called here. The running poller notices on its next tick
					// that recording is no longer active and rebuilds the row.
					recording.stopRecord();
				} else {
					// Recording starts only with the RECORD_AUDIO permission granted and the
					// microphone reported available. Otherwise an error snack is shown and nothing
					// changes.
					if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED && AudioService.isMicrophoneAvailable()) {
						recording.startRecord();
						status.setCompoundDrawablesWithIntrinsicBounds(darkTheme ? R.drawable.ic_menu_stop_dark : R.drawable.ic_menu_stop, 0, 0, 0);
						onStatusChangedListener.onStatusChanged(STOP);
						recording.newHandler();
						final long startCounter = recording.getHandlerCounter();
						final SimpleHandler simpleHandler = new SimpleHandler();
						simpleHandler.setOnSignalListener(new SimpleHandler.OnSignalListener() {

							// The first tick reads the real recorded duration. Later ticks add
							// SIGNAL_DELAY each as an estimate, which avoids querying the
							// recording every 100 ms. While the reading is still 0, it is read
							// again on each tick. Example: a first reading of 1200 ms plus five
							// ticks gives 1700 ms, shown as "0:02".
							private int recordDuration = 0;
							// Counts down ticks between audio-file growth checks, so the check
							// runs on every tenth tick.
							private int counter = 10;

							@Override
							public void onSignal() {
								if (startCounter == recording.getHandlerCounter()) {
									if (recording.isRecordActive()) {
										if (recordDuration == 0)
											recordDuration = recording.getRecordedDuration();
										else
											recordDuration += SimpleHandler.SIGNAL_DELAY;
										status.setText(String.format(Locale.ENGLISH, "%d:%02d", (recordDuration + 499) / 1000 / 60, (recordDuration + 499) / 1000 % 60));
										// This check runs only when audioMinder is on. A recording
										// whose file has stopped growing is stopped, and the else
										// branch rebuilds the row on the following tick.
										if (--counter <= 0) {
											counter = 10;
											if (audioMinder && recording.isAudioFileNotGrowing())
												recording.stopRecord();
										}
									} else {
										// Recording has ended. Polling stops and the time text is
										// rebuilt with the final duration, using the same
										// formatting as getView.
										simpleHandler.end();
										TextView time = recordingView.findViewById(R.id.recordingadapter_time);
										String text = StringTools.getRecordingTimeStamp(recording.getCreationDate());
										int duration = recording.getDuration();
										if (duration >= 0) {
											int seconds = (duration + 499) / 1000;
											int minutes = seconds / 60;
											if (minutes > 0)
												text += context.getString(R.string.general_comma_space) + String.format(Locale.ENGLISH, "%dm\u00A0%ds", minutes, seconds % 60);
											else
												text += context.getString(R.string.general_comma_space) + String.format(Locale.ENGLISH, "%ds", seconds % 60);
										}
										Spannable spannable = new SpannableStringBuilder(text);
										spannable.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										time.setText(spannable);
										// Repeats the click wiring that getView does for an open
										// recording with a known duration. The converted row then
										// responds to taps at once, without waiting for the list
										// to rebind it.
										if (recording.isOpen()) {
											final LinearLayout itemView = recordingView;
											final Drawable itemViewBackgroundDrawable = itemView.getBackground();
											final TextView nameView = recordingView.findViewById(R.id.recordingadapter_name);
											nameView.setOnClickListener(new View.OnClickListener() {
												@Override public void onClick(final View v) {
													if (onAcceptEventTalker == null || onAcceptEventTalker.acceptEvent()) {
														itemView.setBackgroundColor(highlightColor);
														// A short 50 ms flash for a click. Long clicks keep
														// the highlight for 400 ms.
														itemView.postDelayed(new Runnable() {
															@Override public void run() {
																if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
																	itemView.setBackground(itemViewBackgroundDrawable);
																else
																	itemView.setBackgroundDrawable(itemViewBackgroundDrawable);
															} }, 50);
														onClickListener.onClick();
													}
												} });
											nameView.setClickable(true);
											nameView.setOnLongClickListener(new View.OnLongClickListener() { @Override public boolean onLongClick(final View v) {
												if (onAcceptEventTalker == null || onAcceptEventTalker.acceptEvent()) {
													itemView.setBackgroundColor(highlightColor);
													itemView.postDelayed(new Runnable() {
														@Override public void run() {
															if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
																itemView.setBackground(itemViewBackgroundDrawable);
															else
																itemView.setBackgroundDrawable(itemViewBackgroundDrawable);
														} }, 400);
													// The name view is passed even here, for a long
													// click on the name.
													onLongClickListener.onLongClick(recording, nameView);
													return true;
												}
												return false;
											} });
											nameView.setLongClickable(true);
											time.setOnClickListener(new View.OnClickListener() {
												@Override public void onClick(final View v) {
													if (onAcceptEventTalker == null || onAcceptEventTalker.acceptEvent()) {
														itemView.setBackgroundColor(highlightColor);
														itemView.postDelayed(new Runnable() {
															@Override public void run() {
																if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
																	itemView.setBackground(itemViewBackgroundDrawable);
																else
																	itemView.setBackgroundDrawable(itemViewBackgroundDrawable);
															} }, 50);
														onClickListener.onClick();
													}
												} });
											time.setClickable(true);
											time.setOnLongClickListener(new View.OnLongClickListener() { @Override public boolean onLongClick(final View v) {
												if (onAcceptEventTalker == null || onAcceptEventTalker.acceptEvent()) {
													itemView.setBackgroundColor(highlightColor);
													itemView.postDelayed(new Runnable() {
														@Override public void run() {
															if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
																itemView.setBackground(itemViewBackgroundDrawable);
															else
																itemView.setBackgroundDrawable(itemViewBackgroundDrawable);
														} }, 400);
													// The long click on the time view also passes
													// nameView, not the time view itself.
													onLongClickListener.onLongClick(recording, nameView);
													return true;
												}
												return false;
											} });
											time.setLongClickable(true);
										}
										// Re-reads the now known duration and replaces the status
										// click listener, slider range and seek listener with the
										// player versions.
										setUpAsPlayer(recordingView, recording, darkTheme);
										if (recording.isOpen())
											onStatusChangedListener.onStatusChanged(REPLAY);
									}
								} else
									simpleHandler.end();
							}
						});
					} else
						Snack.makeText(context, R.string.general_record_security_problem_toast, Snack.Type.Error).show();
				}
			}
		} });
		// The seek listener is cleared so that a slider left over from a recycled player row
		// cannot seek this recording.
		slider.setOnSeekBarChangeListener(null);
		slider.setVisibility(View.GONE);
		if (recording.isOpen()) {
			status.setVisibility(View.VISIBLE);
			if (recording.isRecordActive()) {
				status.setCompoundDrawablesWithIntrinsicBounds(darkTheme ? R.drawable.ic_menu_stop_dark : R.drawable.ic_menu_stop, 0, 0, 0);
				// The row is rebound while recording is in progress, so a fresh poller takes over
				// the time display and retires the older one. This poller starts again from
				// getRecordedDuration.
				if (!recording.noHandler()) {
					recording.newHandler();
					final long startCounter = recording.getHandlerCounter();
					SimpleHandler simpleHandler = new SimpleHandler();
					simpleHandler.setOnSignalListener(new SimpleHandler.OnSignalListener() {
						private int recordDuration = 0;
						private int counter = 10;
						@Override
						public void onSignal() {
							if (startCounter == recording.getHandlerCounter()) {
								if (recording.isRecordActive()) {
									if (recordDuration == 0)
										recordDuration = recording.getRecordedDuration();
									else
										recordDuration += SimpleHandler.SIGNAL_DELAY;
									status.setText(String.format(Locale.ENGLISH, "%d:%02d", (recordDuration + 499) / 1000 / 60, (recordDuration + 499) / 1000 % 60));
									if (--counter <= 0) {
										counter = 10;
										if (audioMinder && recording.isAudioFileNotGrowing())
											recording.stopRecord();
									}
								} else {
									simpleHandler.end();
									TextView time = recordingView.findViewById(R.id.recordingadapter_time);
									String text = StringTools.getRecordingTimeStamp(recording.getCreationDate());
									int duration = recording.getDuration();
									if (duration >= 0) {
										int seconds = (duration + 499) / 1000;
										int minutes = seconds / 60;
										if (minutes > 0)
											text += context.getString(R.string.general_comma_space) + String.format(Locale.ENGLISH, "%dm\u00A0%ds", minutes, seconds % 60);
										else
											text += context.getString(R.string.general_comma_space) + String.format(Locale.ENGLISH, "%ds", seconds % 60);
									}
									Spannable spannable = new SpannableStringBuilder(text);
									spannable.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									time.setText(spannable);
									if (recording.isOpen()) {
										// Background is captured before any highlight, so each
										// flash can restore it.
										final Drawable itemViewBackgroundDrawable = recordingView.getBackground();
										final TextView nameView = recordingView.findViewById(R.id.recordingadapter_name);
										nameView.setOnClickListener(new View.OnClickListener() {
											@Override public void onClick(View v) {
												if (onAcceptEventTalker == null || onAcceptEventTalker.acceptEvent()) {
													recordingView.setBackgroundColor(highlightColor);
													recordingView.postDelayed(new Runnable() {
														@Override public void run() {
															if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
																recordingView.setBackground(itemViewBackgroundDrawable);
															else
																recordingView.setBackgroundDrawable(itemViewBackgroundDrawable);
														} }, 50);
													onClickListener.onClick();
												}
											} });
										nameView.setClickable(true);
										nameView.setOnLongClickListener(new View.OnLongClickListener() { @Override public boolean onLongClick(View v) {
											if (onAcceptEventTalker == null || onAcceptEventTalker.acceptEvent()) {
												recordingView.setBackgroundColor(highlightColor);
												recordingView.postDelayed(new Runnable() {
													@Override public void run() {
														if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
															recordingView.setBackground(itemViewBackgroundDrawable);
														else
															recordingView.setBackgroundDrawable(itemViewBackgroundDrawable);
													} }, 400);
												onLongClickListener.onLongClick(recording, nameView);
												return true;
											}
											return false;
										} });
										nameView.setLongClickable(true);
										time.setOnClickListener(new View.OnClickListener() {
											@Override public void onClick(View v) {
												if (onAcceptEventTalker == null || onAcceptEventTalker.acceptEvent()) {
													recordingView.setBackgroundColor(highlightColor);
													recordingView.postDelayed(new Runnable() {
														@Override public void run() {
															if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
																recordingView.setBackground(itemViewBackgroundDrawable);
															else
																recordingView.setBackgroundDrawable(itemViewBackgroundDrawable);
														} }, 50);
													onClickListener.onClick();
												}
											} });
										time.setClickable(true);
										time.setOnLongClickListener(new View.OnLongClickListener() { @Override public boolean onLongClick(View v) {
											if (onAcceptEventTalker == null || onAcceptEventTalker.acceptEvent()) {
												recordingView.setBackgroundColor(highlightColor);
												recordingView.postDelayed(new Runnable() {
													@Override public void run() {
														if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
															recordingView.setBackground(itemViewBackgroundDrawable);
														else
															recordingView.setBackgroundDrawable(itemViewBackgroundDrawable);
													} }, 400);
												onLongClickListener.onLongClick(recording, nameView);
												return true;
											}
											return false;
										} });
										time.setLongClickable(true);
									}
									// Same conversion as in the tap-started poller: once recording
									// has stopped, the row becomes a player.
									setUpAsPlayer(recordingView, recording, darkTheme);
									if (recording.isOpen())
										onStatusChangedListener.onStatusChanged(REPLAY);
								}
							} else
								simpleHandler.end();
						}
					});
				}
			}
		} else
			status.setVisibility(View.GONE);
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = getContext();
		Recording recording;
		try {
			recording = getItem(position);
		} catch (Exception e) {
			return new TextView(context);
		} catch (Error e) {
			return new TextView(context);
		}
		LinearLayout recordingView;
		if (convertView instanceof LinearLayout)
			recordingView = (LinearLayout) convertView;
		else {
			try {
				recordingView = new LinearLayout(context);
				((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, recordingView, true);
			} catch (InflateException e) {
				try {
					Snack.makeText(context, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (Exception | Error f) {}
				TextView error = new TextView(context);
				error.setText(context.getString(R.string.recordingsboard_recording, recording.getNumber()));
				return error;
			} catch (Exception e) {
				try {
					Snack.makeText(context, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch (Exception | Error f) {}
				TextView error = new TextView(context);
				error.setText(context.getString(R.string.recordingsboard_recording, recording.getNumber()));
				return error;
			} catch (Error e) {
				try {
					Snack.makeText(context, R.string.general_cannot_inflate_view_toast, Snack.Type.Error).show();
				} catch(Exception | Error f) {}
				TextView error = new TextView(context);
				error.setText(context.getString(R.string.recordingsboard_recording, recording.getNumber()));
				return error;
			}
		}
		final LinearLayout itemView = recordingView;
		TextView name = recordingView.findViewById(R.id.recordingadapter_name);
		TextView time = recordingView.findViewById(R.id.recordingadapter_time);
		// Only an open recording with a known duration gets clickable name and time views.
		// Otherwise listeners are cleared, because a recycled row may still carry the previous
		// recording's handlers.
		int duration = recording.getDuration();
		if (duration >= 0 && recording.isOpen()) {
			// Captured before any highlight so the flash can put the original background back.
			final Drawable itemViewBackgroundDrawable = recordingView.getBackground();
			name.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (onAcceptEventTalker == null || onAcceptEventTalker.acceptEvent()) {
						itemView.setBackgroundColor(highlightColor);
						itemView.postDelayed(new Runnable() {
							@Override public void run() {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
									itemView.setBackground(itemViewBackgroundDrawable);
								else
									itemView.setBackgroundDrawable(itemViewBackgroundDrawable);
							} }, 50);
						onClickListener.onClick();
					}
				} });
			name.setClickable(true);
			name.setOnLongClickListener(new View.OnLongClickListener() { @Override public boolean onLongClick(View v) {
				if (onAcceptEventTalker == null || onAcceptEventTalker.acceptEvent()) {
					itemView.setBackgroundColor(highlightColor);
					itemView.postDelayed(new Runnable() {
						@Override public void run() {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
								itemView.setBackground(itemViewBackgroundDrawable);
							else
								itemView.setBackgroundDrawable(itemViewBackgroundDrawable);
						} }, 400);
					// Both long-click handlers pass the name view, even when the time view was
					// pressed.
					onLongClickListener.onLongClick(recording, name);
					return true;
				}
				return false;
			} });
			name.setLongClickable(true);
			time.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (onAcceptEventTalker == null || onAcceptEventTalker.acceptEvent()) {
						itemView.setBackgroundColor(highlightColor);
						itemView.postDelayed(new Runnable() {
							@Override public void run() {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
									itemView.setBackground(itemViewBackgroundDrawable);
								else
									itemView.setBackgroundDrawable(itemViewBackgroundDrawable);
							} }, 50);
						onClickListener.onClick();
					}
				} });
			time.setClickable(true);
			time.setOnLongClickListener(new View.OnLongClickListener() { @Override public boolean onLongClick(View v) {
				if (onAcceptEventTalker == null || onAcceptEventTalker.acceptEvent()) {
					itemView.setBackgroundColor(highlightColor);
					itemView.postDelayed(new Runnable() {
						@Override public void run() {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
								itemView.setBackground(itemViewBackgroundDrawable);
							else
								itemView.setBackgroundDrawable(itemViewBackgroundDrawable);
						} }, 400);
					onLongClickListener.onLongClick(recording, name);
					return true;
				}
				return false;
			} });
			time.setLongClickable(true);
		} else {
			name.setOnClickListener(null);
			name.setClickable(false);
			name.setOnLongClickListener(null);
			name.setLongClickable(false);
			time.setOnClickListener(null);
			time.setClickable(false);
			time.setOnLongClickListener(null);
			time.setLongClickable(false);
		}
		// A comment stored with the recording replaces the default numbered label. When it is
		// null, the label with the recording number is used.
		String text = recording.readCommentFromFile();
		name.setText(text == null ? context.getString(R.string.recordingsboard_recording, recording.getNumber()) : text);
		text = StringTools.getRecordingTimeStamp(recording.getCreationDate());
		// Duration is appended after a comma-space resource. For example, 125400 ms gives
		// 125899/1000 = 125 s and 2 minutes, so "2m 5s" is added, joined by a non-breaking space.
		// 45000 ms gives only "45s". A negative duration leaves the timestamp alone.
		if (duration >= 0) {
			int seconds = (duration + 499) / 1000;
			int minutes = seconds / 60;
			if (minutes > 0)
				text += context.getString(R.string.general_comma_space) + String.format(Locale.ENGLISH, "%dm\u00A0%ds", minutes, seconds % 60);
			else
				text += context.getString(R.string.general_comma_space) + String.format(Locale.ENGLISH, "%ds", seconds % 60);
		}
		Spannable spannable = new SpannableStringBuilder(text);
		spannable.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		time.setText(spannable);
		// A duration of zero or more means playable audio; a negative duration means the row acts
		// as a recorder. The theme preference is read again for each row.
		if (duration >= 0)
			setUpAsPlayer(recordingView, recording, LectureRecordingsPrefs.getUseDarkTheme(context));
		else
			setUpAsRecorder(recordingView, recording, LectureRecordingsPrefs.getUseDarkTheme(context));
		return recordingView;
	}

	/**
	 * Receives no arguments, so the receiver is not told which row was clicked.
	 */
	public interface OnClickListener {
        public void onClick();
    }

	/**
	 * Receives the recording and always its name view, whichever of the two views was
	 * long-clicked.
	 */
	public interface OnLongClickListener {
        public void onLongClick(Recording rec, TextView tv);
    }

	/**
	 * Receives one of PAUSE, REPLAY or STOP from this adapter.
	 */
	public interface OnStatusChangedListener {
        public void onStatusChanged(int status);
    }

	/**
	 * Returning false makes row taps do nothing and makes long clicks return false, so they are
	 * not consumed.
	 */
	public interface OnAcceptEventTalker {
	    public boolean acceptEvent();
    }

	/**
	 * Calls its listener on the main looper about every SIGNAL_DELAY ms, starting as soon as it is
	 * constructed and stopping after end().
	 */
	private static class SimpleHandler extends Handler {

		private static final int SIMPLE_START = 0;
		private static final int SIMPLE_SIGNAL = 1;

		public static final long SIGNAL_DELAY = 100L;

		private OnSignalListener onSignalListener = null;
		private boolean callAgain = true;

		public SimpleHandler() {
			super(Looper.getMainLooper());
			// The first tick is queued here, so the listener must be set before the main looper
			// gets to this message.
			sendEmptyMessage(SIMPLE_START);
		}

		public void setOnSignalListener(OnSignalListener onSignalListener) {
			this.onSignalListener = onSignalListener;
		}

		/**
		 * Only stops rescheduling. When end() is called inside onSignal, as the pollers do, no
		 * further tick runs. When called from elsewhere, an already queued tick still calls the
		 * listener once.
		 */
		public void end() {
			this.callAgain = false;
		}

		@Override
		public void handleMessage(Message msg) {
			long startTime = AnimationUtils.currentAnimationTimeMillis();
			switch(msg.what) {
	            case SIMPLE_START:
	            case SIMPLE_SIGNAL:
	            	if (onSignalListener != null)
	            		onSignalListener.onSignal();
	            	// subtract the time spent in the listener to keep a steady interval
	       			if (callAgain)
	       				sendEmptyMessageDelayed(SIMPLE_SIGNAL, Math.max(0, SIGNAL_DELAY - (AnimationUtils.currentAnimationTimeMillis() - startTime)));
	            	break;
			}
	    }

		public interface OnSignalListener {
	        public void onSignal();
	    }
	}
}
