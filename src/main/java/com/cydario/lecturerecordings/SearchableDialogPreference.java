/*
 * A dialog preference whose row highlights each case-insensitive occurrence of the stored settings
 * search string in its title and summary, and can optionally collapse rows that match neither.
 * Both constructors store the context and compute the highlight colours and the shrink setting
 * once. Each onBindView removes earlier background spans, restores the row's size, reads the
 * current search string, and then either highlights the matches or collapses the row.
 */
package com.cydario.lecturerecordings;

import android.content.Context;
import android.preference.DialogPreference;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SearchableDialogPreference extends DialogPreference
{
	private static final String TAG = "LectureRecordings";
	@SuppressWarnings("unused")
	private static final boolean log = false;

	private final Context context;
	/**
	 * A theme highlight colour, with a high-contrast variant, for rows whose title and summary are
	 * both enabled.
	 */
	private int highlightEnabled = 0;
	private int highlightDisabled = 0;
	private boolean shrinkNonMatches = false;

	public SearchableDialogPreference(Context iContext, AttributeSet iAttrs)
	{
		super(iContext, iAttrs);
		context = iContext;

		SearchableDialogPreferenceSetup();
	}

	public SearchableDialogPreference(Context iContext, AttributeSet iAttrs, int iDefStyle)
	{
		super(iContext, iAttrs, iDefStyle);
		context = iContext;

		SearchableDialogPreferenceSetup();
	}

	private void SearchableDialogPreferenceSetup()
	{
		final boolean darkTheme = LectureRecordingsPrefs.getUseDarkTheme(context);

		highlightEnabled = LectureRecordings.getAttributeColor_HC(
			context,
			darkTheme ? android.R.attr.textColorHighlight : android.R.attr.textColorHighlightInverse,
			R.color.theme_highlight,
			R.color.theme_highlight_hc);
		// The same colour at 70% of its alpha for disabled rows; e.g. an alpha of 200 gives
		// 7*200/10 = 140.
		highlightDisabled = ColorTools.setAlpha(
			highlightEnabled, 7 * ColorTools.getAlpha(highlightEnabled) / 10);

		// Read only at construction, so changing this preference affects only preferences created
		// later.
		shrinkNonMatches = LectureRecordingsPrefs.getShrinkNonMatches();
	}

	@Override
	public void onBindView(View view)
	{
		super.onBindView(view);

		final View titleView = view.findViewById(android.R.id.title);
		final View summaryView = view.findViewById(android.R.id.summary);

		// Without TextView title and summary views the row is left as bound.
		if (!(titleView instanceof TextView) || !(summaryView instanceof TextView))
			return;

		final TextView titleTextView = (TextView)titleView;
		final TextView summaryTextView = (TextView)summaryView;
		final CharSequence titleCharSequence = titleTextView.getText();
		final CharSequence summaryCharSequence = summaryTextView.getText();

		if (titleCharSequence == null || summaryCharSequence == null)
			return;

		// The text is copied into spannables and its background spans are removed, so no highlight
		// from an earlier search survives.
		final Spannable titleSpannable = new SpannableString(titleCharSequence);
		BackgroundColorSpan backgroundColorSpans[] = titleSpannable.getSpans(0, titleSpannable.length(), BackgroundColorSpan.class);
		for (BackgroundColorSpan backgroundColorSpan : backgroundColorSpans)
		{
			titleSpannable.removeSpan(backgroundColorSpan);
		}

		final Spannable summarySpannable = new SpannableString(summaryCharSequence);
		backgroundColorSpans = summarySpannable.getSpans(0, summarySpannable.length(), BackgroundColorSpan.class);
		for (BackgroundColorSpan backgroundColorSpan : backgroundColorSpans)
		{
			summarySpannable.removeSpan(backgroundColorSpan);
		}

		// A row shrunk by an earlier search, or a reused row view, is shown again; it is shrunk
		// below if it still does not match.
		if (shrinkNonMatches)
		{
			final ViewGroup.LayoutParams viewLayoutParams = view.getLayoutParams();
			viewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			view.setLayoutParams(viewLayoutParams);
			view.setVisibility(View.VISIBLE);
		}

		// Read on each bind so rebound rows reflect the current search. Lowercasing both sides
		// makes the match ignore case.
		final String searchString = StringTools.toLowerCase(LectureRecordingsPrefs.getSearchString(context, ""));
		if (searchString != null && !searchString.isEmpty())
		{
			final String title = StringTools.toLowerCase(titleCharSequence.toString());
			final String summary = StringTools.toLowerCase(summaryCharSequence.toString());
			if ((!title.isEmpty() && title.contains(searchString)) ||
				(!summary.isEmpty() && summary.contains(searchString)))
			{
				// Starting at -1 makes the first search begin at 0, and each next search begins
				// one past the previous match, so overlapping matches are also found, e.g. "aa" in
				// "aaa" at 0 and 1. The loop stops when indexOf returns -1.
				int start = -1;
				do
				{
					start = title.indexOf(searchString, start + 1);
					if (start >= 0)
					{
						// The dimmed colour is used if either view is disabled.
						titleSpannable.setSpan(
							new BackgroundColorSpan(titleView.isEnabled() && summaryView.isEnabled() ?
								highlightEnabled : highlightDisabled),
							start, start + searchString.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				while (start >= 0);

				start = -1;
				do
				{
					start = summary.indexOf(searchString, start + 1);
					if (start >= 0)
					{
						summarySpannable.setSpan(
							new BackgroundColorSpan(titleView.isEnabled() && summaryView.isEnabled() ?
								highlightEnabled : highlightDisabled),
							start, start + searchString.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				while (start >= 0);
			}
			else
			{
				if (shrinkNonMatches)
				{
					final ViewGroup.LayoutParams viewLayoutParams = view.getLayoutParams();
					// Height 1 plus GONE collapses a row matching neither text.
					viewLayoutParams.height = 1;
					view.setLayoutParams(viewLayoutParams);
					view.setVisibility(View.GONE);
				}
			}
		}

		// Set even without a search, so stale highlights are cleared.
		titleTextView.setText(titleSpannable);
		summaryTextView.setText(summarySpannable);
	}
}
