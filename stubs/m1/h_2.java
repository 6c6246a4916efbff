/*
 * Stand-in for Glide's Target under its R8-renamed name (m1.h_2): e(resource, transition) gets the
 * loaded picture, f(drawable) is told that loading failed (with the placeholder, or null).
 */
package m1;

import android.graphics.drawable.Drawable;

import n1.b_2;

public interface h_2<R> {

    void e(R resource, b_2<? super R> transition);

    void f(Drawable errorDrawable);
}
