/*
 * Drives the screens that show what comes to the store from outside the app: a join request
 * waiting for approval, system messages and announcements from the operator, and a coupon given to
 * a client. Outside data is either put into the test server's backend with fromOutside for the
 * signed-in company or posted through the calls the app's screens make. Each screen is then built
 * from the intent ActivityNavigator produces via navigate. Loads run in the background, so every
 * check waits with until before reading views. A workbench opened by a test is kept in home so
 * teardown can close it before the store stops.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.navigate;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.post;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.WebDetail;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs N (approving a request to join the store), B (the operator's system announcements on the
 * workbench notice bar and their list) and F (a coupon given to a client, on his detail and its own).
 */
@RunWith(RobolectricTestRunner.class)
public class NoticesAndApprovalsJobsTest {
    private SignedInStore store;
    /**
     * Set only by the tests that open IndexAct, and reassigned when a test opens it a second time.
     * Null means there is no workbench to close.
     */
    private ActivityController<IndexAct> home;

    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
    }

    @After
    public void stop() {
        // The workbench is paused, stopped and destroyed in that order before the store it was
        // built against is stopped.
        if (home != null) {
            home.pause().stop().destroy();
        }
        store.stop();
    }

    @Test
    public void theLatestSystemMessagesShowWhatTheOperatorSent() throws Exception {
        JSONObject message = JSONObject.parseObject("{\"subject\":\"春节放假通知\",\"content\":\"客服2月1日至7日休息\",\"type\":1}");
        // The message goes into the backend for the signed-in company. The list screen must then
        // show its subject and content unchanged.
        store.server.backend.fromOutside(store.user.curCompany.companyId, "message", "msgId", message);
        SystemMessageAct messages = WorkbenchTileScreensTest.tile("系统消息", SystemMessageAct.class);
        // lv_message is a pull-to-refresh wrapper; the rows live in the ListView that
        // getRefreshableView returns.
        ListView list = ((com.jalvonex.supercarstore.view.PullToRefreshListView) messages.findViewById(R.id.lv_message)).getRefreshableView();
        View row = WorkbenchTileScreensTest.row(list, 0);
        assertEquals("春节放假通知", ((TextView) row.findViewById(R.id.tv_subject)).getText().toString());
        assertEquals("客服2月1日至7日休息", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void aJoinRequestShowsForApprovalAndApprovingItMakesHimAnEmployeeShownAmongTheApproved() throws Exception {
        // posted as PhoneRegisterFragment posts it (ChainAndFinanceMoreJobsTest drives that screen)
        post("/user/joinCompanyV6_4_0", JSONObject.parseObject("{\"phone\":\"13900000021\",\"password\":\"123456\"}"));
        final Activity approvals = Robolectric.buildActivity(InviteApprovalAct.class, navigate(ActivityNavigator::openInviteApproval)).setup().get();
        final ListView rows = approvals.findViewById(R.id.main_listview);
        // The request posted above must be the only one pending, so the wait asks for exactly one
        // row, not just a filled list.
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        View row = WorkbenchTileScreensTest.row(rows, 0);
        // The applicant's phone is shown in the row's tv_date view.
        assertEquals("13900000021", ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
        // Approving takes the row's tv_cancel and then confirm_yes in the dialog it opens. After
        // that the screen starts the new employee's detail, and its list becomes empty.
        Finger.tap(row.findViewById(R.id.tv_cancel));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        // The server's answer arrives later, so this polls with peek, which leaves the started
        // intent in place for the next line to take.
        until(() -> shadowOf(approvals).peekNextStartedActivity() != null);
        Intent detail = shadowOf(approvals).getNextStartedActivity();
        assertEquals(UserDeailAct.class.getName(), detail.getComponent().getClassName());
        final View empty = approvals.findViewById(R.id.emptyLinear);
        until(() -> empty.getVisibility() == View.VISIBLE);

        // The new employee is looked up on the server by phone. The detail must have been opened
        // with his userId, and his userState must read "0".
        JSONObject staff = staffWithPhone("13900000021");
        assertEquals(staff.getString("userId"), detail.getStringExtra("userId"));
        assertEquals("0", staff.getString("userState"));

        // he now shows among the approved (同意), and his row opens the approval's detail
        final Activity agreed = Robolectric.buildActivity(InviteAgreeAct.class, navigate(ActivityNavigator::openInviteAgree)).setup().get();
        // The first row of the approved list is expected to be his, as his is the only approval
        // this test makes.
        ListView approved = agreed.findViewById(R.id.lv_items);
        Finger.tap(WorkbenchTileScreensTest.row(approved, 0));
        InviteApplyDetailAct approval = DispatchJobsTest.follow(agreed, InviteApplyDetailAct.class);
        WorkbenchTileScreensTest.shown(approval, R.id.state_textview, "审核通过");
        assertEquals("13900000021", ((TextView) approval.findViewById(R.id.phone_textview)).getText().toString());
        assertEquals("张三", ((TextView) approval.findViewById(R.id.approval_user_textview)).getText().toString());
    }

    @Test
    public void anAnnouncementFromTheOperatorShowsOnTheNoticeBarAndItsListOpensIt() throws Exception {
        // This announcement carries a linkUrl and isNoticeNow "1". The bar must show its content,
        // and its row in the list must open the link.
        JSONObject notice = JSONObject.parseObject("{\"content\":\"12月20日凌晨系统升级\",\"linkUrl\":\"http://127.0.0.1/notice/1\","
                + "\"noticeDate\":\"2026-12-16 08:00:00\",\"isNoticeNow\":\"1\"}");
        store.server.backend.fromOutside(store.user.curCompany.companyId, "notification", "notificationId", notice);
        home = Robolectric.buildActivity(IndexAct.class, new Intent(RuntimeEnvironment.getApplication(), IndexAct.class)).setup();
        final TextView bar = home.get().findViewById(R.id.tv_notification);
        // The bar is filled only after the workbench's requests come back, so its text is polled.
        until(() -> "12月20日凌晨系统升级".equals(bar.getText().toString()));
        Finger.tap(home.get().findViewById(R.id.ll_notification));
        Intent more = shadowOf(home.get()).getNextStartedActivity();
        // The workbench may start other activities while it sets up, so started intents are
        // drained until the announcement list's intent turns up.
        while (!ListMoreSystemNotificationAct.class.getName().equals(more.getComponent().getClassName())) {
            more = shadowOf(home.get()).getNextStartedActivity();
        }
        Activity list = Robolectric.buildActivity(ListMoreSystemNotificationAct.class, more).setup().get();
        // firstList digs the ListView out of the list_notice layout.
        final ListView rows = EmployeeRoleJobsTest.firstList(list.findViewById(R.id.list_notice));
        // A ListView's adapter counts headers and footers too, so a real row exists only when the
        // count exceeds their sum. For example, one header, one footer and one notice give three,
        // which is more than two.
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        View row = WorkbenchTileScreensTest.row(rows, 0);
        assertEquals("12月20日凌晨系统升级", ((TextView) row.findViewById(R.id.notice_text)).getText().toString());
        Finger.tap(row.findViewById(R.id.layout));
        Intent page = shadowOf(list).getNextStartedActivity();
        assertEquals(CommonWebViewAct.class.getName(), page.getComponent().getClassName());
        // The web page is opened with a WebDetail whose detailURL is the announcement's linkUrl.
        assertEquals("http://127.0.0.1/notice/1", ((WebDetail) page.getSerializableExtra("WebDetail")).detailURL);
    }

    @Test
    public void anAnnouncementClosedOnTheWorkbenchLeavesNoNoticeBarWhenHomeOpensAgain() throws Exception {
        JSONObject notice = JSONObject.parseObject("{\"content\":\"12月20日凌晨系统升级\",\"noticeDate\":\"2026-12-16 08:00:00\",\"isNoticeNow\":\"1\"}");
        store.server.backend.fromOutside(store.user.curCompany.companyId, "notification", "notificationId", notice);
        home = Robolectric.buildActivity(IndexAct.class, new Intent(RuntimeEnvironment.getApplication(), IndexAct.class)).setup();
        final TextView bar = home.get().findViewById(R.id.tv_notification);
        until(() -> "12月20日凌晨系统升级".equals(bar.getText().toString()) && bar.isShown());
        // The bar is closed and this workbench destroyed, so for the second workbench to keep the
        // bar hidden, the close must outlive the activity.
        Finger.tap(home.get().findViewById(R.id.iv_close));
        home.pause().stop().destroy();

        home = Robolectric.buildActivity(IndexAct.class, new Intent(RuntimeEnvironment.getApplication(), IndexAct.class)).setup();
        final android.widget.GridView tiles = home.get().findViewById(R.id.gridView);
        // Settled tasks and a filled tile grid show the workbench has finished loading. A hidden
        // bar then means no announcement is shown, not that it hasn't loaded yet.
        until(() -> SignedInStore.tasksSettled() && tiles.getChildCount() > 0);
        assertEquals(false, home.get().findViewById(R.id.ll_notification).isShown());
    }

    @Test
    public void withNoAnnouncementToShowNowTheWorkbenchHasNoNoticeBar() throws Exception {
        // Unlike the announcements above, this one has isNoticeNow "0" and no linkUrl. The
        // workbench must show no bar for it.
        JSONObject past = JSONObject.parseObject("{\"content\":\"11月1日系统升级\",\"noticeDate\":\"2026-10-30 08:00:00\",\"isNoticeNow\":\"0\"}");
        store.server.backend.fromOutside(store.user.curCompany.companyId, "notification", "notificationId", past);
        home = Robolectric.buildActivity(IndexAct.class, new Intent(RuntimeEnvironment.getApplication(), IndexAct.class)).setup();
        final android.widget.GridView tiles = home.get().findViewById(R.id.gridView);
        until(() -> SignedInStore.tasksSettled() && tiles.getChildCount() > 0);
        assertEquals(false, home.get().findViewById(R.id.ll_notification).isShown());
    }

    @Test
    public void aCouponGivenToAClientShowsOnHisDetailAndOpensItsOwnDetail() throws Exception {
        final String clientId = post("/client/addV9_1_0", JSONObject.parseObject("{\"clientName\":\"郑十二\",\"clientPhone\":\"13112345679\"}"))
                .getString("clientId");
        JSONObject coupon = JSONObject.parseObject("{\"couponName\":\"洗车抵用券\",\"token\":\"30.00\",\"obtainedDate\":\"2026-12-01 00:00:00\","
                + "\"expiredDate\":\"2027-01-31 23:59:59\",\"remark\":\"仅限普通洗车\"}");
        // clientId ties the coupon to the client just created, so his detail is where it must
        // show.
        coupon.put("clientId", clientId);
        store.server.backend.fromOutside(store.user.curCompany.companyId, "clientCoupon", "clientCouponId", coupon);
        final Activity detail = Robolectric.buildActivity(ClientDetailAct2.class,
                navigate(a -> ActivityNavigator.openClientDetailById(a, clientId))).setup().get();
        final android.view.ViewGroup coupons = detail.findViewById(R.id.coupon_container);
        until(() -> SignedInStore.tasksSettled() && coupons.getChildCount() > 0 && coupons.isShown()); // the detail may load twice
        // Views in the coupon row are found by the layout's ids as they stand, such as
        // client_name_2 and select_store_room_location_act_id.
        assertEquals("洗车抵用券", ((TextView) coupons.findViewById(R.id.client_name_2)).getText().toString());
        Finger.tap(coupons.findViewById(R.id.select_store_room_location_act_id));
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ClientCouponDetailAct.class.getName(), next.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(ClientCouponDetailAct.class, next).setup().get();
        final TextView name = shown.findViewById(R.id.coupon_name);
        until(() -> "洗车抵用券".equals(name.getText().toString()));
        // The token "30.00" is shown as "30". The validity joins the dates of obtainedDate and
        // expiredDate as yyyy.MM.dd with a hyphen, dropping the times.
        assertEquals("30", ((TextView) shown.findViewById(R.id.token)).getText().toString());
        assertEquals("有效期：2026.12.01-2027.01.31", ((TextView) shown.findViewById(R.id.validity)).getText().toString());
        assertEquals("仅限普通洗车", ((TextView) shown.findViewById(R.id.remark)).getText().toString());
    }

    /**
     * Searches all staff from /user/queryAllV6_2_0 and returns the first one whose phone matches.
     * With no match it throws an AssertionError naming the phone, which fails the calling test. It
     * is package-visible so other tests can use it.
     */
    static JSONObject staffWithPhone(String phone) {
        JSONArray staff = EmployeeRoleJobsTest.list("/user/queryAllV6_2_0", new JSONObject());
        for (int i = 0; i < staff.size(); i++) {
            if (phone.equals(staff.getJSONObject(i).getString("phone"))) {
                return staff.getJSONObject(i);
            }
        }
        throw new AssertionError(phone);
    }
}
