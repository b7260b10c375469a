package com.solreTor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads small previews of local pictures (the ones picked or taken for a post) off the UI
 * thread and keeps them in memory, softly referenced, so a list scrolled back shows them at once.
 * The callback runs on the UI thread with the picture's path as its first extra parameter; the
 * caller sets the path as the view's tag and shows the bitmap only if the tag still matches.
 */
public class BitmapCache {
	/** Longest edge, in pixels, a preview is decoded to. */
	public static final int PREVIEW_SIZE = 256;

	public static final ExecutorService loader = Executors.newFixedThreadPool(2);

	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	public final HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Shows the thumbnail at thumbPath if there is one, else a preview decoded from sourcePath.
	 * callback gets (imageView, bitmap or null, sourcePath).
	 */
	public void loadBitmap(final ImageView imageView, final String thumbPath, final String sourcePath,
						   final BitmapCallback callback) {
		if (TextUtils.isEmpty(thumbPath) && TextUtils.isEmpty(sourcePath)) {
			System.out.println("print info BitmapCache: no path");
			return;
		}
		final String key = TextUtils.isEmpty(thumbPath) ? sourcePath : thumbPath;
		Bitmap cached = get(key);
		if (cached != null) {
			if (callback != null) {
				callback.onBitmapLoaded(imageView, cached, sourcePath);
			}
			return;
		}
		loader.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				if (!TextUtils.isEmpty(thumbPath)) {
					bitmap = BitmapFactory.decodeFile(thumbPath);
				}
				if (bitmap == null && !TextUtils.isEmpty(sourcePath)) {
					bitmap = decodePreview(sourcePath);
				}
				final Bitmap result = bitmap;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							put(key, result);
						}
						if (callback != null) {
							callback.onBitmapLoaded(imageView, result, sourcePath);
						}
					}
				});
			}
		});
	}

	/** Same as {@link #loadBitmap}. */
	public void display(ImageView imageView, String thumbPath, String sourcePath, BitmapCallback callback) {
		loadBitmap(imageView, thumbPath, sourcePath, callback);
	}

	/** Same as {@link #loadBitmap}. */
	public void displayBmp(ImageView imageView, String thumbPath, String sourcePath, BitmapCallback callback) {
		loadBitmap(imageView, thumbPath, sourcePath, callback);
	}

	public synchronized Bitmap get(String key) {
		SoftReference<Bitmap> reference = cache.get(key);
		Bitmap bitmap = reference != null ? reference.get() : null;
		if (reference != null && bitmap == null) {
			cache.remove(key);
		}
		return bitmap;
	}

	public synchronized void put(String key, Bitmap bitmap) {
		cache.put(key, new SoftReference<Bitmap>(bitmap));
	}

	/** Decodes the picture downsampled by a power of two, to a longest edge of at most twice PREVIEW_SIZE. */
	public static Bitmap decodePreview(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > PREVIEW_SIZE * 2) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			System.out.println("print info BitmapCache: out of memory for " + path);
			return null;
		}
	}

	/** Gets the bitmap loaded for a view; params[0] is the path it was loaded for. */
	public interface BitmapCallback {
		void onBitmapLoaded(ImageView imageView, Bitmap bitmap, Object... params);
	}

	/** The same kind of callback under the name some adapters use. */
	public interface ImageCallback {
		void loadImage(ImageView imageView, Bitmap bitmap, Object... params);
	}
}
