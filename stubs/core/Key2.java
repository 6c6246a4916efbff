/*
 * Stand-in for Glide's cache Key under the renamed package of the in-tree copy of Glide's engine
 * (app/engine, app/key): what is written into a disk cache key's digest.
 */
package core;

import java.security.MessageDigest;

public interface Key2 {

    void updateDiskCacheKey(MessageDigest messageDigest);
}
