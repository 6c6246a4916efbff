/*
 * Pages a fixed list of prebuilt views in a ViewPager. Each page's key is the view itself, which
 * is added to the container when instantiated and removed again when destroyed.
 */
package app.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
    private Context context;
    private List<View> views;

    public ViewPagerAdapter(Context context, List<View> views) {
        this.context = context;
        // The list is kept by reference, so later changes to it show up in getCount; PagerAdapter
        // requires notifyDataSetChanged after such changes.
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(this.views.get(position));
    }

    @Override
    public int getCount() {
        return this.views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        this.views.get(position).getWidth();
        // A view can have only one parent, so each view must appear once in the list and be
        // removed before it is added again, as destroyItem does.
        container.addView(this.views.get(position));
        container.getHeight();
        return this.views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }
}
