/*
 * Universal Image Loader displayer that wraps each loaded bitmap in a CircleDrawable2, passing
 * along its own border width and corner radius, and sets that drawable on the image target.
 */
package app.shop;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class CircleBitmapDisplayer2 implements BitmapDisplayer {
	public final int borderWidth;
	public final int cornerRadius;
	
	public CircleBitmapDisplayer2(){
		// Zero border and zero corner radius, so the drawn rectangle has square corners.
		this(0,0);
	}
	
	public CircleBitmapDisplayer2(int cornerRadius){
		this(0,cornerRadius);
	}
	
	public CircleBitmapDisplayer2(int borderWidth, int cornerRadius) {
		this.borderWidth = borderWidth;
		this.cornerRadius = cornerRadius;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware,LoadedFrom loadedFrom) {
		// Any target other than an ImageViewAware makes display throw before a drawable is set.
		if (!(imageAware instanceof ImageViewAware)) {
			throw new IllegalArgumentException("ImageAware should wrap ImageView. ImageViewAware is expected.");
		}
		imageAware.setImageDrawable(new CircleDrawable2(bitmap,borderWidth,cornerRadius));
	}
}
