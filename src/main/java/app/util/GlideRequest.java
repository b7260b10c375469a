package app.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

/**
 * The request builder that {@link GlideRequests} hands out: a Glide {@link RequestBuilder} for
 * resources of type TranscodeType, tied to that request manager's lifecycle.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

  public GlideRequest(@NonNull Glide glide, @NonNull GlideRequests requestManager,
      @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
    super(glide, requestManager, transcodeClass, context);
  }
}
