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
    private SignedInStore store;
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
        return store.server.backend.fromOutside(store.user.curCompany.companyId, kind, idField, JSON.parseObject(json)).getString(idField);
    }

    private static ListView rows(View root, int id) throws Exception {
        ListView list = ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return list;
    }

    private static View row(ListView list, int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    @Test
    public void aCustomersPendingBookingIsConfirmedFromItsDetail() throws Exception {
        String id = fromCustomer("booking", "bookingBillId", "{\"bookingBillState\":\"0\",\"carNumber\":\"京C33333\","
                + "\"contactPhone\":\"13900004444\",\"bookingTime\":\"2099-01-02 10:00:00\",\"contactRemark\":\"下雨天也来\","
                + "\"bookingServices\":[\"1\"],\"bookingServiceTypes\":\"维修\",\"bookingServiceTypeOptions\":[{\"value\":\"1\",\"desc\":\"维修\"}]}");

        BookingManagerAct calendar = Robolectric.buildActivity(BookingManagerAct.class, new Intent(caller, BookingManagerAct.class)).setup().get();
        calendar.findViewById(R.id.view_image).performClick();
        BookingListManagerAct lists = Robolectric.buildActivity(BookingListManagerAct.class, shadowOf(calendar).getNextStartedActivity()).setup().get();
        BookingTabsFragment tabs = null;
        for (android.support.v4.app.Fragment f : lists.getSupportFragmentManager().getFragments()) {
            tabs = f instanceof BookingTabsFragment ? (BookingTabsFragment) f : tabs;
        }
        ListView pending = rows(tabs.toBeConfirmedFragment.getView(), R.id.list_view_2);
        View row = row(pending, 0);
        assertEquals("京C33333", ((TextView) row.findViewById(R.id.car_palte)).getText().toString());
        row.findViewById(R.id.item_layout_2).performClick();
        until(() -> shadowOf(lists).peekNextStartedActivity() != null);
        Intent next = shadowOf(lists).getNextStartedActivity();
        assertEquals(BookingDetailDaiQueRenAct.class.getName(), next.getComponent().getClassName());
        BookingDetailDaiQueRenAct detail = Robolectric.buildActivity(BookingDetailDaiQueRenAct.class, next).setup().get();
        assertEquals("待确认", ((TextView) detail.findViewById(R.id.tv_state)).getText().toString());
        assertEquals("下雨天也来", ((TextView) detail.findViewById(R.id.tv_contactRemark)).getText().toString());
        detail.findViewById(R.id.btn_submit).performClick();
        until(detail::isFinishing);

        JSONObject query = new JSONObject();
        query.put("bookingBillId", id);
        JSONObject confirmed = post("/booking/queryDetail", query);
        assertEquals("1", confirmed.getString("bookingBillState"));
    }
}
