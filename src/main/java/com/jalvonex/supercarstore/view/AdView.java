/*
 * Shows a list of ads as swipeable image pages over a row of dots, with a spinner shown until the
 * list arrives. setAdList replaces the list, rebuilds the pages and dots and returns to the first
 * page. Page changes, whether by swipe or by the auto-play runnable, recolour the dots.
 * startAutoPlay and stopAutoPlay share the playing flag with the runnable, which reposts itself
 * only while the flag is set. Taps open an ad only after setAdList has supplied the activity.
 */
package com.jalvonex.supercarstore.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.model.AdDetail;
import com.jalvonex.supercarstore.model.WebDetail;

import java.util.ArrayList;

/**
 * The banner: the ads' images in a pager that turns to the next one every few seconds while
 * playing, with a dot per ad. Tapping an ad that has a detail address opens it in the ad web
 * view as a banner click.
 */
public class AdView extends FrameLayout {
    private static final long PLAY_INTERVAL = 4000;

    private final ViewPager pager;
    private final LinearLayout dots;
    private final ProgressBar loading;
    /**
     * ads is the adapter's data, so change it only together with notifyDataSetChanged, as
     * setAdList does.
     */
    private final ArrayList<AdDetail> ads = new ArrayList<AdDetail>();
    private FragmentActivity activity;
    private boolean playing;

    /**
     * Each run turns one page and schedules the next. With three ads, page 2 wraps to (2 + 1) % 3
     * = 0. With one ad or none, or once playing is cleared, it stops rescheduling.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (playing && ads.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % ads.size());
                postDelayed(this, PLAY_INTERVAL);
            }
        }
    };

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(new AdPagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        // The dots sit over the bottom centre of the pager; the spinner is added last, so it is
        // drawn above both.
        addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        loading = new ProgressBar(context);
        loading.setVisibility(View.GONE);
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    public void setAdList(FragmentActivity activity, ArrayList<AdDetail> adList) {
        this.activity = activity;
        ads.clear();
        // The elements are copied into ads, so later changes to the adList passed in do not reach
        // the pager.
        ads.addAll(adList);
        loading.setVisibility(View.GONE);
        pager.getAdapter().notifyDataSetChanged();
        dots.removeAllViews();
        // Each dot is 6dp across, with half a dot of space on each side and a whole dot above and
        // below.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < ads.size(); i++) {
            View dot = new View(getContext());
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            dot.setBackground(shape);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, size, size / 2, size);
            dots.addView(dot, lp);
        }
        // Goes to the first page without animation. updateDots is also called directly, because
        // selecting the page the pager is already on may report no change.
        pager.setCurrentItem(0, false);
        updateDots(0);
    }

    private void updateDots(int selected) {
        // The cast holds because setAdList gives every dot a GradientDrawable background; the
        // selected dot turns white and the rest grey.
        for (int i = 0; i < dots.getChildCount(); i++) {
            ((GradientDrawable) dots.getChildAt(i).getBackground()).setColor(i == selected ? Color.WHITE : Color.GRAY);
        }
    }

    public void startAutoPlay() {
        // Clearing any pending run first keeps repeated starts from running two timers at once.
        stopAutoPlay();
        playing = true;
        postDelayed(next, PLAY_INTERVAL);
    }

    public void stopAutoPlay() {
        playing = false;
        removeCallbacks(next);
    }

    public void start() {
        startAutoPlay();
    }

    public void stop() {
        stopAutoPlay();
    }

    private void open(AdDetail ad) {
        // Nothing opens before setAdList has stored an activity, or for an ad without a detail
        // address.
        if (activity == null || TextUtils.isEmpty(ad.detailURL)) {
            return;
        }
        WebDetail webDetail = new WebDetail();
        webDetail.title = ad.title;
        webDetail.imgURL = ad.imgURL;
        webDetail.detailURL = ad.detailURL;
        webDetail.shareText = ad.shareText;
        // Sharing is offered only when the ad has share text.
        webDetail.isShare = !TextUtils.isEmpty(ad.shareText);
        webDetail.adNodeId = ad.adNodeId;
        ActivityNavigator.openAdWebView(activity, webDetail, true);
    }

    private class AdPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return ads.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final AdDetail ad = ads.get(position);
            RemoteImageView image = new RemoteImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.loadUrl(ad.imgURL);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(ad);
                }
            });
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged,
            // so a new list replaces the images already shown.
            return POSITION_NONE;
        }
    }
}
