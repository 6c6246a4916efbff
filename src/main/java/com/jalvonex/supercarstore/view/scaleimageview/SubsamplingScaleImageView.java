package com.jalvonex.supercarstore.view.scaleimageview;

import android.content.Context;
import android.util.AttributeSet;

import com.jalvonex.supercarstore.view.ZoomImageView;

/**
 * A zoomable view of a large image (a photo) given as an ImageSource.
 */
public class SubsamplingScaleImageView extends ZoomImageView {
    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(ImageSource source) {
        setImageBitmap(source.bitmap);
    }
}
