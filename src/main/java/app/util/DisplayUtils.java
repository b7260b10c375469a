/*
 * Converts between dp, sp and pixel sizes using the context's display metrics, reads the current
 * screen size from an activity's default display, and reads the default display's initial density
 * through reflection on WindowManagerGlobal. Each method is a standalone static helper that keeps
 * no state. dp2px, dip2px and dpToPixels forward to dpToPx unchanged.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

import java.lang.reflect.Method;

public class DisplayUtils {
    // 获取屏幕系统原始dpi
    public static int getRealDensity(){
        Class<?> windowManagerGlobal = null;
        Method getWindowManagerService = null;
        Object iWindowManager = null;
        Method getInitialDisplayDensity = null;
        // Stays -1 when any reflective step throws, for example when a class or method is not
        // found, so callers must treat a negative result as unknown.
        int density = -1;
        try {
            windowManagerGlobal = Class.forName("android.view.WindowManagerGlobal");
            getWindowManagerService = windowManagerGlobal.getMethod("getWindowManagerService");
            getWindowManagerService.setAccessible(true);
            // The Class object is passed as the receiver, which works only for a static method;
            // otherwise invoke throws and the -1 is returned.
            iWindowManager = getWindowManagerService.invoke(windowManagerGlobal);

            getInitialDisplayDensity = iWindowManager.getClass().getMethod("getInitialDisplayDensity", int.class);
            getInitialDisplayDensity.setAccessible(true);
            // Queries Display.DEFAULT_DISPLAY only, and the cast unboxes the returned Integer.
            density = (int) getInitialDisplayDensity.invoke(iWindowManager, Display.DEFAULT_DISPLAY);
        } catch (Exception e) {
            // Every failure in the chain lands here and is only printed, never rethrown.
            e.printStackTrace();
        }
        return density;
    }
    /**
     * 获取屏幕 宽高
     * @param activity
     * @return [width ,height]
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills the metrics from the default display, so the pair reflects the current
        // orientation, with width first.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        return new int[]{width, height};
    }

    /**
     * Adding 0.5 before the int cast rounds half up for positive values, e.g. 10 dp at density
     * 2.75 gives 27.5 + 0.5 = 28; for negative input the cast truncates toward zero, so -27.5
     * becomes -27.
     */
    public static int dpToPx(Context context, float dpValue) {
        // 获取屏幕密度
        final float SCALE = context.getResources().getDisplayMetrics().density;
        // 四舍五入取整
        return (int) (dpValue * SCALE + 0.5f);
    }

    /**
     * Same half-up rounding as dpToPx, but dividing, e.g. 28 px at density 2.75 gives 10.18 + 0.5,
     * which truncates to 10.
     */
    public static int pxToDp(Context context, float pxValue) {
        // 获取屏幕密度
        final float SCALE = context.getResources().getDisplayMetrics().density;
        // 四舍五入取整
        return (int) (pxValue / SCALE + 0.5f);
    }

    /**
     * scaledDensity includes the user's font scale, so with a larger system font the same pixel
     * value maps to fewer sp than dp.
     */
    public static int pxToSp(Context context, float pxValue) {
        // 获取屏幕密度（sp专用密度）
        final float SCALED_DENSITY = context.getResources().getDisplayMetrics().scaledDensity;
        // 四舍五入取整
        return (int) (pxValue / SCALED_DENSITY + 0.5f);
    }

    /**
     * Inverse of pxToSp, with the same half-up rounding and font-scale dependence.
     */
    public static int spToPx(Context context, float spValue) {
        // 获取屏幕密度（sp专用密度）
        final float SCALED_DENSITY = context.getResources().getDisplayMetrics().scaledDensity;
        // 四舍五入取整
        return (int) (spValue * SCALED_DENSITY + 0.5f);
    }

    // The names some screens call dpToPx by

    public static int dp2px(Context context, float dpValue) {
        return dpToPx(context, dpValue);
    }

    public static int dip2px(Context context, float dpValue) {
        return dpToPx(context, dpValue);
    }

    public static int dpToPixels(Context context, float dpValue) {
        return dpToPx(context, dpValue);
    }
}
