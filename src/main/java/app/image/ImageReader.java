/*
 * Abstracts an image source that is read several times, once for header parsing and again for
 * decoding. Each reader keeps a rewinder so every call starts from the beginning of the data.
 * StreamImageReader buffers an InputStream through InputStreamRewinder using the shared ArrayPool,
 * while FileDescriptorImageReader rewinds a ParcelFileDescriptor. Header queries go to the
 * ImageHeaderParser list through ImageHeaderParserUtils, and decoding goes to BitmapFactory.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ParcelFileDescriptor;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;

import com.bumptech.glide.load.data.InputStreamRewinder;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface ImageReader {
    /**
     * Both implementations return the orientation reported by the header parsers.
     */
    int getSize() throws IOException;

    @Nullable
    Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException;

    void close();

    ImageHeaderParser.ImageType getImageType() throws IOException;

    final class StreamImageReader implements ImageReader {
        public final ArrayPool arrayPool;
        public final List<ImageHeaderParser> parsers;
        public final InputStreamRewinder rewinder;

        public StreamImageReader(InputStream is, List<ImageHeaderParser> parsers, ArrayPool arrayPool) {
            this.arrayPool = Preconditions.checkNotNull(arrayPool);
            this.parsers = Preconditions.checkNotNull(parsers);
            // Wraps the stream so it can be reset to its start, with buffers taken from arrayPool.
            this.rewinder = new InputStreamRewinder(is, arrayPool);
        }

        @Override
        public int getSize() throws IOException {
            // Returns the orientation the parsers read from the rewound stream.
            return ImageHeaderParserUtils.getOrientation(parsers, rewinder.rewindAndGet(), arrayPool);
        }

        @Nullable
        @Override
        public Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException {
            return BitmapFactory.decodeStream(rewinder.rewindAndGet(), null, options);
        }

        @Override
        public void close() {
            // Only calls fixMarkLimits on the rewinder; the underlying stream is not closed here.
            rewinder.fixMarkLimits();
        }

        @Override
        public ImageHeaderParser.ImageType getImageType() throws IOException {
            return ImageHeaderParserUtils.getType(parsers, rewinder.rewindAndGet(), arrayPool);
        }
    }

    @RequiresApi(21)
    final class FileDescriptorImageReader implements ImageReader {
        public final ArrayPool arrayPool;
        public final ParcelFileDescriptorRewinder rewinder;
        public final List<ImageHeaderParser> parsers;

        public FileDescriptorImageReader(ParcelFileDescriptor parcelFileDescriptor, List<ImageHeaderParser> parsers, ArrayPool arrayPool){
            this.arrayPool = Preconditions.checkNotNull(arrayPool);
            this.parsers = Preconditions.checkNotNull(parsers);
            this.rewinder = new ParcelFileDescriptorRewinder(parcelFileDescriptor);
        }

        @Nullable
        @Override
        public Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException {
            return BitmapFactory.decodeFileDescriptor(rewinder.rewindAndGet().getFileDescriptor(), null, options);
        }

        @Override
        public int getSize() throws IOException {
            // Passes the rewinder itself, so ImageHeaderParserUtils can rewind the descriptor for
            // each parser.
            return ImageHeaderParserUtils.getOrientation(parsers, rewinder, arrayPool);
        }

        /**
         * Nothing is released here; this reader does not close the descriptor.
         */
        @Override
        public void close() {

        }

        @Override
        public ImageHeaderParser.ImageType getImageType() throws IOException {
            return ImageHeaderParserUtils.getType(parsers, rewinder, arrayPool);
        }
    }
}
