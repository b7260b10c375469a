/*
 * Decodes an InputStream into a Bitmap resource on API 28 and up. The whole stream is read into a
 * ByteBuffer, wrapped as an ImageDecoder.Source and passed to the shared DensityUtils instance,
 * whose result is returned. handles returns true for every stream, so this decoder accepts any
 * stream it is offered.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.engine.Resource;
import core.options.Options;
import core.options.ResourceDecoder;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.IOException;
import java.io.InputStream;

@RequiresApi(api = 28)
public final class ImageDecoderStreamDecoder implements ResourceDecoder<InputStream,Bitmap>{
    public final DensityUtils bitmapDecoder=new DensityUtils();

    @Override
    public boolean handles(@NonNull InputStream source, @NonNull Options options) throws IOException {
        return true;
    }

    @Nullable
    @Override
    public Resource<Bitmap> decode(@NonNull InputStream source, int width, int height, @NonNull Options options) throws IOException {
        // Reading the stream in full is needed because the source is created from a ByteBuffer
        // rather than from the stream.
        ImageDecoder.Source imageSource=ImageDecoder.createSource(ByteBufferUtil.fromStream(source));
        return bitmapDecoder.decode(imageSource,width,height,options);
    }
}
