package app.listener;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The listener the screens hand to Universal-Image-Loader's displayImage(..): an image fades in
 * the first time its url is shown; when it comes again (list rows scrolled back, the cache
 * answering) it is shown at once, so rows do not flicker.
 */
public class ImageLoadListener implements ImageLoadingListener {
    /** Fade-in length in milliseconds. */
    public static final int FADE_IN_MILLIS = 500;

    /** Urls already shown once, shared by every listener of the app. */
    public static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        System.out.println("print info image load failed " + imageUri + " "
                + (failReason != null ? failReason.getType() : null));
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (loadedImage != null && view instanceof ImageView && imageUri != null) {
            if (displayedImages.add(imageUri)) {
                FadeInBitmapDisplayer.animate(view, FADE_IN_MILLIS);
            }
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
