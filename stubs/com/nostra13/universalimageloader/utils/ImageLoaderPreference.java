/*
 * Stand-in for ImageLoaderPreference, the class the app's image loader kept beside
 * universal-image-loader 1.9.5 (the real UIL has no such class): the image loader's own
 * preferences, where a copy of the session id (sid) may be kept. Backed by SharedPreferences.
 */
package com.nostra13.universalimageloader.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ImageLoaderPreference {

    private static final String PREFS_NAME = "image_loader_preference";
    private static final String KEY_SID = "sid";

    private final SharedPreferences prefs;

    private ImageLoaderPreference(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** A new view each time: the preferences file, not this object, holds the state. */
    public static ImageLoaderPreference getInstance(Context context) {
        return new ImageLoaderPreference(context);
    }

    /** Forgets the session id kept for image requests (on log-out). */
    public void clearSid() {
        prefs.edit().remove(KEY_SID).commit();
    }
}
