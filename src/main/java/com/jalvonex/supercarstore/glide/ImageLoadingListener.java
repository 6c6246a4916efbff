package com.jalvonex.supercarstore.glide;

import android.graphics.drawable.Drawable;

/**
 * Told when RemoteImageView starts loading a URL, and whether it got the image.
 */
public interface ImageLoadingListener {
    void onLoadingStarted();

    void onLoadingComplete(Drawable drawable);

    void onLoadingFailed();
}
