package app.shop;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

/**
 * Image span that centers its drawable on the middle of the text instead of resting it on the
 * baseline.
 */
public class CenteredImageSpan2 extends ImageSpan {
	// Cached weak reference to the drawable used while drawing
	public WeakReference<Drawable> mDrawableRef;
	public Drawable drawable = null;

	public CenteredImageSpan2(Drawable drawable, int verticalAlignment) {
		super(drawable, verticalAlignment);
		this.drawable = drawable;
	}

	/**
	 * Returns the cached drawable, caching the span's drawable again when the reference has been cleared.
	 */
	public final Drawable resolveDrawable() {
		// Returns null only when the cached reference yields nothing and the drawable field is
		// null as well.
		Drawable drawable = null;
		if (mDrawableRef != null) {
			drawable = mDrawableRef.get();
		}
		if (drawable == null) {
			if (this.drawable != null) {
				mDrawableRef = new WeakReference<Drawable>(this.drawable);
				drawable = this.drawable;
			}
		}
		return drawable;
	}

	/**
	 * Draws the drawable so that its vertical center lines up with the center of the text.
	 */
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable d = resolveDrawable();
		// Save and restore keep the translation from affecting later drawing on this canvas.
		canvas.save();
		// Move from the baseline to the text center, then up by half the drawable height
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// Example: ascent -20, descent 5, drawable height 30 gives y + (5 - 12) - 15 = y - 22.
		int transY = y + (fm.descent - (fm.descent - fm.ascent) / 2) - (d.getBounds().bottom - d.getBounds().top) / 2;
		canvas.translate(x, transY);
		d.draw(canvas);
		canvas.restore();

	}

	// Centers the line metrics around the middle of the text so the drawable fits vertically
	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable d = drawable;// Uses the field directly rather than resolveDrawable()
		if (d != null) {
			Rect rect = d.getBounds();
			if (fm != null) {
				Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
				int fontHeight = (fontMetricsInt.descent - fontMetricsInt.ascent);
				int drHeight = rect.bottom - rect.top;
				int centerY = fontMetricsInt.ascent + fontHeight / 2;
				// Example: ascent -20, descent 5, drawable height 30 gives centerY -8, so ascent
				// -23 and descent 7.
				fm.ascent = centerY - drHeight / 2;
				fm.top = fm.ascent;
				fm.bottom = centerY + drHeight / 2;
				fm.descent = centerY + drHeight / 2;
			}
			// Width is bounds.right, which equals the drawable width only when its bounds start at
			// left 0.
			return rect.right;
		}
		// No drawable: zero width, and the line metrics are left unchanged.
		return 0;
	}
}
