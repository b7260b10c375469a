package keyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a screen when the soft keyboard comes up or goes down, judged from the part of the
 * window left visible: when more than a quarter of the window height is covered, the keyboard is
 * taken as shown, with the covered height as its height.
 */
public class KeyboardHelper {

    public interface KeyboardListener {
        void onKeyboardShow(int height);

        void onKeyboardHide(int height);
    }

    public static void setKeyboardListener(Activity activity, final KeyboardListener listener) {
        final View root = activity.getWindow().getDecorView();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public int lastHeight = 0;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int rootHeight = root.getHeight();
                int covered = rootHeight - visible.bottom;
                if (covered < 0) {
                    covered = 0;
                }
                boolean shown = covered > rootHeight / 4;
                int height = shown ? covered : 0;
                if (height == lastHeight) {
                    return;
                }
                if (shown) {
                    listener.onKeyboardShow(height);
                } else {
                    listener.onKeyboardHide(lastHeight);
                }
                lastHeight = height;
            }
        });
    }
}
