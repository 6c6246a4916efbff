/*
 * Stand-in for Glide's Key under its R8-renamed name (s0.h_2), as the in-tree keys (app/key) use
 * it: a cache key (core.Key2) and a = the charset key strings are digested in.
 */
package s0;

import java.nio.charset.Charset;

import core.Key2;

public interface h_2 extends Key2 {

    Charset a = Charset.forName("UTF-8");
}
