/*
 * Shows each bitmap the image loader delivers as a circular CircleDrawable, and accepts only
 * ImageViewAware targets.
 */
package app.shop;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class CircleBitmapDisplayer implements BitmapDisplayer {

    public final int radius;

    public CircleBitmapDisplayer() {
        this(0);
    }

    public CircleBitmapDisplayer(int radius) {
        this.radius = radius;
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        // Any other ImageAware wrapper makes this throw IllegalArgumentException instead of
        // drawing.
        if (!(imageAware instanceof ImageViewAware)) {
            throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
        }

        // The stored radius becomes CircleDrawable's second constructor argument, which that class
        // subtracts from the circle's radius as a border width; the default of 0 leaves no border.
        imageAware.setImageDrawable(new CircleDrawable(bitmap, radius));
    }
}
