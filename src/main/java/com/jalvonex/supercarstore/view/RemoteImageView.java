/*
 * Shows images in an ImageView from a local resource, a file on disk or a URL loaded through
 * Glide. Each URL entry point funnels into loadUrlWithListenerAndTarget, which records the URL,
 * picks a Glide request manager from the object passed in, and swaps the drawable in when loading
 * finishes or shows a default drawable on failure. A resource set with showResource or
 * setDefaultImage stays on screen during a URL load, because the built-in placeholder is only
 * requested while imageResId is still 0. File loading decodes on the calling thread, optionally
 * downsampled and rotated.
 */
package com.jalvonex.supercarstore.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.glide.ImageLoadingListener;
import com.jalvonex.supercarstore.glide.MyGlideUrl;

import app.util3.BitmapUtils;
import app.util3.NetworkUtils;

/**
 * RemoteImageView, Glide 版.
 */
public class RemoteImageView extends ImageView {
    private Context context;
    String imageUrl;
    private int imageResId = 0;
    int imageWidth;

    public RemoteImageView(Context context) {
        super(context);
        this.context = context;
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Chooses the Glide lifecycle scope by testing the most specific type first: Fragment, then
     * FragmentActivity, then Activity, then any other ContextWrapper through its base context. The
     * order matters because an Activity is itself a ContextWrapper. Anything else, including the
     * RemoteImageView passed by loadUrlWithListener, falls through to Glide.with(this), which ties
     * the request to this view.
     */
    private RequestManager requestManagerFor(Object context) {
        if (context instanceof Fragment) return Glide.with((Fragment) context);
        if (context instanceof FragmentActivity) return Glide.with((FragmentActivity)context);
        if (context instanceof Activity) return Glide.with((Activity)context);
        if (context instanceof ContextWrapper)
            return Glide.with(((ContextWrapper)context).getBaseContext());
        return Glide.with(this);
    }

    public void showResource(Integer resourceId) {
        setImageResource(resourceId);
        imageResId = resourceId;
        // A width of 0, or a negative layout constant such as MATCH_PARENT (-1) or WRAP_CONTENT
        // (-2), is replaced by the first value from NetworkUtils.getScreenSize. getLayoutParams
        // must not be null here, so the view needs layout params before this call.
        imageWidth = getLayoutParams().width;
        if (imageWidth <= 0) {
            imageWidth = NetworkUtils.getScreenSize(context)[0];
        }
    }

    /** The image shown until a loaded one replaces it, and kept when the URL is empty. */
    public void setDefaultImage(int resourceId) {
        showResource(resourceId);
    }

    public void loadImage(String imageUrl) {
        loadUrl(imageUrl);
    }

    public void setImageUrl(String imageUrl) {
        loadUrl(imageUrl);
    }

    public void loadFromFile(String filePath) {
        decodeFileBitmap(filePath, 1);
    }

    public void decodeFileBitmap(String filePath, int inSampleSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // An inSampleSize of 2 decodes a 1600x1200 file at 800x600; a value of 1 keeps full
            // size.
            options.inSampleSize = inSampleSize;
            Bitmap bm = BitmapFactory.decodeFile(filePath, options);

            // 根据图片文件路径读取图片旋转角度信息
            int degree = BitmapUtils.getRotationDegree(filePath);
            // Rotation runs after downsampling, on the smaller bitmap; a degree of 0 leaves the
            // bitmap as decoded.
            if (degree > 0) {

                // 读取到 非零旋转角度 信息时对 已收缩的图像 进行 最终旋转处理
                bm = BitmapUtils.rotateBitmap(degree, bm);
            }

            setImageBitmap(bm);
        } catch (Exception e) {
            // Any failure while decoding or rotating is only printed, and the previously shown
            // image stays.
            e.printStackTrace();
        }
    }

    public void loadUrl(String imageUrl) {
        loadUrlWithListener(imageUrl, null);
    }

    public void loadUrlWithListener(String imageUrl, final ImageLoadingListener listener) {
        loadUrlWithListenerAndTarget(imageUrl, listener, this);
    }

    public void loadUrlWithListenerAndTarget(String imageUrl, final ImageLoadingListener listener, Object context) {
        this.imageUrl = imageUrl;
        // An empty or null URL is still stored in imageUrl but starts no request and fires no
        // listener callback, so the current image stays.
        if (TextUtils.isEmpty(imageUrl)) return;
        if (null != listener) listener.onLoadingStarted();

        RequestBuilder<Drawable> loader = requestManagerFor(context).load(new MyGlideUrl(imageUrl));

        // 0 means no default resource was set, so Glide's placeholder fills the view while
        // loading.
        if (this.imageResId == 0) {
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.ic_gallery_380_285_default_img);
            loader.apply(options);
        }

        // A SimpleTarget sets the drawable directly and lets the listener learn whether loading
        // succeeded or failed.
        loader.into(new SimpleTarget<Drawable>() {
            @Override public void onResourceReady(final Drawable drawable, Transition<? super Drawable> transition) {
                RemoteImageView.this.setImageDrawable(drawable);
                if (null != listener) listener.onLoadingComplete(drawable);
            }

            @Override public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // On failure the built-in default drawable is shown, even if a different default
                // resource was set earlier.
                RemoteImageView.this.setImageResource(R.drawable.ic_gallery_380_285_default_img);
                if (null != listener) listener.onLoadingFailed();
            }
        });
    }

    @Override
    public boolean isShown() {
        return super.isShown();
    }
}
