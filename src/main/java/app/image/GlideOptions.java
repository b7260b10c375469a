package app.image;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * The app's name for Glide's {@link BitmapTransformation}: the base of the bitmap transformations in
 * this package (FitCenterTransform, GranularRoundedCornersTransform, CircleTransform, ...). A
 * subclass gives transform(BitmapPool, Bitmap, int, int), updateDiskCacheKey, equals and hashCode;
 * Glide hands it the pooled bitmap and keeps the result in its caches under that key.
 */
public abstract class GlideOptions extends BitmapTransformation {
}
