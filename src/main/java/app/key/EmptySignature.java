/*
 * Supplies one shared Glide cache key whose updateDiskCacheKey adds nothing to the digest, so it
 * leaves any disk cache key unchanged; the private constructor makes getInstance the only source.
 */
package app.key;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public final class EmptySignature implements Key {
    private static final EmptySignature instance = new EmptySignature();

    public static EmptySignature getInstance(){
        return instance;
    }
    private EmptySignature(){

    }

    public void updateDiskCacheKey(MessageDigest messageDigest){

    }

    public String toString(){
        return "EmptySignature";
    }
}
