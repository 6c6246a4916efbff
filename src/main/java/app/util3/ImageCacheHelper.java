/*
 * Fetches icon URLs into the image loader's disk cache and later builds drawables from the cached
 * files. cachedFile is the shared lookup: allImagesCached and createStateDrawable only read the
 * cache, while preloadIndexImages fills it. The loader must be initialized first; until then
 * lookups give null and preloading does nothing.
 */
package app.util3;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;

import com.jalvonex.supercarstore.model.base.CommonCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.List;

/**
 * The home tabs' icons that the server names: fetched into the image loader's disk cache ahead
 * of use, and made into drawables from there.
 */
public class ImageCacheHelper {

    private static File cachedFile(String url) {
        // Without an initialized loader there is no disk cache to search, so null means "not
        // cached".
        if (TextUtils.isEmpty(url) || !ImageLoader.getInstance().isInited()) {
            return null;
        }
        File file = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
        // The cache can name a file that is gone from disk, so only an existing file counts.
        return file != null && file.exists() ? file : null;
    }

    /**
     * The list must not be null; an empty list counts as all cached.
     */
    public static boolean allImagesCached(List<String> urls) {
        for (String url : urls) {
            if (cachedFile(url) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Loads every URL into the disk cache; the callback runs once all of them are there, and
     * not when one fails.
     */
    public static void preloadIndexImages(final List<String> urls, final CommonCallback<Void> callback) {
        if (urls == null || urls.isEmpty() || !ImageLoader.getInstance().isInited()) {
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        // Single-element arrays let the anonymous listeners change the counter and the flag, which
        // plain captured locals cannot.
        final int[] left = {urls.size()};
        final boolean[] failed = {false};
        for (String url : urls) {
            if (TextUtils.isEmpty(url)) {
                // An empty URL is never counted down, so the callback can no longer run.
                failed[0] = true;
                continue;
            }
            ImageLoader.getInstance().loadImage(url, options, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Fires only on the last completion with no failure seen: with 3 URLs left
                    // goes 3, 2, 1, 0 and the third success calls back.
                    if (--left[0] == 0 && !failed[0] && callback != null) {
                        callback.onCall(null);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // A failure does not count down, so left stays above zero.
                    failed[0] = true;
                }
            });
        }
    }

    /**
     * The cached icon as a drawable for every state; null when it isn't cached yet.
     */
    public static StateListDrawable createStateDrawable(String url, Activity activity) {
        File file = cachedFile(url);
        // A file that does not decode is treated the same as a missing one.
        Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        StateListDrawable drawable = new StateListDrawable();
        // The empty state set matches every state, so the same bitmap shows whether pressed or
        // not.
        drawable.addState(new int[]{}, new BitmapDrawable(activity.getResources(), bitmap));
        return drawable;
    }
}
