// Stand-in for NineOldAndroids' AnimatorProxy (com.nineoldandroids.view.animation) as the tree's
// copy animation.ViewAnimatorImpl uses it: a per-view handle with getters and setters. The plain
// properties go through the library's com.nineoldandroids.view.ViewHelper; translationZ and
// rotationZ, which the library lacks, go to the view itself (rotationZ is the view's rotation,
// which turns about the Z axis).
package proxy;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Each getter and setter looks the view up through a weak reference. Once the view is collected,
 * setters do nothing and getters give a neutral value: 1 for scale and alpha, 0 otherwise. Each
 * wrap call builds a new handle, unlike the library's AnimatorProxy.wrap, which keeps one proxy
 * per view.
 */
public final class ViewHelper {
	private final WeakReference<View> viewRef;

	private ViewHelper(View view) {
		viewRef = new WeakReference<View>(view);
	}

	public static ViewHelper wrap(View view) {
		return new ViewHelper(view);
	}

	public float getTranslationX() {
		View v = viewRef.get();
		return v == null ? 0f : com.nineoldandroids.view.ViewHelper.getTranslationX(v);
	}

	public void setTranslationX(float value) {
		View v = viewRef.get();
		if (v != null) com.nineoldandroids.view.ViewHelper.setTranslationX(v, value);
	}

	public float getTranslationY() {
		View v = viewRef.get();
		return v == null ? 0f : com.nineoldandroids.view.ViewHelper.getTranslationY(v);
	}

	public void setTranslationY(float value) {
		View v = viewRef.get();
		if (v != null) com.nineoldandroids.view.ViewHelper.setTranslationY(v, value);
	}

	public float getTranslationZ() {
		View v = viewRef.get();
		return v == null ? 0f : v.getTranslationZ();
	}

	public void setTranslationZ(float value) {
		View v = viewRef.get();
		if (v != null) v.setTranslationZ(value);
	}

	public float getScaleX() {
		View v = viewRef.get();
		return v == null ? 1f : com.nineoldandroids.view.ViewHelper.getScaleX(v);
	}

	public void setScaleX(float value) {
		View v = viewRef.get();
		if (v != null) com.nineoldandroids.view.ViewHelper.setScaleX(v, value);
	}

	public float getScaleY() {
		View v = viewRef.get();
		return v == null ? 1f : com.nineoldandroids.view.ViewHelper.getScaleY(v);
	}

	public void setScaleY(float value) {
		View v = viewRef.get();
		if (v != null) com.nineoldandroids.view.ViewHelper.setScaleY(v, value);
	}

	public float getRotation() {
		View v = viewRef.get();
		return v == null ? 0f : com.nineoldandroids.view.ViewHelper.getRotation(v);
	}

	public void setRotation(float value) {
		View v = viewRef.get();
		if (v != null) com.nineoldandroids.view.ViewHelper.setRotation(v, value);
	}

	public float getRotationX() {
		View v = viewRef.get();
		return v == null ? 0f : com.nineoldandroids.view.ViewHelper.getRotationX(v);
	}

	public void setRotationX(float value) {
		View v = viewRef.get();
		if (v != null) com.nineoldandroids.view.ViewHelper.setRotationX(v, value);
	}

	public float getRotationY() {
		View v = viewRef.get();
		return v == null ? 0f : com.nineoldandroids.view.ViewHelper.getRotationY(v);
	}

	public void setRotationY(float value) {
		View v = viewRef.get();
		if (v != null) com.nineoldandroids.view.ViewHelper.setRotationY(v, value);
	}

	public float getRotationZ() {
		View v = viewRef.get();
		return v == null ? 0f : v.getRotation();
	}

	public void setRotationZ(float value) {
		View v = viewRef.get();
		if (v != null) v.setRotation(value);
	}

	public float getAlpha() {
		View v = viewRef.get();
		return v == null ? 1f : com.nineoldandroids.view.ViewHelper.getAlpha(v);
	}

	public void setAlpha(float value) {
		View v = viewRef.get();
		if (v != null) com.nineoldandroids.view.ViewHelper.setAlpha(v, value);
	}
}
