/*
 * Runs on the UI thread once SaveImageTask has loaded the bitmap. It asks AppUtils for a picture
 * path, saves the bitmap to the gallery, then shows the path in a toast and broadcasts a media
 * scan. A missing path or a failed save produces the failure toast instead.
 */
package app.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.config.MyApplication;

import java.io.File;

import util.AppUtils;

public class SaveImageResultRunnable implements Runnable {
    public final SaveImageTask task;
    public final Bitmap bitmap;

    public SaveImageResultRunnable(SaveImageTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // fileInfo[0] is the base path without suffix; both the save call and the scanned file
        // append fileSuffix to it.
        String[] fileInfo = AppUtils.getPictureFileInfo();
        if (fileInfo != null && AppUtils.saveBitmapToGallery(this.task.callback.activity, this.bitmap,
                fileInfo[0], this.task.callback.fileSuffix)) {
            if (MyApplication.getInstance() != null) {
                ToastUtil.showToast(MyApplication.getInstance().getApplicationContext(), "图片已保存至" + fileInfo[0]);
                // Asks the media scanner to index the new file at base path plus suffix, so it
                // appears in gallery listings.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(new File(fileInfo[0] + this.task.callback.fileSuffix)));
                this.task.callback.activity.sendBroadcast(intent);
            }
        } else {
            // Reached both when no file info comes back and when the save returns false.
            ToastUtil.showToast(MyApplication.getInstance().getApplicationContext(), "保存失败");
        }
    }
}
