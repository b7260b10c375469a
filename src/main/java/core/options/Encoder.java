package core.options;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * Writes data of type T to a file, as Glide's disk cache does with an encoder.
 *
 * @param <T> The type of the data to write.
 */
public interface Encoder<T> {

  /**
   * Writes the given data to the given file and returns {@code true} if it was written, {@code
   * false} if not.
   */
  boolean encode(@NonNull T data, @NonNull File file, @NonNull Options options);
}
