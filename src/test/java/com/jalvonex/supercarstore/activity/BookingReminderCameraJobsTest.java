/*
 * Robolectric tests that drive the reminder screens, the booking setting and switch screens and
 * the receipt QR scanner. Each test has its own SignedInStore, started by signIn before it and
 * stopped by stop after it. Data is mostly seeded by posting straight to the store's endpoints
 * through ReminderJobsTest.post. A screen is then opened with navigate and an ActivityNavigator
 * call, or by following the activity another one started. DispatchJobsTest helpers (until, row,
 * follow) and Finger.tap drive the screens, and the checks read shown rows or post again to read
 * back what the server kept.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.navigate;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.rightslide.SelectServiceTypeAct;
import com.jalvonex.supercarstore.fragment.BookingSwitchFragment;
import com.jalvonex.supercarstore.fragment.QrScanFragment;
import com.jalvonex.supercarstore.model.Reminding;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import app.camera.CameraManager;
import app.net.ApiClient;

import java.util.ArrayList;

/** Areas J, K and R: pending bookings, booking switches, changed and listed reminders, scanning. */
@RunWith(RobolectricTestRunner.class)
public class BookingReminderCameraJobsTest {
    /**
     * Set by signIn before every test and stopped in stop after it, so no test shares a signed-in
     * store with another.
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
     * Posts the reminder id to the detail endpoint and returns its resultObject; tests use it to
     * read server state after the UI acted, such as remindTime, or to get the carId a booking
     * needs.
     */
    private static JSONObject reminding(String id) {
        JSONObject body = new JSONObject();
        body.put("remindingId", id);
        return ReminderJobsTest.post("/reminding/queryDetailV5_4_0", body).getJSONObject("resultObject");
    }

    @Test
    public void aReminderIsPostponedToADayOfNextYearFromItsDetailWithAReason() throws Exception {
        // remind returns the new reminder's id, which both the detail screen and the final
        // read-back use.
        final String id = ReminderJobsTest.remind("沪K50005", "换刹车片");
        Activity detail = Robolectric.buildActivity(RemindingDetailAct.class,
                navigate(a -> ActivityNavigator.openRemindingDetail(a, id))).setup().get();
        TextView when = detail.findViewById(R.id.time_text);
        // The tap on the operation button below relies on the detail having been filled in, which
        // the time text's suffix shows.
        until(() -> when.getText().toString().endsWith("提醒"));
        View change = detail.findViewById(R.id.operation_button);
        Finger.tap(change);
        // The edit screen is built from the intent the detail screen started, so it gets the
        // extras the detail passed.
        Activity edit = Robolectric.buildActivity(RemindingEditAct.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        TextView day = edit.findViewById(R.id.date_text);
        // The date text before picking; its first four characters are later parsed as the year.
        String today = day.getText().toString();

        Finger.tap(edit.findViewById(R.id.choose_date_layout));
        Dialog picker = ShadowDialog.getLatestDialog();
        View year = picker.findViewById(R.id.year);
        // The row height below is derived from the measured height, so the wheel must have been
        // laid out first.
        until(() -> year.getMeasuredHeight() > 0);
        // the user drags the year wheel up by one row
        float row = year.getMeasuredHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up share down time t, forming one drag that moves exactly one row upward.
        year.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 100 - row, 0));
        year.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 100 - row, 0));
        Finger.tap(picker.findViewById(R.id.tv_confirm_view));
        String later = day.getText().toString();
        // The picked year must be one more than the year shown before the picker opened.
        assertEquals(Integer.parseInt(today.substring(0, 4)) + 1, Integer.parseInt(later.substring(0, 4)));
        ((EditText) edit.findViewById(R.id.reason_edit)).setText("客户出差");
        Finger.tap(ReminderJobsTest.titleButton(edit, "保存"));
        until(edit::isFinishing);

        // The server keeps the picked day at midnight, so the expected remindTime is the shown
        // date plus " 00:00:00".
        assertEquals(later + " 00:00:00", reminding(id).getString("remindTime"));
    }

    @Test
    public void theChangeLogOfAPostponedReminderShowsItsReasonUnderItsCar() throws Exception {
        String id = ReminderJobsTest.remind("沪L60006", "四轮定位");
        // The postponement is posted straight to the server; only the change log screen is driven
        // through the UI.
        JSONObject delay = new JSONObject();
        delay.put("remindingId", id);
        delay.put("remindTime", "2099-03-01 00:00:00");
        delay.put("reason", "车在外地");
        ReminderJobsTest.post("/reminding/delayV5_4_0", delay);
        JSONObject body = new JSONObject();
        body.put("remindingId", id);
        // Fetched through ApiClient with a TypeToken, so resultObject is a typed Reminding that
        // can go into the intent as the extra the screen reads.
        ResponseResult<Reminding> detail = ApiClient.post(RuntimeEnvironment.getApplication(), "/reminding/queryDetailV5_4_0", body,
                new TypeToken<ResponseResult<Reminding>>() {
                }.getType());

        // nothing in the app opens the change log; it shows the Reminding that it is handed
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReminderChangeRecordAct.class);
        intent.putExtra("Reminding", detail.resultObject);
        Activity log = Robolectric.buildActivity(ReminderChangeRecordAct.class, intent).setup().get();
        // PullToRefreshListView wraps the real ListView; rows are read from getRefreshableView.
        ListView list = ((PullToRefreshListView) log.findViewById(R.id.lv_list)).getRefreshableView();
        View row = DispatchJobsTest.row(list, 0);
        assertEquals("沪L60006", ((TextView) row.findViewById(R.id.txt_reminding_detail_cell_car_number)).getText().toString());
        assertEquals("车在外地", ((TextView) row.findViewById(R.id.txt_reminding_detail_cell_detail)).getText().toString());
    }

    @Test
    public void theLogOfAPostponedReminderNamesWhoPostponedIt() throws Exception {
        final String id = ReminderJobsTest.remind("沪R10010", "更换机油");
        JSONObject delay = new JSONObject();
        delay.put("remindingId", id);
        delay.put("remindTime", "2099-03-01 00:00:00");
        delay.put("reason", "车在外地");
        ReminderJobsTest.post("/reminding/delayV5_4_0", delay);

        // The log list screen is opened for the postponed reminder's id.
        Activity logs = Robolectric.buildActivity(RemindingLogListAct.class, navigate(a -> ActivityNavigator.openRemindingLogList(a, id))).setup().get();
        ListView list = logs.findViewById(R.id.list_view);
        View row = DispatchJobsTest.row(list, 0);
        // The expected operation text is tied to the user the signed-in store uses.
        assertEquals("张三延期", ((TextView) row.findViewById(R.id.operationView)).getText().toString());
        assertEquals("车在外地", ((TextView) row.findViewById(R.id.detailView)).getText().toString());
    }

    @Test
    public void aClosedReminderIsListedWithItsCarAmongTheClosedReminders() throws Exception {
        String id = ReminderJobsTest.remind("沪M70007", "更换雨刮");
        JSONObject close = new JSONObject();
        close.put("remindingId", id);
        close.put("reason", "已更换");
        // Closing is posted straight to the server with a reason; the test only checks the closed
        // list.
        ReminderJobsTest.post("/reminding/closeV5_4_0", close);

        Activity closed = Robolectric.buildActivity(RemindingClosedListAct.class,
                navigate(ActivityNavigator::openRemindingClosedList)).setup().get();
        ListView list = ((PullToRefreshListView) closed.findViewById(R.id.listView)).getRefreshableView();
        // The adapter count includes the pull-to-refresh header and footer views, so data has
        // arrived only when the count exceeds them.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        View row = DispatchJobsTest.row(list, 0);
        assertEquals("沪M70007", ((TextView) row.findViewById(R.id.numberText)).getText().toString());
    }

    @Test
    public void aReminderBookedForItsCarIsListedAmongTheBookedReminders() throws Exception {
        String id = ReminderJobsTest.remind("沪N80008", "空调清洗");
        // This second reminder is never booked; the count check below proves it is kept out of the
        // booked list.
        ReminderJobsTest.remind("沪P90009", "轮胎换位");
        JSONObject booking = new JSONObject();
        booking.put("carId", reminding(id).getString("carId"));
        booking.put("remindingId", id);
        booking.put("contactPhone", "13900002222");
        booking.put("bookingTime", "2099-01-02 09:00:00");
        ReminderJobsTest.post("/booking/add", booking);

        Activity booked = Robolectric.buildActivity(RemindingBookingListAct.class,
                navigate(ActivityNavigator::openRemindingBookingList)).setup().get();
        ListView list = ((PullToRefreshListView) booked.findViewById(R.id.listView)).getRefreshableView();
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        // Exactly one data row: the booked reminder, without the unbooked one.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        View row = DispatchJobsTest.row(list, 0);
        // Car number and time text are joined with one space before comparing.
        assertEquals("沪N80008 2099-01-02 预约", ((TextView) row.findViewById(R.id.tvCarNum)).getText() + " " + ((TextView) row.findViewById(R.id.tvTime)).getText());
    }

    @Test
    public void aScannedReceiptQrHandsItsBillToTheScanScreenThatHoldsTheScanner() throws Exception {
        // nothing in the app opens the receipt scanner; like the plate and VIN scanners it runs
        // inside a scan screen (an ActivityGroup), which gets the scanned bill
        ActivityGroup host = Robolectric.buildActivity(ActivityGroup.class).setup().get();
        // Built but not yet set up, so the parent can be set before onCreate runs and the scanner
        // starts as a child of the group.
        ActivityController<ScanReceiptQRcodeAct> embedded = Robolectric.buildActivity(ScanReceiptQRcodeAct.class);
        shadowOf(embedded.get()).setParent(host);
        ScanReceiptQRcodeAct scanner = embedded.setup().get();
        // The scanner's first fragment is the QR scan fragment that handles decode results.
        QrScanFragment scan = (QrScanFragment) scanner.getSupportFragmentManager().getFragments().get(0);
        // The scanned text carries surrounding spaces; the expected billId below has none.
        scan.handleDecodeResult(new Result(" B2026121600123 ", null, null, BarcodeFormat.QR_CODE), null);

        // The result goes to the host group, not to the embedded scanner, and the host finishes.
        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals("B2026121600123", shadowOf(host).getResultIntent().getStringExtra("billId"));
        // Type "2" is the value the host receives with a receipt bill.
        assertEquals("2", shadowOf(host).getResultIntent().getStringExtra("type"));
    }

    @Test
    public void theReceiptScannerLetsGoOfTheCameraWhileAwayAndTakesItAgainOnReturn() throws Exception {
        ActivityGroup host = Robolectric.buildActivity(ActivityGroup.class).setup().get();
        ActivityController<ScanReceiptQRcodeAct> embedded = Robolectric.buildActivity(ScanReceiptQRcodeAct.class);
        shadowOf(embedded.get()).setParent(host);
        // Robolectric's fake surface holder stands in for the preview surface of the scanner's
        // SurfaceView.
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) embedded.setup().get().findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        // The callbacks are copied first, so a callback that registers or removes one during the
        // loop does not disturb the iteration.
        for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(surface.getCallbacks())) {
            c.surfaceCreated(surface); // the preview's surface is up, as on a phone
        }
        // The camera CameraManager holds is read from its private field by reflection, as no
        // accessor is used here.
        Camera held = ReflectionHelpers.getField(CameraManager.get(), "camera");
        // Pausing the controller runs the scanner's onPause.
        embedded.pause(); // the user goes to another app
        assertTrue("the camera is free for other apps", shadowOf(held).isReleased());
        embedded.resume();
        // Read again after resume, since the camera released on pause cannot be reused; a new,
        // unreleased one must be held.
        Camera again = ReflectionHelpers.getField(CameraManager.get(), "camera");
        assertTrue("the scan has a camera again", again != null && !shadowOf(again).isReleased());
    }

    @Test
    public void aServiceSwitchedOffForADayIsKeptWithThatDaysAlarmAndBookingCounts() throws Exception {
        JSONObject setting = new JSONObject();
        // One service type "1" with an alarm number of 3.
        setting.put("bookingSettingServices", JSON.parseArray("[{\"bookingServiceType\":\"1\",\"alarmNum\":\"3\"}]"));
        ReminderJobsTest.post("/booking/saveOrUpdateSetting", setting);
        JSONObject booking = new JSONObject();
        // A car is added inline and its carId used for a booking of service type "1" on the day
        // the switch screen shows.
        booking.put("carId", ReminderJobsTest.post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"沪Q11111\"}")).getJSONObject("resultObject").getString("carId"));
        booking.put("contactPhone", "13900003333");
        booking.put("bookingTime", "2099-01-02 09:00:00");
        booking.put("bookingServices", JSON.parseArray("[\"1\"]"));
        ReminderJobsTest.post("/booking/add", booking);

        // The switch screen is opened for the booked day.
        BookingSwitchSettingAct switches = Robolectric.buildActivity(BookingSwitchSettingAct.class,
                navigate(a -> ActivityNavigator.openBookingSwitchSetting(a, "2099-01-02"))).setup().get();
        ListView list = switches.findViewById(R.id.id_listview);
        View row = DispatchJobsTest.row(list, 0);
        assertEquals("维修", ((TextView) row.findViewById(R.id.id_scopeTxt)).getText().toString());
        // Alarm number 3 from the setting and booking count 1 from the single booking.
        assertEquals("预警值：3 预约数：1", ((TextView) row.findViewById(R.id.id_scopeValue)).getText().toString());
        Finger.tap(row.findViewById(R.id.id_parent_layout));
        BookingSwitchFragment fragment = (BookingSwitchFragment) switches.getSupportFragmentManager().getFragments().get(0);
        // Waits until the fragment records the change made by the tap.
        until(() -> fragment.hasChanged);
        // The row is fetched again, as the list may have rebuilt its views after the change.
        row = DispatchJobsTest.row(list, 0);
        // The icon is compared by the resource id its drawable was created from.
        assertEquals(R.drawable.ic_notification_switch_off, shadowOf(((ImageView) row.findViewById(R.id.id_switch)).getDrawable()).getCreatedFromResId());

        JSONObject day = new JSONObject();
        day.put("switchSettingDate", "2099-01-02 00:00:00");
        // The server's switch setting for that day must now show the service closed.
        assertFalse(ReminderJobsTest.post("/booking/querySwitchSetting", day).getJSONArray("resultObject").getJSONObject(0).getBooleanValue("isOpen"));
    }

    @Test
    public void aServiceTakenOffTheBookingSettingsTakesItsBookingNumberOffTheShownTotal() throws Exception {
        // A plain activity serves as caller; follow then gives the BookingSettingAct it started.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openBookingSetting(caller);
        BookingSettingAct settings = DispatchJobsTest.follow(caller, BookingSettingAct.class);
        // The time range text and settled tasks show the settings have loaded before anything is
        // tapped.
        until(() -> ((TextView) settings.findViewById(R.id.tv_time_range)).getText().length() > 0 && SignedInStore.tasksSettled());
        // 可预约服务: the first two types picked
        Finger.tap(settings.findViewById(R.id.ll_services));
        // Peeked, not taken, so the intent is kept to hand the picker's result back by hand
        // through receiveResult.
        Intent pickIntent = shadowOf(settings).peekNextStartedActivity();
        SelectServiceTypeAct pick = DispatchJobsTest.follow(settings, SelectServiceTypeAct.class);
        GridView types = pick.findViewById(R.id.grid_types);
        Finger.tap(DispatchJobsTest.row(types, 0).findViewById(R.id.tv_category));
        Finger.tap(DispatchJobsTest.row(types, 1).findViewById(R.id.tv_category));
        // Two types are picked, cells 0 and 1.
        Finger.tap(pick.findViewById(R.id.okBt));
        shadowOf(settings).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // 可预约数量: 3 for the first, 2 for the second
        Finger.tap(settings.findViewById(R.id.ll_alarm));
        // Kept for the same reason as the picker intent, to route the numbers screen's result
        // back.
        Intent numbersIntent = shadowOf(settings).peekNextStartedActivity();
        BookingAlarmNumSettingAct numbers = DispatchJobsTest.follow(settings, BookingAlarmNumSettingAct.class);
        ViewGroup rows = numbers.findViewById(R.id.layout_booking_service_container);
        ((EditText) rows.getChildAt(0).findViewById(R.id.edittext_alarm)).setText("3");
        ((EditText) rows.getChildAt(1).findViewById(R.id.edittext_alarm)).setText("2");
        // Leaving the numbers screen through its title button sets the result that carries the
        // typed numbers.
        Finger.tap(ReminderJobsTest.titleButton(numbers, "返回"));
        shadowOf(settings).receiveResult(numbersIntent, shadowOf(numbers).getResultCode(), shadowOf(numbers).getResultIntent());
        TextView total = settings.findViewById(R.id.tv_alarm);
        // The shown total is the sum of the numbers, 3 + 2 = 5.
        assertEquals("5", total.getText().toString());

        // the second type unpicked: its 2 leaves the total
        Finger.tap(settings.findViewById(R.id.ll_services));
        pickIntent = shadowOf(settings).peekNextStartedActivity();
        SelectServiceTypeAct again = DispatchJobsTest.follow(settings, SelectServiceTypeAct.class);
        // Tapping cell 1 again unpicks the second type, leaving only the first.
        Finger.tap(DispatchJobsTest.row(again.findViewById(R.id.grid_types), 1).findViewById(R.id.tv_category));
        Finger.tap(again.findViewById(R.id.okBt));
        shadowOf(settings).receiveResult(pickIntent, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        // One service remains, and the total drops by its 2, from 5 to 3.
        assertEquals("1项", ((TextView) settings.findViewById(R.id.tv_services)).getText().toString());
        assertEquals("3", total.getText().toString());
    }

    @Test
    public void aServiceWhoseBookingsReachItsNumberUnderAutoCloseShowsSwitchedOffThatDay() throws Exception {
        JSONObject setting = new JSONObject();
        // An alarm number of 1 with autoClose on, so a single booking reaches the number.
        setting.put("bookingSettingServices", JSON.parseArray("[{\"bookingServiceType\":\"1\",\"alarmNum\":\"1\"}]"));
        setting.put("autoClose", true);
        ReminderJobsTest.post("/booking/saveOrUpdateSetting", setting);
        JSONObject booking = new JSONObject();
        booking.put("carId", ReminderJobsTest.post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"沪Q22222\"}")).getJSONObject("resultObject").getString("carId"));
        booking.put("bookingTime", "2099-01-02 09:00:00");
        booking.put("bookingServices", JSON.parseArray("[\"1\"]"));
        // One booking for type "1" on that day; no contact phone is given.
        ReminderJobsTest.post("/booking/add", booking);

        BookingSwitchSettingAct switches = Robolectric.buildActivity(BookingSwitchSettingAct.class,
                navigate(a -> ActivityNavigator.openBookingSwitchSetting(a, "2099-01-02"))).setup().get();
        View row = DispatchJobsTest.row((ListView) switches.findViewById(R.id.id_listview), 0);
        assertEquals("预警值：1 预约数：1", ((TextView) row.findViewById(R.id.id_scopeValue)).getText().toString());
        // The switch shows off without any tap, as the booking count reached the alarm number
        // under autoClose.
        assertEquals(R.drawable.ic_notification_switch_off, shadowOf(((ImageView) row.findViewById(R.id.id_switch)).getDrawable()).getCreatedFromResId());
    }
}
