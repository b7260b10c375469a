package app.image;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapImageDecoderResourceDecoder;

import core.options.Options;

import java.io.IOException;

/**
 * Decodes an {@link ImageDecoder.Source} into a pooled bitmap resource sized for width x height,
 * through Glide's {@link BitmapImageDecoderResourceDecoder} (API 28).
 */
@RequiresApi(api = 28)
public final class DensityUtils {
    public final BitmapImageDecoderResourceDecoder decoder = new BitmapImageDecoderResourceDecoder();

    @Nullable
    public Resource<Bitmap> decode(@NonNull ImageDecoder.Source source, int width, int height, @NonNull Options options)
            throws IOException {
        // Both option sets key their entries by the option's name, so each value set here reaches
        // the Glide option of the same name (decode format, downsample strategy, ...).
        com.bumptech.glide.load.Options glideOptions = new com.bumptech.glide.load.Options();
        for (int i = 0; i < options.values.size(); i++) {
            Option<Object> option = Option.memory(options.values.keyAt(i).key);
            glideOptions.set(option, options.values.valueAt(i));
        }
        return decoder.decode(source, width, height, glideOptions);
    }
}
