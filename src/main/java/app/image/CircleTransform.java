/*
 * A Glide bitmap transformation that crops each bitmap to a circle through PicItem.circleCrop at
 * the requested size. Its cache identity is the class ID alone.
 */
package app.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import core.options.Key;

import java.security.MessageDigest;

/**
 * Crops the image to a circle (avatars), like Glide's CircleCrop.
 */
public class CircleTransform extends GlideOptions {
    public static final String ID = "app.image.CircleTransform";
    public static final byte[] ID_BYTES = ID.getBytes(Key.CHARSET);

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are the target size Glide asks for; the circle is the largest
        // centred one that fits them.
        return PicItem.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        // The class has no fields, so any two instances can stand for each other. hashCode uses
        // ID's hash to stay consistent with this.
        return o instanceof CircleTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
