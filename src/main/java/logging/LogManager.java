/*
 * Keeps one replaceable static printer that forwards each call to android.util.Log at a matching
 * level; getLogger returns whatever the public field holds now, so assigning another LogPrinter
 * redirects every later caller.
 */
package logging;

import android.util.Log;

import app.util2.LogPrinter;

/**
 * Holds the printer LogHelper writes through; by default the system log.
 */
public class LogManager {

    public static LogPrinter logger = new LogPrinter() {
        @Override
        public void wtf(String tag, Throwable tr) {
            Log.wtf(tag, tr);
        }

        // fatal goes through Log.wtf just as wtf does, so both log at the assert level.
        @Override
        public void fatal(String tag, String msg, Throwable tr) {
            Log.wtf(tag, msg, tr);
        }

        @Override
        public void w(String tag, String msg) {
            Log.w(tag, msg);
        }

        @Override
        public void d(String tag, String msg) {
            Log.d(tag, msg);
        }

        @Override
        public void d(String tag, String msg, Throwable tr) {
            Log.d(tag, msg, tr);
        }

        @Override
        public void e(String tag, String msg) {
            Log.e(tag, msg);
        }

        @Override
        public void e(String tag, String msg, Throwable tr) {
            Log.e(tag, msg, tr);
        }

        // Log has no error overload taking only a tag and a throwable, so an empty message is
        // passed with it.
        @Override
        public void e(String tag, Throwable tr) {
            Log.e(tag, "", tr);
        }

        @Override
        public void w(String tag, String msg, Throwable tr) {
            Log.w(tag, msg, tr);
        }

        // critical is logged as an ordinary error, not through Log.wtf.
        @Override
        public void critical(String tag, String msg, Throwable tr) {
            Log.e(tag, msg, tr);
        }

        @Override
        public void i(String tag, String msg) {
            Log.i(tag, msg);
        }

        @Override
        public void v(String tag, String msg) {
            Log.v(tag, msg);
        }
    };

    public static LogPrinter getLogger() {
        return logger;
    }
}
