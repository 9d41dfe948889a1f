package com.cydario.lecturerecordings;

// This is a collection of tools related to content, text or mime types.

public class ContentTools
{
    public static final String CHARSET_UTF8             = "UTF-8";
    public static final String MIMETYPE_HTML            = "text/html";
    public static final String MIMETYPE_AUDIO_STARTSWITH= "audio/";
    public static final String MIMETYPE_OCTET_STREAM    = "application/octet-stream";
    /**
     * Starts with MIMETYPE_AUDIO_STARTSWITH, so prefix checks accept it as audio.
     */
    public static final String MIMETYPE_3GP = "audio/3gp";

}
