/*
 * End-to-end Robolectric checks of dispatching a bill's services to technicians, the dispatch list
 * with its filters, and the dispatch detail. Each test seeds data by posting to the store's API,
 * then builds activities from the intents that ActivityNavigator or an earlier screen produced,
 * drives them with taps, and checks the screen or the data read back through the API. Started
 * intents queue up on each activity's shadow, so a test takes each one with
 * getNextStartedActivity, or through follow, before it looks for the next. until is the only wait:
 * it polls a condition while the main looper runs what has been posted to it.
 */
package com.jalvonex.supercarstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.net.ApiClient;

/** Area D: dispatching a bill's services to technicians, the dispatch list and its detail. */
@RunWith(RobolectricTestRunner.class)
public class DispatchJobsTest {
    /**
     * Set before each test and stopped after it; no test in this class reads it otherwise.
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
     * Posts body to path and reads the reply as a ResponseResult around a JSONObject, using an
     * anonymous TypeToken subclass so Gson keeps the generic type at runtime. A null reply or one
     * without success fails the test with the path as the message, so a failing call names its
     * endpoint.
     */
    static JSONObject post(String path, Object body) {
        ResponseResult<JSONObject> r = ApiClient.post(RuntimeEnvironment.getApplication(), path, body,
                new TypeToken<ResponseResult<JSONObject>>() {
                }.getType());
        assertTrue(path, r != null && r.success);
        return r.resultObject;
    }

    /**
     * Saves a bill with a single service line for the given car, priced "120" with quantity 1, and
     * returns the saved bill as the server answers it. Tests that convert it to BillDetailResult
     * go through its JSON text.
     */
    static JSONObject openBill(String carNumber, String service) {
        JSONObject line = new JSONObject();
        line.put("name", service);
        line.put("serviceItem", JSON.parseObject("{\"name\":\"" + service + "\"}"));
        line.put("price", "120");
        line.put("num", 1);
        JSONObject bill = new JSONObject();
        bill.put("car", JSON.parseObject("{\"carNumber\":\"" + carNumber + "\"}"));
        bill.put("billServices", new JSONArray(java.util.Collections.<Object>singletonList(line)));
        return post("/bill/saveOrUpdateV7_1_0", bill);
    }

    /**
     * Polls done every 20 ms for up to 60 s. Each round idles the main looper first, so results
     * that background work posts back to the main thread get handled between checks. The condition
     * is tested before any idling, so one that already holds returns at once. One that turns true
     * on the third check returns after about 60 ms.
     */
    static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.call()) {
            // The deadline is checked only after a false answer, so a condition that turns true on
            // the last pass still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Starts, as Android would, the screen that the last one asked for, once it has asked. */
    static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        // peek waits without taking the intent. getNextStartedActivity then removes it from the
        // queue, so a later follow from the same screen sees the next intent. The class name check
        // makes a wrong destination fail here, not at some later findViewById.
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * findViewsWithText matches views whose text contains the given text, ignoring case. The id
     * filter then keeps the first match in traversal order that has the given id. A text shown
     * only under another id fails the test rather than returning null.
     */
    static TextView withText(View root, int id, String text) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.getId() == id) {
                return (TextView) v;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    /** The list's i-th row (after its headers) as the list lays it out on the screen, scrolled to as a user would. */
    public static View row(android.widget.AbsListView list, int i) throws Exception {
        // at(list, i) counts header rows, so the wait is for the adapter to hold the i-th row
        // after the headers.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > at(list, i));
        // setSelection runs only when the row is off screen, so a row already in view keeps the
        // list's scroll position.
        if (at(list, i) < list.getFirstVisiblePosition() || at(list, i) > list.getLastVisiblePosition()) {
            list.setSelection(at(list, i));
        }
        // Waits until layout has made the row one of the list's children, since setSelection takes
        // effect only on a later layout pass.
        until(() -> at(list, i) >= list.getFirstVisiblePosition() && at(list, i) - list.getFirstVisiblePosition() < list.getChildCount());
        // Children are numbered from the first visible position. With one header, i = 0 and first
        // visible position 0, the row is child 1.
        return list.getChildAt(at(list, i) - list.getFirstVisiblePosition());
    }

    private static int at(android.widget.AbsListView list, int i) {
        // Only a ListView has header views; any other AbsListView adds none, so i passes through
        // unchanged. A ListView with two headers turns i = 3 into position 5.
        return (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0) + i;
    }

    /** Lets a screen draw its frames for a second, as a device does, so a page slid to comes to rest. */
    static void frames(Activity screen) {
        View root = screen.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        // 60 rounds of 16 ms advance the clock by 960 ms, one draw per step at about 60 frames a
        // second.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /**
     * Lets opener start a screen from a bare Activity and returns the intent it asked for, so a
     * test can build the target itself with Robolectric. Returns null when opener starts nothing.
     */
    static Intent navigate(java.util.function.Consumer<Activity> opener) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        opener.accept(caller);
        return shadowOf(caller).getNextStartedActivity();
    }

    @Test
    public void dispatchesTheBillsServiceToATechnicianFromTheBill() throws Exception {
        // The seeded bill is converted to BillDetailResult, the type openReceptionRecordDetail
        // takes.
        final BillDetailResult bill = JSON.parseObject(openBill("沪A12345", "换机油").toJSONString(), BillDetailResult.class);
        final Activity hub = Robolectric.buildActivity(ReceptionRecordDetailAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetail(a, bill, false, false, false))).setup().get();
        // The status widget is filled in after the bill's data loads, so the action view has to
        // exist before withText can find it.
        until(() -> hub.findViewById(R.id.tv_widget_reception_status_action) != null);
        Finger.tap(withText(hub.getWindow().getDecorView(), R.id.tv_widget_reception_status_action, "派工"));
        until(() -> shadowOf(hub).peekNextStartedActivity() != null);
        // The edit screen is built straight from the hub's intent, without follow's class check.
        final Activity edit = Robolectric.buildActivity(EditDispatchAct.class, shadowOf(hub).getNextStartedActivity()).setup().get();

        Finger.tap(edit.findViewById(R.id.tv_slot_layout));
        Intent pick = shadowOf(edit).getNextStartedActivity();
        final Activity select = Robolectric.buildActivity(SelectTechniciansAct.class, pick).setup().get();
        // Taps the price area of the first technician offered, which picks that technician; the
        // confirm view is tapped next.
        Finger.tap(row(select.findViewById(R.id.lv_list), 0).findViewById(R.id.ll_craft_price));
        Finger.tap(select.findViewById(R.id.text));
        // Activities built one by one are not linked, so the picker's result intent is passed back
        // to the edit screen by hand, under the same request intent it was started with.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        Finger.tap(edit.findViewById(R.id.submitButton));
        // The edit screen finishes only once its save has gone through, so after this wait the
        // dispatch can be read back.
        until(edit::isFinishing);

        // Takes the first dispatch row. The test seeds only this bill, so that row must belong to
        // it.
        JSONObject dispatch = post("/dispatch/list", new JSONObject()).getJSONArray("rows").getJSONObject(0);
        assertEquals(bill.billId, dispatch.getString("billId"));
        // The technician expected is the one behind the first picker row tapped above.
        assertEquals("张三", dispatch.getJSONArray("taskBills").getJSONObject(0)
                .getJSONArray("technicians").getJSONObject(0).getString("realName"));
    }

    @Test
    public void theBillsDispatchCardOpensItsWorkOrderWhichDispatchesTheBillsService() throws Exception {
        final BillDetailResult bill = JSON.parseObject(openBill("沪A12345", "换机油").toJSONString(), BillDetailResult.class);
        final Activity hub = Robolectric.buildActivity(ReceptionRecordDetailAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetail(a, bill, false, false, false))).setup().get();
        // tasksSettled is also awaited so that the card has its final content before it is
        // searched.
        until(() -> hub.findViewById(R.id.tv_widget_reception_status_action) != null && SignedInStore.tasksSettled());
        // The card's title and its container share a grandparent. Climbing two levels from the
        // title and searching down reaches the container without touching its 派工 button.
        View card = ((View) withText(hub.getWindow().getDecorView(), R.id.tv_widget_reception_status_title, "派工").getParent().getParent())
                .findViewById(R.id.ll_reception_status_container);
        Finger.tap(card); // the card, not its 派工 button
        final Activity order = follow(hub, DispatchDetailAct.class);
        until(SignedInStore::tasksSettled);
        Finger.tap(order.findViewById(R.id.title_action_name)); // 派工
        Activity edit = follow(order, EditDispatchAct.class);
        // The first row of the edit list must be the bill's one service.
        View line = row(edit.findViewById(R.id.listView), 0);
        assertEquals("换机油", ((TextView) line.findViewById(R.id.serviceNameText)).getText().toString());
    }

    @Test
    public void aDeactivatedEmployeeIsNotOfferedAsATechnician() throws Exception {
        // The first user listed after this add is taken as the one added, and that user is
        // deactivated before a second employee is added.
        post("/accountUser/add", JSON.parseObject("{\"phone\":\"13900000008\",\"realName\":\"王五\"}"));
        String gone = EmployeeRoleJobsTest.list("/user/queryAllV6_2_0", new JSONObject()).getJSONObject(0).getString("userId");
        post("/user/invalid", new JSONObject().fluentPut("userId", gone)); // 移除, as his staff page does it
        post("/accountUser/add", JSON.parseObject("{\"phone\":\"13900000009\",\"realName\":\"李四\"}"));
        final BillDetailResult bill = JSON.parseObject(openBill("沪A12345", "换机油").toJSONString(), BillDetailResult.class);
        final Activity hub = Robolectric.buildActivity(ReceptionRecordDetailAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetail(a, bill, false, false, false))).setup().get();
        until(() -> hub.findViewById(R.id.tv_widget_reception_status_action) != null);
        Finger.tap(withText(hub.getWindow().getDecorView(), R.id.tv_widget_reception_status_action, "派工"));
        final Activity edit = follow(hub, EditDispatchAct.class);
        Finger.tap(edit.findViewById(R.id.tv_slot_layout));
        final Activity select = follow(edit, SelectTechniciansAct.class);
        final ListView technicians = select.findViewById(R.id.lv_list);
        java.util.List<String> offered = new ArrayList<String>();
        // row waits for each index, so if fewer than two technicians are offered the test times
        // out here before the count check.
        for (int i = 0; i < 2; i++) {
            offered.add(((TextView) row(technicians, i).findViewById(R.id.txt_craft_name)).getText().toString());
        }
        assertEquals("张三 and 李四 alone", 2, technicians.getAdapter().getCount());
        assertFalse(offered.contains("王五"));
    }

    /**
     * Opens a bill for a fixed car with the given service and posts a dispatch for it with one
     * task. The technician always has userId "1", whatever name is passed. Returns the new
     * dispatch's id.
     */
    static String dispatchTo(String technician, String service) {
        String billId = openBill("沪B54321", service).getString("billId");
        JSONObject task = JSON.parseObject("{\"billServiceItem\":{\"serviceItem\":{\"name\":\"" + service
                + "\"}},\"technicians\":[{\"userId\":\"1\",\"realName\":\"" + technician + "\"}]}");
        JSONObject dispatch = new JSONObject();
        dispatch.put("billId", billId);
        dispatch.put("taskBills", new JSONArray(java.util.Collections.<Object>singletonList(task)));
        return post("/dispatch/add", dispatch).getString("dispatchBillId");
    }

    @Test
    public void dispatchListShowsTheCarOfEachUnfinishedDispatch() throws Exception {
        dispatchTo("李四", "洗车");
        Activity list = Robolectric.buildActivity(DispatchListAct.class).setup().get();
        final PullToRefreshListView rows = list.findViewById(R.id.inbound_list);
        View row = row(rows.getRefreshableView(), 0);
        assertEquals("沪B54321", ((TextView) row.findViewById(R.id.item_carNumber)).getText().toString());
        assertEquals("待完工", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
        // The dispatcher is expected under the signed-in user's name, not the technician's.
        assertEquals("who dispatched it", "张三", ((TextView) row.findViewById(R.id.item_user_name)).getText().toString());
        assertTrue("and when", ((TextView) row.findViewById(R.id.item_date)).length() > 0);
        // isShown is false if the banner or any ancestor is hidden.
        assertFalse("a feature not about to expire shows no expiry banner", list.findViewById(R.id.ll_to_expired_tip).isShown());
        Finger.tap(row.findViewById(R.id.item_carNumber));
        // Tapping the car number is enough to open the row's dispatch.
        assertEquals(DispatchDetailAct.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDispatchOfABillSubmittedForCheckoutIsListedAsFinished() throws Exception {
        // The dispatch detail gives the bill id that the checkout submission needs.
        String billId = post("/dispatch/queryDetail", new JSONObject().fluentPut("dispatchBillId", dispatchTo("李四", "洗车"))).getString("billId");
        post("/bill/submitCheckV7_1_0", new JSONObject().fluentPut("billId", billId));
        Activity list = Robolectric.buildActivity(DispatchListAct.class).setup().get();
        // Opening the list queries the 待完工 state first, and the bill is past that state, so that
        // answer is empty; the wait lets it land before the filter is changed.
        until(SignedInStore::tasksSettled); // 待完工 answered: none
        Finger.tap(list.findViewById(R.id.ll_statusFilter));
        ListView states = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Row 1 of the state dialog is 已完工; the list reloads for it.
        Finger.tap(row(states, 1)); // 已完工
        until(SignedInStore::tasksSettled);
        View row = row(((PullToRefreshListView) list.findViewById(R.id.inbound_list)).getRefreshableView(), 0);
        assertEquals("沪B54321", ((TextView) row.findViewById(R.id.item_carNumber)).getText().toString());
        assertEquals("已完工", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
    }

    @Test
    public void theDayPickedInTheDispatchListListsTheDispatchesMadeThatDay() throws Exception {
        dispatchTo("李四", "洗车");
        Activity list = Robolectric.buildActivity(DispatchListAct.class).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.inbound_list)).getRefreshableView();
        // Waiting for the first row ensures the initial load has finished before the date filter
        // replaces it.
        row(rows, 0);
        Finger.tap(list.findViewById(R.id.ll_dateFilter));
        // The picker opens on today, so confirming at once picks today.
        Finger.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_view)); // today, where it opens
        assertTrue(((TextView) list.findViewById(R.id.tv_date_filter)).getText().toString().endsWith("今天"));
        until(SignedInStore::tasksSettled);
        assertTrue("the list shows rows", rows.isShown());
        assertEquals("沪B54321", ((TextView) row(rows, 0).findViewById(R.id.item_carNumber)).getText().toString());
    }

    @Test
    public void aDayPickedInTheUndispatchedBillsListsOnlyTheBillsOpenedThatDay() throws Exception {
        openBill("沪A11111", "换机油");
        Activity list = Robolectric.buildActivity(DispatchListAct.class).setup().get();
        until(SignedInStore::tasksSettled);
        Finger.tap(list.findViewById(R.id.title_action_name)); // 派工
        Activity undispatched = follow(list, ListUndispatchedBillsAct.class);
        ListView rows = ((PullToRefreshListView) undispatched.findViewById(R.id.bill_list_view)).getRefreshableView();
        assertEquals("沪A11111", ((TextView) row(rows, 0).findViewById(R.id.text_car_number)).getText().toString());
        Finger.tap(undispatched.findViewById(R.id.layout_date_filter));
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View year = picker.findViewById(R.id.year);
        int[] at = new int[2];
        year.getLocationInWindow(at);
        // x and y are the centre of the year wheel in window coordinates. step, one fifth of the
        // wheel's height, is the drag length used for one row.
        float x = at[0] + year.getWidth() / 2f, y = at[1] + year.getHeight() / 2f, step = year.getHeight() / 5f;
        long t = android.os.SystemClock.uptimeMillis(); // a finger turns the year wheel down a row: this day a year before
        // Sends down at the centre, then move and up one step lower. All three share down time t
        // and event time t + 50, and go through the root view so they are routed by position like
        // real touches.
        for (int[] e : new int[][] {{android.view.MotionEvent.ACTION_DOWN, 0}, {android.view.MotionEvent.ACTION_MOVE, 1}, {android.view.MotionEvent.ACTION_UP, 1}}) {
            year.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, e[0], x, y + e[1] * step, 0));
        }
        Finger.tap(picker.findViewById(R.id.tv_confirm_view));
        // The empty view has to be shown and the load settled before rows is checked, or an old
        // list could still be on screen.
        until(() -> undispatched.findViewById(R.id.layout_list_empty).isShown() && SignedInStore.tasksSettled());
        assertFalse(rows.isShown());
    }

    @Test
    public void theUndispatchedBillsNameWhoReceivedEachCar() throws Exception {
        openBill("沪A11111", "换机油");
        Activity list = Robolectric.buildActivity(DispatchListAct.class).setup().get();
        until(SignedInStore::tasksSettled);
        Finger.tap(list.findViewById(R.id.title_action_name)); // 派工
        Activity undispatched = follow(list, ListUndispatchedBillsAct.class);
        View row = row(((PullToRefreshListView) undispatched.findViewById(R.id.bill_list_view)).getRefreshableView(), 0);
        // Car number and staff name are joined with a space so one assertion covers both.
        assertEquals("沪A11111 张三", ((TextView) row.findViewById(R.id.text_car_number)).getText() + " "
                + ((TextView) row.findViewById(R.id.text_staff_name)).getText());
    }

    @Test
    public void reassignsADispatchFromItsDetailToAnotherTechnician() throws Exception {
        final String id = dispatchTo("李四", "洗车");
        final Activity detail = Robolectric.buildActivity(DispatchDetailAct.class,
                navigate(a -> ActivityNavigator.openDispatchDetail(a, id))).setup().get();
        // The detail shows 改派 in its title action once it has loaded a dispatch that already has
        // technicians.
        until(() -> "改派".contentEquals(((TextView) detail.findViewById(R.id.title_action_name)).getText()));
        Finger.tap(detail.findViewById(R.id.title_action_name));
        final Activity edit = Robolectric.buildActivity(EditDispatchAct.class, shadowOf(detail).getNextStartedActivity()).setup().get();

        Finger.tap(edit.findViewById(R.id.tv_slot_layout));
        Intent pick = shadowOf(edit).getNextStartedActivity();
        final Activity select = Robolectric.buildActivity(SelectTechniciansAct.class, pick).setup().get();
        Finger.tap(row(select.findViewById(R.id.lv_list), 0).findViewById(R.id.ll_craft_price));
        Finger.tap(select.findViewById(R.id.text));
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        Finger.tap(edit.findViewById(R.id.submitButton));
        until(edit::isFinishing);

        JSONArray dispatches = post("/dispatch/list", new JSONObject()).getJSONArray("rows");
        // Reassigning must change the existing dispatch; a second one would mean a new dispatch
        // was made.
        assertEquals("the dispatch itself moves", 1, dispatches.size());
        assertEquals("张三", dispatches.getJSONObject(0).getJSONArray("taskBills").getJSONObject(0)
                .getJSONArray("technicians").getJSONObject(0).getString("realName"));
    }

    @Test
    public void dispatchDetailShowsEachServiceWithItsTechnicians() throws Exception {
        final String id = dispatchTo("李四", "洗车");
        Activity detail = Robolectric.buildActivity(DispatchDetailAct.class,
                navigate(a -> ActivityNavigator.openDispatchDetail(a, id))).setup().get();
        final View tasks = detail.findViewById(R.id.ll_taskbill_container);
        until(() -> ((android.view.ViewGroup) tasks).getChildCount() > 0);
        assertEquals("洗车", ((TextView) tasks.findViewById(R.id.tv_task_name)).getText().toString());
        assertEquals("李四", ((TextView) tasks.findViewById(R.id.tv_technician)).getText().toString());
    }

    @Test
    public void dispatchDetailNamesATechnicianWhoseNameIsPartOfAnEarlierOnes() throws Exception {
        // The first technician's name starts with the second's. Both must appear, in order, joined
        // by a full-width comma.
        JSONObject task = JSON.parseObject("{\"billServiceItem\":{\"serviceItem\":{\"name\":\"洗车\"}},\"technicians\":"
                + "[{\"userId\":\"2\",\"realName\":\"张三丰\"},{\"userId\":\"1\",\"realName\":\"张三\"}]}");
        JSONObject dispatch = new JSONObject();
        dispatch.put("billId", openBill("沪B54321", "洗车").getString("billId"));
        dispatch.put("taskBills", new JSONArray(java.util.Collections.<Object>singletonList(task)));
        final String id = post("/dispatch/add", dispatch).getString("dispatchBillId");
        Activity detail = Robolectric.buildActivity(DispatchDetailAct.class,
                navigate(a -> ActivityNavigator.openDispatchDetail(a, id))).setup().get();
        final View tasks = detail.findViewById(R.id.ll_taskbill_container);
        until(() -> ((android.view.ViewGroup) tasks).getChildCount() > 0);
        assertEquals("张三丰，张三", ((TextView) tasks.findViewById(R.id.tv_technician)).getText().toString());
    }

    @Test
    public void dispatchDetailClaimsNoCountOfOneForAServiceDoneTwice() throws Exception {
        JSONObject bill = openBill("沪B54321", "洗车");
        JSONObject line = bill.getJSONArray("billServices").getJSONObject(0);
        // The quantity is raised to 2 on the saved line, and the whole bill is posted back to the
        // edit endpoint.
        line.put("num", 2);
        post("/bill/editItemAndMaterialV7_7_4", bill);
        JSONObject task = new JSONObject();
        // The task's billServiceItem is the stored line as the bill detail returns it, so the
        // dispatch carries the quantity the server kept.
        task.put("billServiceItem", post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", bill.getString("billId")))
                .getJSONArray("billServices").getJSONObject(0));
        task.put("technicians", JSON.parseArray("[{\"userId\":\"1\",\"realName\":\"李四\"}]"));
        JSONObject dispatch = new JSONObject();
        dispatch.put("billId", bill.getString("billId"));
        dispatch.put("taskBills", new JSONArray(java.util.Collections.<Object>singletonList(task)));
        final String id = post("/dispatch/add", dispatch).getString("dispatchBillId");
        Activity detail = Robolectric.buildActivity(DispatchDetailAct.class,
                navigate(a -> ActivityNavigator.openDispatchDetail(a, id))).setup().get();
        final View tasks = detail.findViewById(R.id.ll_taskbill_container);
        until(() -> ((android.view.ViewGroup) tasks).getChildCount() > 0);
        assertEquals("洗车", ((TextView) tasks.findViewById(R.id.tv_task_name)).getText().toString());
        // Only rules out "1"; any other text passes.
        assertFalse("2 were ordered", "1".contentEquals(((TextView) tasks.findViewById(R.id.tv_quantity)).getText()));
    }

    @Test
    public void aServiceAddedToADispatchedBillWaitsOnItsDispatchCardAndItsWorkOrderDispatchesIt() throws Exception {
        String id = dispatchTo("李四", "洗车");
        JSONObject bill = post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId",
                post("/dispatch/queryDetail", new JSONObject().fluentPut("dispatchBillId", id)).getString("billId")));
        // Adds a second service to the bill that already has a dispatch, and saves it through the
        // same edit endpoint.
        bill.getJSONArray("billServices").add(JSON.parseObject("{\"name\":\"换机油\",\"serviceItem\":{\"name\":\"换机油\"},\"price\":\"80\",\"num\":1}"));
        final BillDetailResult edited = JSON.parseObject(post("/bill/editItemAndMaterialV7_7_4", bill).toJSONString(), BillDetailResult.class);
        final Activity hub = Robolectric.buildActivity(ReceptionRecordDetailAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetail(a, edited, false, false, false))).setup().get();
        until(() -> hub.findViewById(R.id.tv_widget_reception_status_action) != null && SignedInStore.tasksSettled());
        View card = ((View) withText(hub.getWindow().getDecorView(), R.id.tv_widget_reception_status_title, "派工").getParent().getParent())
                .findViewById(R.id.ll_reception_status_container);
        // The card counts the existing task as dispatched and the new service as waiting.
        assertEquals("已派：1  待派：1", ((TextView) card.findViewById(R.id.tv_widget_reception_status_detail1)).getText().toString());
        Finger.tap(card);
        final Activity order = follow(hub, DispatchDetailAct.class);
        until(() -> "改派".contentEquals(((TextView) order.findViewById(R.id.title_action_name)).getText()));
        Finger.tap(order.findViewById(R.id.title_action_name));
        Activity edit = follow(order, EditDispatchAct.class);
        // The edit screen lists the dispatched service first and the added one after it.
        assertEquals("洗车", ((TextView) row(edit.findViewById(R.id.listView), 0).findViewById(R.id.serviceNameText)).getText().toString());
        assertEquals("换机油", ((TextView) row(edit.findViewById(R.id.listView), 1).findViewById(R.id.serviceNameText)).getText().toString());
    }
}
