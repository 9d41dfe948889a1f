/*
 * Reuses every behaviour of LectureRecordingsPrefs unchanged, adding no members.
 */
package com.cydario.lecturerecordings;

public class LectureRecordingsPrefsDark extends LectureRecordingsPrefs{


}
