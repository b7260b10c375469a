/*
 * Drawable that paints a bitmap through a BitmapShader into a rounded rectangle filling its
 * bounds. When the bounds change, onBoundsChange rescales the shader so the bitmap covers them and
 * recomputes radius from the shorter side minus borderWidth. draw then fills the bounds with
 * cornerRadius corners.
 */
package app.shop;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class CircleDrawable2 extends Drawable{
	public static final String TAG = "CircleDrawable";
	public final int borderWidth;
	public final int cornerRadius;
	public float radius;
	
	public Bitmap bitmap;
	public final BitmapShader shader;
	public final Paint paint;
	
	public CircleDrawable2(Bitmap bitmap){
		this(bitmap,0);
	}
	
	public CircleDrawable2(Bitmap bitmap,int cornerRadius){
		this(bitmap,0,cornerRadius);
	}
	
	public CircleDrawable2(Bitmap bitmap,int borderWidth,int cornerRadius){
		this.borderWidth=borderWidth;
		this.cornerRadius=cornerRadius;
		this.bitmap=bitmap;
		shader = new BitmapShader(bitmap,Shader.TileMode.CLAMP,Shader.TileMode.CLAMP);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setShader(shader);
	}

	public void updateShaderMatrix(){
		Rect bounds = getBounds();
		if (bounds == null) {
			return;
		}
		Matrix matrix = new Matrix();
		// 取较大的缩放比例，使位图铺满边界
		float scale = bounds.width() / (float) bitmap.getWidth();
		float scaleY = bounds.height() / (float) bitmap.getHeight();
		if (!(scale > scaleY)) {
			scale = scaleY;
		}
        // Only scaling is set, with no translation, so the bitmap stays anchored at its top-left
        // corner and the overflow is cut off at the right or bottom. For example, bounds of
        // 200x100 over a 100x100 bitmap give ratios 2 and 1, so the scale is 2 and the 200x200
        // image has its bottom half clipped.
        matrix.postScale(scale, scale);
		shader.setLocalMatrix(matrix);
	}
	
	public void updateRadius(){
		Rect bounds = getBounds();
		// Half the shorter side minus the border; bounds of 200x100 with borderWidth 5 give 100/2
		// - 5 = 45.
		if(bounds.width() < bounds.height()){
			radius = bounds.width()/2f - borderWidth;
		}else{
			radius = bounds.height()/2f - borderWidth;
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		RectF oval = new RectF(bounds);
		canvas.drawRoundRect(oval, cornerRadius, cornerRadius, paint);
		
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because the pixels outside the rounded corners stay transparent.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}
	
	@Override
	public void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		updateShaderMatrix();
		updateRadius();
	}

}
