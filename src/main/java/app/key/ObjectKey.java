package app.key;

import java.security.MessageDigest;

import s0.h_2;

public final class ObjectKey implements h_2 {
    private final Object object;
    public ObjectKey(Object object){
        this.object = p1.h_2.d(object);
    }

    /**
     * Matches exactly when the wrapped objects are equal.
     */
    public boolean equals(Object o){
        if(o instanceof ObjectKey){
            ObjectKey other = (ObjectKey)o;
            return this.object.equals(other.object);
        } else {
            return false;
        }
    }

    public int hashCode(){
        return this.object.hashCode();
    }

    public String toString(){
        return "ObjectKey{object=" + this.object + "}";
    }

    /**
     * The digest sees only toString text; unequal objects that print alike share a disk entry.
     */
    public void updateDiskCacheKey(MessageDigest messageDigest){
        messageDigest.update(this.object.toString().getBytes(h_2.a));
    }
}
