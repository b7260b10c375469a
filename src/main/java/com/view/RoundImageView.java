/*
 * Draws as a normal ImageView, and toRound returns a copy of a bitmap with rounded corners.
 * toRound fills a rounded rectangle on a new transparent ARGB_8888 bitmap, then draws the source
 * over it with SRC_IN, so only pixels inside the rounded shape remain.
 */
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {
    public int radius = 0;

    public Paint paint;

    public float width, height;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        paint.setAntiAlias(true);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        width = getWidth();
        height = getHeight();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * 设置圆角半径
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     * 转换为圆角图片
     * @param radiu 要转换的半径
     */
    public final Bitmap toRound(Bitmap pixelMap, int radiu) {
        Bitmap roundPixelMap = Bitmap.createBitmap(pixelMap.getWidth(), pixelMap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundPixelMap);
        Rect rect = new Rect(0, 0, pixelMap.getWidth(), pixelMap.getHeight());
        RectF rectF = new RectF(rect);
        // This changes the shared paint's colour and transfer mode, and SRC_IN stays set on it
        // after the method returns.
        paint.setAntiAlias(true);
        paint.setXfermode(null);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);

        float roundPx = pixelMap.getWidth();
        // radiu serves as both the x and y radius; a value of at least half the shorter side gives
        // fully rounded ends.
        canvas.drawRoundRect(rectF, radiu, radiu, paint);
        // SRC_IN keeps source pixels only where the destination already has alpha, which is inside
        // the rounded rectangle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(pixelMap, rect, rect, paint);
        return roundPixelMap;
    }
}
