/*
 * Image header parser for API 27 and up that reports only EXIF orientation, read through AndroidX
 * ExifInterface. Both getType overloads return UNKNOWN, so the image type has to come from other
 * parsers.
 */
package app.image;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.load.ImageHeaderParser;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.util.ByteBufferUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

@RequiresApi(27)
public final class ExifOrientationParser implements ImageHeaderParser{
    @Override
    public int getOrientation(@NonNull InputStream stream, @NonNull ArrayPool byteArrayPool) throws IOException {
        // A missing Orientation tag defaults to 1, meaning normal orientation. A stored 0
        // (undefined) is mapped to -1, the value Glide parsers use for an unknown orientation.
        int orientation=new ExifInterface(stream).getAttributeInt("Orientation",1);
        return orientation==0?-1:orientation;
    }

    @NonNull
    @Override
    public ImageType getType(@NonNull ByteBuffer byteBuffer) {
      return ImageType.UNKNOWN;
    }

    @Override
    public int getOrientation(@NonNull ByteBuffer byteBuffer, @NonNull ArrayPool arrayPool) throws IOException {
        // ByteBuffer input is viewed as a stream and handled by the stream overload.
        return getOrientation(ByteBufferUtil.toStream(byteBuffer), arrayPool);
    }

    @NonNull
    @Override
    public ImageType getType(@NonNull InputStream stream) {
        return ImageType.UNKNOWN;
    }
}
