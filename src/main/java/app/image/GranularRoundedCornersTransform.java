/*
 * Bitmap transformation that rounds each corner of an image with its own radius, delegating the
 * drawing to PicItem.roundedCorners. The four radii are fixed at construction and feed equals,
 * hashCode and the disk cache key alike. As a result, transforms with the same radii share cached
 * results and transforms with different radii get separate cache keys.
 */
package app.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import core.options.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public final class GranularRoundedCornersTransform extends GlideOptions {
    public static final String ID = "com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners";
    public static final byte[] ID_BYTES = "com.bumptech.glide.load.resource.bitmap.GranularRoundedCorners".getBytes(Key.CHARSET);
    public final float topLeft;
    public final float topRight;
    public final float bottomRight;
    public final float bottomLeft;

 @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
     messageDigest.update(ID_BYTES);
     // The 16 bytes hold the four 4-byte floats in the fixed order top-left, top-right,
     // bottom-right, bottom-left. For example, radii 8,8,0,0 and 0,0,8,8 give different byte
     // arrays and so different cache keys.
     byte[] radiusData = ByteBuffer.allocate(16)
             .putFloat(topLeft)
             .putFloat(topRight)
             .putFloat(bottomRight)
             .putFloat(bottomLeft)
             .array();
     messageDigest.update(radiusData);
 }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GranularRoundedCornersTransform)) {
            return false;
        }
        GranularRoundedCornersTransform that = (GranularRoundedCornersTransform) o;
        return topLeft == that.topLeft
                && topRight == that.topRight
                && bottomRight == that.bottomRight
                && bottomLeft == that.bottomLeft;
    }

    @Override
    public int hashCode() {
        // Chains each radius into the hash, starting from a constant seed for this class, in the
        // same order as the cache key.
        int result = Util.hashCode(-2013597734, Util.hashCode(topLeft));
        result = Util.hashCode(topRight, result);
        result = Util.hashCode(bottomRight, result);
        return Util.hashCode(bottomLeft, result);
    }

    public GranularRoundedCornersTransform(float topLeft, float topRight, float bottomRight, float bottomLeft) {
     this.topLeft = topLeft;
     this.topRight = topRight;
     this.bottomRight = bottomRight;
     this.bottomLeft = bottomLeft;
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
     // outWidth and outHeight are not used; the radii are applied to the bitmap at its current
     // size.
     return PicItem.roundedCorners(pool,toTransform,topLeft,topRight,bottomRight,bottomLeft);
    }
}
