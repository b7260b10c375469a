/*
 * Draws a square ring progress indicator: a light grey full circle as the track, with a coloured
 * arc over it whose sweep is currentProgress out of totalProgress of 360 degrees. initAttributes
 * reads stroke width, colour and start position from XML attributes and builds both paints once.
 * setCurrent stores a value and invalidates so onDraw repaints. animateProgress drives setCurrent
 * from a ValueAnimator and forwards each new value to the optional listener.
 */
package com.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.selmevia.www.R;

import app.util.DisplayUtils;

public class CircleProgressView extends View {
    /**
     * Angle where the coloured arc begins, in drawArc degrees (0 is the 3 o'clock position,
     * positive is clockwise); it stays 0 when startMode is outside 1 to 4.
     */
    public float startAngle;

    public float strokeWidth;

    public Paint trackPaint;
    public Paint progressPaint;

    public int startMode;
    public int progressColor = Color.RED;

    public int totalProgress = 100;
    public int currentProgress;

    /**
     * Last value passed on by the animator; repeated integer frames are dropped, so setCurrent and
     * the listener run once per distinct value.
     */
    public int lastAnimValue = -1;
    public ValueAnimator animator;
    public ProgressListener progressListener;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(context, attrs);
    }

    public void cancelAnimation() {
        if (animator != null) animator.cancel();
    }

    public final void initAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressView);

        // Attributes are read by index into R.styleable.CircleProgressView, so each index must
        // match the position of the intended attribute in that array. Mode 1 (the default) starts
        // at 9 o'clock, 2 at 12, 3 at 3 and 4 at 6.
        startMode = array.getInt(0, 1);//环形开始节点
        strokeWidth = array.getDimension(2, DisplayUtils.dpToPx(context, 4.0F));//环形宽带
        progressColor = array.getColor(1, progressColor);//已完成的颜色

        array.recycle();

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(Color.parseColor("#f1f1f1"));
        trackPaint.setStrokeCap(Paint.Cap.ROUND);

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);//抗锯齿
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        if (startMode == 1) {
            startAngle = -180;
        } else if (startMode == 2) {
            startAngle = -90;
        } else if (startMode == 3) {
            startAngle = 0;
        } else if(startMode == 4){
            startAngle = 90;
        }
    }

    /**
     * Each call cancels any running animation, then animates from 0 up to progress.
     */
    public void animateProgress(int progress, int duration) {
        cancelAnimation();
        animator = ValueAnimator.ofInt(0, progress);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                if (lastAnimValue != value) {
                    lastAnimValue = value;
                    setCurrent(value);
                    if (progressListener != null) {
                        progressListener.onProgress(value);
                    }
                }
            }
        });
        animator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Insets by half the stroke width so the stroke, which is centred on the oval edge, stays
        // inside the view.
        RectF rect = new RectF(strokeWidth / 2, strokeWidth / 2, getWidth() - strokeWidth / 2, getHeight() - strokeWidth / 2);
        canvas.drawArc(rect, 0, 360, false, trackPaint);//未完成
        // Integer arithmetic happens before the float conversion: 33 of 100 gives 11880 / 100 =
        // 118 degrees, not 118.8. totalProgress must not be 0.
        float sweep = currentProgress * 360 / totalProgress;//根据当前进度计算出已完成角度
        canvas.drawArc(rect, startAngle, sweep, false, progressPaint);//已完成
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Uses the smaller of the two spec sizes for both sides, whatever the spec modes, so 300
        // by 200 becomes 200 by 200.
        int min = Math.min(widthSize, heightSize);
        setMeasuredDimension(min, min);
    }

    public void setCurrent(int current) {
        this.currentProgress = current;
        invalidate();
    }

    public int getCurrent() {
        return currentProgress;
    }

    /**
     * Does not invalidate; the new total shows on the next redraw, for example after the next
     * setCurrent.
     */
    public void setProgressTotal(int m) {
        this.totalProgress = m;
    }

    public void setOnAnimProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public interface ProgressListener {
        void onProgress(int value);
    }
}
