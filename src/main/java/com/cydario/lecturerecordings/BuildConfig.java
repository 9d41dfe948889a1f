package com.cydario.lecturerecordings;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cydario.lecturerecordings";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.3.26";

  public static final int VERSION_CODE = 68;
}
