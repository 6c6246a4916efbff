/*
 * Transformation that hands back the resource it receives, unchanged, through one instance shared
 * across every type parameter.
 */
package app.imageload;

import android.content.Context;

import java.security.MessageDigest;

import transform.Transformation;

import app.engine.Resource;

public final class IdentityTransformation<T> implements Transformation<T> {

    private static final Transformation<?> IDENTITY = new IdentityTransformation<>();

    private IdentityTransformation() {
    }

    /**
     * The unchecked cast holds because transform never reads or builds a value of T, so the single
     * shared instance serves any T.
     */
    @SuppressWarnings("unchecked")
    public static <T> IdentityTransformation<T> getInstance() {
        return (IdentityTransformation<T>) IDENTITY;
    }

    @Override
    public Resource<T> transform(Context context, Resource<T> resource, int outWidth, int outHeight) {
        return resource;
    }

    /**
     * Adds no bytes to the digest, so this transformation leaves disk cache keys as they would be
     * without it.
     */
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Do nothing.
    }
}
