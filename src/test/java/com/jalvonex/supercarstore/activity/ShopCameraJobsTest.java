/*
 * Covers the shop's camera list, plate sightings and the car detail reached from a sighting, with
 * cameras and sightings injected through fromCamera as if the camera installation had reported
 * them. The camera tests find a row in the rv_camera RecyclerView, build EditCameraAct from the
 * intent the manage screen started, pick a position and direction, save, and then check the list
 * or the API. The sighting tests create sightings at chosen times with sighting, then check counts
 * and rows on today's record screen, on the all-records screen and its search, and on the detail
 * screen. On the detail screen they check the billing summary and what its open-order button
 * starts: the owner screen for a new bill, or the car's unfinished bill. shown polls until a view
 * with a given id and text appears.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.navigate;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.post;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.model.ListCompanyCamerasResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.net.ApiClient;

/** Area R: the shop's cameras, their plate sightings, and a bill opened for a recognised car (what the cameras report comes in from outside). */
@RunWith(RobolectricTestRunner.class)
public class ShopCameraJobsTest {
    /**
     * Set before each test by signIn and stopped after it; fromCamera reads its backend and
     * current company.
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

    /**
     * Stores item in the backend under the signed-in user's current company and returns the stored
     * object, from which callers read the key named by idField.
     */
    private JSONObject fromCamera(String kind, String idField, JSONObject item) {
        return store.server.backend.fromOutside(store.user.curCompany.companyId, kind, idField, item);
    }

    /** A plate sighting as the camera installation reports it. */
    private String sighting(String plate, String carId, long when) {
        JSONObject seen = new JSONObject();
        // isNewCar is true exactly when no carId is given, so a plate with no car is shown as a
        // new car.
        seen.put("isNewCar", carId == null);
        // dateCreated is formatted in local time from epoch milliseconds, so the day a sighting
        // falls on depends on the device's zone.
        seen.put("dateCreated", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(when)));
        // The detail screen later finds this sighting by its desc 进店.
        seen.put("typeOption", JSON.parseObject("{\"value\":\"0\",\"desc\":\"进店\"}"));
        JSONObject record = new JSONObject();
        record.put("carNumber", plate);
        // carId is put even when it is null, for a new car.
        record.put("carId", carId);
        record.put("identificationDetail", seen);
        // Returns the identificationCarId the stored record carries.
        return fromCamera("identification", "identificationCarId", record).getString("identificationCarId");
    }

    /**
     * The same wait as the other shown helpers, but it returns a View, so callers cast it when
     * they need the text.
     */
    private static View shown(Activity screen, int id, String text) throws Exception {
        View root = screen.getWindow().getDecorView();
        until(() -> {
            // A fresh list on each poll, so earlier matches never satisfy a later check.
            ArrayList<View> found = new ArrayList<View>();
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return found.stream().anyMatch(v -> v.getId() == id);
        });
        return withText(root, id, text);
    }

    @Test
    public void aReportedCameraIsSetUpAtTheGateFacingInAndListedThere() throws Exception {
        JSONObject camera = new JSONObject();
        camera.put("deviceName", "海康门口机");
        camera.put("serialNo", "SN20261216");
        // The id is kept so it can be compared with the camera the API lists after the save.
        String id = fromCamera("camera", "companyCameraId", camera).getString("companyCameraId");

        // Started with a plain Intent for CameraManageAct rather than through navigate.
        Activity manage = Robolectric.buildActivity(CameraManageAct.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraManageAct.class)).setup().get();
        // A newly reported camera's tv_site reads 未设置安装位置 before any position is set.
        assertEquals("未设置安装位置", ((TextView) shown(manage, R.id.tv_site, "未设置安装位置")).getText().toString());
        View serial = shown(manage, R.id.tv_name, "SN20261216");
        View item = serial;
        // Climbs the parents from the serial number's view until it reaches the one whose parent
        // is the RecyclerView with id rv_camera, which is the row item that takes the tap.
        while (!(item.getParent() instanceof RecyclerView) || ((View) item.getParent()).getId() != R.id.rv_camera) {
            item = (View) item.getParent();
        }
        Finger.tap(item);
        // Tapping the row only records a started intent, so the edit screen is built from it by
        // hand.
        Activity edit = Robolectric.buildActivity(EditCameraAct.class, shadowOf(manage).getNextStartedActivity()).setup().get();
        assertEquals("海康门口机", ((TextView) edit.findViewById(R.id.device_name)).getText().toString());
        // Gate position and direction_layout_b; the API check below expects a direction value of 1
        // for this pair.
        Finger.tap(edit.findViewById(R.id.gate_radio));
        Finger.tap(edit.findViewById(R.id.direction_layout_b));
        Thread.sleep(1000); // the save button's guard against a double tap
        Finger.tap(edit.findViewById(R.id.title_action_name));
        until(edit::isFinishing);

        shown(manage, R.id.tv_site, "门口");
        // Reads the cameras straight from the API through ApiClient.post, with a Gson TypeToken
        // for the generic result type, so the check does not depend on the screen.
        ResponseResult<ArrayList<ListCompanyCamerasResult>> held = ApiClient.post(RuntimeEnvironment.getApplication(),
                "/camera/listCompanyCameras", new JSONObject(), new TypeToken<ResponseResult<ArrayList<ListCompanyCamerasResult>>>() {
                }.getType());
        // The first camera of the first group is expected to be the one reported.
        assertEquals(id, held.resultObject.get(0).getCompanyCameras().get(0).getCompanyCameraId());
        // direction_layout_b is stored as direction value 1.
        assertEquals("1", held.resultObject.get(0).getCompanyCameras().get(0).getDirectionOption().value);
    }

    @Test
    public void aReportedCameraSetUpAtAWorkStationIsListedUnderThatStation() throws Exception {
        // A work station of type 0; the list later titles a camera there 洗车工位/1号洗车位.
        post("/workStation/saveOrUpdate", JSON.parseObject("{\"name\":\"1号洗车位\",\"type\":\"0\",\"active\":true}"));
        fromCamera("camera", "companyCameraId", new JSONObject().fluentPut("deviceName", "工位机").fluentPut("serialNo", "SN7"));
        Activity manage = Robolectric.buildActivity(CameraManageAct.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraManageAct.class)).setup().get();
        View item = shown(manage, R.id.tv_name, "SN7");
        while (!(item.getParent() instanceof RecyclerView) || ((View) item.getParent()).getId() != R.id.rv_camera) {
            item = (View) item.getParent();
        }
        Finger.tap(item);
        Activity edit = Robolectric.buildActivity(EditCameraAct.class, shadowOf(manage).getNextStartedActivity()).setup().get();
        Finger.tap(edit.findViewById(R.id.workplace_radio));
        Finger.tap(edit.findViewById(R.id.workplace_layout));
        // peek rather than get, so that follow can still take the intent; pick is kept to pair the
        // result.
        Intent pick = shadowOf(edit).peekNextStartedActivity();
        Activity stations = DispatchJobsTest.follow(edit, com.jalvonex.supercarstore.activity.rightslide.SelectWorkplaceAct.class);
        Finger.tap(shown(stations, R.id.tv_name, "1号洗车位"));
        Finger.tap(stations.findViewById(R.id.btn_confirm));
        // The chosen station is handed back to the edit screen, as a real launch would do.
        shadowOf(edit).receiveResult(pick, shadowOf(stations).getResultCode(), shadowOf(stations).getResultIntent());
        Finger.tap(edit.findViewById(R.id.direction_layout_b));
        Thread.sleep(1000); // the save button's guard against a double tap
        Finger.tap(edit.findViewById(R.id.title_action_name));
        until(edit::isFinishing);
        // shown matches on the contained text 1号洗车位, and the assertion then checks the full title.
        assertEquals("洗车工位/1号洗车位", ((TextView) shown(manage, R.id.tv_title, "1号洗车位")).getText().toString());
    }

    @Test
    public void aReportedCameraIsNotSavedBeforeItsPositionIsPicked() throws Exception {
        JSONObject camera = new JSONObject();
        camera.put("deviceName", "海康工位机");
        camera.put("serialNo", "SN20261217");
        // A camera whose position is never picked.
        fromCamera("camera", "companyCameraId", camera);

        Activity manage = Robolectric.buildActivity(CameraManageAct.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraManageAct.class)).setup().get();
        View item = shown(manage, R.id.tv_name, "SN20261217");
        while (!(item.getParent() instanceof RecyclerView) || ((View) item.getParent()).getId() != R.id.rv_camera) {
            item = (View) item.getParent();
        }
        assertEquals(View.GONE, item.findViewById(R.id.tv_title).getVisibility()); // a camera of no type has no type title
        Finger.tap(item);
        Activity edit = Robolectric.buildActivity(EditCameraAct.class, shadowOf(manage).getNextStartedActivity()).setup().get();
        // Only a direction is picked, with no gate or workplace radio.
        Finger.tap(edit.findViewById(R.id.direction_layout_b));
        Thread.sleep(1000); // the save button's guard against a double tap
        Finger.tap(edit.findViewById(R.id.title_action_name));

        // The save is refused with this toast, and the edit screen stays open.
        assertEquals("请先选择安装位置", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        org.junit.Assert.assertFalse(edit.isFinishing());
    }

    @Test
    public void todaysSightingsCountTheirCarsAndViewAllListsEarlierOnesToo() throws Exception {
        // 86400000 ms is one day, so the first sighting lies two days before now, outside today.
        long now = System.currentTimeMillis();
        sighting("沪D40004", null, now - 2 * 86400000L);
        java.util.Calendar midnight = java.util.Calendar.getInstance();
        // Today's date with the time set to 00:00:00, used as a floor for the next sighting.
        midnight.set(midnight.get(java.util.Calendar.YEAR), midnight.get(java.util.Calendar.MONTH), midnight.get(java.util.Calendar.DATE), 0, 0, 0);
        // If the test runs at 00:00:30, now - 60000 falls on the day before, so max picks midnight
        // and both sightings of this plate stay within today.
        sighting("沪C30003", null, Math.max(now - 60000, midnight.getTimeInMillis())); // a minute ago, or today's midnight if that was yesterday
        sighting("沪C30003", null, now);

        Activity today = Robolectric.buildActivity(CameraDiscernRecordAct.class,
                navigate(ActivityNavigator::openCameraDiscernRecord)).setup().get();
        TextView total = today.findViewById(R.id.totalText);
        until(() -> total.getText().length() > 0);
        // Today counts one car and two sightings; the sighting from two days ago is left out.
        assertEquals("今日识别：1辆，2次", total.getText().toString());
        ListView rows = ((PullToRefreshListView) today.findViewById(R.id.pullRefreshListView)).getRefreshableView();
        View row = WorkbenchTileScreensTest.row(rows, 0);
        assertEquals("沪C30003", ((TextView) row.findViewById(R.id.carNumberText)).getText().toString());
        // 新车 because both sightings were made with no carId.
        assertEquals("新车", ((TextView) row.findViewById(R.id.carCategoryText)).getText().toString());
        ArrayList<View> listed = new ArrayList<View>();
        rows.findViewsWithText(listed, "沪C30003", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, listed.size()); // the car seen twice is one row

        // Waits until the link to view all sightings is shown.
        shown(today, R.id.view_text, "查看全部");
        // The tap goes to the parent of view_text rather than to the text itself.
        Finger.tap((View) today.findViewById(R.id.view_text).getParent());
        Activity all = Robolectric.buildActivity(AllCameraDiscernRecordAct.class, shadowOf(today).getNextStartedActivity()).setup().get();
        ListView allRows = ((PullToRefreshListView) all.findViewById(R.id.listview)).getRefreshableView();
        // Waits until the adapter holds at least two rows beyond its headers.
        until(() -> allRows.getAdapter() != null && allRows.getAdapter().getCount() >= allRows.getHeaderViewsCount() + 2);
        // All sightings: two cars, three sightings, including the one from two days ago.
        assertEquals("共识别：2辆，3次", ((TextView) all.findViewById(R.id.totalText)).getText().toString());
        // Row index 1 holds the plate seen two days ago, after the car seen today.
        View last = WorkbenchTileScreensTest.row(allRows, 1);
        assertEquals("沪D40004", ((TextView) last.findViewById(R.id.plateText)).getText().toString());
    }

    @Test
    public void allSightingsAreSearchedByTheNameOfTheCarsOwner() throws Exception {
        JSONObject car = new JSONObject();
        car.put("carNumber", "沪E50005");
        car.put("client", JSON.parseObject("{\"clientName\":\"赵六\",\"clientPhone\":\"13900000006\"}"));
        // The car is added with an owner client and its carId is put on the sighting, which links
        // the sighting to that owner; the other plate has no car.
        sighting("沪E50005", post("/car/addV9_1_0", car).getString("carId"), System.currentTimeMillis());
        sighting("沪F60006", null, System.currentTimeMillis());

        Activity today = Robolectric.buildActivity(CameraDiscernRecordAct.class,
                navigate(ActivityNavigator::openCameraDiscernRecord)).setup().get();
        shown(today, R.id.view_text, "查看全部");
        Finger.tap((View) today.findViewById(R.id.view_text).getParent());
        Activity all = DispatchJobsTest.follow(today, AllCameraDiscernRecordAct.class);
        ListView rows = ((PullToRefreshListView) all.findViewById(R.id.listview)).getRefreshableView();
        TextView total = all.findViewById(R.id.totalText);
        // Waits until both sightings are counted and background tasks have settled before
        // searching.
        until(() -> SignedInStore.tasksSettled() && total.getText().toString().startsWith("共识别：2辆"));
        Finger.tap(all.findViewById(R.id.search_box));
        ((ClearEditTextForSearch) all.findViewById(R.id.search_box)).setInputText("赵六"); // 搜索车牌号、姓名、手机号
        // One car remains, matched by its owner's name rather than its plate.
        until(() -> SignedInStore.tasksSettled() && total.getText().toString().startsWith("共识别：1辆"));
        assertEquals("沪E50005", ((TextView) WorkbenchTileScreensTest.row(rows, 0).findViewById(R.id.plateText)).getText().toString());
    }

    @Test
    public void aRecognisedCarOfTheStoreOpensItsOwnerAndCarForANewBill() throws Exception {
        JSONObject car = new JSONObject();
        car.put("carNumber", "沪E50005");
        car.put("client", JSON.parseObject("{\"clientName\":\"赵六\",\"clientPhone\":\"13900000006\"}"));
        String carId = post("/car/addV9_1_0", car).getString("carId");
        sighting("沪E50005", carId, System.currentTimeMillis());

        Activity today = Robolectric.buildActivity(CameraDiscernRecordAct.class,
                navigate(ActivityNavigator::openCameraDiscernRecord)).setup().get();
        ListView rows = ((PullToRefreshListView) today.findViewById(R.id.pullRefreshListView)).getRefreshableView();
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount());
        TextView owner = WorkbenchTileScreensTest.row(rows, 0).findViewById(R.id.planCompleteTimeText); // the car's owner, not 无客户
        assertEquals("赵六", owner.getText().toString());
        // isShown also needs every ancestor to be visible, so the owner's name is really on
        // screen.
        org.junit.Assert.assertTrue(owner.isShown());
        Finger.tap(WorkbenchTileScreensTest.row(rows, 0));
        Activity detail = Robolectric.buildActivity(CarDiscernRecordDetailAct.class, shadowOf(today).getNextStartedActivity()).setup().get();
        // The title counts today's sightings of this car: one.
        shown(detail, R.id.tv_car_title_item, "今日识别（1）");
        View sightingRow = shown(detail, R.id.tv_mode_car_info_item, "进店"); // today's sighting lies under its title, at no work station
        // A height above zero means the row has been laid out, not just created.
        org.junit.Assert.assertTrue(sightingRow.isShown() && sightingRow.getHeight() > 0);
        // The work station field in the same row is hidden, because the sighting has none.
        org.junit.Assert.assertFalse(((View) sightingRow.getParent()).findViewById(R.id.tv_work_car_info_item).isShown());
        View open = detail.findViewById(R.id.btn_open_order);
        // The open-order button shows only after the detail has loaded.
        until(() -> open.isShown());
        Finger.tap(open);
        // The next screen is started after a check, so the test waits for the intent before
        // reading it.
        until(() -> shadowOf(detail).peekNextStartedActivity() != null);

        Intent next = shadowOf(detail).getNextStartedActivity();
        // A car with no unfinished bill opens ReceptionCarOwnerInfoAct, whose CarItem extra
        // carries the car's id.
        assertEquals(ReceptionCarOwnerInfoAct.class.getName(), next.getComponent().getClassName());
        assertEquals(carId, ((CarItem) next.getSerializableExtra("CarItem")).carId);
    }

    @Test
    public void aRecognisedCarShowsWhatItsSettledBillsCameToAndStillOwe() throws Exception {
        JSONObject bill = DispatchJobsTest.openBill("沪E50005", "换机油"); // 120
        // The bill is checked with 100 paid: 120 - 100 leaves 20 unsettled, which is why 未销账 ¥
        // 20.00 is expected.
        post("/bill/saveAndCheck", new JSONObject().fluentPut("billId", bill.getString("billId")).fluentPut("paid", "100"));
        sighting("沪E50005", bill.getString("carId"), System.currentTimeMillis());

        Activity today = Robolectric.buildActivity(CameraDiscernRecordAct.class,
                navigate(ActivityNavigator::openCameraDiscernRecord)).setup().get();
        ListView rows = ((PullToRefreshListView) today.findViewById(R.id.pullRefreshListView)).getRefreshableView();
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount());
        Finger.tap(WorkbenchTileScreensTest.row(rows, 0));
        Activity detail = Robolectric.buildActivity(CarDiscernRecordDetailAct.class, shadowOf(today).getNextStartedActivity()).setup().get();
        // Waits on the substring 到店1次, then asserts the full summary.
        View info = shown(detail, R.id.tv_billing_info, "到店1次");
        assertEquals("到店1次，消费 ¥ 120.00，未销账 ¥ 20.00", ((TextView) info).getText().toString());
    }

    @Test
    public void aRecognisedCarWithAnUnfinishedBillOpensThatBillInsteadOfANewOne() throws Exception {
        JSONObject car = new JSONObject();
        car.put("carNumber", "沪H80008");
        car.put("client", JSON.parseObject("{\"clientName\":\"钱七\",\"clientPhone\":\"13900000008\"}"));
        JSONObject saved = post("/car/addV9_1_0", car);
        // A bill saved for the car but never checked, so it is still unfinished when the car is
        // seen.
        String billId = post("/bill/saveOrUpdateV7_1_0", new JSONObject().fluentPut("car", saved).fluentPut("carId", saved.getString("carId"))).getString("billId");
        sighting("沪H80008", saved.getString("carId"), System.currentTimeMillis());

        Activity today = Robolectric.buildActivity(CameraDiscernRecordAct.class,
                navigate(ActivityNavigator::openCameraDiscernRecord)).setup().get();
        ListView rows = ((PullToRefreshListView) today.findViewById(R.id.pullRefreshListView)).getRefreshableView();
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount());
        Finger.tap(WorkbenchTileScreensTest.row(rows, 0));
        Activity detail = Robolectric.buildActivity(CarDiscernRecordDetailAct.class, shadowOf(today).getNextStartedActivity()).setup().get();
        View open = detail.findViewById(R.id.btn_open_order);
        until(() -> open.isShown());
        Finger.tap(open);
        until(() -> shadowOf(detail).peekNextStartedActivity() != null);

        // The toast names the plate, and instead of the owner screen the existing bill opens in
        // ReceptionRecordDetailAct2, carrying its billId.
        assertEquals("该车牌（沪H80008）还有未完成的接待单", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReceptionRecordDetailAct2.class.getName(), next.getComponent().getClassName());
        assertEquals(billId, ((com.jalvonex.supercarstore.model.BillDetailResult) next.getSerializableExtra("BillDetailResult")).billId);
    }

    /** A camera set up at a work station and moved to the gate is listed under 门口 with no station's title (洗车工位/1号洗车位). */
    @Test
    public void aCameraMovedFromAWorkStationToTheGateIsListedWithNoStation() throws Exception {
        // A work station for the camera's first position.
        post("/workStation/saveOrUpdate", JSON.parseObject("{\"name\":\"1号洗车位\",\"type\":\"0\",\"active\":true}"));
        fromCamera("camera", "companyCameraId", new JSONObject().fluentPut("deviceName", "工位机").fluentPut("serialNo", "SN8"));
        Activity manage = Robolectric.buildActivity(CameraManageAct.class,
                new Intent(RuntimeEnvironment.getApplication(), CameraManageAct.class)).setup().get();
        // cameraRow climbs from the serial number to the row item before the tap.
        Finger.tap(cameraRow(shown(manage, R.id.tv_name, "SN8")));
        Activity edit = Robolectric.buildActivity(EditCameraAct.class, shadowOf(manage).getNextStartedActivity()).setup().get();
        Finger.tap(edit.findViewById(R.id.workplace_radio));
        Finger.tap(edit.findViewById(R.id.workplace_layout));
        Intent pick = shadowOf(edit).peekNextStartedActivity();
        Activity stations = DispatchJobsTest.follow(edit, com.jalvonex.supercarstore.activity.rightslide.SelectWorkplaceAct.class);
        Finger.tap(shown(stations, R.id.tv_name, "1号洗车位"));
        Finger.tap(stations.findViewById(R.id.btn_confirm));
        // The chosen station is handed back to the edit screen.
        shadowOf(edit).receiveResult(pick, shadowOf(stations).getResultCode(), shadowOf(stations).getResultIntent());
        Finger.tap(edit.findViewById(R.id.direction_layout_b));
        // A tap on the direction, then a pause before save, as in the other camera tests.
        Thread.sleep(1000); // the save button's guard against a double tap
        Finger.tap(edit.findViewById(R.id.title_action_name));
        until(edit::isFinishing);
        // Waits for the station title, so the first save has reached the list before the camera is
        // moved.
        shown(manage, R.id.tv_title, "洗车工位/1号洗车位");

        // A second edit of the same camera, built from the newly started intent.
        Finger.tap(cameraRow(shown(manage, R.id.tv_name, "SN8")));
        Activity again = Robolectric.buildActivity(EditCameraAct.class, shadowOf(manage).getNextStartedActivity()).setup().get();
        Finger.tap(again.findViewById(R.id.gate_radio)); // 门口
        Finger.tap(again.findViewById(R.id.direction_layout_b));
        // The same one-second pause before save as the first edit.
        Thread.sleep(1000);
        Finger.tap(again.findViewById(R.id.title_action_name));
        until(again::isFinishing);
        shown(manage, R.id.tv_site, "门口");
        // tv_title is GONE once the camera sits at the gate, so no station title remains.
        assertEquals(View.GONE, cameraRow(shown(manage, R.id.tv_name, "SN8")).findViewById(R.id.tv_title).getVisibility());
    }

    /**
     * The same parent climb as the inline loops: it returns the ancestor of item whose parent is
     * the RecyclerView with id rv_camera.
     */
    private static View cameraRow(View item) {
        while (!(item.getParent() instanceof RecyclerView) || ((View) item.getParent()).getId() != R.id.rv_camera) {
            item = (View) item.getParent();
        }
        return item;
    }
}
