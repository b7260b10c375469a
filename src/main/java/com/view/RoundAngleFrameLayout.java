/*
 * Clips each of a FrameLayout's four corners to a quarter circle with its own radius. dispatchDraw
 * draws the children into an offscreen layer. Each corner method then fills the area between the
 * corner and its arc with a DST_OUT paint, which erases those pixels before the layer is restored
 * onto the canvas. Radii come from layout attributes or setRadius, and a radius of 0 or less
 * leaves that corner square.
 */
package com.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.selmevia.www.R;

public class RoundAngleFrameLayout extends FrameLayout {

    /** 各个角的半径 */
    public float topLeftRadius;
    public float topRightRadius;
    public float bottomLeftRadius;
    public float bottomRightRadius;

    /**
     * paint erases pixels and is shared by all four corner paths; xferPaint has no transfer mode
     * and only composites the saved layer back.
     */
    public Paint paint, xferPaint;

    public RoundAngleFrameLayout(Context context) {
        this(context, null);
    }

    public RoundAngleFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundAngleFrameLayout(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Without attributes, as from the one-argument constructor, every radius stays 0 and no
        // corner is rounded.
        if (attrs != null) {
            // 获取自定义属性
            TypedArray tArray = context.obtainStyledAttributes(attrs,
                    R.styleable.RoundAngleFrameLayout);
            // 获取半径
            float radius = tArray.getDimension(2, 0);
            // The dimension at index 2 is the shared default; each corner's own value overrides it
            // when present.
            topLeftRadius = tArray.getDimension(3, radius);
            topRightRadius = tArray.getDimension(4, radius);
            bottomLeftRadius = tArray.getDimension(0, radius);
            bottomRightRadius = tArray.getDimension(1, radius);

            tArray.recycle();
        }

        paint = new Paint();
        // With DST_OUT only the paint's alpha matters, so opaque white clears the covered pixels
        // fully.
        paint.setColor(0xFFFFFFFF);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        xferPaint = new Paint();
        xferPaint.setXfermode(null);
    }

    /**
     * 设置各个角的半径
     */
    public void setRadius(float topLeftRadius, float topRightRadius, float bottomLeftRadius, float bottomRightRadius) {
        // The values are only stored here; this method does not invalidate the view.
        this.topLeftRadius = topLeftRadius;
        this.topRightRadius = topRightRadius;
        this.bottomLeftRadius = bottomLeftRadius;
        this.bottomRightRadius = bottomRightRadius;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // save bounds
        canvas.saveLayer(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), xferPaint,
                Canvas.ALL_SAVE_FLAG);

        // draw children
        super.dispatchDraw(canvas);

        // The corners must come after the children, because DST_OUT removes only what is already
        // in the layer.
        drawTopLeftCorner(canvas);
        drawTopRightCorner(canvas);
        drawBottomLeftCorner(canvas);
        drawBottomRightCorner(canvas);

        // 恢复
        canvas.restore();
    }

    /**
     * 绘制左上角
     */
    public final void drawTopLeftCorner(Canvas canvas) {
        if (topLeftRadius > 0) {
            // The path goes from (0, r) up to the corner, across to (r, 0), then back along the
            // arc of a 2r square. With r = 20 the square is 0..40, and the arc starts at -90° and
            // sweeps -90° to 180°, enclosing the corner region.
            Path path = new Path();

            // 移动到左上角的点
            path.moveTo(0, topLeftRadius);
            // 移动到起点
            path.lineTo(0, 0);
            // 到 → 横线的点
            path.lineTo(topLeftRadius, 0);
            // 画一个指定的扇形
            float left = 0;
            float top = 0;
            float right = topLeftRadius * 2;
            float bottom = topLeftRadius * 2;
            // 扇形的内切矩形
            RectF rectF = new RectF(left, top, right, bottom);
            //参数依次为：圆弧的外切正方形（也就是环形的正方形），起始角度，跨越角度
            path.arcTo(rectF, -90, -90);
            path.close();
            // 画出来吧
            canvas.drawPath(path, paint);
        }
    }

    /**
     * 绘制右上角
     */
    public final void drawTopRightCorner(Canvas canvas) {
        if (topRightRadius > 0) {
            // 获取当前控件的宽度
            int width = getWidth();

            Path path = new Path();
            // This is the top-left shape mirrored: from (w - r, 0) to the corner and down to (w,
            // r), then the arc runs from 0° back to -90°, the top point.
            path.moveTo(width - topRightRadius, 0);
            path.lineTo(width, 0);
            path.lineTo(width, topRightRadius);

            RectF rectF = new RectF(width - topRightRadius * 2, 0,
                    width, topRightRadius * 2);

            path.arcTo(rectF, 0, -90);
            path.close();

            canvas.drawPath(path, paint);
        }
    }

    /**
     * 绘制左下角
     */
    public final void drawBottomLeftCorner(Canvas canvas) {
        if (bottomLeftRadius > 0) {
            int height = getHeight();

            Path path = new Path();
            path.moveTo(0, height - bottomLeftRadius);
            path.lineTo(0, height);
            path.lineTo(bottomLeftRadius, height);

            RectF rectF = new RectF(0, height - bottomLeftRadius * 2,
                    bottomLeftRadius * 2, height);
            // The arc starts at 90°, the bottom point (r, h), and sweeps to 180°, the path's start
            // (0, h - r).
            path.arcTo(rectF, 90, 90);
            path.close();

            canvas.drawPath(path, paint);
        }
    }

    /**
     * 绘制右下角
     */
    public final void drawBottomRightCorner(Canvas canvas) {
        if (bottomRightRadius > 0) {
            int width = getWidth();
            int height = getHeight();

            Path path = new Path();
            path.moveTo(width - bottomRightRadius, height);
            path.lineTo(width, height);
            path.lineTo(width, height - bottomRightRadius);

            RectF rectF = new RectF(width - bottomRightRadius * 2, height - bottomRightRadius * 2,
                    width, height);
            // The arc starts at 0°, the point (w, h - r), and sweeps to 90°, the bottom point (w -
            // r, h).
            path.arcTo(rectF, 0, 90);
            path.close();

            canvas.drawPath(path, paint);
        }
    }
}
