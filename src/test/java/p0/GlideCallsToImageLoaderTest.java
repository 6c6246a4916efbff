package p0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import m1.f_2;
import n1.b_2;

/**
 * The renamed Glide calls, chained as the image screens chain them (with(ctx).load(model)
 * .apply(placeholder).into(target)), load through universal-image-loader: a picture file reaches
 * the target's e(), a missing one reaches f() with the placeholder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlideCallsToImageLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<Object> results = new ArrayList<Object>();

    private f_2<Drawable> target() {
        return new f_2<Drawable>() {
            @Override
            public void e(Drawable resource, b_2<? super Drawable> transition) {
                results.add(resource);
            }

            @Override
            public void f(Drawable errorDrawable) {
                results.add("failed with " + (errorDrawable == null ? "nothing" : "placeholder"));
            }
        };
    }

    private void awaitResult() throws InterruptedException {
        for (int i = 0; i < 3000 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void aPictureFileReachesTheTargetAsADrawable() throws Exception {
        File png = folder.newFile("p.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        c_2.s(RuntimeEnvironment.getApplication()).q(png.getAbsolutePath()).h(target());
        awaitResult();
        assertEquals(1, results.size());
        assertTrue(results.get(0) instanceof BitmapDrawable);
    }

    @Test
    public void aMissingPictureFailsWithThePlaceholder() throws Exception {
        c_2.s(RuntimeEnvironment.getApplication()).q(new File(folder.getRoot(), "none.png").getAbsolutePath())
                .a(new l1.f_2().W(android.R.drawable.ic_delete)).h(target());
        awaitResult();
        assertEquals("[failed with placeholder]", results.toString());
    }
}
