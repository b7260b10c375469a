package image;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

/**
 * The app's Glide request options: a {@link RequestOptions} whose chained calls keep the
 * ImageOptions type, plus the names the screens use for the three stand-by images, taken over
 * from Universal-Image-Loader's DisplayImageOptions (showImageOnLoading, showImageForEmptyUri,
 * showImageOnFail) and other spellings:
 * <ul>
 * <li>loading image (shown while the image loads) = {@link #placeholder(int)};</li>
 * <li>empty image (shown when the url/model is null) = {@link #fallback(int)};</li>
 * <li>fail image (shown when the load fails) = {@link #error(int)}.</li>
 * </ul>
 * Passed to RequestBuilder.apply(..) like any RequestOptions.
 */
public class ImageOptions extends RequestOptions {

    /** Options whose only setting is the given bitmap transformation (e.g. a circle crop). */
    @NonNull
    @CheckResult
    public static ImageOptions bitmapTransform(@NonNull Transformation<Bitmap> transformation) {
        return new ImageOptions().transform(transformation);
    }

    /** Same as {@link #bitmapTransform(Transformation)}. */
    @NonNull
    @CheckResult
    public static ImageOptions withTransform(@NonNull Transformation<Bitmap> transformation) {
        return bitmapTransform(transformation);
    }

    /** Same as {@link #bitmapTransform(Transformation)}. */
    @NonNull
    @CheckResult
    public static ImageOptions ofTransform(@NonNull Transformation<Bitmap> transformation) {
        return bitmapTransform(transformation);
    }

    /**
     * A new ImageOptions already holds Glide's defaults (no placeholder, automatic disk cache,
     * normal priority), so there is nothing to set; the caller chains its own settings after it.
     */
    @NonNull
    @CheckResult
    public ImageOptions applyDefaults() {
        return this;
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions placeholder(@DrawableRes int resourceId) {
        return (ImageOptions) super.placeholder(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions error(@DrawableRes int resourceId) {
        return (ImageOptions) super.error(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions fallback(@DrawableRes int resourceId) {
        return (ImageOptions) super.fallback(resourceId);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (ImageOptions) super.transform(transformation);
    }

    /** Applies the transformations one after the other, in the order given. */
    @NonNull
    @CheckResult
    @Override
    @SafeVarargs
    @SuppressWarnings("varargs")
    public final ImageOptions transform(@NonNull Transformation<Bitmap>... transformations) {
        return (ImageOptions) super.transform(transformations);
    }

    /** Same as {@link #transform(Transformation[])}. */
    @NonNull
    @CheckResult
    @Override
    @SafeVarargs
    @SuppressWarnings("varargs")
    public final ImageOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
        return (ImageOptions) super.transform(transformations);
    }

    // Universal-Image-Loader's names.

    @NonNull
    @CheckResult
    public ImageOptions showImageOnLoading(@DrawableRes int resourceId) {
        return placeholder(resourceId);
    }

    @NonNull
    @CheckResult
    public ImageOptions showImageForEmptyUri(@DrawableRes int resourceId) {
        return fallback(resourceId);
    }

    @NonNull
    @CheckResult
    public ImageOptions showImageOnFail(@DrawableRes int resourceId) {
        return error(resourceId);
    }

    // Other spellings of the same three settings.

    @NonNull
    @CheckResult
    public ImageOptions setLoadingImage(@DrawableRes int resourceId) {
        return placeholder(resourceId);
    }

    @NonNull
    @CheckResult
    public ImageOptions setEmptyImage(@DrawableRes int resourceId) {
        return fallback(resourceId);
    }

    @NonNull
    @CheckResult
    public ImageOptions setFailImage(@DrawableRes int resourceId) {
        return error(resourceId);
    }

    @NonNull
    @CheckResult
    public ImageOptions loadingImage(@DrawableRes int resourceId) {
        return placeholder(resourceId);
    }

    @NonNull
    @CheckResult
    public ImageOptions fallbackImage(@DrawableRes int resourceId) {
        return fallback(resourceId);
    }

    @NonNull
    @CheckResult
    public ImageOptions errorImage(@DrawableRes int resourceId) {
        return error(resourceId);
    }

    @NonNull
    @CheckResult
    public ImageOptions setLoadingPlaceholder(@DrawableRes int resourceId) {
        return placeholder(resourceId);
    }

    @NonNull
    @CheckResult
    public ImageOptions setEmptyPlaceholder(@DrawableRes int resourceId) {
        return fallback(resourceId);
    }

    @NonNull
    @CheckResult
    public ImageOptions setErrorPlaceholder(@DrawableRes int resourceId) {
        return error(resourceId);
    }

    @NonNull
    @CheckResult
    public ImageOptions setLoadingResource(@DrawableRes int resourceId) {
        return placeholder(resourceId);
    }

    @NonNull
    @CheckResult
    public ImageOptions setEmptyUriResource(@DrawableRes int resourceId) {
        return fallback(resourceId);
    }

    @NonNull
    @CheckResult
    public ImageOptions setFailResource(@DrawableRes int resourceId) {
        return error(resourceId);
    }
}
