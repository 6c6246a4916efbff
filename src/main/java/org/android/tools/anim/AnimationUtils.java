/*
 * Builds Android view animations in two ways. The static Once methods each return a standalone
 * animation that is already configured. create() instead returns a builder that owns one
 * AnimationSet. Its add, scale and translate methods append child animations and return the
 * builder for chaining. The setters then adjust the set, and start runs it on a view. Call
 * setRepeatCount only after the children are added, because it changes just the animations already
 * in the set.
 */
package org.android.tools.anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationUtils {
	/**
	 * Created with shareInterpolator true, so the children follow the set's interpolator rather
	 * than their own.
	 */
	AnimationSet animationSet;
	
	/**
	 * Only create() calls this. Fill-after is on by default, so the view keeps its final
	 * transformed state when the set ends.
	 */
	private AnimationUtils() {
		animationSet = new AnimationSet(true);
		animationSet.setFillAfter(true);
		animationSet.setFillEnabled(true);
	}
	/**
	 *快速,方便建立一次性的AlphaAnimation
	 */
	public static AlphaAnimation alphaOnce(float fromAlpha, float toAlpha,
			long durationMillis, int repeatCount) {
		AlphaAnimation alpha = new AlphaAnimation(fromAlpha, toAlpha);
		alpha.setDuration(durationMillis);
		alpha.setRepeatCount(repeatCount);
		return alpha;
	}

	/**
	 * 动画工厂,支持链式调用
	 */
	public static AnimationUtils create() {
		return new AnimationUtils();
	}

	/**
	 * 
	 * 快速,方便建立一次性的RotateAnimation
	 */
	public static RotateAnimation rotateOnce(float fromDegrees,
			float toDegrees, int pivotXType, float pivotXValue, int pivotYType,
			float pivotYValue, long durationMillis, int repeatCount,
			AnimationListener listener) {
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
				pivotXType, pivotXValue, pivotYType, pivotYValue);
		rotate.setDuration(durationMillis);
		rotate.setRepeatCount(repeatCount);
		rotate.setAnimationListener(listener);
		return rotate;
	}

	/**
	 * The pivot is the view's own centre, at 0.5 of its width and height. For example, scaling 1
	 * to 2 on a 100px view grows it evenly around (50, 50).
	 */
	public static ScaleAnimation scaleOnce(float fromX, float toX, float fromY,
			float toY, long durationMillis, int repeatCount) {
		ScaleAnimation go = new ScaleAnimation(fromX, toX, fromY, toY,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		go.setDuration(durationMillis);
		go.setRepeatCount(repeatCount);
		return go;
	}

	/**
	 * 快速,方便建立一次性的TranslateAnimation
	 */
	public static TranslateAnimation translateOnce(float fromXDelta,
			float toXDelta, float fromYDelta, float toYDelta,
			long durationMillis, boolean fillAfter, AnimationListener listener) {
		// No repeat count is set here. The deltas are absolute pixels and the motion is linear, so
		// a 200px move over 1000ms advances 0.2px per millisecond.
		TranslateAnimation go = new TranslateAnimation(fromXDelta, toXDelta,
				fromYDelta, toYDelta);
		go.setDuration(durationMillis);
		go.setAnimationListener(listener);
		go.setFillAfter(fillAfter);
		go.setInterpolator(new LinearInterpolator());
		return go;
	}

	public AnimationUtils addAlpha(float fromAlpha, float toAlpha,
			long durationMillis, int repeatCount) {
		AlphaAnimation alpha = new AlphaAnimation(fromAlpha, toAlpha);
		alpha.setDuration(durationMillis);
		alpha.setRepeatCount(repeatCount);
		animationSet.addAnimation(alpha);
		return this;
	}

	public AnimationUtils addRotate(float fromDegrees, float toDegrees,
			int pivotXType, float pivotXValue, int pivotYType,
			float pivotYValue, long durationMillis, int repeatCount) {
		// No listener is passed here; callers observe the whole set through the listener given to
		// start.
		RotateAnimation rotate = rotateOnce(fromDegrees, toDegrees,
				pivotXType, pivotXValue, pivotYType, pivotYValue,
				durationMillis, repeatCount, null);
		animationSet.addAnimation(rotate);
		return this;
	}

	/**
	 * 可添加多个AlphaAnimation,RotateAnimation,ScaleAnimation
	 */
	public AnimationUtils scale(float fromX, float toX, float fromY, float toY,
			long durationMillis, int repeatCount) {
		// The pivot is the view's centre, as in scaleOnce.
		ScaleAnimation go = new ScaleAnimation(fromX, toX, fromY, toY,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		go.setDuration(durationMillis);
		go.setRepeatCount(repeatCount);
		animationSet.addAnimation(go);
		return this;
	}

	public void setFillAfter(boolean fillAfter) {
		animationSet.setFillAfter(fillAfter);
	}

	public void setFillEnabled(boolean fillEnabled) {
		animationSet.setFillEnabled(fillEnabled);
	}

	/**
	 * This changes only the children added so far. Children added afterwards keep the repeat count
	 * they were given.
	 */
	public void setRepeatCount(int repeatCount) {
		for (Animation animation : animationSet.getAnimations()) {
			animation.setRepeatCount(repeatCount);
		}
	}

	public void setRepeatMode(int repeatMode) {
		animationSet.setRepeatMode(repeatMode);
	}

	/**
	 * AnimationUtils 是链式注册的动画,只可调用一次
	 * 
	 * @param v
	 *            需要动画的view
	 */
	public void start(View v, AnimationListener listener) {
		// The set has one listener, so this replaces any listener set earlier; the view then runs
		// the whole set.
		animationSet.setAnimationListener(listener);
		v.startAnimation(animationSet);
	}

	/**
	 * 可添加多个AlphaAnimation,RotateAnimation,ScaleAnimation
	 */
	public AnimationUtils translate(float fromXDelta, float toXDelta,
			float fromYDelta, float toYDelta, long durationMillis,
			int repeatCount) {
		// Unlike translateOnce, the timing curve comes from the set because the set shares its
		// interpolator.
		TranslateAnimation go = new TranslateAnimation(fromXDelta, toXDelta,
				fromYDelta, toYDelta);
		go.setDuration(durationMillis);
		go.setRepeatCount(repeatCount);
		animationSet.addAnimation(go);
		return this;
	}

}
