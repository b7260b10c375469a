// Stand-in for NineOldAndroids' ViewPropertyAnimator (com.nineoldandroids.view) in the form the
// tree's copy animation.ViewAnimatorImpl extends: it has rotationZ/translationZ and no x/y, so the
// library's own abstract class (served, with x/y and without the Z members) cannot be its parent.
package animation;

import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;

/**
 * Animates a view's properties; each call queues one property and returns this so calls chain.
 */
public abstract class ViewAnimator {

	public abstract ViewAnimator setDuration(long duration);

	public abstract long getDuration();

	public abstract long getStartDelay();

	public abstract ViewAnimator setStartDelay(long startDelay);

	public abstract ViewAnimator setInterpolator(Interpolator interpolator);

	public abstract ViewAnimator setListener(Animator.AnimatorListener listener);

	public abstract void start();

	public abstract void cancel();

	public abstract ViewAnimator translationX(float value);

	public abstract ViewAnimator translationXBy(float value);

	public abstract ViewAnimator translationY(float value);

	public abstract ViewAnimator translationYBy(float value);

	public abstract ViewAnimator translationZ(float value);

	public abstract ViewAnimator translationZBy(float value);

	public abstract ViewAnimator rotation(float value);

	public abstract ViewAnimator rotationBy(float value);

	public abstract ViewAnimator rotationX(float value);

	public abstract ViewAnimator rotationXBy(float value);

	public abstract ViewAnimator rotationY(float value);

	public abstract ViewAnimator rotationYBy(float value);

	public abstract ViewAnimator rotationZ(float value);

	public abstract ViewAnimator rotationZBy(float value);

	public abstract ViewAnimator scaleX(float value);

	public abstract ViewAnimator scaleXBy(float value);

	public abstract ViewAnimator scaleY(float value);

	public abstract ViewAnimator scaleYBy(float value);

	public abstract ViewAnimator alpha(float value);

	public abstract ViewAnimator alphaBy(float value);
}
