/*
 * Tests the full-screen picture viewers. Each viewer is opened from an ActivityNavigator intent,
 * and the tests check its page indicator, the bitmaps it shows, saving to the gallery and the
 * paid-original flow for car pictures. A SignedInStore is started before each test and stopped
 * after it, so backend calls and addresses under store.server reach a running test server. Local
 * pictures are 8×8 PNGs written with Bitmap.compress, so a shown bitmap 8 pixels wide identifies
 * the local file among the pages. Several tests also reach the viewer the way users do, from the
 * mall goods detail banner and from an employee detail avatar, and follow the started activity
 * with DispatchJobsTest.follow.
 */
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
    /**
     * The backend for the current test, replaced in signIn before every test and stopped after it.
     */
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
        // An 8×8 PNG in the app's cache directory. Its width marks it among the pager's pages
        // later in the test.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "car.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The first entry is a remote address and the second is the local file, so opening at
        // index 1 selects the local picture.
        final ArrayList<String> pictures = new ArrayList<String>(Arrays.asList("http://127.0.0.1:1/scs-pic/front.jpg", photo.getPath()));
        final Activity viewer = Robolectric.buildActivity(ShowMultiBigImageActivity.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openMultiBigImage(a, pictures, 1))).setup().get();
        final TextView indicator = viewer.findViewById(R.id.current_page_indicator);
        // The indicator is filled after the pager is set up; any non-empty text means it has been
        // set.
        until(() -> indicator.getText().length() > 0);
        // The indicator is one-based over the list size, so index 1 of two pictures reads "2/2".
        assertEquals("2/2", indicator.getText().toString());
        ViewPager pager = viewer.findViewById(R.id.show_multi_big_image_layout_viewpager);
        // The pager opened on the index it was given, with no swipe needed.
        assertEquals(1, pager.getCurrentItem());
        ArrayList<View> images = new ArrayList<View>();
        // The pager holds only some pages as child views, and their child order need not follow
        // page order, so every child is scanned for an image whose bitmap is the 8-pixel local
        // one.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView image = pager.getChildAt(i).findViewById(R.id.image);
            if (image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 8) {
                images.add(image);
            }
        }
        // At least one page must show the local file's bitmap.
        assertTrue(images.size() > 0);
    }

    @Test
    public void aLocalPictureIsSavedToTheGalleryFromTheViewer() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "car.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A one-entry list, so index 0 is both the first and the last page.
        final ArrayList<String> pictures = new ArrayList<String>(Arrays.asList(photo.getPath()));
        final Activity viewer = Robolectric.buildActivity(ShowMultiBigImageActivity.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openMultiBigImage(a, pictures, 0))).setup().get();
        until(() -> ((TextView) viewer.findViewById(R.id.current_page_indicator)).getText().length() > 0);
        Finger.tap(viewer.findViewById(R.id.save)); // 保存
        // The save reports its outcome by toast, so the test waits for any toast and then checks
        // its text.
        until(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        assertEquals("保存图片成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Files in ImageUtils.imageSavePath after the save. The first one must match the source's
        // byte length, which shows that the picture was written out whole.
        File[] saved = new File(app.util3.ImageUtils.imageSavePath).listFiles();
        assertTrue(saved != null && saved.length > 0 && saved[0].length() == photo.length());
    }

    @Test
    public void mallGoodsDetailShowsItsPicturesAndATapOpensTheViewerOnOne() throws Exception {
        // Goods 9001 is expected on the test server with two pictures, which the banner's "1/2"
        // reflects.
        final Activity detail = Robolectric.buildActivity(MallGoodsDetailAct.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openMallGoodsDetail(a, "9001"))).setup().get();
        final TextView pages = detail.findViewById(R.id.tv_b_page_indicator);
        until(() -> "1/2".equals(pages.getText().toString()));
        final ViewPager pager = detail.findViewById(R.id.banner_pager);
        // The tap waits until the first banner image is shown and already holds a bitmap, so that
        // the tap lands on a loaded picture.
        until(() -> pager.getChildCount() > 0 && pager.getChildAt(0).findViewById(R.id.image).isShown()
                && ((ImageView) pager.getChildAt(0).findViewById(R.id.image)).getDrawable() instanceof BitmapDrawable);
        Finger.tap(pager.getChildAt(0).findViewById(R.id.image));
        // follow builds the activity that the banner tap started, so the viewer here is reached
        // exactly as a user reaches it.
        Activity viewer = DispatchJobsTest.follow(detail, ShowMultiBigImageActivity.class);
        final TextView indicator = viewer.findViewById(R.id.current_page_indicator);
        until(() -> "1/2".equals(indicator.getText().toString()));
    }

    @Test
    public void aCarPictureBeyondTheFreeOnesAsksToBuyTheServiceBeforeItsOriginalShows() throws Exception {
        // Four car pictures with remote addresses; the viewer is opened on the fourth, at index 3.
        final ArrayList<com.jalvonex.supercarstore.model.ValueAddBigImageBean> pictures = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c", "d"}) {
            com.jalvonex.supercarstore.model.ValueAddBigImageBean bean = new com.jalvonex.supercarstore.model.ValueAddBigImageBean();
            bean.url = "http://127.0.0.1:1/scs-pic/" + name + ".jpg";
            pictures.add(bean);
        }
        com.jalvonex.supercarstore.model.QueryPictureUploadTypeRequest type = new com.jalvonex.supercarstore.model.QueryPictureUploadTypeRequest();
        // The upload type is sent to the backend, and the quota it returns is passed to the
        // viewer, which uses it to decide which pictures are free.
        type.pictureUploadType = 1;
        final com.jalvonex.supercarstore.model.PictureUploadTypeResult quota = GoodsCatalogueJobsTest.call("/picture/pictureUploadInfo", type,
                new com.google.gson.reflect.TypeToken<com.jalvonex.supercarstore.model.base.ResponseResult<com.jalvonex.supercarstore.model.PictureUploadTypeResult>>() {
                });
        final Activity viewer = Robolectric.buildActivity(ShowValueAddBigImageActivity.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openValueAddBigImage(a, pictures, 3, quota, 1))).setup().get(); // as the car detail opens its 4th picture
        final TextView indicator = viewer.findViewById(R.id.picturePosition);
        // contentEquals compares the CharSequence directly, so no toString call is needed; "4/4"
        // is the one-based position of index 3 out of four.
        until(() -> "4/4".contentEquals(indicator.getText()));
        ViewPager pager = viewer.findViewById(R.id.umvp);
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The current page is the child whose left edge equals the pager's horizontal scroll
            // offset. If no child matches, page stays null and the lookup below throws.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(i);
            }
        }
        final View button = page.findViewById(R.id.action_button);
        until(button::isShown);
        Finger.tap(button);
        // For a picture beyond the free ones, the tap opens a dialog instead of loading the
        // original; the message text is asserted below.
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(ask != null && ask.isShowing());
        assertEquals("增值服务额外上传的车辆图片，如需查看原图，请先购买该增值服务", ((TextView) ask.findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void aCarPictureWithinTheFreeOnesShowsItsOriginalAtATap() throws Exception {
        final ArrayList<com.jalvonex.supercarstore.model.ValueAddBigImageBean> pictures = new ArrayList<>();
        for (String name : new String[]{"1", "2"}) {
            com.jalvonex.supercarstore.model.ValueAddBigImageBean bean = new com.jalvonex.supercarstore.model.ValueAddBigImageBean();
            // These addresses point at the test server's seed path, so the pictures and their
            // originals can actually load.
            bean.url = store.server.url() + "/seed/mall-9001-" + name + ".png";
            pictures.add(bean);
        }
        com.jalvonex.supercarstore.model.QueryPictureUploadTypeRequest type = new com.jalvonex.supercarstore.model.QueryPictureUploadTypeRequest();
        type.pictureUploadType = 1;
        final com.jalvonex.supercarstore.model.PictureUploadTypeResult quota = GoodsCatalogueJobsTest.call("/picture/pictureUploadInfo", type,
                new com.google.gson.reflect.TypeToken<com.jalvonex.supercarstore.model.base.ResponseResult<com.jalvonex.supercarstore.model.PictureUploadTypeResult>>() {
                });
        // Opened on the first of the two pictures, which falls within the free quota.
        final Activity viewer = Robolectric.buildActivity(ShowValueAddBigImageActivity.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openValueAddBigImage(a, pictures, 0, quota, 1))).setup().get();
        final TextView indicator = viewer.findViewById(R.id.picturePosition);
        until(() -> "1/2".contentEquals(indicator.getText()));
        View page = ((ViewPager) viewer.findViewById(R.id.umvp)).getChildAt(0);
        final View button = page.findViewById(R.id.action_button);
        until(button::isShown);
        assertEquals(View.GONE, page.findViewById(R.id.vip_badge).getVisibility()); // the first picture is a free one
        Finger.tap(button);
        final View loading = page.findViewById(R.id.loading_layout);
        until(() -> SignedInStore.tasksSettled() && loading.getVisibility() == View.GONE); // the original's address asked for, and the original loaded
        // The zoom view holding a bitmap shows that the original loaded.
        assertTrue(((ImageView) page.findViewById(R.id.zoomiv)).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, button.getVisibility()); // the original is shown, so nothing more to ask for
        // No toast appeared while the original was fetched and shown.
        assertEquals(null, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAvatarPickedOnTheProfileIsSavedAndOpensInTheViewerFromHisDetail() throws Exception {
        // Writes an 8×8 picture to the public Pictures directory before the avatar is tapped on
        // the profile.
        File gallery = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        try (FileOutputStream out = new FileOutputStream(new File(gallery, "head.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final Activity profile = Robolectric.buildActivity(PersonalSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openPersonalSetting)).setup().get();
        // The view is looked up by raw resource id. The wait lets it fill from the server and lets
        // background tasks settle before the avatar tap.
        final TextView realName = profile.findViewById(2131299345);
        until(() -> realName.getText().length() > 0 && SignedInStore.tasksSettled());
        Finger.tap(profile.findViewById(2131297834)); // 头像
        // The tap counts as done only when the locally stored user info holds an avatar address
        // and the backend work has settled.
        until(() -> permission.LocalStore.getUserInfo().headicon != null && SignedInStore.tasksSettled());
        final String saved = permission.LocalStore.getUserInfo().headicon;

        // The employee detail is opened for the signed-in user, so it should show the avatar just
        // saved.
        final String userId = store.user.userId;
        final Activity detail = Robolectric.buildActivity(ChainEmployeeDetailAct.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openChainEmployeeDetail(a, userId, "0"))).setup().get();
        final TextView phone = detail.findViewById(R.id.id_phone_txt);
        until(() -> phone.getText().length() > 0 && SignedInStore.tasksSettled());
        Finger.tap(detail.findViewById(R.id.id_avatar_img));
        until(() -> org.robolectric.Shadows.shadowOf(detail).peekNextStartedActivity() != null);
        // The detail must hand the viewer exactly the saved address as a one-entry allPic list.
        assertEquals(Arrays.asList(saved), org.robolectric.Shadows.shadowOf(detail).peekNextStartedActivity().getStringArrayListExtra("allPic"));
        final Activity viewer = DispatchJobsTest.follow(detail, ShowMultiBigImageActivity.class);
        final TextView indicator = viewer.findViewById(R.id.current_page_indicator);
        until(() -> indicator.getText().length() > 0);
        // A single picture reads "1/1".
        assertEquals("1/1", indicator.getText().toString());
        ImageView image = ((ViewPager) viewer.findViewById(R.id.show_multi_big_image_layout_viewpager)).getChildAt(0).findViewById(R.id.image);
        // The check waits for a bitmap 120 pixels wide, not the 8-pixel source, so what shows is
        // the picture loaded from the saved address.
        until(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 120);
    }
}
