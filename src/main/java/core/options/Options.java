package core.options;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

/**
 * Contains a set of {@link Option}s and their values.
 *
 */
public final class Options implements Key {

    /**
     * Keyed by Option, and therefore by the option's key string only.
     */
    public final ArrayMap<Option<?>, Object> values = new CachedHashCodeArrayMap<>();

    @Override
    public void updateDigest(@NonNull MessageDigest digest) {
        // Each entry is digested through its own option's updater. Entries whose option uses the
        // empty updater change nothing.
        for (int i = 0; i < values.size(); i++) {
            Option<?> option = values.keyAt(i);
            Object value = values.valueAt(i);
            updateEntry(option, value, digest);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            return values.equals(other.values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{" + "values=" + values + '}';
    }

    @SuppressWarnings("unchecked")
    public static <T> void updateEntry(
            @NonNull Option<T> option, @NonNull Object value, @NonNull MessageDigest md) {
        // The map value is stored under this option, so the cast matches the type set() accepted
        // for it.
        option.update((T) value, md);
    }

    /**
     * Returns the value for the given option if it is contained in the mapping, or provided default
     * value.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(@NonNull Option<T> option) {
        // containsKey is checked first so that the option's default is returned only when no value
        // was set, not when a stored lookup happens to be null.
        return values.containsKey(option) ? (T) values.get(option) : option.getValue();
    }

    public void putAll(@NonNull Options options) {
        // Entries from the given options overwrite entries here that have the same option key.
        values.putAll((SimpleArrayMap<? extends Option<?>, ?>) options.values);
    }

    /** Sets the value for the given option, replacing any existing value. */
    @NonNull
    public <T> Options set(@NonNull Option<T> option, @NonNull T value) {
        values.put(option, value);
        return this;
    }
}
