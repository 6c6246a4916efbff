/*
 * Robolectric tests for the car pages: adding, listing and filtering cars, the detail and edit
 * forms, binding to owners, consumption history, checks, and check-item settings. The class also
 * holds static helpers that other test classes import: texts, find, click, post, addCar, billFor,
 * carDetail and clientDetail. Tests seed data with post through ApiClient, start screens from host
 * with ActivityNavigator, and use open to build whichever screen host started next. Tests reassign
 * host to the screen they tap on when that screen starts the next one, so open reads from the
 * right activity. Results between screens are passed back by hand with receiveResult, using the
 * request intent peeked before follow.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.GoodsCatalogueJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.rightslide.SelectAnnualSurveyCarTypeListAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectVehicleTypeListAct;
import com.jalvonex.supercarstore.activity.rightslide.FiltrateCarConditionAct;
import com.jalvonex.supercarstore.etop.plate.EtopPlateCaptureParentAct;
import com.jalvonex.supercarstore.etop.vin.EtopVinCaptureParentAct;
import com.jalvonex.supercarstore.model.AddCarRequest;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.CarBrand;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.CarInfoDetailResult;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;
import com.jalvonex.supercarstore.view.keyboard.CarNumberView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;

import app.net.ApiClient;

/** Area E jobs (vehicles): add, list, detail, edit, run on a signed-in trial store and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CarJobsTest {
    /**
     * Started before each test and stopped after it; several tests reach its server and user to
     * mark features bought, store outside records, or read the current company id.
     */
    private SignedInStore store;
    /**
     * A bare activity that ActivityNavigator calls start screens from; open reads the next intent
     * it started, so tests point it at the screen they are tapping on.
     */
    private Activity host;

    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
        // setup takes the activity through create, start and resume, so it can start other
        // activities at once.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        // JUnit runs this even after a failed test, so each test's store is released.
        store.stop();
    }

    /** The texts a view shows, list rows included (as their adapter makes them). */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        // Texts are collected depth first in child order, so the result follows the view tree's
        // order, not the screen's.
        collect(v, sb);
        return sb.toString();
    }

    /**
     * Visible TextViews add their text and a '|'; visible groups recurse into their children; a
     * view that is not VISIBLE cuts off its whole subtree. A TextView's own children are not
     * visited. EditText extends TextView, so typed input counts as text. For example, a row with
     * visible texts A and B yields "A|B|", and texts(null) yields "".
     */
    private static void collect(View v, StringBuilder sb) {
        // The null check lets callers pass a findViewById result that may be absent and get an
        // empty string instead of an exception.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    static String texts(Activity activity) {
        // The walk starts from the decor view, the root of everything the window holds, so it
        // covers the whole screen.
        return texts(activity.getWindow().getDecorView());
    }

    /** Taps the view that shows this text, as a finger would: it or the view around it that hears the tap acts. */
    static void click(View root, String text) {
        View v = find(root, text);
        // The assertion names the text that was sought, so a failure shows what was missing
        // instead of a null tap.
        assertNotNull("shown: " + text, v);
        Finger.tap(v);
    }

    /** The shown view with this text; list rows are looked for among those the list lays out. */
    static View find(View v, String text) {
        // Invisible and gone subtrees are skipped, so text that is present but not shown is never
        // returned.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares against the whole CharSequence, so styled or editable text
        // matches without toString, and only an exact full-text match counts.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // The first match in depth-first order wins, so with repeated texts the earliest
                // in the tree is returned.
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached when no visible TextView under v has exactly this text; click turns that into a
        // failed assertion.
        return null;
    }

    /**
     * type must be the full ResponseResult<T> type for Gson; T is taken from the call site, and
     * nothing checks that it matches type. A failed call fails the test with the server's msg;
     * otherwise resultObject is returned, and it may be null if the response has none.
     */
    static <T> T post(String path, Object body, Type type) {
        ResponseResult<T> result = ApiClient.post(RuntimeEnvironment.getApplication(), path, body, type);
        assertTrue(path + ": " + result.msg, result.success);
        return result.resultObject;
    }

    /** A car with a new owner, stored as the add-car screen stores it. */
    static CarInfo addCar(String plate, String owner, String phone) {
        AddCarRequest request = new AddCarRequest();
        request.carNumber = plate;
        // Every car added here gets this same VIN, which the detail test later looks for on
        // screen.
        request.uniqueId = "LSVAB2180E2123456";
        request.client = new Client();
        request.client.clientName = owner;
        request.client.clientPhone = phone;
        // The owner is sent inside the request, so each call also stores a new client with this
        // name and phone.
        return post("/car/addV9_1_0", request, new TypeToken<ResponseResult<CarInfo>>() {
        }.getType());
    }

    /** A bill opened for the car, as the bill screens load it. */
    static BillDetailResult billFor(CarInfo car) {
        BillDetailResult bill = new BillDetailResult();
        // Only the car is set, with no billId, so each call opens a new bill rather than reusing
        // one.
        bill.car = car;
        bill = post("/bill/saveOrUpdateV7_1_0", bill, new TypeToken<ResponseResult<BillDetailResult>>() {
        }.getType());
        // The saved bill returned by the first post is sent as the detail query, and the second
        // post's result is what the bill screens would load.
        return post("/bill/detailV7_1_0", bill, new TypeToken<ResponseResult<BillDetailResult>>() {
        }.getType());
    }

    static CarInfoDetailResult carDetail(String carId) {
        CarInfo query = new CarInfo();
        // Only carId is set on the query, so the server looks the car up by id alone.
        query.carId = carId;
        return post("/car/queryDetailV4_0_0", query, new TypeToken<ResponseResult<CarInfoDetailResult>>() {
        }.getType());
    }

    static Client clientDetail(String clientId) {
        Client query = new Client();
        // Only clientId is set, and the tests read the client's car list from the result.
        query.clientId = clientId;
        return post("/client/queryDetailV6_5_0", query, new TypeToken<ResponseResult<Client>>() {
        }.getType());
    }

    <T extends Activity> T open(Class<T> screen) throws Exception {
        // A one-element array lets the lambda below store the intent it polls for, since a lambda
        // cannot assign a local variable.
        Intent[] next = new Intent[1];
        // Each poll calls getNextStartedActivity, which takes an intent off host's queue, so open
        // consumes the first screen that host started.
        waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertNotNull("a screen opens", next[0]);
        // The started component must be the expected class; building another screen from the
        // intent would test the wrong page.
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        // The screen is built from the very intent that was started, so it gets the extras its
        // caller put on it.
        T activity = Robolectric.buildActivity(screen, next[0]).setup().get();
        // Waits for the screen's first background loads to finish before the test reads or taps
        // it.
        waitFor(SignedInStore::tasksSettled);
        return activity;
    }

    @Test
    public void addCarStoresTheCarWithItsNewOwner() throws Exception {
        Robolectric.buildActivity(IndexAct.class, new Intent(RuntimeEnvironment.getApplication(), IndexAct.class)).setup(); // the workbench after log-in: it learns where pictures are stored
        // The add form's picture upload needs the OSS config stored, so the form is opened only
        // after it is present and tasks are settled.
        waitFor(() -> permission.LocalStore.getOssBasicConfigResult() != null && SignedInStore.tasksSettled());
        ActivityNavigator.openAddCarInfo(host);
        AddCarInfoAct add = open(AddCarInfoAct.class);
        // A set adapter on the owner's picture list shows that the form has finished setting up
        // its picture slots.
        DispatchJobsTest.until(() -> ((android.support.v7.widget.RecyclerView) add.findViewById(R.id.rv_client_pic_list)).getAdapter() != null);
        ((CarNumberView) add.findViewById(R.id.car_number_view)).setPlateNumber("粤A12345");
        ((EditText) add.findViewById(R.id.et_name)).setText("李四");
        Finger.tap(add.findViewById(R.id.et_car_phone)); // the form scrolls down to the owner's phone
        ((EditText) add.findViewById(R.id.et_car_phone)).setText("13912345678");
        // A small 8 by 8 PNG is written into the public pictures folder before the picture slot is
        // tapped.
        File gallery = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
        try (FileOutputStream out = new FileOutputStream(new File(gallery, "front.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final android.support.v7.widget.RecyclerView slots = add.findViewById(R.id.rv_vehicle_pic_list);
        waitFor(() -> slots.getChildCount() > 0);
        final android.support.v7.widget.RecyclerView ownerSlots = add.findViewById(R.id.rv_client_pic_list);
        // Child count equal to item count means every owner slot is laid out, not only those that
        // fit on screen.
        assertEquals("every picture slot of the owner is laid out", ownerSlots.getAdapter().getItemCount(), ownerSlots.getChildCount());
        Finger.tap(slots.getChildAt(0).findViewById(R.id.iv_img)); // the car's first picture slot
        // The delete mark on the first slot appears once the slot holds a picture and its upload
        // tasks have settled.
        waitFor(() -> SignedInStore.tasksSettled() && slots.getChildAt(0).findViewById(R.id.iv_img_del).isShown()); // it holds the picture

        click(add.getWindow().getDecorView(), "保存");
        waitFor(add::isFinishing);

        // The form returns the saved car as the serializable extra CarInfo, and its carId is used
        // to read the car back from the server.
        CarInfo saved = (CarInfo) shadowOf(add).getResultIntent().getSerializableExtra("CarInfo");
        CarInfoDetailResult stored = carDetail(saved.carId);
        assertEquals("粤A12345", stored.carNumber);
        assertEquals("李四", stored.client.clientName);
        // Exactly one picture is stored: the one put into the car's first slot.
        assertEquals(1, stored.pictureList.size());
    }

    @Test
    public void aShareholderPickedAsTheOwnersSourceOnTheAddCarFormIsClearedByTheIconBesideIt() throws Exception {
        Client holder = new Client();
        holder.clientName = "股东丙";
        holder.clientPhone = "13000000029";
        // The option with key "0" and label 分红股东 is the shareholder type that the form shows
        // beside the name.
        holder.partnerTypeOption = new com.jalvonex.supercarstore.model.State("0", "分红股东");
        post("/client/addV9_1_0", holder, new TypeToken<ResponseResult<Client>>() {
        }.getType());
        ActivityNavigator.openAddCarInfo(host);
        AddCarInfoAct add = open(AddCarInfoAct.class);
        // host now points at the form, so open reads the channel list that the form starts.
        host = add;
        Finger.tap(add.findViewById(R.id.ll_car_info)); // 推荐渠道
        PromotersChannelListAct sources = open(PromotersChannelListAct.class);
        // Waits for the count （1） in the channel list, which includes the shareholder just added.
        waitFor(() -> texts(sources).contains("（1）"));
        // host moves again, so the shareholder list opened next is read from the channel screen.
        host = sources;
        Finger.tap(sources.findViewById(R.id.shareholderLayout));
        ShareHolderListAct holders = open(ShareHolderListAct.class);
        waitFor(() -> texts(holders).contains("股东丙"));
        click(holders.getWindow().getDecorView(), "股东丙");
        // The name and the type appear as consecutive texts on the form once the shareholder is
        // picked.
        assertTrue(texts(add), texts(add).contains("股东丙|分红股东|"));
        Finger.tap(add.findViewById(R.id.iv_clear_label));
        // The clear icon removes both the name and the type from the form.
        assertFalse(texts(add), texts(add).contains("股东丙") || texts(add).contains("分红股东"));
    }

    @Test
    public void aRegisterDateAndSurveyTypePickedOnTheAddCarFormShowOnTheCarsDetailWithItsNextAnnualSurvey() throws Exception {
        ActivityNavigator.openAddCarInfo(host);
        AddCarInfoAct add = open(AddCarInfoAct.class);
        DispatchJobsTest.until(() -> ((android.support.v7.widget.RecyclerView) add.findViewById(R.id.rv_client_pic_list)).getAdapter() != null);
        ((CarNumberView) add.findViewById(R.id.car_number_view)).setPlateNumber("粤K13579");
        Finger.tap(add.findViewById(R.id.ll_register_date)); // 注册日期
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        View year = picker.findViewById(R.id.year);
        int[] at = new int[2];
        year.getLocationInWindow(at);
        // x and y are the centre of the year wheel; one row is taken as a fifth of the wheel's
        // height, so a 250 px wheel gives 50 px per row.
        float x = at[0] + year.getWidth() / 2f, y = at[1] + year.getHeight() / 2f, row = year.getHeight() / 5f;
        long t = android.os.SystemClock.uptimeMillis(); // a finger turns the year wheel down two rows: two years before
        // Each entry is an action and an offset in rows: down at the centre, a move two rows
        // lower, and up at the same place; each event is stamped t for down time and t + 50 for
        // event time.
        for (int[] e : new int[][] {{android.view.MotionEvent.ACTION_DOWN, 0}, {android.view.MotionEvent.ACTION_MOVE, 2}, {android.view.MotionEvent.ACTION_UP, 2}}) {
            year.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, e[0], x, y + e[1] * row, 0));
        }
        Finger.tap(picker.findViewById(R.id.tv_confirm_view)); // 确定
        // The expected date is today minus two years, formatted yyyy/MM/dd, so it assumes the
        // picker keeps today's month and day.
        java.util.Calendar registered = java.util.Calendar.getInstance();
        registered.add(java.util.Calendar.YEAR, -2);
        java.text.SimpleDateFormat day = new java.text.SimpleDateFormat("yyyy/MM/dd");
        String picked = day.format(registered.getTime());
        waitFor(SignedInStore::tasksSettled);
        Finger.tap(add.findViewById(R.id.ll_annual_survey_car_type)); // 年检类型
        // peek leaves the start intent in place for follow, and the intent is kept to serve as the
        // request in receiveResult.
        Intent pick = shadowOf(add).peekNextStartedActivity();
        SelectAnnualSurveyCarTypeListAct types = DispatchJobsTest.follow(add, SelectAnnualSurveyCarTypeListAct.class);
        // Called for its effect of laying out row 2, so that click can find 营运载客车辆; the returned
        // view is not used.
        DispatchJobsTest.row((AbsListView) types.findViewById(R.id.listview), 2);
        click(types.getWindow().getDecorView(), "营运载客车辆");
        Finger.tap(types.findViewById(R.id.btn_ok)); // 确定
        // The picker's result is delivered to the form by hand, with the picker's result code and
        // intent.
        shadowOf(add).receiveResult(pick, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        // Years are added until the due date is strictly after today. yyyy/MM/dd strings compare
        // in date order because their fields are fixed width. With registration two years ago, +1
        // is last year and +2 is today, so both repeat; +3 is next year, so the next survey is one
        // year from today.
        java.util.Calendar due = (java.util.Calendar) registered.clone(); // 营运载客车辆 are due yearly for 5 years: the first due after today
        do {
            due.add(java.util.Calendar.YEAR, 1);
        } while (day.format(due.getTime()).compareTo(day.format(new java.util.Date())) <= 0);
        String next = "下次年审日期：" + day.format(due.getTime());
        // Waits for the form itself to show the next survey date, which it works out from the date
        // and type picked.
        DispatchJobsTest.until(() -> next.contentEquals(((TextView) add.findViewById(R.id.tv_annual_date)).getText()));
        ((EditText) add.findViewById(R.id.et_name)).setText("郑十一");
        Finger.tap(add.findViewById(R.id.et_car_phone));
        ((EditText) add.findViewById(R.id.et_car_phone)).setText("13912341111");
        Thread.sleep(1000); // 保存 is guarded against taps under a second apart (ClickThrottle)
        click(add.getWindow().getDecorView(), "保存");
        waitFor(add::isFinishing);

        CarInfo saved = (CarInfo) shadowOf(add).getResultIntent().getSerializableExtra("CarInfo");
        // host is still the bare activity, so open below reads the detail that this call starts.
        ActivityNavigator.openCarDetailCheck(host, saved.carId, saved.carNumber, true);
        CarDetailCheckAct detail = open(CarDetailCheckAct.class);
        DispatchJobsTest.until(() -> texts(detail).contains("郑十一"));
        // The detail shows the registration date in the same yyyy/MM/dd form as the expected
        // value.
        assertEquals(picked, ((TextView) detail.findViewById(R.id.register_date_text)).getText().toString());
        assertEquals(next, ((TextView) detail.findViewById(R.id.next_annual_survey_text)).getText().toString());
    }

    @Test
    public void aCarAddedWithAKnownVinShowsItsModelAndNoInsurerOnItsDetail() throws Exception {
        ActivityNavigator.openAddCarInfo(host);
        AddCarInfoAct add = open(AddCarInfoAct.class);
        DispatchJobsTest.until(() -> ((android.support.v7.widget.RecyclerView) add.findViewById(R.id.rv_client_pic_list)).getAdapter() != null);
        ((CarNumberView) add.findViewById(R.id.car_number_view)).setPlateNumber("粤A67890");
        ((EditText) add.findViewById(R.id.et_vin)).setText("LSVAL4182F2100001"); // its 17th letter looks the model up
        // Waits until the model text is filled in, which happens after the VIN is typed.
        DispatchJobsTest.until(() -> ((TextView) add.findViewById(R.id.tv_car_model)).length() > 0);
        ((EditText) add.findViewById(R.id.et_name)).setText("李四");
        Finger.tap(add.findViewById(R.id.et_car_phone));
        ((EditText) add.findViewById(R.id.et_car_phone)).setText("13912345670");
        // Settles the lookup and any other tasks before 保存 is tapped.
        waitFor(SignedInStore::tasksSettled);
        Thread.sleep(1000); // 保存 is guarded against taps under a second apart (ClickThrottle)
        click(add.getWindow().getDecorView(), "保存");
        waitFor(add::isFinishing);

        CarInfo saved = (CarInfo) shadowOf(add).getResultIntent().getSerializableExtra("CarInfo");
        ActivityNavigator.openCarDetailCheck(host, saved.carId, saved.carNumber, true);
        CarDetailCheckAct detail = open(CarDetailCheckAct.class);
        DispatchJobsTest.until(() -> texts(detail).contains("李四"));
        // The model looked up from the VIN is shown on the detail in full.
        assertEquals("大众 朗逸 2015款 1.6L 自动舒适版", ((TextView) detail.findViewById(R.id.tv_type)).getText().toString());
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of times 承保公司：无 appears: exactly twice.
        assertEquals(2, texts(detail).split("承保公司：无", -1).length - 1);
    }

    @Test
    public void aContactMarkedFemaleOnTheAddCarFormShowsAsAWomanOnTheOwnersDetail() throws Exception {
        ActivityNavigator.openAddCarInfo(host);
        AddCarInfoAct add = open(AddCarInfoAct.class);
        DispatchJobsTest.until(() -> ((android.support.v7.widget.RecyclerView) add.findViewById(R.id.rv_client_pic_list)).getAdapter() != null);
        ((CarNumberView) add.findViewById(R.id.car_number_view)).setPlateNumber("粤A24680");
        ((EditText) add.findViewById(R.id.et_name)).setText("李四");
        Finger.tap(add.findViewById(R.id.et_car_phone));
        ((EditText) add.findViewById(R.id.et_car_phone)).setText("13912340001");
        Finger.tap(add.findViewById(R.id.ll_collapse)); // 更多联系人
        // ll_add_contact adds a contact row to lv_new_contacts, and row 0 of that list is then
        // filled in.
        Finger.tap(add.findViewById(R.id.ll_add_contact));
        View contact = DispatchJobsTest.row((AbsListView) add.findViewById(R.id.lv_new_contacts), 0);
        ((EditText) contact.findViewById(R.id.et_new_contact_name)).setText("王芳");
        ((EditText) contact.findViewById(R.id.et_new_contact_phone)).setText("13700000001");
        Finger.tap(contact.findViewById(R.id.rb_lady)); // 女
        Thread.sleep(1000); // 保存 is guarded against taps under a second apart (ClickThrottle)
        click(add.getWindow().getDecorView(), "保存");
        waitFor(add::isFinishing);

        CarInfo saved = (CarInfo) shadowOf(add).getResultIntent().getSerializableExtra("CarInfo");
        // The owner's client id comes from the server's detail of the saved car, because the
        // result extra is used only for its carId.
        ActivityNavigator.openClientDetailById(host, carDetail(saved.carId).client.clientId);
        ClientDetailAct2 owner = open(ClientDetailAct2.class);
        DispatchJobsTest.until(() -> find(owner.getWindow().getDecorView(), "王芳") != null);
        // The gender icon is looked up in the same parent as the contact's name, so it belongs to
        // 王芳.
        android.widget.ImageView gender = ((View) find(owner.getWindow().getDecorView(), "王芳").getParent()).findViewById(R.id.gender_icon_2);
        // The icon's resource id must be the female one.
        assertEquals(R.drawable.female_icon, shadowOf(gender.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aVehicleTypePickedOnTheAddCarFormIsPickedAgainByATapOnIt() throws Exception {
        ActivityNavigator.openAddCarInfo(host);
        AddCarInfoAct add = open(AddCarInfoAct.class);
        Finger.tap(add.findViewById(R.id.ll_vehicle_type)); // 车辆类型
        Intent pick = shadowOf(add).peekNextStartedActivity();
        SelectVehicleTypeListAct types = DispatchJobsTest.follow(add, SelectVehicleTypeListAct.class);
        View first = DispatchJobsTest.row((AbsListView) types.findViewById(R.id.lv_content), 0);
        // The first type's name is read before the tap, so it can be compared with what the form
        // shows afterwards.
        String type = ((TextView) first.findViewById(R.id.tv_name)).getText().toString();
        Finger.tap(first.findViewById(R.id.ll_item));
        Finger.tap(types.findViewById(R.id.btn_confirm));
        // The picked type reaches the form only through this hand-delivered result.
        shadowOf(add).receiveResult(pick, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        TextView picked = add.findViewById(R.id.tv_custom_type);
        assertEquals(type, picked.getText().toString());

        // Tapping the picked type's text opens the same picker again.
        Finger.tap(picked);
        SelectVehicleTypeListAct again = DispatchJobsTest.follow(add, SelectVehicleTypeListAct.class);
        View marked = DispatchJobsTest.row((AbsListView) again.findViewById(R.id.lv_content), 0);
        // The check mark on row 0 is visible, so the earlier pick is shown as the current one.
        assertEquals(View.VISIBLE, marked.findViewById(R.id.img_select).getVisibility());
    }

    @Test
    public void aPlateCapturedFromTheCameraIconShowsOnTheAddCarForm() throws Exception {
        ActivityNavigator.openAddCarInfo(host);
        AddCarInfoAct add = open(AddCarInfoAct.class);
        Finger.tap(add.findViewById(R.id.iv_camera));
        DispatchJobsTest.until(() -> shadowOf(add).peekNextStartedActivity() != null);
        Intent capture = shadowOf(add).peekNextStartedActivity();
        EtopPlateCaptureParentAct group = DispatchJobsTest.follow(add, EtopPlateCaptureParentAct.class);
        // The capture screen is a parent holding an embedded activity; its local activity manager
        // hands out the activity that holds the input.
        Activity scan = group.getLocalActivityManager().getCurrentActivity(); // the capture, embedded in the group
        DispatchJobsTest.until(() -> scan.findViewById(R.id.plate_input) != null && scan.findViewById(R.id.plate_input).isShown());
        ((EditText) scan.findViewById(R.id.plate_input)).setText("沪C12345");
        Finger.tap(scan.findViewById(R.id.btn_confirm)); // 确定
        DispatchJobsTest.until(group::isFinishing);
        // The capture's result is delivered to the form by hand with the group's result code and
        // intent.
        shadowOf(add).receiveResult(capture, shadowOf(group).getResultCode(), shadowOf(group).getResultIntent());
        // The plate view shows one text per character, so removing the '|' separators from texts
        // leaves the plate as typed.
        assertEquals("沪C12345", texts(add.findViewById(R.id.car_number_view)).replace("|", ""));
    }

    @Test
    public void aVinCapturedFromTheAlbumIconShowsOnTheAddCarForm() throws Exception {
        ActivityNavigator.openAddCarInfo(host);
        AddCarInfoAct add = open(AddCarInfoAct.class);
        Finger.tap(add.findViewById(R.id.iv_album));
        DispatchJobsTest.until(() -> shadowOf(add).peekNextStartedActivity() != null);
        Intent capture = shadowOf(add).peekNextStartedActivity();
        EtopVinCaptureParentAct group = DispatchJobsTest.follow(add, EtopVinCaptureParentAct.class);
        Activity scan = group.getLocalActivityManager().getCurrentActivity(); // the capture, embedded in the group
        DispatchJobsTest.until(() -> scan.findViewById(R.id.vin_input) != null && scan.findViewById(R.id.vin_input).isShown());
        ((EditText) scan.findViewById(R.id.vin_input)).setText("LSVAL4182F2100001");
        Finger.tap(scan.findViewById(R.id.btn_confirm)); // 确定
        DispatchJobsTest.until(group::isFinishing);
        shadowOf(add).receiveResult(capture, shadowOf(group).getResultCode(), shadowOf(group).getResultIntent());
        // The VIN from the capture fills the form's VIN field as typed.
        assertEquals("LSVAL4182F2100001", ((EditText) add.findViewById(R.id.et_vin)).getText().toString());
    }

    @Test
    public void aVinTheModelTableDoesNotKnowIsSaidToHaveNoModel() throws Exception {
        // The test store's company is marked as having the CAR_INFORMATION feature before the
        // query runs.
        store.server.backend.markFeatureBought(store.user.curCompany.companyId, "CAR_INFORMATION");
        ImChatJobsTest.withFeatures();
        // The VIN capture screen is built directly, with no caller, since only its query button is
        // under test.
        Activity scan = Robolectric.buildActivity(com.jalvonex.supercarstore.etop.vin.EtopVinCaptureAct.class).setup().get();
        ((EditText) scan.findViewById(R.id.vin_input)).setText("LZZZZ4182F2100001");
        Finger.tap(scan.findViewById(R.id.btn_query_model));
        DispatchJobsTest.until(SignedInStore::tasksSettled);
        // With no model found, the screen shows this toast.
        assertEquals("未查询到该车架号的车型", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theModelItsVinQueryFindsIsConfirmedOntoTheCarsEditForm() throws Exception {
        // The feature must be marked bought before IndexAct loads the user, so the feature list it
        // stores includes it.
        store.server.backend.markFeatureBought(store.user.curCompany.companyId, "CAR_INFORMATION");
        Robolectric.buildActivity(IndexAct.class, new Intent(RuntimeEnvironment.getApplication(), IndexAct.class)).setup();
        // Waits until the stored user has a non-empty feature list, which the edit form reads.
        DispatchJobsTest.until(() -> permission.LocalStore.getUserInfo().featureList != null && !permission.LocalStore.getUserInfo().featureList.isEmpty());
        // The car is posted as raw JSON with a known VIN, so 查询 has a model to find.
        CarInfo car = post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"粤A13579\",\"uniqueId\":\"LSVAL4182F2100001\",\"client\":{\"clientName\":\"李四\",\"clientPhone\":\"13912345671\"}}"),
                new TypeToken<ResponseResult<CarInfo>>() {
                }.getType());
        // The edit form is given both the server's detail and the car as returned from the add
        // call.
        ActivityNavigator.openEditCarInfo(host, carDetail(car.carId), car);
        EditCarInfoAct edit = open(EditCarInfoAct.class);
        Finger.tap(edit.findViewById(R.id.ll_vin_query)); // 查询
        Activity model = DispatchJobsTest.follow(edit, CarModelDetailAct.class);
        Finger.tap(model.findViewById(R.id.btn_confirm)); // 确定
        // No wait is needed here: tapping 确定 finishes the model screen straight away.
        assertTrue(model.isFinishing());
        // The confirmed model name is put onto the edit form.
        assertEquals("大众 朗逸 2015款 1.6L 自动舒适版", ((TextView) edit.findViewById(R.id.tv_model_name)).getText().toString());
    }

    @Test
    public void carListShowsTheStoresCarsAndOpensADetail() throws Exception {
        CarInfo car = addCar("粤B54321", "王五", "13712345678");
        CarManageAct list = Robolectric.buildActivity(CarManageAct.class).setup().get();
        waitFor(() -> texts(list).contains("粤B54321"));

        // The list counts one car, because each test starts with a fresh store.
        assertTrue(texts(list), texts(list).contains("共1辆"));
        click(list.getWindow().getDecorView(), "粤B54321");
        // Tapping the plate starts the detail screen from the list, read here without building it.
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(CarDetailCheckAct.class.getName(), detail.getComponent().getClassName());
        // The detail is told which car to show through the carId extra.
        assertEquals(car.carId, detail.getStringExtra("carId"));
    }

    @Test
    public void theCarListNamesTheOwnerAsHisClientFormLastSavedHim() throws Exception {
        CarInfo car = addCar("粤B54322", "王五", "13712345678");
        ActivityNavigator.openClientDetailById(host, car.client.clientId);
        ClientDetailAct2 client = open(ClientDetailAct2.class);
        DispatchJobsTest.until(() -> texts(client).contains("王五"));
        // host now points at the client detail, so open reads the edit form that it starts.
        host = client;
        click(client.getWindow().getDecorView(), "编辑");
        EditClientInfoAct edit = open(EditClientInfoAct.class);
        // A set adapter on the picture list shows the edit form is ready for input.
        DispatchJobsTest.until(() -> ((android.support.v7.widget.RecyclerView) edit.findViewById(R.id.recycler_pic_upload)).getAdapter() != null);
        ((EditText) edit.findViewById(R.id.et_username)).setText("王大五");
        ((EditText) edit.findViewById(R.id.et_phone)).setText("13700000000");
        // The save button drops taps less than a second apart, as on the other forms.
        Thread.sleep(1000);
        click(edit.getWindow().getDecorView(), "保存");
        waitFor(edit::isFinishing);

        CarManageAct list = Robolectric.buildActivity(CarManageAct.class).setup().get();
        waitFor(() -> texts(list).contains("粤B54322"));
        // The list shows the owner's new name and phone, with no trace of the old name.
        assertTrue(texts(list), texts(list).contains("王大五") && texts(list).contains("13700000000") && !texts(list).contains("王五"));
    }

    @Test
    public void aVinTypedInTheCarListFilterLeavesOnlyTheCarWithThatVin() throws Exception {
        addCar("粤K11111", "甲", "13000000011");
        AddCarRequest other = new AddCarRequest();
        other.carNumber = "粤K22222";
        other.uniqueId = "LFV2A21K8A3000001";
        // The explicit <CarInfo> names the result type, because the return value is discarded and
        // nothing else fixes T.
        CarJobsTest.<CarInfo>post("/car/addV9_1_0", other, new TypeToken<ResponseResult<CarInfo>>() {
        }.getType());
        CarManageAct list = Robolectric.buildActivity(CarManageAct.class).setup().get();
        waitFor(() -> texts(list).contains("粤K11111") && texts(list).contains("粤K22222"));
        // ll_title_add opens the filter screen, as the follow below shows.
        Finger.tap(list.findViewById(R.id.ll_title_add));
        // The filter's start intent is peeked, to be used as the request when the result is
        // returned to the list.
        Intent pick = shadowOf(list).peekNextStartedActivity();
        FiltrateCarConditionAct filter = DispatchJobsTest.follow(list, FiltrateCarConditionAct.class);
        ((com.jalvonex.supercarstore.view.ClearEditText) filter.findViewById(R.id.et_vin)).getEditText().setText("LFV2A21K8A3000001");
        Finger.tap(filter.findViewById(R.id.b_confirm));
        shadowOf(list).receiveResult(pick, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // Waits until the other car has left the list before the remaining one is checked.
        waitFor(() -> !texts(list).contains("粤K11111"));
        // One car is left, and the count reads 共1辆.
        assertTrue(texts(list), texts(list).contains("粤K22222") && texts(list).contains("共1辆"));
    }

    @Test
    public void aVehicleTypePickedInTheCarListFilterLeavesOnlyTheCarsOfThatType() throws Exception {
        addCar("粤K11111", "甲", "13000000011"); // no vehicle type
        AddCarRequest other = new AddCarRequest();
        other.carNumber = "粤K22222";
        other.vehicleType = "大型汽车";
        CarJobsTest.<CarInfo>post("/car/addV9_1_0", other, new TypeToken<ResponseResult<CarInfo>>() {
        }.getType());
        CarManageAct list = Robolectric.buildActivity(CarManageAct.class).setup().get();
        waitFor(() -> texts(list).contains("粤K11111") && texts(list).contains("粤K22222"));
        Finger.tap(list.findViewById(R.id.ll_title_add));
        Intent pick = shadowOf(list).peekNextStartedActivity();
        FiltrateCarConditionAct filter = DispatchJobsTest.follow(list, FiltrateCarConditionAct.class);
        Finger.tap(filter.findViewById(R.id.ll_cartype)); // 车辆类型
        Intent pickType = shadowOf(filter).peekNextStartedActivity();
        SelectVehicleTypeListAct types = DispatchJobsTest.follow(filter, SelectVehicleTypeListAct.class);
        // Lays out row 1 of the type list, so 大型汽车 can be found and clicked.
        DispatchJobsTest.row((AbsListView) types.findViewById(R.id.lv_content), 1);
        click(types.getWindow().getDecorView(), "大型汽车");
        Finger.tap(types.findViewById(R.id.btn_confirm));
        // Results pass down the chain by hand: first from the type picker to the filter, then from
        // the filter to the list.
        shadowOf(filter).receiveResult(pickType, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        Finger.tap(filter.findViewById(R.id.b_confirm));
        shadowOf(list).receiveResult(pick, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        waitFor(() -> !texts(list).contains("粤K11111"));
        assertTrue(texts(list), texts(list).contains("粤K22222") && texts(list).contains("共1辆"));
    }

    @Test
    public void aStorePickedInTheCarListFilterLeavesThatStoresCars() throws Exception {
        addCar("粤K11111", "甲", "13000000011");
        com.jalvonex.supercarstore.model.Company second = new com.jalvonex.supercarstore.model.Company(); // the user's second store, with a car of its own
        second.companyName = "第二家车店";
        // Registering a second store returns the user, whose companyInfoList includes the new
        // store.
        com.jalvonex.supercarstore.model.UserInfo me = post("/user/registerNewCompanyV8_16_0", second, new TypeToken<ResponseResult<com.jalvonex.supercarstore.model.UserInfo>>() {
        }.getType());
        // The new store's id is found by its name, and the account is switched to that store.
        for (com.jalvonex.supercarstore.model.Company company : me.companyInfoList) {
            if ("第二家车店".equals(company.companyName)) {
                DispatchJobsTest.post("/user/switchCompany", new com.alibaba.fastjson.JSONObject().fluentPut("companyId", company.companyId));
            }
        }
        // Posted while the second store is current, so this car belongs to that store.
        DispatchJobsTest.post("/car/addV9_1_0", new com.alibaba.fastjson.JSONObject().fluentPut("carNumber", "粤K22222"));
        // Switching back to the test store's id means the list opens on the first store's cars.
        DispatchJobsTest.post("/user/switchCompany", new com.alibaba.fastjson.JSONObject().fluentPut("companyId", store.user.curCompany.companyId));

        CarManageAct list = Robolectric.buildActivity(CarManageAct.class).setup().get();
        waitFor(() -> texts(list).contains("粤K11111"));
        Finger.tap(list.findViewById(R.id.ll_title_add));
        Intent pick = shadowOf(list).peekNextStartedActivity();
        FiltrateCarConditionAct filter = DispatchJobsTest.follow(list, FiltrateCarConditionAct.class);
        Finger.tap(filter.findViewById(R.id.ll_company)); // 门店
        Intent pickStore = shadowOf(filter).peekNextStartedActivity();
        // The store picker lists the user's stores, and the new store is picked by name.
        Activity stores = DispatchJobsTest.follow(filter, com.jalvonex.supercarstore.activity.rightslide.SelectCompanyConsumptionListAct.class);
        waitFor(() -> texts(stores).contains("第二家车店"));
        click(stores.getWindow().getDecorView(), "第二家车店");
        Finger.tap(stores.findViewById(R.id.confirmButton));
        shadowOf(filter).receiveResult(pickStore, shadowOf(stores).getResultCode(), shadowOf(stores).getResultIntent());
        Finger.tap(filter.findViewById(R.id.b_confirm));
        shadowOf(list).receiveResult(pick, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // Waits for the second store's car to appear once the filter's store is applied.
        waitFor(() -> texts(list).contains("粤K22222"));
        assertTrue(texts(list), !texts(list).contains("粤K11111") && texts(list).contains("共1辆"));
    }

    @Test
    public void aCarSwipedOpenInTheListIsEditedFromItsMenu() throws Exception {
        CarInfo car = addCar("粤C33333", "赵八", "13612345670");
        CarManageAct list = Robolectric.buildActivity(CarManageAct.class).setup().get();
        waitFor(() -> texts(list).contains("粤C33333"));
        // findViewById returns the first swipe row in the tree, here the only car.
        View row = list.findViewById(R.id.car_swipe_view);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float y = at[1] + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis(); // a finger drags the row to the left, opening its menu
        // The finger goes down at x = 280 in the middle of the row, moves left 20 px each 16 ms
        // for ten steps, and lifts at x = 80: a 200 px drag to the left.
        row.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 280, y, 0));
        for (int i = 1; i <= 10; i++) {
            row.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 16, android.view.MotionEvent.ACTION_MOVE, 280 - i * 20, y, 0));
        }
        row.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 80, y, 0));
        DispatchJobsTest.frames(list); // the menu slides open
        // host now points at the list, so open reads the edit form that its menu starts.
        host = list;
        click(list.getWindow().getDecorView(), "编辑");
        EditCarInfoAct edit = open(EditCarInfoAct.class);
        DispatchJobsTest.until(() -> ((android.support.v7.widget.RecyclerView) edit.findViewById(R.id.recycler_pic)).getAdapter() != null);
        assertTrue(texts(edit), texts(edit).contains("开通增值服务最多可上传9张图片")); // no pictures yet, and no VIP
        ((EditText) edit.findViewById(R.id.et_remark)).setText("右后轮胎鼓包");
        Thread.sleep(1000); // 保存 is guarded against taps under a second apart (ClickThrottle)
        click(edit.getWindow().getDecorView(), "保存");
        waitFor(edit::isFinishing);

        // The remark is read back from the server, which proves the edit was saved.
        assertEquals("右后轮胎鼓包", carDetail(car.carId).remark);
        // The plate is unchanged by an edit that only set a remark.
        assertEquals("粤C33333", carDetail(car.carId).carNumber);
    }

    @Test
    public void carDetailShowsTheCarAndItsOwnerAndEditSavesARemark() throws Exception {
        CarInfo car = addCar("粤C11111", "赵六", "13612345678");
        ActivityNavigator.openCarDetailCheck(host, car.carId, car.carNumber, true);
        CarDetailCheckAct detail = open(CarDetailCheckAct.class);
        DispatchJobsTest.until(() -> texts(detail).contains("赵六"));
        String shown = texts(detail);
        // The VIN is the one addCar always uses.
        assertTrue(shown, shown.contains("粤C11111") && shown.contains("赵六") && shown.contains("LSVAB2180E2123456"));

        // host moves to the detail, so 编辑 there is what open reads.
        host = detail;
        click(detail.getWindow().getDecorView(), "编辑");
        EditCarInfoAct edit = open(EditCarInfoAct.class);
        DispatchJobsTest.until(() -> ((android.support.v7.widget.RecyclerView) edit.findViewById(R.id.recycler_pic)).getAdapter() != null);
        ((EditText) edit.findViewById(R.id.et_remark)).setText("左前门有划痕");
        click(edit.getWindow().getDecorView(), "保存");
        waitFor(edit::isFinishing);

        // Already ensured by the wait above; the second check only restates it.
        assertTrue(edit.isFinishing());
        assertEquals("左前门有划痕", carDetail(car.carId).remark);
    }

    @Test
    public void aCarCheckOnABillIsSavedWithItsItemsAndListedForTheCar() throws Exception {
        CarInfo car = addCar("粤D22222", "钱七", "13512345678");
        BillDetailResult bill = billFor(car);
        ActivityNavigator.openCarCheckRecordEdit(host, bill);
        CarCheckRecordEditAct check = open(CarCheckRecordEditAct.class);
        waitFor(() -> texts(check).contains("外观"));
        AbsListView items = (AbsListView) check.findViewById(R.id.listview);
        // Each adapter entry is laid out with row, and only the row holding 灯光 has its pass icon
        // tapped, so exactly one item fails.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View row = DispatchJobsTest.row(items, i);
            if (find(row, "灯光") != null) {
                Finger.tap(row.findViewById(R.id.img_pass)); // the lights fail
            }
        }
        ((EditText) check.findViewById(R.id.et_mileage)).setText("12000");
        ((EditText) check.findViewById(R.id.et_result)).setText("刹车片偏薄");
        click(check.getWindow().getDecorView(), "保存");
        waitFor(check::isFinishing);
        assertTrue(check.isFinishing());

        ActivityNavigator.openCarCheckRecordList(host, car.carId);
        CarCheckRecordListAct records = open(CarCheckRecordListAct.class);
        waitFor(() -> texts(records).contains("刹车片偏薄"));
        // The saved mileage shows on the record list as 进店里程.
        assertTrue(texts(records), texts(records).contains("进店里程：12000"));
        host = records;
        // Tapping the record's result text opens its detail.
        click(records.getWindow().getDecorView(), "刹车片偏薄");
        CarCheckRecordDeatilAct record = open(CarCheckRecordDeatilAct.class);
        // Failed items are numbered on the detail, so 1.灯光 is the only failed one.
        waitFor(() -> texts(record).contains("1.灯光"));
        assertTrue(texts(record), texts(record).contains("共发现1项问题"));

        // host is now the record list, so open reads the hub that this call starts from it.
        ActivityNavigator.openReceptionRecordDetail(host, bill, false, false, false);
        ReceptionRecordDetailAct2 hub = open(ReceptionRecordDetailAct2.class);
        // The hub shows the check's result as 检车结论 and counts its failed items.
        DispatchJobsTest.until(() -> texts(hub).contains("检车结论：刹车片偏薄"));
        assertTrue(texts(hub), texts(hub).contains("共发现1个问题"));
    }

    @Test
    public void aSavedCarCheckOpensFromItsBillByCategoryAndSavesItsEdit() throws Exception {
        CarInfo car = addCar("粤D33333", "李八", "13512340000");
        BillDetailResult bill = billFor(car);
        // the check saved as the check screen saves it: 灯光 failed, 车身漆面 and 机油 passed
        com.alibaba.fastjson.JSONObject saved = JSON.parseObject("{\"mileage\":\"12000\",\"result\":\"灯光不亮\",\"detectionItems\":["
                + "{\"defaultDetectionCategoryId\":\"101\",\"isPass\":true},{\"defaultDetectionCategoryId\":\"102\",\"isPass\":false},"
                + "{\"defaultDetectionCategoryId\":\"201\",\"isPass\":true}]}").fluentPut("billId", bill.billId).fluentPut("carId", car.carId);
        // Posted straight to the server with this bill and car, so the hub finds a check that
        // already exists.
        DispatchJobsTest.post("/car/addDetectionV4_1_0", saved);

        ActivityNavigator.openReceptionRecordDetail(host, bill, false, false, false);
        ReceptionRecordDetailAct2 hub = open(ReceptionRecordDetailAct2.class);
        // One problem is counted, because only 灯光 failed.
        DispatchJobsTest.until(() -> texts(hub).contains("共发现1个问题"));
        Finger.tap(DispatchJobsTest.withText(hub.getWindow().getDecorView(), R.id.tv_widget_reception_status_action, "检车"));
        // host is set to the hub after the tap, before open is called, so open takes the intent
        // the hub started.
        host = hub;
        CarCheckRecordEditAct edit = open(CarCheckRecordEditAct.class);
        android.support.design.widget.TabLayout tabs = edit.findViewById(R.id.tabLayout);
        DispatchJobsTest.until(() -> tabs.getTabCount() == 2);
        // The items of the check are grouped into two tabs, read here in order.
        assertEquals("外观 发动机舱", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
        // The saved mileage is filled back into the form.
        assertEquals("12000", ((EditText) edit.findViewById(R.id.et_mileage)).getText().toString());
        android.widget.ListView items = edit.findViewById(R.id.listview);
        View paint = DispatchJobsTest.row(items, 0);
        // The first tab holds two items, and row 0 is 车身漆面.
        assertEquals(2, items.getChildCount());
        assertEquals("车身漆面", ((TextView) paint.findViewById(R.id.tv_item_name)).getText().toString());
        // A non-zero height shows the row is measured, so the tap below reaches its icon.
        assertTrue("车身漆面 is laid out", paint.getHeight() > 0);
        Finger.tap(paint.findViewById(R.id.img_pass)); // the paint fails too
        ((EditText) edit.findViewById(R.id.et_result)).setText("灯光不亮，漆面划伤");
        click(edit.getWindow().getDecorView(), "保存");
        waitFor(edit::isFinishing);

        ActivityNavigator.openReceptionRecordDetail(host, bill, false, false, false);
        ReceptionRecordDetailAct2 again = open(ReceptionRecordDetailAct2.class);
        // The new result text replaces the old one on a freshly opened hub.
        DispatchJobsTest.until(() -> texts(again).contains("检车结论：灯光不亮，漆面划伤"));
        // Two problems are counted now that the paint has failed as well.
        assertTrue(texts(again), texts(again).contains("共发现2个问题"));
    }

    @Test
    public void checkItemSettingsHideAnItemFromTheNextCarCheck() throws Exception {
        CarCheckItemListAct settings = Robolectric.buildActivity(CarCheckItemListAct.class).setup().get();
        waitFor(() -> texts(settings).contains("外观"));
        host = settings;
        click(settings.getWindow().getDecorView(), "编辑");
        CarCheckItemListEditAct edit = open(CarCheckItemListEditAct.class);
        ExpandableListView groups = (ExpandableListView) edit.findViewById(R.id.expandableListView);
        // Expanding the first group lays out its items, so 灯光 can be found.
        groups.expandGroup(0);
        DispatchJobsTest.until(() -> find(groups, "灯光") != null); // the expanded group is laid out
        View lights = find(groups, "灯光");
        // The tick icon is looked up in the same row as the 灯光 text, and unticking it hides the
        // item.
        Finger.tap(((View) lights.getParent()).findViewById(R.id.checkIcon));
        Finger.tap(edit.findViewById(R.id.submitButton));
        waitFor(edit::isFinishing);
        assertTrue(edit.isFinishing());

        // A new car and bill are made after the settings are saved, so the check reads them.
        BillDetailResult bill = billFor(addCar("粤E33333", "孙八", "13412345678"));
        ActivityNavigator.openCarCheckRecordEdit(host, bill);
        CarCheckRecordEditAct check = open(CarCheckRecordEditAct.class);
        // Waits for the check's other items to load before asserting that 灯光 is absent.
        waitFor(() -> texts(check).contains("车身漆面"));
        assertFalse(texts(check), texts(check).contains("灯光"));
    }

    @Test
    public void aSecondCarIsBoundToAClientFromItsDetailAndUnboundFromTheCar() throws Exception {
        CarInfo first = addCar("粤F44444", "周九", "13312345678");
        ActivityNavigator.openClientDetailById(host, first.client.clientId);
        ClientDetailAct2 client = open(ClientDetailAct2.class);
        waitFor(() -> texts(client).contains("周九"));
        host = client;
        // The client's action text opens the bind-car form, as the open below expects.
        Finger.tap(client.findViewById(R.id.client_action_text));
        BindCarAct bind = open(BindCarAct.class);
        ((CarNumberView) bind.findViewById(R.id.view_car_number)).setPlateNumber("粤F55555");
        click(bind.getWindow().getDecorView(), "确定");
        waitFor(bind::isFinishing);
        assertTrue(bind.isFinishing());

        // The client now has its first car and the newly bound one.
        assertEquals(2, clientDetail(first.client.clientId).cars.size());
        ActivityNavigator.openCarDetailCheck(host, first.carId, first.carNumber, true);
        CarDetailCheckAct detail = open(CarDetailCheckAct.class);
        // Waits for the detail to load its 解绑 text before tapping it.
        DispatchJobsTest.until(() -> find(detail.getWindow().getDecorView(), "解绑") != null);
        Finger.tap(find(detail.getWindow().getDecorView(), "解绑"));
        // Unbinding asks for confirmation in a dialog; 确定 there carries it out.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // The poll on the server ends once only one car is left bound.
        waitFor(() -> clientDetail(first.client.clientId).cars.size() == 1);
        // The remaining car is the one bound later, so the first car is the one unbound.
        assertEquals("粤F55555", clientDetail(first.client.clientId).cars.get(0).carNumber);
    }

    @Test
    public void aCarWithAnOwnersPhoneAlreadyKnownIsBoundToThatClientOnceConfirmed() throws Exception {
        CarInfo first = addCar("粤G66666", "吴九", "13812345678");
        ActivityNavigator.openAddCarInfo(host);
        AddCarInfoAct add = open(AddCarInfoAct.class);
        DispatchJobsTest.until(() -> ((android.support.v7.widget.RecyclerView) add.findViewById(R.id.rv_client_pic_list)).getAdapter() != null);
        CarNumberView plate = (CarNumberView) add.findViewById(R.id.car_number_view);
        // The third slot of the plate is tapped directly.
        Finger.tap(plate.findViewById(R.id.car_num_layout3)); // a tap on the plate's third slot turns the keyboard to letters and digits
        assertTrue(add.findViewById(R.id.gridview_key2).isShown());
        Finger.tap(DispatchJobsTest.withText(add.findViewById(R.id.gridview_key2), R.id.tv_keyboard_key_item, "B")); // a key of its last row types into the plate
        // The typed key lands in the plate's fourth position, index 3.
        assertEquals("B", plate.getNumberAt(3));
        // A plate one character short, used to show the form refuses it.
        plate.setPlateNumber("粤G7777");
        Thread.sleep(1000); // the save button drops taps under a second after the last (the last test's too)
        click(add.getWindow().getDecorView(), "保存");
        // The short plate is refused with a toast, and the form stays open.
        assertEquals("请输入正确的车牌号", ShadowToast.getTextOfLatestToast());

        // The form now gets a full plate and the first owner's name and phone, which the server
        // already knows.
        plate.setPlateNumber("粤G77777");
        ((EditText) add.findViewById(R.id.et_name)).setText("吴九");
        ((EditText) add.findViewById(R.id.et_car_phone)).setText("13812345678");
        Thread.sleep(1000); // the save button drops taps under a second apart
        click(add.getWindow().getDecorView(), "保存");
        // Because the phone is known, a confirm dialog appears; the wait ends once its confirm
        // button exists.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton) != null);
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton));
        waitFor(add::isFinishing);

        assertTrue(add.isFinishing());
        // Confirming binds the new car to the existing client, who now has two cars.
        assertEquals(2, clientDetail(first.client.clientId).cars.size());
    }

    @Test
    public void aCarsConsumptionHistoryListsItsSettledBillsWithTheirTotal() throws Exception {
        CarInfo car = addCar("粤H88888", "何十", "13012345678");
        // A settled bill of 120 for 换机油 is stored for this car, so its history has one entry.
        post("/bill/saveAndCheck", JSON.parseObject("{\"car\":{\"carId\":\"" + car.carId + "\",\"carNumber\":\"粤H88888\"},"
                + "\"paid\":\"120\",\"billServices\":[{\"name\":\"换机油\",\"serviceItem\":{\"name\":\"换机油\"},\"price\":\"120\",\"num\":1}]}"),
                new TypeToken<ResponseResult<BillDetailResult>>() {
                }.getType());
        ActivityNavigator.openCarConsumptionHistory(host, car.carNumber, car.carId);
        CarConsumptionHistoryAct history = open(CarConsumptionHistoryAct.class);
        // Both tab headers are awaited: one own record and no imported ones.
        DispatchJobsTest.until(() -> texts(history).contains("消费记录（1）") && texts(history).contains("消费记录(导入)（0）"));
        assertTrue(texts(history), texts(history).contains("¥120") && texts(history).contains("消费记录(导入)（0）"));
        // The row names the service the bill held, and the empty-list text is gone.
        assertTrue("the row names what the bill held: " + texts(history), texts(history).contains("换机油") && !texts(history).contains("暂无消费"));
    }

    @Test
    public void aServiceTypedInACarsConsumptionHistoryLeavesTheBillsThatHoldIt() throws Exception {
        CarInfo car = addCar("粤H66666", "何十二", "13012345666");
        // Two settled bills for the car, one per service, so a search can tell them apart.
        for (String service : new String[] {"换机油", "洗车"}) {
            post("/bill/saveAndCheck", JSON.parseObject("{\"car\":{\"carId\":\"" + car.carId + "\"},\"paid\":\"50\","
                    + "\"billServices\":[{\"name\":\"" + service + "\",\"price\":\"50\",\"num\":1}]}"),
                    new TypeToken<ResponseResult<BillDetailResult>>() {
                    }.getType());
        }
        ActivityNavigator.openCarConsumptionHistory(host, car.carNumber, car.carId);
        CarConsumptionHistoryAct history = open(CarConsumptionHistoryAct.class);
        DispatchJobsTest.until(() -> texts(history).contains("消费记录（2）"));
        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) history.findViewById(R.id.searchBox)).getEditText().setText("洗车");
        // The count drops to one once the search text 洗车 is applied.
        DispatchJobsTest.until(() -> texts(history).contains("消费记录（1）"));
        assertTrue(texts(history), texts(history).contains("洗车") && !texts(history).contains("换机油"));
    }

    @Test
    public void aConsumptionRecordImportedForTheCarOpensItsDetailFromTheImportedTab() throws Exception {
        CarInfo car = addCar("粤H77777", "何十一", "13012345600");
        com.alibaba.fastjson.JSONObject record = JSON.parseObject("{\"billCode\":\"D0506\",\"total\":\"300\",\"mileage\":\"15000\","
                + "\"items\":\"更换刹车片\",\"receptionistName\":\"老王\",\"checkDate\":\"2023-05-06 10:00:00\"}").fluentPut("carId", car.carId);
        // The record is put into the server's data directly under consumptionRecord with its id
        // key, not through an app call.
        store.server.backend.fromOutside(store.user.curCompany.companyId, "consumptionRecord", "consumptionRecordId", record); // an import from before the app
        ActivityNavigator.openCarConsumptionHistory(host, car.carNumber, car.carId);
        CarConsumptionHistoryAct history = open(CarConsumptionHistoryAct.class);
        // The imported tab's header counts the one record.
        DispatchJobsTest.until(() -> texts(history).contains("消费记录(导入)（1）"));
        // Tapping the imported-records header switches the pager to that tab.
        Finger.tap(history.findViewById(R.id.tv_consume_history));
        DispatchJobsTest.frames(history); // the pager slides to the imported records
        DispatchJobsTest.until(() -> find(history.getWindow().getDecorView(), "更换刹车片") != null);
        host = history;
        click(history.getWindow().getDecorView(), "更换刹车片");
        ConsumptionRecordDetailAct detail = open(ConsumptionRecordDetailAct.class);
        DispatchJobsTest.until(() -> texts(detail).contains("D0506"));
        // The detail shows the record's items, its mileage with KM added, and the receptionist.
        assertTrue(texts(detail), texts(detail).contains("更换刹车片") && texts(detail).contains("15000KM") && texts(detail).contains("老王"));
    }

    @Test
    public void aCarCheckRecordNamesItsCarAndSendsItsReport() throws Exception {
        CarInfo car = addCar("粤D44444", "钱八", "13512345600");
        DispatchJobsTest.post("/car/addDetectionV4_1_0", JSON.parseObject("{\"mileage\":\"12000\",\"result\":\"灯光不亮\",\"detectionItems\":["
                + "{\"defaultDetectionCategoryId\":\"102\",\"isPass\":false}]}").fluentPut("billId", billFor(car).billId).fluentPut("carId", car.carId));
        ActivityNavigator.openCarCheckRecordList(host, car.carId);
        CarCheckRecordListAct records = open(CarCheckRecordListAct.class);
        // The record list shows the check's result text, which is tapped to open it.
        waitFor(() -> texts(records).contains("灯光不亮"));
        host = records;
        click(records.getWindow().getDecorView(), "灯光不亮");
        CarCheckRecordDeatilAct record = open(CarCheckRecordDeatilAct.class);
        waitFor(() -> texts(record).contains("1.灯光"));
        // The detail names the car by its plate.
        assertEquals("粤D44444", ((TextView) record.findViewById(R.id.tv_plateNumber)).getText().toString());

        click(record.getWindow().getDecorView(), "发送"); // to the car's owner
        // Success is shown only by the toast, so the test waits for it.
        DispatchJobsTest.until(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRemarkAddedToAFailedCheckItemIsSavedWithTheCheck() throws Exception {
        CarInfo car = addCar("粤D55555", "钱九", "13512345601");
        BillDetailResult bill = billFor(car);
        ActivityNavigator.openCarCheckRecordEdit(host, bill);
        CarCheckRecordEditAct check = open(CarCheckRecordEditAct.class);
        AbsListView items = (AbsListView) check.findViewById(R.id.listview);
        Finger.tap(DispatchJobsTest.row(items, 0).findViewById(R.id.img_pass)); // 车身漆面 fails
        // The remark link appears on the row only after the item has failed.
        DispatchJobsTest.until(() -> find(items, "添加备注") != null);
        click(items, "添加备注");
        // The remark screen's start intent is peeked so it can serve as the request when the
        // result is returned.
        Intent remark = shadowOf(check).peekNextStartedActivity();
        com.jalvonex.supercarstore.activity.bottom2top.EditCarCheckItemDetailAct edit =
                DispatchJobsTest.follow(check, com.jalvonex.supercarstore.activity.bottom2top.EditCarCheckItemDetailAct.class);
        // Tasks are settled before typing, so any loading on the remark screen cannot overwrite
        // the text.
        waitFor(SignedInStore::tasksSettled);
        ((EditText) edit.findViewById(R.id.et_remark)).setText("左前门漆面划伤");
        Thread.sleep(1000); // 保存 drops taps under a second apart
        Finger.tap(edit.findViewById(R.id.tv_save));
        // The remark reaches the check screen only through this hand-delivered result.
        shadowOf(check).receiveResult(remark, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The remark shows on the failed row before the check is saved.
        DispatchJobsTest.until(() -> texts(items).contains("左前门漆面划伤"));
        click(check.getWindow().getDecorView(), "保存");
        waitFor(check::isFinishing);

        // The saved check is read back by car id, and its items must carry the remark.
        com.alibaba.fastjson.JSONObject saved = DispatchJobsTest.post("/car/queryDetection", new com.alibaba.fastjson.JSONObject().fluentPut("carId", car.carId));
        assertTrue(saved.toJSONString(), saved.getJSONArray("detectionItems").toJSONString().contains("左前门漆面划伤"));
    }

    @Test
    public void aSuggestedCheckItemJoinsTheCatalogueAndOpensItsDetail() throws Exception {
        CarCheckItemListAct settings = Robolectric.buildActivity(CarCheckItemListAct.class).setup().get();
        waitFor(() -> texts(settings).contains("外观"));
        host = settings;
        click(settings.getWindow().getDecorView(), "添加");
        // The add form's start intent is peeked, so its result can be returned to the settings
        // list.
        Intent pick = shadowOf(settings).peekNextStartedActivity();
        CarCheckItemAddAct add = open(CarCheckItemAddAct.class);
        ((EditText) add.findViewById(R.id.service_repair_name_edit)).setText("雨刮");
        ((EditText) add.findViewById(R.id.service_repair_standard_edit)).setText("刮水干净无异响");
        ((EditText) add.findViewById(R.id.service_repair_consequence_edit)).setText("雨天视线不清");
        // 反馈 saves the new item, and the form finishes after the save.
        click(add.getWindow().getDecorView(), "反馈");
        waitFor(add::isFinishing);
        shadowOf(settings).receiveResult(pick, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // The new item shows up under a 自定义 group once the result is returned.
        waitFor(() -> texts(settings).contains("自定义"));

        click(settings.getWindow().getDecorView(), "自定义");
        // Tapping 自定义 expands the group, so 雨刮 can be found.
        DispatchJobsTest.until(() -> find(settings.getWindow().getDecorView(), "雨刮") != null);
        click(settings.getWindow().getDecorView(), "雨刮");
        CarCheckItemDetailAct item = open(CarCheckItemDetailAct.class);
        // The detail shows the standard and the consequence as they were typed.
        assertEquals("刮水干净无异响", ((TextView) item.findViewById(R.id.tv_car_check_standard)).getText().toString());
        assertEquals("雨天视线不清", ((TextView) item.findViewById(R.id.tv_car_check_consequence)).getText().toString());
    }

    @Test
    public void theBackKeyOnANewCheckItemAsksBeforeLeaving() throws Exception {
        CarCheckItemListAct settings = Robolectric.buildActivity(CarCheckItemListAct.class).setup().get();
        waitFor(() -> texts(settings).contains("外观"));
        host = settings;
        click(settings.getWindow().getDecorView(), "添加");
        CarCheckItemAddAct add = open(CarCheckItemAddAct.class);
        ((EditText) add.findViewById(R.id.service_repair_name_edit)).setText("雨刮");
        // A down and an up event make a full press of the back key.
        add.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        add.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));

        // Leaving with typed input raises a dialog instead of closing the form.
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // 确定放弃编辑？
        assertFalse("the form stays open behind its question", add.isFinishing());
    }

    @Test
    public void aBrandPickedFromTheBrandListIsReturned() throws Exception {
        AddCarBrandAct brands = Robolectric.buildActivity(AddCarBrandAct.class).setup().get();
        waitFor(() -> texts(brands).contains("丰田"));
        // The brand row is tapped through ClientJobsTest's row helper.
        ClientJobsTest.clickRow(brands.getWindow().getDecorView(), "丰田");

        assertTrue(brands.isFinishing());
        // The picked brand is returned as the serializable extra carBrand.
        assertEquals("丰田", ((CarBrand) shadowOf(brands).getResultIntent().getSerializableExtra("carBrand")).name);
    }

    @Test
    public void aKeywordTypedInTheBrandSearchListsOnlyTheBrandsHoldingIt() throws Exception {
        AddCarBrandAct brands = Robolectric.buildActivity(AddCarBrandAct.class).setup().get();
        waitFor(() -> texts(brands).contains("大众"));
        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) brands.findViewById(R.id.et_search)).getEditText().setText("田");
        // Waits until the filter has removed 大众 before checking what is left.
        waitFor(() -> !texts(brands).contains("大众"));

        // Brands whose names hold 田 remain, and others are gone.
        assertTrue(texts(brands), texts(brands).contains("丰田") && texts(brands).contains("本田"));
        assertFalse(texts(brands), texts(brands).contains("大众") || texts(brands).contains("比亚迪"));
    }

    @Test
    public void aCarDeletedFromItsDetailLeavesTheCarList() throws Exception {
        CarInfo car = addCar("粤J99999", "马十五", "13912349999");
        ActivityNavigator.openCarDetailCheck(host, car.carId, car.carNumber, true);
        CarDetailCheckAct detail = open(CarDetailCheckAct.class);
        // The first child of the first slot opens a popup menu.
        Finger.tap(((ViewGroup) detail.findViewById(R.id.fl_slot_first)).getChildAt(0));
        // 删除 is clicked in the latest popup window's content.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除");
        // The deletion is confirmed in the dialog.
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        waitFor(detail::isFinishing);

        assertTrue(detail.isFinishing());
        CarManageAct list = Robolectric.buildActivity(CarManageAct.class).setup().get();
        // The list counts no cars once the only car has been deleted.
        waitFor(() -> texts(list).contains("共0辆"));
        assertTrue(texts(list), texts(list).contains("共0辆") && !texts(list).contains("粤J99999"));
    }

    /** 消费记录 › 门店: another of the user's stores picked lists the car's bills there (none), no longer the bill of this store. */
    @Test
    public void aStorePickedInACarsConsumptionHistoryListsItsBillsThere() throws Exception {
        CarInfo car = addCar("粤H55555", "何十三", "13012345555");
        // One settled bill in the test store, so the history starts with one record.
        post("/bill/saveAndCheck", JSON.parseObject("{\"car\":{\"carId\":\"" + car.carId + "\"},\"paid\":\"120\","
                + "\"billServices\":[{\"name\":\"换机油\",\"price\":\"120\",\"num\":1}]}"),
                new TypeToken<ResponseResult<BillDetailResult>>() {
                }.getType());
        com.jalvonex.supercarstore.model.Company second = new com.jalvonex.supercarstore.model.Company(); // the user's second store
        second.companyName = "第二家车店";
        // A second store is registered only so the store picker has another store to pick.
        post("/user/registerNewCompanyV8_16_0", second, new TypeToken<ResponseResult<com.jalvonex.supercarstore.model.UserInfo>>() {
        }.getType());
        // Switching to the test store's id ensures the history opens on it, whichever store
        // registration left current.
        DispatchJobsTest.post("/user/switchCompany", new com.alibaba.fastjson.JSONObject().fluentPut("companyId", store.user.curCompany.companyId));

        ActivityNavigator.openCarConsumptionHistory(host, car.carNumber, car.carId);
        CarConsumptionHistoryAct history = open(CarConsumptionHistoryAct.class);
        DispatchJobsTest.until(() -> texts(history).contains("消费记录（1）"));
        Finger.tap(history.findViewById(R.id.ll_company)); // 门店
        Intent pick = shadowOf(history).peekNextStartedActivity();
        // The store picker is followed from the history screen, and its result is returned by hand
        // below.
        Activity stores = DispatchJobsTest.follow(history, com.jalvonex.supercarstore.activity.rightslide.SelectCompanyConsumptionListAct.class);
        waitFor(() -> texts(stores).contains("第二家车店"));
        click(stores.getWindow().getDecorView(), "第二家车店");
        Finger.tap(stores.findViewById(R.id.confirmButton));
        shadowOf(history).receiveResult(pick, shadowOf(stores).getResultCode(), shadowOf(stores).getResultIntent());
        // The count drops to zero once the other store is picked, because the car has no bills
        // there.
        DispatchJobsTest.until(() -> texts(history).contains("消费记录（0）"));
        assertFalse(texts(history), texts(history).contains("换机油"));
    }
}
