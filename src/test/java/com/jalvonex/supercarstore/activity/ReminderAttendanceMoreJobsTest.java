/*
 * Robolectric tests that seed a signed-in store's backend with reminders, bookings, attendance
 * settings and clock-ins, then check what the reminder searches, a car's reminder list, the
 * attendance screens and the payables list show. Each test seeds data through
 * ReminderJobsTest.post or remind and builds the screen from the intent an ActivityNavigator
 * method starts. It then polls with ReminderJobsTest.until, which runs the main looper between
 * checks, until the asynchronous load has reached the views. SignedInStore is started before and
 * stopped after every test, and the reminder manager singleton is reset on both sides.
 */
package com.jalvonex.supercarstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.bottom2top.RemindingSearchAct;
import com.jalvonex.supercarstore.model.CarInfo;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Areas K–L: searching reminders, the reminders of one car, attendance shifts and location. */
@RunWith(RobolectricTestRunner.class)
public class ReminderAttendanceMoreJobsTest {
    /**
     * Backend session for one test, started in signIn and stopped in stop.
     */
    private SignedInStore store;

    @Before
    public void signIn() throws Exception {
        // Reset before the store starts, so the reminder manager singleton does not keep the
        // application of an earlier test.
        ReminderJobsTest.freshReminderManager();
        store = SignedInStore.start();
    }

    @After
    public void stop() throws Exception {
        store.stop();
        // Reset again after stopping, so a manager built during this test does not reach the next
        // one.
        ReminderJobsTest.freshReminderManager();
        // The clock-in test sets this property; clearing it after every test keeps its location
        // from leaking into later tests.
        System.clearProperty("baidu.location");
    }

    @Test
    public void searchingRemindersByPlateFindsOnlyThatCarsReminder() throws Exception {
        // Two cars with one reminder each, so a plate filter that let the other through would list
        // two rows.
        ReminderJobsTest.remind("沪G10001", "换轮胎");
        ReminderJobsTest.remind("沪H20002", "洗车");
        final Activity search = Robolectric.buildActivity(RemindingSearchAct.class,
                ReminderJobsTest.navigate(a -> ActivityNavigator.openRemindingSearch(a, "0"))).setup().get();
        ((ClearEditTextForSearch) search.findViewById(2131296491)).getEditText().setText("G10001");
        final ListView list = ((RemindingSearchAct) search).getListView().getRefreshableView();
        // The adapter counts header and footer views too, so the wait is for at least one data row
        // beyond them.
        ReminderJobsTest.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Data rows are the count minus headers and footers, e.g. 3 − 1 − 1 = 1, and exactly one
        // must remain.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Position getHeaderViewsCount() is the first data row; passing a null convertView builds
        // a fresh row to read.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("沪G10001", ((TextView) row.findViewById(R.id.tv_carnumber)).getText().toString());
        assertEquals("换轮胎", ((TextView) row.findViewById(R.id.tv_infotype)).getText().toString());
    }

    /** A reminder opened from the 盯客中 search and closed there leaves the search's list. */
    @Test
    public void aReminderClosedFromTheSearchLeavesItsList() throws Exception {
        ReminderJobsTest.remind("沪G10005", "换雨刮");
        final Activity search = Robolectric.buildActivity(RemindingSearchAct.class,
                ReminderJobsTest.navigate(a -> ActivityNavigator.openRemindingSearch(a, "0"))).setup().get();
        ((ClearEditTextForSearch) search.findViewById(2131296491)).getEditText().setText("G10005");
        final ListView list = ((RemindingSearchAct) search).getListView().getRefreshableView();
        // The tap goes to the first data row's content area, which starts the reminder's detail
        // screen.
        Finger.tap(DispatchJobsTest.row(list, 0).findViewById(R.id.ll_includecontent));
        final Activity detail = DispatchJobsTest.follow(search, RemindingDetailAct.class);
        // titleButton returns the container of the 关闭 text, which is what gets tapped.
        final View close = ReminderJobsTest.titleButton(detail, "关闭");
        // The detail loads asynchronously, so the tap is repeated inside the poll until some
        // activity has been started; peek leaves the intent in place for getNextStartedActivity
        // below.
        ReminderJobsTest.until(() -> {
            Finger.tap(close);
            return shadowOf(detail).peekNextStartedActivity() != null;
        });
        // The closing screen is built by hand from the intent the detail started.
        final Activity closing = Robolectric.buildActivity(ReminderCloseAct.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((android.widget.EditText) closing.findViewById(R.id.reasonInput)).setText("客户已换");
        Finger.tap(ReminderJobsTest.titleButton(closing, "保存"));
        // Waits for the closing screen to finish and for background tasks to settle, so the search
        // has reloaded before its views are checked.
        ReminderJobsTest.until(() -> closing.isFinishing() && SignedInStore.tasksSettled());
        // With no result left, the list is hidden and the empty layout is shown in its place.
        assertTrue("the closed reminder is no longer listed", !list.isShown() && search.findViewById(R.id.empty_layout_2).isShown());
    }

    /** Searched from 已预约, a booked reminder's row says the day it is booked for. */
    @Test
    public void aBookedReminderSearchedByPlateShowsTheDayItIsBookedFor() throws Exception {
        String id = ReminderJobsTest.remind("沪G10003", "换刹车油");
        JSONObject booking = new JSONObject();
        // The car id is read from the reminder's own detail, since remind returns only the
        // reminder id.
        booking.put("carId", ReminderJobsTest.post("/reminding/queryDetailV5_4_0", new JSONObject().fluentPut("remindingId", id))
                .getJSONObject("resultObject").getString("carId"));
        booking.put("remindingId", id);
        booking.put("bookingTime", "2099-01-02 09:00:00");
        ReminderJobsTest.post("/booking/add", booking);
        final Activity search = Robolectric.buildActivity(RemindingSearchAct.class,
                ReminderJobsTest.navigate(a -> ActivityNavigator.openRemindingSearch(a, "2"))).setup().get();
        ((ClearEditTextForSearch) search.findViewById(2131296491)).getEditText().setText("G10003");
        final ListView list = ((RemindingSearchAct) search).getListView().getRefreshableView();
        ReminderJobsTest.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        View row = DispatchJobsTest.row(list, 0);
        assertEquals("沪G10003", ((TextView) row.findViewById(R.id.tv_carnumber)).getText().toString());
        // The state text holds only the date part of bookingTime, with the time dropped, followed
        // by 预约.
        assertEquals("2099-01-02 预约", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
    }

    /** Searched among the closed ones (no screen opens this search yet), a closed reminder is listed and its row opens it. */
    @Test
    public void aClosedReminderSearchedByPlateIsListedAndItsRowOpensIt() throws Exception {
        String id = ReminderJobsTest.remind("沪G10007", "换火花塞");
        // The reminder is closed straight through the backend, so it can only be found among the
        // closed ones.
        ReminderJobsTest.post("/reminding/closeV5_4_0", new JSONObject().fluentPut("remindingId", id).fluentPut("reason", "已更换"));
        // Built from a hand-made intent whose state extra "1" selects the closed reminders.
        final Activity search = Robolectric.buildActivity(ReminderSearchAct.class,
                new Intent(RuntimeEnvironment.getApplication(), ReminderSearchAct.class).putExtra("state", "1")).setup().get();
        ((ClearEditTextForSearch) search.findViewById(R.id.et_reminding_search)).getEditText().setText("G10007");
        // getRefreshableView yields the ListView inside the pull-to-refresh wrapper, whose first
        // data row is read.
        View row = DispatchJobsTest.row(((PullToRefreshListView) search.findViewById(R.id.listview)).getRefreshableView(), 0);
        assertEquals("沪G10007", ((TextView) row.findViewById(R.id.numberText)).getText().toString());
        Finger.tap(row);
        // The opened detail must carry the same remindingId that remind returned.
        assertEquals(id, DispatchJobsTest.follow(search, RemindingDetailAct.class).getIntent().getStringExtra("remindingId"));
    }

    @Test
    public void clearingTheClosedReminderSearchWhileItLoadsListsEachReminderOnce() throws Exception {
        for (String plate : new String[]{"沪G10008", "沪G10009"}) {
            // Each plate gets a reminder that is closed at once, so the closed search holds two.
            ReminderJobsTest.post("/reminding/closeV5_4_0", new JSONObject().fluentPut("remindingId", ReminderJobsTest.remind(plate, "换机油")).fluentPut("reason", "已换"));
        }
        final Activity search = Robolectric.buildActivity(ReminderSearchAct.class,
                new Intent(RuntimeEnvironment.getApplication(), ReminderSearchAct.class).putExtra("state", "1")).setup().get();
        // AsyncTask work is collected here instead of run, so both the G10008 search and the load
        // the clear button starts are queued before either one answers.
        final List<Runnable> network = new ArrayList<Runnable>(); // the requests wait until both are sent
        ShadowPausedAsyncTask.overrideExecutor(network::add);
        ClearEditTextForSearch box = search.findViewById(R.id.et_reminding_search);
        box.getEditText().setText("G10008");
        Finger.tap(box.getChildAt(2)); // the box's clear button, while G10008 still loads
        // Running the queue in order lets the filtered reply arrive after the clear has already
        // asked for everything; each reminder must still appear only once.
        for (Runnable request : network) {
            request.run();
        }
        final ListView list = ((PullToRefreshListView) search.findViewById(R.id.listview)).getRefreshableView();
        ReminderJobsTest.until(SignedInStore::tasksSettled);
        // Two data rows, one per closed reminder, with no second copy of G10008.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    @Test
    public void theRemindersOfOneCarAreListedOnItsReminderScreen() throws Exception {
        ReminderJobsTest.remind("沪J30003", "补胎");
        // Only this car's reminder should be listed; the reminder on the other car is the control.
        String remindingId = ReminderJobsTest.remind("沪K40004", "年审");
        JSONObject body = new JSONObject();
        body.put("remindingId", remindingId);
        // The car from the reminder's detail is turned into a CarInfo through a JSON string, since
        // the navigator takes that model.
        final CarInfo car = JSON.parseObject(ReminderJobsTest.post("/reminding/queryDetailV5_4_0", body)
                .getJSONObject("resultObject").getJSONObject("car").toJSONString(), CarInfo.class);
        Activity screen = Robolectric.buildActivity(ReceptionDetailRemindingListAct.class,
                ReminderJobsTest.navigate(a -> ActivityNavigator.openReceptionDetailRemindingList(a, car))).setup().get();
        final LinearLayout rows = screen.findViewById(R.id.ll_list_container);
        // Rows are added to a LinearLayout once the load returns, so the wait is on its child
        // count.
        ReminderJobsTest.until(() -> rows.getChildCount() > 0);
        assertEquals(1, rows.getChildCount());
        assertEquals("年审", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // remind makes the reminder due today, so the countdown reads 今天.
        assertEquals("今天", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_count_down_text)).getText().toString());
    }

    @Test
    public void aShiftKeptInTheAttendanceConfigIsListedWithItsHours() throws Exception {
        // Stores one shift with no users assigned.
        ReminderJobsTest.post("/attendance/config", JSON.parseObject(
                "{\"workDays\":[{\"name\":\"早班\",\"startWorkTime\":\"08:30\",\"endWorkTime\":\"17:30\",\"users\":[],\"userIds\":[]}]}"));
        Activity shifts = Robolectric.buildActivity(AttendanceWorkTimeListAct.class,
                ReminderJobsTest.navigate(ActivityNavigator::openAttendanceWorkTimeList)).setup().get();
        final ListView list = shifts.findViewById(R.id.lv_json);
        ReminderJobsTest.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("早班", ((TextView) row.findViewById(R.id.tv_work_day_name)).getText().toString());
        // Each time is shown after its label and a space.
        assertEquals("上班时间 08:30", ((TextView) row.findViewById(R.id.tv_start_time)).getText().toString());
        assertEquals("下班时间 17:30", ((TextView) row.findViewById(R.id.tv_end_time)).getText().toString());
    }

    @Test
    public void theAttendanceLocationScreenShowsTheKeptPlaceAndRadius() throws Exception {
        // Coordinates and radius are stored as strings.
        ReminderJobsTest.post("/attendance/config", JSON.parseObject(
                "{\"companyPosition\":{\"desc\":\"上海市长宁路1号\",\"latitude\":\"31.22\",\"longitude\":\"121.42\"},\"deltaDistance\":\"200.0\"}"));
        Activity location = Robolectric.buildActivity(AttendanceLocationSettingAct.class,
                ReminderJobsTest.navigate(ActivityNavigator::openAttendanceLocationSetting)).setup().get();
        final TextView info = location.findViewById(R.id.infoText);
        // Waits until the loaded text, which starts with 考勤地址, has replaced whatever the screen
        // shows first.
        ReminderJobsTest.until(() -> info.getText().toString().startsWith("考勤地址"));
        // The line prints longitude before latitude and appends 米 to the radius exactly as it was
        // stored.
        assertEquals("考勤地址：上海市长宁路1号  经度：121.42  纬度：31.22  有效半径：200.0米", info.getText().toString());
    }

    /** 拍照 then 提交: the photo the camera took is uploaded and the clock-in is kept with it. */
    @Test
    public void aClockInWithAPhotoIsSubmittedWithThePhoto() throws Exception {
        // setup runs the workbench's start-up; the wait below holds until its config request has
        // stored a result and every task has settled.
        Robolectric.buildActivity(IndexAct.class, new Intent(RuntimeEnvironment.getApplication(), IndexAct.class)).setup(); // the workbench after log-in: it learns where pictures are stored
        ReminderJobsTest.until(() -> permission.LocalStore.getOssBasicConfigResult() != null && SignedInStore.tasksSettled());
        System.setProperty("baidu.location", "23.1380,113.3300,25"); // where the phone is
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // its SD card
        // The clock-in screen is opened through its workbench tile.
        Activity add = WorkbenchTileScreensTest.tile("考勤打卡", AttendanceAddAct.class);
        final TextView address = add.findViewById(R.id.tv_address);
        // The photo step starts only once the address text has filled.
        ReminderJobsTest.until(() -> address.getText().length() > 0);
        Finger.tap(add.findViewById(R.id.ll_photo));
        // The tap starts a camera intent; it is consumed here so its output Uri can be read.
        Intent camera = shadowOf(add).getNextStartedActivity();
        // The screen names the file it expects through EXTRA_OUTPUT, and an 8×8 JPEG is written at
        // that path so the file exists when the result arrives.
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out); // the camera's shot
        }
        // Hands RESULT_OK back to the screen with the camera intent as the request.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Finger.tap(add.findViewById(R.id.btn_submit));
        // Submitting first asks for confirmation in a dialog.
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        ReminderJobsTest.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));

        // The first ten characters of the formatted time, the date part, serve as the attendanceId
        // of today's record.
        String today = app.util3.DateUtil.formatSecond(System.currentTimeMillis()).substring(0, 10);
        JSONObject clockIn = ReminderJobsTest.post("/attendance/queryDetails", new JSONObject().fluentPut("attendanceId", today))
                .getJSONObject("resultObject").getJSONArray("details").getJSONObject(0);
        // The stored picture key must begin with "1247/"; the key itself is printed if the check
        // fails.
        assertTrue(clockIn.getString("picture"), clockIn.getString("picture").startsWith("1247/"));
    }

    /** The stand-in backend keeps no supplier debts yet (nothing creates one), so a new store has none to pay. */
    @Test
    public void aNewStoreHasNoPayablesForTheDay() throws Exception {
        // The same day is passed as start and end, so the range covers only today.
        final String day = app.util3.DateUtil.formatSecond(System.currentTimeMillis()).substring(0, 10);
        Activity payables = Robolectric.buildActivity(ListPayableBillsAct.class,
                ReminderJobsTest.navigate(a -> ActivityNavigator.openListPayableBills(a, day, day))).setup().get();
        final View loading = payables.findViewById(R.id.ll_loading);
        final View empty = payables.findViewById(R.id.ll_empty);
        // Loading has ended and the empty view is showing.
        ReminderJobsTest.until(() -> loading.getVisibility() == View.GONE && empty.getVisibility() == View.VISIBLE);
        // A null latest toast means none was shown, so the empty state came without an error
        // message.
        assertEquals(null, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
