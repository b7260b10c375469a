package core.options;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import com.bumptech.glide.load.engine.Resource;

/**
 * Decodes resources of type T into resources of type Z.
 *
 * @param <T> The type of the unbounded data that will be decoded.
 * @param <Z> The type of resource that will be decoded from the data.
 */
public interface ResourceDecoder<T, Z> {

  /**
   * Returns {@code true} if this decoder can decode the given source.
   *
   * @param source The data to be decoded.
   * @param options The options for the current load.
   * @return {@code true} if the given data can be decoded by this decoder, {@code false} otherwise.
   */
  boolean handles(@NonNull T source, @NonNull Options options) throws IOException;

  /**
   * Returns the decoded {@link Resource} object, or {@code null} if no resource could be decoded.
   *
   * @param source The data to be decoded.
   * @param width The target width of the desired resource.
   * @param height The target height of the desired resource.
   * @param options The options for the current load.
   */
  @Nullable
  Resource<Z> decode(@NonNull T source, int width, int height, @NonNull Options options)
      throws IOException;
}
