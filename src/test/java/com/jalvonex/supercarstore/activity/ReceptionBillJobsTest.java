/*
 * Walks reception bills through their screens: a bill opened for a new or filed car, its hub and
 * items screens, cancellation with a reason, submission for checkout, and settlement by cash,
 * member card, coupon, deposit, split pay or a payer's code, then the reception list's search and
 * filters. Each test seeds data through post, builds a screen with Robolectric, taps through it
 * and checks both what is shown and what the store holds after. A screen that another one starts
 * is built from the recorded Intent, and its result is handed back with receiveResult, since
 * Robolectric records started activities without running them. checkoutOfABill must run before a
 * test reads the billId field it sets; checkout, paymentLine and shownBills are static helpers
 * shared by the tests.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.navigate;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.post;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.bottom2top.ReceptionListSearchAct2;
import com.jalvonex.supercarstore.fragment.PaymentScanFragment;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.ShouQianBaPayInfo;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Area C: reception: a bill opened for a car, its hub, its items, settled or cancelled. */
@RunWith(RobolectricTestRunner.class)
public class ReceptionBillJobsTest {
    /**
     * A fresh signed-in store for each test; addMainRoom, addOilFilter and server.backend are
     * reached through it.
     */
    private SignedInStore store;

    @Before
    public void signIn() throws Exception {
        // Started before each test, so every test seeds its own data.
        store = SignedInStore.start();
    }

    @After
    public void stop() {
        store.stop();
    }

    @Test
    public void opensABillForANewCarAndItsOwnerThenShowsTheBill() throws Exception {
        // The new-owner form for plate 沪D12345, with no client passed in.
        final Activity create = Robolectric.buildActivity(ReceptionCreateCarOwnerAct.class,
                navigate(a -> ActivityNavigator.openReceptionCreateCarOwner(a, "沪D12345", null))).setup().get();
        ((EditText) create.findViewById(R.id.new_client_name_edit)).setText("赵六");
        until(SignedInStore::tasksSettled); // the bill settings' answer shows the plate keyboard, which moves the form
        Finger.tap(create.findViewById(R.id.ok));
        // The first ok, with a name but no phone, is refused with this toast.
        until(() -> "请输入客户手机号".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) create.findViewById(R.id.new_client_phone_edit)).setText("13900000002");
        Finger.tap(create.findViewById(R.id.ok));
        // Waits until the form starts its next screen, then takes that Intent.
        until(() -> shadowOf(create).peekNextStartedActivity() != null);
        Intent next = shadowOf(create).getNextStartedActivity();
        assertEquals(ReceptionRecordDetailAct2.class.getName(), next.getComponent().getClassName());
        // The store's first bill row is the one just opened; its plate and client name are those
        // typed.
        JSONObject bill = post("/bill/listV7_0_0", new JSONObject()).getJSONArray("rows").getJSONObject(0);
        assertEquals("沪D12345", bill.getString("carNumber"));
        assertEquals("赵六", bill.getJSONObject("client").getString("clientName"));

        final Activity cars = Robolectric.buildActivity(ReceptionCarListAct.class).setup().get(); // 接车 finds the car received
        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) cars.findViewById(R.id.search_edit)).getEditText().setText("D123");
        final android.widget.ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) cars.findViewById(R.id.car_listview)).getRefreshableView();
        // The adapter must hold more than one entry before row 0 is read.
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        assertEquals("沪D12345", ((TextView) WorkbenchTileScreensTest.row(rows, 0).findViewById(R.id.car_number)).getText().toString());
    }

    @Test
    public void billHubShowsTheCarTheStateAndTheServicesWaitingForDispatch() throws Exception {
        // openBill's JSON mapped onto BillDetailResult, the type the navigator is handed.
        final BillDetailResult bill = JSON.parseObject(DispatchJobsTest.openBill("沪A12345", "换机油").toJSONString(), BillDetailResult.class);
        final Activity hub = Robolectric.buildActivity(ReceptionRecordDetailAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetail(a, bill, false, false, false))).setup().get();
        // Waits for the status widget before any view in it is read.
        until(() -> hub.findViewById(R.id.tv_widget_reception_status_detail1) != null);
        assertEquals("沪A12345", ((TextView) hub.findViewById(R.id.tv_task_car_number)).getText().toString());
        // A bill just opened reads 进行中.
        assertEquals("进行中", ((TextView) hub.findViewById(R.id.tv_task_content)).getText().toString());
        // The lookup by id and text is itself the check: one 换机油 line waiting, none dispatched.
        DispatchJobsTest.withText(hub.getWindow().getDecorView(), R.id.tv_widget_reception_status_detail1, "已派：0  待派：1");

        // Two getParent calls climb from the 接待 title to its card, whose detail1 body is then
        // tapped.
        Finger.tap(((View) DispatchJobsTest.withText(hub.getWindow().getDecorView(), R.id.tv_widget_reception_status_title, "接待").getParent().getParent())
                .findViewById(R.id.tv_widget_reception_status_detail1)); // the card's body
        Intent info = shadowOf(hub).getNextStartedActivity();
        assertNotNull("the reception card opens", info);
        assertEquals(ReceptionInfoDetailAct.class.getName(), info.getComponent().getClassName());
        // The opened screen is handed the same bill, matched by billId.
        assertEquals(bill.billId, ((BillDetailResult) info.getSerializableExtra("BillDetailResult")).billId);
    }

    @Test
    public void billHubCountsTheCarsVisitsOnItsHistoryTile() throws Exception {
        // The first bill is opened and settled at once by checkV6_3_0 with a cash line of 120.
        post("/bill/checkV6_3_0", new JSONObject().fluentPut("billId", DispatchJobsTest.openBill("沪A12345", "洗车").getString("billId"))
                .fluentPut("billCheckDetails", JSONArray.parseArray("[{\"price\":\"120\",\"payType\":\"0\"}]"))); // its visit before
        // A second bill for the same plate, opened and left in service.
        final BillDetailResult bill = JSON.parseObject(DispatchJobsTest.openBill("沪A12345", "换机油").toJSONString(), BillDetailResult.class);
        final Activity hub = Robolectric.buildActivity(ReceptionRecordDetailAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetail(a, bill, false, false, false))).setup().get();
        // The tasks must settle, or the tile's count could be read before its answer lands.
        until(() -> hub.findViewById(R.id.tv_widget_reception_status_detail1) != null && SignedInStore.tasksSettled());
        // The tile is the title's parent, and its count view sits inside it.
        View tile = (View) DispatchJobsTest.withText(hub.getWindow().getDecorView(), R.id.tv_reception_grid_title, "历史进店").getParent();
        TextView visits = tile.findViewById(R.id.tv_reception_grid_num);
        assertTrue("the tile's count is shown", visits.isShown());
        // Exactly two bills exist for the plate, the settled one and this one: 2.
        assertEquals("2", visits.getText().toString());
        // at 320x470 the count lies within the part of its tile the grid shows
        tile.requestRectangleOnScreen(new android.graphics.Rect(0, 0, tile.getWidth(), tile.getHeight()), true);
        // Idling the main looper applies the scroll before the bounds are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.graphics.Rect shown = new android.graphics.Rect();
        // getGlobalVisibleRect returns false when no part of the tile is visible, and otherwise
        // fills shown with the visible part.
        assertTrue("the tile is in sight", tile.getGlobalVisibleRect(shown));
        int[] at = new int[2];
        visits.getLocationInWindow(at);
        // Example: a shown tile of 0,200 to 320,300 holds a count at 250,260 sized 40x20, since
        // 250 to 290 and 260 to 280 lie inside; a zero height fails the first check.
        assertTrue("the count is within its tile's shown bounds: " + shown + " " + at[0] + "," + at[1] + " " + visits.getWidth() + "x" + visits.getHeight(),
                visits.getHeight() > 0 && shown.contains(new android.graphics.Rect(at[0], at[1], at[0] + visits.getWidth(), at[1] + visits.getHeight())));
    }

    @Test
    public void aBillWithoutACarKeepsItsHubOpenWhenItsHistoryTileIsTapped() throws Exception {
        // A bill with no car, only a service line.
        final BillDetailResult bill = JSON.parseObject(post("/bill/saveOrUpdateV7_1_0",
                JSON.parseObject("{\"billServices\":[{\"name\":\"洗车\",\"price\":\"120\",\"num\":1}]}")).toJSONString(), BillDetailResult.class);
        final Activity hub = Robolectric.buildActivity(ReceptionRecordDetailAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetail(a, bill, false, false, false))).setup().get();
        until(() -> hub.findViewById(R.id.tv_widget_reception_status_detail1) != null && SignedInStore.tasksSettled());
        // Tapping the history tile of a bill with no car must not close the hub.
        Finger.tap(DispatchJobsTest.withText(hub.getWindow().getDecorView(), R.id.tv_reception_grid_title, "历史进店"));
        assertFalse(hub.isFinishing());
    }

    @Test
    public void cancelsAReceptionWithAReason() throws Exception {
        final BillDetailResult bill = JSON.parseObject(DispatchJobsTest.openBill("沪A12345", "换机油").toJSONString(), BillDetailResult.class);
        // cancelWithAReason ends by handing back the reason, after which the items screen
        // finishes.
        final Activity items = cancelWithAReason(bill);
        until(items::isFinishing);
        JSONObject held = post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", bill.billId));
        // State 3 is what the store holds for the cancelled bill.
        assertEquals("3", held.getString("state"));
    }

    /** The bill's items screen, its 取消接待 asked with a typed reason and confirmed. */
    private static Activity cancelWithAReason(final BillDetailResult bill) throws Exception {
        // The items screen, waited on until its first slot has a child, the menu view handed to
        // menu.
        final Activity items = Robolectric.buildActivity(ReceptionRecordDetailGoodsServiceListAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetailGoodsService(a, bill, true))).setup().get();
        until(() -> items.findViewById(R.id.fl_slot_first) != null && ((ViewGroup) items.findViewById(R.id.fl_slot_first)).getChildCount() > 0);
        BillSettingsJobsTest.menu(items, ((ViewGroup) items.findViewById(R.id.fl_slot_first)).getChildAt(0), "取消接待");
        // The menu's 取消接待 starts the reason screen; its Intent is kept to answer it.
        until(() -> shadowOf(items).peekNextStartedActivity() != null);
        Intent ask = shadowOf(items).getNextStartedActivity();
        // The reason screen is built from that Intent, since the started activity is only
        // recorded.
        Activity reason = Robolectric.buildActivity(CommonInputReasonAct.class, ask).setup().get();
        ((EditText) reason.findViewById(R.id.et_text_hint)).setText("车主改约");
        Finger.tap(reason.findViewById(R.id.btn_add));
        // Adding the typed reason opens a confirm dialog, whose confirm button is tapped.
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton));
        // The reason screen's result goes back to items with RESULT_OK, and items then acts on the
        // cancel.
        shadowOf(items).receiveResult(ask, Activity.RESULT_OK, shadowOf(reason).getResultIntent());
        return items;
    }

    @Test
    public void goodsSavedOnABillGoToItsMaterialBillAndOncePickedItsCancelOffersThePickingRecords() throws Exception {
        // A store room and an oil filter, stocked with 2 at 20 by the inventory-in below.
        String room = store.addMainRoom().storeRoomId;
        String goods = store.addOilFilter(null).goodsId;
        post("/inventoryIn/add", JSON.parseObject("{\"purchaseBillGoods\":[{\"goodsId\":\"" + goods + "\",\"storeRoomId\":\"" + room + "\",\"num\":2,\"price\":\"20\"}]}"));
        final BillDetailResult bill = BillMoreJobsTest.catalogueBill();
        final Activity items = BillMoreJobsTest.billItems(bill);
        // The view under this numeric id must be shown before it is tapped.
        until(() -> items.findViewById(2131298413).isShown());
        Finger.tap(items.findViewById(2131298413)); // the service line's own goods: 机滤
        // The goods picker that items started.
        Activity picker = DispatchJobsTest.follow(items, ReceptionAddGoodsAct.class);
        until(() -> picker.findViewById(R.id.lv_list) != null);
        // The first goods row's add button; the child of the picker's second slot then confirms
        // the pick.
        Finger.tap(WorkbenchTileScreensTest.row(((PullToRefreshListView) picker.findViewById(R.id.lv_list)).getRefreshableView(), 0).findViewById(R.id.iv_add));
        Finger.tap(((ViewGroup) picker.findViewById(R.id.fl_slot_second)).getChildAt(0));
        // The total rises to 150.00 once the goods line joins the bill's 120 service line.
        until(() -> "150.00".contentEquals(((TextView) items.findViewById(2131299311)).getText()));
        Finger.tap(items.findViewById(2131296448)); // 保存
        // Saving closes items; the material bill is then read by the bill's id.
        until(items::isFinishing);
        JSONObject material = post("/material/queryDetailV7_1_0", new JSONObject().fluentPut("billId", bill.billId));
        JSONObject line = material.getJSONArray("materialGoods").getJSONObject(0);
        // One 机滤 line with num 1.
        assertEquals("机滤 1", line.getJSONObject("goods").getString("goodsName") + " " + line.getIntValue("num"));

        // the material picked, 取消接待 is refused and its dialog opens the bill's 领料出库/退料入库 records
        post("/inventoryOut/add", new JSONObject().fluentPut("materialBillId", material.getString("materialBillId")).fluentPut("pickingBillGoods", new JSONArray()
                .fluentAdd(new JSONObject().fluentPut("materialGoodsId", line.getString("materialGoodsId")).fluentPut("goodsId", goods).fluentPut("storeRoomId", room).fluentPut("num", 1))));
        // The bill is read again so the cancel works on its current state.
        final BillDetailResult held = JSON.parseObject(post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", bill.billId)).toJSONString(), BillDetailResult.class);
        final Activity again = cancelWithAReason(held);
        // The refusal's title must read 工单已领料，请先退料再取消接待; each poll reads the latest dialog again.
        until(() -> {
            TextView refused = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
            return refused != null && "工单已领料，请先退料再取消接待".contentEquals(refused.getText());
        });
        // Confirming the refusal opens the in-and-out records.
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        Activity records = DispatchJobsTest.follow(again, InventoryListInAndOutBillsAct.class);
        ListView rows = ((PullToRefreshListView) records.findViewById(R.id.lv_items)).getRefreshableView();
        // The first row is the 领料出库 picking.
        assertEquals("领料出库", ((TextView) WorkbenchTileScreensTest.row(rows, 0).findViewById(R.id.des)).getText().toString());
        // The adapter's count less headers and footers: the one picking, with the stock taken in
        // earlier left out.
        assertEquals("the picking alone, not the stock taken in", 1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        // The cancel was refused, so the bill still holds state 0.
        assertEquals("0", post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", bill.billId)).getString("state"));
    }

    @Test
    public void pushingTheQuotationAgainFirstSaysHowOftenItWasPushed() throws Exception {
        final BillDetailResult bill = JSON.parseObject(DispatchJobsTest.openBill("沪A12345", "换机油").toJSONString(), BillDetailResult.class);
        final Activity items = Robolectric.buildActivity(ReceptionRecordDetailGoodsServiceListAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetailGoodsService(a, bill, true))).setup().get();
        until(() -> items.findViewById(R.id.fl_slot_first) != null && ((ViewGroup) items.findViewById(R.id.fl_slot_first)).getChildCount() > 0);
        View more = ((ViewGroup) items.findViewById(R.id.fl_slot_first)).getChildAt(0);
        // The first push, confirmed by the 发送成功 toast.
        BillSettingsJobsTest.menu(items, more, "推送报价单");
        until(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The second push from the same menu view must first ask, naming the one earlier push.
        BillSettingsJobsTest.menu(items, more, "推送报价单");
        // findViewsWithText appends to asked, so the list stays empty until a dialog holding that
        // text appears.
        ArrayList<View> asked = new ArrayList<View>();
        until(() -> {
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null) {
                dialog.getWindow().getDecorView().findViewsWithText(asked, "当前报价单已推送过1次，点击确定将再次推送", View.FIND_VIEWS_WITH_TEXT);
            }
            return !asked.isEmpty();
        });
    }

    @Test
    public void billItemsScreenTotalsItsGoodsAndServices() throws Exception {
        JSONObject bill = new JSONObject().fluentPut("billId", DispatchJobsTest.openBill("沪A12345", "换机油").getString("billId"));
        // billGoods of 35.5 × 2 = 71 join the bill's 换机油 line.
        bill.put("billGoods", JSON.parseArray("[{\"goodsName\":\"机油\",\"price\":\"35.5\",\"num\":2}]"));
        final BillDetailResult held = JSON.parseObject(post("/bill/saveOrUpdateV7_1_0", bill).toJSONString(), BillDetailResult.class);
        final Activity items = Robolectric.buildActivity(ReceptionRecordDetailGoodsServiceListAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetailGoodsService(a, held, true))).setup().get();
        final TextView total = items.findViewById(2131299311);
        // An empty or 0 total means the bill has not loaded yet.
        until(() -> total.getText().length() > 0 && !"0".contentEquals(total.getText()));
        // 120 for the service plus 71 for the goods: 191.00.
        assertEquals("191.00", total.getText().toString());
        // A second view, under another numeric id, shows the same 191.00.
        assertEquals("191.00", ((TextView) items.findViewById(2131298969)).getText().toString());
    }

    @Test
    public void settlesASubmittedBillInCashFromTheBillAtItsFullTotal() throws Exception {
        String billId = DispatchJobsTest.openBill("沪A12345", "换机油").getString("billId");
        // The bill's first service line is read back, and its goods are set under it.
        JSONObject service = post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", billId)).getJSONArray("billServices").getJSONObject(0);
        service.put("billGoods", JSON.parseArray("[{\"goodsName\":\"机油\",\"price\":\"35.5\",\"num\":2}]")); // the service's parts
        // Only billId and that one service are sent; the service carries its own billGoods.
        post("/bill/saveOrUpdateV7_1_0", new JSONObject().fluentPut("billId", billId).fluentPut("billServices", Collections.singletonList(service)));
        final Activity checkout = checkout(billId);
        ArrayList<View> found = new ArrayList<View>();
        // The pay-type view with id 1 appears once the pay types have loaded, and reads 现金.
        until(() -> checkout.findViewById(1) != null);
        assertEquals("现金", ((TextView) checkout.findViewById(1)).getText().toString());
        // found is cleared before each search, since findViewsWithText adds to it.
        found.clear();
        // 120 for the service plus 71 for its goods: 191.00 due.
        checkout.getWindow().getDecorView().findViewsWithText(found, "应收：￥191.00", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.clear();
        checkout.getWindow().getDecorView().findViewsWithText(found, "结账", View.FIND_VIEWS_WITH_TEXT);
        // A label and a button may both read 结账; only Buttons are tapped.
        for (View v : found) {
            if (v instanceof android.widget.Button) {
                Finger.tap(v);
            }
        }
        // State 1 once the bill is settled.
        until(() -> "1".equals(post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", billId)).getString("state")));
        JSONObject settled = post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", billId));
        // Paid in full at 191.00, nothing left owed.
        assertEquals("191.00", settled.getString("paid"));
        assertEquals("0.00", settled.getString("unclearedDebt"));
    }

    @Test
    public void paysABillByTheOwnersMemberCardPickedAtCheckout() throws Exception {
        JSONObject client = post("/client/addV9_1_0", JSON.parseObject("{\"clientName\":\"王五\",\"clientPhone\":\"13900000001\"}"));
        // A member card for the client, charged 500 at first.
        String cardId = post("/member/addMemberCardV5_6_0", new JSONObject().fluentPut("cardHolder", client)
                .fluentPut("firstCharge", "500").fluentPut("payType", "1")).getJSONObject("memberCardInfo").getString("cardId");
        final Activity checkout = checkoutOfABill(client);
        // The view with id 3 is the third pay type, 会员卡.
        until(() -> checkout.findViewById(3) != null);
        TextView byCard = checkout.findViewById(3);
        assertEquals("会员卡", byCard.getText().toString());
        Finger.tap(byCard);
        View checkOut = DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "结账");
        // Paying by card with no card picked is refused with a toast.
        Finger.tap(checkOut);
        assertEquals("请选择会员卡", ShadowToast.getTextOfLatestToast());

        assertTrue(MemberCardJobsTest.clickText(checkout.getWindow().getDecorView(), "会员卡  >"));
        final Activity cards = DispatchJobsTest.follow(checkout, CheckMemberListAct.class);
        final ListView list = cards.findViewById(R.id.card_list);
        // Tapping the first card's use area, then confirm, sets the card on the checkout.
        Finger.tap(WorkbenchTileScreensTest.row(list, 0).findViewById(R.id.ll_use_card));
        Finger.tap(cards.findViewById(R.id.btn_confirm));
        // The same checkOut view is tapped again, now with a card picked.
        Finger.tap(checkOut);
        final Activity paid = DispatchJobsTest.follow(checkout, CheckDetailAct.class); // 支付明细: the card's line with its code
        final ViewGroup lines = paid.findViewById(R.id.layout_deduction_container);
        until(() -> lines.getChildCount() > 0);
        // A card line reads 会员卡, then HY and the cardId in brackets, then the 120.
        assertEquals("会员卡（HY" + cardId + "） ¥120.00", paymentLine(lines, 0));

        // 500 − 120 = 380 left on the card.
        assertEquals("380.00", post("/member/queryCardDetailV4_0_0", new JSONObject().fluentPut("cardId", cardId)).getString("balance"));
        JSONArray records = post("/memberCardBill/list", new JSONObject().fluentPut("cardId", cardId).fluentPut("start", 0).fluentPut("max", 10)).getJSONArray("rows");
        JSONObject spend = null;
        // The last record with operationType 5 is kept; with none, spend stays null and the read
        // below throws.
        for (int i = 0; i < records.size(); i++) {
            if ("5".equals(records.getJSONObject(i).getString("operationType"))) { // the app's code of a spend
                spend = records.getJSONObject(i);
            }
        }
        // The record holds the spend as −120 with a consumePrice of 120.
        assertEquals("-120.00 120.00", spend.getString("amount") + " " + spend.getString("consumePrice"));
        // The spend is tied to the bill paid.
        assertEquals(billId, spend.getString("billId"));
    }

    /**
     * Set only by checkoutOfABill and read by the tests after it; JUnit makes a new instance for
     * each test, so it starts null each time.
     */
    private String billId;

    /** The client's 换机油 bill of 120, submitted for checkout, and its hub's 结账 tapped. */
    private Activity checkoutOfABill(JSONObject client) throws Exception {
        // One 换机油 line at 120 on plate 沪C11111, the numbers the checkout tests assert.
        JSONObject open = JSON.parseObject("{\"car\":{\"carNumber\":\"沪C11111\"},\"billServices\":[{\"name\":\"换机油\",\"price\":\"120\",\"num\":1}]}");
        // The client object /client/addV9_1_0 returned is put on the bill as it came back.
        billId = post("/bill/saveOrUpdateV7_1_0", open.fluentPut("client", client)).getString("billId");
        return checkout(billId);
    }

    /** The bill submitted for checkout, and its hub's 结账 tapped. */
    static Activity checkout(String billId) throws Exception {
        // Submitted first, so the hub's action reads 结账 rather than the 提交结账 an open bill shows.
        final BillDetailResult bill = JSON.parseObject(post("/bill/submitCheckV7_1_0",
                new JSONObject().fluentPut("billId", billId)).toJSONString(), BillDetailResult.class);
        final Activity hub = Robolectric.buildActivity(ReceptionRecordDetailAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetail(a, bill, false, false, false))).setup().get();
        // Waits for the status widget's action view.
        until(() -> hub.findViewById(R.id.tv_widget_reception_status_action) != null);
        DispatchJobsTest.frames(hub); // its cards come to rest before the finger lands
        Finger.tap(DispatchJobsTest.withText(hub.getWindow().getDecorView(), R.id.tv_widget_reception_status_action, "结账"));
        // The checkout that the hub started, obtained through follow.
        return DispatchJobsTest.follow(hub, PayCheckOutAct2.class);
    }

    /** A line of a bill's 支付明细 as it reads: what paid (and the card's code), and how much. */
    static String paymentLine(ViewGroup lines, int i) {
        // Example: a card line joins 会员卡, （HY…）, a space and ¥120.00; a cash line's card view adds
        // nothing, giving 现金 ¥100.00. The empty string turns the first CharSequence into String
        // concatenation.
        View line = lines.getChildAt(i);
        return ((TextView) line.findViewById(R.id.tv_deduction_name)).getText() + "" + ((TextView) line.findViewById(R.id.tv_card_no)).getText()
                + " " + ((TextView) line.findViewById(R.id.tv_deduction_amount)).getText();
    }

    @Test
    public void aCouponTheOwnerHoldsTakesItsValueOffTheBillAtCheckout() throws Exception {
        JSONObject client = post("/client/addV9_1_0", JSON.parseObject("{\"clientName\":\"王五\",\"clientPhone\":\"13900000001\"}"));
        // The coupon row is put straight into the backend for the company, with the client's id
        // and a token of 20.00.
        store.server.backend.fromOutside(store.user.curCompany.companyId, "clientCoupon", "clientCouponId", JSON.parseObject(
                "{\"couponName\":\"保养抵用券\",\"token\":\"20.00\",\"expiredDate\":\"2030-12-31\"}").fluentPut("clientId", client.getString("clientId")));
        final Activity checkout = checkoutOfABill(client);
        until(() -> checkout.findViewById(1) != null); // the pay types (and the coupons) have answered

        // Opens the coupon list from its row on the checkout.
        Finger.tap(DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "优惠券  >"));
        final Activity coupons = DispatchJobsTest.follow(checkout, CouponListAct.class);
        View coupon = DispatchJobsTest.row((ListView) coupons.findViewById(R.id.lv_coupon), 0);
        assertEquals("保养抵用券", ((TextView) coupon.findViewById(R.id.tv_name)).getText().toString());
        // Selecting the coupon's layout, then confirm, applies it.
        Finger.tap(coupon.findViewById(R.id.ll_layout));
        Finger.tap(coupons.findViewById(R.id.button_confirm));
        Finger.tap(DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "结账"));
        final Activity paid = DispatchJobsTest.follow(checkout, CheckDetailAct.class);
        final ViewGroup lines = paid.findViewById(R.id.layout_deduction_container);
        // Two lines are expected, so the wait needs more than one.
        until(() -> lines.getChildCount() > 1);

        assertEquals("优惠券 ¥20.00", paymentLine(lines, 0));
        // 120 − 20 from the coupon leaves 100 paid in cash.
        assertEquals("现金 ¥100.00", paymentLine(lines, 1));
        // The payable line keeps the full 120 and names the 20 taken by the coupon.
        assertEquals("¥120.00（含券抵扣20.00）", ((TextView) paid.findViewById(R.id.tv_payAble)).getText().toString());
        // The client has no coupons left to list once it is used.
        assertTrue("the coupon is used", post("/bill/listCouponAndPayTypeV7_4_0", new JSONObject().fluentPut("clientId", client.getString("clientId")))
                .getJSONArray("coupons").isEmpty());
    }

    @Test
    public void aDepositReceivedOnTheBillPaysTheAmountTypedAtCheckoutAndKeepsTheRest() throws Exception {
        JSONObject client = post("/client/addV9_1_0", JSON.parseObject("{\"clientName\":\"王五\",\"clientPhone\":\"13900000001\"}"));
        final Activity checkout = checkoutOfABill(client);
        // Posted after the checkout opened; the deposit picker opened below must list it.
        post("/deposit/add", JSON.parseObject("{\"usage\":\"工单预收\",\"payType\":\"0\",\"price\":\"100\"}") // as the 收定金 form sends it
                .fluentPut("billId", billId).fluentPut("clientId", client.getString("clientId")));
        until(() -> checkout.findViewById(1) != null); // the pay types have answered

        Finger.tap(DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "定金  >"));
        // The deposit picker that checkout started.
        final Activity deposits = DispatchJobsTest.follow(checkout, SelectDepositAct.class);
        until(SignedInStore::tasksSettled);
        final View row = DispatchJobsTest.row((ListView) deposits.findViewById(R.id.lv_deposit), 0);
        Finger.tap(row.findViewById(R.id.iv_check_consume)); // ticked, its box offers all it may pay
        final EditText amount = row.findViewById(R.id.et_amount);
        // The box starts at the whole 100.00.
        assertEquals("100.00", amount.getText().toString());
        Finger.tap(amount);
        // Only 60 of the 100 is to pay.
        amount.setText("60");
        Finger.tap(deposits.findViewById(R.id.btn_confirm));
        // The lookup is the check that the checkout shows the 60 used.
        DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "使用定金 ￥60.00");
        Finger.tap(DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "结账")); // 现金, checked first, pays the rest
        final Activity paid = DispatchJobsTest.follow(checkout, CheckDetailAct.class);
        final ViewGroup lines = paid.findViewById(R.id.layout_deduction_container);
        until(() -> lines.getChildCount() > 1);
        // The deposit line comes first, at 60.
        assertEquals("定金 ¥60.00", paymentLine(lines, 0));
        // 120 − 60 = 60 left for 现金.
        assertEquals("现金 ¥60.00", paymentLine(lines, 1));
        // Nothing left owed on the bill.
        assertEquals("0.00", post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", billId)).getString("unclearedDebt"));

        Activity list = Robolectric.buildActivity(DepositListAct.class, // the client's 定金余额
                navigate(a -> ActivityNavigator.openDepositListByClient(a, "0", client.getString("clientId"), true))).setup().get();
        View left = DispatchJobsTest.row(((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView(), 0);
        // 100 − 60 = 40 left on the deposit.
        assertEquals("¥40.00", ((TextView) left.findViewById(R.id.text_deposit_balance)).getText().toString());
        Finger.tap(left.findViewById(R.id.llay_deposit));
        // The deposit's detail, started from the list row.
        Activity detail = DispatchJobsTest.follow(list, DepositDetailAct.class);
        // The detail's deduction is the 60 that paid the bill.
        assertEquals("扣款金额", "¥60.00", ((TextView) detail.findViewById(R.id.textview_deduction_amount)).getText().toString());
    }

    @Test
    public void aRemarkTypedAtCheckoutIsShownThereAndKeptWithTheSettledBill() throws Exception {
        final Activity checkout = checkoutOfABill(post("/client/addV9_1_0", JSON.parseObject("{\"clientName\":\"王五\",\"clientPhone\":\"13900000001\"}")));
        until(() -> checkout.findViewById(1) != null); // the pay types have answered

        Finger.tap(DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "备注  >"));
        // 备注 starts the input screen; its Intent is taken to answer it.
        Intent ask = shadowOf(checkout).getNextStartedActivity();
        Activity input = Robolectric.buildActivity(CommonInputReasonAct.class, ask).setup().get();
        ((EditText) input.findViewById(R.id.et_text_hint)).setText("客户自带机油");
        Finger.tap(input.findViewById(R.id.btn_add));
        // The result code and Intent the input screen set are passed back unchanged.
        shadowOf(checkout).receiveResult(ask, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        // The lookup is the check that the remark shows on the checkout.
        DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "备注：客户自带机油");
        Finger.tap(DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "结账")); // in 现金, checked first
        final Activity paid = DispatchJobsTest.follow(checkout, CheckDetailAct.class);
        final TextView remark = paid.findViewById(R.id.tv_remark);
        // The settled detail's remark view is polled until it reads the remark.
        until(() -> "客户自带机油".contentEquals(remark.getText()));
        assertEquals(View.VISIBLE, remark.getVisibility());
        // Stored on the bill as billCheckRemark.
        assertEquals("客户自带机油", post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", billId)).getString("billCheckRemark"));
    }

    @Test
    public void theWeChatMessageOfTheBillIsPreviewedFromTheCheckoutAndItsChoiceShownThere() throws Exception {
        final Activity checkout = checkoutOfABill(post("/client/addV9_1_0", JSON.parseObject("{\"clientName\":\"王五\",\"clientPhone\":\"13900000001\"}")));
        until(() -> checkout.findViewById(1) != null); // the pay types have answered

        Finger.tap(DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "微信消息  >"));
        Intent ask = shadowOf(checkout).getNextStartedActivity();
        // The preview, built from the started Intent.
        Activity preview = Robolectric.buildActivity(WXPushPreviewAct.class, ask).setup().get();
        final ViewGroup messages = preview.findViewById(R.id.messageList);
        until(() -> messages.getChildCount() > 0); // the bill's 消费提醒, from /bill/previewWechatTemplateMessage
        View message = messages.getChildAt(0);
        assertEquals("消费提醒", ((TextView) message.findViewById(R.id.messageTitle)).getText().toString());
        // Three views joined with spaces: the greeting, the car line and the service.
        assertEquals("尊敬的王五（先生/女士） 您的爱车（沪C11111）本次消费信息如下： 换机油", ((TextView) message.findViewById(R.id.contentHint)).getText()
                + " " + ((TextView) message.findViewById(R.id.contentDetail)).getText() + " " + ((TextView) message.findViewById(R.id.consumeContent)).getText());
        // 消费金额 is the bill's 120.00.
        assertEquals("消费金额：120.00", ((TextView) message.findViewById(R.id.item2)).getText().toString());
        // The message starts ticked.
        assertTrue(((android.widget.CheckBox) message.findViewById(R.id.checkBox)).isChecked());
        Finger.tap(preview.findViewById(R.id.confirmButton));
        // The preview's result, handed back to the checkout as set.
        shadowOf(checkout).receiveResult(ask, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        // One message ticked reads 1 条.
        DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "推送微信消息 1 条");
    }

    @Test
    public void splitsABillAcrossTwoPayTypesOnTheCheckoutsMultiPay() throws Exception {
        JSONObject client = post("/client/addV9_1_0", JSON.parseObject("{\"clientName\":\"王五\",\"clientPhone\":\"13900000001\"}"));
        final Activity checkout = checkoutOfABill(client);
        until(() -> checkout.findViewById(1) != null); // the pay types have answered

        Finger.tap(DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "组合支付  >"));
        final Activity split = DispatchJobsTest.follow(checkout, MultiPayCheckOutAct.class);
        ViewGroup rows = split.findViewById(R.id.payTypeContainer);
        // The first row is 现金, ticked with the full 120.00.
        EditText cash = rows.getChildAt(0).findViewById(R.id.payTypeInputPriceView); // 现金, ticked with all that is due
        assertEquals("现金 120.00", ((TextView) rows.getChildAt(0).findViewById(R.id.payTypeNameView)).getText() + " " + cash.getText());
        // 50 in cash, and 微信 ticked and set to 70, so 50 + 70 = 120.
        cash.setText("50");
        Finger.tap(rows.getChildAt(1).findViewById(R.id.payTypeLayout)); // 微信 ticked
        ((EditText) rows.getChildAt(1).findViewById(R.id.payTypeInputPriceView)).setText("70");
        // Submit asks before settling.
        Finger.tap(split.findViewById(R.id.submitButton));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes)); // 是否结账?
        // The checkout finishes once the split is settled.
        until(checkout::isFinishing);
        JSONObject settled = post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", billId));
        // State 1 with nothing owed.
        assertEquals("1 0.00", settled.getString("state") + " " + settled.getString("unclearedDebt"));
        JSONArray lines = settled.getJSONArray("billCheckDetails");
        // One detail line for each pay type.
        assertEquals(2, lines.size());
        for (Object line : lines) {
            JSONObject paid = (JSONObject) line;
            assertEquals("0".equals(paid.getString("payType")) ? "50.00" : "70.00", paid.getString("price"));
        }
    }

    @Test
    public void theCheckoutsDepositRowSaysThereIsNoDepositToUseForAClientWithNone() throws Exception {
        final Activity checkout = checkoutOfABill(post("/client/addV9_1_0", JSON.parseObject("{\"clientName\":\"王五\",\"clientPhone\":\"13900000001\"}")));
        until(() -> checkout.findViewById(1) != null); // the pay types have answered

        Finger.tap(DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "定金  >"));
        final Activity deposits = DispatchJobsTest.follow(checkout, SelectDepositAct.class);
        until(SignedInStore::tasksSettled); // his deposits have answered: none
        // The picker shows 暂无可用定金 when the client holds no deposit.
        assertTrue("the word is shown", DispatchJobsTest.withText(deposits.getWindow().getDecorView(), View.NO_ID, "暂无可用定金").isShown());
    }

    @Test
    public void collectsABillByThePayersCodeFromTheCheckout() throws Exception {
        JSONObject client = post("/client/addV9_1_0", JSON.parseObject("{\"clientName\":\"王五\",\"clientPhone\":\"13900000001\"}"));
        final Activity checkout = checkoutOfABill(client);
        until(() -> checkout.findViewById(1) != null); // the pay types have answered

        Finger.tap(DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "扫码收款  >"));
        // peek leaves the Intent queued for follow while keeping it to read its extras.
        Intent scan = shadowOf(checkout).peekNextStartedActivity();
        final Activity collector = DispatchJobsTest.follow(checkout, ScanGatheringAct.class); // the collector, for this bill and all it asks
        ShouQianBaPayInfo pay = (ShouQianBaPayInfo) scan.getSerializableExtra("shou_qian_ba_pay_info");
        // The pay info carries the bill's id, its 120.00 and plate 沪C11111.
        assertEquals(billId + " 120.00 沪C11111", pay.saveAndCheckRequest.checkInfo.billId + " " + pay.totalAmount + " " + pay.carNumber);
        // Each PaymentScanFragment of the collector is handed a decoded CODE_128 result directly,
        // as a scan would hand it.
        for (Object f : ((FragmentActivity) collector).getSupportFragmentManager().getFragments()) {
            if (f instanceof PaymentScanFragment) { // the payer's code read: its beep, then the collection
                ((PaymentScanFragment) f).handleDecodeResult(new Result("134567890123456789", null, null, BarcodeFormat.CODE_128), null);
            }
        }
        until(() -> "收款服务不可用，未收款".equals(ShadowToast.getTextOfLatestToast())); // the stand-in collects nothing
        // A failed collection leaves the collector open.
        assertFalse(collector.isFinishing());
    }

    @Test
    public void submitsTheBillForCheckoutWithItsCarCondition() throws Exception {
        final BillDetailResult bill = JSON.parseObject(DispatchJobsTest.openBill("沪A12345", "换机油").toJSONString(), BillDetailResult.class);
        final Activity hub = Robolectric.buildActivity(ReceptionRecordDetailAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetail(a, bill, false, false, false))).setup().get();
        // Waits for the action view before looking it up by its text.
        until(() -> hub.findViewById(R.id.tv_widget_reception_status_action) != null);
        // An open bill's action reads 提交结账.
        Finger.tap(DispatchJobsTest.withText(hub.getWindow().getDecorView(), R.id.tv_widget_reception_status_action, "提交结账"));
        until(() -> shadowOf(hub).peekNextStartedActivity() != null);
        Intent submit = shadowOf(hub).getNextStartedActivity();
        // The car-condition screen, built from the started Intent.
        final Activity condition = Robolectric.buildActivity(UpdateCommitCheckAct.class, submit).setup().get();
        until(() -> condition.findViewById(R.id.btn_submit) != null);
        ((EditText) condition.findViewById(R.id.et_recommend_mileage)).setText("5000"); // the 保养 reminder proposed asks its mileage
        Finger.tap(condition.findViewById(R.id.btn_submit));
        until(condition::isFinishing);
        // Its result handed back to the hub with RESULT_OK.
        shadowOf(hub).receiveResult(submit, Activity.RESULT_OK, shadowOf(condition).getResultIntent());
        // State 2 once the bill is submitted for checkout.
        until(() -> "2".equals(post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", bill.billId)).getString("state")));
    }

    @Test
    public void aBillDiscountedOnItsItemsGoesOnToItsCarConditionWhenSubmittedForCheckout() throws Exception {
        final BillDetailResult bill = BillMoreJobsTest.catalogueBill(); // 换机油 120, no goods
        final Activity items = BillMoreJobsTest.billItems(bill);
        // Waits so the bar and its buttons are in place.
        until(SignedInStore::tasksSettled);
        // The bar is paid_text's parent; the discount button is found among its children by id.
        ViewGroup bar = (ViewGroup) items.findViewById(R.id.paid_text).getParent();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i).getId() == R.id.iv_edit_2) {
                Finger.tap(bar.getChildAt(i)); // 打折 beside the 实收
            }
        }
        android.app.Dialog discount = ShadowDialog.getLatestDialog();
        ((EditText) discount.findViewById(R.id.etDiscount)).setText("9");
        Finger.tap(discount.findViewById(R.id.tvConfirm));
        // 实收 shows 108.00 straight away.
        assertEquals("108.00", ((TextView) items.findViewById(R.id.paid_text)).getText().toString());
        Finger.tap(DispatchJobsTest.withText(items.getWindow().getDecorView(), R.id.text_one_item, "提交结账"));
        until(() -> shadowOf(items).peekNextStartedActivity() != null);
        // Submitting opens the car-condition screen.
        assertEquals(UpdateCommitCheckAct.class.getName(), shadowOf(items).getNextStartedActivity().getComponent().getClassName());
        // The discounted paid is already stored when that screen opens.
        assertEquals("108.00", post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", bill.billId)).getString("paid"));
    }

    @Test
    public void submitsTheBillForCheckoutFromItsItemsThenItsSettleButtonOpensTheCheckout() throws Exception {
        final BillDetailResult bill = JSON.parseObject(DispatchJobsTest.openBill("沪A12345", "换机油").toJSONString(), BillDetailResult.class);
        final Activity items = BillMoreJobsTest.billItems(bill);
        until(SignedInStore::tasksSettled); // the bill and its lock have loaded, and its buttons are laid out
        // The items screen's own submit.
        Finger.tap(DispatchJobsTest.withText(items.getWindow().getDecorView(), R.id.text_one_item, "提交结账"));
        until(() -> shadowOf(items).peekNextStartedActivity() != null);
        Intent submit = shadowOf(items).getNextStartedActivity();
        final Activity condition = Robolectric.buildActivity(UpdateCommitCheckAct.class, submit).setup().get();
        until(() -> condition.findViewById(R.id.btn_submit) != null);
        ((EditText) condition.findViewById(R.id.et_recommend_mileage)).setText("5000"); // the 保养 reminder proposed asks its mileage
        Finger.tap(condition.findViewById(R.id.btn_submit));
        until(condition::isFinishing);
        // Handing back RESULT_OK moves the screen on to settlement.
        shadowOf(items).receiveResult(submit, Activity.RESULT_OK, shadowOf(condition).getResultIntent());
        final View settle = items.findViewById(R.id.btn_check);
        until(() -> settle.isShown() && SignedInStore.tasksSettled()); // 去结算, shown once the bill waits for settlement
        assertEquals("the service line is held and listed once", "1 1", post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", bill.billId))
                .getJSONArray("billServices").size() + " " + ((android.view.ViewGroup) items.findViewById(R.id.layout_services)).getChildCount());
        // 去结算 opens the checkout.
        Finger.tap(settle);
        final Activity checkout = DispatchJobsTest.follow(items, PayCheckOutAct2.class);
        // 120.00 due, the bill's one 换机油 line.
        DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "应收：￥120.00");
    }

    @Test
    public void keepsACarOwnersInstructionAndPutsItIntoTheRemark() throws Exception {
        final Activity remarks = Robolectric.buildActivity(CarOwnersRemarkAct.class,
                navigate(a -> ActivityNavigator.openCarOwnersRemark(a, ""))).setup().get();
        final android.widget.GridView grid = remarks.findViewById(R.id.remark_grid);
        // Waits for the grid's adapter and its first laid-out cell.
        until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0 && grid.getChildCount() > 0);
        Finger.tap(grid.getChildAt(0).findViewById(R.id.remark_layout));
        android.app.Dialog input = ShadowDialog.getLatestDialog();
        // Confirm with an empty input is refused with a toast.
        Finger.tap(input.findViewById(R.id.confirmButton));
        assertEquals("请输入车主嘱咐", ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.edit_inputValue)).setText("勿洗车");
        Finger.tap(input.findViewById(R.id.confirmButton));
        // The grid must have finished its layout, with the first cell reading 勿洗车.
        until(() -> !grid.isLayoutRequested() && "勿洗车".contentEquals(((TextView) grid.getChildAt(0).findViewById(R.id.tv_remark)).getText()));
        Finger.tap(grid.getChildAt(0).findViewById(R.id.remark_layout));
        // Tapping the saved instruction puts it into remark_input.
        assertEquals("勿洗车", ((EditText) remarks.findViewById(R.id.remark_input)).getText().toString());
    }

    @Test
    public void aNewCarsOwnerWhosePhoneIsAClientsIsBoundAndTheReceptionListHoldsOneBill() throws Exception {
        // A client with phone 13900000001 already exists.
        post("/client/addV9_1_0", JSON.parseObject("{\"clientName\":\"王五\",\"clientPhone\":\"13900000001\"}"));
        final Activity create = Robolectric.buildActivity(ReceptionCreateCarOwnerAct.class,
                navigate(a -> ActivityNavigator.openReceptionCreateCarOwner(a, "沪D12345", null))).setup().get();
        ((EditText) create.findViewById(R.id.new_client_name_edit)).setText("王五");
        ((EditText) create.findViewById(R.id.new_client_phone_edit)).setText("13900000001");
        until(SignedInStore::tasksSettled); // the bill settings' answer shows the plate keyboard, which moves the form
        Finger.tap(create.findViewById(R.id.ok));
        // Saving with that phone opens a dialog; the wait also needs the tasks settled.
        until(() -> ShadowDialog.getLatestDialog() != null && SignedInStore.tasksSettled());
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton)); // 绑定客户
        DispatchJobsTest.follow(create, ReceptionRecordDetailAct2.class);
        final Activity list = Robolectric.buildActivity(ReceptionCarRecordAct2.class).setup().get();
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
        // shownBills is −1 until the list has an adapter, so ≥ 0 waits for one.
        until(() -> shownBills(rows) >= 0 && SignedInStore.tasksSettled());
        // One bill in service, not a second one for the bound client.
        assertEquals("服务中（1）", ((TextView) list.findViewById(R.id.serviceLabel)).getText().toString());
        // shownBills counts the wrapped adapter's rows, leaving headers and footers out.
        assertEquals(1, shownBills(rows));
        // The row names the bound client.
        assertEquals("王五", ((TextView) WorkbenchTileScreensTest.row(rows, 0).findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void opensABillForACarOnFile() throws Exception {
        post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"沪E54321\"}"));
        // The car just added is the list's first row, mapped onto CarItem.
        final com.jalvonex.supercarstore.model.CarItem car = JSON.parseObject(post("/car/listV4_0_0", new JSONObject())
                .getJSONArray("rows").getJSONObject(0).toJSONString(), com.jalvonex.supercarstore.model.CarItem.class);
        final Activity reception = Robolectric.buildActivity(ReceptionCarOwnerInfoAct.class,
                navigate(a -> ActivityNavigator.openReceptionCarOwnerInfo(a, car))).setup().get();
        // The screen has loaded the car once its plate shows.
        until(() -> "沪E54321".contentEquals(((TextView) reception.findViewById(R.id.tv_car_number)).getText()));
        Finger.tap(reception.findViewById(R.id.ll_source_type)); // the bill's page under its tabs is laid out
        // The source tap starts SelectSourceTypeAct; its Intent is taken and never answered.
        assertEquals(com.jalvonex.supercarstore.activity.rightslide.SelectSourceTypeAct.class.getName(), shadowOf(reception).getNextStartedActivity().getComponent().getClassName());
        // Submitting opens the hub.
        Finger.tap(reception.findViewById(R.id.btn_submit));
        until(() -> shadowOf(reception).peekNextStartedActivity() != null);
        assertEquals(ReceptionRecordDetailAct2.class.getName(), shadowOf(reception).getNextStartedActivity().getComponent().getClassName());
        JSONObject bill = post("/bill/listV7_0_0", new JSONObject()).getJSONArray("rows").getJSONObject(0);
        // The new bill is on the car's id.
        assertEquals(car.carId, bill.getString("carId"));
    }

    @Test
    public void aCardServiceAddedAgainAfterItsCardIsTappedAgainGoesIntoTheNewBill() throws Exception {
        // 精洗 at 50, the service the count card below covers.
        String washId = post("/service/add", JSON.parseObject("{\"name\":\"精洗\",\"price\":\"50\",\"isActive\":true}")).getString("serviceId");
        JSONObject client = post("/client/addV9_1_0", JSON.parseObject("{\"clientName\":\"王五\",\"clientPhone\":\"13900000001\"}"));
        // A card with 5 uses of one service, whose id is set next.
        JSONObject card = JSON.parseObject("{\"firstCharge\":\"100\",\"payType\":\"1\",\"countServiceList\":[{\"num\":5}]}").fluentPut("cardHolder", client);
        card.getJSONArray("countServiceList").getJSONObject(0).put("serviceId", washId);
        post("/member/addMemberCardV5_6_0", card);
        // The car is bound to the client, so its reception screen offers the client's card.
        post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"沪E54321\"}").fluentPut("clientId", client.getString("clientId")));
        final com.jalvonex.supercarstore.model.CarItem car = JSON.parseObject(post("/car/listV4_0_0", new JSONObject())
                .getJSONArray("rows").getJSONObject(0).toJSONString(), com.jalvonex.supercarstore.model.CarItem.class);
        final Activity reception = Robolectric.buildActivity(ReceptionCarOwnerInfoAct.class,
                navigate(a -> ActivityNavigator.openReceptionCarOwnerInfo(a, car))).setup().get();
        until(() -> reception.findViewById(R.id.tab_member_card).isShown() && SignedInStore.tasksSettled());
        Finger.tap(reception.findViewById(R.id.tab_member_card)); // 会员卡（1）
        DispatchJobsTest.frames(reception);
        Finger.tap(reception.findViewById(R.id.iv_itembillmemberservice_add)); // 精洗 once
        // The count stepper shows once the service is added.
        assertTrue(reception.findViewById(R.id.ll_itembillmemberservice_changenum).isShown());
        Finger.tap(reception.findViewById(R.id.tv_itembillmembercard_cardname)); // the card tapped again: what was picked on it is let go
        DispatchJobsTest.frames(reception);
        View add = reception.findViewById(R.id.iv_itembillmemberservice_add);
        // After the card is tapped again, the add button shows once more.
        assertTrue("the row offers adding again", add.isShown());
        // Added again: one use.
        Finger.tap(add);
        Finger.tap(reception.findViewById(R.id.btn_submit));
        DispatchJobsTest.follow(reception, ReceptionRecordDetailAct2.class);
        JSONObject bill = post("/bill/listV7_0_0", new JSONObject()).getJSONArray("rows").getJSONObject(0);
        JSONArray services = post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", bill.getString("billId"))).getJSONArray("billServices");
        // num is read as a float and cast to int so it reads 1, not 1.0: one line with one use.
        assertEquals("精洗 1", services.getJSONObject(0).getString("name") + " " + (int) services.getJSONObject(0).getFloatValue("num"));
    }

    @Test
    public void theBillsReceptionCardNamesWhoReceivedTheCar() throws Exception {
        final BillDetailResult bill = JSON.parseObject(DispatchJobsTest.openBill("沪A12345", "换机油").toJSONString(), BillDetailResult.class);
        final Activity hub = Robolectric.buildActivity(ReceptionRecordDetailAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetail(a, bill, false, false, false))).setup().get();
        until(() -> hub.findViewById(R.id.tv_widget_reception_status_title) != null && SignedInStore.tasksSettled());
        // Two getParent calls climb from the 接待 title to its card.
        View card = (View) DispatchJobsTest.withText(hub.getWindow().getDecorView(), R.id.tv_widget_reception_status_title, "接待").getParent().getParent();
        String received = ((TextView) card.findViewById(R.id.tv_widget_reception_status_detail2)).getText().toString();
        // The receiver's name comes first, followed by two spaces.
        assertTrue(received, received.startsWith("张三  "));
    }

    @Test
    public void theBusinessSourcePickedWhenOpeningABillShowsOnTheBillsReceptionCard() throws Exception {
        // One active source, 美团.
        post("/bill/addSourceType", JSON.parseObject("{\"name\":\"美团\",\"isActive\":true}"));
        post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"沪E54321\"}"));
        final com.jalvonex.supercarstore.model.CarItem car = JSON.parseObject(post("/car/listV4_0_0", new JSONObject())
                .getJSONArray("rows").getJSONObject(0).toJSONString(), com.jalvonex.supercarstore.model.CarItem.class);
        final Activity reception = Robolectric.buildActivity(ReceptionCarOwnerInfoAct.class,
                navigate(a -> ActivityNavigator.openReceptionCarOwnerInfo(a, car))).setup().get();
        // Waits for the plate and the tasks.
        until(() -> "沪E54321".contentEquals(((TextView) reception.findViewById(R.id.tv_car_number)).getText()) && SignedInStore.tasksSettled());
        Finger.tap(reception.findViewById(R.id.ll_source_type)); // 业务来源
        Intent ask = shadowOf(reception).getNextStartedActivity();
        // The source picker, built from the started Intent.
        Activity sources = Robolectric.buildActivity(com.jalvonex.supercarstore.activity.rightslide.SelectSourceTypeAct.class, ask).setup().get();
        // The first row, the only source.
        Finger.tap(DispatchJobsTest.row(((PullToRefreshListView) sources.findViewById(R.id.listView)).getRefreshableView(), 0).findViewById(R.id.itemLayout));
        Finger.tap(sources.findViewById(R.id.confirmButton));
        // The picked source, handed back to the reception screen.
        shadowOf(reception).receiveResult(ask, Activity.RESULT_OK, shadowOf(sources).getResultIntent());
        Finger.tap(reception.findViewById(R.id.btn_confirm)); // 确定
        final Activity hub = DispatchJobsTest.follow(reception, ReceptionRecordDetailAct2.class);
        // Waits for the source view and the tasks.
        until(() -> hub.findViewById(R.id.tv_widget_reception_status_source_type) != null && SignedInStore.tasksSettled());
        TextView source = hub.findViewById(R.id.tv_widget_reception_status_source_type);
        assertTrue(source.isShown());
        // The picked source shows on the reception card.
        assertEquals("美团", source.getText().toString());
    }

    @Test
    public void aSourceTappedInsteadOfTheBillsOwnIsTheOneConfirmedAfterASearch() throws Exception {
        post("/bill/addSourceType", JSON.parseObject("{\"name\":\"美团外卖\",\"isActive\":true}"));
        post("/bill/addSourceType", JSON.parseObject("{\"name\":\"抖音外卖\",\"isActive\":true}"));
        // The first row of a name search for 美团, passed in as the bill's own source.
        final com.jalvonex.supercarstore.model.SourceTypeInfo own = JSON.parseObject(post("/bill/listSourceType", JSON.parseObject("{\"name\":\"美团\"}"))
                .getJSONArray("rows").getJSONObject(0).toJSONString(), com.jalvonex.supercarstore.model.SourceTypeInfo.class);
        final Activity sources = Robolectric.buildActivity(com.jalvonex.supercarstore.activity.rightslide.SelectSourceTypeAct.class,
                navigate(a -> ActivityNavigator.openSelectSourceType(a, own))).setup().get();
        final ListView rows = ((PullToRefreshListView) sources.findViewById(R.id.listView)).getRefreshableView();
        // The returned row is unused; the call has two rows in place before the tap.
        DispatchJobsTest.row(rows, 1);
        until(SignedInStore::tasksSettled);
        Finger.tap(((View) DispatchJobsTest.withText(rows, R.id.nameView, "抖音外卖").getParent())); // the row, not the bill's own 美团外卖
        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) sources.findViewById(R.id.searchEditText)).getEditText().setText("外卖");
        until(SignedInStore::tasksSettled);
        DispatchJobsTest.row(rows, 1);
        Finger.tap(sources.findViewById(R.id.confirmButton));
        // The confirmed source comes back as the SourceTypeInfo extra.
        com.jalvonex.supercarstore.model.SourceTypeInfo chosen = (com.jalvonex.supercarstore.model.SourceTypeInfo)
                shadowOf(sources).getResultIntent().getSerializableExtra("SourceTypeInfo");
        assertNotNull(chosen);
        // The tapped 抖音外卖, not the own source passed in.
        assertEquals("抖音外卖", chosen.name);
    }

    @Test
    public void theOilMeterPickedWhenOpeningABillShowsOnTheBillsReceptionCard() throws Exception {
        post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"沪E54321\"}"));
        final com.jalvonex.supercarstore.model.CarItem car = JSON.parseObject(post("/car/listV4_0_0", new JSONObject())
                .getJSONArray("rows").getJSONObject(0).toJSONString(), com.jalvonex.supercarstore.model.CarItem.class);
        final Activity reception = Robolectric.buildActivity(ReceptionCarOwnerInfoAct.class,
                navigate(a -> ActivityNavigator.openReceptionCarOwnerInfo(a, car))).setup().get();
        until(() -> "沪E54321".contentEquals(((TextView) reception.findViewById(R.id.tv_car_number)).getText()));
        // The oil meter row opens a popup of levels.
        Finger.tap(reception.findViewById(R.id.ll_fuel_level));
        assertTrue(MemberCardJobsTest.clickText(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "1/2"));
        // The pick shows on the form at once.
        assertEquals("1/2", ((TextView) reception.findViewById(R.id.tv_fuel_level)).getText().toString());
        Finger.tap(reception.findViewById(R.id.btn_submit));
        final Activity hub = DispatchJobsTest.follow(reception, ReceptionRecordDetailAct2.class);
        until(() -> hub.findViewById(R.id.tv_widget_reception_status_title) != null);
        Finger.tap(((View) DispatchJobsTest.withText(hub.getWindow().getDecorView(), R.id.tv_widget_reception_status_title, "接待").getParent().getParent())
                .findViewById(R.id.tv_widget_reception_status_detail1)); // the card's body
        // The card body opens the reception info screen.
        final Activity card = DispatchJobsTest.follow(hub, ReceptionInfoDetailAct.class);
        until(() -> "1/2".contentEquals(((TextView) card.findViewById(R.id.tv_oilMeter)).getText()));
        String billId = post("/bill/listV7_0_0", new JSONObject()).getJSONArray("rows").getJSONObject(0).getString("billId");
        JSONObject held = post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", billId)); // the hub's sheet prints 进店油表： and its desc
        // Stored in oilMeterOption's desc.
        assertEquals("1/2", held.getJSONObject("oilMeterOption").getString("desc"));
    }

    @Test
    public void receivesACarFoundByItsPlate() throws Exception {
        // One car on file.
        post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"沪F11111\"}"));
        final Activity cars = Robolectric.buildActivity(ReceptionCarListAct.class).setup().get();
        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) cars.findViewById(R.id.search_edit)).getEditText().setText("沪F1");
        final android.widget.ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) cars.findViewById(R.id.car_listview)).getRefreshableView();
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        View row = WorkbenchTileScreensTest.row(rows, 0);
        assertEquals("沪F11111", ((TextView) row.findViewById(R.id.car_number)).getText().toString());
        // Tapping the row starts the owner-info screen with the car.
        Finger.tap(row);
        Intent next = shadowOf(cars).getNextStartedActivity();
        assertEquals(ReceptionCarOwnerInfoAct.class.getName(), next.getComponent().getClassName());
        assertEquals("沪F11111", ((com.jalvonex.supercarstore.model.CarItem) next.getSerializableExtra("CarItem")).carNumber);
    }

    @Test
    public void receivesACarBookedForTodayAndItsBillMarksTheBookingArrived() throws Exception {
        // The booking feature is marked bought for the company.
        store.server.backend.markFeatureBought(store.user.curCompany.companyId, "BOOKING");
        JSONObject booking = new JSONObject();
        booking.put("carId", post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"沪F11111\"}")).getString("carId"));
        booking.put("contactPhone", "13900002222");
        // Booked for today at 23:59:00, built from the current date.
        booking.put("bookingTime", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()) + " 23:59:00");
        post("/booking/add", booking);
        // IndexAct is built and set up; the wait after it holds until LocalStore's user info has a
        // non-empty feature list.
        Robolectric.buildActivity(IndexAct.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), IndexAct.class)).setup();
        until(() -> permission.LocalStore.getUserInfo().featureList != null && !permission.LocalStore.getUserInfo().featureList.isEmpty());
        final Activity cars = Robolectric.buildActivity(ReceptionCarListAct.class).setup().get();
        // The booked car's row is the first.
        View row = WorkbenchTileScreensTest.row(((PullToRefreshListView) cars.findViewById(R.id.car_listview)).getRefreshableView(), 0);
        // The tip is shown for a car booked today.
        assertTrue("今日预约车辆", cars.findViewById(R.id.tip_text).isShown());
        assertEquals("沪F11111", ((TextView) row.findViewById(R.id.car_number)).getText().toString());
        Finger.tap(row);
        final Activity reception = DispatchJobsTest.follow(cars, ReceptionCarOwnerInfoAct.class);
        // The booking tab must show before submitting.
        until(() -> reception.findViewById(R.id.tab_booking).isShown());
        Finger.tap(reception.findViewById(R.id.btn_submit));
        DispatchJobsTest.follow(reception, ReceptionRecordDetailAct2.class);
        // The booking reads 已到店 once the bill is opened.
        assertEquals("已到店", post("/booking/list", new JSONObject()).getJSONArray("rows").getJSONObject(0)
                .getJSONObject("bookingBillStateOption").getString("desc"));
    }

    @Test
    public void editsTheReceptionInfoOfTheBill() throws Exception {
        final BillDetailResult bill = JSON.parseObject(DispatchJobsTest.openBill("沪A12345", "换机油").toJSONString(), BillDetailResult.class);
        final Activity hub = Robolectric.buildActivity(ReceptionRecordDetailAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetail(a, bill, false, false, false))).setup().get();
        until(() -> hub.findViewById(R.id.tv_widget_reception_status_action) != null);
        Finger.tap(DispatchJobsTest.withText(hub.getWindow().getDecorView(), R.id.tv_widget_reception_status_action, "编辑"));
        // The edit screen, built from the hub's started Intent.
        final Activity edit = Robolectric.buildActivity(ReceptionEditInfoAct.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.mileageEdit)).setText("12345");
        ((EditText) edit.findViewById(R.id.remarkEdit)).setText("右前门有划痕");
        // The first slot's child holds, under this numeric id, the view tapped to save.
        Finger.tap(((ViewGroup) edit.findViewById(R.id.fl_slot_first)).getChildAt(0).findViewById(2131298375));
        until(edit::isFinishing);
        JSONObject held = post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", bill.billId));
        assertEquals("12345", held.getString("mileage"));
        // Mileage and remark are stored on the bill.
        assertEquals("右前门有划痕", held.getString("remark"));
    }

    /**
     * The rows the list's wrapped adapter holds, leaving headers and footers out; −1 while no
     * adapter is set.
     */
    static int shownBills(android.widget.ListView rows) {
        return rows.getAdapter() == null ? -1 : ((android.widget.HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    @Config(qualifiers = "h720dp")
    public void searchesReceptionBillsByPartOfThePlate() throws Exception {
        DispatchJobsTest.openBill("沪A12345", "换机油");
        DispatchJobsTest.openBill("沪B54321", "洗车");
        final Activity search = Robolectric.buildActivity(ReceptionListSearchAct2.class,
                navigate(a -> ActivityNavigator.openReceptionListSearch(a, ""))).setup().get();
        final android.widget.ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) search.findViewById(R.id.lv)).getRefreshableView();
        // Both bills are listed before the search.
        until(() -> shownBills(rows) == 2);
        final View keyboard = search.findViewById(R.id.key_board);
        // Tapping the field shows the key board.
        Finger.tap(((com.jalvonex.supercarstore.view.ClearEditTextForSearch) search.findViewById(R.id.et_filter)).getEditText());
        assertTrue(keyboard.isShown());
        // B, 5, 4, 3 typed: B543 matches 沪B54321 and not 沪A12345.
        for (String key : new String[] {"B", "5", "4", "3"}) {
            Finger.tap(DispatchJobsTest.withText(keyboard, R.id.txt_digit_1, key));
        }
        until(() -> shownBills(rows) == 1);
        View row = DispatchJobsTest.withText(rows, R.id.tv_car_number, "沪B54321");
        // Climbs to the list's direct child so the whole row is measured.
        while (row.getParent() != rows) {
            row = (View) row.getParent();
        }
        int[] top = new int[2];
        int[] keys = new int[2];
        row.getLocationInWindow(top);
        keyboard.getLocationInWindow(keys);
        // The row's top must lie above the keyboard's top.
        assertTrue("the bill's row shows above the keyboard", row.isShown() && row.getHeight() > 0 && top[1] < keys[1]);
    }

    @Test
    public void aCarTypePickedInTheFilterLeavesOnlyTheBillsOfCarsOfThatType() throws Exception {
        JSONObject honda = JSON.parseObject("{\"id\":\"3\",\"name\":\"本田\"}");
        // Two 本田 cars, of series 302 雅阁 and 301 思域.
        post("/car/addV9_1_0", new JSONObject().fluentPut("carNumber", "沪A12345").fluentPut("modelDetail",
                new JSONObject().fluentPut("logo", honda).fluentPut("brand", honda).fluentPut("series", JSON.parseObject("{\"id\":\"302\",\"name\":\"雅阁\"}"))));
        post("/car/addV9_1_0", new JSONObject().fluentPut("carNumber", "沪C11111").fluentPut("modelDetail",
                new JSONObject().fluentPut("logo", honda).fluentPut("brand", honda).fluentPut("series", JSON.parseObject("{\"id\":\"301\",\"name\":\"思域\"}"))));
        DispatchJobsTest.openBill("沪A12345", "换机油");
        DispatchJobsTest.openBill("沪C11111", "换机油");
        DispatchJobsTest.openBill("沪B54321", "洗车"); // a car of no type
        final Activity search = Robolectric.buildActivity(ReceptionListSearchAct2.class,
                navigate(a -> ActivityNavigator.openReceptionListSearch(a, ""))).setup().get();
        final ListView rows = ((PullToRefreshListView) search.findViewById(R.id.lv)).getRefreshableView();
        // All three bills are listed.
        until(() -> shownBills(rows) == 3);
        Finger.tap(search.findViewById(R.id.ll_filter)); // 筛选
        until(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent ask = shadowOf(search).getNextStartedActivity();
        final Activity filter = Robolectric.buildActivity(com.jalvonex.supercarstore.activity.rightslide.FilterSelectReceptionRecordListAct.class, ask).setup().get();
        Finger.tap(filter.findViewById(R.id.carLogo_layout)); // 选择车辆类型
        final Activity picker = DispatchJobsTest.follow(filter, com.jalvonex.supercarstore.activity.rightslide.SelectCarTypeAct.class);
        final ListView brands = picker.findViewById(R.id.lv_brand_tree);
        // Waits for the brand tree's count and its first laid-out rows.
        until(() -> brands.getAdapter().getCount() == 7 && brands.getChildCount() > 0);
        Finger.tap(DispatchJobsTest.withText(brands, R.id.brandName, "本田"));
        final ListView series = picker.findViewById(R.id.lv_series_tree);
        until(() -> series.isShown() && series.getChildCount() == 3);
        Finger.tap(DispatchJobsTest.withText(series, R.id.brandName, "雅阁"));
        // The filter shows 雅阁 straight after the pick.
        assertEquals("雅阁", ((TextView) filter.findViewById(R.id.carModelText)).getText().toString());
        Finger.tap(filter.findViewById(R.id.button_ok));
        shadowOf(search).receiveResult(ask, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // Only 沪A12345, the 雅阁 car.
        until(() -> shownBills(rows) == 1);
        DispatchJobsTest.withText(rows, R.id.tv_car_number, "沪A12345");
    }

    @Test
    public void aServiceCategoryPickedInTheFilterLeavesOnlyTheBillsWithAServiceOfIt() throws Exception {
        post("/serviceCategory/saveOrUpdate", new JSONObject().fluentPut("name", "美容"));
        // The category list comes back as an array, so CarJobsTest's typed post is used; its first
        // row is 美容.
        String beauty = CarJobsTest.<JSONArray>post("/serviceCategory/listAll", null,
                new com.google.gson.reflect.TypeToken<com.jalvonex.supercarstore.model.base.ResponseResult<JSONArray>>() {
                }.getType()).getJSONObject(0).getString("categoryId");
        // The service is saved under that category.
        String wash = post("/service/add", new JSONObject().fluentPut("name", "精洗").fluentPut("price", "60").fluentPut("firstCategoryId", beauty)).getString("serviceItemId");
        // A bill whose line carries the service's serviceItemId.
        post("/bill/saveOrUpdateV7_1_0", JSON.parseObject("{\"car\":{\"carNumber\":\"沪B54321\"},\"billServices\":[{\"serviceItemId\":\"" + wash + "\",\"name\":\"精洗\",\"price\":\"60\",\"num\":1}]}"));
        DispatchJobsTest.openBill("沪A12345", "换机油"); // a service of no category
        final Activity search = Robolectric.buildActivity(ReceptionListSearchAct2.class,
                navigate(a -> ActivityNavigator.openReceptionListSearch(a, ""))).setup().get();
        final ListView rows = ((PullToRefreshListView) search.findViewById(R.id.lv)).getRefreshableView();
        until(() -> shownBills(rows) == 2);
        Finger.tap(search.findViewById(R.id.ll_filter)); // 筛选
        until(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent ask = shadowOf(search).getNextStartedActivity();
        final Activity filter = Robolectric.buildActivity(com.jalvonex.supercarstore.activity.rightslide.FilterSelectReceptionRecordListAct.class, ask).setup().get();
        Finger.tap(filter.findViewById(R.id.customer_layout)); // 服务类别
        until(() -> shadowOf(filter).peekNextStartedActivity() != null);
        Intent pick = shadowOf(filter).getNextStartedActivity();
        final Activity picker = Robolectric.buildActivity(com.jalvonex.supercarstore.activity.rightslide.SelectServiceCategoryAct.class, pick).setup().get();
        final ListView categories = picker.findViewById(R.id.lv_category_list);
        // One category listed.
        until(() -> categories.getChildCount() == 1);
        Finger.tap(DispatchJobsTest.withText(categories, R.id.tv_category, "美容"));
        Finger.tap(picker.findViewById(R.id.okBt));
        // The picked category, handed back to the filter.
        shadowOf(filter).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("美容", ((TextView) filter.findViewById(R.id.categoryText)).getText().toString());
        Finger.tap(filter.findViewById(R.id.button_ok));
        shadowOf(search).receiveResult(ask, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // Only the bill with the 美容 service.
        until(() -> shownBills(rows) == 1 && SignedInStore.tasksSettled());
        assertEquals(1, shownBills(rows));
        DispatchJobsTest.withText(rows, R.id.tv_car_number, "沪B54321");
        Finger.tap(search.findViewById(R.id.ll_filter)); // 筛选 again: the category still picked, and 确定 keeps it
        until(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent again = shadowOf(search).getNextStartedActivity();
        // A new filter, built from the new Intent.
        final Activity reopened = Robolectric.buildActivity(com.jalvonex.supercarstore.activity.rightslide.FilterSelectReceptionRecordListAct.class, again).setup().get();
        assertEquals("美容", ((TextView) reopened.findViewById(R.id.categoryText)).getText().toString());
        Finger.tap(reopened.findViewById(R.id.button_ok));
        shadowOf(search).receiveResult(again, Activity.RESULT_OK, shadowOf(reopened).getResultIntent());
        Thread.sleep(500); // the list asks again
        until(SignedInStore::tasksSettled);
        // Still one bill after the second confirm.
        assertEquals(1, shownBills(rows));
    }

    @Test
    public void theCancelledStatePickedInTheFilterLeavesOnlyTheCancelledBill() throws Exception {
        // The 洗车 bill is opened and cancelled at once.
        post("/bill/cancelV7_11_0", new JSONObject().fluentPut("billId", DispatchJobsTest.openBill("沪B54321", "洗车").getString("billId")));
        DispatchJobsTest.openBill("沪A12345", "换机油");
        final Activity search = Robolectric.buildActivity(ReceptionListSearchAct2.class,
                navigate(a -> ActivityNavigator.openReceptionListSearch(a, ""))).setup().get();
        final ListView rows = ((PullToRefreshListView) search.findViewById(R.id.lv)).getRefreshableView();
        until(() -> shownBills(rows) == 2);
        Finger.tap(search.findViewById(R.id.ll_filter)); // 筛选
        until(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent ask = shadowOf(search).getNextStartedActivity();
        final Activity filter = Robolectric.buildActivity(com.jalvonex.supercarstore.activity.rightslide.FilterSelectReceptionRecordListAct.class, ask).setup().get();
        // The 已作废 state option.
        Finger.tap(DispatchJobsTest.withText(filter.getWindow().getDecorView(), R.id.state3Text, "已作废"));
        Finger.tap(filter.findViewById(R.id.button_ok));
        shadowOf(search).receiveResult(ask, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // Only the cancelled bill.
        until(() -> shownBills(rows) == 1 && SignedInStore.tasksSettled());
        DispatchJobsTest.withText(rows, R.id.tv_car_number, "沪B54321");
    }

    @Test
    public void aSourcePickedInTheFilterStillHoldsWhenTheFilterIsOpenedAgainAndConfirmed() throws Exception {
        post("/bill/addSourceType", new JSONObject().fluentPut("name", "美团"));
        String source = post("/bill/listSourceType", new JSONObject()).getJSONArray("rows").getJSONObject(0).getString("billSourceTypeId");
        // A bill with that source and no services.
        post("/bill/saveOrUpdateV7_1_0", JSON.parseObject("{\"car\":{\"carNumber\":\"沪D12345\"}}").fluentPut("billSourceTypeId", source));
        DispatchJobsTest.openBill("沪B54321", "洗车");
        final Activity search = Robolectric.buildActivity(ReceptionListSearchAct2.class,
                navigate(a -> ActivityNavigator.openReceptionListSearch(a, ""))).setup().get();
        final ListView rows = ((PullToRefreshListView) search.findViewById(R.id.lv)).getRefreshableView();
        until(() -> shownBills(rows) == 2 && SignedInStore.tasksSettled());
        // Two passes: the first picks the source, and on the second the filter must show it
        // without a pick.
        for (int opened = 0; opened < 2; opened++) {
            Finger.tap(search.findViewById(R.id.ll_filter)); // 筛选
            until(() -> shadowOf(search).peekNextStartedActivity() != null);
            Intent ask = shadowOf(search).getNextStartedActivity();
            final Activity filter = Robolectric.buildActivity(com.jalvonex.supercarstore.activity.rightslide.FilterSelectReceptionRecordListAct.class, ask).setup().get();
            if (opened == 0) {
                Finger.tap(filter.findViewById(R.id.source_type_layout)); // 选择来源类型
                Intent pick = shadowOf(filter).getNextStartedActivity();
                Activity sources = Robolectric.buildActivity(com.jalvonex.supercarstore.activity.rightslide.SelectSourceTypeAct.class, pick).setup().get();
                Finger.tap(DispatchJobsTest.row(((PullToRefreshListView) sources.findViewById(R.id.listView)).getRefreshableView(), 0).findViewById(R.id.itemLayout));
                Finger.tap(sources.findViewById(R.id.confirmButton));
                shadowOf(filter).receiveResult(pick, Activity.RESULT_OK, shadowOf(sources).getResultIntent());
            }
            // Both passes must read 美团.
            assertEquals("美团", ((TextView) filter.findViewById(R.id.source_type_text)).getText().toString());
            Finger.tap(filter.findViewById(R.id.button_ok));
            shadowOf(search).receiveResult(ask, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
            Thread.sleep(500); // the list asks again
            until(SignedInStore::tasksSettled);
            // Each pass leaves only the 美团 bill.
            assertEquals(1, shownBills(rows));
            DispatchJobsTest.withText(rows, R.id.tv_car_number, "沪D12345");
        }
    }

    @Test
    public void aSettlementDayPickedInTheFilterLeavesOnlyTheBillSettledThatDay() throws Exception {
        // Settled today by checkV6_3_0.
        post("/bill/checkV6_3_0", new JSONObject().fluentPut("billId", DispatchJobsTest.openBill("沪C11111", "补胎").getString("billId"))
                .fluentPut("billCheckDetails", JSONArray.parseArray("[{\"price\":\"120\",\"payType\":\"0\"}]")));
        DispatchJobsTest.openBill("沪B54321", "洗车"); // in service, never settled
        final Activity search = Robolectric.buildActivity(ReceptionListSearchAct2.class,
                navigate(a -> ActivityNavigator.openReceptionListSearch(a, ""))).setup().get();
        final ListView rows = ((PullToRefreshListView) search.findViewById(R.id.lv)).getRefreshableView();
        until(() -> shownBills(rows) == 2 && SignedInStore.tasksSettled());
        Finger.tap(search.findViewById(R.id.ll_filter)); // 筛选
        until(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent ask = shadowOf(search).getNextStartedActivity();
        final Activity filter = Robolectric.buildActivity(com.jalvonex.supercarstore.activity.rightslide.FilterSelectReceptionRecordListAct.class, ask).setup().get();
        for (int day : new int[] {R.id.check_date_start_layout, R.id.check_date_end_layout}) { // 日期开始, 日期结束: today, as the picker opens
            Finger.tap(filter.findViewById(day));
            Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_view));
        }
        Finger.tap(filter.findViewById(R.id.button_ok));
        shadowOf(search).receiveResult(ask, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // 共1种 once the filter's answer lands.
        until(() -> "共1种".contentEquals(((TextView) search.findViewById(R.id.tv_total)).getText()) && SignedInStore.tasksSettled());
        DispatchJobsTest.withText(rows, R.id.tv_car_number, "沪C11111");
    }

    @Test
    public void theBillHistoryListsTheCarsBillAndATapOnItsRowOpensTheBill() throws Exception {
        String billId = DispatchJobsTest.openBill("沪B54321", "洗车").getString("billId");
        CarWashReceptionCreateAct wash = Robolectric.buildActivity(CarWashReceptionCreateAct.class,
                navigate(a -> ActivityNavigator.openCarWashReceptionCreate(a, null, ""))).setup().get();
        until(SignedInStore::tasksSettled); // the screen's loads have answered before the tap
        Finger.tap(wash.findViewById(R.id.historyLayout));
        ReceptionCarRecordAct2 bills = DispatchJobsTest.follow(wash, ReceptionCarRecordAct2.class);
        // The history's first row.
        View row = DispatchJobsTest.row(((PullToRefreshListView) bills.findViewById(R.id.listView)).getRefreshableView(), 0);
        TextView plate = row.findViewById(R.id.tvCarNumber);
        assertEquals("沪B54321", plate.getText().toString());
        Finger.tap(plate); // the row's top, where it shows the car
        // The tap starts the hub for the bill.
        Intent open = shadowOf(bills).getNextStartedActivity();
        assertNotNull("the row takes the tap", open);
        assertEquals(ReceptionRecordDetailAct2.class.getName(), open.getComponent().getClassName());
        // The same bill, matched by billId.
        assertEquals(billId, ((BillDetailResult) open.getSerializableExtra("BillDetailResult")).billId);
    }

    @Test
    public void aTechnicianPickedForACarWashBillIsShownOnTheBill() throws Exception {
        CarWashReceptionCreateAct wash = Robolectric.buildActivity(CarWashReceptionCreateAct.class,
                navigate(a -> ActivityNavigator.openCarWashReceptionCreate(a, null, ""))).setup().get();
        until(SignedInStore::tasksSettled); // the screen's loads have answered before the tap
        Finger.tap(wash.findViewById(R.id.ll_technician));
        // peek keeps the Intent queued for follow and keeps it for receiveResult.
        Intent ask = shadowOf(wash).peekNextStartedActivity();
        Activity picker = DispatchJobsTest.follow(wash, com.jalvonex.supercarstore.activity.rightslide.SelectTechnicianListRightAct.class);
        View row = DispatchJobsTest.row(picker.findViewById(R.id.list_view), 0);
        // The first technician's name, read before the pick.
        String name = ((TextView) row.findViewById(R.id.name_tv)).getText().toString();
        Finger.tap(row.findViewById(R.id.technician_item));
        Finger.tap(picker.findViewById(R.id.confirm_button));
        // The picker's result, handed back as it set it.
        shadowOf(wash).receiveResult(ask, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The picked name shows on the wash screen.
        assertEquals(name, ((TextView) wash.findViewById(R.id.tv_technician_name)).getText().toString());
    }

    @Test
    public void aSourcePickedInTheFilterThatNoBillWasOpenedWithListsNoBill() throws Exception {
        post("/bill/addSourceType", new JSONObject().fluentPut("name", "美团"));
        DispatchJobsTest.openBill("沪A12345", "换机油"); // both opened with no source
        DispatchJobsTest.openBill("沪B54321", "洗车");
        final Activity search = Robolectric.buildActivity(ReceptionListSearchAct2.class,
                navigate(a -> ActivityNavigator.openReceptionListSearch(a, ""))).setup().get();
        final ListView rows = ((PullToRefreshListView) search.findViewById(R.id.lv)).getRefreshableView();
        until(() -> shownBills(rows) == 2 && SignedInStore.tasksSettled());
        Finger.tap(search.findViewById(R.id.ll_filter)); // 筛选
        until(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent ask = shadowOf(search).getNextStartedActivity();
        final Activity filter = Robolectric.buildActivity(com.jalvonex.supercarstore.activity.rightslide.FilterSelectReceptionRecordListAct.class, ask).setup().get();
        Finger.tap(filter.findViewById(R.id.source_type_layout)); // 选择来源类型
        Intent pick = shadowOf(filter).getNextStartedActivity();
        Activity sources = Robolectric.buildActivity(com.jalvonex.supercarstore.activity.rightslide.SelectSourceTypeAct.class, pick).setup().get();
        Finger.tap(DispatchJobsTest.row(((PullToRefreshListView) sources.findViewById(R.id.listView)).getRefreshableView(), 0).findViewById(R.id.itemLayout));
        Finger.tap(sources.findViewById(R.id.confirmButton));
        shadowOf(filter).receiveResult(pick, Activity.RESULT_OK, shadowOf(sources).getResultIntent());
        assertEquals("美团", ((TextView) filter.findViewById(R.id.source_type_text)).getText().toString());
        Finger.tap(filter.findViewById(R.id.button_ok)); // 确定
        shadowOf(search).receiveResult(ask, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        Thread.sleep(500); // the list asks again
        until(SignedInStore::tasksSettled);
        // 共0种 for a source no bill carries.
        assertEquals("共0种", ((TextView) search.findViewById(R.id.tv_total)).getText().toString());
        // The empty view shows and the list hides.
        assertTrue(search.findViewById(R.id.ll_empty).isShown());
        assertFalse(rows.isShown());
    }

    @Test
    public void theBillHubsHistoryTileListsTheCarsVisitsButTheCancelledOneWithWhatTheyAsked() throws Exception {
        JSONObject discounted = DispatchJobsTest.openBill("沪A12345", "换机油");
        // paid 100 on the 120 line.
        post("/bill/saveOrUpdateV7_1_0", new JSONObject().fluentPut("billId", discounted.getString("billId")).fluentPut("paid", "100")); // 120 asked 100 (打折)
        post("/bill/checkV6_3_0", new JSONObject().fluentPut("billId", discounted.getString("billId"))
                .fluentPut("billCheckDetails", JSONArray.parseArray("[{\"price\":\"100\",\"payType\":\"0\"}]")));
        // The 洗车 bill is opened and then cancelled.
        String cancelled = DispatchJobsTest.openBill("沪A12345", "洗车").getString("billId");
        post("/bill/cancelV7_11_0", new JSONObject().fluentPut("billId", cancelled));
        final BillDetailResult bill = JSON.parseObject(DispatchJobsTest.openBill("沪A12345", "补胎").toJSONString(), BillDetailResult.class);
        final Activity hub = Robolectric.buildActivity(ReceptionRecordDetailAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetail(a, bill, false, false, false))).setup().get();
        until(() -> hub.findViewById(R.id.tv_widget_reception_status_detail1) != null && SignedInStore.tasksSettled());
        View tile = (View) DispatchJobsTest.withText(hub.getWindow().getDecorView(), R.id.tv_reception_grid_title, "历史进店").getParent();
        // Two visits, with the cancelled one left out.
        assertEquals("2", ((TextView) tile.findViewById(R.id.tv_reception_grid_num)).getText().toString());
        tile.requestRectangleOnScreen(new android.graphics.Rect(0, 0, tile.getWidth(), tile.getHeight()), true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The tile opens the car's consumption history.
        Finger.tap(tile);
        final Activity history = DispatchJobsTest.follow(hub, CarConsumptionHistoryAct.class);
        until(SignedInStore::tasksSettled);
        String shown = CarJobsTest.texts(history);
        // Two records, and no 洗车 among them.
        assertTrue(shown, shown.contains("消费记录（2）") && !shown.contains("洗车"));
        assertEquals("the rows' ¥120 and ¥100", "¥220", ((TextView) history.findViewById(R.id.tv_consume_totalPrice)).getText().toString());
    }

    @Test
    public void receivingACarOnFileSaysWhatItsDiscountedBillCameTo() throws Exception {
        post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"沪E54321\"}"));
        final com.jalvonex.supercarstore.model.CarItem car = JSON.parseObject(post("/car/listV4_0_0", new JSONObject())
                .getJSONArray("rows").getJSONObject(0).toJSONString(), com.jalvonex.supercarstore.model.CarItem.class);
        String billId = DispatchJobsTest.openBill("沪E54321", "换机油").getString("billId");
        post("/bill/saveOrUpdateV7_1_0", new JSONObject().fluentPut("billId", billId).fluentPut("paid", "100")); // 120 asked 100 (打折)
        post("/bill/checkV6_3_0", new JSONObject().fluentPut("billId", billId)
                .fluentPut("billCheckDetails", JSONArray.parseArray("[{\"price\":\"100\",\"payType\":\"0\"}]")));
        final Activity reception = Robolectric.buildActivity(ReceptionCarOwnerInfoAct.class,
                navigate(a -> ActivityNavigator.openReceptionCarOwnerInfo(a, car))).setup().get();
        final TextView spent = reception.findViewById(R.id.tv_consumed);
        // Waits until the spent text is filled and the tasks have settled.
        until(() -> spent.length() > 0 && SignedInStore.tasksSettled());
        assertTrue("shown", spent.isShown());
        // One visit and 100.00 spent: the discounted sum, not the 120 line.
        assertEquals("到店1次，消费 ¥ 100.00", ((TextView) reception.findViewById(R.id.tv_reached_times)).getText() + "" + spent.getText());
    }

    @Test
    public void aCancelledBillsHubEndsWithItsCancelCard() throws Exception {
        final BillDetailResult bill = JSON.parseObject(DispatchJobsTest.openBill("沪A12345", "换机油").toJSONString(), BillDetailResult.class);
        // The bound method reference evaluates cancelWithAReason(bill) once, when it is built;
        // until then polls only isFinishing on the screen it returned.
        until(cancelWithAReason(bill)::isFinishing);
        final Activity hub = Robolectric.buildActivity(ReceptionRecordDetailAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetail(a, bill, false, false, false))).setup().get();
        // The hub reads 已作废 once loaded.
        until(() -> hub.findViewById(R.id.tv_task_content) != null && "已作废".contentEquals(((TextView) hub.findViewById(R.id.tv_task_content)).getText()) && SignedInStore.tasksSettled());
        TextView cancel = DispatchJobsTest.withText(hub.getWindow().getDecorView(), R.id.tv_widget_reception_status_title, "取消");
        // Scrolls the 取消 card into view, and the idle that follows lays it out.
        cancel.requestRectangleOnScreen(new android.graphics.Rect(0, 0, cancel.getWidth(), cancel.getHeight()), true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Shown, with a height above zero.
        assertTrue("the 取消 card's title is shown", cancel.isShown() && cancel.getHeight() > 0);
    }
}
