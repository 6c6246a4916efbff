/*
 * Stand-in for Glide's RequestListener under its R8-renamed name (l1.e_2): a(...) = onLoadFailed,
 * b(...) = onResourceReady; returning true means the listener handled it and the target is left
 * alone.
 */
package l1;

import m1.h_2;
import s0.a_2;
import v0.o_2;

public interface e_2<R> {

    boolean a(o_2 e, Object model, h_2<R> target, boolean isFirstResource);

    boolean b(R resource, Object model, h_2<R> target, a_2 dataSource, boolean isFirstResource);
}
