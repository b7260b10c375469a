// Stand-in for the tree's modified copy of edmodo's cropper view: the served
// com.edmodo.cropper:cropper:1.0.1 lacks setImagePath(String, int, int), which MyCropAct calls, so
// this subclass of the real view adds it (MyCropAct imports this class instead).
package cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.AttributeSet;

import java.io.IOException;

public class CropImageView extends com.edmodo.cropper.CropImageView {
	public CropImageView(Context context) {
		super(context);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the picture at path, decoded no larger than needed for reqWidth x reqHeight and turned
	 * upright by its EXIF orientation. A file that cannot be read leaves the view as it was.
	 */
	public void setImagePath(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (reqWidth > 0 && reqHeight > 0
				&& bounds.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& bounds.outHeight / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			System.out.println("print info CropImageView: cannot read " + path);
			return;
		}
		try {
			setImageBitmap(bitmap, new ExifInterface(path));
		} catch (IOException e) {
			setImageBitmap(bitmap);
		}
	}
}
