/*
 * Strips character styling from an Editable by removing every span of three kinds across the whole
 * text.
 */
package com.cydario.lecturerecordings;

import android.text.Editable;
import android.text.style.MetricAffectingSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;

// This is a collection of tools related to the editable nature of some classes.

public class EditableTools
{
    private static final String TAG = "LectureRecordings";
    private static final boolean log = false;

    public static void removeSpans(Editable text)
    {
        // getSpans also returns subclasses, so MetricAffectingSpan covers spans that change text
        // size or typeface.
        Class[] spanTypes = new Class[]{
            MetricAffectingSpan.class,
            UnderlineSpan.class,
            StrikethroughSpan.class };

        // Each span type has its own try, so a failure on one type still lets the others be
        // removed.
        for(Class spanType: spanTypes) { try {
            Object[] spans = text.getSpans(0, text.length(), spanType);
            for( Object span: spans ) {
                text.removeSpan(span);
            }
        } catch (Exception|Error ignored) { } }
    } // end removeSpans
}
