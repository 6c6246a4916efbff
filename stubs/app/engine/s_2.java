/*
 * Stand-in for Glide's Resource under its R8-renamed name (app.engine.s_2), the twin of the
 * in-tree app.engine.Resource that the in-tree FileLoaderFactory returns.
 */
package app.engine;

public interface s_2<Z> extends Resource<Z> {
}
