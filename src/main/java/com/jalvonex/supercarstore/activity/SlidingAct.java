/*
 * Wraps a subclass's layout in a sliding panel that can be dragged to close the screen, with a
 * cached bitmap shown behind it. setContentView inflates the given layout into the container,
 * wires the panel listener and edge size, and loads the bitmap named by the bitmap_id extra,
 * marking it in use; onDestroy clears that mark. As the panel slides, the background moves with a
 * parallax offset, and once the panel is fully open the activity finishes with no transition
 * animation.
 */
package com.jalvonex.supercarstore.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.view.slideLayout.SlidingLayout;

import cache.ImageCacheManager;

public class SlidingAct extends BaseFragAct implements SlidingLayout.PanelSlideListener{
	private SlidingLayout slidingLayout;
	private View backgroundView;
	/**
	 * Starting background shift of minus one third of the screen width, e.g. -360 px on a 1080 px
	 * wide screen.
	 */
	private float slideOffset;
	private String bitmapId;
	
	public SlidingAct(){
		super();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageCacheManager.getInstance().setInUse(bitmapId, false);
	}
	
	@Override
	public void setContentView(int layoutId) {
		// The frame layout replaces the requested one; the requested layout is inflated into the
		// container below.
		super.setContentView(R.layout.simple_sliding_act);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		LayoutInflater inflater = LayoutInflater.from(this);
		
		slideOffset = dm.widthPixels * (-1.0f / 3);
		
		backgroundView = findViewById(R.id.background);

		// Inflate the framework content
		FrameLayout container = (FrameLayout) findViewById(R.id.container);
		final FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
		container.addView(inflater.inflate(layoutId, null),
				containerParams);

		slidingLayout = (SlidingLayout) findViewById(R.id.sliding_layout);
		slidingLayout.setShadowResource(R.drawable.iphone_dropshdow);
		slidingLayout.setPanelSlideListener(this);
		// Converts 55 dp into pixels for the drag edge.
		slidingLayout.setEdgeSize((int) (55 * dm.density));

		Intent intent = getIntent();
		Bundle args = intent.getExtras();
		if (args != null) {
			bitmapId = args.getString("bitmap_id");
			if (bitmapId != null) {
				Bitmap bitmap = ImageCacheManager.getInstance().getBitmap(bitmapId);
				if (bitmap != null) {
					if (Build.VERSION.SDK_INT >= 16) {
						backgroundView.setBackground(new BitmapDrawable(bitmap));
					} else {
						backgroundView.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}
					// The bitmap is marked in use only when it was found; onDestroy clears the
					// mark.
					ImageCacheManager.getInstance().setInUse(bitmapId, true);
				}
			}
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
	}
	
	@TargetApi(11)
	@Override
	public void onPanelSlide(View panel, float slideOffset) {
		// Offsets of zero or less leave the background where it is.
		if (slideOffset <= 0.0f) {
			return;
		}
		
		if (slideOffset < 1.0f) {
			// Example: with a -360 px start, an offset of 0.5 moves the background to -180 px;
			// reaching 1 sets it to 0 and closes the screen.
			backgroundView.setTranslationX(this.slideOffset * (1.0f - slideOffset));
		} else {
			backgroundView.setTranslationX(0);
			this.finish();
			// Passing 0 for both animations closes the screen with no transition.
			overridePendingTransition(0, 0);
		}
	}
}
