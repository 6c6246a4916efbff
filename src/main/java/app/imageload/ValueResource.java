/*
 * Wraps one non-null value as a resource with a nominal size of one and nothing to release.
 */
package app.imageload;

import com.bumptech.glide.util.Preconditions;

import app.engine.Resource;

public class ValueResource<T> implements Resource<T> {

    protected final T value;

    public ValueResource(T data) {
        // Null is rejected at construction, so get and getResourceClass can use value without
        // their own checks.
        this.value = Preconditions.checkNotNull(data);
    }

    @Override
    public Class<T> getResourceClass() {
        // Reports the runtime class of the value, which may be a subclass of the declared T.
        @SuppressWarnings("unchecked")
        Class<T> result = (Class<T>) value.getClass();
        return result;
    }

    @Override
    public final T get() {
        return value;
    }

    @Override
    public final int getSize() {
        return 1;
    }

    @Override
    public void recycle() {
        // Do nothing.
    }


}
