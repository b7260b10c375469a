/*
 * Decodes image files at reduced size and re-encodes bitmaps as JPEG until they are near 100 KB.
 * Both decode methods first read only the image bounds, then pick an inSampleSize from the ratio
 * of image size to a target size, then decode the pixels. decodeSampledFile also passes its result
 * through compressBitmap.
 */
package app.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageFileLoader {

	/**
	 * Lowers JPEG quality from 90 in steps of 10 until the data is at most 100 KB by integer
	 * division, or quality 10 is reached. For example, 150 KB at 90 and then 95 KB at 80 stops at
	 * 80; 103423 bytes divides to 100 and also stops. The bitmap is decoded back from the final
	 * JPEG, so it keeps its pixel size.
	 */
	public static Bitmap compressBitmap(Bitmap bitmap) {
		// Compress image
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
		int options = 90;
		while (baos.toByteArray().length / 1024 > 100
				&& options > 10) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			options -= 10;// 每次都减少10
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap finalBitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return finalBitmap;
	}
	
	/**
	 * Uses the activity's screen size as the target. It samples only when the image is larger than
	 * the screen in both directions; an image too large in just one direction is decoded at full
	 * size.
	 */
	public static Bitmap decodeScaledFromFile(String strFileName, Activity activity) {
		if (strFileName == null) {
			return null;
		}

		File imgFile = new File(strFileName);
		if (!imgFile.exists()) {
			return null;
		}

		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, no bitmap is returned; only outWidth and outHeight are
		// filled. An unreadable file leaves them negative, so no sampling is chosen.
		Bitmap bitmap = BitmapFactory.decodeFile(strFileName, bounds);

		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

	    // A 3000 px tall image on a 1080 px tall screen gives 3.
	    int heightRatio = (int) Math.ceil((double) bounds.outHeight / height);
	    int widthRatio = (int) Math.ceil((double) bounds.outWidth / width);

	    if (heightRatio > 1 && widthRatio > 1) {
	        // The larger ratio wins, so the result fits both dimensions. For a 4000 by 3000 image
	        // on a 1080 by 1920 screen, widthRatio is 4 and heightRatio is 2, so inSampleSize is
	        // 4.
	        if (heightRatio > widthRatio) {
	        	bounds.inSampleSize = heightRatio;
	        } else {
	        	bounds.inSampleSize = widthRatio;
	        }
	    }

	    // Decode bitmap with inSampleSize set
	    bounds.inJustDecodeBounds = false;
	    bounds.inPreferredConfig = Bitmap.Config.ALPHA_8;
	    bitmap = BitmapFactory.decodeFile(strFileName, bounds);
	    // When the full decode returns null, null is returned and the file is left on disk.
	    if (bitmap == null) {
	    	return null;
	    }
	    return bitmap;
	}

	/**
	 * Runs the same bounds-then-decode steps against the given width and height. It samples when
	 * either dimension exceeds its target, then compresses the decoded bitmap.
	 */
	public static Bitmap decodeSampledFile(int width, int height, String strFileName) {
		if (strFileName == null) {
			return null;
		}
		File imgFile = new File(strFileName);
		if (!imgFile.exists()) {
			return null;
		}

		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(strFileName, options);

	    int heightRatio = (int) Math.ceil((double) options.outHeight / height);
	    int widthRatio = (int) Math.ceil((double) options.outWidth / width);

	    // Example: a 1200 by 800 image with a 1000 by 1000 target gives widthRatio 2 and
	    // heightRatio 1, so inSampleSize is 2.
	    if (heightRatio > 1 || widthRatio > 1) {
	        if (heightRatio > widthRatio) {
	            options.inSampleSize = heightRatio;
	        } else {
	            options.inSampleSize = widthRatio;
	        }
	    }

		options.inPreferredConfig = Bitmap.Config.ALPHA_8;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(strFileName, options);

	    // A failed decode returns null here, before compressBitmap would dereference it.
	    if (bitmap == null) {
	    	return bitmap;
	    }
		return compressBitmap(bitmap);
	}


}
