package com.cydario.lecturerecordings;

import android.text.style.StyleSpan;

/**
 * A span that sets a Typeface style (bold, italic) on the text it covers.
 */
public class StyleSpanSet extends StyleSpan
{
    public StyleSpanSet(int style)
    {
        super(style);
    }
}
