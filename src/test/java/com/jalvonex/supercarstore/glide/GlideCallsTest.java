/*
 * Checks that Glide's chain of with(), load(), apply() and into() ends in exactly one target
 * callback under Robolectric. A real PNG written to a temporary folder arrives at
 * onResourceReady() as a BitmapDrawable. A path to a file that doesn't exist arrives at
 * onLoadFailed() carrying the placeholder. Both tests share the results list that the target from
 * target() fills. Glide decodes off the main thread and delivers its callbacks on it, so
 * awaitResult() runs the main looper until a result shows up.
 */
package com.jalvonex.supercarstore.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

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

/**
 * The Glide calls, chained as the image screens chain them (with(ctx).load(model)
 * .apply(placeholder).into(target)): a picture file reaches the target's onResourceReady(), a
 * missing one reaches onLoadFailed() with the placeholder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlideCallsTest {

    /**
     * JUnit creates a fresh directory before each test and deletes it afterwards, so the written
     * PNG and the missing path never outlive their test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Holds every callback in arrival order. JUnit builds a new instance per test, so the list
     * starts empty in each test.
     */
    private final List<Object> results = new ArrayList<Object>();

    private SimpleTarget<Drawable> target() {
        return new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                results.add(resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // Records only whether a drawable came with the failure, so the test can compare
                // one string. No error drawable is set, so Glide passes the placeholder here.
                results.add("failed with " + (errorDrawable == null ? "nothing" : "placeholder"));
            }
        };
    }

    private void awaitResult() throws InterruptedException {
        // Allows at most 3000 rounds of 20 ms, about a minute, and stops at the first result. A
        // timeout returns quietly, and the assertions that follow then fail.
        for (int i = 0; i < 3000 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void aPictureFileReachesTheTargetAsADrawable() throws Exception {
        File png = folder.newFile("p.png");
        // An 8x6 image filled red gives the decoder real pixels to read back.
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Closing flushes the whole PNG to disk before Glide opens the file.
        out.close();

        Glide.with(RuntimeEnvironment.getApplication()).load(png.getAbsolutePath()).into(target());
        awaitResult();
        // Exactly one entry: a failure followed by a success would leave two.
        assertEquals(1, results.size());
        assertTrue(results.get(0) instanceof BitmapDrawable);
    }

    @Test
    public void aMissingPictureFailsWithThePlaceholder() throws Exception {
        Glide.with(RuntimeEnvironment.getApplication()).load(new File(folder.getRoot(), "none.png").getAbsolutePath())
                .apply(new RequestOptions().placeholder(android.R.drawable.ic_delete)).into(target());
        awaitResult();
        assertEquals("[failed with placeholder]", results.toString());
    }
}
