/*
 * Robolectric tests for the scanning screens: binding a typed plate to a client picked on the
 * plate capture screen, the home scan button and its tab host, the VIN capture screen's model
 * lookup and length check, and filtering the camera sightings list by kind. Picker answers are fed
 * back with receiveResult, and the server is seeded or checked through post and the store's
 * backend. The store is started before and stopped after each test.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.post;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.rightslide.CommonSelectStateListAct;
import com.jalvonex.supercarstore.activity.rightslide.FiltrateCameraDiscernConditionAct;
import com.jalvonex.supercarstore.etop.plate.EtopPlateCaptureAct;
import com.jalvonex.supercarstore.etop.vin.EtopVinCaptureAct;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Area R: the scan screen's plate tab binds a scanned plate to a picked client; its VIN tab checks the VIN. */
@RunWith(RobolectricTestRunner.class)
public class PlateScanJobsTest {
    /**
     * The store for the running test; two tests reach into its backend and signed-in user
     * directly.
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
    public void scannedPlateIsAddedAsACarOfThePickedClientThenOpensACard() throws Exception {
        final Activity scan = Robolectric.buildActivity(EtopPlateCaptureAct.class).setup().get();
        // With the plate field empty, binding only shows the 请输入车牌号 toast.
        Finger.tap(scan.findViewById(R.id.btn_bind_client));
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
        ((EditText) scan.findViewById(R.id.plate_input)).setText("粤A12345");
        Finger.tap(scan.findViewById(R.id.btn_bind_client));
        // getNextStartedActivity removes the client picker intent from the queue, so the wait
        // below sees only what starts after the client is returned.
        Intent pick = shadowOf(scan).getNextStartedActivity();
        assertEquals(ClientListAct.class.getName(), pick.getComponent().getClassName());

        // The client is created on the server and converted into a Client so it can be returned
        // under the "Client" extra, as ClientListAct would return it.
        Client client = JSON.parseObject(post("/client/addV9_1_0",
                JSON.parseObject("{\"clientName\":\"王五\",\"phone\":\"13900000001\"}")).toJSONString(), Client.class);
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("Client", client));
        until(() -> shadowOf(scan).peekNextStartedActivity() != null);
        // Returning a client leads on to MemberAddAct2.
        assertEquals(MemberAddAct2.class.getName(), shadowOf(scan).getNextStartedActivity().getComponent().getClassName());

        // The car is looked up by plate with type "0", and the first match must belong to the
        // picked client.
        JSONObject car = post("/car/listByKey", JSON.parseObject("{\"key\":\"粤A12345\",\"type\":\"0\"}")).getJSONArray("rows").getJSONObject(0);
        assertEquals(client.clientId, car.getString("clientId"));
    }
    @Test
    public void aScannedPlateOfAKnownCarBindsThatCarToThePickedClient() throws Exception {
        // A car with this plate exists before the scan, with no client given.
        String carId = post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"粤B54321\"}")).getString("carId");
        final Activity scan = Robolectric.buildActivity(EtopPlateCaptureAct.class).setup().get();
        ((EditText) scan.findViewById(R.id.plate_input)).setText("粤b54321");
        Finger.tap(scan.findViewById(R.id.btn_bind_client));
        Intent pick = shadowOf(scan).getNextStartedActivity();
        Client client = JSON.parseObject(post("/client/addV9_1_0",
                JSON.parseObject("{\"clientName\":\"赵六\",\"phone\":\"13900000002\"}")).toJSONString(), Client.class);
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("Client", client));
        until(() -> shadowOf(scan).peekNextStartedActivity() != null);

        com.alibaba.fastjson.JSONArray cars = post("/car/listByKey", JSON.parseObject("{\"key\":\"粤B54321\",\"type\":\"0\"}")).getJSONArray("rows");
        assertEquals(1, cars.size());
        // One row, with the original car id and now the picked client's id.
        assertEquals(carId, cars.getJSONObject(0).getString("carId"));
        assertEquals(client.clientId, cars.getJSONObject(0).getString("clientId"));
    }
    @Test
    public void theHomeScanButtonAsksForTheCameraThenOpensPlateCaptureAndItsVinTab() throws Exception {
        final Activity home = Robolectric.buildActivity(IndexAct.class, new Intent(RuntimeEnvironment.getApplication(), IndexAct.class)).setup().get();
        until(() -> home.findViewById(R.id.scan_button) != null && home.findViewById(R.id.scan_button).isShown());
        Finger.tap(home.findViewById(R.id.scan_button));
        // Tapping scan first shows a dialog titled 相机权限使用说明; confirming it is what opens the scan
        // screen.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("相机权限使用说明", ((TextView) ask.findViewById(R.id.title)).getText().toString());
        Finger.tap(ask.findViewById(R.id.confirmButton));
        final ScanIndexAct2 scan = DispatchJobsTest.follow(home, ScanIndexAct2.class);
        final LocalActivityManager tabs = scan.getLocalActivityManager(); // the tab's capture screen, embedded
        // The plate capture screen loads inside the tab host, so the test waits on the current
        // embedded activity rather than on a started intent.
        until(() -> shownIn(tabs, EtopPlateCaptureAct.class, R.id.plate_input));
        final android.view.View plate = tabs.getCurrentActivity().findViewById(R.id.plate_input);
        Finger.tap(scan.findViewById(R.id.vin_tab));
        until(() -> shownIn(tabs, EtopVinCaptureAct.class, R.id.vin_input));
        // The view kept from the plate tab must be hidden once the VIN tab shows.
        assertFalse(plate.isShown());
    }

    /**
     * True only when the tab host's current activity is of the given class and holds a shown view
     * with that id; false while it is still loading or showing another tab.
     */
    private static boolean shownIn(LocalActivityManager tabs, Class<?> screen, int id) {
        Activity current = tabs.getCurrentActivity();
        return screen.isInstance(current) && current.findViewById(id) != null && current.findViewById(id).isShown();
    }

    @Test
    public void vinTabOpensTheCarModelThatTheVinBelongsTo() throws Exception {
        // Marks CAR_INFORMATION as bought for the signed-in company so the VIN lookup is allowed.
        store.server.backend.markFeatureBought(store.user.curCompany.companyId, "CAR_INFORMATION");
        ImChatJobsTest.withFeatures();
        final Activity scan = Robolectric.buildActivity(EtopVinCaptureAct.class).setup().get();
        ((EditText) scan.findViewById(R.id.vin_input)).setText("LSVAL4182F2100001");
        Finger.tap(scan.findViewById(R.id.btn_query_model));
        until(() -> shadowOf(scan).peekNextStartedActivity() != null);
        // The model screen is built from the intent the lookup started.
        Activity model = Robolectric.buildActivity(CarModelDetailAct.class, shadowOf(scan).getNextStartedActivity()).setup().get();
        java.util.ArrayList<android.view.View> shown = new java.util.ArrayList<android.view.View>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case;
        // exactly one match is required.
        model.getWindow().getDecorView().findViewsWithText(shown, "大众 朗逸 2015款 1.6L 自动舒适版", android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }

    @Test
    public void vinTabLooksNoModelUpWithoutTheCarInformationFeature() throws Exception {
        final Activity scan = Robolectric.buildActivity(EtopVinCaptureAct.class).setup().get();
        ((EditText) scan.findViewById(R.id.vin_input)).setText("LSVAL4182F2100001");
        Finger.tap(scan.findViewById(R.id.btn_query_model));
        // Without the feature, a dialog titled 提示 is shown instead.
        assertEquals("提示", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        // After a second's wait and running the main looper's pending tasks, any delayed start
        // would have happened, so an empty queue shows none was made.
        Thread.sleep(1000);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        org.junit.Assert.assertNull(shadowOf(scan).peekNextStartedActivity());
    }

    @Test
    public void vinTabRefusesAVinThatIsNotSeventeenCharacters() throws Exception {
        final Activity scan = Robolectric.buildActivity(EtopVinCaptureAct.class).setup().get();
        ((EditText) scan.findViewById(R.id.vin_input)).setText("LSVAA4182E212345");
        Finger.tap(scan.findViewById(R.id.btn_query_model));
        assertEquals("请输入正确的车架号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void allCameraSightingsAreFilteredByTheKindPicked() throws Exception {
        // Two sightings: one with type value "0" and desc 进店, one with value "1" and desc 离店.
        for (String[] seen : new String[][]{{"沪F60006", "0", "进店"}, {"沪G70007", "1", "离店"}}) {
            JSONObject detail = JSON.parseObject("{\"typeOption\":{\"value\":\"" + seen[1] + "\",\"desc\":\"" + seen[2] + "\"}}");
            // Dated now, using the server's date format.
            detail.put("dateCreated", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            store.server.backend.fromOutside(store.user.curCompany.companyId, "identification", "identificationCarId",
                    JSON.parseObject("{\"carNumber\":\"" + seen[0] + "\"}").fluentPut("identificationDetail", detail));
        }
        Activity today = Robolectric.buildActivity(CameraDiscernRecordAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openCameraDiscernRecord)).setup().get();
        // The tap goes to view_text's parent, the layout that opens the full list.
        Finger.tap((android.view.View) today.findViewById(R.id.view_text).getParent());
        Activity all = DispatchJobsTest.follow(today, AllCameraDiscernRecordAct.class);
        final android.widget.ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) all.findViewById(R.id.listview)).getRefreshableView();
        // Waits for row 1, so both sightings are listed before filtering.
        DispatchJobsTest.row(rows, 1);
        Finger.tap(all.findViewById(R.id.exportLayout)); // 筛选
        Intent filter = shadowOf(all).getNextStartedActivity();
        Activity conditions = Robolectric.buildActivity(FiltrateCameraDiscernConditionAct.class, filter).setup().get();
        Finger.tap(conditions.findViewById(R.id.ll_type));
        Intent pick = shadowOf(conditions).getNextStartedActivity();
        Activity kinds = Robolectric.buildActivity(CommonSelectStateListAct.class, pick).setup().get();
        Finger.tap(DispatchJobsTest.row((android.widget.ListView) kinds.findViewById(R.id.listView_list), 1).findViewById(R.id.layout_item));
        Finger.tap(kinds.findViewById(R.id.confirm_button));
        // RESULT_OK is passed explicitly; only the picker's result intent is taken from it.
        shadowOf(conditions).receiveResult(pick, Activity.RESULT_OK, shadowOf(kinds).getResultIntent());
        assertEquals("离店", ((android.widget.TextView) conditions.findViewById(R.id.tv_type)).getText().toString());
        Finger.tap(conditions.findViewById(R.id.b_confirm));
        shadowOf(all).receiveResult(filter, Activity.RESULT_OK, shadowOf(conditions).getResultIntent());
        android.widget.TextView total = all.findViewById(R.id.totalText);
        // The total must drop to 1 and the remaining row must be the 离店 sighting's plate.
        until(() -> SignedInStore.tasksSettled() && total.getText().toString().startsWith("共识别：1辆"));
        assertEquals("沪G70007", ((android.widget.TextView) DispatchJobsTest.row(rows, 0).findViewById(R.id.plateText)).getText().toString());
    }
}
