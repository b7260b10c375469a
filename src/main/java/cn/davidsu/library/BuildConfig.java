package cn.davidsu.library;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "cn.davidsu.library";
  public static final String BUILD_TYPE = "release";
}
