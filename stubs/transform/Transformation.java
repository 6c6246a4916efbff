/*
 * Stand-in for Glide's Transformation under the renamed package of the in-tree copy of Glide's
 * internals (app/imageload): turns a resource into another of the given size, and adds itself to
 * the cache key.
 */
package transform;

import android.content.Context;

import java.security.MessageDigest;

import app.engine.Resource;

public interface Transformation<T> {

    Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight);

    void updateDiskCacheKey(MessageDigest messageDigest);
}
