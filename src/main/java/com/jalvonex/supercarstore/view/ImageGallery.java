/*
 * Shows a horizontal strip of images loaded from URLs, with one dot per image beneath it, or a
 * placeholder image when the list is null or empty. setImageUrls chooses between the placeholder
 * and the strip. setImages then builds the dots, installs a fresh adapter and listeners, and
 * starts a timer. The selection listener stores the selected position in currentIndex and repaints
 * the dots. A Handler advances the selection every 5000 ms and reschedules itself, wrapping from
 * the last image back to the first, until stopAutoScroll removes the pending message. Clicks on an
 * image are forwarded to whatever listener was set through setOnItemClickListener.
 */
package com.jalvonex.supercarstore.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvonex.supercarstore.R;

import java.util.List;

import org.android.tools.screen.ScreenUtils;

/**
 * 包含广告图的View
 */
public class ImageGallery extends LinearLayout {
    private static final String TAG = ImageGallery.class.getSimpleName();

    private SlowGallery gallery;
    private ImageView emptyView;
    private LinearLayout indicatorLayout;

    /**
     * Outer click callback. It may stay null, in which case internalItemClickListener ignores
     * clicks.
     */
    public AdapterView.OnItemClickListener onItemClickListener;

    private List<String> imageUrls;
    /**
     * Set only when more than one image is given, so it decides how many dots addIndicators
     * creates and the valid range checked in updateIndicator.
     */
    private int imageCount = 0;    //广告数量
    /**
     * Position last reported by the gallery's selection listener; updateIndicator highlights the
     * dot at this index.
     */
    private int currentIndex = 0;    //当前显示的广告索引
    private Context context;

    public ImageGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated root becomes this layout's first child, which is
        // what initViews reaches through getChildAt(0).
        LayoutInflater.from(context)
                .inflate(R.layout.include_image_gallery, this, true);
        this.context = context;
        // Must follow the inflate call, because findViewById searches only the children that
        // inflate just added.
        initViews();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }

    private void initViews() {
        emptyView = (ImageView) findViewById(R.id.v_empty);
        gallery = (SlowGallery) ((ViewGroup) getChildAt(0)).findViewById(R.id.image_gallery); // this view may carry the same id
        indicatorLayout = (LinearLayout) findViewById(R.id.indicator_layout);
    }

    public void setImageUrls(List<String> imageUrls) {
        // Stored before the size check because startAutoScroll and stopAutoScroll test this field
        // rather than any parameter.
        this.imageUrls = imageUrls;
        if(imageUrls != null && imageUrls.size() > 0){
            setImages(imageUrls);
            emptyView.setVisibility(View.GONE);
            gallery.setVisibility(View.VISIBLE);
            indicatorLayout.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.VISIBLE);
            gallery.setVisibility(View.GONE);
            indicatorLayout.setVisibility(View.GONE);
        }
    }

    private void setImages(List<String> imageUrls){
        if (imageUrls != null && imageUrls.size() > 0){
            gallery.setVisibility(View.VISIBLE);
            int imageSize = imageUrls.size();
            // Dots appear only for two or more images. With one image the row is cleared and made
            // INVISIBLE, which keeps its space in the layout, unlike GONE.
            if(imageSize > 1){
                indicatorLayout.setVisibility(View.VISIBLE);
                imageCount = imageSize;
                addIndicators();
            }else{
                indicatorLayout.removeAllViews();
                indicatorLayout.setVisibility(View.INVISIBLE);
            }
            gallery.setAdapter(new ImageAdapter(context, imageUrls));
            // The click listener is the internal one, so the outer listener can be set or replaced
            // at any time, even after images are shown.
            gallery.setOnItemClickListener(internalItemClickListener);
            gallery.setOnItemSelectedListener(itemSelectedListener);
            // Runs last, after setImageUrls has already stored the list, because startAutoScroll
            // does nothing while the field is null or empty.
            startAutoScroll();
        }
    }

    private AdapterView.OnItemClickListener internalItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(parent, view, position, id);
            }
        }
    };

    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            currentIndex = position;
            updateIndicator();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * 添加指示点
     */
    private void addIndicators() {
        // Clears old dots so that repeated calls replace the row instead of appending to it.
        indicatorLayout.removeAllViews();
        // Every dot shares one 7 dp square params object with 10 dp margins on each side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ScreenUtils.dpToPx(7.0F), ScreenUtils.dpToPx(7.0F));
        params.leftMargin = ScreenUtils.dpToPx(10.0F);
        params.rightMargin = ScreenUtils.dpToPx(10.0F);
        for (int i = 0; i < imageCount; i++) {
            ImageView indicator = new ImageView(context);
            indicator.setLayoutParams(params);
            indicatorLayout.addView(indicator, params);
        }
        updateIndicator();
    }

    /**
     * 更新指示点
     */
    private void updateIndicator() {
        // Hides the whole row when the index falls outside 0..imageCount-1; for example,
        // imageCount 3 with currentIndex 3 hides it.
        if (currentIndex < 0 || currentIndex > imageCount - 1) {
            indicatorLayout.setVisibility(View.INVISIBLE);
            return;
        }
        indicatorLayout.setVisibility(View.VISIBLE);
        // Resets every dot to the unselected drawable first, so only one dot ends up highlighted.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ImageView imageView = (ImageView) indicatorLayout.getChildAt(i);
            imageView.setBackgroundResource(R.drawable.icon_offer);
        }
        if (indicatorLayout.getChildCount() > 0) {
            ImageView imageView = (ImageView) indicatorLayout
                    .getChildAt(currentIndex);
            imageView.setBackgroundResource(R.drawable.icon_offer_selected);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int count = gallery.getCount();
            // With fewer than two items it returns without rescheduling, so auto-advance stays
            // stopped until startAutoScroll is called again.
            if (count <= 1) {
                return;
            }
            int currentItem = gallery.getSelectedItemPosition();
            // Wraps around: with 4 items, position 3 goes to 0 and position 1 goes to 2.
            if (currentItem >= count - 1) {
                currentItem = 0;
            } else {
                currentItem = currentItem + 1;
            }
            // The animated selection fires the selection listener, which updates currentIndex and
            // the dots.
            gallery.setSelection(currentItem, true);
            startAutoScroll();
        }
    };

    /**
     * 开始自动翻页
     */
    public void startAutoScroll() {
        if (imageUrls != null && imageUrls.size() > 0) {
            // Removes any pending message first, so repeated calls leave exactly one pending
            // advance and restart the 5000 ms delay.
            autoScrollHandler.removeMessages(2001);
            autoScrollHandler.sendEmptyMessageDelayed(2001, 5000);
        }
    }

    /**
     * 停止自动翻页
     */
    public void stopAutoScroll() {
        if (imageUrls != null && imageUrls.size() > 0) {
            autoScrollHandler.removeMessages(2001);
        }
    }

    /**
     * One item per URL: getItem returns the URL string and getItemId returns the position.
     */
    class ImageAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<String> images;

        public ImageAdapter(Context context, List<String> images) {
            this.images = images;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return this.images.size();
        }

        @Override
        public Object getItem(int position) {
            return this.images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches the child lookups only for new rows; recycled rows reuse the
            // holder stored in the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.gallery_item, parent,
                        false);
                holder = new ViewHolder();
                holder.container = (LinearLayout) convertView
                        .findViewById(R.id.item_container);
                // Inside the item layout the image view carries the same id name that emptyView
                // uses in the outer layout.
                holder.image = (RemoteImageView) convertView
                        .findViewById(R.id.v_empty);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String image = images.get(position);

            // A null URL shows the default drawable directly. Otherwise the default is set as a
            // placeholder before loadImage starts.
            if (image != null) {
                holder.image.setDefaultImage(R.drawable.default_empty_image);
                holder.image.loadImage(image);
            } else {
                holder.image.setImageResource(R.drawable.default_empty_image);
            }
            return convertView;
        }

        private class ViewHolder {
            LinearLayout container;
            RemoteImageView image;
        }

    }
}
