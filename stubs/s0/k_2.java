/*
 * Stand-in for Glide's ResourceDecoder under its R8-renamed name (s0.k_2), as the in-tree
 * FileLoaderFactory implements it: a(source, width, height, options) = decode, b(source, options)
 * = handles.
 */
package s0;

import app.engine.s_2;

public interface k_2<T, Z> {

    s_2<Z> a(T source, int width, int height, j_2 options);

    boolean b(T source, j_2 options);
}
