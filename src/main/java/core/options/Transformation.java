package core.options;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

/**
 * An interface for performing a transformation on a generic resource.
 *
 * @param <T> The type of the resource that will be transformed.
 */
public interface Transformation<T> extends Key {

    /**
     * Returns a resource containing the transformed input resource passed in.
     *
     * <p>The transformation may return the original resource or a new resource.
     *
     * @param context Any context.
     * @param resource The resource to be transformed.
     * @param outWidth The ideal width of the transformed resource.
     * @param outHeight The ideal height of the transformed resource.
     */
    @NonNull
    Resource<T> transform(@NonNull Context context, @NonNull Resource<T> resource, int outWidth, int outHeight);
}
