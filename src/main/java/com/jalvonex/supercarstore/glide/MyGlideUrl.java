package com.jalvonex.supercarstore.glide;

/**
 * The address of a remote image as the model handed to the image loader, which reads the URL
 * from toString().
 */
public class MyGlideUrl {
    private final String url;

    public MyGlideUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url;
    }
}
