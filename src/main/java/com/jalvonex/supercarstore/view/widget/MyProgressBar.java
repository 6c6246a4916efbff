/*
 * Compound view that inflates progressbar_layout into itself and keeps its text view. It sets and
 * immediately starts the frame animation in its image view, so the spinner runs from construction
 * on.
 */
package com.jalvonex.supercarstore.view.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;

public class MyProgressBar extends LinearLayout {
	private TextView tv;

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.progressbar_layout, this,
				true);
		tv = (TextView) this.findViewById(R.id.tv);
		ImageView iv = (ImageView) this.findViewById(R.id.iv);
		iv.setImageResource(R.drawable.progress_animation);
		// The cast needs progress_animation to be an animation-list drawable.
		AnimationDrawable ad = (AnimationDrawable) (iv.getDrawable());
		ad.start();
	}
}
