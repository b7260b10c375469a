package app.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Bitmap operations behind the transformations of this package, done by Glide's
 * {@link TransformationUtils} on bitmaps taken from and given back to Glide's pool.
 */
public final class PicItem {

    private PicItem() {
    }

    /** Scales the bitmap to fit inside width x height, keeping its aspect ratio. */
    public static Bitmap fitCenter(@NonNull BitmapPool pool, @NonNull Bitmap inBitmap, int width, int height) {
        return TransformationUtils.fitCenter(pool, inBitmap, width, height);
    }

    /** Scales the bitmap to fill width x height and crops what stands out in the middle. */
    public static Bitmap centerCrop(@NonNull BitmapPool pool, @NonNull Bitmap inBitmap, int width, int height) {
        return TransformationUtils.centerCrop(pool, inBitmap, width, height);
    }

    /** Crops the bitmap to the largest centred circle that fits width x height. */
    public static Bitmap circleCrop(@NonNull BitmapPool pool, @NonNull Bitmap inBitmap, int width, int height) {
        return TransformationUtils.circleCrop(pool, inBitmap, width, height);
    }

    /** Rounds all four corners with the same radius in pixels. */
    public static Bitmap roundedCorners(@NonNull BitmapPool pool, @NonNull Bitmap inBitmap, int roundingRadius) {
        return TransformationUtils.roundedCorners(pool, inBitmap, roundingRadius);
    }

    /** Rounds each corner with its own radius in pixels. */
    public static Bitmap roundedCorners(@NonNull BitmapPool pool, @NonNull Bitmap inBitmap,
                                        float topLeft, float topRight, float bottomRight, float bottomLeft) {
        return TransformationUtils.roundedCorners(pool, inBitmap, topLeft, topRight, bottomRight, bottomLeft);
    }
}
