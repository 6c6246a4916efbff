/*
 * Robolectric tests of bookings and rescue calls that customers create outside the app, as the
 * store's screens handle them. fromCustomer writes each record straight into the signed-in store's
 * backend under its kind. The test then opens the booking or rescue screens, acts on a row, and
 * checks both the screen and the backend, the latter read through post. rows waits for a list to
 * hold data before returning it. toBeConfirmed walks from the booking calendar to its lists and
 * turns to the pending tab, and pending finds that tab's list.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.post;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalvonex.supercarstore.R;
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

/** Areas J and K: what customers send from outside the app (a booking to confirm, a rescue call) as the store handles it. */
@RunWith(RobolectricTestRunner.class)
public class CustomerRequestsJobsTest {
    /**
     * Session replaced in signIn before every test and stopped in stop after it. Its server
     * backend and signed-in user are also used by fromCustomer.
     */
    private SignedInStore store;
    /**
     * Starting context for building screens with an explicit Intent, as a launcher would.
     */
    private Activity caller;

    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        store.stop();
    }

    /** What a customer sends: stored in the store's backend under the kind that its lists read. */
    private String fromCustomer(String kind, String idField, String json) {
        // Stores the parsed JSON under kind for the signed-in user's company. It returns the value
        // under idField of the object fromOutside hands back, which the tests use as the record's
        // id.
        return store.server.backend.fromOutside(store.user.curCompany.companyId, kind, idField, JSON.parseObject(json)).getString(idField);
    }

    private static ListView rows(View root, int id) throws Exception {
        // The refreshable list is unwrapped so its adapter counts can be read.
        ListView list = ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
        // Needs at least one data row beyond headers and footers. Called on a list that stays
        // empty, it keeps waiting instead of returning.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return list;
    }

    /** The booking calendar's lists, opened from it and turned to 待确认. */
    private BookingListManagerAct toBeConfirmed() throws Exception {
        // Built from an explicit Intent rather than one read back from another screen.
        BookingManagerAct calendar = Robolectric.buildActivity(BookingManagerAct.class, new Intent(caller, BookingManagerAct.class)).setup().get();
        until(SignedInStore::tasksSettled); // the calendar has answered
        // view_image opens the booking lists, whose Intent is read from the calendar next.
        Finger.tap(calendar.findViewById(R.id.view_image));
        BookingListManagerAct lists = Robolectric.buildActivity(BookingListManagerAct.class, shadowOf(calendar).getNextStartedActivity()).setup().get();
        until(SignedInStore::tasksSettled); // the lists have answered
        Finger.tap(lists.findViewById(R.id.to_be_confirmed_tab)); // 待确认: the list opens on 已确认 for a month with nothing to confirm
        DispatchJobsTest.frames(lists); // the pager slides to it
        return lists;
    }

    private static ListView pending(BookingListManagerAct lists) throws Exception {
        BookingTabsFragment tabs = null;
        // Keeps the last BookingTabsFragment found. If none is found, tabs stays null and the next
        // line throws NullPointerException.
        for (android.support.v4.app.Fragment f : lists.getSupportFragmentManager().getFragments()) {
            tabs = f instanceof BookingTabsFragment ? (BookingTabsFragment) f : tabs;
        }
        // The pending tab's list is reached through its fragment's view and waited on by rows, so
        // it holds at least one booking.
        return rows(tabs.toBeConfirmedFragment.getView(), R.id.list_view_2);
    }

    @Test
    public void aCustomersPendingBookingIsConfirmedFromItsDetailWithTheChangedPhone() throws Exception {
        post("/booking/saveOrUpdateSetting", JSON.parseObject("{\"bookingSettingServices\":[{\"bookingServiceType\":\"1\"}]}")); // the store takes bookings
        // State "0" puts the booking on the 待确认 list. Confirming should turn it into "1", which is
        // checked at the end.
        String id = fromCustomer("booking", "bookingBillId", "{\"bookingBillState\":\"0\",\"carNumber\":\"京C33333\","
                + "\"contactPhone\":\"13900004444\",\"bookingTime\":\"2099-01-02 10:00:00\",\"contactRemark\":\"下雨天也来\","
                + "\"bookingServices\":[\"1\"],\"bookingServiceTypes\":\"维修\",\"bookingServiceTypeOptions\":[{\"value\":\"1\",\"desc\":\"维修\"}]}");

        BookingListManagerAct lists = toBeConfirmed();
        ListView pending = pending(lists);
        View row = DispatchJobsTest.row(pending, 0);
        assertEquals("京C33333", ((TextView) row.findViewById(R.id.car_palte)).getText().toString());
        Finger.tap(row.findViewById(R.id.item_layout_2));
        // The detail is opened from the tap, so the test waits until an Intent has been started
        // before taking it.
        until(() -> shadowOf(lists).peekNextStartedActivity() != null);
        Intent next = shadowOf(lists).getNextStartedActivity();
        assertEquals(BookingDetailDaiQueRenAct.class.getName(), next.getComponent().getClassName());
        BookingDetailDaiQueRenAct detail = Robolectric.buildActivity(BookingDetailDaiQueRenAct.class, next).setup().get();
        assertEquals("待确认", ((TextView) detail.findViewById(R.id.tv_state)).getText().toString());
        assertEquals("下雨天也来", ((TextView) detail.findViewById(R.id.tv_contactRemark)).getText().toString());
        // The bookingTime 2099-01-02 10:00:00 is shown as 2099.01.02.
        assertEquals("2099.01.02", ((TextView) detail.findViewById(R.id.ll_date).findViewById(R.id.tv_date)).getText().toString()); // in its 日期 row
        ((android.widget.EditText) detail.findViewById(R.id.et_contactPhone)).setText("13700008888");
        Finger.tap(detail.findViewById(R.id.btn_submit));
        // Finishing is the only sign the confirm call returned. The backend is read only after it.
        until(detail::isFinishing);

        JSONObject query = new JSONObject();
        query.put("bookingBillId", id);
        JSONObject confirmed = post("/booking/queryDetail", query);
        assertEquals("1", confirmed.getString("bookingBillState"));
        assertEquals("13700008888", confirmed.getString("contactPhone"));
    }

    @Test
    public void aDayWhoseServiceHasReachedItsAlarmNumberShowsTheBellOnThePendingList() throws Exception {
        // alarmNum 1 for service type 1 means that the single booking on 2099-01-03 below already
        // reaches the alarm number for that day.
        post("/booking/saveOrUpdateSetting", JSON.parseObject("{\"bookingSettingServices\":[{\"bookingServiceType\":\"1\",\"alarmNum\":\"1\"}]}"));
        fromCustomer("booking", "bookingBillId", "{\"bookingBillState\":\"0\",\"carNumber\":\"京C44444\",\"contactPhone\":\"13900004445\","
                + "\"bookingTime\":\"2099-01-03 10:00:00\",\"bookingServices\":[\"1\"]}");

        BookingListManagerAct lists = toBeConfirmed();
        ListView pending = pending(lists);
        // The bell is shown only once the alarm count has loaded, so it is waited for rather than
        // checked at once.
        until(() -> DispatchJobsTest.row(pending, 0).findViewById(R.id.date_alarm).getVisibility() == View.VISIBLE);
        Finger.tap(DispatchJobsTest.row(pending, 0).findViewById(R.id.date_alarm));
        // Tapping the bell opens the booking switch settings.
        assertEquals(BookingSwitchSettingAct.class.getName(), shadowOf(lists).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCustomersRescueCallIsListedAndOnceRescuedMovesToTheHistory() throws Exception {
        // Committed at 08:30, before the 09:00 call below. The list is expected to show this one
        // at index 1.
        String rescued = fromCustomer("rescue", "rescueId", "{\"rescueState\":\"0\",\"carNumber\":\"沪R11111\",\"contactPhone\":\"13900005555\","
                + "\"commitTime\":\"2026-01-05 08:30:00\",\"type\":\"爆胎\",\"position\":{\"desc\":\"沪宁高速32公里\",\"latitude\":31.3,\"longitude\":121.2}}");
        fromCustomer("rescue", "rescueId", "{\"rescueState\":\"0\",\"carNumber\":\"沪R22222\",\"contactPhone\":\"13900006666\","
                + "\"commitTime\":\"2026-01-05 09:00:00\",\"type\":\"没电\",\"position\":{\"desc\":\"人民广场\"}}");

        // the workbench tile opens the rescue list by its class name
        RescueManagerListAct rescues = Robolectric.buildActivity(RescueManagerListAct.class, new Intent(caller, RescueManagerListAct.class)).setup().get();
        ListView list = rows(rescues.getWindow().getDecorView(), R.id.lv_rescues);
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        View row = DispatchJobsTest.row(list, 1);
        assertEquals("沪R11111", ((TextView) row.findViewById(R.id.top_plateNumber)).getText().toString());
        assertEquals("沪宁高速32公里", ((TextView) row.findViewById(R.id.top_position)).getText().toString());
        // Finishing the rescue removes it from the open list, so the count drops from 2 to 1.
        Finger.tap(row.findViewById(R.id.top_finish));
        until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        JSONObject query = new JSONObject();
        query.put("listHistory", true);
        // The history query must hold the finished call as its first row.
        assertEquals(rescued, post("/rescue/list", query).getJSONArray("rows").getJSONObject(0).getString("rescueId"));

        // The 历史 tab opens RescueListHistoryAct, read from the next started Intent.
        Finger.tap(DispatchJobsTest.withText(rescues.getWindow().getDecorView(), R.id.txt_text, "历史"));
        Intent next = shadowOf(rescues).getNextStartedActivity();
        assertEquals(RescueListHistoryAct.class.getName(), next.getComponent().getClassName());
        RescueListHistoryAct history = Robolectric.buildActivity(RescueListHistoryAct.class, next).setup().get();
        ListView done = rows(history.getWindow().getDecorView(), R.id.list);
        assertEquals(1, done.getAdapter().getCount() - done.getHeaderViewsCount() - done.getFooterViewsCount());
        View doneRow = DispatchJobsTest.row(done, 0);
        assertEquals("沪R11111", ((TextView) doneRow.findViewById(R.id.car_number_tx)).getText().toString());
        assertEquals("已完成", ((TextView) doneRow.findViewById(R.id.car_type_tx)).getText().toString());
        assertEquals("张三", ((TextView) doneRow.findViewById(R.id.operator_tx)).getText().toString());
    }

    @Test
    public void aRescueCallConfirmedAsUnnecessaryLeavesTheListAndIsKeptAsSuch() throws Exception {
        String id = fromCustomer("rescue", "rescueId", "{\"rescueState\":\"0\",\"carNumber\":\"沪R33333\",\"contactPhone\":\"13900007777\","
                + "\"commitTime\":\"2026-01-05 10:00:00\",\"type\":\"熄火\"}");

        RescueManagerListAct rescues = Robolectric.buildActivity(RescueManagerListAct.class, new Intent(caller, RescueManagerListAct.class)).setup().get();
        ListView list = rows(rescues.getWindow().getDecorView(), R.id.lv_rescues);
        // Cancelling asks for confirmation in a dialog whose title carries the plate number.
        Finger.tap(DispatchJobsTest.row(list, 0).findViewById(R.id.top_cancel));
        android.app.Dialog ask = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("无须救援沪R33333?", ((TextView) ask.findViewById(R.id.dialog_title)).getText().toString());
        Finger.tap(ask.findViewById(R.id.confirm_yes));
        // With the only call gone, the empty view is the sign that the list has reloaded.
        until(() -> rescues.findViewById(R.id.ll_emptyView).getVisibility() == View.VISIBLE);

        JSONObject query = new JSONObject();
        query.put("listHistory", true);
        JSONObject kept = post("/rescue/list", query).getJSONArray("rows").getJSONObject(0);
        assertEquals(id, kept.getString("rescueId"));
        // Kept in history with state "2", unlike the finished call of the test above.
        assertEquals("2", kept.getString("rescueState"));
    }

    @Test
    public void pullingUpAtTheEndOfTheRescueListAddsTheNextPageOnce() throws Exception {
        // i runs from 10 to 20, giving 11 calls with times 10:10 to 10:20 and plates ending in 10
        // to 20.
        for (int i = 10; i <= 20; i++) {
            fromCustomer("rescue", "rescueId", "{\"rescueState\":\"0\",\"carNumber\":\"沪S111" + i + "\",\"commitTime\":\"2026-01-05 10:" + i + ":00\"}");
        }

        RescueManagerListAct rescues = Robolectric.buildActivity(RescueManagerListAct.class, new Intent(caller, RescueManagerListAct.class)).setup().get();
        PullToRefreshListView pull = rescues.findViewById(R.id.lv_rescues);
        ListView list = rows(rescues.getWindow().getDecorView(), R.id.lv_rescues);
        // The first page holds 10 of the 11 calls.
        assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // the user pulls up at the end of the list and lets go (the gesture itself: PullToRefreshListViewTest)
        pull.setState(com.jalvonex.supercarstore.view.PullToRefreshBase.State.REFRESHING);
        // Waits for refreshing to end with more than 10 rows. Exactly 11 then means the next page
        // was added once and not appended twice.
        until(() -> !pull.isRefreshing() && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 10);

        assertEquals(11, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
