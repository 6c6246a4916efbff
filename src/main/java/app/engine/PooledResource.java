/*
 * Wraps a Resource in a reusable holder taken from a thread-safe pool of up to 20 holders, and
 * delays recycling while the holder is locked. obtain hands out a locked holder. A recycle made
 * while it is locked only records the request, and unlock then carries it out. Once both have
 * happened, the wrapped resource is recycled, and the holder is cleared and returned to the pool.
 */
package app.engine;

import android.support.v4.util.Pools;

import com.bumptech.glide.util.pool.FactoryPools;
import com.bumptech.glide.util.pool.StateVerifier;

final class PooledResource<Z> implements Resource<Z>, FactoryPools.Poolable {
    private static final Pools.Pool<PooledResource<?>> pool = FactoryPools.threadSafe(20, new FactoryPools.Factory<PooledResource<?>>() {
        @Override
        public PooledResource<?> create() {
            return new PooledResource<>();
        }
    });
    private Resource<Z> resource;
    private boolean locked;
    private boolean recycled;
    private final StateVerifier verifier = StateVerifier.newInstance();

    /**
     * Resets both flags because pooled holders are reused after an earlier recycle.
     */
    private void init(Resource<Z> resource) {
        this.recycled = false;
        this.locked = true;
        this.resource = resource;
    }

    static <Z> PooledResource<Z> obtain(Resource<Z> resource) {
        PooledResource result = pool.acquire();
        result.init(resource);
        return result;
    }

    private void release() {
        this.resource = null;
        pool.release(this);
    }

    @Override
    public Class<Z> getResourceClass() {
        // Delegates to the wrapped resource, which is valid only between obtain and release.
        return this.resource.getResourceClass();
    }

    /**
     * A second unlock throws. Example: obtain, then recycle (which only marks it recycled), then
     * unlock, which clears the lock and now recycles for real.
     */
    public synchronized void unlock() {
        this.verifier.throwIfRecycled();
        if (!this.locked) {
            throw new IllegalStateException("Already unlocked");
        } else {
            this.locked = false;
            if (this.recycled) {
                this.recycle();
            }

        }
    }

    @Override
    public StateVerifier getVerifier() {
        return this.verifier;
    }

    @Override
    public Z get() {
        return this.resource.get();
    }

    @Override
    public int getSize() {
        return this.resource.getSize();
    }

    @Override
    public synchronized void recycle() {
        this.verifier.throwIfRecycled();
        this.recycled = true;
        if (!this.locked) {
            this.resource.recycle();
            this.release();
        }

    }
}
