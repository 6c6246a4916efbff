package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Area V: pictures shown full-screen, a stored picture through its source address. */
@RunWith(RobolectricTestRunner.class)
public class MediaViewerJobsTest {
    private SignedInStore store;

    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
    }

    @After
    public void stop() {
        store.stop();
    }

    @Test
    public void multiImageViewerOpensOnTheChosenPictureAndShowsALocalOne() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "car.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final ArrayList<String> pictures = new ArrayList<String>(Arrays.asList("http://127.0.0.1:1/scs-pic/front.jpg", photo.getPath()));
        final Activity viewer = Robolectric.buildActivity(ShowMultiBigImageActivity.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openMultiBigImage(a, pictures, 1))).setup().get();
        final TextView indicator = viewer.findViewById(R.id.current_page_indicator);
        until(() -> indicator.getText().length() > 0);
        assertEquals("2/2", indicator.getText().toString());
        ViewPager pager = viewer.findViewById(R.id.show_multi_big_image_layout_viewpager);
        assertEquals(1, pager.getCurrentItem());
        ArrayList<View> images = new ArrayList<View>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView image = pager.getChildAt(i).findViewById(R.id.image);
            if (image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 8) {
                images.add(image);
            }
        }
        assertTrue(images.size() > 0);
    }

    @Test
    public void mallGoodsDetailShowsItsPicturesAndATapOpensTheViewerOnOne() throws Exception {
        final Activity detail = Robolectric.buildActivity(MallGoodsDetailAct.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openMallGoodsDetail(a, "9001"))).setup().get();
        final TextView pages = detail.findViewById(R.id.tv_b_page_indicator);
        until(() -> "1/2".equals(pages.getText().toString()));
        final ViewPager pager = detail.findViewById(R.id.banner_pager);
        until(() -> pager.getChildCount() > 0 && pager.getChildAt(0).findViewById(R.id.image).isShown()
                && ((ImageView) pager.getChildAt(0).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
        Finger.tap(pager.getChildAt(0).findViewById(R.id.image));
        Activity viewer = DispatchJobsTest.follow(detail, ShowMultiBigImageActivity.class);
        final TextView indicator = viewer.findViewById(R.id.current_page_indicator);
        until(() -> "1/2".equals(indicator.getText().toString()));
    }
}
