/*
 * Drives the image of a pull loading layout: it sits at a base angle set by mode and scroll
 * orientation, flips by 180 degrees on release, flips back when the state returns to
 * pull-to-refresh, and gives way to the progress view while refreshing. The fields mMode,
 * mScrollDirection, mHeaderImage and mHeaderProgress and the Impl hooks come from LoadingLayout.
 */
package com.jalvonex.supercarstore.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.PullToRefreshBase.Mode;
import com.jalvonex.supercarstore.view.PullToRefreshBase.Orientation;

/**
 * 下拉刷新加载控件，带有一个图片和一个进度指示器。
 * 释放时图片旋转180度，下拉时转回，等待加载时显示一个刷新指示器。
 *
 */
@SuppressLint("ViewConstructor")
public class RotateLoadingLayout extends LoadingLayout {
	
    private final Animation releaseAnimation;
    private final Animation resetAnimation;

    public RotateLoadingLayout(Context context, Mode mode, Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
        // Pulling from start flips by -180 and any other mode by +180; release goes from 0 to that
        // angle and reset comes back from it, both in 150 ms with fill-after so the flipped image
        // stays flipped.
        int angle = mode == Mode.PULL_FROM_START ? -180 : 180;
        float toDegrees = angle;
        float fromDegrees = angle;
        Interpolator interpolator = ANIMATION_INTERPOLATOR;

        releaseAnimation = new RotateAnimation(0, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        releaseAnimation.setInterpolator(interpolator);
        releaseAnimation.setDuration(150);
        releaseAnimation.setFillAfter(true);
        
        resetAnimation = new RotateAnimation(fromDegrees, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        resetAnimation.setInterpolator(interpolator);
        resetAnimation.setDuration(150);
        resetAnimation.setFillAfter(true);
       
    }

    /**
     * Base angle of the image: vertical start 0, vertical end 180, horizontal start 270,
     * horizontal end 90; any other mode keeps 0.
     */
    private float getRotationAngle() {
        float angle = 0;
        switch (mMode) {
            case PULL_FROM_END:
                angle = mScrollDirection == Orientation.HORIZONTAL ? 90 : 180;
                break;
            case PULL_FROM_START:
                angle = mScrollDirection == Orientation.HORIZONTAL ? 270 : 0;
                break;
        }
        return angle;
    }

	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.default_ptr_flip;
	}

	@Override
	protected void onLoadingDrawableSet(Drawable imageDrawable) {
		if (null != imageDrawable) {
            final int dHeight = imageDrawable.getIntrinsicHeight();
            final int dWidth = imageDrawable.getIntrinsicWidth();

            final ViewGroup.LayoutParams lp = mHeaderImage.getLayoutParams();
            // The image view becomes a square of the larger side, so a turn of 90 or 270 still
            // fits; a 40x20 drawable gives a 40x40 box.
            lp.width = lp.height = Math.max(dHeight, dWidth);
            // Set the new layout params
            mHeaderImage.requestLayout();

            /*
			 * Set the ScaleType to Matrix, so we can set the rotation and
			 * pivots of the matrix
			 */
            mHeaderImage.setScaleType(ImageView.ScaleType.MATRIX);

            // Finally update the matrix
			Matrix matrix = new Matrix();
            // Translate first to centre the drawable in the square, then rotate about the square's
            // centre; for the 40x20 case that is a shift of (0, 10) and a pivot at (20, 20).
            matrix.postTranslate((lp.width - dWidth) / 2f, (lp.height - dHeight) / 2f);
            matrix.postRotate(getRotationAngle(), lp.width / 2f, lp.height / 2f);
            mHeaderImage.setImageMatrix(matrix);
        }
	}

	@Override
	protected void onPullImpl(float scaleOfLayout) {
		
	}

	@Override
	protected void pullToRefreshImpl() {
		// Only start reset Animation, we've previously show the rotate anim
		if (releaseAnimation == mHeaderImage.getAnimation()) {
			mHeaderImage.startAnimation(resetAnimation);
		}
	}

	@Override
	protected void refreshingImpl() {
		// Clearing drops the fill-after angle before the image is hidden behind the progress
		// indicator.
		mHeaderImage.clearAnimation();
		mHeaderImage.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
	}

	@Override
	protected void releaseToRefreshImpl() {
		mHeaderImage.startAnimation(releaseAnimation);
	}

	@Override
	protected void resetImpl() {
		mHeaderImage.clearAnimation();
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderImage.setVisibility(View.VISIBLE);
	}

}
