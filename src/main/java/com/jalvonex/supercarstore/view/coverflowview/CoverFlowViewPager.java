/*
 * Wraps a ViewPager in a RelativeLayout. The constructor inflates the pager layout, then builds a
 * BillNavigator adapter from the shared pageViews list and installs it as both the pager's adapter
 * and its page change listener. The adapter reports page indexes back to this view, and
 * onPageSelected relays them onward.
 */
package com.jalvonex.supercarstore.view.coverflowview;

import coverflow.BillNavigator;
import coverflow.OnPageIndexListener;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvonex.supercarstore.R;

import java.util.ArrayList;
import java.util.List;

public class CoverFlowViewPager extends RelativeLayout
implements OnPageIndexListener
{
	private ViewPager viewPager;
	private BillNavigator adapter;
	private OnPageIndexListener pageChangeListener;
	private List<View> pageViews;
	
	public CoverFlowViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		pageViews=new ArrayList<View>();
		inflate(context,R.layout.layout_coverflow_viewpager, this);
		viewPager = (ViewPager) findViewById(R.id.vp_main);
        setupViewPager();
	}
	   
    private void setupViewPager()
    {
        adapter = new BillNavigator(pageViews, getContext());
        adapter.setOnPageIndexListener(this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(adapter);
        // Keeps up to five pages on each side of the current one attached, so nearby pages are not
        // rebuilt while the user flips through them.
        viewPager.setOffscreenPageLimit(5);
        // forward touches on the whole view to the pager
        this.setOnTouchListener(new OnTouchListener()
        {
            public boolean onTouch(View view, MotionEvent motionevent)
            {
                return viewPager.dispatchTouchEvent(motionevent);
            }
        });
    }

	@Override
	public void onPageSelected(int position) {
		// A listener is optional; without one the selected index is dropped.
		if(this.pageChangeListener!=null){
			this.pageChangeListener.onPageSelected(position);
		}
	}
}
