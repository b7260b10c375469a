/*
 * Fixed release build constants: debugging off and the library package name.
 */
package config;

public final class BuildInfo {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE = "com.yayandroid.locationmanager";
  public static final String BUILD_TYPE = "release";
}
