/*
 * Covers the store's wallet recharge, the edition and VIP package screens, the pay result screen
 * and the coupon picker. Paying flows are driven up to the pay panel's button. They are judged by
 * the order the server then holds, read through payments(), and by what the screen shows
 * afterwards. Bought editions and features are set up by marking them bought in the test server's
 * backend rather than by paying. Screens are built from intents that ActivityNavigator produces
 * via navigate, and since many load in the background, checks wait with until, often also for
 * SignedInStore.tasksSettled.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.navigate;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalvonex.supercarstore.R;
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

/** Area P: the store's wallet, editions and online payments; nothing outside is ever paid here. */
@RunWith(RobolectricTestRunner.class)
public class PaymentWalletJobsTest {
    /**
     * The signed-in session; signIn sets it before each test and stop ends it after.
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
     * Lists the store's online payment orders from the "rows" of /onlinePaymentBill/list. Tests
     * use its size to tell whether tapping pay placed an order, and its first entry to read that
     * order.
     */
    static JSONArray payments() {
        JSONObject page = DispatchJobsTest.post("/onlinePaymentBill/list", new JSONObject());
        return page.getJSONArray("rows");
    }

    @Test
    public void walletRechargeCancelledInAlipayLeavesTheOrderUnpaidAndTheBalanceAsItWas() throws Exception {
        // The screen is given "350.00" as its balance, which must still be shown unchanged when
        // the payment is not completed.
        Activity charge = Robolectric.buildActivity(BalanceRechargeAct.class,
                navigate(a -> ActivityNavigator.openBalanceRecharge(a, "350.00"))).setup().get();
        // The 500 preset is picked before charging, so the order's price must read "500".
        Finger.tap(charge.findViewById(R.id.tv_amount_500));
        Finger.tap(charge.findViewById(R.id.tv_charge));
        // The pay panel is a PopupWindow, so it is found through the application's shadow, not
        // among the activity's views.
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Finger.tap(withText(panel.getContentView(), -1, "立即支付"));
        // The order reaches the server only after the request returns, so the wait is for exactly
        // one.
        until(() -> payments().size() == 1);
        // the order's answer, and the payment's cancel that it leads to, have reached the screen
        until(SignedInStore::tasksSettled);

        JSONObject order = payments().getJSONObject(0);
        assertEquals("500", order.getString("price"));
        // The order keeps billStatus "0". No dialog is left showing, and the balance is not
        // raised.
        assertEquals("0", order.getString("billStatus"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("¥350.00", ((TextView) charge.findViewById(R.id.tv_balance)).getText().toString());
    }

    @Test
    public void walletRechargeBelowTheMinimumIsRefusedBeforeAnyOrder() throws Exception {
        Activity charge = Robolectric.buildActivity(BalanceRechargeAct.class,
                navigate(a -> ActivityNavigator.openBalanceRecharge(a, "350.00"))).setup().get();
        ((TextView) charge.findViewById(R.id.ed_amount)).setText("150");
        Finger.tap(charge.findViewById(R.id.tv_charge));
        assertEquals("单次充值最低200元", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertEquals(0, payments().size());
    }

    @Test
    public void editionScreenShowsTheUnboughtEditionAndRefusesToOpenItUnpaid() throws Exception {
        final Activity sell = Robolectric.buildActivity(SellVersionsIntroduceAct.class,
                navigate(ActivityNavigator::openVersionOrIntroduce)).setup().get();
        final TextView version = sell.findViewById(R.id.version_name);
        // The edition name fills in after loading, and a store that bought nothing shows the trial
        // edition.
        until(() -> "试用版".equals(version.getText().toString()));
        Button open = sell.findViewById(R.id.contact_sales_button);
        // The button's label is taken from the title_bill_project_imprest string resource.
        assertEquals(sell.getString(R.string.title_bill_project_imprest), open.getText().toString());
        Finger.tap(open);
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        // With no payment made, confirming ends in a toast saying the feature was not opened. The
        // server's versionInfo then still reads NOT_BOUGHT.
        until(() -> "尚未收到付款，功能未开通".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject state = DispatchJobsTest.post("/feature/queryCurrentFeaturePackageIntroduction", new JSONObject());
        assertEquals("NOT_BOUGHT", state.getJSONObject("versionInfo").getString("usingState"));
    }

    @Test
    public void theEditionsYearlyWayToPayTellsToRenewInANoteClosedByItsOk() throws Exception {
        final Activity sell = Robolectric.buildActivity(SellVersionsIntroduceAct.class,
                navigate(ActivityNavigator::openVersionOrIntroduce)).setup().get();
        final TextView version = sell.findViewById(R.id.version_name);
        until(() -> "试用版".equals(version.getText().toString()));
        // Picking the second way to pay relabels the button. Tapping it then shows a note instead
        // of the confirm dialog seen in the test before.
        Finger.tap(((android.support.v7.widget.RecyclerView) sell.findViewById(R.id.sell_schema_list)).getChildAt(1)); // 按年付费
        Button open = sell.findViewById(R.id.contact_sales_button);
        assertEquals("联系销售立即开通", open.getText().toString());
        Finger.tap(open);
        android.app.Dialog note = ShadowDialog.getLatestDialog();
        assertEquals(sell.getString(R.string.tip_for_renew_content), ((TextView) note.findViewById(R.id.message)).getText().toString());
        // The note is closed by its confirmButton, found by id and text on the dialog's decor
        // view.
        Finger.tap(withText(note.getWindow().getDecorView(), R.id.confirmButton, "确定"));
        assertFalse(note.isShowing());
    }

    @Test
    public void aBoughtEditionShowsItselfAndItsRenewalOffersItsWaysToPay() throws Exception {
        store.server.backend.markFeatureBought(store.user.curCompany.companyId, "VERSION"); // bought by the test's own calls
        store.server.backend.markFeatureBought(store.user.curCompany.companyId, "BOOKING");
        final Activity sell = Robolectric.buildActivity(SellVersionsIntroduceAct.class,
                navigate(ActivityNavigator::openVersionOrIntroduce)).setup().get();
        final TextView version = sell.findViewById(R.id.version_name);
        // Besides the bought edition's name, the wait needs every background task settled before
        // the expiry and feature rows are compared.
        until(() -> "标准版".equals(version.getText().toString()) && SignedInStore.tasksSettled());
        // The expected expiry is the first ten characters of expiredTime with '-' turned to '.',
        // so a value laid out as yyyy-MM-dd HH:mm:ss becomes yyyy.MM.dd.
        String expires = DispatchJobsTest.post("/feature/queryCurrentFeaturePackageIntroduction", new JSONObject())
                .getJSONObject("versionInfo").getString("expiredTime").substring(0, 10).replace('-', '.');
        assertEquals(expires + "到期", ((TextView) sell.findViewById(R.id.version_expired_time)).getText().toString());
        // A bought edition hides the contact sales button.
        assertFalse(sell.findViewById(R.id.contact_sales_button).isShown());
        // The first row of feature_list is the feature marked bought above, shown with the same
        // expiry as the edition.
        View booking = ((android.support.v7.widget.RecyclerView) sell.findViewById(R.id.feature_list)).getChildAt(0);
        assertEquals("预约 有效期：" + expires + "到期", ((TextView) booking.findViewById(R.id.content_text)).getText() + " "
                + ((TextView) booking.findViewById(R.id.tv_expired_time)).getText());
        Finger.tap(withText(sell.getWindow().getDecorView(), R.id.renew_button, "续费"));

        Activity renew = DispatchJobsTest.follow(sell, AppSellVersionsUpgradeAct.class);
        assertEquals("续期", ((TextView) renew.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("标准版", ((TextView) renew.findViewById(R.id.tv_version_name)).getText().toString());
        android.support.v7.widget.RecyclerView ways = renew.findViewById(R.id.recycler_list);
        // Two ways to pay are listed once loaded. The second is the yearly one: it relabels the
        // submit button, and tapping submit then shows the online_sell_msg message.
        until(() -> ways.getChildCount() == 2);
        assertEquals("按年付费", ((TextView) ways.getChildAt(1).findViewById(R.id.tv_sell_name)).getText().toString());
        Finger.tap(ways.getChildAt(1));
        Button submit = renew.findViewById(R.id.btn_submit);
        assertEquals("联系销售立即开通", submit.getText().toString());
        Finger.tap(submit);
        assertEquals(renew.getString(R.string.online_sell_msg), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void theRenewalScreensRechargeLinkOpensTheWalletRecharge() throws Exception {
        store.server.backend.markFeatureBought(store.user.curCompany.companyId, "VERSION"); // bought by the test's own call
        final Activity sell = Robolectric.buildActivity(SellVersionsIntroduceAct.class,
                navigate(ActivityNavigator::openVersionOrIntroduce)).setup().get();
        final TextView version = sell.findViewById(R.id.version_name);
        until(() -> "标准版".equals(version.getText().toString()) && SignedInStore.tasksSettled());
        Finger.tap(withText(sell.getWindow().getDecorView(), R.id.renew_button, "续费"));
        Activity renew = DispatchJobsTest.follow(sell, AppSellVersionsUpgradeAct.class);
        android.support.v7.widget.RecyclerView ways = renew.findViewById(R.id.recycler_list);
        until(() -> ways.getChildCount() == 2);
        Finger.tap(withText(renew.getWindow().getDecorView(), R.id.tv_recharge, "充值"));
        // DispatchJobsTest.follow is the only check here: the renewal screen's recharge link has
        // to lead to BalanceRechargeAct.
        DispatchJobsTest.follow(renew, BalanceRechargeAct.class);
    }

    @Test
    public void payResultOfAnOrderNobodyPaidShowsTheAmountItPaysAndNoPayer() throws Exception {
        // The charge call places an order with payType "5" and price "300" that nobody pays. Its
        // billCode must be ZF followed only by digits.
        final String billCode = DispatchJobsTest.post("/companyWallet/charge",
                JSONObject.parseObject("{\"payType\":\"5\",\"price\":\"300\"}")).getString("billCode");
        assertTrue("the order's own code: " + billCode, billCode.matches("ZF\\d+"));
        Activity result = Robolectric.buildActivity(PayResultAct.class,
                navigate(a -> ActivityNavigator.openPayResult(a, billCode))).setup().get();
        final TextView code = result.findViewById(R.id.bill_code_view);
        until(() -> billCode.equals(code.getText().toString()));
        // The result screen shows the order's amount with two decimals as ¥300.00 and leaves the
        // payer empty, since nobody paid.
        assertEquals("¥300.00", ((TextView) result.findViewById(R.id.paid_amount_view)).getText().toString());
        assertEquals("", ((TextView) result.findViewById(R.id.payer_view)).getText().toString());
    }

    @Test
    public void theVipPageOffersThePackagesTheOperatorSells() throws Exception {
        Activity vip = Robolectric.buildActivity(VipFeaturePackageListAct.class, navigate(ActivityNavigator::openVipFeaturePackageList)).setup().get();
        final TextView left = vip.findViewById(R.id.tv_left_package_name);
        // Package names fill in after loading. The left slot holds the monthly package and the
        // right slot the yearly one, priced 899.00.
        until(() -> left.getText().length() > 0);
        assertEquals("VIP月度套餐", left.getText().toString());
        assertEquals("VIP年度套餐", ((TextView) vip.findViewById(R.id.tv_right_package_name)).getText().toString());
        assertEquals("899.00", ((TextView) vip.findViewById(R.id.tv_right_package_price)).getText().toString());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h720dp") // the Mine tab's rows stand below the fold of the default screen
    public void theVipPagesTableComparesTheStoreWithEachPackageFeatureByFeature() throws Exception {
        Activity index = Robolectric.buildActivity(IndexAct.class, new android.content.Intent(RuntimeEnvironment.getApplication(), IndexAct.class)).setup().get();
        Finger.tap(index.findViewById(R.id.advice_tab_view));
        // A 320 by 720 canvas that each frame below draws the whole window onto, at the 720dp
        // height set for this test.
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 720, android.graphics.Bitmap.Config.ARGB_8888));
        // Each pass advances the main looper by 16 ms and draws the window. Sixty passes give 960
        // ms for the pager to slide to the Mine tab before its row is tapped.
        for (int frame = 0; frame < 60; frame++) { // the pager slides to the tab, frame by frame as the display draws it
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            index.getWindow().getDecorView().draw(screen);
        }
        Finger.tap(index.findViewById(R.id.layout_item_2));
        Activity vip = DispatchJobsTest.follow(index, VipFeaturePackageListAct.class);
        final android.view.ViewGroup features = vip.findViewById(R.id.ll_feature_container);
        final android.support.v7.widget.RecyclerView columns = vip.findViewById(R.id.rv_feature_detail);
        // The table has three columns, the store's trial edition and the two packages, and the
        // wait needs all three laid out.
        until(() -> features.getChildCount() > 0 && columns.getChildCount() == 3);

        StringBuilder rows = new StringBuilder();
        // Child 0 of the feature list is skipped; each row after it names one feature. The
        // expected text ends in a space because every name is followed by one.
        for (int i = 1; i < features.getChildCount(); i++) {
            rows.append(((TextView) features.getChildAt(i).findViewById(R.id.tv_desc)).getText()).append(' ');
        }
        assertEquals("预约 提醒 紧急救援 绩效 派工 ", rows.toString());
        StringBuilder ticks = new StringBuilder();
        for (int j = 0; j < 3; j++) {
            // Each column's cells line up with the feature rows, its first cell with the first
            // feature after child 0.
            android.view.ViewGroup cells = columns.getChildAt(j).findViewById(R.id.ll_item_container);
            ticks.append(((TextView) columns.getChildAt(j).findViewById(R.id.tv_name)).getText()).append(':');
            for (int i = 0; i < cells.getChildCount(); i++) {
                android.widget.ImageView tick = cells.getChildAt(i).findViewById(R.id.iv_image);
                // A cell counts as ticked only if its image was created from vip_purchase_icon3;
                // any other drawable gives "-".
                ticks.append(shadowOf(tick.getDrawable()).getCreatedFromResId() == R.drawable.vip_purchase_icon3 ? "✓" : "-");
            }
            ticks.append(' ');
        }
        // Read against the row order above, the trial covers none of the five features. The
        // monthly package covers the first three, and the yearly package covers all five.
        assertEquals("试用版:----- VIP月度套餐:✓✓✓-- VIP年度套餐:✓✓✓✓✓ ", ticks.toString());
    }

    @Test
    public void theVipPagesTableStandsEachFeatureBesideItsTicksOnAPhonesScreen() throws Exception {
        Activity vip = Robolectric.buildActivity(VipFeaturePackageListAct.class, navigate(ActivityNavigator::openVipFeaturePackageList)).setup().get();
        final android.view.ViewGroup features = vip.findViewById(R.id.ll_feature_container);
        final android.support.v7.widget.RecyclerView columns = vip.findViewById(R.id.rv_feature_detail);
        // More than one child means at least one feature row besides child 0.
        until(() -> features.getChildCount() > 1 && columns.getChildCount() == 3);
        for (int i = 1; i < features.getChildCount(); i++) { // under the 会员功能 heading, a feature a row
            View name = features.getChildAt(i).findViewById(R.id.tv_desc);
            int[] at = new int[2];
            name.getLocationOnScreen(at);
            assertTrue(((TextView) name).getText() + " has a height", name.getHeight() > 0);
            for (int j = 0; j < 3; j++) {
                // Cells have no heading of their own, so feature row i is matched with cell i - 1
                // of each column.
                View tick = ((android.view.ViewGroup) columns.getChildAt(j).findViewById(R.id.ll_item_container)).getChildAt(i - 1);
                int[] cell = new int[2];
                tick.getLocationOnScreen(cell);
                // A feature and its tick must share the same top on screen, and the tick must lie
                // to the right of the name.
                assertEquals(((TextView) name).getText() + " beside its tick", at[1], cell[1]);
                assertTrue(at[0] < cell[0]);
            }
        }
    }

    @Test
    public void aVipPackageLeftUnpaidInAlipayIsOrderedAtThePackagesPrice() throws Exception {
        Activity vip = Robolectric.buildActivity(VipFeaturePackageListAct.class, navigate(ActivityNavigator::openVipFeaturePackageList)).setup().get();
        final TextView right = vip.findViewById(R.id.tv_right_package_name);
        until(() -> right.getText().length() > 0);
        // ll_right_root picks the right-hand yearly package before buying, so the order must carry
        // its name and its 899.00 price.
        Finger.tap(vip.findViewById(R.id.ll_right_root));
        Finger.tap(vip.findViewById(R.id.tv_buy));
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Finger.tap(withText(panel.getContentView(), -1, "立即支付"));
        until(() -> payments().size() == 1);
        // Waiting for tasks to settle lets everything that follows the order finish before the
        // order is read.
        until(SignedInStore::tasksSettled);

        JSONObject order = payments().getJSONObject(0);
        assertEquals("VIP年度套餐 ¥899.00", order.getString("goodsName") + " ¥" + order.getString("price"));
        // As with the wallet recharge, the order keeps billStatus "0".
        assertEquals("0", order.getString("billStatus"));
    }

    @Test
    public void vipFeatureScreenShowsNothingBought() throws Exception {
        Activity vip = Robolectric.buildActivity(VipFeatureDetailAct.class, navigate(ActivityNavigator::openVipFeatureDetail)).setup().get();
        final TextView count = vip.findViewById(R.id.tv_purchased_count);
        // With nothing bought, the count reads 0 and the empty view shows. No toast is raised, so
        // an empty result is not treated as an error.
        until(() -> "已购买（0）".equals(count.getText().toString()));
        assertEquals(View.VISIBLE, vip.findViewById(R.id.ll_empty).getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aFeatureTheStoreBoughtIsCountedOnTheVipPageAndListedWithItsExpiry() throws Exception {
        store.server.backend.markFeatureBought(store.user.curCompany.companyId, "BOOKING"); // bought by the test's own call
        Activity offer = Robolectric.buildActivity(VipFeaturePackageListAct.class, navigate(ActivityNavigator::openVipFeaturePackageList)).setup().get();
        final TextView bought = offer.findViewById(R.id.tv_purchased);
        // The VIP page must count the one bought feature before its detail is opened from
        // tv_purchased_detail.
        until(() -> "已购买增值服务（1）".equals(bought.getText().toString()));
        Finger.tap(offer.findViewById(R.id.tv_purchased_detail));
        Activity vip = DispatchJobsTest.follow(offer, VipFeatureDetailAct.class);
        final TextView count = vip.findViewById(R.id.tv_purchased_count);
        until(() -> "已购买（1）".equals(count.getText().toString()));
        View row = WorkbenchTileScreensTest.row(vip.findViewById(R.id.lv_customs), 0);
        // The expected expiry comes from the server's own using state for BOOKING, cut to
        // yyyy.MM.dd as on the edition screen.
        String expires = DispatchJobsTest.post("/feature/queryFeatureUsingState", new JSONObject().fluentPut("feature", "BOOKING"))
                .getString("expiredTime").substring(0, 10).replace('-', '.');
        assertEquals("预约 " + expires + "到期", ((TextView) row.findViewById(R.id.tv_service_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.tv_expiration_time)).getText());
    }

    /** Hears what the coupon screen hands to the payment it was opened from. */
    public static class CouponHeard {
        /**
         * Every EventMessage posted on the default EventBus while this listener is registered is
         * appended here, in the order it arrives.
         */
        public final java.util.List<com.jalvonex.supercarstore.model.EventMessage> heard = new java.util.ArrayList<com.jalvonex.supercarstore.model.EventMessage>();

        @de.greenrobot.event.Subscribe
        public void onEvent(com.jalvonex.supercarstore.model.EventMessage message) {
            heard.add(message);
        }
    }

    /**
     * Builds a coupon worth "20.00" that expires daysLeft days from now, written as yyyy/MM/dd.
     * The day count is multiplied by a long because, at int width, 30 days would be 2,592,000,000
     * ms, past the int limit of 2,147,483,647.
     */
    static com.jalvonex.supercarstore.model.Coupon coupon(String id, String name, int daysLeft) {
        com.jalvonex.supercarstore.model.Coupon c = new com.jalvonex.supercarstore.model.Coupon();
        c.clientCouponId = id;
        c.couponName = name;
        c.token = "20.00";
        c.expiredDate = new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date(System.currentTimeMillis() + daysLeft * 86400000L));
        return c;
    }

    @Test
    public void couponScreenMarksCouponsNearExpiryAndHandsOnTheOnePicked() throws Exception {
        final com.jalvonex.supercarstore.model.CouponAndPayTypeResult offer = new com.jalvonex.supercarstore.model.CouponAndPayTypeResult();
        offer.coupons = new java.util.ArrayList<com.jalvonex.supercarstore.model.Coupon>(java.util.Arrays.asList(
                coupon("1", "洗车券", 30), coupon("2", "保养券", 3)));
        Activity coupons = Robolectric.buildActivity(CouponListAct.class, navigate(a -> ActivityNavigator.openCouponList(a, offer, null))).setup().get();
        android.widget.ListView rows = coupons.findViewById(R.id.lv_coupon);
        assertEquals(View.GONE, WorkbenchTileScreensTest.row(rows, 0).findViewById(R.id.tv_status).getVisibility());
        assertEquals("即将过期", ((TextView) WorkbenchTileScreensTest.row(rows, 1).findViewById(R.id.tv_status)).getText().toString());
        CouponHeard listener = new CouponHeard();
        // The listener is registered only around the taps and removed in finally, so a failed tap
        // cannot leave it on the shared default bus for later tests.
        de.greenrobot.event.EventBus.getDefault().register(listener);
        try {
            Finger.tap(WorkbenchTileScreensTest.row(rows, 1).findViewById(R.id.ll_layout));
            Finger.tap(coupons.findViewById(R.id.button_confirm));
        } finally {
            de.greenrobot.event.EventBus.getDefault().unregister(listener);
        }
        // Tapping the second row and confirming posts set_pay_coupon_action carrying that coupon
        // under "Coupon", and the screen finishes.
        assertEquals("set_pay_coupon_action", listener.heard.get(0).getAction());
        assertEquals("保养券", ((com.jalvonex.supercarstore.model.Coupon) listener.heard.get(0).getObject("Coupon")).couponName);
        assertTrue(coupons.isFinishing());
    }

    @Test
    public void currentEditionScreenShowsTheTrialAndItsFeatures() throws Exception {
        // VersionInfoAct is built directly, with no intent.
        Activity edition = Robolectric.buildActivity(VersionInfoAct.class).setup().get();
        final TextView version = edition.findViewById(R.id.feature_version);
        until(() -> "试用版".equals(version.getText().toString()));
        assertEquals("测试车店", ((TextView) edition.findViewById(R.id.company_name)).getText().toString());
        assertTrue(((TextView) edition.findViewById(R.id.expired_time)).getText().toString().startsWith("到期时间 "));
        // The screen must list exactly as many features as the server's featureList holds.
        int features = DispatchJobsTest.post("/feature/queryAllFeatureUsingStateV4_2_0", new JSONObject()).getJSONArray("featureList").size();
        assertEquals(features, ((android.widget.ListView) edition.findViewById(R.id.feature_list)).getAdapter().getCount());
    }
}
