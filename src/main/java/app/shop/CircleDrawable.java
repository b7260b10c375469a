/*
 * Draws a bitmap clipped to a circle by filling a circle with a paint whose BitmapShader carries
 * the image. Each bounds change recomputes the shader's scale and the circle radius, and draw uses
 * that cached radius, so the circle has radius 0 until bounds are first set.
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
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class CircleDrawable extends Drawable {

    public static final String TAG = "CircleDrawable";

    public final Paint paint;
    public final BitmapShader shader;
    public final int borderWidth;

    public Bitmap bitmap;
    public float radius;

    /**
     * Scales uniformly by the larger of the two ratios so the image covers the whole bounds; for
     * 200x100 bounds and a 100x100 bitmap the ratios are 2 and 1, so scale 2 gives 200x200, and
     * the part outside the circle is never painted.
     */
    public void updateShaderMatrix() {
        Rect bounds = getBounds();
        if (bounds == null) {
            return;
        }

        Matrix matrix = new Matrix();

        float scale;

        // scale the image to fit view
        float widthScale = (float) bounds.width() / (float) bitmap.getWidth();
        float heightScale = (float) bounds.height() / (float) bitmap.getHeight();
        if (widthScale > heightScale) {
        	scale = widthScale;
        } else {
        	scale = heightScale;
        }

        matrix.postScale(scale, scale);

        shader.setLocalMatrix(matrix);
    }

    /**
     * Half the shorter side minus the border: 200x100 bounds with a border of 4 give 100 / 2 - 4 =
     * 46.
     */
    public void updateRadius() {
        Rect bounds = getBounds();
        // bounds.width is diameter
        if (bounds.width() < bounds.height()) {
            radius = bounds.width() / 2.0f - borderWidth;
        } else {
            radius = bounds.height() / 2.0f - borderWidth;
        }
    }

    public CircleDrawable(Bitmap bitmap) {
        this(bitmap, 0);
    }

    public CircleDrawable(Bitmap bitmap, int borderWidth) {
        this.borderWidth = borderWidth;
        this.bitmap = bitmap;

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.drawCircle(bounds.width() / 2.0f, bounds.height() / 2.0f, radius, paint);
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // setBounds has already stored the new rectangle before this callback runs, so both
        // helpers read the updated getBounds().
        updateShaderMatrix();
        updateRadius();
    }

    @Override
    public int getOpacity() {
        // Translucent because everything outside the circle stays transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
