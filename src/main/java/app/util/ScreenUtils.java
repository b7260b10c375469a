/*
 * Reports screen height in pixels. On tall screens, where the long side is at least 1.97 times the
 * short side, it uses the full physical display height; otherwise it uses the resource
 * display-metrics height. The tall-screen verdict and the physical size are worked out once and
 * kept in static fields, so later calls skip the WindowManager lookup.
 */
package app.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ScreenUtils {

    public static final int MODE_STATIC = 0;
    public static final int MODE_SCREEN = 1;

    /**
     * Only slot 0 is used; it holds the physical display size once that has been read.
     */
    @NonNull
    public volatile static Point[] cachedRealSize = new Point[2];

    public volatile static boolean initialized;
    public volatile static boolean tallScreen;

    // On tall screens (aspect ratio >= 1.97) use the real display height.
    public static int getScreenHeight(@Nullable Context context) {
        if (!isTallScreen(context)) {
            return getDisplayHeight(context);
        } else {
            return getRealHeight(context);
        }
    }

    /**
     * The physical size is cached only after a successful read. With a null context or no
     * WindowManager, the method falls back to getDisplayHeight without caching, so a later call
     * can still fill the cache.
     */
    public static int getRealHeight(@Nullable Context context) {
        if (cachedRealSize[0] == null) {
            WindowManager wm = null;
            if (context != null) {
                wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            } else {
                wm = null;
            }
            if (wm == null) {
                return getDisplayHeight(context);
            }
            final Display display = wm.getDefaultDisplay();
            final Point point = new Point();
            display.getRealSize(point);
            cachedRealSize[0] = point;
        }
        return cachedRealSize[0].y;
    }

    public static boolean isTallScreen(Context context) {
        if (initialized) {
            return tallScreen;
        }
        // initialized is set before measuring, so the first answer sticks: if that first call ran
        // below Lollipop or without a WindowManager, every later call returns false.
        initialized = true;
        tallScreen = false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        WindowManager wm = null;

        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (wm == null) {
            // cannot get WindowManager, so the screen resolution is unknown.
            return false;
        }
        final Display display = wm.getDefaultDisplay();
        final Point point = new Point();
        display.getRealSize(point);

        final int w = point.x;
        final int h = point.y;

        float wF, hF;
        // Ordering the two sides makes the ratio independent of orientation. For example, 1080 x
        // 2160 gives 2.0 and counts as tall, while 1080 x 1920 gives about 1.78 and does not.
        if (w < h) {
            wF = w;
            hF = h;
        } else {
            wF = h;
            hF = w;
        }
        if (hF / wF >= 1.97f) {
            tallScreen = true;
        }

        return tallScreen;
    }

    public static int getDisplayHeight(@Nullable Context context) {
        return context != null ? context.getResources().getDisplayMetrics().heightPixels : 0;
    }
}
