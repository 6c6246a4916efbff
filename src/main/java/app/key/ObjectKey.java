/*
 * Wraps a non-null object as a Glide cache key: equality and hash code follow the wrapped object,
 * and the disk digest receives its toString bytes in Key.CHARSET.
 */
package app.key;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

public final class ObjectKey implements Key {
    private final Object object;
    public ObjectKey(Object object){
        // Null is rejected here, so the later methods can dereference object without checking it.
        this.object = Preconditions.checkNotNull(object);
    }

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

    public void updateDiskCacheKey(MessageDigest messageDigest){
        messageDigest.update(this.object.toString().getBytes(Key.CHARSET));
    }
}
