package app.engine;

import android.support.v4.util.Pools;

final class PooledResource<Z> implements Resource<Z>, q1.a_2.f_2 {
    private static final Pools.Pool<PooledResource<?>> pool = q1.a_2.e(20, new q1.a_2.d_2<PooledResource<?>>() {
        @Override
        public PooledResource<?> create() {
            return new PooledResource<>();
        }
    });
    private Resource<Z> resource;
    private boolean locked;
    private boolean recycled;
    private final q1.b_2 verifier = q1.b_2.a();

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
        return this.resource.getResourceClass();
    }

    public synchronized void unlock() {
        this.verifier.c();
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
    public q1.b_2 g() {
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
        this.verifier.c();
        this.recycled = true;
        if (!this.locked) {
            this.resource.recycle();
            this.release();
        }

    }
}
