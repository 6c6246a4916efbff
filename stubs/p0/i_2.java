/*
 * Stand-in for Glide's RequestBuilder under its R8-renamed name (p0.i_2): a(options) = apply,
 * j(listener) = listener, h(target) = into(Target), g(imageView) = into(ImageView). The image is
 * loaded by the real universal-image-loader 1.9.5 (ImageLoader.displayImage, a target per load); its result goes to the
 * listener (l1.e_2) and then to the target. Success gives the picture as a BitmapDrawable; failure
 * gives the placeholder of the options (l1.f_2.W), or null.
 */
package p0;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

import l1.e_2;
import l1.f_2;
import m1.h_2;
import n1.b_2;
import s0.a_2;
import v0.o_2;

public class i_2<T> {

    private final Context context;
    private final Object model;
    private f_2 options;
    private e_2<T> listener;

    i_2(Context context, Object model) {
        this.context = context;
        this.model = model;
    }

    public i_2<T> a(f_2 requestOptions) {
        options = requestOptions;
        return this;
    }

    public i_2<T> j(e_2<T> requestListener) {
        listener = requestListener;
        return this;
    }

    /** into(target): the target gets e(drawable, null) on success and f(placeholder) on failure. */
    public <Y extends h_2<T>> Y h(final Y target) {
        load(target);
        return target;
    }

    /** into(imageView): the view shows the picture, or the placeholder when loading fails. */
    public void g(final ImageView imageView) {
        load(new h_2<T>() {
            @Override
            public void e(T resource, b_2<? super T> transition) {
                imageView.setImageDrawable((Drawable) resource);
            }

            @Override
            public void f(Drawable errorDrawable) {
                if (errorDrawable != null) imageView.setImageDrawable(errorDrawable);
            }
        });
    }

    /** The UIL address of the model: URLs as they are, paths and files as file://, ids as drawable://. */
    static String uriOf(Object model) {
        if (model == null) return null;
        if (model instanceof Integer) return "drawable://" + model;
        if (model instanceof File) return "file://" + ((File) model).getAbsolutePath();
        String s = model.toString();
        return s.startsWith("/") ? "file://" + s : s;
    }

    private Drawable placeholder() {
        int res = options == null ? 0 : options.placeholderId();
        return res == 0 ? null : context.getResources().getDrawable(res);
    }

    @SuppressWarnings("unchecked")
    private void load(final h_2<T> target) {
        final String uri = uriOf(model);
        final a_2 source = uri != null && uri.startsWith("http") ? a_2.REMOTE : a_2.LOCAL;
        if (uri == null || uri.length() == 0) {
            fail(target, new o_2("No model to load"));
            return;
        }
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        // each load its own target, as with Glide: loadImage's target goes by the address, so a
        // second view loading the same picture at once would cancel the first
        NonViewAware own = new NonViewAware(uri, new ImageSize(screen.widthPixels, screen.heightPixels), ViewScaleType.CROP) {
            @Override
            public int getId() {
                return System.identityHashCode(this);
            }
        };
        loader.displayImage(uri, own, (DisplayImageOptions) null, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (loadedImage == null) {
                    fail(target, new o_2("No image at " + imageUri));
                    return;
                }
                T resource = (T) new BitmapDrawable(context.getResources(), loadedImage);
                if (listener == null || !listener.b(resource, model, target, source, true)) {
                    target.e(resource, null);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                fail(target, new o_2("Failed to load " + imageUri, failReason == null ? null : failReason.getCause()));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                fail(target, new o_2("Cancelled: " + imageUri));
            }
        });
    }

    private void fail(h_2<T> target, o_2 error) {
        if (listener == null || !listener.a(error, model, target, true)) {
            target.f(placeholder());
        }
    }
}
