/*
 * Drives the attendance screens under Robolectric against the signed-in store's backend, with the
 * device position fixed by a system property. signIn sets that property before SignedInStore
 * starts, and stop clears it after the store stops. Tests set up data by posting to the API with
 * ApiClient and tap through the screens with Finger. Each screen a tap starts is built from its
 * intent with follow, or from the shadow's next started activity. Results are checked both on the
 * views and on what queryConfig or queryByMonth return. until waits up to a minute for work that
 * ends later, draining the main looper on each round.
 */
package com.jalvonex.supercarstore.fragment;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.ActivityNavigator;
import com.jalvonex.supercarstore.activity.AttendanceAddAct;
import com.jalvonex.supercarstore.activity.AttendanceEditWorkTimeAct;
import com.jalvonex.supercarstore.activity.AttendanceLocationSettingAct;
import com.jalvonex.supercarstore.activity.AttendanceRecordAct;
import com.jalvonex.supercarstore.activity.AttendanceRecordDetailAct;
import com.jalvonex.supercarstore.activity.AttendanceSettingAct;
import com.jalvonex.supercarstore.activity.AttendanceWorkTimeDetailAct;
import com.jalvonex.supercarstore.activity.AttendanceWorkTimeListAct;
import com.jalvonex.supercarstore.activity.GeneralAct;
import com.jalvonex.supercarstore.model.base.ResponseResult;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Callable;

import app.net.ApiClient;

/** Area L: clocking in from the attendance screen at the position the device reports. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceJobsTest {
    /**
     * The session for this test; tests take the signed-in user's id and the backend's SMS codes
     * from it.
     */
    private SignedInStore store;

    @Before
    public void signIn() throws Exception {
        // The position the location lookup reports; located waits until the add screen shows its
        // address.
        System.setProperty("baidu.location", "23.1380,113.3300,25");
        store = SignedInStore.start();
    }

    @After
    public void stop() {
        store.stop();
        // Cleared so that the fixed position does not reach other test classes.
        System.clearProperty("baidu.location");
    }

    /**
     * Unlike a fixed count of rounds, this checks a deadline of 60,000 ms after the call; before
     * the deadline, each round runs the main looper's pending tasks and sleeps 20 ms.
     */
    static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.call()) {
            // The deadline is checked before each wait, so the test fails here once a minute has
            // passed without the condition.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Asks the server for the current month's attendance with an empty body and returns its
     * details array; tests read the first entry as today's.
     */
    static JSONArray clockIns() {
        ResponseResult<JSONObject> r = ApiClient.post(RuntimeEnvironment.getApplication(), "/attendance/queryByMonth",
                new JSONObject(), new TypeToken<ResponseResult<JSONObject>>() {
                }.getType());
        assertTrue(r != null && r.success);
        return r.resultObject.getJSONArray("details");
    }

    /**
     * The assertion message is the path, so a failed setup call names the endpoint that failed.
     */
    private static void post(String path, JSONObject body) {
        ResponseResult<Object> r = ApiClient.post(RuntimeEnvironment.getApplication(), path, body, new TypeToken<ResponseResult<Object>>() {
        }.getType());
        assertTrue(path, r != null && r.success);
    }

    /**
     * Opens the clock-in screen and waits until the address text is non-empty, which shows the
     * position has arrived; every submit in these tests happens after this.
     */
    private Activity located() throws Exception {
        final Activity add = Robolectric.buildActivity(AttendanceAddAct.class).setup().get();
        final TextView address = add.findViewById(R.id.tv_address);
        until(() -> address.getText().length() > 0);
        return add;
    }

    /** Starts, as Android would, the screen that the last one asked for, once it has asked. */
    private static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        // Taking the intent consumes it, so a later follow on the same screen sees the next start;
        // a start of a different class fails the test here.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The first view on the screen (or popup) that shows this text. */
    private static View shown(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // If no view shows the text, get(0) throws and the test fails here.
        return found.get(0);
    }

    /** Today's row on the month's list, which holds a row for each day of the month, newest first. */
    private static View todayRow(ListView days) throws Exception {
        Calendar now = Calendar.getInstance();
        // Rows run from the last day down, so today's index is the month's length minus today's
        // date; for example, in a 31-day month on the 5th it is 31 − 5 = 26, and on the last day
        // it is 0.
        return row(days, now.getActualMaximum(Calendar.DATE) - now.get(Calendar.DATE));
    }

    private void submit(Activity add) throws Exception {
        // The confirm dialog must already be showing when the second tap looks for the latest
        // dialog.
        Finger.tap(add.findViewById(R.id.btn_submit));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
    }

    @Test
    public void aNewShiftIsSavedWithTheEmployeePickedForIt() throws Exception {
        // as the shift list's 新建 opens it
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openAttendanceEditWorkTime(list, null);
        // Builds the edit screen from the intent the navigator started.
        final Activity edit = Robolectric.buildActivity(AttendanceEditWorkTimeAct.class, shadowOf(list).getNextStartedActivity()).setup().get();
        GridView staff = edit.findViewById(R.id.userGrid);
        until(SignedInStore::tasksSettled); // the store's employees have loaded
        // Tapping the first cell's avatar opens the staff picker, which becomes the latest dialog.
        Finger.tap(row(staff, 0).findViewById(R.id.iv_avatar));
        Dialog picker = ShadowDialog.getLatestDialog();
        Finger.tap(row((ListView) picker.findViewById(R.id.listView), 0).findViewById(R.id.item_layout));
        Finger.tap(picker.findViewById(R.id.confirm_yes));
        // The name shows only after the pick is applied; the first person in the picker is the
        // signed-in user, whose id the saved shift must list.
        until(() -> "张三".contentEquals(((TextView) row(staff, 0).findViewById(R.id.tv_name)).getText()));
        ArrayList<View> save = new ArrayList<View>();
        // The save button is found by its text 保存.
        edit.getWindow().getDecorView().findViewsWithText(save, "保存", View.FIND_VIEWS_WITH_TEXT);
        Finger.tap(save.get(0));
        // Saving finishes the screen, so the config can be read once it is finishing.
        until(edit::isFinishing);

        ResponseResult<JSONObject> config = ApiClient.post(RuntimeEnvironment.getApplication(), "/attendance/queryConfig",
                new JSONObject(), new TypeToken<ResponseResult<JSONObject>>() {
                }.getType());
        // The new shift keeps the default name 白班 and lists only the picked user's id.
        JSONObject shift = config.resultObject.getJSONArray("workDays").getJSONObject(0);
        assertEquals("白班", shift.getString("name"));
        assertEquals("[\"" + store.user.userId + "\"]", shift.getJSONArray("userIds").toJSONString());
    }

    @Test
    public void aShiftsNameConfirmedUnchangedInItsDialogStaysTheName() throws Exception {
        // as the shift list's 新建 opens it
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openAttendanceEditWorkTime(list, null);
        final Activity edit = Robolectric.buildActivity(AttendanceEditWorkTimeAct.class, shadowOf(list).getNextStartedActivity()).setup().get();
        until(SignedInStore::tasksSettled);
        TextView name = edit.findViewById(R.id.tv_workday_name);
        Finger.tap(name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The name dialog opens filled with the current name.
        assertEquals("白班", ((TextView) dialog.findViewById(R.id.edit_inputValue)).getText().toString());
        Finger.tap(dialog.findViewById(R.id.confirmButton));
        // Confirming without an edit leaves the label as it was.
        assertEquals("白班", name.getText().toString());
    }

    @Test
    public void clockInIsStoredForTodayWithTheLocatedAddress() throws Exception {
        Activity add = located();
        submit(add);
        // The toast 提交成功 shows that the server accepted the clock-in.
        until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject today = clockIns().getJSONObject(0);
        assertEquals("1", today.getString("attendTimes"));
        // The first ten characters of the formatted time are today's date, which must match the
        // entry's workDay.
        assertEquals(app.util3.DateUtil.formatSecond(System.currentTimeMillis()).substring(0, 10), today.getString("workDay"));
    }

    @Test
    public void theRecordsOfTheMonthShowTodaysOfficeClockInTime() throws Exception {
        // A type 0 clock-in, as the test name calls an office one, posted straight to the API at
        // the fixed position.
        JSONObject clockIn = JSONObject.parseObject("{\"type\":0,\"remark\":\"\",\"position\":{\"desc\":\"天河路\","
                + "\"latitude\":\"23.138\",\"longitude\":\"113.33\"}}");
        ResponseResult<Object> r = ApiClient.post(RuntimeEnvironment.getApplication(), "/v2_0_12/attendance/attend", clockIn,
                new TypeToken<ResponseResult<Object>>() {
                }.getType());
        assertTrue(r != null && r.success);
        // The start time is taken from the server so that the screen can be compared with it.
        String time = clockIns().getJSONObject(0).getString("startWorkTime");

        Activity add = located();
        ArrayList<View> button = new ArrayList<View>();
        add.getWindow().getDecorView().findViewsWithText(button, "考勤记录", View.FIND_VIEWS_WITH_TEXT);
        Finger.tap(button.get(0));
        Activity records = Robolectric.buildActivity(AttendanceRecordAct.class, shadowOf(add).getNextStartedActivity()).setup().get();
        View today = todayRow((ListView) records.findViewById(R.id.listview));
        assertEquals("今天", ((TextView) today.findViewById(R.id.tv_day)).getText().toString());
        // The shift label is stacked one character per line.
        assertEquals("坐\n班", ((TextView) today.findViewById(R.id.tv_shift_label)).getText().toString());
        assertEquals("上班时间：" + time, ((TextView) today.findViewById(R.id.tv_start_time)).getText().toString());
        // the month lies between its arrows in one row
        assertEquals(records.findViewById(R.id.iv_last_month).getTop(), records.findViewById(R.id.iv_next_month).getTop());
    }

    @Test
    public void anOfficeClockInAtTheStoreAfterTheStartOfTheUsersShiftIsMarkedLate() throws Exception {
        // a shift from midnight: a clock-in at any later minute of the day is late
        while (app.util3.DateUtil.formatSecond(System.currentTimeMillis()).substring(11, 16).equals("00:00")) {
            Thread.sleep(1000); // in the shift's first minute nothing is late yet
        }
        // The attendance place equals the fixed device position, with a radius of 200, and the
        // shift runs from 00:00 to 23:59.
        JSONObject config = JSONObject.parseObject("{\"companyPosition\":{\"desc\":\"天河路\",\"latitude\":\"23.1380\",\"longitude\":\"113.3300\"},"
                + "\"deltaDistance\":\"200.0\",\"workDays\":[{\"name\":\"全天班\",\"startWorkTime\":\"00:00\",\"endWorkTime\":\"23:59\"}]}");
        // Adding the user's id puts the signed-in user on this shift, so the shift's start time
        // applies to the clock-in.
        config.getJSONArray("workDays").getJSONObject(0).put("userIds", new JSONArray().fluentAdd(store.user.userId));
        assertTrue(ApiClient.post(RuntimeEnvironment.getApplication(), "/attendance/config", config,
                new TypeToken<ResponseResult<Object>>() {
                }.getType()).success);
        Activity add = located();
        submit(add);
        until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));

        ArrayList<View> button = new ArrayList<View>();
        add.getWindow().getDecorView().findViewsWithText(button, "考勤记录", View.FIND_VIEWS_WITH_TEXT);
        Finger.tap(button.get(0));
        Activity records = Robolectric.buildActivity(AttendanceRecordAct.class, shadowOf(add).getNextStartedActivity()).setup().get();
        View today = todayRow((ListView) records.findViewById(R.id.listview));
        assertEquals(View.VISIBLE, today.findViewById(R.id.tv_late_mark).getVisibility());
        assertEquals("迟到", ((TextView) today.findViewById(R.id.tv_late_mark)).getText().toString());
        // the month's header above the days, scrolled up to, counts the late day
        ListView days = records.findViewById(R.id.listview);
        // Each round scrolls up by one list height until position 0, the header above the days, is
        // the first one shown.
        until(() -> { // a list's height at a swipe, above today's row and the days before it
            days.scrollListBy(-days.getHeight());
            return days.getFirstVisiblePosition() == 0;
        });
        // With position 0 first on screen, child 0 is the month's header.
        View header = days.getChildAt(0);
        assertEquals("迟到次数：1次", ((TextView) header.findViewById(R.id.tv_late_times)).getText().toString());
        // The one late clock-in counts both as one late time and as one day with an exception.
        assertEquals("异常考勤：1天", ((TextView) header.findViewById(R.id.tv_exception_times)).getText().toString());
    }

    @Test
    public void aSubordinatePickedOnTheRecordsScreenHasHisRecordsListed() throws Exception {
        // Adds a second employee to the store; the owner's session id is kept so it can be
        // restored.
        post("/accountUser/add", JSONObject.parseObject("{\"phone\":\"13900000009\",\"realName\":\"王师傅\"}"));
        String owner = permission.LocalStore.getSid();
        // he signs in on his own phone (trial log-in) and clocks in there
        post("/sms/fetchSmsCodeV6_4_1", JSONObject.parseObject("{\"phone\":\"13900000009\"}"));
        post("/smsCode/verify", new JSONObject().fluentPut("phone", "13900000009")
                .fluentPut("code", store.server.backend.lastSmsCode("13900000009")));
        post("/trial/loginV5_2_0", JSONObject.parseObject("{\"companyName\":\"测试车店\",\"realName\":\"王师傅\"}"));
        // A type 1 clock-in with a remark, made under his session.
        post("/v2_0_12/attendance/attend", JSONObject.parseObject("{\"type\":1,\"remark\":\"上门取车\","
                + "\"position\":{\"desc\":\"天河路\",\"latitude\":\"23.138\",\"longitude\":\"113.33\"}}"));
        // Puts the owner's session back, so the screens below act as the owner.
        permission.LocalStore.setSid(owner);

        Activity add = located();
        Finger.tap(shown(add.getWindow().getDecorView(), "考勤记录"));
        Activity records = follow(add, AttendanceRecordAct.class);
        until(SignedInStore::tasksSettled); // the subordinates have loaded
        // The name label shows the signed-in user until someone else is picked; it is also the
        // view that opens the picker.
        TextView name = (TextView) shown(records.getWindow().getDecorView(), "张三");
        Finger.tap(name);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView staff = picker.findViewById(R.id.listView);
        row(staff, 1); // both of the store's staff laid out
        Finger.tap(shown(staff, "王师傅"));
        Finger.tap(picker.findViewById(R.id.confirm_yes));
        until(SignedInStore::tasksSettled); // his month has loaded
        // Today's row now counts the employee's one clock-in, not the owner's.
        View day = todayRow((ListView) records.findViewById(R.id.listview));
        assertEquals("签到次数：1次", ((TextView) day.findViewById(R.id.tv_attend_times)).getText().toString());
        assertEquals("王师傅", name.getText().toString());
    }

    @Test
    public void aColleagueWithNoClockInsPickedListsNoneOfTheManagersAndLastMonthListsNone() throws Exception {
        post("/accountUser/add", JSONObject.parseObject("{\"phone\":\"13900000008\",\"realName\":\"李师傅\"}"));
        JSONObject clockIn = JSONObject.parseObject("{\"type\":0,\"remark\":\"\",\"position\":{\"desc\":\"天河路\","
                + "\"latitude\":\"23.138\",\"longitude\":\"113.33\"}}");
        post("/v2_0_12/attendance/attend", clockIn);
        // The manager clocks in twice, so his own month has a start time that must not carry over
        // to the colleague.
        post("/v2_0_12/attendance/attend", clockIn);
        JSONObject mine = clockIns().getJSONObject(0);

        Activity add = located();
        Finger.tap(shown(add.getWindow().getDecorView(), "考勤记录"));
        Activity records = follow(add, AttendanceRecordAct.class);
        until(SignedInStore::tasksSettled); // his month and the subordinates have loaded
        ListView days = records.findViewById(R.id.listview);
        // Before any pick, today's row shows the manager's own start time.
        assertEquals("上班时间：" + mine.getString("startWorkTime"), ((TextView) todayRow(days).findViewById(R.id.tv_start_time)).getText().toString());
        TextView name = (TextView) shown(records.getWindow().getDecorView(), "张三");
        Finger.tap(name);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView staff = picker.findViewById(R.id.listView);
        row(staff, 1); // both of the store's staff laid out
        Finger.tap(shown(staff, "李师傅"));
        Finger.tap(picker.findViewById(R.id.confirm_yes));
        until(SignedInStore::tasksSettled); // her month has loaded
        assertEquals("李师傅", name.getText().toString());
        Calendar month = Calendar.getInstance();
        // After the pick, every day of the current month is empty, so none of the manager's
        // records are shown for the colleague.
        noClockInShown(days, month);

        Finger.tap(records.findViewById(R.id.iv_last_month));
        until(SignedInStore::tasksSettled);
        // Calendar rolls the year back when the current month is January.
        month.add(Calendar.MONTH, -1);
        assertEquals(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月",
                ((TextView) records.findViewById(R.id.tv_month)).getText().toString());
        noClockInShown(days, month);
        // Row 0 is the last day of the month shown, so its label equals that month's length.
        assertEquals(String.valueOf(month.getActualMaximum(Calendar.DATE)), ((TextView) row(days, 0).findViewById(R.id.tv_day)).getText().toString());
    }

    /** Each day of the month, newest first, shows no clock-in. */
    private static void noClockInShown(ListView days, Calendar month) throws Exception {
        // The adapter counts header views too, so they are taken off before comparing with the
        // days in the month.
        assertEquals(month.getActualMaximum(Calendar.DATE), days.getAdapter().getCount() - days.getHeaderViewsCount());
        for (int i = 0; i < month.getActualMaximum(Calendar.DATE); i++) {
            View day = row(days, i);
            // An empty day shows placeholder times for both start and end.
            assertEquals("上班时间： -- : --", ((TextView) day.findViewById(R.id.tv_start_time)).getText().toString());
            assertEquals("下班时间： -- : --", ((TextView) day.findViewById(R.id.tv_end_time)).getText().toString());
        }
    }

    @Test
    public void aFieldClockInWithoutARemarkIsRefused() throws Exception {
        Activity add = located();
        // Picks the clock-in type that needs a remark, then submits with none.
        Finger.tap(add.findViewById(R.id.ll_type_required));
        submit(add);
        // One pass of the main looper is enough for the refusal toast to appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请填写考勤说明", ShadowToast.getTextOfLatestToast());
        // Nothing reaches the server: the month has no entries.
        assertEquals(0, clockIns().size());
    }

    @Test
    public void theAttendancePlaceAndRadiusPickedFromTheSettingsMenuAreKept() throws Exception {
        Activity general = Robolectric.buildActivity(GeneralAct.class).setup().get();
        Finger.tap(general.findViewById(R.id.ll_inventory)); // 考勤设置
        Activity menu = follow(general, AttendanceSettingAct.class);
        Finger.tap(menu.findViewById(R.id.ll_first)); // 考勤位置设置
        Activity location = follow(menu, AttendanceLocationSettingAct.class);
        // Row 1 of the place list is the one picked; its listed name is 天河城.
        View place = row((ListView) location.findViewById(R.id.poiListView), 1);
        assertEquals("天河城", ((TextView) place.findViewById(R.id.nameText)).getText().toString());
        Finger.tap(place.findViewById(R.id.itemLayout));
        // The label 有效半径 sits inside its clickable row, so the tap goes to the label's parent.
        Finger.tap((View) shown(location.getWindow().getDecorView(), "有效半径").getParent());
        // The radius choices show in a popup window, not a dialog.
        Finger.tap(shown(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "200米"));
        Finger.tap((View) shown(location.getWindow().getDecorView(), "保存").getParent());
        until(location::isFinishing);

        ResponseResult<JSONObject> config = ApiClient.post(RuntimeEnvironment.getApplication(), "/attendance/queryConfig",
                new JSONObject(), new TypeToken<ResponseResult<JSONObject>>() {
                }.getType());
        // The stored description differs from the name shown in the list.
        assertEquals("天河路208号", config.resultObject.getJSONObject("companyPosition").getString("desc"));
        // The radius is stored as the text "200.0".
        assertEquals("200.0", config.resultObject.getString("deltaDistance"));
    }

    @Test
    public void aShiftDeletedFromItsDetailLeavesTheShiftList() throws Exception {
        // Sets up the config with exactly one shift, so deleting it leaves the list empty.
        JSONObject config = JSONObject.parseObject("{\"workDays\":[{\"name\":\"早班\",\"startWorkTime\":\"08:30\",\"endWorkTime\":\"17:30\"}]}");
        assertTrue(ApiClient.post(RuntimeEnvironment.getApplication(), "/attendance/config", config,
                new TypeToken<ResponseResult<Object>>() {
                }.getType()).success);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openAttendanceWorkTimeList(caller);
        Activity shifts = Robolectric.buildActivity(AttendanceWorkTimeListAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        ListView list = shifts.findViewById(R.id.lv_json);
        Finger.tap(row(list, 0));
        // The intent is peeked before follow consumes it, because receiveResult needs it.
        Intent opened = shadowOf(shifts).peekNextStartedActivity();
        Activity detail = follow(shifts, AttendanceWorkTimeDetailAct.class);
        assertEquals("早班", ((TextView) detail.findViewById(R.id.tv_title2)).getText().toString());
        Finger.tap(detail.findViewById(R.id.fl_slot_first)); // 更多
        Finger.tap(shown(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除"));
        // The delete asks for confirmation before it runs.
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        until(detail::isFinishing);
        // Hands the detail screen's result back to the list, as Android does when the detail
        // screen closes.
        shadowOf(shifts).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // The empty view appears and the list hides once the list has reloaded with no shifts.
        until(() -> shifts.findViewById(R.id.ll_empty).isShown());
        assertTrue(!list.isShown());
    }

    @Test
    public void aDaysRecordOpensItsClockInsWithTheirPlaceAndRemark() throws Exception {
        // A type 1 clock-in with a remark; the detail screen labels its type 外勤.
        JSONObject clockIn = JSONObject.parseObject("{\"type\":1,\"remark\":\"上门取车\",\"position\":{\"desc\":\"天河路\","
                + "\"latitude\":\"23.138\",\"longitude\":\"113.33\"}}");
        assertTrue(ApiClient.post(RuntimeEnvironment.getApplication(), "/v2_0_12/attendance/attend", clockIn,
                new TypeToken<ResponseResult<Object>>() {
                }.getType()).success);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openAttendanceRecord(caller);
        Activity records = Robolectric.buildActivity(AttendanceRecordAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        View today = todayRow((ListView) records.findViewById(R.id.listview));
        assertEquals("签到次数：1次", ((TextView) today.findViewById(R.id.tv_attend_times)).getText().toString());
        // Tapping today's row opens the detail screen for that day.
        Finger.tap(today);
        Activity detail = follow(records, AttendanceRecordDetailAct.class);
        ExpandableListView clockIns = detail.findViewById(R.id.listView);
        View first = row(clockIns, 0);
        assertEquals("外勤", ((TextView) first.findViewById(R.id.type)).getText().toString());
        // Expanding the first group puts its child, with the place and remark, at flat position 1.
        Finger.tap(first);
        View shownClockIn = row(clockIns, 1);
        assertEquals("天河路", ((TextView) shownClockIn.findViewById(R.id.position)).getText().toString());
        assertEquals("上门取车", ((TextView) shownClockIn.findViewById(R.id.remark)).getText().toString());
    }
    /** 考勤位置设置: the map stands on the screen, and the spot it is dragged to, picked as 位置, is kept as the store's attendance place. */
    @Test
    public void aSpotTheAttendanceMapIsDraggedToIsKeptAsTheAttendancePlace() throws Exception {
        Activity general = Robolectric.buildActivity(GeneralAct.class).setup().get();
        Finger.tap(general.findViewById(R.id.ll_inventory)); // 考勤设置
        Activity menu = follow(general, AttendanceSettingAct.class);
        Finger.tap(menu.findViewById(R.id.ll_first)); // 考勤位置设置
        Activity location = follow(menu, AttendanceLocationSettingAct.class);
        ListView places = location.findViewById(R.id.poiListView);
        // Lets the place list lay out before the map is checked.
        row(places, 1);
        View map = location.findViewById(R.id.baiduMap);
        assertTrue("the map is shown", map.isShown() && map.getHeight() > 0);

        // a finger drags the map 100 pixels to the left, which brings a spot east of here to its centre
        int[] at = new int[2];
        map.getLocationInWindow(at);
        // The touch starts at the map's centre, in window coordinates.
        float x = at[0] + map.getWidth() / 2f, y = at[1] + map.getHeight() / 2f;
        // The events go to the root view so that they reach the map through the view tree, as a
        // real touch does.
        View window = map.getRootView();
        long t = android.os.SystemClock.uptimeMillis();
        // All four events share down time t; two moves of 50 pixels each take the finger 100
        // pixels left before it lifts.
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, x - 50, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_MOVE, x - 100, y, 0));
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, x - 100, y, 0));
        // The place list is refilled for the new centre; the test waits until it is shown and has
        // entries.
        until(() -> places.isShown() && places.getCount() > 0);
        View spot = row(places, 0);
        // The first entry is the dragged-to spot itself, named [位置].
        assertEquals("[位置]", ((TextView) spot.findViewById(R.id.nameText)).getText().toString());
        Finger.tap(spot.findViewById(R.id.itemLayout));
        Finger.tap((View) shown(location.getWindow().getDecorView(), "保存").getParent());
        until(location::isFinishing);

        ResponseResult<JSONObject> config = ApiClient.post(RuntimeEnvironment.getApplication(), "/attendance/queryConfig",
                new JSONObject(), new TypeToken<ResponseResult<JSONObject>>() {
                }.getType());
        double longitude = config.resultObject.getJSONObject("companyPosition").getDoubleValue("longitude");
        // The kept longitude lies just east of the fixed position's 113.3300, between 113.3301 and
        // 113.3302.
        assertTrue("kept east of where the phone is: " + longitude, longitude > 113.3301 && longitude < 113.3302);
    }
}
