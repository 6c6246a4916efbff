/*
 * Stand-in for Glide's entry class under the R8-renamed name the app's code calls (p0.c_2, the
 * "with" methods): r(Activity), s(Context), t(Fragment), u(FragmentActivity), v(View) each give a
 * request manager (p0.j_2) bound to that context. Loading is handed on to the real
 * universal-image-loader 1.9.5 (see p0.i_2).
 */
package p0;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public final class c_2 {

    private c_2() {
    }

    public static j_2 r(Activity activity) {
        return new j_2(activity);
    }

    public static j_2 s(Context context) {
        return new j_2(context);
    }

    public static j_2 t(Fragment fragment) {
        return new j_2(fragment.getContext());
    }

    public static j_2 u(FragmentActivity activity) {
        return new j_2(activity);
    }

    public static j_2 v(View view) {
        return new j_2(view.getContext());
    }
}
