package app.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 * Wraps a bitmap as a Glide resource whose recycle() gives the bitmap back to the pool (Glide's
 * {@link BitmapResource}).
 */
public final class SectionAdapter {

    private SectionAdapter() {
    }

    /** Returns null for a null bitmap, so a failed decode stays null. */
    @Nullable
    public static BitmapResource obtain(@Nullable Bitmap bitmap, @NonNull BitmapPool bitmapPool) {
        return BitmapResource.obtain(bitmap, bitmapPool);
    }
}
