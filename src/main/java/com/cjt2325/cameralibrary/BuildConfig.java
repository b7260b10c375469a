package com.cjt2325.cameralibrary;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cjt2325.cameralibrary";
  public static final String BUILD_TYPE = "release";
}
