/*
 * Background step of image saving: loads the bitmap from the callback's imagePath off the UI
 * thread, then posts SaveImageResultRunnable to the activity's UI thread, where the save, toasts
 * and broadcast run.
 */
package app.util;

import android.graphics.Bitmap;

import util.AppUtils;

public class SaveImageTask implements Runnable {
    public final SaveImagePermissionCallback callback;

    public SaveImageTask(SaveImagePermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Bitmap bitmap = AppUtils.loadBitmap(this.callback.imagePath);
        this.callback.activity.runOnUiThread(new SaveImageResultRunnable(this, bitmap));
    }
}
