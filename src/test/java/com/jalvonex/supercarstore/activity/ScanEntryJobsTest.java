/*
 * Robolectric tests that open a form, tap its scan control and drive the plate, VIN or barcode
 * screen it starts by typing the reading in place of a camera, then hand that screen's result back
 * to the form and check the field it fills. Each test runs against a signed-in store that signIn
 * starts and stop closes. The shared capture step waits for the form's start request, follows it
 * into the capture group, types into the embedded screen, confirms, and then delivers the group's
 * result code and intent to the form. Before opening the form, the VIN tests mark the
 * CAR_INFORMATION feature bought and open IndexAct, then wait until the user's feature list is
 * non-empty.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.navigate;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.etop.plate.EtopPlateCaptureParentAct;
import com.jalvonex.supercarstore.etop.vin.EtopVinCaptureParentAct;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.keyboard.CarNumberView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Area R: the plate, VIN and barcode scanners opened from the forms that take what they read. */
@RunWith(RobolectricTestRunner.class)
public class ScanEntryJobsTest {
    /**
     * A fresh store for every test; tests reach its backend through store.server.backend and the
     * signed-in user through store.user.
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

    /** Types what the camera reads into the capture the form opened, confirms it and hands its answer back. */
    static void capture(Activity form, Class<? extends ActivityGroup> group, int input, String read) throws Exception {
        // The tap may start the capture only after queued work runs, so this waits for the start
        // request instead of reading it at once.
        until(() -> shadowOf(form).peekNextStartedActivity() != null);
        // peekNextStartedActivity leaves the intent queued; it is kept here so the result can
        // later be matched to this request.
        Intent asked = shadowOf(form).peekNextStartedActivity();
        final ActivityGroup scan = DispatchJobsTest.follow(form, group);
        // The capture screen lives inside the group's LocalActivityManager, so its input and
        // confirm button are looked up on the embedded current activity, not on the group.
        final Activity embedded = scan.getLocalActivityManager().getCurrentActivity();
        // Typing is done only once the input exists and is shown; before that, findViewById can
        // return null.
        until(() -> embedded.findViewById(input) != null && embedded.findViewById(input).isShown());
        ((EditText) embedded.findViewById(input)).setText(read);
        Finger.tap(embedded.findViewById(R.id.btn_confirm)); // 确定
        // The group's result code and intent are read only after it has begun finishing.
        until(scan::isFinishing);
        // Robolectric does not carry a result from one built activity to another, so the form's
        // result is fed by hand, using the kept request intent for its request code.
        shadowOf(form).receiveResult(asked, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
    }

    @Test
    public void aPlateScannedOnTheNewCarBillShowsOnItsForm() throws Exception {
        // The plate argument is empty, so the plate view starts blank and any plate it shows
        // afterwards came from the scan.
        final Activity create = Robolectric.buildActivity(ReceptionCreateCarOwnerAct.class,
                navigate(a -> ActivityNavigator.openReceptionCreateCarOwner(a, "", null))).setup().get();
        // The screen's startup loads must answer before the scan button is tapped.
        until(SignedInStore::tasksSettled);
        Finger.tap(create.findViewById(R.id.carNumber_scan_button)); // 扫描车牌
        capture(create, EtopPlateCaptureParentAct.class, R.id.plate_input, "沪E67890");
        // The seven-character reading 沪E67890 must come back unchanged in the form's plate view.
        assertEquals("沪E67890", ((CarNumberView) create.findViewById(R.id.carNumberView)).getPlateNumber());
    }

    @Test
    public void aVinScannedOnTheNewCarBillFillsInTheCarModelItBelongsTo() throws Exception {
        // The car model is looked up from the VIN in this test only after the feature is marked
        // bought and IndexAct has loaded the feature list.
        store.server.backend.markFeatureBought(store.user.curCompany.companyId, "CAR_INFORMATION");
        Robolectric.buildActivity(IndexAct.class, new Intent(RuntimeEnvironment.getApplication(), IndexAct.class)).setup();
        until(() -> permission.LocalStore.getUserInfo().featureList != null && !permission.LocalStore.getUserInfo().featureList.isEmpty());
        final Activity create = Robolectric.buildActivity(ReceptionCreateCarOwnerAct.class,
                navigate(a -> ActivityNavigator.openReceptionCreateCarOwner(a, "沪E67890", null))).setup().get();
        until(SignedInStore::tasksSettled);
        Finger.tap(create.findViewById(R.id.vin_scan_button)); // 扫描VIN
        capture(create, EtopVinCaptureParentAct.class, R.id.vin_input, "LSVAL4182F2100001");
        final TextView model = create.findViewById(R.id.car_description_text);
        // The model text is filled after the VIN lookup answers, so the wait covers both the
        // settled tasks and a non-empty text.
        until(() -> SignedInStore.tasksSettled() && model.getText().length() > 0);
        assertEquals("大众 朗逸 2015款 1.6L 自动舒适版", model.getText().toString());
    }

    @Test
    public void aPlateScannedOnTheCarWashBillShowsOnIt() throws Exception {
        CarWashReceptionCreateAct wash = Robolectric.buildActivity(CarWashReceptionCreateAct.class,
                navigate(a -> ActivityNavigator.openCarWashReceptionCreate(a, null, ""))).setup().get();
        until(SignedInStore::tasksSettled);
        Finger.tap(wash.findViewById(R.id.img_camera)); // 摄像头
        capture(wash, EtopPlateCaptureParentAct.class, R.id.plate_input, "沪E67890");
        assertEquals("沪E67890", ((CarNumberView) wash.findViewById(R.id.carNumberView)).getPlateNumber());
    }

    @Test
    public void aBarcodeTypedOnTheScannerGoesIntoTheGoodsForm() throws Exception {
        // Gives every media source a MediaInfo of 200 ms with no preparation delay, so the beep
        // can be prepared and played under ShadowMediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0)); // the scanner's beep
        final Activity edit = Robolectric.buildActivity(GoodsEditAct.class,
                navigate(a -> ActivityNavigator.openGoodsEditFromList(a, "全合成机油", null, false, 0))).setup().get();
        until(SignedInStore::tasksSettled);
        Finger.tap(edit.findViewById(R.id.barcode_layout));
        // The barcode scanner is a plain activity, not a capture group, so the capture step is not
        // used here; the request is kept for receiveResult below.
        Intent asked = shadowOf(edit).peekNextStartedActivity();
        final Activity scan = DispatchJobsTest.follow(edit, ScanBarcodeAct.class);
        Finger.tap(scan.findViewById(R.id.button_input)); // 手动输入
        ((ClearEditTextForSearch) scan.findViewById(R.id.search_edittext)).getEditText().setText("6901234567892");
        Finger.tap(scan.findViewById(R.id.button_sure)); // 确定
        until(scan::isFinishing);
        // Delivers the scanner's result to the goods form by hand, as in the capture step.
        shadowOf(edit).receiveResult(asked, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("6901234567892", ((TextView) edit.findViewById(R.id.barcode_text)).getText().toString());
    }

    @Test
    public void aShorterPlateScannedOnACarsEditFormReplacesTheWholePlate() throws Exception {
        // The stored plate has eight characters and the scan has seven, so the form must replace
        // the plate instead of overwriting only its first seven characters.
        final com.jalvonex.supercarstore.model.CarInfo car = CarJobsTest.addCar("沪AD12345", "赵六", "13612345678"); // eight characters
        final com.jalvonex.supercarstore.model.CarInfoDetailResult detail = CarJobsTest.carDetail(car.carId);
        final Activity edit = Robolectric.buildActivity(EditCarInfoAct.class,
                navigate(a -> ActivityNavigator.openEditCarInfo(a, detail, car))).setup().get();
        until(SignedInStore::tasksSettled);
        Finger.tap(edit.findViewById(R.id.iv_frontPhoto)); // the plate camera
        capture(edit, EtopPlateCaptureParentAct.class, R.id.plate_input, "沪E67890");
        assertEquals("沪E67890", ((CarNumberView) edit.findViewById(R.id.number_view_car)).getPlateNumber());
    }

    @Test
    public void aVinScannedOnACarsEditFormFillsItsModelAndIsSaved() throws Exception {
        store.server.backend.markFeatureBought(store.user.curCompany.companyId, "CAR_INFORMATION");
        Robolectric.buildActivity(IndexAct.class, new Intent(RuntimeEnvironment.getApplication(), IndexAct.class)).setup();
        until(() -> permission.LocalStore.getUserInfo().featureList != null && !permission.LocalStore.getUserInfo().featureList.isEmpty());
        final com.jalvonex.supercarstore.model.CarInfo car = CarJobsTest.addCar("沪E67890", "赵六", "13612345678");
        final com.jalvonex.supercarstore.model.CarInfoDetailResult detail = CarJobsTest.carDetail(car.carId);
        final Activity edit = Robolectric.buildActivity(EditCarInfoAct.class,
                navigate(a -> ActivityNavigator.openEditCarInfo(a, detail, car))).setup().get();
        until(SignedInStore::tasksSettled);
        Finger.tap(edit.findViewById(R.id.iv_backPhoto)); // the VIN camera
        capture(edit, EtopVinCaptureParentAct.class, R.id.vin_input, "LSVAL4182F2100001");
        final TextView model = edit.findViewById(R.id.tv_model_name);
        until(() -> SignedInStore.tasksSettled() && model.getText().length() > 0);
        assertEquals("大众 朗逸 2015款 1.6L 自动舒适版", model.getText().toString());
        Thread.sleep(1000); // the save button's guard against a double tap
        // The save action is found in the title bar by its text 保存.
        Finger.tap(DispatchJobsTest.withText(edit.getWindow().getDecorView(), R.id.title_action_name, "保存"));
        until(edit::isFinishing);
        // The car's detail is read again from the backend to show that the saved VIN reached the
        // server, not only the form.
        assertEquals("LSVAL4182F2100001", CarJobsTest.carDetail(car.carId).uniqueId);
    }
}
