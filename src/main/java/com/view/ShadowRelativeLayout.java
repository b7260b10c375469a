/*
 * Paints a blurred rounded-rectangle shadow behind a RelativeLayout's content. The constructor
 * reads colour, blur width, corner radius and offset from attributes, and initPaint then builds
 * the blur paint and switches to a software layer. Each draw wraps the background in an
 * InsetDrawable inset by the padding, and draws the shadow rectangle from the padded bounds
 * shifted by the offset. RelativeLayout then draws the background and children on top.
 */
package com.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.selmevia.www.R;

public class ShadowRelativeLayout extends RelativeLayout {

    public int shadowColor = Color.argb(90, 0, 0, 0); // 阴影颜色
    public float shadowRadius = 30; // 阴影扩散宽度
    public float cornerRadius = 0;    // 背景的圆角半径
    public float shadowOffsetX = 0; // 阴影偏移量
    public float shadowOffsetY = 0; // 阴影偏移量
    /**
     * The paint copies shadowColor and shadowRadius only in initPaint, so later changes to those
     * fields need initPaint again.
     */
    public Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShadowRelativeLayout(@NonNull Context context) {
        this(context, null);
    }

    public ShadowRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
        initPaint();
    }

    public final void loadAttributes(Context context, AttributeSet attrs) {
        // Each of the indexes 0 to 4 fills one field, and an unset attribute keeps the field's
        // initial value.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShadowRelativeLayout);
        if (typedArray != null) {
            shadowColor = typedArray.getColor(1, shadowColor);
            cornerRadius = typedArray.getDimension(4, cornerRadius);
            shadowRadius = typedArray.getDimension(0, shadowRadius);
            shadowOffsetX = typedArray.getDimension(2, shadowOffsetX);
            shadowOffsetY = typedArray.getDimension(3, shadowOffsetY);
            typedArray.recycle();
        }
    }

    @Override
    public boolean isOpaque() {
        // The shadow leaves parts of the bounds uncovered, so the view must not claim to be
        // opaque.
        return false;
    }

    public final void initPaint() {
        // 关闭硬件加速，使用软件绘制
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(shadowColor);
        shadowPaint.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL));
    }

    /**
     * 为draw提供背景阴影
     */
    @RequiresApi(api = 16)
    @Override
    public void draw(Canvas canvas) {
        // Runs on every draw but wraps only once, because afterwards the background is already an
        // InsetDrawable. The inset keeps the padding area clear so the shadow shows there.
        setInsetBackground();
        RectF rectF = getRectF();
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, shadowPaint);
        super.draw(canvas);
    }

    @RequiresApi(api = 16)
    public final boolean setInsetBackground() {
        Drawable 背景 = getBackground();
        if (背景 != null) {
            if (!(背景 instanceof InsetDrawable)) {
                setBackground(new InsetDrawable(背景, getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom()));
                return true;
            }
        }
        return false;
    }


    private RectF getRectF() {
        // With padding 20 on each side, offset (0, 5) and a 200 x 100 view, the rectangle runs
        // from (20, 25) to (180, 85), and the blur spreads out into the padding.
        return new RectF(
                getPaddingLeft() + shadowOffsetX,
                getPaddingTop() + shadowOffsetY,
                getWidth() - getPaddingRight() + shadowOffsetX,
                getHeight() - getPaddingBottom() + shadowOffsetY
        );
    }
}
