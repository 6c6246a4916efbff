/*
 * Runs the purchase and stock-in screens end to end under Robolectric against a signed-in store,
 * then checks what the backend and the stock list show afterwards. Before each test, signIn
 * creates a supplier, a main store room and an oil filter goods, and keeps their ids in fields
 * that the helpers read. A purchase is made either through the 其他采购 form (purchaseForm) or posted
 * straight to /purchase/add (purchase, or raw JSON in some tests). stockInForm and takeIn then
 * carry a waiting purchase through 采购入库. Results are read from the stock list, from the purchase
 * detail screen, or from /purchase/list through purchases().
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.follow;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.withText;
import static com.jalvonex.supercarstore.activity.GoodsCatalogueJobsTest.call;
import static com.jalvonex.supercarstore.activity.GoodsCatalogueJobsTest.waitFor;
import static com.jalvonex.supercarstore.activity.MemberCardJobsTest.clickText;
import static com.jalvonex.supercarstore.activity.MemberCardJobsTest.laidOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.rightslide.SelectInventoryInLocationAct2;
import com.jalvonex.supercarstore.model.AddInventorySupplierRequest;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.InventoryAddPurchaseBillRequest;
import com.jalvonex.supercarstore.model.InventoryListPurchaseBillRequest;
import com.jalvonex.supercarstore.model.PurchaseDetail;
import com.jalvonex.supercarstore.model.PurchaseGoods;
import com.jalvonex.supercarstore.model.SupplierDetail;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Area I: an other purchase (其他采购) of goods from a supplier into a store room. */
@RunWith(RobolectricTestRunner.class)
public class InventoryPurchaseJobsTest {
    /**
     * Fresh for each test, because stop closes it after every test and signIn starts a new one.
     */
    private SignedInStore store;
    /**
     * Bare activity that launches screens through ActivityNavigator; follow then picks up the
     * activity it started.
     */
    private Activity caller;
    /**
     * Goods the purchases are made of, priced at 12.5.
     */
    private GoodsBillDetail filter;
    /**
     * Filled from the /supplier/add reply; purchase() and the raw JSON bills need it as
     * supplierId.
     */
    private String supplierId;
    /**
     * Store room put on every purchase line built by purchase() and the JSON bills.
     */
    private String roomId;

    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        AddInventorySupplierRequest supplier = new AddInventorySupplierRequest();
        supplier.supplierName = "华通汽配";
        supplier.contactPhone = "05718888123";
        supplier.isActive = true;
        // The reply is read through the given TypeToken, and only its supplierId is kept.
        supplierId = call("/supplier/add", supplier, new TypeToken<ResponseResult<SupplierDetail>>() {
        }).supplierId;
        roomId = store.addMainRoom().storeRoomId;
        filter = store.addOilFilter("12.5");
        // Set only on this local object, which is handed to the form at 84; with 4 items the
        // form's payable then comes to 4 × 12.5 = 50.00 (checked at 264).
        filter.lastPurchasePrice = "12.5";
    }

    @After
    public void stop() {
        // Runs after each test, so no store state carries over into the next signIn.
        store.stop();
    }


    /** Opens 其他采购 for the goods as its detail screen does, with 4 of them, the supplier and the store room picked. */
    private InventoryAddOtherPurchaseBillAct purchaseForm() throws Exception {
        // Opens the form with filter as its only goods, so that goods is row 0 of goods_list at
        // 86.
        ActivityNavigator.openInventoryAddOtherPurchaseBill(caller, filter);
        InventoryAddOtherPurchaseBillAct form = follow(caller, InventoryAddOtherPurchaseBillAct.class);
        // The edit icon on the first goods row opens the quantity dialog read at 87.
        Finger.tap(laidOut(form.findViewById(R.id.goods_list), 0).findViewById(R.id.img_edit));
        Dialog count = ShadowDialog.getLatestDialog();
        ((EditText) count.findViewById(R.id.et_num)).setText("4");
        Finger.tap(count.findViewById(R.id.tv_confirm));

        // Opens the supplier picker; its result has to come back to form before the purchase can
        // be saved.
        Finger.tap(form.findViewById(R.id.supplier_layout));
        // Peeked before follow so the same intent can be answered with receiveResult at 96.
        Intent pickSupplier = shadowOf(form).peekNextStartedActivity();
        InventorySupplierManagerAct suppliers = follow(form, InventorySupplierManagerAct.class);
        PullToRefreshListView list = suppliers.findViewById(R.id.listView);
        // Tapping the first supplier row sets the picker's result code and intent.
        Finger.tap(laidOut(list.getRefreshableView(), 0));
        // Robolectric does not return the picker's result on its own, so it is passed to form
        // here.
        shadowOf(form).receiveResult(pickSupplier, shadowOf(suppliers).getResultCode(), shadowOf(suppliers).getResultIntent());

        // The first child of fl_slot_first opens a popup; its 批量设置入库库位 item sets the store room
        // for all lines at once.
        Finger.tap(((android.view.ViewGroup) form.findViewById(R.id.fl_slot_first)).getChildAt(0));
        assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "批量设置入库库位"));
        Intent pickRoom = shadowOf(form).peekNextStartedActivity();
        SelectInventoryInLocationAct2 rooms = follow(form, SelectInventoryInLocationAct2.class);
        ListView roomList = rooms.findViewById(R.id.lv_store_room);
        // The room list fills after the screen opens, so the click waits for an adapter.
        until(() -> roomList.getAdapter() != null);
        assertTrue(clickText(roomList, "主仓库"));
        // Same hand-back as at 96, this time for the chosen store room.
        shadowOf(form).receiveResult(pickRoom, shadowOf(rooms).getResultCode(), shadowOf(rooms).getResultIntent());
        return form;
    }

    private List<PurchaseDetail> purchases() {
        InventoryListPurchaseBillRequest body = new InventoryListPurchaseBillRequest();
        // A limit of 20 rows covers every test here, since each makes at most a few bills.
        body.max = 20;
        return call("/purchase/list", body, new TypeToken<ResponseResult<CommonRowsResult<PurchaseDetail>>>() {
        }).rows;
    }

    /** A purchase from the supplier of 机滤 into 主仓库, a line of each number, waiting to be taken in. */
    private void purchase(float... nums) {
        InventoryAddPurchaseBillRequest purchase = new InventoryAddPurchaseBillRequest();
        purchase.supplierId = supplierId;
        purchase.purchaseBillGoods = new ArrayList<>();
        // Each number becomes its own line of the same goods, room and price, so purchase(1, 3)
        // gives two lines with 4 items in all.
        for (float num : nums) {
            PurchaseGoods line = new PurchaseGoods();
            line.goodsId = filter.goodsId;
            line.storeRoomId = roomId;
            line.num = num;
            line.price = "12.5";
            purchase.purchaseBillGoods.add(line);
        }
        // The reply is not used; the tests find the bill afterwards through the waiting list or
        // purchases().
        call("/purchase/add", purchase, new TypeToken<ResponseResult<PurchaseDetail>>() {
        });
    }

    /** 采购入库 from the workbench: its first waiting purchase ticked and taken to the stock-in form (入库). */
    static AddInventoryInAct stockInForm() throws Exception {
        // Static so that other tests can reach the stock-in form the same way.
        WaitInventoryInBillAct waiting = WorkbenchTileScreensTest.tile("采购入库", WaitInventoryInBillAct.class);
        // Ticks row 0 of the waiting list; save then takes the ticked purchase to
        // AddInventoryInAct.
        Finger.tap(laidOut(((PullToRefreshListView) waiting.findViewById(R.id.listView)).getRefreshableView(), 0).findViewById(R.id.select_layout));
        Finger.tap(waiting.findViewById(R.id.save));
        return follow(waiting, AddInventoryInAct.class);
    }

    /** Pays in cash and confirms 入库 on the stock-in form, which closes. */
    private static void takeIn(AddInventoryInAct form) throws Exception {
        // A payment type has to be chosen before submit.
        DepositJobsTest.payInCash(form, R.id.ll_pay_type);
        Finger.tap(form.findViewById(R.id.btn_submit));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        // The assertion after the wait fails the test if the form never started finishing.
        waitFor(form::isFinishing);
        assertTrue(form.isFinishing());
    }

    @Test
    public void aPurchaseOfTwoLinesOfOneGoodsTakenInFromItsTileAddsBothToTheStockAndIsNoLongerWaiting() throws Exception {
        // Two lines of 1 and 3 on one bill, so 4 filters should reach the stock.
        purchase(1, 3);
        AddInventoryInAct form = stockInForm();
        // Lays out the second line too, so both rows exist before submitting.
        laidOut(form.findViewById(R.id.lv_goodslist), 1);
        takeIn(form);

        ActivityNavigator.openInventoryListAllGoods(caller);
        InventoryListAllGoodsAct stock = follow(caller, InventoryListAllGoodsAct.class);
        View row = laidOut(((PullToRefreshListView) stock.findViewById(R.id.list)).getRefreshableView(), 0);
        // 1 + 3 = 4 on the one stock row, and the same figure in the total line.
        assertEquals("4", ((TextView) row.findViewById(R.id.number_safe_warn)).getText().toString());
        assertEquals("库存总数：4", ((TextView) stock.findViewById(R.id.stock_count_text)).getText().toString());
        // After cash payment and 入库, the bill's state reads 待结账, not waiting.
        assertEquals("待结账", purchases().get(0).purchaseBillStateOption.desc);
    }

    @Test
    public void aPurchaseTakenInWithOneRowDeletedWaitsWithTheOtherLineWhichThenComesIn() throws Exception {
        // A second goods added through the raw goods endpoint; only its new goodsId is kept.
        String pads = DispatchJobsTest.post("/goods/addV5_0_0", com.alibaba.fastjson.JSONObject.parseObject("{\"goodsName\":\"刹车片\",\"price\":\"120\",\"isActive\":true}")).getString("goodsId");
        com.alibaba.fastjson.JSONObject bill = com.alibaba.fastjson.JSONObject.parseObject("{\"purchaseBillGoods\":[{\"num\":3,\"price\":\"12.5\"},{\"num\":2,\"price\":\"95\"}]}");
        // fluentPut returns the same JSONObject, so put can be chained to set both ids on one
        // line.
        bill.getJSONArray("purchaseBillGoods").getJSONObject(0).fluentPut("goodsId", filter.goodsId).put("storeRoomId", roomId);
        bill.getJSONArray("purchaseBillGoods").getJSONObject(1).fluentPut("goodsId", pads).put("storeRoomId", roomId);
        DispatchJobsTest.post("/purchase/add", bill.fluentPut("supplierId", supplierId));
        AddInventoryInAct form = stockInForm();
        ListView lines = form.findViewById(R.id.lv_goodslist);
        // Deletes row 1, the pads line, as the remaining form shows at 181.
        Finger.tap(laidOut(lines, 1).findViewById(R.id.btn_delete));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        // The row is removed only after the confirm dialog, so the wait is on the adapter count.
        until(() -> lines.getAdapter().getCount() == 1);
        takeIn(form);

        // The same bill is still waiting, now with only the deleted line, and opens again as row
        // 0.
        AddInventoryInAct rest = stockInForm();
        ListView left = rest.findViewById(R.id.lv_goodslist);
        assertEquals("刹车片", ((TextView) laidOut(left, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(1, left.getAdapter().getCount());
        takeIn(rest);
        ActivityNavigator.openInventoryListAllGoods(caller);
        InventoryListAllGoodsAct stock = follow(caller, InventoryListAllGoodsAct.class);
        View row = laidOut(((PullToRefreshListView) stock.findViewById(R.id.list)).getRefreshableView(), 0);
        // The pads row comes first in the stock list after the second take-in, with its 2 items.
        assertEquals("刹车片 2", ((TextView) row.findViewById(R.id.goods_name_text)).getText() + " " + ((TextView) row.findViewById(R.id.number_safe_warn)).getText());
        // 3 filters from the first take-in plus 2 pads from the second gives 5.
        assertEquals("and 3 机滤", "库存总数：5", ((TextView) stock.findViewById(R.id.stock_count_text)).getText().toString());
        // The bill keeps its full 37.50 + 190 = 227.50 even though its lines came in separately.
        assertEquals("待结账 227.50", purchases().get(0).purchaseBillStateOption.desc + " " + purchases().get(0).total);
    }

    @Test
    public void purchasingAnOldBillAfreshShowsTheNewBillOnceOnItsDetail() throws Exception {
        // A two-filter bill posted with isOldPurchaseBill set, so its detail offers 重新采购.
        com.alibaba.fastjson.JSONObject bill = com.alibaba.fastjson.JSONObject.parseObject("{\"isOldPurchaseBill\":true,\"purchaseBillGoods\":[{\"num\":2,\"price\":\"12.5\"}]}");
        bill.getJSONArray("purchaseBillGoods").getJSONObject(0).fluentPut("goodsId", filter.goodsId).put("storeRoomId", roomId);
        String old = DispatchJobsTest.post("/purchase/add", bill.fluentPut("supplierId", supplierId)).getString("purchaseBillId");
        ActivityNavigator.openInventoryPurchaseBillDetail(caller, false, old, false);
        InventoryPurchaseBillDetailAct detail = follow(caller, InventoryPurchaseBillDetailAct.class);
        TextView again = detail.findViewById(R.id.button);
        // The button's text loads with the detail, so the tap waits until it reads 重新采购.
        until(() -> "重新采购".contentEquals(again.getText()));
        Finger.tap(again);
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        // After confirming, the button switches to 入库 and background work settles before the list
        // is read.
        until(() -> "入库".contentEquals(again.getText()) && SignedInStore.tasksSettled());

        ListView list = detail.findViewById(R.id.list);
        laidOut(list, 0);
        // Row 0 of the detail shows the code of the bill returned first by /purchase/list.
        assertEquals(purchases().get(0).purchaseBillCode, ((TextView) list.getChildAt(0).findViewById(R.id.tv_inventory_number)).getText().toString());
        // One header and one footer besides that row, so the bill is not listed twice.
        assertEquals("one header and one footer", "1 1", list.getHeaderViewsCount() + " " + list.getFooterViewsCount());
    }

    @Test
    public void goodsPickedWithAddGoodsOnTheStockInFormJoinItsList() throws Exception {
        purchase(1);
        // A second goods, 机油, which the picker shows as row 0 at 221.
        DispatchJobsTest.post("/goods/addV5_0_0", com.alibaba.fastjson.JSONObject.parseObject("{\"goodsName\":\"机油\",\"price\":\"80\",\"isActive\":true}"));
        AddInventoryInAct form = stockInForm();
        ListView lines = form.findViewById(R.id.lv_goodslist);
        laidOut(lines, 0);
        Finger.tap(form.findViewById(R.id.btn_add_goods));
        InventoryCommonSelectGoodsListAct pick = follow(form, InventoryCommonSelectGoodsListAct.class);
        View goods = laidOut(((PullToRefreshListView) pick.findViewById(R.id.lv_goods)).getRefreshableView(), 0);
        assertEquals("机油", ((TextView) goods.findViewById(R.id.tv_goods_name)).getText().toString());
        Finger.tap(goods.findViewById(R.id.iv_add));
        // The 完成 button counts picked goods, here one.
        Finger.tap(withText(pick.getWindow().getDecorView(), R.id.tv, "完成(1)"));

        until(() -> lines.getAdapter().getCount() == 2);
        assertEquals("机油", ((TextView) laidOut(lines, 1).findViewById(R.id.tv_name)).getText().toString());
        // 1 filter from the purchase plus 1 机油 gives 共2件.
        assertEquals("共2件", ((TextView) form.findViewById(R.id.goods_count)).getText().toString());
    }

    @Test
    public void aCloudGoodsPickedTwiceOnTheStockInFormJoinsItsListWithTwo() throws Exception {
        // Clearing the bus's static default instance makes getDefault build a new bus, dropping
        // subscribers registered by earlier tests.
        java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null); // no stock-in form of an earlier test hears the picked goods
        purchase(1);
        AddInventoryInAct form = stockInForm();
        ListView lines = form.findViewById(R.id.lv_goodslist);
        laidOut(lines, 0);
        Finger.tap(form.findViewById(R.id.btn_add_goods));
        InventoryCommonSelectGoodsListAct pick = follow(form, InventoryCommonSelectGoodsListAct.class);
        ListView rows = ((PullToRefreshListView) pick.findViewById(R.id.lv_goods)).getRefreshableView();
        // The picker's own rows have to be laid out before a row is added by event.
        laidOut(rows, 0);
        // a goods of the cloud catalogue, not yet the store's, shown as a row the way a new goods is
        // (the stand-in backend's goods list offers no cloud rows)
        GoodsBillDetail cloud = new GoodsBillDetail();
        // Only a cloudGoodsId is set, no goodsId, so the row stands for goods of the cloud
        // catalogue.
        cloud.cloudGoodsId = "c1";
        cloud.goodsName = "全合成机油 5W-30 4L";
        com.jalvonex.supercarstore.model.EventMessage shown = new com.jalvonex.supercarstore.model.EventMessage();
        shown.setAction("request_add_goods");
        shown.putObject("GoodsBillDetail", cloud);
        // Posting request_add_goods with the goods adds it as row 1 of the picker.
        de.greenrobot.event.EventBus.getDefault().post(shown);
        // Adding gives 1, and increasing raises it to 2, so 完成 reads 完成(2).
        Finger.tap(laidOut(rows, 1).findViewById(R.id.iv_add));
        Finger.tap(laidOut(rows, 1).findViewById(R.id.iv_increase));
        Finger.tap(withText(pick.getWindow().getDecorView(), R.id.tv, "完成(2)"));

        until(() -> lines.getAdapter().getCount() == 2);
        assertEquals("全合成机油 5W-30 4L", ((TextView) laidOut(lines, 1).findViewById(R.id.tv_name)).getText().toString());
        // 1 filter from the purchase plus 2 of the cloud goods gives 共3件.
        assertEquals("共3件", ((TextView) form.findViewById(R.id.goods_count)).getText().toString());
    }

    @Test
    public void anOtherPurchaseIsSavedWithItsTotal() throws Exception {
        InventoryAddOtherPurchaseBillAct form = purchaseForm();
        // 4 filters at 12.5 each make 50.00 payable.
        assertEquals("50.00", ((TextView) form.findViewById(R.id.price_payable_txt)).getText().toString());
        Finger.tap(form.findViewById(R.id.button_text));
        waitFor(form::isFinishing);

        assertTrue(form.isFinishing());
        List<PurchaseDetail> saved = purchases();
        assertEquals(1, saved.size());
        // Compared as numbers, so a total sent as "50" or "50.00" passes alike.
        assertEquals(0, Double.compare(50, Double.parseDouble(saved.get(0).total)));
        assertEquals("华通汽配", saved.get(0).supplier.supplierName);
    }

    @Test
    public void goodsStockedInFromThePurchaseFormShowInTheStockList() throws Exception {
        InventoryAddOtherPurchaseBillAct form = purchaseForm();
        // save_btn leads to the stock-in screen instead of only saving the bill.
        Finger.tap(form.findViewById(R.id.save_btn));
        InventoryInAct inbound = follow(form, InventoryInAct.class);
        Finger.tap(inbound.findViewById(R.id.submit_button));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        waitFor(inbound::isFinishing);
        assertTrue(inbound.isFinishing());

        ActivityNavigator.openInventoryListAllGoods(caller);
        InventoryListAllGoodsAct stock = follow(caller, InventoryListAllGoodsAct.class);
        ListView rows = ((PullToRefreshListView) stock.findViewById(R.id.list)).getRefreshableView();
        View row = laidOut(rows, 0);
        // The filter is the only goods in stock, and its 4 came in through the form.
        assertEquals("共1种", ((TextView) stock.findViewById(R.id.count_text)).getText().toString());
        assertEquals("机滤", ((TextView) row.findViewById(R.id.goods_name_text)).getText().toString());
        assertEquals("4", ((TextView) row.findViewById(R.id.number_safe_warn)).getText().toString());
    }

    @Test
    public void aPurchaseWithoutAStoreRoomIsRefused() throws Exception {
        // Opened without purchaseForm, so no quantity, supplier or store room has been picked.
        ActivityNavigator.openInventoryAddOtherPurchaseBill(caller, filter);
        InventoryAddOtherPurchaseBillAct form = follow(caller, InventoryAddOtherPurchaseBillAct.class);
        Finger.tap(form.findViewById(R.id.button_text));
        // The store room is refused first, with a toast and no new bill.
        assertEquals("请选择入库库位", ShadowToast.getTextOfLatestToast());
        assertTrue(purchases().isEmpty());
    }

    @Test
    public void anOtherPurchaseWithShippingShowsWhatItsGoodsCameToAsPaidWithNoStruckTotalOnItsDetail() throws Exception {
        InventoryAddOtherPurchaseBillAct form = purchaseForm();
        EditText shipping = form.findViewById(R.id.shipping_edit);
        assertTrue(shipping.isShown());
        // 8 of shipping on top of the 50.00 of goods.
        shipping.setText("8");
        Finger.tap(form.findViewById(R.id.button_text));
        waitFor(form::isFinishing);

        ActivityNavigator.openInventoryPurchaseBillDetail(caller, false, purchases().get(0).purchaseBillId, false);
        InventoryPurchaseBillDetailAct detail = follow(caller, InventoryPurchaseBillDetailAct.class);
        ListView list = detail.findViewById(R.id.list);
        // The footer holding the totals is added only once the detail has loaded.
        until(() -> list.getFooterViewsCount() > 0);
        // Scrolling to the end lays out the footer, so its views can be found.
        list.setSelection(list.getCount() - 1);
        until(() -> detail.findViewById(R.id.tv_money_total) != null && detail.findViewById(R.id.tv_money_total).isShown());
        // The paid figure is the goods' 4 × 12.5 = 50.00, with the ¥8 shipping shown apart at 319.
        assertEquals("¥50.00", ((TextView) detail.findViewById(R.id.tv_money_total)).getText().toString());
        assertEquals("¥8", ((TextView) detail.findViewById(R.id.tv_shipping_cost_detail)).getText().toString());
        // tv_total_money exists but is hidden when nothing is struck through.
        assertTrue("no struck total beside what was paid", !detail.findViewById(R.id.tv_total_money).isShown());
    }

    @Test
    public void anOtherPurchaseEditedFromItsDetailKeepsItsRemark() throws Exception {
        InventoryAddOtherPurchaseBillAct form = purchaseForm();
        ((EditText) form.findViewById(R.id.remark_edit)).setText("到货先验收");
        Finger.tap(form.findViewById(R.id.button_text));
        waitFor(form::isFinishing);
        // The saved bill's id is needed to reopen its detail at 330 and 345.
        String purchaseBillId = purchases().get(0).purchaseBillId;
        ActivityNavigator.openInventoryPurchaseBillDetail(caller, false, purchaseBillId, false);
        InventoryPurchaseBillDetailAct detail = follow(caller, InventoryPurchaseBillDetailAct.class);
        // The edit entry (text) appears only once the detail has loaded.
        until(() -> SignedInStore.tasksSettled() && detail.findViewById(R.id.text) != null && detail.findViewById(R.id.text).isShown());
        Finger.tap(detail.findViewById(R.id.text));
        InventoryAddOtherPurchaseBillAct editor = follow(detail, InventoryAddOtherPurchaseBillAct.class);
        EditText shipping = editor.findViewById(R.id.shipping_edit);
        // The editor loads the bill before its shipping field shows; the remark is read only after
        // that.
        until(() -> SignedInStore.tasksSettled() && shipping.isShown());
        EditText remark = editor.findViewById(R.id.remark_edit);
        assertEquals("到货先验收", remark.getText().toString());
        // Shipping is changed to make the edit real, while the remark is left as loaded.
        shipping.setText("8");
        Thread.sleep(1000);
        Finger.tap(editor.findViewById(R.id.button_text));
        waitFor(editor::isFinishing);

        assertTrue(editor.isFinishing());
        // A new detail screen is opened to read what was saved, not the one from before the edit.
        ActivityNavigator.openInventoryPurchaseBillDetail(caller, false, purchaseBillId, false);
        InventoryPurchaseBillDetailAct edited = follow(caller, InventoryPurchaseBillDetailAct.class);
        ListView list = edited.findViewById(R.id.list);
        until(() -> list.getFooterViewsCount() > 0);
        list.setSelection(list.getCount() - 1);
        until(() -> edited.findViewById(R.id.tv_remark) != null && edited.findViewById(R.id.tv_remark).isShown());
        assertEquals("¥8", ((TextView) edited.findViewById(R.id.tv_shipping_cost_detail)).getText().toString());
        // The remark typed at 326 survives both the edit and the save.
        assertEquals("到货先验收", ((TextView) edited.findViewById(R.id.tv_remark)).getText().toString());
    }
}
