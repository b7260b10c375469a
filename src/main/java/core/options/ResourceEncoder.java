package core.options;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

/**
 * An interface for writing data from a resource to some persistent data store.
 *
 * @param <T> The type of the data contained by the resource.
 */
public interface ResourceEncoder<T> extends Encoder<Resource<T>> {
  /**
   * Returns the {@link core.options.EncodeStrategy} to
   * use for the given options.
   *
   * @param options The set of {@link Option}s to be used to encode the data.
   */
  @NonNull
  EncodeStrategy getEncodeStrategy(@NonNull Options options);
}
