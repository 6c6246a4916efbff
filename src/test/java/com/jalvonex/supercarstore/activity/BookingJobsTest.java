/*
 * Tests the booking feature end to end in Robolectric: booking settings, the booking form and its
 * pickers, the calendar, its lists and search, and the detail and reception screens. Each test
 * starts a signed-in store, and signIn also adds car 京A12345 and opens a bare caller activity.
 * ActivityNavigator launches screens from that caller, and each started screen is built from the
 * intent its starter recorded. Picker screens return their results through receiveResult to the
 * intent that asked for them. Settings and bookings are made directly through call or the backend,
 * and checks read the screens or query the backend again. Helpers save settings, cancel from the
 * detail, list bookings, count rows, tap grid cells, turn the year wheel and find today's calendar
 * count.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.follow;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static com.jalvonex.supercarstore.activity.GoodsCatalogueJobsTest.call;
import static com.jalvonex.supercarstore.activity.GoodsCatalogueJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.rightslide.SelectBookingTimeAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectServiceTypeAct;
import com.jalvonex.supercarstore.model.AddCarRequest;
import com.jalvonex.supercarstore.model.BookingBill;
import com.jalvonex.supercarstore.model.BookingBillListRequest;
import com.jalvonex.supercarstore.model.BookingDetail;
import com.jalvonex.supercarstore.model.BookingRequest;
import com.jalvonex.supercarstore.model.BookingService;
import com.jalvonex.supercarstore.model.BookingSetting;
import com.jalvonex.supercarstore.model.BookingTimeItem;
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.fragment.BookingTabsFragment;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Area J: bookings made from a car, on the store's booking time slots. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {
    /**
     * Signed-in session for the running test; started in signIn and stopped in stop.
     */
    private SignedInStore store;
    /**
     * A plain activity that does nothing; it serves only as the starter of ActivityNavigator
     * calls, so their started intents can be followed.
     */
    private Activity caller;
    /**
     * The car made in signIn for 京A12345; its clientPhone is set only on this object, after the
     * car was added.
     */
    private CarItem car;

    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
        // A bare Activity is enough as a starter, since only its started intents are read.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        AddCarRequest plate = new AddCarRequest();
        plate.carNumber = "京A12345";
        // The add call answers the new car, which is unwrapped through the ResponseResult type.
        car = call("/car/addV9_1_0", plate, new TypeToken<ResponseResult<CarItem>>() {
        });
        // The request sent only the plate, so the phone lives on this object alone; tests pass it
        // on as a booking's contact phone.
        car.clientPhone = "13900001111";
    }

    @After
    public void stop() {
        store.stop();
    }

    /**
     * The store's booking setting: slots all day (00:00-23:59), for the services given (their values).
     */
    private static void bookingHours(String... services) {
        // Slots run over the whole day, so a day picked in the future has slots at any hour the
        // test runs.
        BookingSetting setting = new BookingSetting();
        setting.startTime = "00:00";
        setting.endTime = "23:59";
        setting.timeUnitValue = 1;
        setting.timeUnit = 0;
        for (String value : services) {
            BookingService service = new BookingService();
            service.bookingServiceType = value;
            // The service list is made on the first service only; called with no services, the
            // setting is saved with a null list.
            setting.bookingSettingServices = setting.bookingSettingServices == null ? new java.util.ArrayList<>() : setting.bookingSettingServices;
            setting.bookingSettingServices.add(service);
        }
        // The setting is saved through the backend before any screen that reads it opens.
        call("/booking/saveOrUpdateSetting", setting, new TypeToken<ResponseResult<BookingSetting>>() {
        });
    }

    /** The booking cancelled from its 预约详情's 取消预约 with the reason shown in the given view, once that screen closes. */
    private void cancelFromDetail(String id, int reasonView, String reason) throws Exception {
        // Opens the detail of the given booking from the caller.
        ActivityNavigator.requestBookingDetail(caller, id, null, true);
        // The detail is started only after a wait, so the started intent is waited for before
        // following it.
        waitFor(() -> shadowOf(caller).peekNextStartedActivity() != null);
        BookingDetailAct detail = follow(caller, BookingDetailAct.class);
        View cancelEntry = detail.findViewById(R.id.ll_edit);
        // The 取消预约 entry must be visible before it is tapped.
        assertEquals(View.VISIBLE, cancelEntry.getVisibility());
        Finger.tap(DispatchJobsTest.withText(cancelEntry, View.NO_ID, "取消预约"));
        BookingCancelReasonListAct reasons = follow(detail, BookingCancelReasonListAct.class);
        // The reason is found by its text within the given view id, so a caller passes the id of
        // the row that holds that reason.
        Finger.tap(DispatchJobsTest.withText(reasons.getWindow().getDecorView(), reasonView, reason));
        // Submitting sends the cancel and closes the reason screen.
        Finger.tap(reasons.findViewById(R.id.btn_submit));
        waitFor(reasons::isFinishing);
        assertTrue(reasons.isFinishing());
    }

    private List<BookingBill> bookings() {
        // At most 20 bookings are asked for, more than any test makes.
        BookingBillListRequest body = new BookingBillListRequest();
        body.max = 20;
        // Answers the rows of the list's first page, newest or oldest as the backend orders them.
        return call("/booking/list", body, new TypeToken<ResponseResult<CommonRowsResult<BookingBill>>>() {
        }).rows;
    }


    /** The booking rows a list holds (its day headers aside). */
    private static int bookingRows(ListView list) {
        // Day-header items are not BookingBill, so they are skipped: a header and two bookings
        // count as 2.
        int listed = 0;
        for (int i = 0; i < list.getCount(); i++) {
            listed += list.getItemAtPosition(i) instanceof BookingBill ? 1 : 0;
        }
        return listed;
    }

    /** Clicks the first cell of a grid whose row passes, as the user taps it. */
    private static <T> void tapCell(GridView grid, Class<T> itemType, java.util.function.Predicate<T> which) throws Exception {
        // Cells are picked from the adapter's items, so the predicate sees the data and not the
        // view.
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item is cast to itemType; an item of another type throws ClassCastException.
            if (which.test(itemType.cast(adapter.getItem(i)))) {
                View cell = DispatchJobsTest.row(grid, i);
                // Time-slot cells carry txt_time and service cells tv_category, and whichever the
                // cell has is tapped.
                View text = cell.findViewById(R.id.txt_time) != null ? cell.findViewById(R.id.txt_time) : cell.findViewById(R.id.tv_category);
                Finger.tap(text);
                // Only the first cell that passes is tapped.
                return;
            }
        }
        // Fails the test when no cell passes, rather than going on untapped.
        throw new AssertionError("no such cell");
    }

    /**
     * Taps the form's date row and turns the picker's year wheel up a row, as the user picks the same day next year, whose slots all
     * lie ahead at any hour; answers that day.
     */
    private static java.time.LocalDate pickTheSameDayNextYear(BookingEditAct edit) throws Exception {
        // The date row opens the picker dialog, which is taken as the latest dialog.
        Finger.tap(edit.findViewById(R.id.ll_date));
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View year = picker.findViewById(R.id.year);
        // The wheel is measured only after layout, so its height is waited for before a row height
        // is worked out.
        until(() -> year.getMeasuredHeight() > 0);
        // One row is a fifth of the wheel's height, five rows being taken as shown: a 500 px wheel
        // gives 100 px.
        float row = year.getMeasuredHeight() / 5f;
        long t = android.os.SystemClock.uptimeMillis();
        // A press, a move up by one row and a release, 10 ms apart, drag the year wheel up a row
        // to next year.
        year.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 100, 0));
        year.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 10, 100 - row, 0));
        year.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 10, 100 - row, 0));
        Finger.tap(picker.findViewById(R.id.tv_confirm_view));
        java.time.LocalDate day = java.time.LocalDate.now().plusYears(1); // 29 Feb turns to 28 Feb, as the day wheel does
        // The form shows the date with dots: yyyy-MM-dd becomes yyyy.MM.dd.
        assertEquals(day.toString().replace('-', '.'), ((TextView) edit.findViewById(R.id.tv_date)).getText().toString());
        return day;
    }

    @Test
    public void aBookingIsSavedForTheCarWithThePickedServiceAndTime() throws Exception {
        // The store takes bookings for service 1 only.
        bookingHours("1");
        ActivityNavigator.openBookingEditFromCar(caller, car);
        BookingEditAct edit = follow(caller, BookingEditAct.class);

        Finger.tap(edit.findViewById(R.id.ll_services));
        // The started intent is peeked before follow, so the picked services can go back to that
        // same request.
        Intent servicesIntent = shadowOf(edit).peekNextStartedActivity();
        SelectServiceTypeAct services = follow(edit, SelectServiceTypeAct.class);
        GridView types = services.findViewById(R.id.grid_types);
        until(() -> types.getAdapter() != null);
        assertEquals(1, types.getAdapter().getCount()); // the one service the store takes bookings for
        // Service 1 is shown as 维修.
        tapCell(types, com.jalvonex.supercarstore.model.State.class, s -> "维修".equals(s.getDesc()));
        Finger.tap(services.findViewById(R.id.okBt));
        // The result code is taken from the picker itself rather than assumed.
        shadowOf(edit).receiveResult(servicesIntent, shadowOf(services).getResultCode(), shadowOf(services).getResultIntent());
        java.time.LocalDate day = pickTheSameDayNextYear(edit);

        // ll_submit opens the time-slot picker for the chosen service and day.
        Finger.tap(edit.findViewById(R.id.ll_submit));
        Intent timeIntent = shadowOf(edit).peekNextStartedActivity();
        SelectBookingTimeAct times = follow(edit, SelectBookingTimeAct.class);
        GridView slots = times.findViewById(R.id.gv_time);
        until(() -> slots.getAdapter() != null);
        // The first slot still open for booking is tapped.
        tapCell(slots, BookingTimeItem.class, slot -> slot.canBooking);
        Finger.tap(times.findViewById(R.id.btn_confirm));
        // The picked time is read from the picker's result under SelectTime before it is handed to
        // the form.
        String picked = shadowOf(times).getResultIntent().getStringExtra("SelectTime");
        shadowOf(edit).receiveResult(timeIntent, shadowOf(times).getResultCode(), shadowOf(times).getResultIntent());

        // edit_text saves the booking; the form finishes once the save is accepted.
        Finger.tap(edit.findViewById(R.id.edit_text));
        waitFor(edit::isFinishing);

        assertTrue(edit.isFinishing());
        List<BookingBill> saved = bookings();
        assertEquals(1, saved.size());
        // The saved time joins the day, the picked time and zero seconds: a pick of 09:00 gives
        // the day followed by 09:00:00.
        assertEquals(day + " " + picked + ":00", saved.get(0).bookingTime);
    }

    @Test
    public void aDayTakenOffTheBookingCycleOffersNoTimeToBook() throws Exception {
        // the day picked below, the same day next year, all of whose slots lie ahead; 1 Monday .. 7 Sunday, as 可预约周期 numbers them
        int off = java.time.LocalDate.now().plusYears(1).getDayOfWeek().getValue();
        BookingSetting setting = new BookingSetting();
        setting.startTime = "00:00";
        setting.endTime = "23:59";
        setting.bookingCycle = new java.util.ArrayList<>();
        // Every weekday but the picked day's is kept: with off 3 the cycle is 1, 2, 4, 5, 6 and 7.
        for (int day = 1; day <= 7; day++) {
            if (day != off) {
                setting.bookingCycle.add(day);
            }
        }
        BookingService repair = new BookingService();
        repair.bookingServiceType = "1";
        setting.bookingSettingServices = new java.util.ArrayList<>(java.util.Collections.singletonList(repair));
        call("/booking/saveOrUpdateSetting", setting, new TypeToken<ResponseResult<BookingSetting>>() {
        });
        ActivityNavigator.openBookingEditFromCar(caller, car);
        BookingEditAct edit = follow(caller, BookingEditAct.class);
        Finger.tap(edit.findViewById(R.id.ll_services));
        Intent servicesIntent = shadowOf(edit).peekNextStartedActivity();
        SelectServiceTypeAct services = follow(edit, SelectServiceTypeAct.class);
        GridView types = services.findViewById(R.id.grid_types);
        until(() -> types.getAdapter() != null);
        // Any service will do here, as the day itself is closed.
        tapCell(types, com.jalvonex.supercarstore.model.State.class, s -> true);
        Finger.tap(services.findViewById(R.id.okBt));
        shadowOf(edit).receiveResult(servicesIntent, shadowOf(services).getResultCode(), shadowOf(services).getResultIntent());
        pickTheSameDayNextYear(edit);

        Finger.tap(edit.findViewById(R.id.ll_submit));
        SelectBookingTimeAct times = follow(edit, SelectBookingTimeAct.class);
        GridView slots = times.findViewById(R.id.gv_time);
        until(() -> slots.getAdapter() != null && slots.getAdapter().getCount() > 0);
        // Each slot's text must be disabled, and a failure names the slot's time.
        for (int i = 0; i < slots.getAdapter().getCount(); i++) {
            assertFalse(((BookingTimeItem) slots.getAdapter().getItem(i)).bookingTime, DispatchJobsTest.row(slots, i).findViewById(R.id.txt_time).isEnabled());
        }
    }

    @Test
    public void aServiceClosedByItsDaysBookingsUnderAutoCloseOffersNoTimeThatDayAndAnotherServiceStillDoes() throws Exception {
        // 保养, and 维修 with 可预约数量 1 under 自动关闭; 维修 booked once on the day picked below
        BookingSetting setting = new BookingSetting();
        setting.startTime = "00:00";
        setting.endTime = "23:59";
        // Auto close is on, so a service whose bookings reach its number closes for that day.
        setting.autoClose = true;
        setting.bookingSettingServices = new java.util.ArrayList<>();
        for (String value : new String[] {"0", "1"}) {
            BookingService service = new BookingService();
            service.bookingServiceType = value;
            // Only 维修 (service 1) has a number, 1; 保养 has none.
            service.alarmNum = "1".equals(value) ? "1" : null;
            setting.bookingSettingServices.add(service);
        }
        call("/booking/saveOrUpdateSetting", setting, new TypeToken<ResponseResult<BookingSetting>>() {
        });
        AddCarRequest plate = new AddCarRequest();
        plate.carNumber = "京B54321";
        BookingRequest booked = new BookingRequest();
        // The booking is made for another car, 京B54321, leaving the test's car free for the form.
        booked.carId = call("/car/addV9_1_0", plate, new TypeToken<ResponseResult<CarItem>>() {
        }).carId;
        // 维修 is booked once at 09:00 on the day the form then picks, which reaches its number of
        // 1.
        booked.bookingTime = java.time.LocalDate.now().plusYears(1) + " 09:00:00";
        booked.bookingServices = new java.util.ArrayList<>(java.util.Collections.singletonList("1"));
        call("/booking/add", booked, new TypeToken<ResponseResult<Void>>() {
        });

        ActivityNavigator.openBookingEditFromCar(caller, car);
        BookingEditAct edit = follow(caller, BookingEditAct.class);
        // Background work settles first, so the form's own loads do not reset the picks below.
        until(SignedInStore::tasksSettled);
        pickTheSameDayNextYear(edit);
        // 维修 picked; then 维修 unpicked and 保养 picked; then, the 维修 booking cancelled from its detail, 维修 again
        for (String[] pick : new String[][] {{"维修"}, {"维修", "保养"}, {"保养", "维修"}}) {
            // On the third pass the one booking, 维修, is cancelled first, which reopens 维修 for that
            // day.
            if (pick[0].equals("保养")) {
                cancelFromDetail(bookings().get(0).bookingBillId, R.id.txt_content1, "客户时间有变");
            }
            Finger.tap(edit.findViewById(R.id.ll_services));
            Intent servicesIntent = shadowOf(edit).peekNextStartedActivity();
            SelectServiceTypeAct services = follow(edit, SelectServiceTypeAct.class);
            GridView types = services.findViewById(R.id.grid_types);
            // Both services, 保养 and 维修, must be offered before any is tapped.
            until(() -> types.getAdapter() != null && types.getAdapter().getCount() == 2);
            // Tapping a picked service again unpicks it: on pass 2, 维修 goes off and 保养 goes on.
            for (String name : pick) {
                tapCell(types, com.jalvonex.supercarstore.model.State.class, s -> name.equals(s.getDesc()));
            }
            Finger.tap(services.findViewById(R.id.okBt));
            shadowOf(edit).receiveResult(servicesIntent, shadowOf(services).getResultCode(), shadowOf(services).getResultIntent());
            // The form shows the one service left, followed by a space: 保养 on pass 2, 维修 on pass
            // 3.
            assertEquals(pick[pick.length - 1] + " ", ((TextView) edit.findViewById(R.id.tv_services)).getText().toString());

            Finger.tap(edit.findViewById(R.id.ll_submit));
            SelectBookingTimeAct times = follow(edit, SelectBookingTimeAct.class);
            GridView slots = times.findViewById(R.id.gv_time);
            until(() -> slots.getAdapter() != null && slots.getAdapter().getCount() > 0);
            int bookable = 0;
            for (int i = 0; i < slots.getAdapter().getCount(); i++) {
                bookable += DispatchJobsTest.row(slots, i).findViewById(R.id.txt_time).isEnabled() ? 1 : 0;
            }
            // On pass 1 no slot is open, since 维修 is full; on passes 2 and 3 every slot is open.
            assertEquals(pick.length == 1 ? 0 : slots.getAdapter().getCount(), bookable);
            // Back closes the time picker without a pick, leaving the form ready for the next
            // pass.
            times.onBackPressed();
        }
    }

    @Test
    public void aBookingWithoutAServiceIsRefused() throws Exception {
        ActivityNavigator.openBookingEditFromCar(caller, car);
        BookingEditAct edit = follow(caller, BookingEditAct.class);
        // Saving without a service is refused with a toast.
        Finger.tap(edit.findViewById(R.id.edit_text));
        assertEquals("请选择服务类型", ShadowToast.getTextOfLatestToast());
        // The refusal sends nothing, so the backend holds no booking.
        assertTrue(bookings().isEmpty());
    }

    @Test
    public void aConfirmedBookingIsCancelledFromItsDetailWithThePickedReason() throws Exception {
        BookingRequest booking = new BookingRequest();
        booking.carId = car.carId;
        booking.contactPhone = car.clientPhone;
        // A fixed time far in the future keeps the booking open to confirm or cancel.
        booking.bookingTime = "2099-01-02 09:00:00";
        call("/booking/add", booking, new TypeToken<ResponseResult<Void>>() {
        });
        // The only booking made is the first listed.
        String id = bookings().get(0).bookingBillId;

        // The second reason row's text is 客户不需要了.
        cancelFromDetail(id, R.id.txt_content2, "客户不需要了");

        BookingRequest query = new BookingRequest();
        query.bookingBillId = id;
        // The detail read back from the backend holds the cancelled state and the reason picked.
        BookingDetail cancelled = call("/booking/queryDetail", query, new TypeToken<ResponseResult<BookingDetail>>() {
        });
        assertEquals("3", cancelled.bookingBillStateOption.value);
        assertEquals("客户不需要了", cancelled.cancelReason);
    }

    @Test
    public void theLogOfACancelledBookingShowsItsMakingAndItsCancellingWithTheReason() throws Exception {
        BookingRequest booking = new BookingRequest();
        booking.carId = car.carId;
        booking.contactPhone = car.clientPhone;
        booking.bookingTime = "2099-01-02 09:00:00";
        call("/booking/add", booking, new TypeToken<ResponseResult<Void>>() {
        });
        BookingRequest cancel = new BookingRequest();
        cancel.bookingBillId = bookings().get(0).bookingBillId;
        cancel.cancelReason = "客户不需要了";
        // Cancelled through the backend, so the log holds both the making and the cancelling.
        call("/booking/cancel", cancel, new TypeToken<ResponseResult<Void>>() {
        });

        ActivityNavigator.requestBookingDetail(caller, cancel.bookingBillId, null, true);
        waitFor(() -> shadowOf(caller).peekNextStartedActivity() != null);
        BookingDetailAct detail = follow(caller, BookingDetailAct.class);
        // 操作记录 is found by its text within the detail's content and opens the log screen.
        Finger.tap(DispatchJobsTest.withText(detail.findViewById(R.id.ll_content), View.NO_ID, "操作记录"));
        ListView log = follow(detail, BookingLogListAct.class).findViewById(R.id.listView);
        until(() -> log.getChildCount() > 1); // both entries on the screen
        // The making is logged first and the cancelling second, with its reason after a full-width
        // colon.
        assertEquals("新建预约", ((TextView) log.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        assertEquals("取消预约：客户不需要了", ((TextView) log.getChildAt(1).findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void aBookingIsFoundByThePlatesLettersAndDigitsTypedOnTheSearchKeys() throws Exception {
        BookingRequest booking = new BookingRequest();
        booking.carId = car.carId;
        booking.bookingTime = "2099-01-02 09:00:00";
        call("/booking/add", booking, new TypeToken<ResponseResult<Void>>() {
        });
        // The search screen opens with its own plate keys.
        ActivityNavigator.openBookingSearch(caller);
        Activity search = follow(caller, com.jalvonex.supercarstore.activity.bottom2top.BookingSearchAct.class);
        // The keys are looked up by numeric view id.
        View keys = search.findViewById(2131297142);
        for (String key : new String[] {"A", "1", "2", "3"}) {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            // FIND_VIEWS_WITH_TEXT also matches text that merely contains the key, ignoring case,
            // so the exact label is filtered for below.
            keys.findViewsWithText(found, key, View.FIND_VIEWS_WITH_TEXT);
            Finger.tap(found.stream().filter(v -> key.contentEquals(((TextView) v).getText())).findFirst().get());
        }
        ListView found = ((PullToRefreshListView) search.findViewById(2131297168)).getRefreshableView();
        View row = DispatchJobsTest.row(found, 0);
        // Typing A123 finds the car 京A12345 at row 0.
        assertEquals("京A12345", ((TextView) row.findViewById(R.id.tv_plate_no)).getText().toString());
    }

    @Test
    public void keysTappedWithoutWaitingListTheFoundBookingOnce() throws Exception {
        AddCarRequest plate = new AddCarRequest();
        plate.carNumber = "粤N12345";
        BookingRequest booking = new BookingRequest();
        // Another car is added, so the search has a plate to find besides the test's own car.
        booking.carId = call("/car/addV9_1_0", plate, new TypeToken<ResponseResult<CarItem>>() {
        }).carId;
        booking.bookingTime = "2099-01-02 09:00:00";
        call("/booking/add", booking, new TypeToken<ResponseResult<Void>>() {
        });
        ActivityNavigator.openBookingSearch(caller);
        Activity search = follow(caller, com.jalvonex.supercarstore.activity.bottom2top.BookingSearchAct.class);
        View keys = search.findViewById(2131297142);
        // Holding the backend object's lock blocks any server code that locks it, so the searches
        // for the four taps are queued up before any answers.
        synchronized (store.server.backend) { // the stand-in answers once the four keys are tapped, as over a slow network
            for (String key : new String[] {"N", "1", "2", "3"}) {
                java.util.ArrayList<View> found = new java.util.ArrayList<>();
                keys.findViewsWithText(found, key, View.FIND_VIEWS_WITH_TEXT);
                Finger.tap(found.stream().filter(v -> key.contentEquals(((TextView) v).getText())).findFirst().get());
            }
        }
        ListView found = ((PullToRefreshListView) search.findViewById(2131297168)).getRefreshableView();
        // Once the lock is let go, row 0 names the car found.
        assertEquals("粤N12345", ((TextView) DispatchJobsTest.row(found, 0).findViewById(R.id.tv_plate_no)).getText().toString());
        // Waiting for every answer makes sure later answers do not add the same booking again.
        until(SignedInStore::tasksSettled);
        // All four searches answered, yet the booking is listed once.
        assertEquals(1, bookingRows(found));
    }

    @Test
    public void theSearchBoxsClearAfterAKeyListsEachBookingOnce() throws Exception {
        AddCarRequest plate = new AddCarRequest();
        plate.carNumber = "粤N12345";
        // Both the test's car and 粤N12345 get a booking.
        for (String carId : new String[] {car.carId, call("/car/addV9_1_0", plate, new TypeToken<ResponseResult<CarItem>>() {
        }).carId}) {
            BookingRequest booking = new BookingRequest();
            booking.carId = carId;
            booking.bookingTime = "2099-01-02 09:00:00";
            call("/booking/add", booking, new TypeToken<ResponseResult<Void>>() {
            });
        }
        ActivityNavigator.openBookingSearch(caller);
        Activity search = follow(caller, com.jalvonex.supercarstore.activity.bottom2top.BookingSearchAct.class);
        java.util.ArrayList<View> keys = new java.util.ArrayList<>();
        // The N key is found the same way as in the searches above.
        search.findViewById(2131297142).findViewsWithText(keys, "N", View.FIND_VIEWS_WITH_TEXT);
        Finger.tap(keys.stream().filter(v -> "N".contentEquals(((TextView) v).getText())).findFirst().get());
        ListView found = ((PullToRefreshListView) search.findViewById(2131297168)).getRefreshableView();
        // The N search keeps only 粤N12345's booking.
        until(() -> SignedInStore.tasksSettled() && bookingRows(found) == 1);
        Finger.tap(((android.view.ViewGroup) search.findViewById(2131296491)).getChildAt(2)); // the search box's ×
        until(SignedInStore::tasksSettled);
        // Clearing the box lists both bookings again, each once.
        assertEquals(2, bookingRows(found));
    }

    @Test
    public void theBookingCalendarOpensTheListOfConfirmedBookings() throws Exception {
        // A setting with no services is saved, so the calendar finds one.
        bookingHours();
        BookingRequest booking = new BookingRequest();
        booking.carId = car.carId;
        booking.contactPhone = car.clientPhone;
        // The booking is set to today's last minute, so it falls on today's page.
        booking.bookingTime = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + " 23:59:00";
        call("/booking/add", booking, new TypeToken<ResponseResult<Void>>() {
        });

        // the workbench tile opens BookingManagerAct by its class name; the calendar asks for the feature's state first
        BookingManagerAct calendar = Robolectric.buildActivity(BookingManagerAct.class, new Intent(caller, BookingManagerAct.class)).setup().get();
        until(() -> calendar.findViewById(R.id.view_image).isShown()); // once the feature's state has answered
        assertFalse("an unbought feature not about to expire shows no expiry banner", calendar.findViewById(R.id.ll_to_expired_tip).isShown());
        Finger.tap(calendar.findViewById(R.id.view_image));
        BookingListManagerAct lists = follow(calendar, BookingListManagerAct.class);
        BookingTabsFragment tabs = null;
        // The last BookingTabsFragment among the fragments is kept; with none, tabs stays null.
        for (android.support.v4.app.Fragment f : lists.getSupportFragmentManager().getFragments()) {
            tabs = f instanceof BookingTabsFragment ? (BookingTabsFragment) f : tabs;
        }
        // The confirmed tab's list is read from its pull-to-refresh view.
        ListView confirmed = ((PullToRefreshListView) tabs.confirmedFragment.getView().findViewById(R.id.pullRefreshListView)).getRefreshableView();
        View row = DispatchJobsTest.row(confirmed, 0);
        // The booking made above is the confirmed list's first row.
        assertEquals("京A12345", ((TextView) row.findViewById(R.id.carNumberText)).getText().toString());
    }

    /** The only booking of the month moved to another month (编辑, another day): the calendar opened again counts none on its old day. */
    @Test
    public void aBookingMovedOffTheMonthLeavesItsOldDayUncountedOnTheCalendar() throws Exception {
        // The store takes bookings for service 1.
        bookingHours("1");
        BookingRequest booking = new BookingRequest();
        booking.carId = car.carId;
        // Booked on today's last minute, so it is counted on today's calendar cell.
        booking.bookingTime = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + " 23:59:00";
        booking.bookingServices = new java.util.ArrayList<>(java.util.Collections.singletonList("1"));
        call("/booking/add", booking, new TypeToken<ResponseResult<Void>>() {
        });
        BookingManagerAct calendar = Robolectric.buildActivity(BookingManagerAct.class, new Intent(caller, BookingManagerAct.class)).setup().get();
        // The count is read only once it is shown and no load is still running.
        until(() -> SignedInStore.tasksSettled() && todaysCount(calendar).isShown());
        // Today's cell counts the one booking.
        assertEquals("1", todaysCount(calendar).getText().toString());

        BookingRequest moved = new BookingRequest(); // as the edit form saves it, on a day of another month
        moved.bookingBillId = bookings().get(0).bookingBillId;
        moved.bookingTime = "2099-01-02 09:00:00";
        call("/booking/edit", moved, new TypeToken<ResponseResult<Void>>() {
        });
        // A new calendar loads the counts again after the move.
        BookingManagerAct again = Robolectric.buildActivity(BookingManagerAct.class, new Intent(caller, BookingManagerAct.class)).setup().get();
        until(() -> SignedInStore.tasksSettled() && again.findViewById(R.id.view_image).isShown());
        DispatchJobsTest.frames(again);
        TextView count = todaysCount(again);
        // Today's cell is shown but its count is not, so the moved booking no longer counts on its
        // old day.
        assertTrue(((View) count.getParent()).isShown() && count.getVisibility() != View.VISIBLE);
    }

    /** The count on today's cell of the calendar's month page. */
    private static TextView todaysCount(Activity calendar) {
        // Today's cell is found from the month's layout, with Sunday as the first column.
        java.time.LocalDate day = java.time.LocalDate.now();
        // Weekday values run from Monday 1 to Sunday 7, so % 7 turns Sunday into 0. A month
        // starting on Wednesday (3) with today the 10th gives 3 + 9 = 12.
        int at = day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1; // Sunday first
        com.jalvonex.supercarstore.newcalendar.view.MonthPager pager = calendar.findViewById(R.id.calendar_view);
        // The adapter's page list is indexed by the current item modulo 3.
        android.view.ViewGroup page = ((com.jalvonex.supercarstore.newcalendar.component.CalendarViewAdapter) pager.getAdapter()).getPagers().get(pager.getCurrentItem() % 3);
        // The cell is row at / 7 and column at % 7 of the page: index 12 is row 1, column 5.
        return ((android.view.ViewGroup) page.getChildAt(at / 7)).getChildAt(at % 7).findViewById(R.id.tv_confirm_number);
    }

    @Test
    public void theServicePickedUnderTheBookingListsKeepsItsBookingsOnly() throws Exception {
        // Both services are offered, so bookings for either can be made.
        bookingHours("0", "1");
        AddCarRequest plate = new AddCarRequest();
        plate.carNumber = "京B54321";
        String other = call("/car/addV9_1_0", plate, new TypeToken<ResponseResult<CarItem>>() {
        }).carId;
        // Each pair is a car id and a service value.
        for (String[] made : new String[][] {{car.carId, "1"}, {other, "0"}}) { // 京A12345 for 维修, 京B54321 for 保养
            BookingRequest booking = new BookingRequest();
            booking.carId = made[0];
            booking.bookingTime = "2099-01-02 09:00:00";
            booking.bookingServices = new java.util.ArrayList<>(java.util.Collections.singletonList(made[1]));
            call("/booking/add", booking, new TypeToken<ResponseResult<Void>>() {
            });
        }
        BookingManagerAct calendar = Robolectric.buildActivity(BookingManagerAct.class, new Intent(caller, BookingManagerAct.class)).setup().get();
        until(() -> calendar.findViewById(R.id.view_image).isShown());
        Finger.tap(calendar.findViewById(R.id.view_image));
        BookingListManagerAct lists = follow(calendar, BookingListManagerAct.class);
        // Background work settles first, so the filter acts on loaded lists.
        until(SignedInStore::tasksSettled);
        Finger.tap(lists.findViewById(R.id.filter_layout));
        // 保养 is picked in the filter's popup; clickText reports whether it found the text.
        assertTrue(MemberCardJobsTest.clickText(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "保养"));
        // The filter's label names the service picked.
        assertEquals("保养", ((TextView) lists.findViewById(R.id.filter_layout).findViewById(R.id.view_text)).getText().toString());
        BookingTabsFragment tabs = null;
        for (android.support.v4.app.Fragment f : lists.getSupportFragmentManager().getFragments()) {
            tabs = f instanceof BookingTabsFragment ? (BookingTabsFragment) f : tabs;
        }
        ListView confirmed = ((PullToRefreshListView) tabs.confirmedFragment.getView().findViewById(R.id.pullRefreshListView)).getRefreshableView();
        // 京B54321, booked for 保养, is the first confirmed row.
        assertEquals("京B54321", ((TextView) DispatchJobsTest.row(confirmed, 0).findViewById(R.id.carNumberText)).getText().toString());
        until(SignedInStore::tasksSettled);
        // Only 保养's booking is left once the lists have reloaded.
        assertEquals(1, bookingRows(confirmed));
    }

    @Test
    public void addOnTheCalendarOpensTheBookingFormOfTheCarPickedWithItsOwner() throws Exception {
        bookingHours("1");
        // A bill is saved for 京A12399 with its owner, so the car has an owner and phone to fill
        // the form.
        DispatchJobsTest.post("/bill/saveOrUpdateV7_1_0", com.alibaba.fastjson.JSON.parseObject(
                "{\"car\":{\"carNumber\":\"京A12399\"},\"client\":{\"clientName\":\"王五\",\"clientPhone\":\"13900002222\"}}"));
        BookingManagerAct calendar = Robolectric.buildActivity(BookingManagerAct.class, new Intent(caller, BookingManagerAct.class)).setup().get();
        android.support.v7.widget.RecyclerView day = calendar.findViewById(R.id.rv_do_list);
        // Row 0 of today's list is waited for, with loads settled, before its add button is
        // tapped.
        until(() -> day.getLayoutManager() != null && day.getLayoutManager().findViewByPosition(0) != null && SignedInStore.tasksSettled());
        // ll_add opens the car list for a new booking.
        Finger.tap(day.getLayoutManager().findViewByPosition(0).findViewById(R.id.ll_add));
        ReceptionCarListAct cars = follow(calendar, ReceptionCarListAct.class);
        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) cars.findViewById(R.id.search_edit)).getEditText().setText("A12399");
        ListView rows = ((PullToRefreshListView) cars.findViewById(R.id.car_listview)).getRefreshableView();
        // The search narrows the car list to 京A12399.
        View row = DispatchJobsTest.row(rows, 0);
        assertEquals("京A12399", ((TextView) row.findViewById(R.id.car_number)).getText().toString());
        Finger.tap(row);

        BookingEditAct edit = follow(cars, BookingEditAct.class);
        // The form opens filled with the car, its owner's name and phone.
        assertEquals("京A12399", ((TextView) edit.findViewById(R.id.tv_car_number)).getText().toString());
        assertEquals("王五", ((TextView) edit.findViewById(R.id.ll_client).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("13900002222", ((TextView) edit.findViewById(R.id.et_phone)).getText().toString());
    }

    @Test
    public void aCarAlreadyBookedPickedUnderTheCalendarsAddIsRefusedWithAWarning() throws Exception {
        bookingHours("1");
        BookingRequest booking = new BookingRequest();
        booking.carId = car.carId;
        booking.bookingTime = "2099-01-02 09:00:00";
        // The test's car is booked first, so picking it again is refused.
        call("/booking/add", booking, new TypeToken<ResponseResult<Void>>() {
        });
        BookingManagerAct calendar = Robolectric.buildActivity(BookingManagerAct.class, new Intent(caller, BookingManagerAct.class)).setup().get();
        android.support.v7.widget.RecyclerView day = calendar.findViewById(R.id.rv_do_list);
        until(() -> day.getLayoutManager() != null && day.getLayoutManager().findViewByPosition(0) != null && SignedInStore.tasksSettled());
        Finger.tap(day.getLayoutManager().findViewByPosition(0).findViewById(R.id.ll_add));
        ReceptionCarListAct cars = follow(calendar, ReceptionCarListAct.class);
        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) cars.findViewById(R.id.search_edit)).getEditText().setText("A12345");
        Finger.tap(DispatchJobsTest.row(((PullToRefreshListView) cars.findViewById(R.id.car_listview)).getRefreshableView(), 0));

        // The warning is the latest dialog and must be showing.
        android.app.Dialog warning = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        assertEquals("京A12345已预约，无法新建预约单", ((TextView) warning.findViewById(R.id.message)).getText().toString());
        // No booking form is started for the already booked car.
        assertEquals(null, shadowOf(cars).peekNextStartedActivity());
    }

    @Test
    public void aBookedCarReceivedIsListedUnderArrivedOnTheDayItCame() throws Exception {
        bookingHours("1");
        BookingRequest booking = new BookingRequest();
        booking.carId = car.carId;
        booking.bookingTime = "2099-01-02 09:00:00";
        booking.bookingServices = new java.util.ArrayList<>(java.util.Collections.singletonList("1"));
        call("/booking/add", booking, new TypeToken<ResponseResult<Void>>() {
        });
        // The bill is linked to the booking by its bookingBillId.
        DispatchJobsTest.post("/bill/saveOrUpdateV7_1_0", com.alibaba.fastjson.JSON.parseObject("{\"car\":{\"carNumber\":\"京A12345\"}}")
                .fluentPut("bookingBillId", bookings().get(0).bookingBillId)); // 接车 of the booked car

        BookingManagerAct calendar = Robolectric.buildActivity(BookingManagerAct.class, new Intent(caller, BookingManagerAct.class)).setup().get();
        until(() -> calendar.findViewById(R.id.view_image).isShown());
        Finger.tap(calendar.findViewById(R.id.view_image));
        BookingListManagerAct lists = follow(calendar, BookingListManagerAct.class);
        until(SignedInStore::tasksSettled);
        // The 已到店 tab shows bookings whose car has arrived.
        Finger.tap(lists.findViewById(R.id.already_arrive_tab));
        DispatchJobsTest.frames(lists);
        BookingTabsFragment tabs = null;
        for (android.support.v4.app.Fragment f : lists.getSupportFragmentManager().getFragments()) {
            tabs = f instanceof BookingTabsFragment ? (BookingTabsFragment) f : tabs;
        }
        ListView arrived = ((PullToRefreshListView) tabs.arrivedFragment.getView().findViewById(R.id.listview)).getRefreshableView();
        View row = DispatchJobsTest.row(arrived, 0);
        assertEquals("京A12345", ((TextView) row.findViewById(R.id.tv_plate_number)).getText().toString());
        assertEquals("no placeholder model", "", ((TextView) row.findViewById(R.id.car_model)).getText().toString());
        // The day shown is the day the car came, today, and not the booking's day far ahead.
        assertEquals(new java.text.SimpleDateFormat("MM月dd日").format(new java.util.Date()), ((TextView) row.findViewById(R.id.tv_month_day)).getText().toString());
    }

    /** Eleven arrived bookings: a pull from the end of 已到店 adds the eleventh under the first ten. */
    @Test
    public void pullingTheArrivedListsEndAddsTheNextPageUnderTheFirst() throws Exception {
        bookingHours("1");
        for (int i = 0; i < 11; i++) {
            // Eleven arrived bookings are put straight into the backend, cars 京D10000 to 京D10010.
            store.server.backend.fromOutside(store.user.curCompany.companyId, "booking", "bookingBillId", com.alibaba.fastjson.JSON.parseObject(
                    "{\"bookingBillState\":\"2\",\"contactPhone\":\"13900004444\",\"bookingServices\":[\"1\"]}")
                    .fluentPut("carNumber", "京D" + (10000 + i)).fluentPut("bookingTime", "2099-01-02 09:00:00"));
        }
        BookingManagerAct calendar = Robolectric.buildActivity(BookingManagerAct.class, new Intent(caller, BookingManagerAct.class)).setup().get();
        until(() -> calendar.findViewById(R.id.view_image).isShown());
        Finger.tap(calendar.findViewById(R.id.view_image));
        BookingListManagerAct lists = follow(calendar, BookingListManagerAct.class);
        until(SignedInStore::tasksSettled);
        Finger.tap(lists.findViewById(R.id.already_arrive_tab));
        DispatchJobsTest.frames(lists);
        BookingTabsFragment tabs = null;
        for (android.support.v4.app.Fragment f : lists.getSupportFragmentManager().getFragments()) {
            tabs = f instanceof BookingTabsFragment ? (BookingTabsFragment) f : tabs;
        }
        PullToRefreshListView pull = tabs.arrivedFragment.getView().findViewById(R.id.listview);
        ListView arrived = pull.getRefreshableView();
        // The first page holds ten rows; the eleventh needs a pull.
        until(() -> SignedInStore.tasksSettled() && bookingRows(arrived) == 10);
        // The finger starts in the middle, 10 px above the list's bottom.
        float x = pull.getWidth() / 2f, from = pull.getHeight() - 10f;
        // Up to ten pulls are tried, stopping once the eleventh row is listed.
        for (int n = 0; n < 10 && bookingRows(arrived) < 11; n++) { // a finger pushes the rows up till the list's end is pulled
            long t = android.os.SystemClock.uptimeMillis();
            pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, from, 0));
            for (int i = 1; i <= 10; i++) {
                // Ten moves of 25 px each, 100 ms apart, push the rows up 250 px in all.
                pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 100, android.view.MotionEvent.ACTION_MOVE, x, from - i * 25, 0));
            }
            pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1100, android.view.MotionEvent.ACTION_UP, x, from - 250, 0));
            DispatchJobsTest.frames(lists);
            // Each pull's load must finish before the count is read or another pull starts.
            until(() -> SignedInStore.tasksSettled() && !pull.isRefreshing());
        }
        // The next page adds the eleventh row under the first ten.
        assertEquals(11, bookingRows(arrived));
    }

    @Test
    public void theCalendarsListButtonCountsTheBookingsToConfirmAndNoneWithoutThem() throws Exception {
        bookingHours("1");
        BookingManagerAct calendar = Robolectric.buildActivity(BookingManagerAct.class, new Intent(caller, BookingManagerAct.class)).setup().get();
        until(() -> calendar.findViewById(R.id.view_image).isShown() && SignedInStore.tasksSettled());
        // With nothing to confirm, no badge is shown.
        assertFalse(calendar.findViewById(R.id.badge_view).isShown());

        // A booking to confirm is put straight into the backend for today's last minute.
        store.server.backend.fromOutside(store.user.curCompany.companyId, "booking", "bookingBillId", com.alibaba.fastjson.JSON.parseObject(
                "{\"bookingBillState\":\"0\",\"carNumber\":\"京C33333\",\"contactPhone\":\"13900004444\",\"bookingServices\":[\"1\"]}")
                .fluentPut("bookingTime", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + " 23:59:00"));
        BookingManagerAct again = Robolectric.buildActivity(BookingManagerAct.class, new Intent(caller, BookingManagerAct.class)).setup().get();
        // A new calendar reads the badge again.
        until(() -> again.findViewById(R.id.badge_view).isShown());
        // The badge counts the one booking to confirm.
        assertEquals("1", ((TextView) again.findViewById(R.id.badge_text)).getText().toString());
    }

    @Test
    public void theCalendarOfAStoreWithItsBookingSettingListsTodaysBookingWithItsService() throws Exception {
        // A setting with no services is saved.
        bookingHours();
        BookingRequest booking = new BookingRequest();
        booking.carId = car.carId;
        booking.contactPhone = car.clientPhone;
        booking.bookingTime = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + " 23:59:00";
        booking.bookingServices = new java.util.ArrayList<>(java.util.Collections.singletonList("1"));
        call("/booking/add", booking, new TypeToken<ResponseResult<Void>>() {
        });

        BookingManagerAct calendar = Robolectric.buildActivity(BookingManagerAct.class, new Intent(caller, BookingManagerAct.class)).setup().get();
        android.support.v7.widget.RecyclerView day = calendar.findViewById(R.id.rv_do_list);
        // Row 0 of today's list must name the car before it is read further.
        until(() -> {
            View row = day.getLayoutManager() == null ? null : day.getLayoutManager().findViewByPosition(0);
            return row != null && "京A12345".equals(((TextView) row.findViewById(R.id.tv_car_number)).getText().toString());
        });
        View row = day.getLayoutManager().findViewByPosition(0);
        // The booking's service 1 is shown as 维修.
        assertEquals("维修", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.VISIBLE, ((View) calendar.findViewById(R.id.view_image).getParent()).getVisibility());
    }

    @Test
    public void aNewStoresCalendarRowOffersItsSettingAndOpensTheBookingSettings() throws Exception {
        // With no booking setting saved, the calendar's day row offers its setting.
        BookingManagerAct calendar = Robolectric.buildActivity(BookingManagerAct.class, new Intent(caller, BookingManagerAct.class)).setup().get();
        android.support.v7.widget.RecyclerView day = calendar.findViewById(R.id.rv_do_list);
        until(() -> day.getLayoutManager() != null && day.getLayoutManager().findViewByPosition(0) != null);
        View setting = day.getLayoutManager().findViewByPosition(0).findViewById(R.id.btn_setting);
        assertTrue(setting.isShown());
        Finger.tap(setting);
        // Tapping the setting opens the booking settings, which follow checks by class.
        follow(calendar, BookingSettingAct.class);
    }

    @Test
    public void bookingSettingsAreSavedWithThePickedServiceAndInstruction() throws Exception {
        ActivityNavigator.openBookingSetting(caller);
        BookingSettingAct settings = follow(caller, BookingSettingAct.class);
        TextView services = settings.findViewById(R.id.tv_services);
        TextView hours = settings.findViewById(R.id.tv_time_range);
        // The hours fill once the settings have loaded.
        until(() -> hours.getText().length() > 0);
        Finger.tap(settings.findViewById(R.id.ll_services));
        Intent pickIntent = shadowOf(settings).peekNextStartedActivity();
        SelectServiceTypeAct pick = follow(settings, SelectServiceTypeAct.class);
        GridView types = pick.findViewById(R.id.grid_types);
        until(() -> types.getAdapter() != null);
        // The first service offered is the one picked, and it is matched by identity.
        com.jalvonex.supercarstore.model.State first = (com.jalvonex.supercarstore.model.State) types.getAdapter().getItem(0);
        tapCell(types, com.jalvonex.supercarstore.model.State.class, s -> s == first);
        Finger.tap(pick.findViewById(R.id.okBt));
        shadowOf(settings).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // The row counts the services picked: one gives 1项.
        assertEquals("1项", services.getText().toString());
        ((android.widget.EditText) settings.findViewById(R.id.et_instruction)).setText("请提前十分钟到店");
        // view_text saves the settings and closes the screen.
        Finger.tap(settings.findViewById(R.id.view_text));
        waitFor(settings::isFinishing);

        assertTrue(settings.isFinishing());
        BookingSetting saved = call("/booking/querySetting", new BookingRequest(), new TypeToken<ResponseResult<BookingSetting>>() {
        });
        assertEquals("请提前十分钟到店", saved.instruction);
        assertEquals(1, saved.bookingSettingServices.size());
        // The service saved is the one picked.
        assertEquals(first.value, saved.bookingSettingServices.get(0).bookingServiceType);
    }

    @Test
    public void anArrivalReminderPickedInTheSettingsIsShownAsItWasPicked() throws Exception {
        ActivityNavigator.openBookingSetting(caller);
        BookingSettingAct settings = follow(caller, BookingSettingAct.class);
        TextView unit = settings.findViewById(R.id.tv_unit);
        until(() -> unit.getText().length() > 0);
        // A store with no change shows the reminder 1小时前.
        assertEquals("1小时前", unit.getText().toString());
        assertEquals("到店提醒|1小时前|", CarJobsTest.texts(settings.findViewById(R.id.ll_unit))); // the row's label and the reminder picked
        Finger.tap(settings.findViewById(R.id.ll_unit));
        Intent pickIntent = shadowOf(settings).peekNextStartedActivity();
        BookingArriveRemindAct pick = follow(settings, BookingArriveRemindAct.class);
        // 30分钟前 is picked in the reminder list.
        Finger.tap(DispatchJobsTest.withText(pick.findViewById(R.id.listView), R.id.content, "30分钟前"));
        // Going back returns the pick to the settings.
        Finger.tap(ReminderJobsTest.titleButton(pick, "返回"));
        shadowOf(settings).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("30分钟前", unit.getText().toString());
    }

    @Test
    public void halfHoursPickedOnTheWheelsAreSavedAndShownWhenTheSettingsReopen() throws Exception {
        BookingSetting setting = new BookingSetting();
        // Times with seconds are shown as hours and minutes: 08:00:00 to 18:00:00 shows
        // 08:00-18:00.
        setting.startTime = "08:00:00";
        setting.endTime = "18:00:00";
        BookingService repair = new BookingService();
        repair.bookingServiceTypeOption = new com.jalvonex.supercarstore.model.State("维修", "1");
        repair.bookingServiceType = "1";
        setting.bookingSettingServices = new java.util.ArrayList<>(java.util.Collections.singletonList(repair));
        call("/booking/saveOrUpdateSetting", setting, new TypeToken<ResponseResult<BookingSetting>>() {
        });
        ActivityNavigator.openBookingSetting(caller);
        BookingSettingAct settings = follow(caller, BookingSettingAct.class);
        TextView hours = settings.findViewById(R.id.tv_time_range);
        // The hours are waited for until they show the saved range.
        until(() -> "08:00-18:00".contentEquals(hours.getText()));
        Finger.tap(settings.findViewById(R.id.ll_time_range));
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        for (int wheel : new int[] {R.id.mins, R.id.mins2}) { // each minute wheel dragged up a row, from :00 to :30
            View minutes = picker.findViewById(wheel);
            until(() -> minutes.getMeasuredHeight() > 0);
            // One row is a fifth of the wheel's height.
            float row = minutes.getMeasuredHeight() / 5f;
            long t = android.os.SystemClock.uptimeMillis();
            minutes.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 100, 0));
            minutes.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 10, 100 - row, 0));
            minutes.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 10, 100 - row, 0));
        }
        // The picker's preview shows both ends moved to :30.
        assertEquals("08:30-18:30", ((TextView) picker.findViewById(R.id.tv_picked_date_view)).getText().toString());
        Finger.tap(picker.findViewById(R.id.tv_confirm_view));
        assertEquals("08:30-18:30", hours.getText().toString());
        // The settings are saved with the new hours.
        Finger.tap(settings.findViewById(R.id.view_text));
        waitFor(settings::isFinishing);

        ActivityNavigator.openBookingSetting(caller);
        TextView reopened = follow(caller, BookingSettingAct.class).findViewById(R.id.tv_time_range);
        // Reopened, the screen loads the hours saved.
        until(() -> reopened.getText().length() > 0 && SignedInStore.tasksSettled());
        assertEquals("08:30-18:30", reopened.getText().toString());
    }

    @Test
    public void aBookingsDetailCountsItsCarsVisitsAndOpensItsConsumptionHistory() throws Exception {
        // A bill for the car counts one visit.
        DispatchJobsTest.post("/bill/saveOrUpdateV7_1_0", com.alibaba.fastjson.JSON.parseObject(
                "{\"car\":{\"carNumber\":\"京A12345\"},\"billServices\":[{\"name\":\"换机油\",\"price\":\"120\",\"num\":1}]}"));
        BookingRequest booking = new BookingRequest();
        booking.carId = car.carId;
        booking.contactPhone = car.clientPhone;
        booking.bookingTime = "2099-01-02 09:00:00";
        booking.bookingServices = new java.util.ArrayList<>(java.util.Collections.singletonList("1"));
        call("/booking/add", booking, new TypeToken<ResponseResult<Void>>() {
        });

        ActivityNavigator.requestBookingDetail(caller, bookings().get(0).bookingBillId, null, true);
        BookingDetailAct detail = follow(caller, BookingDetailAct.class);
        TextView visits = detail.findViewById(R.id.tv_reachedtimes);
        // The detail counts the one visit.
        assertEquals("到店1次", visits.getText().toString());
        Finger.tap(visits);
        CarConsumptionHistoryAct history = follow(detail, CarConsumptionHistoryAct.class);
        // The history screen is titled with the car's plate.
        assertTrue(CarJobsTest.texts(history).contains("|京A12345 消费记录|"));
    }

    @Test
    public void aBookingsDetailAndItsEditFormNameTheModelOfItsCar() throws Exception {
        // a car added as the add-car form adds it for a VIN the model table knows: with the model its VIN query found
        com.alibaba.fastjson.JSONObject model = DispatchJobsTest.post("/car/listCarModelDetailByVIN", new com.alibaba.fastjson.JSONObject()
                .fluentPut("vinCode", "LSVAL4182F2100001")).getJSONArray("vehicleList").getJSONObject(0);
        // The car is added with the VIN, the model's level and its details, as the add-car form
        // sends them.
        com.alibaba.fastjson.JSONObject added = DispatchJobsTest.post("/car/addV9_1_0", new com.alibaba.fastjson.JSONObject().fluentPut("carNumber", "京A13579")
                .fluentPut("uniqueId", "LSVAL4182F2100001").fluentPut("levelId", model.getString("levelId")).fluentPut("modelDetail", model.getJSONObject("modelDetail")));
        BookingRequest booking = new BookingRequest();
        booking.carId = added.getString("carId");
        booking.bookingTime = "2099-01-02 09:00:00";
        booking.bookingServices = new java.util.ArrayList<>(java.util.Collections.singletonList("1"));
        call("/booking/add", booking, new TypeToken<ResponseResult<Void>>() {
        });

        ActivityNavigator.requestBookingDetail(caller, bookings().get(0).bookingBillId, null, true);
        BookingDetailAct detail = follow(caller, BookingDetailAct.class);
        TextView shown = detail.findViewById(R.id.tv_modeldescription);
        assertTrue(shown.isShown());
        // The detail names the model found for the VIN.
        assertEquals("大众 朗逸 2015款 1.6L 自动舒适版", shown.getText().toString());
        Finger.tap(detail.findViewById(R.id.edit_text));
        BookingEditAct edit = follow(detail, BookingEditAct.class);
        // The edit form names the same model.
        assertEquals("大众 朗逸 2015款 1.6L 自动舒适版", ((TextView) edit.findViewById(R.id.tv_model_info)).getText().toString());
    }

    /** A setting kept for the store with one service, 维修, so that the settings can be saved. */
    private static void repairOnly() {
        BookingSetting setting = new BookingSetting();
        setting.startTime = "08:00:00";
        setting.endTime = "18:00:00";
        // Every weekday, 1 to 7, so the cycle shows 每天.
        setting.bookingCycle = new java.util.ArrayList<>(java.util.Arrays.asList(1, 2, 3, 4, 5, 6, 7));
        BookingService repair = new BookingService();
        repair.bookingServiceTypeOption = new com.jalvonex.supercarstore.model.State("1", "维修");
        repair.bookingServiceType = "1";
        setting.bookingSettingServices = new java.util.ArrayList<>(java.util.Collections.singletonList(repair));
        // Saved with one service, as the settings need at least one to save.
        call("/booking/saveOrUpdateSetting", setting, new TypeToken<ResponseResult<BookingSetting>>() {
        });
    }

    @Test
    public void aDayTakenOffTheBookingCycleIsShownAndSaved() throws Exception {
        repairOnly();
        ActivityNavigator.openBookingSetting(caller);
        BookingSettingAct settings = follow(caller, BookingSettingAct.class);
        TextView cycle = settings.findViewById(R.id.tv_cycle);
        // The cycle text is read only after loads have settled.
        until(() -> cycle.getText().length() > 0 && SignedInStore.tasksSettled());
        assertEquals("每天", cycle.getText().toString());
        Finger.tap(settings.findViewById(R.id.ll_cycle));
        Intent pickIntent = shadowOf(settings).peekNextStartedActivity();
        BookingCycleListAct days = follow(settings, BookingCycleListAct.class);
        ListView list = days.findViewById(R.id.listview);
        // Row 6 is Sunday, the rows running from Monday.
        View sunday = DispatchJobsTest.row(list, 6);
        assertEquals("每周日", ((TextView) sunday.findViewById(R.id.tv_weekday)).getText().toString());
        // Tapping Sunday unticks it.
        Finger.tap(sunday.findViewById(R.id.layout_content));
        // Going back returns the days ticked.
        Finger.tap(ReminderJobsTest.titleButton(days, "返回"));
        assertTrue(days.isFinishing());
        shadowOf(settings).receiveResult(pickIntent, shadowOf(days).getResultCode(), shadowOf(days).getResultIntent());
        // The days ticked are named with a space after each.
        assertEquals("周一 周二 周三 周四 周五 周六 ", cycle.getText().toString());
        Finger.tap(settings.findViewById(R.id.view_text));
        waitFor(settings::isFinishing);

        BookingSetting saved = call("/booking/querySetting", new BookingRequest(), new TypeToken<ResponseResult<BookingSetting>>() {
        });
        // The cycle saved has Sunday, 7, left out.
        assertEquals(java.util.Arrays.asList(1, 2, 3, 4, 5, 6), saved.bookingCycle);
    }

    @Test
    public void aServicesBookingNumberTypedAndAutoClosePickedInTheSettingsAreSaved() throws Exception {
        repairOnly();
        ActivityNavigator.openBookingSetting(caller);
        BookingSettingAct settings = follow(caller, BookingSettingAct.class);
        TextView services = settings.findViewById(R.id.tv_services);
        until(() -> services.getText().length() > 0 && SignedInStore.tasksSettled());
        // ll_alarm opens the screen for each service's number.
        Finger.tap(settings.findViewById(R.id.ll_alarm));
        Intent pickIntent = shadowOf(settings).peekNextStartedActivity();
        BookingAlarmNumSettingAct numbers = follow(settings, BookingAlarmNumSettingAct.class);
        assertEquals("维修", ((TextView) numbers.findViewById(R.id.textview_booking_service_type)).getText().toString());
        android.widget.EditText number = numbers.findViewById(R.id.edittext_alarm);
        // The number field must be laid out with a height before it takes typing.
        assertTrue(number.isShown() && number.getHeight() > 0);
        number.setText("5");
        assertEquals("自动关闭|", CarJobsTest.texts(numbers.findViewById(R.id.layout_auto_close)));
        // Auto close is switched on.
        Finger.tap(numbers.findViewById(R.id.layout_auto_close));
        // Going back returns the number and auto close.
        Finger.tap(ReminderJobsTest.titleButton(numbers, "返回"));
        assertTrue(numbers.isFinishing());
        shadowOf(settings).receiveResult(pickIntent, shadowOf(numbers).getResultCode(), shadowOf(numbers).getResultIntent());
        // The settings show the number typed.
        assertEquals("5", ((TextView) settings.findViewById(R.id.tv_alarm)).getText().toString());
        Finger.tap(settings.findViewById(R.id.view_text));
        waitFor(settings::isFinishing);

        BookingSetting saved = call("/booking/querySetting", new BookingRequest(), new TypeToken<ResponseResult<BookingSetting>>() {
        });
        // The number and auto close are saved together.
        assertEquals("5", saved.bookingSettingServices.get(0).alarmNum);
        assertTrue(saved.autoClose);
    }

    @Test
    public void aBookingEditedFromItsDetailKeepsItsTimeTakesTheNewPhoneAndOpensItsNextEditWithIt() throws Exception {
        BookingRequest booking = new BookingRequest();
        booking.carId = car.carId;
        booking.contactPhone = car.clientPhone;
        booking.bookingTime = "2099-01-02 09:00:00";
        booking.bookingServices = new java.util.ArrayList<>(java.util.Collections.singletonList("1"));
        call("/booking/add", booking, new TypeToken<ResponseResult<Void>>() {
        });
        String id = bookings().get(0).bookingBillId;

        ActivityNavigator.requestBookingDetail(caller, id, null, true);
        waitFor(() -> shadowOf(caller).peekNextStartedActivity() != null);
        BookingDetailAct detail = follow(caller, BookingDetailAct.class);
        Finger.tap(detail.findViewById(R.id.edit_text));
        // The started intent is kept, so the edit's result can go back to the detail.
        Intent toEdit = shadowOf(detail).peekNextStartedActivity();
        BookingEditAct edit = follow(detail, BookingEditAct.class);
        ((android.widget.EditText) edit.findViewById(R.id.et_phone)).setText("13700002222");
        // Saving the edit closes the form.
        Finger.tap(edit.findViewById(R.id.edit_text));
        waitFor(edit::isFinishing);

        assertTrue(edit.isFinishing());
        BookingBill saved = bookings().get(0);
        assertEquals("13700002222", saved.contactPhone);
        // The time is kept, and only the phone changes.
        assertEquals("2099-01-02 09:00:00", saved.bookingTime);
        // Handing the result back lets the detail reload the booking.
        shadowOf(detail).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The detail's phone updates once the reload settles.
        until(() -> SignedInStore.tasksSettled() && "13700002222".contentEquals(((TextView) detail.findViewById(R.id.tv_phone)).getText()));
        Finger.tap(detail.findViewById(R.id.edit_text)); // edited again: the form holds the booking as now saved
        // The next edit opens with the new phone.
        assertEquals("13700002222", ((TextView) follow(detail, BookingEditAct.class).findViewById(R.id.et_phone)).getText().toString());
    }

    /** A car booked for today, picked under 今日预约车辆 to be received: its 预约单 page shows the booking, which a tap opens. */
    @Test
    public void aBookedCarReceivedShowsItsBookingOnTheReceptionsBookingPage() throws Exception {
        // The booking feature is marked bought for the store.
        store.server.backend.markFeatureBought(store.user.curCompany.companyId, "BOOKING");
        BookingRequest booking = new BookingRequest();
        booking.carId = car.carId;
        booking.contactRemark = "刹车异响";
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        booking.bookingTime = today + " 23:59:00";
        booking.bookingServices = new java.util.ArrayList<>(java.util.Collections.singletonList("1"));
        call("/booking/add", booking, new TypeToken<ResponseResult<Void>>() {
        });
        // The index screen loads the user's features before the reception screens are used.
        Robolectric.buildActivity(IndexAct.class, new Intent(caller, IndexAct.class)).setup();
        // Waits until the stored user info lists features.
        until(() -> permission.LocalStore.getUserInfo().featureList != null && !permission.LocalStore.getUserInfo().featureList.isEmpty());
        Activity cars = Robolectric.buildActivity(ReceptionCarListAct.class).setup().get();
        // Row 0 of the car list is the booked car.
        Finger.tap(WorkbenchTileScreensTest.row(((PullToRefreshListView) cars.findViewById(R.id.car_listview)).getRefreshableView(), 0));
        Activity reception = follow(cars, ReceptionCarOwnerInfoAct.class);
        // The booking tab is shown once the reception screen has loaded the booking.
        until(() -> reception.findViewById(R.id.tab_booking).isShown() && SignedInStore.tasksSettled());

        TextView time = reception.findViewById(R.id.bookingTimeText);
        assertTrue(time.isShown());
        // The service, the time with a dotted date and the remark are shown, joined by spaces.
        assertEquals("维修 " + today.replace('-', '.') + " 23:59 刹车异响", ((TextView) reception.findViewById(R.id.bookingServiceTypeText)).getText() + " "
                + time.getText() + " " + ((TextView) reception.findViewById(R.id.bookingContactRemarkText)).getText());
        // Tapping the time opens the booking's detail.
        Finger.tap(time);
        BookingDetailAct detail = follow(reception, BookingDetailAct.class);
        TextView remark = detail.findViewById(R.id.tv_contact_remark);
        // The detail's remark fills once it has loaded.
        until(() -> "刹车异响".contentEquals(remark.getText()));
        assertTrue(remark.isShown());
    }
}
