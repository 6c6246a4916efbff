/*
 * Builds a full-width strip whose height is EvenSildeScaleView.leftMargin and adds a new AdView
 * inside it. The ad is pushed up by that same height and made transparent, then started half a
 * second after attaching and stopped on detach. Like its sibling panels, it intercepts touches
 * only outside the Normal and Moved states and consumes every touch it receives.
 */
package com.jalvonex.supercarstore.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvonex.supercarstore.view.EvenSildeMoveTitleView.PanelState;

public class EvenSildeMoveAdvertisementView extends FrameLayout {

	private final static String TAG = EvenSildeMoveAdvertisementView.class.getSimpleName();

	private PanelState state = PanelState.Normal;
	private View adView;
	
	public EvenSildeMoveAdvertisementView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		ViewGroup.LayoutParams lp = getLayoutParams();
		int height = EvenSildeScaleView.leftMargin;
		lp.height = height;
		lp.width = LayoutParams.MATCH_PARENT;
		setLayoutParams(lp);
		
		setPadding(0, 0, 0, 0);
		
		adView = new AdView(this.getContext());
		LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		// A negative top margin equal to the strip height places the MATCH_PARENT ad wholly above
		// the strip; with a height of 150 the ad spans -150 to 0.
		lp2.topMargin = -height;
		lp2.gravity = Gravity.CENTER;
		adView.setAlpha(0);
		addView(adView, lp2);

		// The no-argument Handler binds to the calling thread's looper, which is the UI thread
		// here, so the delayed Runnable also runs there and may touch views.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initAd();
				startAd();
			}
		}, 500);
	}
	
	
    private void initAd() {
    	if(adView instanceof AdView){
			AdView ad = (AdView)adView;
		}
    }
	
    private void startAd() {
		if(adView instanceof AdView){
			((AdView)adView).start();
		}
	}
    
	private void stopAd() {
		if(adView instanceof AdView){
			((AdView)adView).stop();
		}
	}

    @Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopAd();
	}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	if(state == PanelState.Normal 
        		|| state == PanelState.Moved) {
    		return false;
        } 
    	else {
            return true;
        }
    }

	public EvenSildeMoveAdvertisementView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
		return true;
    }

}
