/*
 * Stand-in for Glide's Preconditions under the renamed package of the in-tree copy of Glide's
 * internals (app/imageload).
 */
package common;

public final class Preconditions {

    private Preconditions() {
    }

    public static <T> T checkNotNull(T arg) {
        return p1.h_2.d(arg);
    }
}
