package app.engine;

/**
 * A value paired with its class and size, plus a hook that frees it.
 */
public interface Resource<Z> {
    Class<Z> getResourceClass();

    Z get();

    int getSize();

    void recycle();
}
