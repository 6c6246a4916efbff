package com.jalvonex.supercarstore.view.scaleimageview;

import android.graphics.Bitmap;

/**
 * The image a SubsamplingScaleImageView shows.
 */
public final class ImageSource {
    final Bitmap bitmap;

    private ImageSource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** An image source over a bitmap already in memory. */
    public static ImageSource b(Bitmap bitmap) {
        return new ImageSource(bitmap);
    }
}
