package app.key;

import java.security.MessageDigest;

import s0.h_2;

/**
 * Stateless shared key that adds nothing to the disk cache digest.
 */
public final class EmptySignature implements h_2 {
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
