package core.options;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.MessageDigest;

import com.bumptech.glide.util.Preconditions;

/** Defines a keyed option with an optional default value. */
public final class Option<T> {
    /**
     * Updater that writes nothing, so an option using it adds nothing to a cache key beyond what
     * its caller writes.
     */
    public static final Option.CacheKeyUpdater<Object> EMPTY_UPDATER =
            new Option.CacheKeyUpdater<Object>() {
                @Override
                public void update(
                        @NonNull byte[] keyBytes, @NonNull Object value, @NonNull MessageDigest messageDigest) {
                    // Do nothing.
                }
            };

    public final T value;
    public final Option.CacheKeyUpdater<T> cacheKeyUpdater;
    public final String key;
    /**
     * Filled lazily by getKeyBytes. It is volatile so other threads see the cached array; two
     * threads racing may each build one, with identical contents.
     */
    public volatile byte[] keyBytes;

    public Option(@NonNull String key, @Nullable T value, @NonNull Option.CacheKeyUpdater<T> cacheKeyUpdater) {
        // The key must be non-empty, because equals and hashCode rely on it alone.
        this.key = Preconditions.checkNotEmpty(key);
        this.value = value;
        this.cacheKeyUpdater = Preconditions.checkNotNull(cacheKeyUpdater);
    }

    /** Returns bytes that uniquely identify this instance. */
    @NonNull
    public final byte[] getKeyBytes() {
        if (keyBytes == null) {
            // Example: key "abc" gives the three bytes 0x61 0x62 0x63 in UTF-8.
            keyBytes = key.getBytes(Key.CHARSET);
        }
        return keyBytes;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Option) {
            Option<?> other = (Option<?>) o;
            // Only the key decides equality. Two options with the same key but different default
            // values or updaters count as the same option, which is how Options maps them to one
            // entry.
            return key.equals(other.key);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{" + "key='" + key + '\'' + '}';
    }

    /** Interface allowing implementations to update an existing disk cache key. */
    public interface CacheKeyUpdater<T> {

        /**
         * Update the existing cacheKey ({@link MessageDigest}) for this instance using the provided
         * {@code keyBytes}, {@code value} and {@link MessageDigest}.
         *
         * @param keyBytes The bytes that uniquely represent this Option, and where any subsequent data
         *     should be appended, using messageDigest.
         * @param value The object to update this {@link MessageDigest} with.
         * @param messageDigest The {@link MessageDigest} to be updated with this instance.
         */
        void update(@NonNull byte[] keyBytes, @NonNull T value, @NonNull MessageDigest messageDigest);
    }

    /**
     * Returns an {@link Option} with the given parameters.
     *
     * @param key The name of the option.
     * @param value The value of the option.
     * @param cacheKeyUpdater An {@link CacheKeyUpdater} that can be used to protect
     *     against cache key collisions.
     * @param <T> The type of the value.
     */
    @NonNull
    public static <T> Option<T> of(
            @NonNull String key, @Nullable T value, @NonNull Option.CacheKeyUpdater<T> cacheKeyUpdater) {
        return new Option<>(key, value, cacheKeyUpdater);
    }

    /**
     * Returns an {@link Option} with the given key and cache key updater and a null value.
     *
     * @param key The name of the option.
     * @param cacheKeyUpdater An {@link CacheKeyUpdater} that can be used to protect against
     *     cache key collisions.
     * @param <T> The type of the value.
     */
    @NonNull
    public static <T> Option<T> ofUpdater(
            @NonNull String key, @NonNull Option.CacheKeyUpdater<T> cacheKeyUpdater) {
        return new Option<>(key, /*value=*/ null, cacheKeyUpdater);
    }

    @NonNull
    public static <T> Option.CacheKeyUpdater<T> emptyUpdater() {
        // This unchecked cast works for any T because EMPTY_UPDATER never reads the value.
        return (Option.CacheKeyUpdater<T>) EMPTY_UPDATER;
    }

    @NonNull
    public static <T> Option<T> ofKey(@NonNull String key) {
        // No default value and nothing written to the digest; get returns null unless a value is
        // set.
        return new Option<>(key, /*value=*/ null, Option.<T>emptyUpdater());
    }

    @NonNull
    public static <T> Option<T> ofKeyValue(@NonNull String key, @NonNull T value) {
        return new Option<>(key, value, Option.<T>emptyUpdater());
    }

    /** Returns the default value of this option, or null. */
    @Nullable
    public T getValue() {
        return value;
    }

    /** Updates the given {@link MessageDigest} with this option's key bytes and the given value. */
    public void update(@NonNull T value, @NonNull MessageDigest messageDigest) {
        // The updater receives this option's key bytes, so it can write them ahead of the value to
        // keep options with equal values apart in the digest.
        cacheKeyUpdater.update(getKeyBytes(), value, messageDigest);
    }

}
