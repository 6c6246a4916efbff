/*
 * Robolectric tests for reminders: creating, listing, filtering, counting and closing them on
 * their screens, and the local alarms that pop them up. Each test seeds data through the store's
 * backend and checks what the screens show. The class also holds helpers the other test classes
 * call: post sends a request and asserts it succeeded, and remind seeds a car with a reminder due
 * today. navigate captures the intent an ActivityNavigator method starts, until polls a condition
 * while running the main looper, and titleButton finds a title button by its text. The month-view
 * helpers turn a date into a row and a column of the visible calendar page. SignedInStore is
 * started and stopped around each test, and the reminder manager singleton is reset on both sides.
 */
package com.jalvonex.supercarstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.contentprovider.reminder.ShowReminderAct;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.newcalendar.component.CalendarViewAdapter;
import com.jalvonex.supercarstore.newcalendar.view.Calendar;
import com.jalvonex.supercarstore.newcalendar.view.MonthPager;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import app.net.ApiClient;
import app.util3.DateUtil;
import reminder.ReminderInfo;
import reminder.ReminderManager;

/** Area K: reminders kept by the backend for a car, and the local alarm that pops one up. */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {
    /**
     * Backend session for one test, started in signIn and stopped in stop.
     */
    private SignedInStore store;

    @Before
    public void signIn() throws Exception {
        // Reset before the store starts, so no manager built for an earlier application is reused.
        freshReminderManager();
        store = SignedInStore.start();
    }

    @After
    public void stop() throws Exception {
        store.stop();
        // Reset after stopping, so this test's manager does not reach the next test.
        freshReminderManager();
    }

    /** The manager keeps the application it was first asked with; each test runs as a new process. */
    static void freshReminderManager() throws Exception {
        // Sets the static instance field to null by reflection, so the next getInstance builds a
        // manager for the current application; setAccessible lets the write through whatever the
        // field's access is.
        java.lang.reflect.Field instance = ReminderManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Posts through the app's own ApiClient with the current application as context and decodes
     * the reply into a generic ResponseResult.
     */
    static JSONObject post(String path, Object body) {
        ResponseResult<Object> r = ApiClient.post(RuntimeEnvironment.getApplication(), path, body,
                new TypeToken<ResponseResult<Object>>() {
                }.getType());
        // Fails the test on a null response or when success is false; the message is the path,
        // plus the server's msg when there is a response.
        assertTrue(path + (r == null ? "" : " " + r.msg), r != null && r.success);
        // Writing the result to a JSON string and parsing it again gives a fastjson tree, so
        // callers read resultObject and its fields by name.
        return JSON.parseObject(JSON.toJSONString(r));
    }

    /**
     * Polls done for up to 60 seconds; the condition is checked first, so one that already holds
     * returns without running anything.
     */
    static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round runs the work posted to the main looper, then sleeps 20 ms so background
            // threads can finish their requests.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static Intent navigate(java.util.function.Consumer<Activity> opener) {
        // A bare Activity is built only to act as the caller.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        opener.accept(caller);
        // Returns the intent the opener started, from which the test builds the target screen.
        return shadowOf(caller).getNextStartedActivity();
    }

    static View titleButton(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // Gathers every view in the window whose text contains the given text.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The parent of the first match is what tests tap; if no view holds the text, get(0)
        // throws and the test fails.
        return (View) found.get(0).getParent();
    }

    @Test
    public void aReminderCreatedForACarIsKeptOpenForThatCar() throws Exception {
        JSONObject car = post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"沪C24680\"}")).getJSONObject("resultObject");
        // The car response is turned into a CarInfo because the navigator takes that model.
        final CarInfo carInfo = JSON.parseObject(car.toJSONString(), CarInfo.class);
        final Activity add = Robolectric.buildActivity(RemindingAddAct.class,
                navigate(a -> ActivityNavigator.openRemindingAdd(a, carInfo))).setup().get();
        assertEquals("沪C24680", ((TextView) add.findViewById(R.id.tv_car_num)).getText().toString());

        Finger.tap(add.findViewById(R.id.ll_reminding_date));
        // The date picker is confirmed with whatever day it proposes, and that day is read back
        // from the screen instead of being computed.
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_view));
        String day = ((TextView) add.findViewById(R.id.tv_remind_time)).getText().toString();
        ((EditText) add.findViewById(R.id.edt_remind_detail)).setText("更换机油");
        Finger.tap(titleButton(add, "保存"));
        // The backend is queried only after the add screen has finished.
        until(add::isFinishing);

        JSONObject body = new JSONObject();
        body.put("carId", carInfo.carId);
        // This query returns the car's open reminders, and the new one must be the only one.
        JSONArray open = post("/reminding/queryRemindInfoByCar", body).getJSONArray("resultObject");
        assertEquals(1, open.size());
        assertEquals("更换机油", open.getJSONObject(0).getString("detail"));
        // The stored due time is the picked day at midnight.
        assertEquals(day + " 00:00:00", open.getJSONObject(0).getString("remindTime"));
    }

    /** The board's 添加 opens a new reminder without a car: the car picked from the car list is the one the reminder is kept for. */
    @Test
    public void aReminderAddedFromTheBoardIsKeptForTheCarPickedFromTheCarList() throws Exception {
        JSONObject car = post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"沪C86420\","
                + "\"client\":{\"clientName\":\"周九\",\"clientPhone\":\"13300000003\"}}")).getJSONObject("resultObject");
        Activity board = WorkbenchTileScreensTest.tile("提醒", RemindingMainBoardAct.class);
        final RecyclerView list = board.findViewById(R.id.recyclerView);
        // Waits for the adapter, a child and a finished layout, so the first row's views are in
        // place to be tapped.
        until(() -> list.getAdapter() != null && list.getChildCount() > 0 && !list.isLayoutRequested());
        // The 添加 in the first row opens a new reminder with no car set.
        Finger.tap(list.getChildAt(0).findViewById(R.id.ll_add));
        final Activity add = DispatchJobsTest.follow(board, RemindingAddAct.class);

        // the day and the detail first, below 请选择车辆 on the 320x470 screen
        Finger.tap(add.findViewById(R.id.ll_reminding_date));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_view));
        EditText detail = add.findViewById(R.id.edt_remind_detail);
        // The field must be shown and laid out with a height before text goes into it.
        assertTrue(detail.isShown() && detail.getHeight() > 0);
        detail.setText("检查刹车");

        Finger.tap(add.findViewById(R.id.ll_reminding_car));
        // The intent is only peeked, so follow can still build the car list from it while pick is
        // kept as the request for the result.
        Intent pick = shadowOf(add).peekNextStartedActivity();
        final Activity cars = DispatchJobsTest.follow(add, CarManageAct.class);
        // Waits until the car list shows the plate.
        until(() -> CarJobsTest.find(cars.getWindow().getDecorView(), "沪C86420") != null);
        CarJobsTest.click(cars.getWindow().getDecorView(), "沪C86420");
        // Picking a car finishes the list, leaving its result behind.
        assertTrue(cars.isFinishing());
        // The result is handed back by hand: the car list's result code and intent go to the add
        // screen under the original request.
        shadowOf(add).receiveResult(pick, shadowOf(cars).getResultCode(), shadowOf(cars).getResultIntent());
        assertEquals("沪C86420", ((TextView) add.findViewById(R.id.tv_car_num)).getText().toString());
        // The client name comes with the picked car, from the client the car was added with.
        assertEquals("周九", ((TextView) add.findViewById(R.id.tv_client_name)).getText().toString());
        Finger.tap(titleButton(add, "保存"));
        until(add::isFinishing);

        JSONObject body = new JSONObject();
        // The check uses the car created at the start, not anything read from the screen.
        body.put("carId", car.getString("carId"));
        JSONArray open = post("/reminding/queryRemindInfoByCar", body).getJSONArray("resultObject");
        assertEquals(1, open.size());
        assertEquals("检查刹车", open.getJSONObject(0).getString("detail"));
    }

    /**
     * Adds a car with the plate, then a reminder on it with the given detail due today at
     * midnight, and returns the new remindingId.
     */
    static String remind(String carNumber, String detail) {
        JSONObject car = post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"" + carNumber + "\"}")).getJSONObject("resultObject");
        JSONObject reminding = new JSONObject();
        reminding.put("carId", car.getString("carId"));
        reminding.put("detail", detail);
        // The first ten characters of the formatted time, the date part, followed by 00:00:00 make
        // the reminder due at midnight today.
        reminding.put("remindTime", DateUtil.formatSecond(System.currentTimeMillis()).substring(0, 10) + " 00:00:00");
        return post("/reminding/createV5_4_0", reminding).getJSONObject("resultObject").getString("remindingId");
    }

    @Test
    public void theCalendarBoardListsTodaysOpenReminderWithItsCarAndATapOnItsRowOpensIt() throws Exception {
        remind("沪E11223", "年检");
        Activity board = WorkbenchTileScreensTest.tile("提醒", RemindingMainBoardAct.class);
        final RecyclerView list = board.findViewById(R.id.recyclerView);
        // getItemCount above zero makes sure the first child is a data row.
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0 && !list.isLayoutRequested());
        View row = list.getChildAt(0);
        assertEquals("沪E11223", ((TextView) row.findViewById(R.id.tv_car_number)).getText().toString());
        assertEquals("年检", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        Finger.tap(row.findViewById(R.id.ll_item_detail)); // on the 320x470 screen, below the month view
        final Activity detail = DispatchJobsTest.follow(board, RemindingDetailAct.class);
        final TextView car = detail.findViewById(R.id.car_number_text);
        // The detail has loaded this reminder once it shows the plate.
        until(() -> "沪E11223".contentEquals(car.getText()));
        assertTrue(car.isShown());
    }

    /**
     * Today's cell on the board's month view counts the day's open reminders, as the day's list lists them: a closed one is not
     * counted, and once the last is closed from the board the cell counts none.
     */
    @Test
    public void theCalendarCountsTheDaysOpenRemindersOnly() throws Exception {
        remind("沪E11227", "换雨刮");
        String closed = remind("沪E11228", "洗车");
        // Closing one of the two makes the expected count differ from the number created.
        post("/reminding/closeV5_4_0", new JSONObject().fluentPut("remindingId", closed).fluentPut("reason", "已洗"));
        Activity board = WorkbenchTileScreensTest.tile("提醒", RemindingMainBoardAct.class);
        final RecyclerView list = board.findViewById(R.id.recyclerView);
        // tasksSettled is part of the wait so the month view's counts have loaded too.
        until(() -> list.getAdapter() != null && SignedInStore.tasksSettled() && list.getChildCount() > 0 && !list.isLayoutRequested());
        TextView count = todaysCount(board);
        assertTrue(count.isShown());
        // Only the open reminder is counted.
        assertEquals("1", count.getText().toString());

        Finger.tap(list.getChildAt(0).findViewById(R.id.ll_item_detail));
        final Activity detail = DispatchJobsTest.follow(board, RemindingDetailAct.class);
        final View close = titleButton(detail, "关闭");
        // The detail loads asynchronously, so the tap is repeated until it starts the closing
        // screen.
        until(() -> {
            Finger.tap(close);
            return shadowOf(detail).peekNextStartedActivity() != null;
        });
        Activity closing = Robolectric.buildActivity(ReminderCloseAct.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) closing.findViewById(R.id.reasonInput)).setText("已换");
        Finger.tap(titleButton(closing, "保存"));
        until(() -> closing.isFinishing() && SignedInStore.tasksSettled());
        // Lets the board draw its refreshed month view before today's cell is read again.
        DispatchJobsTest.frames(board);
        count = todaysCount(board);
        // The cell is still shown, but its count view is hidden once nothing is left.
        assertTrue(((View) count.getParent()).isShown() && count.getVisibility() != View.VISIBLE);
    }

    /** A reminder due in the morning of the month's last day: the board's month view counts it on that day. */
    @Test
    public void aReminderDueInTheMorningOfTheMonthsLastDayIsCountedOnItsDay() throws Exception {
        JSONObject car = post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"沪E11229\"}")).getJSONObject("resultObject");
        // Today's date with the day set to the month's length, e.g. the 30th in a 30-day month.
        LocalDate last = LocalDate.now().withDayOfMonth(LocalDate.now().lengthOfMonth());
        // Due at 09:00 rather than midnight, so a time later in the day must still count for that
        // date.
        post("/reminding/createV5_4_0", new JSONObject().fluentPut("carId", car.getString("carId")).fluentPut("detail", "换轮胎")
                .fluentPut("remindTime", last + " 09:00:00"));
        Activity board = WorkbenchTileScreensTest.tile("提醒", RemindingMainBoardAct.class);
        final RecyclerView list = board.findViewById(R.id.recyclerView);
        until(() -> list.getAdapter() != null && SignedInStore.tasksSettled());
        // DayOfWeek runs from Monday 1 to Sunday 7, so % 7 gives the first day's column with
        // Sunday as 0. For a 30-day month starting on a Sunday: at = 0 + 30 − 1 = 29, which is row
        // 4, column 1.
        int at = last.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + last.getDayOfMonth() - 1; // Sunday first
        // The page's children are week rows, and each row's children are day cells.
        View cell = ((ViewGroup) page(board.findViewById(R.id.calendar_view)).getChildAt(at / 7)).getChildAt(at % 7);
        assertEquals("1", ((TextView) cell.findViewById(R.id.tv_confirm_number)).getText().toString());
    }

    /** The count on today's cell of the board's month view. */
    private static TextView todaysCount(Activity board) {
        LocalDate day = LocalDate.now();
        // For a month starting on a Wednesday (3) and today the 15th: at = 3 + 15 − 1 = 17, which
        // is row 2, column 3.
        int at = day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1; // Sunday first
        View cell = ((ViewGroup) page(board.findViewById(R.id.calendar_view)).getChildAt(at / 7)).getChildAt(at % 7);
        // The count text sits inside the same cell as the day.
        return cell.findViewById(R.id.tv_confirm_number);
    }

    @Test
    public void aReminderDetailCountsItsCarsVisits() throws Exception {
        JSONObject bill = DispatchJobsTest.openBill("沪E11225", "洗车");
        JSONObject reminding = new JSONObject();
        reminding.put("carId", bill.getJSONObject("car").getString("carId"));
        reminding.put("detail", "打蜡");
        reminding.put("remindTime", DateUtil.formatSecond(System.currentTimeMillis()).substring(0, 10) + " 00:00:00");
        final String id = post("/reminding/createV5_4_0", reminding).getJSONObject("resultObject").getString("remindingId");
        // A second bill for the same plate, opened after the reminder was created; both visits are
        // expected in the count.
        DispatchJobsTest.openBill("沪E11225", "精洗");
        Activity detail = Robolectric.buildActivity(RemindingDetailAct.class, navigate(a -> ActivityNavigator.openRemindingDetail(a, id))).setup().get();
        final TextView visits = detail.findViewById(R.id.reached_times_text);
        until(() -> visits.isShown());
        assertEquals("到店2次", visits.getText().toString());
    }

    @Test
    public void anUpkeepReminderSetAtABillsCheckoutIsTitledByItsKindAndDatesItsLastUpkeepOnThatBill() throws Exception {
        JSONObject bill = DispatchJobsTest.openBill("沪E11226", "换机油");
        // needRemind true with an end time one month on asks checkout to create an upkeep reminder
        // for the bill.
        JSONObject checkout = JSON.parseObject("{\"baoYangReminding\":{\"needRemind\":true,\"endTime\":\"" + LocalDate.now().plusMonths(1) + " 00:00:00\"}}");
        checkout.put("billId", bill.getString("billId"));
        post("/bill/updateCarDetectionAndRemindInfos", checkout);
        // The bill's detail holds the id of the upkeep reminder made for it.
        final String id = DispatchJobsTest.post("/bill/detailV7_1_0", JSON.parseObject("{\"billId\":\"" + bill.getString("billId") + "\"}")).getString("baoYangRemindingId");
        Activity detail = Robolectric.buildActivity(RemindingDetailAct.class, navigate(a -> ActivityNavigator.openRemindingDetail(a, id))).setup().get();
        final TextView title = detail.findViewById(R.id.title_text);
        until(() -> title.getText().length() > 0);
        // Title, date label and date are joined with spaces and compared as one string; the date
        // is today's, the day of the bill.
        assertEquals("保养到期提醒 上次保养 " + LocalDate.now(), title.getText() + " " + ((TextView) detail.findViewById(R.id.date_label_text1)).getText()
                + " " + ((TextView) detail.findViewById(R.id.date_text1)).getText());
    }

    @Test
    public void theBoardsFilterListsTheChosenKindOfReminderAndAllAgain() throws Exception {
        remind("沪E11224", "洗车");
        // A reminder of type "0" with its own title 保养 and no car.
        JSONObject upkeep = JSON.parseObject("{\"type\":\"0\",\"title\":\"保养\"}");
        upkeep.put("remindTime", DateUtil.formatSecond(System.currentTimeMillis()).substring(0, 10) + " 00:00:00");
        post("/reminding/createV5_4_0", upkeep);
        Activity board = WorkbenchTileScreensTest.tile("提醒", RemindingMainBoardAct.class);
        final RecyclerView list = board.findViewById(R.id.recyclerView);
        // Under 全部 both reminders are listed.
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        TextView filter = board.findViewById(R.id.txt_text);
        assertEquals("全部", filter.getText().toString());
        pickFilter(board, "保养到期提醒");
        // Only the type "0" reminder remains, and its row shows the kind's name instead of its own
        // title.
        until(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1 && !list.isLayoutRequested());
        assertEquals("保养到期提醒", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("保养到期提醒", filter.getText().toString());
        pickFilter(board, "其他提醒"); // the hand-written one, by its own title
        // The row's title has to become 洗车, the detail of the hand-written reminder.
        until(() -> list.getChildCount() > 0 && !list.isLayoutRequested()
                && "洗车".contentEquals(((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText()));
        assertEquals(1, list.getAdapter().getItemCount());
        pickFilter(board, "全部");
        // With 全部 again, both come back.
        until(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("全部", filter.getText().toString());
    }

    /** A client's two reminders of the day: the board's row offers 更多提醒 (2), which lists the client's car with both. */
    @Test
    public void aClientsTwoRemindersOfTheDayAreOfferedAsMoreAndListedUnderItsCar() throws Exception {
        JSONObject car = post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"沪C97531\","
                + "\"client\":{\"clientName\":\"周九\",\"clientPhone\":\"13300000003\"}}")).getJSONObject("resultObject");
        // Two reminders on the same car, both due today.
        for (String detail : new String[]{"换轮胎", "洗车"}) {
            post("/reminding/createV5_4_0", new JSONObject().fluentPut("carId", car.getString("carId")).fluentPut("detail", detail)
                    .fluentPut("remindTime", DateUtil.formatSecond(System.currentTimeMillis()).substring(0, 10) + " 00:00:00"));
        }
        Activity board = WorkbenchTileScreensTest.tile("提醒", RemindingMainBoardAct.class);
        final RecyclerView list = board.findViewById(R.id.recyclerView);
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && list.getChildCount() > 0 && !list.isLayoutRequested());
        View more = list.getChildAt(0).findViewById(R.id.ll_more_reminder);
        assertTrue(more.isShown());
        // The marker shows the number of the client's reminders that day in brackets.
        assertEquals("(2)", ((TextView) more.findViewById(R.id.tv_multiNum)).getText().toString());

        Finger.tap(more);
        Activity client = DispatchJobsTest.follow(board, ShowMoreRemindingAct.class);
        final ViewGroup cars = client.findViewById(R.id.layout_car_list);
        until(() -> cars.getChildCount() > 0);
        assertEquals(1, cars.getChildCount());
        assertEquals("沪C97531", ((TextView) cars.getChildAt(0).findViewById(R.id.tv_car_number)).getText().toString());
        ViewGroup reminders = cars.getChildAt(0).findViewById(R.id.layout_remind_list);
        // Both reminders sit under the single car.
        assertEquals(2, reminders.getChildCount());
        ArrayList<String> titles = new ArrayList<String>();
        for (int i = 0; i < reminders.getChildCount(); i++) {
            titles.add(((TextView) reminders.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        // Order is not checked, only that both titles are present; the list is printed if the
        // check fails.
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("换轮胎", "洗车")));
        // The second row is shown and has a height, so it is not clipped.
        assertTrue(reminders.getChildAt(1).isShown() && reminders.getChildAt(1).getHeight() > 0);
    }

    @Test
    public void theBoardsClientLevelFilterListsTheRemindersOfThatLevelsClients() throws Exception {
        // A new client level; its id ties a client to it.
        String vip = post("/client/addClientLevel", JSON.parseObject("{\"clientLevelName\":\"VIP客户\"}"))
                .getJSONObject("resultObject").getString("clientLevelId");
        String client = post("/client/addV9_1_0", JSON.parseObject("{\"clientName\":\"周九\",\"clientPhone\":\"13300000009\"}")
                .fluentPut("clientLevel", vip)).getJSONObject("resultObject").getString("clientId");
        // The car belongs to the client and, through the client, to the level.
        String car = post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"沪V10001\"}").fluentPut("clientId", client))
                .getJSONObject("resultObject").getString("carId");
        post("/reminding/createV5_4_0", new JSONObject().fluentPut("carId", car).fluentPut("detail", "洗车")
                .fluentPut("remindTime", DateUtil.formatSecond(System.currentTimeMillis()).substring(0, 10) + " 00:00:00"));
        // A second reminder, on a car with no client of that level.
        remind("沪V20002", "补胎");
        Activity board = WorkbenchTileScreensTest.tile("提醒", RemindingMainBoardAct.class);
        final RecyclerView list = board.findViewById(R.id.recyclerView);
        until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        pickFilter(board, "VIP客户");
        // Only the car of the level's client remains.
        until(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1 && !list.isLayoutRequested());
        assertEquals("沪V10001", ((TextView) list.getChildAt(0).findViewById(R.id.tv_car_number)).getText().toString());
    }

    /**
     * A new bill's 提交结账 proposes its 保养 and 回访 as the store's first 提醒设置 set them: due 1
     * month on (at the car's mileage) and reminded 10 days before, a 回访 1 week on. Saved, the
     * board lists each with the car's plate on its day.
     */
    @Test
    public void aBillsUpkeepAndCallBackRemindersSetAtItsCheckoutAreListedOnTheirDays() throws Exception {
        // A bill with mileage 12000 and one service, parsed into BillDetailResult for the
        // navigator.
        final BillDetailResult bill = JSON.parseObject(DispatchJobsTest.post("/bill/saveOrUpdateV7_1_0", JSON.parseObject(
                "{\"car\":{\"carNumber\":\"沪G13579\"},\"mileage\":\"12000\",\"billServices\":[{\"name\":\"换机油\",\"price\":\"120\",\"num\":1}]}"))
                .toJSONString(), BillDetailResult.class);
        final Activity hub = Robolectric.buildActivity(ReceptionRecordDetailAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetail(a, bill, false, false, false))).setup().get();
        // Waits until the hub has built its status action.
        until(() -> hub.findViewById(R.id.tv_widget_reception_status_action) != null);
        Finger.tap(DispatchJobsTest.withText(hub.getWindow().getDecorView(), R.id.tv_widget_reception_status_action, "提交结账"));
        final Activity condition = DispatchJobsTest.follow(hub, UpdateCommitCheckAct.class);
        LocalDate today = LocalDate.now();
        TextView due = condition.findViewById(R.id.tv_baoyang_date);
        TextView call = condition.findViewById(R.id.tv_visit_date);
        assertTrue(due.isShown() && call.isShown());
        // The upkeep due date is one month on, and the mileage shown is the bill's 12000.
        assertEquals(today.plusMonths(1) + " 12000", due.getText() + " " + ((TextView) condition.findViewById(R.id.tv_baoyang_mileage)).getText());
        // The call-back date is one week on.
        assertEquals(today.plusWeeks(1).toString(), call.getText().toString());

        ((EditText) condition.findViewById(R.id.et_recommend_mileage)).setText("17000");
        Finger.tap(condition.findViewById(R.id.rl_toggle_visit)); // 回访 on
        Finger.tap(condition.findViewById(R.id.btn_submit));
        until(condition::isFinishing);

        Activity board = WorkbenchTileScreensTest.tile("提醒", RemindingMainBoardAct.class);
        assertEquals("沪G13579 回访提醒", listedOn(board, today.plusWeeks(1)));
        // The upkeep reminder is listed 10 days before it falls due: if today were the 15th, it
        // would be due on the 15th of next month and listed on the 5th.
        assertEquals("沪G13579 保养到期提醒", listedOn(board, today.plusMonths(1).minusDays(10)));
    }

    /** The board's one reminder on a day tapped in its month view (turned on to the next month when the day falls there): plate and kind. */
    private static String listedOn(Activity board, LocalDate day) throws Exception {
        final MonthPager pager = board.findViewById(R.id.calendar_view);
        final RecyclerView list = board.findViewById(R.id.recyclerView);
        // Waits for the board's first load.
        until(() -> list.getAdapter() != null && SignedInStore.tasksSettled());
        // A day in a month other than the current page's needs the page turned first.
        if (page(pager).getSeedDate().month != day.getMonthValue()) {
            // The last cell of a six-row grid always belongs to the next month: the first day sits
            // in column 0 to 6 and a month has at most 31 days, so the month ends by cell 6 + 30 =
            // 36, before cell 41.
            Finger.tap(((ViewGroup) page(pager).getChildAt(5)).getChildAt(6)); // a greyed day of the next month
            DispatchJobsTest.frames(board);
        }
        int at = day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1; // Sunday first
        View cell = ((ViewGroup) page(pager).getChildAt(at / 7)).getChildAt(at % 7);
        // The cell's day number must match the target, which confirms the index math picked the
        // right cell.
        assertEquals(String.valueOf(day.getDayOfMonth()), ((TextView) cell.findViewById(R.id.nim_tv_date)).getText().toString());
        Finger.tap(cell);
        until(() -> SignedInStore.tasksSettled() && list.getChildCount() > 0 && !list.isLayoutRequested()); // the day's list has loaded
        // Exactly one reminder is listed for that day.
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        return ((TextView) row.findViewById(R.id.tv_car_number)).getText() + " " + ((TextView) row.findViewById(R.id.tv_title)).getText();
    }

    private static Calendar page(MonthPager pager) {
        // Pages are picked by the current item modulo 3, which gives the calendar page being
        // shown.
        return ((CalendarViewAdapter) pager.getAdapter()).getPagers().get(pager.getCurrentItem() % 3);
    }

    /** Taps the board's filter, then the first choice named so (the 提醒类型 one), then 确定. */
    private static void pickFilter(Activity board, String choice) {
        Finger.tap(board.findViewById(R.id.LinearLayout_filter));
        // The tap opens a popup, and its content view holds the choices.
        View popup = MallJobsTest.latestPopup().getContentView();
        ArrayList<View> found = new ArrayList<View>();
        popup.findViewsWithText(found, choice, View.FIND_VIEWS_WITH_TEXT);
        // If no view in the popup holds the text, get(0) throws and the test fails.
        Finger.tap(found.get(0));
        // The list is cleared so the next search's first match is 确定 and not the choice.
        found.clear();
        popup.findViewsWithText(found, "确定", View.FIND_VIEWS_WITH_TEXT);
        Finger.tap(found.get(0));
    }

    @Test
    public void aReminderIsClosedFromItsDetailWithAReason() throws Exception {
        final String id = remind("沪F44556", "保险到期");
        final Activity detail = Robolectric.buildActivity(RemindingDetailAct.class,
                navigate(a -> ActivityNavigator.openRemindingDetail(a, id))).setup().get();
        final View close = titleButton(detail, "关闭");
        // The detail loads asynchronously, so the tap is repeated until it starts the closing
        // screen.
        until(() -> {
            Finger.tap(close);
            return shadowOf(detail).peekNextStartedActivity() != null;
        });
        Activity closing = Robolectric.buildActivity(ReminderCloseAct.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) closing.findViewById(R.id.reasonInput)).setText("客户已续保");
        Finger.tap(titleButton(closing, "保存"));
        until(closing::isFinishing);

        JSONObject body = new JSONObject();
        body.put("remindingId", id);
        JSONObject stored = post("/reminding/queryDetailV5_4_0", body).getJSONObject("resultObject");
        // State "1" is what the backend keeps for a closed reminder, and the reason is kept as it
        // was typed.
        assertEquals("1", stored.getString("state"));
        assertEquals("客户已续保", stored.getString("closeReason"));
        // its change log shows the reminder closed
        until(() -> detail.findViewById(R.id.detail_layout).isShown()); // the detail loads again once closed
        Finger.tap(detail.findViewById(R.id.detail_layout));
        // The log list is built from the intent the tap on the detail started.
        Activity logs = Robolectric.buildActivity(RemindingLogListAct.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        View row = DispatchJobsTest.row((android.widget.ListView) logs.findViewById(R.id.list_view), 0);
        assertEquals("[已关闭]", ((TextView) row.findViewById(R.id.remindingStateView)).getText().toString());
    }

    @Test
    public void switchingAKindOfReminderOffInTheSettingsIsSaved() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Does what navigate does, by hand.
        ActivityNavigator.openRemindingSetting(caller);
        Activity settings = Robolectric.buildActivity(RemindingSettingAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        final android.view.ViewGroup rows = settings.findViewById(R.id.setting_container);
        until(() -> rows.getChildCount() > 0);
        // The backend's first setting is read before the tap and taken to be the one shown on the
        // first row.
        JSONObject before = post("/reminding/querySettingV5_4_0", new JSONObject()).getJSONArray("resultObject").getJSONObject(0);
        Finger.tap(rows.getChildAt(0).findViewById(R.id.lay_toggle));
        final String id = before.getString("settingId");
        // The expected state is the opposite one: "1" becomes "0", and anything else becomes "1".
        final String flipped = "1".equals(before.getString("state")) ? "0" : "1";
        // Polls the backend until that setting's state has flipped; if its id is not found the
        // poll returns false and keeps going until the timeout.
        until(() -> {
            for (Object o : post("/reminding/querySettingV5_4_0", new JSONObject()).getJSONArray("resultObject")) {
                if (id.equals(((JSONObject) o).getString("settingId"))) {
                    return flipped.equals(((JSONObject) o).getString("state"));
                }
            }
            return false;
        });
    }

    @Test
    public void aReminderPeriodPickedInTheSettingsShowsOnItsKindsRow() throws Exception {
        Activity settings = Robolectric.buildActivity(RemindingSettingAct.class, navigate(ActivityNavigator::openRemindingSetting)).setup().get();
        final ViewGroup rows = settings.findViewById(R.id.setting_container);
        until(() -> rows.getChildCount() > 0);
        Finger.tap(rows.getChildAt(0).findViewById(R.id.remind_layout)); // 保养到期提醒's 提醒
        Activity periods = DispatchJobsTest.follow(settings, RemindingTimeSettingAct.class);
        // The period list's row at index 2.
        View month = DispatchJobsTest.row((android.widget.ListView) periods.findViewById(R.id.listView), 2);
        assertEquals("到期前1个月", ((TextView) month.findViewById(R.id.period_text)).getText().toString());
        Finger.tap(month.findViewById(R.id.common_layout));
        // The settings row is polled until it shows the period that was picked.
        until(() -> rows.getChildCount() > 0
                && "到期前1个月".contentEquals(((TextView) rows.getChildAt(0).findViewById(R.id.text_beforemaintenance)).getText()));
    }

    @Test
    public void aFiredAlarmPopsTheReminderUpAndSnoozingSetsItAgainLater() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Due 1.5 seconds from now, so the alarm lies just ahead.
        long soon = System.currentTimeMillis() + 1500L;
        final String at = DateUtil.formatSecond(soon);
        // Event id "7", which is also the notification id checked below, ends an hour later; the
        // last argument starts as "0", and the rescheduled copy carries "1".
        ReminderManager.getInstance(context).addReminder(new ReminderInfo("7", "保养提醒",
                Arrays.asList(at), at, DateUtil.formatSecond(soon + 3600000L), "0"));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The alarm the manager scheduled for this reminder.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();

        until(() -> System.currentTimeMillis() > DateUtil.parseDateTime(at));
        // Robolectric does not fire alarms, so the test sends the alarm's saved broadcast itself.
        context.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's id is the reminder's event id.
        until(() -> shadowOf(notifications).getNotification(7) != null);
        Notification shown = shadowOf(notifications).getNotification(7);
        Activity pop = Robolectric.buildActivity(ShowReminderAct.class,
                shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        assertEquals("保养提醒", ((TextView) pop.findViewById(R.id.show_reminder_act_title)).getText().toString());

        Finger.tap(pop.findViewById(R.id.show_reminder_act_delay));
        // Choosing the 15-minute delay finishes the pop-up.
        Finger.tap(pop.findViewById(R.id.show_reminder_act_delay_15));
        assertTrue(pop.isFinishing());
        ShadowAlarmManager.ScheduledAlarm snoozed = shadowOf(alarmManager).getNextScheduledAlarm();
        // The new alarm fires 15 × 60000 = 900000 ms after the original due time, not after the
        // tap.
        assertEquals(DateUtil.parseDateTime(at) + 15 * 60000L, snoozed.getTriggerAtMs());
        ReminderInfo again = (ReminderInfo) shadowOf(snoozed.operation).getSavedIntent().getSerializableExtra("ReminderInfo");
        assertEquals("1", again.getIsDelay());
    }

    /** Two reminders due at the same time: each alarm shows one, and the refresh after it sets the alarm for the other. */
    @Test
    public void twoRemindersDueAtTheSameTimeAreBothShown() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // Both reminders share one moment as their due, start and end times.
        final String at = DateUtil.formatSecond(System.currentTimeMillis() + 1500L);
        ReminderManager.getInstance(context).addReminder(new ReminderInfo("7", "保养提醒", Arrays.asList(at), at, at, "0"));
        ReminderManager.getInstance(context).addReminder(new ReminderInfo("8", "年检提醒", Arrays.asList(at), at, at, "0"));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        until(() -> System.currentTimeMillis() > DateUtil.parseDateTime(at));

        ShadowAlarmManager.ScheduledAlarm alarm;
        // Fires the next scheduled alarm at most three times, so the loop ends even if alarms keep
        // being set; it stops earlier once none is scheduled.
        for (int fired = 0; fired < 3 && (alarm = alarms.getNextScheduledAlarm()) != null; fired++) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // The event id in the alarm's ReminderInfo names the notification to wait for.
            final int eventId = Integer.parseInt(((ReminderInfo) intent.getSerializableExtra("ReminderInfo")).getEventId());
            context.sendBroadcast(intent);
            until(() -> shadowOf(notifications).getNotification(eventId) != null);
            ReminderManager.getInstance(context).refreshAlarm(); // as the service the receiver starts does
        }
        // After the loop both reminders have a notification.
        assertTrue(shadowOf(notifications).getNotification(7) != null && shadowOf(notifications).getNotification(8) != null);
    }

    /** A car found by its plate to be received: its open reminder is listed under 提醒事项, and a tap opens it. */
    @Test
    public void aCarReceivedListsItsOpenReminderWhichATapOpens() throws Exception {
        remind("沪F11111", "更换雨刮");
        // The reception car list is built with no extras.
        Activity cars = Robolectric.buildActivity(ReceptionCarListAct.class).setup().get();
        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) cars.findViewById(R.id.search_edit)).getEditText().setText("沪F1");
        android.widget.ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) cars.findViewById(R.id.car_listview)).getRefreshableView();
        // Waits for more than one adapter item; WorkbenchTileScreensTest.row(rows, 0) then gives
        // the first row to tap.
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        Finger.tap(WorkbenchTileScreensTest.row(rows, 0));
        Activity reception = DispatchJobsTest.follow(cars, ReceptionCarOwnerInfoAct.class);
        until(() -> reception.findViewById(R.id.tab_reminding).isShown() && SignedInStore.tasksSettled());
        // The tab label carries the number of open reminders.
        assertEquals("提醒事项（1）", ((TextView) reception.findViewById(R.id.tv_reminding)).getText().toString());

        Finger.tap(reception.findViewById(R.id.tab_reminding));
        // Lets the tab's content draw before its views are read.
        DispatchJobsTest.frames(reception);
        TextView title = reception.findViewById(R.id.title_text);
        // Title and days left are joined with a space; remind made the reminder due today, hence
        // 今天.
        assertEquals("更换雨刮 今天", title.getText() + " " + ((TextView) reception.findViewById(R.id.left_days_text)).getText());
        Finger.tap(title);
        Activity detail = DispatchJobsTest.follow(reception, RemindingDetailAct.class);
        TextView car = detail.findViewById(R.id.car_number_text);
        until(() -> "沪F11111".contentEquals(car.getText()));
    }

    /** A car's detail counts on its 提醒 entry the reminders still waiting (a closed one is not), and the entry lists them. */
    @Test
    public void aCarsDetailCountsItsWaitingRemindersOnItsReminderEntry() throws Exception {
        String id = remind("沪F22222", "更换雨刮");
        JSONObject body = new JSONObject();
        body.put("remindingId", id);
        // The car id comes from the first reminder's detail.
        String carId = post("/reminding/queryDetailV5_4_0", body).getJSONObject("resultObject").getString("carId");
        JSONObject other = new JSONObject();
        other.put("carId", carId);
        other.put("detail", "补胎");
        other.put("remindTime", DateUtil.formatSecond(System.currentTimeMillis()).substring(0, 10) + " 00:00:00");
        // body is reused: its remindingId now names the second reminder, and a reason is added for
        // the close request.
        body.put("remindingId", post("/reminding/createV5_4_0", other).getJSONObject("resultObject").getString("remindingId"));
        body.put("reason", "已处理");
        post("/reminding/closeV5_4_0", body);

        Activity detail = Robolectric.buildActivity(CarDetailCheckAct.class,
                navigate(a -> ActivityNavigator.openCarDetailCheck(a, carId, "沪F22222", true))).setup().get();
        // Waits until every load of the detail has settled.
        until(SignedInStore::tasksSettled);
        TextView count = detail.findViewById(R.id.reminding_count_text);
        assertTrue(count.isShown());
        // Only the reminder that is still open counts.
        assertEquals("1", count.getText().toString());
        Finger.tap(detail.findViewById(R.id.car_info_button));
        DispatchJobsTest.follow(detail, ReceptionDetailRemindingListAct.class);
    }

    /** A bill's 智能提醒 tile counts its car's waiting reminders and opens them. */
    @Test
    public void aBillsSmartReminderTileCountsItsCarsWaitingReminders() throws Exception {
        // The openBill response is parsed into BillDetailResult for the navigator.
        final BillDetailResult bill = JSON.parseObject(DispatchJobsTest.openBill("沪F33333", "换机油").toJSONString(), BillDetailResult.class);
        for (String detail : new String[]{"更换雨刮", "补胎"}) {
            JSONObject reminding = new JSONObject();
            reminding.put("carId", bill.car.carId);
            reminding.put("detail", detail);
            reminding.put("remindTime", DateUtil.formatSecond(System.currentTimeMillis()).substring(0, 10) + " 00:00:00");
            post("/reminding/createV5_4_0", reminding);
        }
        Activity hub = Robolectric.buildActivity(ReceptionRecordDetailAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetail(a, bill, false, false, false))).setup().get();
        View tiles = hub.findViewById(R.id.gv_reception_bill_second_menu);
        // Waits for the loads and for the tile grid's layout, so the counts are in place.
        until(() -> SignedInStore.tasksSettled() && !tiles.isLayoutRequested());
        TextView title = DispatchJobsTest.withText(tiles, R.id.tv_reception_grid_title, "智能提醒");
        // The count sits inside the same tile as its title.
        TextView count = ((View) title.getParent()).findViewById(R.id.tv_reception_grid_num);
        assertTrue(count.isShown());
        // Both reminders on the bill's car are counted.
        assertEquals("2", count.getText().toString());
        Finger.tap(title);
        DispatchJobsTest.follow(hub, ReceptionDetailRemindingListAct.class);
    }
}
