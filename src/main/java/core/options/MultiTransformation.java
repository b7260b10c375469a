/*
 * Chains several resource transformations so that each one receives the previous one's output, and
 * combines their cache keys in list order. Construction rejects an empty list, and transform frees
 * intermediate results as it goes. equals and hashCode delegate to the stored collection, so two
 * chains match only when their transformations match.
 */
package core.options;

import android.content.Context;

import androidx.annotation.NonNull;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;

import com.bumptech.glide.load.engine.Resource;

/**
 * A chain transformation that applies several transformations as a chain, using the result of each
 * transformation as the input to the next transformation.
 *
 * @param <T> The type of resource being transformed.
 */
public class MultiTransformation<T> implements Transformation<T> {

    public final Collection<? extends Transformation<T>> transformations;

    @SafeVarargs
    public MultiTransformation(@NonNull Transformation<T>... transformationList) {
        if (transformationList.length == 0) {
            throw new IllegalArgumentException("MultiTransformation must contain at least one Transformation");
        }
        transformations = Arrays.asList(transformationList);
    }

    public MultiTransformation(@NonNull Collection<? extends Transformation<T>> transformationList) {
        if (transformationList.isEmpty()) {
            throw new IllegalArgumentException("MultiTransformation must contain at least one Transformation");
        }
        transformations = transformationList;
    }

    @Override
    public void updateDigest(@NonNull MessageDigest digest) {
        // Each member writes into the same digest in iteration order, so reordering the chain
        // changes the cache key.
        for (Transformation<T> transformation : transformations) {
            transformation.updateDigest(digest);
        }
    }

    @Override
    @NonNull
    public Resource<T> transform(
            @NonNull Context context,
            @NonNull Resource<T> resource,
            int outWidth,
            int outHeight) {
        Resource<T> previous = resource;
        for (Transformation<T> transformation : transformations) {
            Resource<T> transformed = transformation.transform(context, previous, outWidth, outHeight);
            // Recycle intermediate results that are neither the input nor the new result.
            if (previous != null && !previous.equals(resource) && !previous.equals(transformed)) {
                previous.recycle();
            }
            previous = transformed;
        }
        return previous;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MultiTransformation) {
            MultiTransformation<?> other = (MultiTransformation<?>) o;
            return transformations.equals(other.transformations);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return transformations.hashCode();
    }
}
