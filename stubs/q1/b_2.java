/*
 * Stand-in for Glide's StateVerifier under its R8-renamed name (q1.b_2): a() makes one, c() =
 * throwIfRecycled. Nothing in the in-tree code marks a verifier recycled, so c() passes.
 */
package q1;

public class b_2 {

    private volatile boolean recycled;

    public static b_2 a() {
        return new b_2();
    }

    public void c() {
        if (recycled) throw new IllegalStateException("Already released");
    }
}
