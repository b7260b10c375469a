/*
 * A Glide bitmap transformation that rounds all corners with one pixel radius, fixed at
 * construction. The radius is part of the disk cache key, equals and hashCode, so instances with
 * different radii never share a cached result.
 */
package app.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.util.Preconditions;
import com.bumptech.glide.util.Util;

import core.options.Key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Rounds the four corners of the image with one radius in pixels, like Glide's RoundedCorners.
 */
public final class RoundedCornersTransform extends GlideOptions {
    public static final String ID = "app.image.RoundedCornersTransform";
    public static final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);
    public final int roundingRadius;

    /** @param roundingRadius the corner radius in pixels; must be greater than 0 */
    public RoundedCornersTransform(int roundingRadius) {
        // A radius of 0 or below throws IllegalArgumentException here, before any load starts.
        Preconditions.checkArgument(roundingRadius > 0, "roundingRadius must be greater than 0.");
        this.roundingRadius = roundingRadius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // The radius is written after the ID as four big-endian bytes. Radius 16 adds 00 00 00 10,
        // so radius 16 and radius 8 give different keys.
        messageDigest.update(ByteBuffer.allocate(4).putInt(roundingRadius).array());
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Only the radius shapes the result; outWidth and outHeight are not used.
        return PicItem.roundedCorners(pool, toTransform, roundingRadius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransform && ((RoundedCornersTransform) o).roundingRadius == roundingRadius;
    }

    @Override
    public int hashCode() {
        // Util.hashCode folds the radius hash into the ID hash, so equal radii give equal hashes,
        // as equals requires.
        return Util.hashCode(ID.hashCode(), Util.hashCode(roundingRadius));
    }
}
