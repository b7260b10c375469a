/*
 * A Glide bitmap transformation that hands each pooled bitmap and the target size to
 * PicItem.centerCrop. Glide's caches are keyed by a fixed ID.
 */
package app.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import core.options.Key;

import java.security.MessageDigest;

/**
 * Scales the image to fill the target and crops the overflow in the middle, like Glide's
 * CenterCrop.
 */
public class CenterCropTransform extends GlideOptions {
    public static final String ID = "app.image.CenterCropTransform";
    public static final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The crop has no settings, so the fixed ID bytes are the whole cache key. Changing ID
        // leaves earlier cached results unreachable.
        messageDigest.update(ID_BYTES);
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return PicItem.centerCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        // Every instance is equal and shares ID's hash, so Glide's memory cache matches requests
        // made with different instances.
        return o instanceof CenterCropTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
