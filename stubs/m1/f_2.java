/*
 * Stand-in for Glide's custom (simple) target under its R8-renamed name (m1.f_2): subclasses
 * implement e(resource, transition); f(drawable) does nothing unless overridden.
 */
package m1;

import android.graphics.drawable.Drawable;

public abstract class f_2<Z> implements h_2<Z> {

    @Override
    public void f(Drawable errorDrawable) {
    }
}
