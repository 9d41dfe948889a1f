package com.cydario.lecturerecordings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// This is a collection of tools related to strings.

public class StringTools
{
    /**
     * The time of a recording as shown on the board and searched for, e.g. "2026-12-17 09:30".
     */
    public static String getRecordingTimeStamp(long time)
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date(time));
    }

    /**
     * Lower case in the user's locale; null stays null.
     */
    public static String toLowerCase(String text)
    {
        return text == null ? null : text.toLowerCase(Locale.getDefault());
    }
}
