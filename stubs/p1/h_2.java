/*
 * Stand-in for Glide's Preconditions under its R8-renamed name (p1.h_2): d(arg) = checkNotNull.
 */
package p1;

public final class h_2 {

    private h_2() {
    }

    public static <T> T d(T arg) {
        if (arg == null) throw new NullPointerException("Argument must not be null");
        return arg;
    }
}
