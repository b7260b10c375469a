/*
 * Masks an ImageView's drawn image to a rounded rectangle or a circle. Attributes choose the shape
 * type and radius. onLayout builds a RoundRectShape of that radius and sizes it to the view.
 * onDraw draws the image, then paints the shape with a DST_IN paint so only pixels under the shape
 * stay, and the hardware layer keeps that step to the view's own pixels.
 */
package com.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selmevia.www.R;

import java.util.Arrays;

public class ShapedImageView extends ImageView {

    public static final int SHAPE_ROUND_RECT = 1;

    public static final int SHAPE_CIRCLE = 2;

    /**
     * Any value other than SHAPE_ROUND_RECT and SHAPE_CIRCLE, 0 included, draws the image
     * unmasked.
     */
    public int shapeType = 0;//0是无， 1是矩形，2是圆圈
    public float radius = 0f;
    public Paint paint;
    public Shape shape;

    public ShapedImageView(Context context) {
        super(context);
        loadAttributes(null);
    }

    public ShapedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public ShapedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs);
    }

    @SuppressLint("NewApi")
    public final void loadAttributes(AttributeSet attrs) {
        setLayerType(LAYER_TYPE_HARDWARE, null);
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ShapedImageView);
            // Index 1 holds the shape type (default 0, unmasked) and index 0 the radius.
            shapeType = a.getInt(1, 0);
            radius = a.getDimension(0, 0f);
            a.recycle();
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(0xff000000);
        // DST_IN keeps the image where the shape is opaque and clears it elsewhere; only the
        // paint's alpha matters.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setmRadius () {

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The shape is built and resized only when the bounds change.
        if(changed) {
            //强制为圆形
            if (shapeType == SHAPE_CIRCLE) {
                // Half the shorter side; a 100 x 100 view gets 50.
                radius = Math.min(getWidth(), getHeight()) / 2f;
            }
            // Built at the first changed layout, and rebuilt for a circle whose radius follows the
            // size. Otherwise later layouts only resize it.
            if (shape == null || shapeType == SHAPE_CIRCLE) {
                // RoundRectShape takes eight values, an x and y radius for each of the four
                // corners, all set to the same radius here.
                float[] radius = new float[8];
                Arrays.fill(radius, this.radius);
                shape = new RoundRectShape(radius, null, null);
            }
            shape.resize(getWidth(), getHeight());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The count taken before save() lets restoreToCount undo that save and any save
        // super.onDraw left open.
        int saveCount = canvas.getSaveCount();
        canvas.save();
        super.onDraw(canvas);

        if((shapeType == SHAPE_ROUND_RECT || shapeType == SHAPE_CIRCLE)
                && shape != null) {
            // Drawn after the image, so DST_IN masks the pixels ImageView just drew.
            shape.draw(canvas, paint);
        }

        canvas.restoreToCount(saveCount);
    }
}
