/*
 * Adapts a Glide Resource<Bitmap> into a Resource<BitmapDrawable> bound to the given Resources.
 * Size, recycling and initialization are all delegated to the wrapped bitmap resource, which keeps
 * hold of the bitmap. get builds a new BitmapDrawable around that same bitmap on each call. wrap
 * is the null-tolerant entry point, and both deprecated factories go through it.
 */
package app.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.util.Preconditions;

public final class BitmapDrawableResource implements Resource<BitmapDrawable>,Initializable {
    public final Resources resources;
    public final Resource<Bitmap> bitmapResource;
    @Deprecated
    public static BitmapDrawableResource fromBitmap(Context context, Bitmap bitmap){
        // Returns null when SectionAdapter.obtain yields null, since wrap passes null through.
        return (BitmapDrawableResource) wrap(context.getResources(), SectionAdapter.obtain(bitmap, Glide.get(context).getBitmapPool()));
    }

    public BitmapDrawableResource(@NonNull Resources resources,@NonNull Resource<Bitmap> bitmapResource) {
        this.resources = Preconditions.checkNotNull(resources);
        this.bitmapResource=Preconditions.checkNotNull(bitmapResource);
    }

    @Override
    public void initialize() {
        Resource<Bitmap> bitmapResource=this.bitmapResource;
        // Forwards only when the wrapped resource is Initializable; otherwise initialization does
        // nothing.
        if (bitmapResource instanceof Initializable){
            ((Initializable)bitmapResource).initialize();
        }
    }

    @Deprecated
    public static BitmapDrawableResource fromBitmapAndPool(Resources resources, BitmapPool bitmapPool, Bitmap bitmap) {
        return (BitmapDrawableResource) wrap(resources, SectionAdapter.obtain(bitmap, bitmapPool));
    }

    @Nullable
    public static Resource<BitmapDrawable> wrap(@NonNull Resources resources, @Nullable Resource<Bitmap> bitmapResource) {
        if (bitmapResource == null) {
            return null;
        }
        return new BitmapDrawableResource(resources, bitmapResource);
    }

    @Override
    public void recycle() {
        bitmapResource.recycle();
    }

    @NonNull
    @Override
    public Class<BitmapDrawable> getResourceClass() {
        return BitmapDrawable.class;
    }

    @NonNull
    @Override
    public BitmapDrawable get() {
        // Builds a fresh drawable on each call; every drawable shares the bitmap held by
        // bitmapResource.
        return new BitmapDrawable(resources,bitmapResource.get());
    }

    @Override
    public int getSize() {
        return bitmapResource.getSize();
    }
}
