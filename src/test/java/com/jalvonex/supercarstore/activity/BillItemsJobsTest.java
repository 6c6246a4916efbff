/*
 * Drives bill and car-wash screens under Robolectric against a test store that is signed in afresh
 * for each test. Tests seed data with post calls to the store's endpoints and build each screen
 * from an intent made through navigate and ActivityNavigator. They tap through the screens with
 * Finger and check both the views and what the backend then holds. Screens load asynchronously, so
 * views are read only after until has seen a condition, often SignedInStore.tasksSettled. The
 * helpers washCheckout, cardsFiftyPicked and reverse build the shared paths to a car-wash
 * checkout, to a card part picked on it, and to a submitted reversal.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.navigate;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.post;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Area C: a bill's goods and services added from its pickers, a settled bill reversed, the car-wash quick bill. */
@RunWith(RobolectricTestRunner.class)
public class BillItemsJobsTest {
    /**
     * The signed-in store for the running test; its server.backend gives tests direct access to
     * the backend (markFeatureBought, fromOutside), and its user gives the signed-in company.
     */
    private SignedInStore store;

    @Before
    public void signIn() throws Exception {
        // Runs before every test, so each test starts from a newly started store.
        store = SignedInStore.start();
    }

    @After
    public void stop() {
        // JUnit runs @After even when the test fails, so the store is stopped after every test.
        store.stop();
    }

    @Test
    public void addsAServiceFromTheServicePickerToTheBill() throws Exception {
        // Seeds an active 洗车 service at ¥30, which the picker below must show as its first row.
        post("/service/add", JSON.parseObject("{\"name\":\"洗车\",\"price\":\"30\",\"isActive\":true}"));
        // The bill comes back as JSON and is turned into BillDetailResult through its JSON text,
        // because the navigator and the car id lookup below take the model type.
        final BillDetailResult bill = JSON.parseObject(DispatchJobsTest.openBill("沪A12345", "换机油").toJSONString(), BillDetailResult.class);
        final Activity items = Robolectric.buildActivity(ReceptionRecordDetailGoodsServiceListAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetailGoodsService(a, bill, true))).setup().get();
        // The total view is looked up by its raw numeric resource id; it starts at the bill's
        // opening 120.00.
        final TextView total = items.findViewById(2131299311);
        // The bill's own items are awaited before the picker opens, so the later 150.00 can be
        // laid to the added service alone.
        until(() -> "120.00".contentEquals(total.getText()));
        // A bill with no car passes an empty car id instead of failing on the null car.
        final Activity picker = Robolectric.buildActivity(ReceptionAddServiceAct.class,
                navigate(a -> ActivityNavigator.openReceptionAddService(a, "", 1, bill.car == null ? "" : bill.car.carId, null))).setup().get();
        until(() -> picker.findViewById(R.id.lv_service) != null); // the tabs come after the car's bill query answers
        final ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) picker.findViewById(R.id.lv_service)).getRefreshableView();
        View row = DispatchJobsTest.row(rows, 0);
        assertEquals("洗车", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // Ticks the service's add button, then confirms through the view held in the
        // fl_slot_second slot.
        Finger.tap(row.findViewById(R.id.iv_add));
        Finger.tap(((ViewGroup) picker.findViewById(R.id.fl_slot_second)).getChildAt(0));
        // 120.00 plus the ¥30 洗车 gives 150.00; it is read on the items screen built earlier, which
        // is not rebuilt.
        until(() -> "150.00".contentEquals(total.getText()));
    }

    @Test
    public void theServicePickersRowsShowNoBareDiscountLabel() throws Exception {
        post("/service/add", JSON.parseObject("{\"name\":\"洗车\",\"price\":\"30\",\"isActive\":true}"));
        final BillDetailResult bill = JSON.parseObject(DispatchJobsTest.openBill("沪A12345", "换机油").toJSONString(), BillDetailResult.class);
        final Activity picker = Robolectric.buildActivity(ReceptionAddServiceAct.class,
                navigate(a -> ActivityNavigator.openReceptionAddService(a, "", 1, bill.car == null ? "" : bill.car.carId, null))).setup().get();
        // The list only exists once the car's bill query has answered, so it is awaited before its
        // first row is read.
        until(() -> picker.findViewById(R.id.lv_service) != null);
        View row = DispatchJobsTest.row(((com.jalvonex.supercarstore.view.PullToRefreshListView) picker.findViewById(R.id.lv_service)).getRefreshableView(), 0);
        // isShown is false when the view or any of its ancestors is not visible, so the check
        // below passes whichever of the two is hidden.
        assertEquals("洗车", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertFalse(row.findViewById(R.id.tv_discount).isShown()); // it stands in ll_discount, which the list hides
    }

    @Test
    public void aSettledBillsItemsOfferNeitherAddingAServiceNorSettling() throws Exception {
        final String billId = DispatchJobsTest.openBill("沪A12345", "换机油").getString("billId");
        // Settles the bill in the backend with one payType 0 line of ¥120, so the items screen
        // opens on a bill that is already paid.
        post("/bill/checkV6_3_0", new JSONObject().fluentPut("billId", billId)
                .fluentPut("billCheckDetails", JSONArray.parseArray("[{\"price\":\"120\",\"payType\":\"0\"}]")));
        // The bill is fetched again after settling, so the model given to the screen carries the
        // settled state and not the one openBill returned.
        final BillDetailResult bill = JSON.parseObject(post("/bill/detailV7_1_0",
                new JSONObject().fluentPut("billId", billId)).toJSONString(), BillDetailResult.class);
        final Activity items = Robolectric.buildActivity(ReceptionRecordDetailGoodsServiceListAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetailGoodsService(a, bill, true))).setup().get();
        final TextView paid = items.findViewById(R.id.paid_text);
        until(() -> "120.00".contentEquals(paid.getText()) && paid.isShown()); // the bill's items have loaded
        // Both checks use isShown, so hiding the button or any view that holds it satisfies them.
        assertFalse("添加服务 on a settled bill", items.findViewById(R.id.btn_add_service).isShown());
        assertFalse("去结算 on a settled bill", items.findViewById(R.id.btn_check).isShown());
    }

    @Test
    public void aServiceAddedToABillWhoseCardWasChosenIsPickedFromThatCard() throws Exception {
        // The client gets a car and a member card charged with 100 when it is opened; the card id
        // is read from the reply's memberCardInfo.
        JSONObject client = post("/client/addV9_1_0", JSON.parseObject("{\"clientName\":\"王五\",\"clientPhone\":\"13700137000\"}"));
        post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"沪C33333\"}").fluentPut("clientId", client.getString("clientId")));
        String cardId = post("/member/addMemberCardV5_6_0", new JSONObject().fluentPut("cardHolder", client).fluentPut("firstCharge", "100"))
                .getJSONObject("memberCardInfo").getString("cardId");
        // The bill is saved with cardId already set, so the items screen opens on a bill that
        // holds its card.
        final BillDetailResult bill = JSON.parseObject(post("/bill/saveOrUpdateV7_1_0", JSON.parseObject("{\"car\":{\"carNumber\":\"沪C33333\"}}")
                .fluentPut("cardId", cardId)).toJSONString(), BillDetailResult.class);
        final Activity items = Robolectric.buildActivity(ReceptionRecordDetailGoodsServiceListAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetailGoodsService(a, bill, true))).setup().get();
        // Waiting for the tasks to settle, rather than for one view, makes sure both the bill and
        // the car's cards are in before 添加服务 is tapped.
        until(() -> com.jalvonex.supercarstore.testing.SignedInStore.tasksSettled()); // the bill and its car's cards have loaded
        Finger.tap(items.findViewById(2131296388)); // 添加服务
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        until(() -> shadowOf(items).peekNextStartedActivity() != null);
        Intent next = shadowOf(items).getNextStartedActivity();
        // Only the started intent exists here, because the next screen is never built, so its
        // target is checked by class name.
        assertEquals("not the card picker: the bill holds its card", ReceptionAddServiceAct.class.getName(), next.getComponent().getClassName());
        assertEquals(cardId, next.getStringExtra("cardId"));
    }

    /** Taps the settled bill's 反结算, confirms it and submits the reason typed. */
    private static void reverse(Activity items, String why) throws Exception {
        // The action row that holds 反结算 appears only after the settled bill loads, and the tasks
        // must settle so the tap is not lost on a screen that is still loading.
        until(() -> items.findViewById(R.id.text_one_item) != null && SignedInStore.tasksSettled());
        // Picks, among the text_one_item views, the one that reads 反结算.
        Finger.tap(DispatchJobsTest.withText(items.getWindow().getDecorView(), R.id.text_one_item, "反结算"));
        // getLatestDialog returns the most recently shown dialog, the confirm prompt this tap
        // opened.
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        // The reason screen's intent is taken once and used both to build that screen and to route
        // its result back to the items screen.
        Intent ask = shadowOf(items).getNextStartedActivity();
        // Robolectric does not run a started activity by itself, so the reason screen is built by
        // hand from the intent.
        Activity reason = Robolectric.buildActivity(InputReverseSettlementReasonAct.class, ask).setup().get();
        ((EditText) reason.findViewById(R.id.et_reason)).setText(why);
        // Submitting through the view in fl_slot_first sets the result intent that is read on the
        // next line.
        Finger.tap(((ViewGroup) reason.findViewById(R.id.fl_slot_first)).getChildAt(0));
        // Hands the reason screen's result to the items screen as if it had returned RESULT_OK
        // from the request that opened it.
        shadowOf(items).receiveResult(ask, Activity.RESULT_OK, shadowOf(reason).getResultIntent());
    }

    @Test
    public void aSettledBillsReversalIsRefusedOnceTheBillSettingsTurnReverseSettlementOff() throws Exception {
        // Reverse settlement starts switched on, so the settings screen opens with its deadline
        // panel shown and the tap below switches it off.
        post("/systemSetting/saveOrUpdateBillSetting", JSON.parseObject("{\"billSettingModel\":{\"openReverseSettlement\":true}}"));
        final Activity settings = Robolectric.buildActivity(BillSettingAct.class, navigate(ActivityNavigator::openBillSetting)).setup().get();
        until(() -> ((TextView) settings.findViewById(R.id.reverse_settlement_deadline_text)).length() > 0); // loaded
        assertTrue("反结算 on", settings.findViewById(R.id.reverse_settlement_deadline_panel).isShown());
        Finger.tap(settings.findViewById(R.id.reverse_settlement_layout)); // turned off
        Finger.tap(settings.findViewById(R.id.edit_text)); // 保存
        // The bill is settled only after the settings screen has finished, so the stored setting
        // is the switched-off one.
        until(settings::isFinishing);
        final String billId = DispatchJobsTest.openBill("沪A12345", "换机油").getString("billId");
        post("/bill/checkV6_3_0", new JSONObject().fluentPut("billId", billId)
                .fluentPut("billCheckDetails", JSONArray.parseArray("[{\"price\":\"120\",\"payType\":\"0\"}]")));
        final BillDetailResult bill = JSON.parseObject(post("/bill/detailV7_1_0",
                new JSONObject().fluentPut("billId", billId)).toJSONString(), BillDetailResult.class);
        reverse(Robolectric.buildActivity(ReceptionRecordDetailGoodsServiceListAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetailGoodsService(a, bill, true))).setup().get(), "收错金额");
        // The refusal appears only as this toast; the next check confirms that the backend kept
        // the bill settled.
        until(() -> "未开启反结算，请在票据设置中开启".equals(ShadowToast.getTextOfLatestToast()));
        // state 1 is the settled state given by checkV6_3_0 above; the next test sees 0 after a
        // reversal that goes through.
        assertEquals("still settled", "1", post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", billId)).getString("state"));
    }

    @Test
    public void reversesTheSettlementOfASettledBillWithAReasonThenSettlesItAgain() throws Exception {
        post("/systemSetting/saveOrUpdateBillSetting", JSON.parseObject("{\"billSettingModel\":{\"openReverseSettlement\":true}}"));
        final String billId = DispatchJobsTest.openBill("沪A12345", "换机油").getString("billId");
        post("/bill/checkV6_3_0", new JSONObject().fluentPut("billId", billId)
                .fluentPut("billCheckDetails", JSONArray.parseArray("[{\"price\":\"120\",\"payType\":\"1\"}]"))); // paid by 微信
        final BillDetailResult bill = JSON.parseObject(post("/bill/detailV7_1_0",
                new JSONObject().fluentPut("billId", billId)).toJSONString(), BillDetailResult.class);
        final Activity items = Robolectric.buildActivity(ReceptionRecordDetailGoodsServiceListAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetailGoodsService(a, bill, true))).setup().get();
        reverse(items, "收错金额");
        // The reversal reaches the backend after the result is handed back, so the state is polled
        // until it turns 0.
        until(() -> "0".equals(post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", billId)).getString("state")));
        // Reversing resets state without clearing paid, which stays at the 120.00 settled earlier.
        assertEquals("120.00", post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", billId)).getString("paid"));
        DispatchJobsTest.follow(items, ReceptionRecordDetailGoodsServiceListAct2.class); // the reversed bill's items, shown again

        // settled again in cash: its 支付明细 holds the cash line alone, not the 微信 one reversed
        final Activity checkout = ReceptionBillJobsTest.checkout(billId);
        // The checkout numbers its pay-type views from 1, with 现金 first, as the cash test below
        // shows, so id 1 appears once the pay types have loaded.
        until(() -> checkout.findViewById(1) != null);
        // The return value is not used; the call checks that the checkout again asks for the whole
        // ¥120.00 after the reversal.
        DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "应收：￥120.00");
        Finger.tap(DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "结账"));
        final Activity paid = DispatchJobsTest.follow(checkout, CheckDetailAct.class);
        final ViewGroup lines = paid.findViewById(R.id.layout_deduction_container);
        // Tasks must settle as well, so a second payment line arriving late would still be counted
        // below.
        until(() -> lines.getChildCount() > 0 && SignedInStore.tasksSettled());
        // Exactly one line, because the 微信 line reversed earlier must not come back beside the new
        // cash one.
        assertEquals(1, lines.getChildCount());
        assertEquals("现金 ¥120.00", ReceptionBillJobsTest.paymentLine(lines, 0));
    }

    @Test
    public void opensACarWashBillFromAQuickItem() throws Exception {
        // 洗车 becomes a quick item at sequence 7, which puts it in the grid's first tile, as the
        // later cardholder test notes.
        String serviceId = post("/service/add", JSON.parseObject("{\"name\":\"洗车\",\"price\":\"30\",\"isActive\":true}")).getString("serviceId");
        post("/item/addQuickAddV8_2_0", new JSONObject().fluentPut("itemId", serviceId).fluentPut("itemName", "洗车")
                .fluentPut("price", "30").fluentPut("itemType", "1").fluentPut("isActive", true).fluentPut("sequence", 7));
        post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"沪G22222\"}"));
        // The car is read back as row 0 of the car list, the only car this test adds, and turned
        // into CarItem for the navigator.
        final com.jalvonex.supercarstore.model.CarItem car = JSON.parseObject(post("/car/listV4_0_0", new JSONObject())
                .getJSONArray("rows").getJSONObject(0).toJSONString(), com.jalvonex.supercarstore.model.CarItem.class);
        final Activity wash = Robolectric.buildActivity(CarWashReceptionCreateAct.class,
                navigate(a -> ActivityNavigator.openCarWashReceptionCreate(a, car, car.carNumber))).setup().get();
        final android.widget.GridView grid = wash.findViewById(R.id.sortListView1);
        until(SignedInStore::tasksSettled); // the screen's loads have answered, so the tile stands as shown
        View tile = DispatchJobsTest.row(grid, 0).findViewById(R.id.rl_frequentitem_name);
        // The first tile must be 洗车 before it is tapped, so a wrong tile fails here and not in the
        // bill check.
        assertEquals("洗车", ((TextView) tile.findViewById(R.id.tv_frequentitem_name)).getText().toString());
        Finger.tap(tile);
        Thread.sleep(1100); // the screen throttles taps under a second apart
        // libLi_nextBt2 opens the bill (开单), unlike libLi_nextBt1, which goes to 结算.
        Finger.tap(wash.findViewById(R.id.libLi_nextBt2));
        // The bill is created in the backend after the tap, so the list is polled until it holds
        // exactly one bill.
        until(() -> post("/bill/listV7_0_0", new JSONObject()).getJSONArray("rows").size() == 1);
        JSONObject bill = post("/bill/listV7_0_0", new JSONObject()).getJSONArray("rows").getJSONObject(0);
        assertEquals("沪G22222", bill.getString("carNumber"));
        // The bill's detail is fetched separately, because the list rows are not read for their
        // services.
        JSONObject held = post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", bill.getString("billId")));
        assertEquals("洗车", held.getJSONArray("billServices").getJSONObject(0).getString("name"));
    }

    @Test
    public void aCarWashQuickItemPickedThenDeletedFromItsTileIsLeftOffTheBill() throws Exception {
        for (int slot = 0; slot < 2; slot++) { // 洗车 in the first tile, 打蜡 in the second
            String name = slot == 0 ? "洗车" : "打蜡";
            // Sequences 7 and 8 put 洗车 and 打蜡 in the grid's first and second tiles.
            String serviceId = post("/service/add", new JSONObject().fluentPut("name", name).fluentPut("price", "30").fluentPut("isActive", true)).getString("serviceId");
            post("/item/addQuickAddV8_2_0", new JSONObject().fluentPut("itemId", serviceId).fluentPut("itemName", name)
                    .fluentPut("price", "30").fluentPut("itemType", "1").fluentPut("isActive", true).fluentPut("sequence", 7 + slot));
        }
        post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"沪G55555\"}"));
        final com.jalvonex.supercarstore.model.CarItem car = JSON.parseObject(post("/car/listV4_0_0", new JSONObject())
                .getJSONArray("rows").getJSONObject(0).toJSONString(), com.jalvonex.supercarstore.model.CarItem.class);
        final Activity wash = Robolectric.buildActivity(CarWashReceptionCreateAct.class,
                navigate(a -> ActivityNavigator.openCarWashReceptionCreate(a, car, car.carNumber))).setup().get();
        final android.widget.GridView grid = wash.findViewById(R.id.sortListView1);
        until(SignedInStore::tasksSettled);
        // Picks 洗车.
        Finger.tap(DispatchJobsTest.row(grid, 0).findViewById(R.id.rl_frequentitem_name));
        Thread.sleep(1100); // the screen throttles taps under a second apart
        Finger.tap(DispatchJobsTest.row(grid, 1).findViewById(R.id.rl_frequentitem_name)); // 打蜡
        // The long press is on the 打蜡 tile already picked, so the test covers deleting an item
        // after it was chosen.
        Finger.longPress(DispatchJobsTest.row(grid, 1).findViewById(R.id.rl_frequentitem_name));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes)); // 删除该常用项目
        // The deletion is awaited so the bill is opened only after it has been applied.
        until(SignedInStore::tasksSettled);
        // A second pause keeps the 开单 tap from falling inside the throttle window that began with
        // the confirm.
        Thread.sleep(1100);
        Finger.tap(wash.findViewById(R.id.libLi_nextBt2)); // 开单
        until(() -> post("/bill/listV7_0_0", new JSONObject()).getJSONArray("rows").size() == 1);
        JSONObject bill = post("/bill/listV7_0_0", new JSONObject()).getJSONArray("rows").getJSONObject(0);
        JSONArray services = post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", bill.getString("billId"))).getJSONArray("billServices");
        // Only 洗车 remains: deleting the tile also drops its pick from the order.
        assertEquals(1, services.size());
        assertEquals("洗车", services.getJSONObject(0).getString("name"));
    }

    @Test
    public void settlesACarWashOrderInCashFromItsCheckout() throws Exception {
        String serviceId = post("/service/add", JSON.parseObject("{\"name\":\"洗车\",\"price\":\"30\",\"isActive\":true}")).getString("serviceId");
        post("/item/addQuickAddV8_2_0", new JSONObject().fluentPut("itemId", serviceId).fluentPut("itemName", "洗车")
                .fluentPut("price", "30").fluentPut("itemType", "1").fluentPut("isActive", true).fluentPut("sequence", 7));
        post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"沪G33333\"}"));
        final com.jalvonex.supercarstore.model.CarItem car = JSON.parseObject(post("/car/listV4_0_0", new JSONObject())
                .getJSONArray("rows").getJSONObject(0).toJSONString(), com.jalvonex.supercarstore.model.CarItem.class);
        final Activity wash = Robolectric.buildActivity(CarWashReceptionCreateAct.class,
                navigate(a -> ActivityNavigator.openCarWashReceptionCreate(a, car, car.carNumber))).setup().get();
        final android.widget.GridView grid = wash.findViewById(R.id.sortListView1);
        until(SignedInStore::tasksSettled); // the screen's loads have answered, so the tile stands as shown
        // 洗车, the only quick item, sits in the first tile.
        Finger.tap(DispatchJobsTest.row(grid, 0).findViewById(R.id.rl_frequentitem_name)); // 洗车
        Thread.sleep(1100); // the screen throttles taps under a second apart
        Finger.tap(wash.findViewById(R.id.libLi_nextBt1)); // 结算
        // The checkout is the screen started by 结算; every following step runs on it.
        final Activity checkout = DispatchJobsTest.follow(wash, PayCheckOutAct2.class);
        until(() -> checkout.findViewById(1) != null);
        DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "应收：￥30.00");
        // Pay type 1 is 现金, and tapping it chooses cash before 结账.
        TextView cash = checkout.findViewById(1);
        assertEquals("现金", cash.getText().toString());
        Finger.tap(cash);
        Finger.tap(DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "结账"));
        final Activity paid = DispatchJobsTest.follow(checkout, CheckDetailAct.class);
        final ViewGroup lines = paid.findViewById(R.id.layout_deduction_container);
        until(() -> lines.getChildCount() > 0 && SignedInStore.tasksSettled());
        assertEquals("现金 ¥30.00", ReceptionBillJobsTest.paymentLine(lines, 0));
        // By the time the check detail shows, the car-wash screen has been finished, so going back
        // will not land on it.
        assertTrue("the car-wash screen closes", wash.isFinishing());

        JSONObject bill = post("/bill/listV7_0_0", new JSONObject()).getJSONArray("rows").getJSONObject(0);
        JSONObject held = post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", bill.getString("billId")));
        // State, plate and first service are joined into one string, so a single assertion reports
        // all three on a mismatch; 1 is the settled state.
        assertEquals("1 沪G33333 洗车", held.getString("state") + " " + held.getString("carNumber") + " "
                + held.getJSONArray("billServices").getJSONObject(0).getString("name"));
        JSONObject line = held.getJSONArray("billCheckDetails").getJSONObject(0);
        // One line of payType 0, the cash chosen, for the full 30.00, and no debt left over.
        assertEquals("0 30.00 0.00", line.getString("payType") + " " + line.getString("price") + " " + held.getString("unclearedDebt"));
    }

    @Test
    public void aCarWashOrderPaidShortOnItsMultiPayShowsTheShortfallAsUnclearedAloneOnItsCheckDetail() throws Exception {
        // washCheckout returns an ¥80 精洗 checkout for this car.
        final Activity checkout = washCheckout(JSON.parseObject("{\"carNumber\":\"沪G44444\"}"));
        Finger.tap(DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "组合支付  >"));
        final Activity split = DispatchJobsTest.follow(checkout, MultiPayCheckOutAct.class);
        // The pay rows run 现金 then 微信, as the inline notes mark; 微信 must be ticked before its
        // amount counts.
        ViewGroup rows = split.findViewById(R.id.payTypeContainer);
        ((EditText) rows.getChildAt(0).findViewById(R.id.payTypeInputPriceView)).setText("50"); // 现金
        Finger.tap(rows.getChildAt(1).findViewById(R.id.payTypeLayout)); // 微信 ticked
        ((EditText) rows.getChildAt(1).findViewById(R.id.payTypeInputPriceView)).setText("20"); // ¥10 left owing
        // 50 in cash and 20 by 微信 make 70 of the ¥80 due.
        Finger.tap(split.findViewById(R.id.submitButton));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes)); // 是否结账?
        final Activity paid = DispatchJobsTest.follow(split, CheckDetailAct.class);
        final ViewGroup lines = paid.findViewById(R.id.layout_deduction_container);
        // Two payment lines are awaited, cash and 微信.
        until(() -> lines.getChildCount() > 1 && SignedInStore.tasksSettled());
        assertEquals("现金 ¥50.00 微信 ¥20.00", ReceptionBillJobsTest.paymentLine(lines, 0) + " " + ReceptionBillJobsTest.paymentLine(lines, 1));
        // ¥80 due less the ¥70 paid leaves ¥10 under 未销帐, with no 优惠 taken.
        assertEquals("优惠 -¥0.00 应收 ¥80.00 未销帐 ¥10.00",
                "优惠 " + ((TextView) paid.findViewById(R.id.tv_discount)).getText() + " 应收 " + ((TextView) paid.findViewById(R.id.tv_payAble)).getText()
                + " " + ((TextView) paid.findViewById(R.id.tv_bill_detail_uncleared_type)).getText() + " "
                + ((TextView) paid.findViewById(R.id.tv_bill_detail_uncleared_amount)).getText());
        // The uncleared amount must be visible, not merely hold text, since a hidden view could
        // still carry ¥10.00.
        assertTrue("未销帐 shown", paid.findViewById(R.id.tv_bill_detail_uncleared_amount).isShown());
    }

    /** The car (the store's only one) on 洗车开单, its ¥80 精洗 tile tapped and 结算: the checkout, its pay types loaded. */
    private static Activity washCheckout(JSONObject carToAdd) throws Exception {
        // Seeds 精洗 at ¥80 as a quick item at sequence 7, which puts it in the grid's first tile.
        String serviceId = post("/service/add", JSON.parseObject("{\"name\":\"精洗\",\"price\":\"80\",\"isActive\":true}")).getString("serviceId");
        post("/item/addQuickAddV8_2_0", new JSONObject().fluentPut("itemId", serviceId).fluentPut("itemName", "精洗")
                .fluentPut("price", "80").fluentPut("itemType", "1").fluentPut("isActive", true).fluentPut("sequence", 7));
        // The caller's JSON sets the plate and may carry a client, who then owns the car and whose
        // cards the checkout can use.
        post("/car/addV9_1_0", carToAdd);
        // Row 0 is the caller's car, because each caller adds exactly one car before this.
        final com.jalvonex.supercarstore.model.CarItem car = JSON.parseObject(post("/car/listV4_0_0", new JSONObject())
                .getJSONArray("rows").getJSONObject(0).toJSONString(), com.jalvonex.supercarstore.model.CarItem.class);
        final Activity wash = Robolectric.buildActivity(CarWashReceptionCreateAct.class,
                navigate(a -> ActivityNavigator.openCarWashReceptionCreate(a, car, car.carNumber))).setup().get();
        until(SignedInStore::tasksSettled); // the screen's loads have answered, so the tile stands as shown
        // Taps the 精洗 tile, the first in the grid.
        Finger.tap(DispatchJobsTest.row((android.widget.GridView) wash.findViewById(R.id.sortListView1), 0).findViewById(R.id.rl_frequentitem_name));
        Thread.sleep(1100); // the screen throttles taps under a second apart
        // 结算 goes straight to checkout without saving a bill first.
        Finger.tap(wash.findViewById(R.id.libLi_nextBt1)); // 结算
        final Activity checkout = DispatchJobsTest.follow(wash, PayCheckOutAct2.class);
        until(() -> checkout.findViewById(1) != null); // the pay types have answered
        return checkout;
    }

    @Test
    public void aCarWashOrdersMultiPayAfterACardsPartAsksWhatIsLeftAndSettlesItWithTheCardsPart() throws Exception {
        JSONObject client = post("/client/addV9_1_0", JSON.parseObject("{\"clientName\":\"王五\",\"clientPhone\":\"13900000001\"}"));
        // The card opens with 100 charged, paid by payType 1.
        String cardId = post("/member/addMemberCardV5_6_0", new JSONObject().fluentPut("cardHolder", client)
                .fluentPut("firstCharge", "100").fluentPut("payType", "1")).getJSONObject("memberCardInfo").getString("cardId");
        // The card pays ¥50 of the ¥80, leaving ¥30.
        final Activity checkout = cardsFiftyPicked(client);
        Finger.tap(DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "组合支付  >"));
        final Activity split = DispatchJobsTest.follow(checkout, MultiPayCheckOutAct.class);
        // Multi-pay opens on the ¥30 the card leaves, not the ¥80 total.
        assertEquals("¥30.00", ((TextView) split.findViewById(R.id.paidAmountView)).getText().toString());
        ViewGroup rows = split.findViewById(R.id.payTypeContainer);
        ((EditText) rows.getChildAt(0).findViewById(R.id.payTypeInputPriceView)).setText("20"); // 现金
        Finger.tap(rows.getChildAt(1).findViewById(R.id.payTypeLayout)); // 微信 ticked
        ((EditText) rows.getChildAt(1).findViewById(R.id.payTypeInputPriceView)).setText("10");
        Finger.tap(split.findViewById(R.id.submitButton));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes)); // 是否结账?
        final Activity paid = DispatchJobsTest.follow(split, CheckDetailAct.class);
        final ViewGroup lines = paid.findViewById(R.id.layout_deduction_container);
        // Three lines are awaited: cash, 微信 and the card.
        until(() -> lines.getChildCount() > 2 && SignedInStore.tasksSettled());
        // The card's line carries HY before the card id.
        assertEquals("现金 ¥20.00 微信 ¥10.00 会员卡（HY" + cardId + "） ¥50.00", ReceptionBillJobsTest.paymentLine(lines, 0) + " "
                + ReceptionBillJobsTest.paymentLine(lines, 1) + " " + ReceptionBillJobsTest.paymentLine(lines, 2));
        assertFalse("nothing owed", paid.findViewById(R.id.tv_bill_detail_uncleared_amount).isShown());
        final TextView balance = Robolectric.buildActivity(MemberDetailAct.class,
                navigate(a -> ActivityNavigator.openMemberDetail(a, cardId, false))).setup().get().findViewById(R.id.tv_balance);
        // The balance loads after the member screen is built, so it is awaited before it is read.
        until(() -> balance.getText().length() > 0);
        // 100 charged less the ¥50 deducted leaves ¥50 on the card.
        assertEquals("¥50.00", balance.getText().toString());
    }

    /** The ¥80 wash checkout of his car, his card (the only one) picked on 会员卡 to pay ¥50 of it. */
    private static Activity cardsFiftyPicked(JSONObject client) throws Exception {
        // The client rides on the car, so the checkout's card list shows that client's card.
        final Activity checkout = washCheckout(JSON.parseObject("{\"carNumber\":\"沪G55555\"}").fluentPut("client", client));
        Finger.tap(DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "会员卡  >"));
        final Activity cards = DispatchJobsTest.follow(checkout, CheckMemberListAct.class);
        // Ticks the first card, the client's only one, and then enters 50 of the ¥80 as its part.
        Finger.tap(MemberCardJobsTest.laidOut(cards.findViewById(R.id.card_list), 0).findViewById(R.id.ll_use_card));
        ((EditText) MemberCardJobsTest.laidOut(cards.findViewById(R.id.card_list), 0).findViewById(R.id.et_card_num)).setText("50");
        // Confirming brings the card part back to the checkout, which is returned with ¥30 still
        // to pay.
        Finger.tap(cards.findViewById(R.id.btn_confirm));
        return checkout;
    }

    @Test
    public void aCarWashOrdersPayersCodeAfterACardsPartCollectsWhatIsLeft() throws Exception {
        JSONObject client = post("/client/addV9_1_0", JSON.parseObject("{\"clientName\":\"王五\",\"clientPhone\":\"13900000001\"}"));
        // The card's id is not kept; it only needs to exist so the card part can be picked.
        post("/member/addMemberCardV5_6_0", new JSONObject().fluentPut("cardHolder", client).fluentPut("firstCharge", "100").fluentPut("payType", "1"));
        final Activity checkout = cardsFiftyPicked(client);
        Finger.tap(DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "扫码收款  >"));
        // The intent is peeked before follow consumes it, so its extras can still be read
        // afterwards.
        Intent scan = shadowOf(checkout).peekNextStartedActivity();
        DispatchJobsTest.follow(checkout, ScanGatheringAct.class);
        // The scan screen is asked for 30.00, the ¥80 less the card's ¥50.
        assertEquals("30.00", ((com.jalvonex.supercarstore.model.ShouQianBaPayInfo) scan.getSerializableExtra("shou_qian_ba_pay_info")).totalAmount);
    }

    @Test
    public void aCarWashOrderPaidOnThePosTerminalAfterACardsPartAsksItForWhatIsLeft() throws Exception {
        // Buys the POS feature for this company directly in the backend.
        store.server.backend.markFeatureBought(store.user.curCompany.companyId, "POS");
        // Building IndexAct refreshes the user info, and the wait below holds until the bought
        // feature is listed, so the checkout offers the POS pay type.
        Robolectric.buildActivity(IndexAct.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), IndexAct.class)).setup();
        until(() -> permission.LocalStore.getUserInfo().featureList != null && !permission.LocalStore.getUserInfo().featureList.isEmpty());
        android.content.pm.PackageInfo terminalApp = new android.content.pm.PackageInfo();
        terminalApp.packageName = "com.lkl.cloudpos.payment"; // the store's POS terminal
        // With a package of the terminal's name installed in the shadow package manager, the app
        // sees the terminal app as present.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(terminalApp);
        JSONObject client = post("/client/addV9_1_0", JSON.parseObject("{\"clientName\":\"王五\",\"clientPhone\":\"13900000001\"}"));
        post("/member/addMemberCardV5_6_0", new JSONObject().fluentPut("cardHolder", client).fluentPut("firstCharge", "100").fluentPut("payType", "1"));
        final Activity checkout = cardsFiftyPicked(client);
        Finger.tap(DispatchJobsTest.withText(checkout.getWindow().getDecorView(), 6, "POS机支付-银行卡")); // the 6th pay type
        Finger.tap(DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "结账"));
        // Tapping 结账 starts the terminal app, and the amount it is given is read from that intent.
        Intent terminal = shadowOf(checkout).getNextStartedActivity();
        // The terminal is asked for 30.00, what the card's ¥50 leaves of the ¥80.
        assertEquals("30.00", terminal.getStringExtra("amt"));
        shadowOf(checkout).receiveResult(terminal, Activity.RESULT_OK, new Intent().putExtra("txndetail", "{}").putExtra("refernumber", "000001")); // the terminal took it
        final Activity paid = DispatchJobsTest.follow(checkout, CheckDetailAct.class);
        final ViewGroup lines = paid.findViewById(R.id.layout_deduction_container);
        // Two lines are awaited, the terminal's and the card's.
        until(() -> lines.getChildCount() > 1 && SignedInStore.tasksSettled());
        assertEquals("POS机支付 ¥30.00", ReceptionBillJobsTest.paymentLine(lines, 0)); // the terminal's
        // The card line holds an id that was never kept, so only its start and its amount are
        // checked.
        assertTrue(ReceptionBillJobsTest.paymentLine(lines, 1), ReceptionBillJobsTest.paymentLine(lines, 1).startsWith("会员卡") && ReceptionBillJobsTest.paymentLine(lines, 1).endsWith("¥50.00"));
        assertFalse("nothing owed", paid.findViewById(R.id.tv_bill_detail_uncleared_amount).isShown());
    }

    @Test
    public void aCarWashOrdersCardAfterADepositOffersWhatTheDepositLeaves() throws Exception {
        JSONObject client = post("/client/addV9_1_0", JSON.parseObject("{\"clientName\":\"王五\",\"clientPhone\":\"13900000001\"}"));
        post("/member/addMemberCardV5_6_0", new JSONObject().fluentPut("cardHolder", client).fluentPut("firstCharge", "100").fluentPut("payType", "1"));
        // A ¥30 deposit for the client, paid by payType 0.
        post("/deposit/add", JSON.parseObject("{\"usage\":\"工单预收\",\"payType\":\"0\",\"price\":\"30\"}").fluentPut("clientId", client.getString("clientId")));
        final Activity checkout = washCheckout(JSON.parseObject("{\"carNumber\":\"沪G55555\"}").fluentPut("client", client));
        Finger.tap(DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "定金  >"));
        final Activity deposits = DispatchJobsTest.follow(checkout, SelectDepositAct.class);
        // The deposit list loads after the screen opens, so it is awaited before its first row is
        // tapped.
        until(SignedInStore::tasksSettled);
        Finger.tap(DispatchJobsTest.row((ListView) deposits.findViewById(R.id.lv_deposit), 0).findViewById(R.id.iv_check_consume)); // all ¥30 of it
        Finger.tap(deposits.findViewById(R.id.btn_confirm));
        Finger.tap(DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "会员卡  >"));
        final Activity cards = DispatchJobsTest.follow(checkout, CheckMemberListAct.class);
        // The ¥80 less the ¥30 deposit leaves ¥50 that the card may take.
        assertEquals("最多可抵扣¥50", ((TextView) cards.findViewById(R.id.tv_deductible)).getText().toString());
    }

    @Test
    public void aCarWashOrdersDepositAfterACardsPartOffersWhatTheCardLeaves() throws Exception {
        JSONObject client = post("/client/addV9_1_0", JSON.parseObject("{\"clientName\":\"王五\",\"clientPhone\":\"13900000001\"}"));
        post("/member/addMemberCardV5_6_0", new JSONObject().fluentPut("cardHolder", client).fluentPut("firstCharge", "100").fluentPut("payType", "1"));
        // The deposit holds 100, more than the ¥30 left, so the cap shown must come from the bill
        // and not from the deposit.
        post("/deposit/add", JSON.parseObject("{\"usage\":\"工单预收\",\"payType\":\"0\",\"price\":\"100\"}").fluentPut("clientId", client.getString("clientId")));
        final Activity checkout = cardsFiftyPicked(client);
        Finger.tap(DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "定金  >"));
        final Activity deposits = DispatchJobsTest.follow(checkout, SelectDepositAct.class);
        until(SignedInStore::tasksSettled);
        final View row = DispatchJobsTest.row((ListView) deposits.findViewById(R.id.lv_deposit), 0);
        Finger.tap(row.findViewById(R.id.iv_check_consume)); // ticked, its box offers all it may pay
        // After the card's ¥50 of the ¥80, ticking the deposit fills in 30.00.
        assertEquals("30.00", ((EditText) row.findViewById(R.id.et_amount)).getText().toString());
        // The screen-wide cap agrees with the row's amount.
        assertEquals("最多可以抵¥30.00", ((TextView) deposits.findViewById(R.id.tv_canpay)).getText().toString());
    }

    @Test
    public void aServiceTappedOnTheCarWashGridForACarWhoseOwnerHoldsACardIsAtTheCardsPrice() throws Exception {
        post("/serviceCategory/saveOrUpdate", JSON.parseObject("{\"name\":\"洗车\"}"));
        // The only category is read back as the first entry from listAll, to link the service and
        // the card discount to it.
        String category = EmployeeRoleJobsTest.list("/serviceCategory/listAll", new JSONObject()).getJSONObject(0).getString("categoryId");
        String serviceId = post("/service/add", JSON.parseObject("{\"name\":\"精洗\",\"price\":\"50\",\"isActive\":true}").fluentPut("firstCategoryId", category)).getString("serviceId");
        String sortId = post("/member/addNewCardSortV3_4_0", JSON.parseObject("{\"cardName\":\"金卡\"}") // 普通服务折扣: 洗车 at 8, so 精洗 at ¥40 for its holders
                .fluentPut("serviceDiscountCategoryList", new JSONArray().fluentAdd(new JSONObject()
                        .fluentPut("categoryId", category).fluentPut("name", "洗车").fluentPut("discount", 8)))).getString("cardSortId");
        JSONObject client = post("/client/addV9_1_0", JSON.parseObject("{\"clientName\":\"王五\",\"clientPhone\":\"13700137000\"}"));
        post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"沪G66666\"}").fluentPut("clientId", client.getString("clientId")));
        // The card is of the 金卡 sort, so its holder gets that sort's 洗车 discount.
        post("/member/addMemberCardV5_6_0", new JSONObject().fluentPut("cardHolder", client).fluentPut("firstCharge", "100").fluentPut("cardSortId", sortId));
        post("/item/addQuickAddV8_2_0", new JSONObject().fluentPut("itemId", serviceId).fluentPut("itemType", "1").fluentPut("sequence", 7)); // the grid's first slot
        final com.jalvonex.supercarstore.model.CarItem car = JSON.parseObject(post("/car/listV4_0_0", new JSONObject())
                .getJSONArray("rows").getJSONObject(0).toJSONString(), com.jalvonex.supercarstore.model.CarItem.class);
        final Activity wash = Robolectric.buildActivity(CarWashReceptionCreateAct.class,
                navigate(a -> ActivityNavigator.openCarWashReceptionCreate(a, car, car.carNumber))).setup().get();
        until(SignedInStore::tasksSettled); // the car, its owner's card (the only one, so picked) and the grid for that card have loaded
        View tile = DispatchJobsTest.row((android.widget.GridView) wash.findViewById(R.id.sortListView1), 0).findViewById(R.id.rl_frequentitem_name);
        // ¥50 at discount 8 gives 50 × 8 / 10 = 40, so the tile shows ¥40.00.
        assertEquals("精洗 ¥40.00", ((TextView) tile.findViewById(R.id.tv_frequentitem_name)).getText() + " " + ((TextView) tile.findViewById(R.id.tv_card_price)).getText());
        Finger.tap(tile);
        // The search is scoped to the parent of libLi_nextBt1, because the tiles use the same
        // tv_card_price id and a screen-wide lookup could return a tile's.
        TextView total = ((View) wash.findViewById(R.id.libLi_nextBt1).getParent()).findViewById(R.id.tv_card_price); // 合计
        assertEquals("40.00", total.getText().toString());
        Thread.sleep(1100); // the screen throttles taps under a second apart
        Finger.tap(wash.findViewById(R.id.libLi_nextBt1)); // 结算
        final Activity checkout = DispatchJobsTest.follow(wash, PayCheckOutAct2.class);
        until(() -> checkout.findViewById(1) != null); // the pay types have answered
        // The checkout asks for the card price of ¥40.00, not the list price of ¥50.
        DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "应收：￥40.00");
    }

    @Test
    public void aCarWashOrdersDividendAfterACardsPartOffersWhatTheCardLeaves() throws Exception {
        // The client is added as a dividend partner (分红股东).
        JSONObject holder = post("/client/addV9_1_0", JSON.parseObject("{\"clientName\":\"股东甲\",\"clientPhone\":\"13000000009\","
                + "\"partnerTypeOption\":{\"value\":\"0\",\"desc\":\"分红股东\"}}"));
        store.server.backend.fromOutside(store.user.curCompany.companyId, "partnerAccountRecord", "partnerAccountRecordId", JSON.parseObject(
                "{\"recordType\":\"0\",\"operationType\":\"3\",\"price\":\"100.00\",\"name\":\"股东甲\",\"phone\":\"13000000009\"}")
                .fluentPut("partnerId", holder.getString("clientId"))); // 100 paid into his dividend by the web console
        post("/member/addMemberCardV5_6_0", new JSONObject().fluentPut("cardHolder", holder).fluentPut("firstCharge", "100").fluentPut("payType", "1"));
        final Activity checkout = cardsFiftyPicked(holder);
        Finger.tap(DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "分红抵扣  >"));
        // The intent is peeked before follow, so the bonus screen's result can be routed back
        // through it below.
        final Intent asked = shadowOf(checkout).peekNextStartedActivity();
        final Activity use = DispatchJobsTest.follow(checkout, UseBonusAct.class);
        // The bonus screen caps the deduction at ¥30, what the card's ¥50 leaves of the ¥80.
        assertEquals("¥30.00", ((TextView) use.findViewById(R.id.maxDeductMoneyText)).getText().toString());
        Finger.tap(use.findViewById(R.id.bonusToggle2));
        ((EditText) use.findViewById(R.id.bonusInput)).setText("80");
        Finger.tap(use.findViewById(R.id.confirmButton));
        // 80 is over the ¥30 cap, so the confirm is refused with a toast and the screen stays
        // open.
        assertEquals("最多抵扣¥30.00", ShadowToast.getTextOfLatestToast());
        assertFalse(use.isFinishing());
        ((EditText) use.findViewById(R.id.bonusInput)).setText("10");
        Finger.tap(use.findViewById(R.id.confirmButton));
        // The bonus screen's result code and intent are handed back to the checkout as the answer
        // to the request that opened it.
        shadowOf(checkout).receiveResult(asked, shadowOf(use).getResultCode(), shadowOf(use).getResultIntent());
        final String choices = DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "分红抵扣 10").getText().toString();
        // The 分红抵扣 option now shows the 10 taken, and its text must not also offer 股本抵扣.
        assertFalse(choices, choices.contains("股本抵扣"));
    }

    @Test
    public void aCarWithAnOwnerOnTheCarWashBillShowsHimWithNoBlankClientOrContactRow() throws Exception {
        JSONObject client = post("/client/addV9_1_0", JSON.parseObject("{\"clientName\":\"王五\",\"clientPhone\":\"13900000001\"}"));
        // Here the owner goes in as a whole client object and not as a clientId.
        post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"沪G66666\"}").fluentPut("client", client));
        final com.jalvonex.supercarstore.model.CarItem car = JSON.parseObject(post("/car/listV4_0_0", new JSONObject())
                .getJSONArray("rows").getJSONObject(0).toJSONString(), com.jalvonex.supercarstore.model.CarItem.class);
        final Activity wash = Robolectric.buildActivity(CarWashReceptionCreateAct.class,
                navigate(a -> ActivityNavigator.openCarWashReceptionCreate(a, car, car.carNumber))).setup().get();
        final TextView owner = wash.findViewById(R.id.ll_old2_addcar).findViewById(R.id.tv_name); // 车辆详情, below the title's tv_name
        until(() -> SignedInStore.tasksSettled() && "王五".contentEquals(owner.getText())); // the car and its owner have loaded
        assertTrue("the owner on the car's panel", owner.isShown());
        assertFalse("客户信息 with no client picked", wash.findViewById(R.id.clientInfoLayout).isShown()); // its bare 会员 tag went with it
        // The contact row stays hidden as well, because no client was picked on the bill.
        assertFalse("本次开单联系人 with no client picked", wash.findViewById(R.id.customerLayout).isShown());
    }
}

