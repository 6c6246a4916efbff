/*
 * Serves a fixed list of ready-made views as ViewPager pages. When it is also set as the pager's
 * page-change listener, it passes the selected index on to an OnPageIndexListener. instantiateItem
 * adds the view at that position to the container and returns the view itself as the page key,
 * which is why isViewFromObject compares by identity. destroyItem removes that view again. The
 * list is kept as passed in, so a change to it needs notifyDataSetChanged.
 */
package coverflow;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages through a list of views and tells its listener which one is selected.
 */
public class BillNavigator extends PagerAdapter implements ViewPager.OnPageChangeListener {
    private final List<View> views;
    private OnPageIndexListener onPageIndexListener;

    public BillNavigator(List<View> views, Context context) {
        this.views = views;
    }

    public void setOnPageIndexListener(OnPageIndexListener listener) {
        onPageIndexListener = listener;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The listener is optional; without one, page selections go nowhere.
        if (onPageIndexListener != null) {
            onPageIndexListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
