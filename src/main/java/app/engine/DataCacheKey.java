/*
 * Disk-cache key that pairs a source key with a signature, so the same source under a different
 * signature maps to a different cache entry.
 */
package app.engine;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * cache的key
 *
 */

final class DataCacheKey
                implements Key {
    private final Key sourceKey;
    private final Key signature;


    public DataCacheKey(Key sourceKey, Key signature) {
        this.sourceKey = sourceKey;
        this.signature = signature;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof DataCacheKey)) {
            return false;
        } else {
            DataCacheKey otherKey = (DataCacheKey) other;
            // Both fields are dereferenced here and in hashCode, so neither may be null.
            return this.sourceKey.equals(otherKey.sourceKey) && this.signature.equals(otherKey.signature);
        }
    }

    @Override
    public int hashCode() {
        int result = this.sourceKey.hashCode();
        // Combines the two hashes as source * 31 + signature, over the same fields that equals
        // compares.
        result = result * 31 + this.signature.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "DataCacheKey{sourceKey=" + this.sourceKey + ", signature=" + this.signature + '}';
    }

    @Override
    public void updateDiskCacheKey(MessageDigest digest) {
        // The source is written before the signature, and the resulting digest depends on this
        // order.
        this.sourceKey.updateDiskCacheKey(digest);
        this.signature.updateDiskCacheKey(digest);
    }
}
