/*
 * Bitmap transformation that fits the image inside the requested width and height by delegating to
 * PicItem.fitCenter. It has no parameters, so the cache key is just ID_BYTES, any two instances
 * are equal and hashCode is a constant. This keeps equals, hashCode and the disk cache key
 * consistent with one another.
 */
package app.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import core.options.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

public class FitCenterTransform extends GlideOptions{
    public static final String ID="com.bumptech.glide.load.resource.bitmap.FitCenter";
    public static final byte[] ID_BYTES="com.bumptech.glide.load.resource.bitmap.FitCenter".getBytes(Key.CHARSET);

   @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
      messageDigest.update(ID_BYTES);
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return PicItem.fitCenter(pool,toTransform,outWidth,outHeight);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FitCenterTransform;
    }

    @Override
    public int hashCode() {
        return 1572326941;
    }
}
