/*
 * Stand-in for Glide's FactoryPools under its R8-renamed name (q1.a_2), as the in-tree
 * PooledResource uses it: e(size, factory) = a pool of at most size objects that makes a new one
 * with the factory when empty; d_2 = Factory (create()), f_2 = Poolable (g() = its verifier).
 */
package q1;

import android.support.v4.util.Pools;

public final class a_2 {

    private a_2() {
    }

    public interface d_2<T> {
        T create();
    }

    public interface f_2 {
        b_2 g();
    }

    public static <T> Pools.Pool<T> e(int size, final d_2<T> factory) {
        return new Pools.SynchronizedPool<T>(size) {
            @Override
            public T acquire() {
                T pooled = super.acquire();
                return pooled != null ? pooled : factory.create();
            }
        };
    }
}
