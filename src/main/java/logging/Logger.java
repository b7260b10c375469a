package logging;

/**
 * Debug lines of the location parts, written through LogManager's printer.
 */
public final class Logger {

    public static final String TAG = "location";

    public static void d(String message) {
        LogManager.logger.d(TAG, message);
    }
}
