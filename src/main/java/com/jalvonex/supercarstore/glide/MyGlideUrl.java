package com.jalvonex.supercarstore.glide;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * The address of a remote image as the model handed to Glide, which loads it as a GlideUrl.
 */
public class MyGlideUrl extends GlideUrl {

    public MyGlideUrl(String url) {
        super(url);
    }
}
