/*
 * Stand-in for Glide's RequestManager under its R8-renamed name (p0.j_2): q(model) = load(model)
 * starts a request builder for a URL string, a file path, a File, a drawable resource id, or any
 * other model whose toString() is its URL.
 */
package p0;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class j_2 {

    private final Context context;

    j_2(Context context) {
        this.context = context;
    }

    public i_2<Drawable> q(Object model) {
        return new i_2<Drawable>(context, model);
    }
}
