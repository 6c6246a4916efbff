/*
 * RelativeLayout that pages through images in a ViewPager, loading each URL with Universal Image
 * Loader. Both constructors call initPager, which at that point only creates a pager and returns.
 * setImageUrls stores the list and calls initPager again, which inflates a page per URL, wraps the
 * pages in a ViewPagerAdapter and adds the pager as a child.
 */
package com.jalvonex.supercarstore.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.ui.widget.ViewPagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvonex.supercarstore.R;

import java.util.ArrayList;
import java.util.List;

public class PictureBrowserView extends RelativeLayout{
    ViewPager viewPager;
    ViewPagerAdapter pagerAdapter;
    List<View> pageViews = new ArrayList<View>();
    List<String> imageUrls;
    Context context;

	public PictureBrowserView(Context context,AttributeSet attrs) {
		super(context,attrs);
        initPager(context);
	}

    public PictureBrowserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPager(context);
    }

    public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {

        }
    };

    /**
     * Builds one page per URL and adds the pager, which the constructors cannot do before the
     * URLs are given.
     */
    public void setImageUrls(List<String> imageUrls)
    {
        this.imageUrls = imageUrls;
        initPager(context);
    }

    private void initPager(Context context)
    {
        this.context = context;
        // A new ViewPager replaces the field on every call, even when no URLs are set.
        viewPager = new ViewPager(context);
        // With a null list, it returns before anything is added, so the view keeps no pager child.
        if (imageUrls == null)
            return;

        for (String imageUrl : imageUrls)
        {
            // Each page is inflated without a parent; the adapter hands these views to the pager.
            View view = LayoutInflater.from(context).inflate(R.layout.page_item, null);
            ImageView imgView = (ImageView) view.findViewById(R.id.page_item_pic);
            // displayImage loads asynchronously and fills imgView once the image is ready.
            ImageLoader.getInstance().displayImage(imageUrl, imgView);
            pageViews.add(view);
        }
        pagerAdapter = new ViewPagerAdapter(context,pageViews);
        viewPager.setAdapter(pagerAdapter);

        // Adding the pager is the last step, after its adapter is in place.
        addView(viewPager);
    }
}
