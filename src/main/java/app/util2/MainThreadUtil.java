/*
 * Posts work to the Android main thread through one lazily created Handler bound to the main
 * Looper. It also reports whether the calling thread is the main one.
 */
package app.util2;

import android.os.Handler;
import android.os.Looper;

/**
 * Main thread utility methods.
 *
 * 主线程相关
 */
public class MainThreadUtil {

    public static Handler mainHandler;

    public static void initMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /** Execute on main thread. */
    public static void runOnMainThread(Runnable runnable) {
        // Ensures the handler exists before posting, so callers need not call initMainHandler
        // first.
        MainThreadUtil.initMainHandler();
        mainHandler.post(runnable);
    }

    public static boolean isMainThread() {
        // Looper.myLooper() returns null on a thread with no Looper, so such threads get false.
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
