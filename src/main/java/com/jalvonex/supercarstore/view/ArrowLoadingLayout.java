/*
 * Shows a pull indicator arrow in a FrameLayout that enters with a pull animation and leaves with
 * a reset animation, both loaded from resources picked by the pull mode. The layout listens to
 * those two animations itself: starting either one makes it visible, the reset one ends by hiding
 * it, and every end clears the running animation so isShowingArrow can fall back to visibility.
 * Only the arrow image turns 180 degrees and back, with two short rotations that keep their end
 * angle.
 */
package com.jalvonex.supercarstore.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.PullToRefreshBase.Mode;

/**
 * 下拉刷新箭头指示控件，通过进入/退出动画显示或隐藏，箭头可旋转180度。
 * 
 */
@SuppressLint("ViewConstructor")
public class ArrowLoadingLayout extends FrameLayout implements Animation.AnimationListener {

	/**
	 * Enter and exit animations run on the whole layout; the constructor registers this class as
	 * listener of both, and onAnimationEnd tells them apart by identity.
	 */
	private Animation pullAnimation;
	private Animation resetAnimation;
	private final Animation rotateForwardAnimation;
	private final Animation rotateBackwardAnimation;

	private ImageView arrowImage;

	public ArrowLoadingLayout(Context context, Mode mode) {
		super(context);

		arrowImage = new ImageView(context);
		Drawable arrowD = getResources().getDrawable(R.drawable.indicator_arrow);
		arrowImage.setImageDrawable(arrowD);

		// Add Arrow Drawable to FrameLayout
		int padding = getResources().getDimensionPixelSize(R.dimen.pull_header_padding);
		arrowImage.setPadding(padding, padding, padding, padding);
		addView(arrowImage);

		int pullAnimResId, resetAnimResId;
		switch (mode) {
			case PULL_FROM_END:
				pullAnimResId = R.anim.pull_arrow_rotate_up;
				setBackgroundResource(R.drawable.indicator_bg_bottom);
				resetAnimResId = R.anim.pull_arrow_reset_up;
				
				// Rotate Arrow
				arrowImage.setScaleType(ImageView.ScaleType.MATRIX);
				Matrix matrix = new Matrix();
				// With the MATRIX scale type the drawable is flipped around its own centre, so for
				// PULL_FROM_END the arrow points the other way before any rotation animation runs.
				matrix.setRotate(180, arrowD.getIntrinsicWidth() / 2f, arrowD.getIntrinsicHeight() / 2f);
				arrowImage.setImageMatrix(matrix);
				break;
			case PULL_FROM_START:
			default:
				pullAnimResId = R.anim.pull_arrow_rotate_down;
				setBackgroundResource(R.drawable.indicator_bg_top);
				resetAnimResId = R.anim.pull_arrow_reset_down;
				break;
		}
		
		pullAnimation = AnimationUtils.loadAnimation(context, pullAnimResId);
		pullAnimation.setAnimationListener(this);
		
		resetAnimation = AnimationUtils.loadAnimation(context, resetAnimResId);
		resetAnimation.setAnimationListener(this);
		
		// 初始化旋转动画
		LinearInterpolator interpolator = new LinearInterpolator();
		// Forward turns 0 to -180 around the image centre and backward returns -180 to 0, each in
		// 150 ms; fill-after keeps the image at the end angle until another animation or
		// clearAnimation replaces it.
		rotateForwardAnimation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateForwardAnimation.setInterpolator(interpolator);
		rotateForwardAnimation.setDuration(150);
		rotateForwardAnimation.setFillAfter(true);
		
		rotateBackwardAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateBackwardAnimation.setInterpolator(interpolator);
		rotateBackwardAnimation.setDuration(150);
		rotateBackwardAnimation.setFillAfter(true);
	}

	/** 复位动画 */
	public void startResetAnimation() {
		startAnimation(resetAnimation);
	}
	
	/** 箭头是否处于显示状态 */
	public final boolean isShowingArrow() {
		boolean result = true;
		Animation currentAnimation = getAnimation();
		
		// While an animation runs, only the pull animation counts as showing, so a running reset
		// reports false even though the view is still visible.
		if (null != currentAnimation) { // 当前动画不为空
			result = pullAnimation == currentAnimation; // 当前动画为pull动画
		} else { // 当前动画为空
			result = getVisibility() == View.VISIBLE; // 根据View可见性确定
		}
		
		return result;
	}
	
	/** 箭头转回0度 */
	public void rotateArrowBack() {
		arrowImage.startAnimation(rotateBackwardAnimation);
	}
	
	/** 旋转箭头180度 */
	public void rotateArrowForward() {
		arrowImage.startAnimation(rotateForwardAnimation);
	}

	/** 显示pull动画 */
	public void showPullAnimation() {
		// Drops any kept rotation so the arrow enters unrotated.
		arrowImage.clearAnimation();
		startAnimation(pullAnimation);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == resetAnimation) {
			arrowImage.clearAnimation();
			setVisibility(View.GONE);
		} else if (animation == pullAnimation) {
			setVisibility(View.VISIBLE);
		}
		// Clearing lets getAnimation return null afterwards, so isShowingArrow reads the
		// visibility set just above.
		clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Also makes the reset animation visible, since the layout is GONE after an earlier reset
		// has ended.
		setVisibility(View.VISIBLE);
	}
}
