package animation;

import android.view.View;
import android.view.animation.Interpolator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import proxy.ViewHelper;

/**
 * Queues property changes and runs each batch on one animator that writes every property in it on
 * each frame. The view is held weakly, so every view access checks for null.
 */
public class ViewAnimatorImpl extends ViewAnimator {
	private final WeakReference<View> viewRef;
	private final ViewHelper viewHelper;
	private static final int NONE = 0;
	/**
	 * Each property is a distinct bit so several can be OR-ed into one mask. Lookups on a single
	 * property compare the whole int, so pass one constant at a time.
	 */
	private static final int TRANSLATION_X = 0x0001;
	private static final int TRANSLATION_Y = 0x0002;
	private static final int TRANSLATION_Z = 0x0004;
	private static final int SCALE_X = 0x0008;
	private static final int SCALE_Y = 0x0010;
	private static final int ROTATION = 0x0020;
	private static final int ROTATION_X = 0x0040;
	private static final int ROTATION_Y = 0x0080;
	private static final int ALPHA = 0x0100;
	private static final int ROTATION_Z = 0x0200;
	private static final int ALL_PROPERTIES = 0x01ff;

	private boolean hasDuration = false;
	private long duration;
	private long startDelay = 0L;
	private boolean hasStartDelay = false;
	private Interpolator interpolator;
	private boolean hasInterpolator = false;
	private Animator.AnimatorListener listener = null;
	private AnimatorEventProxy internalListener = new AnimatorEventProxy();
	private ArrayList<PropertyUpdate> pendingProperties = new ArrayList<PropertyUpdate>();
	/**
	 * Posted to the view so that all property calls made before the next message-loop pass start
	 * together in one batch.
	 */
	private Runnable startRunnable = new Runnable() {
		@Override
		public void run() {

			ViewAnimatorImpl.this.runPending();
		}
	};
	/**
	 * The value at progress f is startValue + delta * f. For example, alpha from 0.2 to 1.0 gives
	 * startValue 0.2 and delta 0.8, so f = 0.5 yields 0.6.
	 */
	private static class PropertyUpdate {
		public int property;
		public float startValue;
		public float delta;
		public PropertyUpdate(int property, float startValue, float delta) {
			this.property = property;
			this.startValue = startValue;
			this.delta = delta;
		}
	}
	/**
	 * One running batch: the mask holds the bits still owned by its animator, and the list holds
	 * the updates it applies.
	 */
	private static class PendingAnimation {
		public int propertyMask;
		public ArrayList<PropertyUpdate> properties;
		public PendingAnimation(int mask, ArrayList<PropertyUpdate> updates) {
			propertyMask = mask;
			properties = updates;
		}
		/**
		 * Takes a single property bit. It removes only the first matching update and clears that
		 * bit, and it returns false if the batch does not own the property.
		 */
		public boolean removeProperty(int propertyMask) {
			if ((this.propertyMask & propertyMask) != 0 &&
					properties != null) {
				int count = properties.size();
				for (int i = 0; i < count; ++i) {
					PropertyUpdate update = properties.get(i);
					if (update.property == propertyMask) {
						// Returning right after the removal keeps the stale count from being used
						// again.
						properties.remove(i);
						this.propertyMask &= ~propertyMask;
						return true;
					}
				}
			}
			return false;
		}

	}
	private HashMap<ValueAnimator, PendingAnimation> animators =
			new HashMap<ValueAnimator, PendingAnimation>();
	public ViewAnimatorImpl(View view) {
		viewRef = new WeakReference<View>(view);
		viewHelper = ViewHelper.wrap(view);
	}
	private float getPropertyValue(int property) {
		switch (property) {
		case TRANSLATION_X:
			return viewHelper.getTranslationX();
		case TRANSLATION_Y:
			return viewHelper.getTranslationY();
		case SCALE_X:
			return viewHelper.getScaleX();
		case SCALE_Y:
			return viewHelper.getScaleY();
		case ROTATION:
			return viewHelper.getRotation();
		case ROTATION_X:
			return viewHelper.getRotationX();
		case ROTATION_Y:
			return viewHelper.getRotationY();
		case ALPHA:
			return viewHelper.getAlpha();
		case ROTATION_Z:
			return viewHelper.getRotationZ();
		case TRANSLATION_Z:
			return viewHelper.getTranslationZ();
		}
		// An unknown property reads as 0.
		return 0.0f;
	}
	private void setPropertyValue(int property, float value) {
		switch (property) {
		case TRANSLATION_X:
			viewHelper.setTranslationX(value);
			break;
		case TRANSLATION_Y:
			viewHelper.setTranslationY(value);
			break;
		case SCALE_X:
			viewHelper.setScaleX(value);
			break;
		case SCALE_Y:
			viewHelper.setScaleY(value);
			break;
		case ROTATION:
			viewHelper.setRotation(value);
			break;
		case ROTATION_X:
			viewHelper.setRotationX(value);
			break;
		case ROTATION_Y:
			viewHelper.setRotationY(value);
			break;
		case ALPHA:
			viewHelper.setAlpha(value);
			break;
		case ROTATION_Z:
			viewHelper.setRotationZ(value);
			break;
		case TRANSLATION_Z:
			viewHelper.setTranslationZ(value);
			break;
		}
	}
	/**
	 * Only the animated fraction is used, so the animator's own value range does not matter.
	 */
	private void runPending() {

		// a single animator drives all properties queued so far
		ValueAnimator multiplexingAnimator = ValueAnimator.ofFloat(1f);
		// The batch keeps its own copy because pendingProperties is cleared and reused for the
		// next batch.
		ArrayList<PropertyUpdate> updates =
				(ArrayList<PropertyUpdate>)pendingProperties.clone();
		pendingProperties.clear();
		int count = updates.size();
		int propertyMask = NONE;
		for (int i = 0; i < count; ++i) {
			PropertyUpdate update = updates.get(i);
			propertyMask |= update.property;
		}
		PendingAnimation pendingAnimation =
				new PendingAnimation(propertyMask, updates);
		// Registered before start() because onAnimationUpdate looks the animator up in this map
		// and does not allow a missing entry.
		animators.put(multiplexingAnimator, pendingAnimation);
		multiplexingAnimator.addUpdateListener(internalListener);
		multiplexingAnimator.addListener(internalListener);
		// Only values set explicitly are applied; otherwise the animator keeps its own defaults.
		if (hasStartDelay) {
			multiplexingAnimator.setStartDelay(startDelay);
		}
		if (hasDuration) {
			multiplexingAnimator.setDuration(duration);
		}
		if (hasInterpolator) {
			multiplexingAnimator.setInterpolator(interpolator);
		}
		// Runs even when nothing is queued, giving an animator with an empty property list.
		multiplexingAnimator.start();
	}
	@Override
	public void cancel() {
		if (animators.size() > 0) {
			// Iterates over a copy because onAnimationEnd removes animators from the map, and
			// cancelling may lead there.
			HashMap<ValueAnimator, PendingAnimation> mapTmp =
					(HashMap<ValueAnimator, PendingAnimation>)animators.clone();
			Set<ValueAnimator> keys = mapTmp.keySet();
			for (ValueAnimator animator : keys) {
				animator.cancel();
			}
		}
		// Drops queued updates and the posted start, so nothing queued before cancel() starts
		// afterwards.
		pendingProperties.clear();
		View view = viewRef.get();
		if (view != null) {
			view.removeCallbacks(startRunnable);
		}
	}
	@Override
	public long getDuration() {
		if (hasDuration) {
			return duration;
		} else {
			// Without an explicit duration, the default of a fresh animator is reported.
			return new ValueAnimator().getDuration();
		}
	}
	@Override
	public long getStartDelay() {
		if (hasStartDelay) {
			return startDelay;
		}
		return 0L;
	}
	@Override
	public ViewAnimator setDuration(long duration) {
		// Zero is accepted; only negative values throw.
		if (duration < 0) {
			throw new IllegalArgumentException("Animators cannot have negative duration: " +
					duration);
		}
		hasDuration = true;
		this.duration = duration;
		return this;
	}
	@Override
	public ViewAnimator setInterpolator(Interpolator interpolator) {
		// Null is stored and applied as given once set.
		hasInterpolator = true;
		this.interpolator = interpolator;
		return this;
	}
	@Override
	public ViewAnimator setStartDelay(long startDelay) {
		// Zero is accepted; only negative values throw.
		if (startDelay < 0) {
			throw new IllegalArgumentException("Animators cannot have negative duration: " +
					startDelay);
		}
		hasStartDelay = true;
		this.startDelay = startDelay;
		return this;
	}
	@Override
	public void start() {
		// Starts the queued updates at once instead of waiting for the posted runnable.
		View view = viewRef.get();
		if (view != null) {
			view.removeCallbacks(startRunnable);
		}
		runPending();
	}
	private class AnimatorEventProxy implements Animator.AnimatorListener,
	ValueAnimator.AnimatorUpdateListener {
		@Override
		public void onAnimationStart(Animator animation) {
			if (listener != null) {
				listener.onAnimationStart(animation);
			}
		}
		@Override
		public void onAnimationEnd(Animator animation) {
			// The listener is told before the animator leaves the map.
			if (listener != null) {
				listener.onAnimationEnd(animation);
			}
			animators.remove(animation);
			// The listener is dropped once the last running batch ends, so later batches need
			// setListener again.
			if (animators.isEmpty()) {
				listener = null;
			}
		}
		@Override
		public void onAnimationCancel(Animator animation) {
			if (listener != null) {
				listener.onAnimationCancel(animation);
			}
		}
		@Override
		public void onAnimationRepeat(Animator animation) {
			if (listener != null) {
				listener.onAnimationRepeat(animation);
			}
		}
		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			float fraction = animation.getAnimatedFraction();
			// Every animator reaching here was put in the map by runPending before it started.
			PendingAnimation pendingAnimation = animators.get(animation);
			if ((pendingAnimation.propertyMask & ALL_PROPERTIES) != 0) {
				View view = viewRef.get();
				if (view != null) {
					view.invalidate();
				}
			}
			ArrayList<PropertyUpdate> updates =
					pendingAnimation.properties;
			if (updates != null) {
				int count = updates.size();
				for (int i = 0; i < count; ++i) {
					PropertyUpdate update = updates.get(i);
					float value = update.startValue + update.delta * fraction;
					setPropertyValue(update.property, value);
				}
			}
			View view = viewRef.get();
			if (view != null) {
				view.invalidate();
			}
		}
	}
	/**
	 * This method will offset the translationX property of the view
	 * by the given amount over the given duration.
	 *
	 * @param deltaTranslationX the amount to offset by
	 * @return this object
	 */
	@Override
	public ViewAnimator translationXBy(float deltaTranslationX) {
		animatePropertyBy(TRANSLATION_X, deltaTranslationX);
		return this;
	}
	/**
	 * This method will animate the translationX property of the view
	 * to the given value over the given duration.
	 *
	 * @param translationX the value to animate to
	 * @return this object
	 */
	@Override
	public ViewAnimator translationX(float translationX) {
		animateProperty(TRANSLATION_X, translationX);
		return this;
	}
	/**
	 * This method will offset the translationY property of the view
	 * by the given amount over the given duration.
	 *
	 * @param deltaTranslationY the amount to offset by
	 * @return this object
	 */
	@Override
	public ViewAnimator translationYBy(float deltaTranslationY) {
		animatePropertyBy(TRANSLATION_Y, deltaTranslationY);
		return this;
	}
	/**
	 * This method will animate the translationY property of the view
	 * to the given value over the given duration.
	 *
	 * @param translationY the value to animate to
	 * @return this object
	 */
	@Override
	public ViewAnimator translationY(float translationY) {
		animateProperty(TRANSLATION_Y, translationY);
		return this;
	}
	/**
	 * This method will offset the rotationY property of the view
	 * by the given amount over the given duration.
	 *
	 * @param deltaRotationY the amount to offset by
	 * @return this object
	 */
	@Override
	public ViewAnimator rotationYBy(float deltaRotationY) {
		animatePropertyBy(ROTATION_Y, deltaRotationY);
		return this;
	}
	/**
	 * This method will animate the rotationY property of the view
	 * to the given value over the given duration.
	 *
	 * @param rotationY the value to animate to
	 * @return this object
	 */
	@Override
	public ViewAnimator rotationY(float rotationY) {
		animateProperty(ROTATION_Y, rotationY);
		return this;
	}
	/**
	 * This method will offset the alpha property of the view
	 * by the given amount over the given duration.
	 *
	 * @param deltaAlpha the amount to offset by
	 * @return this object
	 */
	@Override
	public ViewAnimator alphaBy(float deltaAlpha) {
		animatePropertyBy(ALPHA, deltaAlpha);
		return this;
	}
	/**
	 * This method will animate the alpha property of the view
	 * to the given value over the given duration.
	 *
	 * @param alpha the value to animate to
	 * @return this object
	 */
	@Override
	public ViewAnimator alpha(float alpha) {
		animateProperty(ALPHA, alpha);
		return this;
	}
	/**
	 * This method will offset the rotationZ property of the view
	 * by the given amount over the given duration.
	 *
	 * @param deltaRotationZ the amount to offset by
	 * @return this object
	 */
	@Override
	public ViewAnimator rotationZBy(float deltaRotationZ) {
		animatePropertyBy(ROTATION_Z, deltaRotationZ);
		return this;
	}
	/**
	 * This method will animate the rotationZ property of the view
	 * to the given value over the given duration.
	 *
	 * @param rotationZ the value to animate to
	 * @return this object
	 */
	@Override
	public ViewAnimator rotationZ(float rotationZ) {
		animateProperty(ROTATION_Z, rotationZ);
		return this;
	}
	/**
	 * This method will offset the scaleY property of the view
	 * by the given amount over the given duration.
	 *
	 * @param deltaScaleY the amount to offset by
	 * @return this object
	 */
	@Override
	public ViewAnimator scaleYBy(float deltaScaleY) {
		animatePropertyBy(SCALE_Y, deltaScaleY);
		return this;
	}
	/**
	 * This method will animate the scaleY property of the view
	 * to the given value over the given duration.
	 *
	 * @param scaleY the value to animate to
	 * @return this object
	 */
	@Override
	public ViewAnimator scaleY(float scaleY) {
		animateProperty(SCALE_Y, scaleY);
		return this;
	}
	/**
	 * This method will offset the rotation property of the view
	 * by the given amount over the given duration.
	 *
	 * @param deltaRotation the amount to offset by
	 * @return this object
	 */
	@Override
	public ViewAnimator rotationBy(float deltaRotation) {
		animatePropertyBy(ROTATION, deltaRotation);
		return this;
	}
	/**
	 * This method will animate the rotation property of the view
	 * to the given value over the given duration.
	 *
	 * @param rotation the value to animate to
	 * @return this object
	 */
	@Override
	public ViewAnimator rotation(float rotation) {
		animateProperty(ROTATION, rotation);
		return this;
	}
	/**
	 * This method will offset the rotationX property of the view
	 * by the given amount over the given duration.
	 *
	 * @param deltaRotationX the amount to offset by
	 * @return this object
	 */
	@Override
	public ViewAnimator rotationXBy(float deltaRotationX) {
		animatePropertyBy(ROTATION_X, deltaRotationX);
		return this;
	}
	/**
	 * This method will animate the rotationX property of the view
	 * to the given value over the given duration.
	 *
	 * @param rotationX the value to animate to
	 * @return this object
	 */
	@Override
	public ViewAnimator rotationX(float rotationX) {
		animateProperty(ROTATION_X, rotationX);
		return this;
	}
	/**
	 * This method will offset the translationZ property of the view
	 * by the given amount over the given duration.
	 *
	 * @param deltaTranslationZ the amount to offset by
	 * @return this object
	 */
	@Override
	public ViewAnimator translationZBy(float deltaTranslationZ) {
		animatePropertyBy(TRANSLATION_Z, deltaTranslationZ);
		return this;
	}
	/**
	 * This method will animate the translationZ property of the view
	 * to the given value over the given duration.
	 *
	 * @param translationZ the value to animate to
	 * @return this object
	 */
	@Override
	public ViewAnimator translationZ(float translationZ) {
		animateProperty(TRANSLATION_Z, translationZ);
		return this;
	}
	/**
	 * This method will offset the scaleX property of the view
	 * by the given amount over the given duration.
	 *
	 * @param deltaScaleX the amount to offset by
	 * @return this object
	 */
	@Override
	public ViewAnimator scaleXBy(float deltaScaleX) {
		animatePropertyBy(SCALE_X, deltaScaleX);
		return this;
	}
	/**
	 * This method will animate the scaleX property of the view
	 * to the given value over the given duration.
	 *
	 * @param scaleX the value to animate to
	 * @return this object
	 */
	@Override
	public ViewAnimator scaleX(float scaleX) {
		animateProperty(SCALE_X, scaleX);
		return this;
	}
	@Override
	public ViewAnimator setListener(Animator.AnimatorListener listener) {
		this.listener = listener;
		return this;
	}
	private void animatePropertyBy(int property, float deltaValue) {
		// The offset is added to the value read now, not to the value when the batch starts.
		float currentValue = getPropertyValue(property);
		startPropertyAnimation(property, currentValue, deltaValue);
	}
	private void animateProperty(int property, float value) {
		float currentValue = getPropertyValue(property);
		// The delta is taken from the current value at queue time. For example, translationX 10
		// with target 50 gives delta 40.
		float delta = value - currentValue;
		startPropertyAnimation(property, currentValue, delta);
	}
	private void startPropertyAnimation(int property,
			float startValue, float delta) {
		// Takes the property away from any running batch so two animators never write it at once.
		// A batch left with no properties is cancelled.
		if (animators.size() > 0) {
			Set<ValueAnimator> animatorKeys = animators.keySet();
			ValueAnimator animToRemove = null;
			for (ValueAnimator anim : animatorKeys) {
				PendingAnimation pendingAnimation = animators.get(anim);
				if (pendingAnimation.removeProperty(property) &&
						(pendingAnimation.propertyMask == NONE)) {
					animToRemove = anim;
					break;
				}
			}
			if (animToRemove != null) {
				// Cancelled after the loop because cancelling can remove the animator from the map
				// being iterated.
				animToRemove.cancel();
			}
		}
		PropertyUpdate update = new PropertyUpdate(property, startValue, delta);
		pendingProperties.add(update);
		View view = viewRef.get();
		if (view != null) {
			// Removing before posting keeps a single pending start, which moves to the latest
			// call. If the view is gone, the update stays queued until start() or cancel().
			view.removeCallbacks(startRunnable);
			view.post(startRunnable);
		}
	}

}
