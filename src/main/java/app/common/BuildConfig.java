package app.common;

public final class BuildConfig {
	public final static boolean DEBUG = false;
	public final static String BUILD_TYPE = "release";
	public final static String VERSION_NAME = "5.9.13";
	public final static String PACKAGE_NAME = "com.selmevia.www";
	public final static int VERSION_CODE = 96;
}
