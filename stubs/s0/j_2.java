/*
 * Stand-in for Glide's Options under its R8-renamed name (s0.j_2), as the in-tree
 * FileLoaderFactory takes it: the options of one decode.
 */
package s0;

public final class j_2 {
}
