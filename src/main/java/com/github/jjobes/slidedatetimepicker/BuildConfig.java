package com.github.jjobes.slidedatetimepicker;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.github.jjobes.slidedatetimepicker";
  public static final String BUILD_TYPE = "release";
}
