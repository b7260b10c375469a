/*
 * Static forwarders that let callers log without holding a printer. Each method asks
 * LogManager.getLogger() for the printer on every call and passes its arguments straight through
 * to the matching LogPrinter method. Whichever printer LogManager returns at that moment does the
 * output.
 */
package app.util2;

import logging.LogManager;

/**
 * Static facade for logging. Delegates to LogManager's LogPrinter.
 *
 * 日志打印类
 */
public class LogHelper {

    public static void debug(String tag, String msg) { LogManager.getLogger().d(tag, msg); }

    /**
     * Passes the throwable along with the message, so the printer can record the stack trace and
     * not just the text.
     */
    public static void warn(String tag, String msg, Throwable thr) {
        LogManager.getLogger().w(tag, msg, thr);
    }

    public static void error(String tag, String msg) { LogManager.getLogger().e(tag, msg); }

    public static void error(String tag, String msg, Throwable thr) {
        LogManager.getLogger().e(tag, msg, thr);
    }

    public static void info(String tag, String msg) { LogManager.getLogger().i(tag, msg); }

    public static void critical(String tag, String msg, Throwable thr) {
        LogManager.getLogger().critical(tag, msg, thr);
    }

    public static void verbose(String tag, String msg) { LogManager.getLogger().v(tag, msg); }

    public static void debug(String tag, String msg, Throwable thr) {
        LogManager.getLogger().d(tag, msg, thr);
    }

    /**
     * Takes no message, only the tag and the throwable.
     */
    public static void wtf(String tag, Throwable thr) {
        LogManager.getLogger().wtf(tag, thr);
    }

    public static void warn(String tag, String msg) { LogManager.getLogger().w(tag, msg); }

    public static void fatal(String tag, String msg, Throwable thr) {
        LogManager.getLogger().fatal(tag, msg, thr);
    }

    /**
     * Error overload with no message text. The printer gets only the tag and the throwable.
     */
    public static void error(String tag, Throwable thr) { LogManager.getLogger().e(tag, thr); }
}
