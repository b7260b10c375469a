/*
 * Implements press-back-twice-to-exit. The first handleBack call sets exitPending and shows a hint
 * toast, and a timer on a fresh background thread clears the flag after 2000 ms. A second
 * handleBack while the flag is still set calls goHome on the application instance instead.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.config.MyApplication;

public class BackPressExit {

    public boolean exitPending = false;

    public Runnable resetExitTask = new Runnable() {
        @Override
        public void run() {
            exitPending = false;
        }
    };

    public final void showExitHint(Context context) {
        exitPending = true;

        // Handle the case when the user did not hit the button in a given time.
        final HandlerThread handlerThread = new HandlerThread("doTask");
        handlerThread.start();

        Looper looper = handlerThread.getLooper();
        Handler handler = new Handler(looper);
        // Each hint starts its own HandlerThread. The delayed task clears the flag and then quits
        // that thread, so the thread ends after this one use.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetExitTask.run();
                handlerThread.quit();
            }
        }, 2000);
        ToastUtil.show(context, "再按一次退出 " + " 示例应用");
    }

    public void handleBack(Context context) {
        if (exitPending) {

            MyApplication.getInstance().goHome();
            return;
        }
        showExitHint(context); // Tell the user they should hit again.
    }
}
