/*
 * Stand-in for Glide's Util under its R8-renamed name (p1.i_2): b() = assertMainThread.
 */
package p1;

import android.os.Looper;

public final class i_2 {

    private i_2() {
    }

    public static void b() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalArgumentException("You must call this method on the main thread");
        }
    }
}
