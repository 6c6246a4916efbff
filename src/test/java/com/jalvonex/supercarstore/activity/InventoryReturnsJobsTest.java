/*
 * Exercises purchase returns, reverting and voiding them, pending stock-ins, buying for material
 * bills and the in/out records and their filters, through the app's screens under Robolectric.
 * Every test starts from a backend holding one supplier, one main store room and 5 机滤 at 12.5
 * taken in through a purchase, and checks outcomes mostly through the summed stock that stock()
 * reads back. Form screens are built from the intents their caller started. Picker screens are
 * answered by passing their result back with receiveResult, keyed by the request intent peeked
 * before following it. Nested helpers carry out the shared pickers, and the Pick interface lets
 * filterToOneRow run one filter choice before confirming.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.follow;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.withText;
import static com.jalvonex.supercarstore.activity.GoodsCatalogueJobsTest.call;
import static com.jalvonex.supercarstore.activity.MemberCardJobsTest.clickText;
import static com.jalvonex.supercarstore.activity.MemberCardJobsTest.laidOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.rightslide.SelectInventoryInLocationAct2;
import com.jalvonex.supercarstore.activity.rightslide.SelectPayTypeListAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectUserListAct;
import com.jalvonex.supercarstore.model.AddInventorySupplierRequest;
import com.jalvonex.supercarstore.model.AddPickingBillRequest;
import com.jalvonex.supercarstore.model.AddPurchaseOutBillRequest;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsInventoryDetail;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.InventoryAddPurchaseBillRequest;
import com.jalvonex.supercarstore.model.InventoryAddPurchaseBillResult;
import com.jalvonex.supercarstore.model.InventoryInRequest;
import com.jalvonex.supercarstore.model.InventoryListInAndOutBillsState;
import com.jalvonex.supercarstore.model.InventoryListPurchaseBillRequest;
import com.jalvonex.supercarstore.model.InventoryRequest;
import com.jalvonex.supercarstore.model.MaterialBill;
import com.jalvonex.supercarstore.model.MaterialGood;
import com.jalvonex.supercarstore.model.PickingBillGood;
import com.jalvonex.supercarstore.model.PurchaseDetail;
import com.jalvonex.supercarstore.model.PurchaseGoods;
import com.jalvonex.supercarstore.model.PurchaseOutBillGoods;
import com.jalvonex.supercarstore.model.PurchaseOutDetail;
import com.jalvonex.supercarstore.model.SelectWaitInventoryInBillDetailResult;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.StoreRoomDetail;
import com.jalvonex.supercarstore.model.SupplierDetail;
import com.jalvonex.supercarstore.model.WaitInventoryInBillDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Area I: purchase returns and their revert, other stock-in, pending stock-in bills and the in/out records. */
@RunWith(RobolectricTestRunner.class)
public class InventoryReturnsJobsTest {
    /**
     * Backend session for one test, started and stopped around each test.
     */
    private SignedInStore store;
    /**
     * Blank activity used only as the starting point for ActivityNavigator calls.
     */
    private Activity caller;
    /**
     * The one supplier, 华通汽配. Returns, pending stock-ins and supplier filters all refer to it.
     */
    private SupplierDetail supplier;
    /**
     * The main store room that all stock in these tests sits in.
     */
    private StoreRoomDetail room;
    /**
     * The 机滤 goods. The name refers to the goods, not to any list filter.
     */
    private GoodsBillDetail filter;

    /** A store with a supplier, a store room and 5 机滤 taken in there through a purchase. */
    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The supplier is created first, because purchase(5) below puts its id on the bill.
        AddInventorySupplierRequest newSupplier = new AddInventorySupplierRequest();
        newSupplier.supplierName = "华通汽配";
        newSupplier.contactPhone = "05718888123";
        newSupplier.isActive = true;
        supplier = call("/supplier/add", newSupplier, new TypeToken<ResponseResult<SupplierDetail>>() {
        });
        room = store.addMainRoom();
        filter = store.addOilFilter(null);
        InventoryInRequest in = new InventoryInRequest();
        // The setup purchase is taken in straight away. Its 5 机滤 are the stock every test's
        // expected count starts from.
        in.purchaseBillId = purchase(5).purchaseBillId;
        call("/purchase/inventoryIn", in, new TypeToken<ResponseResult<PurchaseDetail>>() {
        });
    }

    @After
    public void stop() {
        store.stop();
    }

    /**
     * Posts a purchase of num 机滤 at 12.5 from the supplier into the main room, without taking it
     * in. The caller decides whether it is taken in or left waiting.
     */
    private PurchaseDetail purchase(int num) {
        PurchaseGoods line = new PurchaseGoods();
        line.goodsId = filter.goodsId;
        line.storeRoomId = room.storeRoomId;
        line.num = num;
        line.price = "12.5";
        InventoryAddPurchaseBillRequest purchase = new InventoryAddPurchaseBillRequest();
        // A single-element list is enough here, because the request is only serialised, never
        // changed.
        purchase.purchaseBillGoods = Collections.singletonList(line);
        purchase.supplierId = supplier.supplierId;
        return call("/purchase/add", purchase, new TypeToken<ResponseResult<PurchaseDetail>>() {
        });
    }


    /** The stock of 机滤 that the backend holds, over all rooms. */
    private float stock() {
        // Sums inventoryNum over every stock entry the backend returns for 机滤. Stock split across
        // batches or rooms still yields one total. An empty answer sums to 0.
        GoodsServiceRequest stockOf = new GoodsServiceRequest();
        stockOf.goodsId = filter.goodsId;
        float sum = 0;
        for (GoodsInventoryDetail entry : call("/inventory/queryAndCreateGoodsInventory", stockOf,
                new TypeToken<ResponseResult<List<GoodsInventoryDetail>>>() {
                })) {
            sum += entry.inventoryNum;
        }
        return sum;
    }

    /** Picks the one supplier (from the row that opens the supplier list) and the store room for all goods (title menu). */
    private static void pickSupplierAndRoom(Activity form, int supplierRow) throws Exception {
        pickSupplier(form, supplierRow);
        // Child 0 of the first title slot is the menu button. Its popup holds the bulk room
        // setting for all goods.
        Finger.tap(((ViewGroup) form.findViewById(R.id.fl_slot_first)).getChildAt(0));
        assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "批量设置入库库位"));
        // peek leaves the intent queued. It is kept here as the request that receiveResult answers
        // once the room list has chosen.
        Intent pickRoom = shadowOf(form).peekNextStartedActivity();
        SelectInventoryInLocationAct2 rooms = follow(form, SelectInventoryInLocationAct2.class);
        ListView roomList = rooms.findViewById(R.id.lv_store_room);
        // The room list loads asynchronously, so clickText can only find 主仓库 once the adapter is
        // set.
        until(() -> roomList.getAdapter() != null);
        assertTrue(clickText(roomList, "主仓库"));
        shadowOf(form).receiveResult(pickRoom, shadowOf(rooms).getResultCode(), shadowOf(rooms).getResultIntent());
    }

    /**
     * Opens the supplier list from the given row of the form, taps its first supplier and hands
     * the choice back to the form. In tests that add suppliers, row 0 is the newest.
     */
    private static void pickSupplier(Activity form, int supplierRow) throws Exception {
        Finger.tap(form.findViewById(supplierRow));
        Intent pickSupplier = shadowOf(form).peekNextStartedActivity();
        InventorySupplierManagerAct suppliers = follow(form, InventorySupplierManagerAct.class);
        ListView supplierRows = ((PullToRefreshListView) suppliers.findViewById(R.id.listView)).getRefreshableView();
        Finger.tap(laidOut(supplierRows, 0));
        // The supplier screen has already set its result when the row was tapped, so it is
        // delivered as is, with no confirm button.
        shadowOf(form).receiveResult(pickSupplier, shadowOf(suppliers).getResultCode(), shadowOf(suppliers).getResultIntent());
    }

    /** Picks the 机滤 in stock in the goods picker that the button opens, two of them. */
    private static void pickTwoFilters(Activity form, int button) throws Exception {
        // Opens the goods picker from the given button, waits for its stock rows, ticks the first
        // row (count 1) and raises it by one with plus (count 2). It then confirms with the
        // picker's done button, which has the id useCouponButton.
        Finger.tap(form.findViewById(button));
        InventorySelectGoodsListAct pick = follow(form, InventorySelectGoodsListAct.class);
        ListView rows = ((PullToRefreshListView) pick.findViewById(R.id.lv_inventory_goods)).getRefreshableView();
        // The rows come from backend tasks. Requiring settled tasks and more than the header views
        // means the stock row has arrived.
        until(() -> SignedInStore.tasksSettled() && rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount());
        View row = laidOut(rows, 0);
        Finger.tap(row.findViewById(R.id.iv_choose));
        Finger.tap(row.findViewById(R.id.iv_choose_plus));
        Finger.tap(pick.findViewById(R.id.useCouponButton));
    }

    @Test
    public void aNewPurchaseReturnTakesTheGoodsPickedForItsSupplierOutOfStock() throws Exception {
        ActivityNavigator.openInventoryAddPurchaseOutBill(caller, null);
        ActivityController<InventoryAddPurchaseOutBillAct> screen = Robolectric.buildActivity(InventoryAddPurchaseOutBillAct.class,
                shadowOf(caller).getNextStartedActivity()).setup();
        InventoryAddPurchaseOutBillAct form = screen.get();
        pickSupplier(form, R.id.layout_supplier);
        // The goods picker is opened from the supplier's detail button, so it lists batches for
        // the supplier just chosen.
        pickTwoFilters(form, R.id.button_supplier_detail);
        // pickTwoFilters left 2 机滤 on the form, which totals them as 共2件.
        assertEquals("共2件", ((TextView) form.findViewById(R.id.sum_goods_count)).getText().toString());
        Finger.tap(form.findViewById(R.id.button_submit));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        until(form::isFinishing);
        screen.destroy(); // as a finished screen is, so it hears no later goods pick

        // The submitted return takes 2 out of the 5 taken in: 5 − 2 = 3.
        assertEquals(0, Float.compare(3, stock()));
    }

    @Test
    public void aPurchaseReturnsGoodsPickerListsTheSuppliersBatchesAndThoseOfNoSupplierOnly() throws Exception {
        // A second supplier, added after the setup one, so it is the first row in the supplier
        // list.
        String other = DispatchJobsTest.post("/supplier/add", new com.alibaba.fastjson.JSONObject().fluentPut("supplierName", "远大汽配")).getString("supplierId");
        for (String from : new String[]{other, null}) { // 3 from 远大汽配, 3 from no supplier, beside the 5 from 华通汽配
            // Other stock-ins of 3 at 20 each, added directly. A null supplierId posts a batch
            // with no supplier.
            DispatchJobsTest.post("/inventoryIn/add", com.alibaba.fastjson.JSONObject.parseObject("{\"purchaseBillGoods\":[{\"goodsId\":\"" + filter.goodsId
                    + "\",\"storeRoomId\":\"" + room.storeRoomId + "\",\"num\":3,\"price\":\"20\"}]}").fluentPut("supplierId", from));
        }
        ActivityNavigator.openInventoryAddPurchaseOutBill(caller, null);
        InventoryAddPurchaseOutBillAct form = follow(caller, InventoryAddPurchaseOutBillAct.class);
        pickSupplier(form, R.id.layout_supplier); // the newest, 远大汽配
        Finger.tap(form.findViewById(R.id.button_supplier_detail));
        InventorySelectGoodsListAct pick = follow(form, InventorySelectGoodsListAct.class);
        ListView rows = ((PullToRefreshListView) pick.findViewById(R.id.lv_inventory_goods)).getRefreshableView();
        until(() -> SignedInStore.tasksSettled() && rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount());
        // Of three batches, only 远大汽配's and the no-supplier batch may be offered. 华通汽配's 5 must be
        // left out.
        assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        // The two names joined by a space. Row 1 reads 远大汽配 and row 0 has an empty supplier name,
        // so the joined text is "远大汽配 " with a trailing space.
        assertEquals("远大汽配 ", ((TextView) laidOut(rows, 1).findViewById(R.id.tv_supplier_name)).getText() + " "
                + ((TextView) laidOut(rows, 0).findViewById(R.id.tv_supplier_name)).getText());
    }

    @Test
    public void aPendingStockInPaidThroughThePayTypeRowsPutsItsGoodsInStockAndItsRecordShowsItsAndTheShippingsPayType() throws Exception {
        // A purchase of 3 left untaken, which shows up as the one pending stock-in bill.
        purchase(3);
        SelectWaitInventoryInBillDetailResult picked = new SelectWaitInventoryInBillDetailResult();
        // The backend's pending rows are passed as the ticked selection, in the same shape the
        // waiting list sends.
        picked.selectWaitInventoryInBillDetail = call("/inventoryIn/listWaitInventoryInBillV7_1_0", new InventoryRequest(),
                new TypeToken<ResponseResult<CommonRowsResult<WaitInventoryInBillDetail>>>() {
                }).rows;
        // as the waiting stock-in list's 入库 opens it for the rows ticked
        ActivityNavigator.openAddInventoryIn(caller, picked);
        AddInventoryInAct form = follow(caller, AddInventoryInAct.class);
        Finger.tap(form.findViewById(R.id.btn_submit));
        // Submitting with no pay type chosen is refused with this toast, before any confirmation
        // dialog.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        // Chooses cash through the pay type row. The same helper is used below for the shipping
        // pay type row.
        DepositJobsTest.payInCash(form, R.id.ll_pay_type);
        assertEquals("现金", ((TextView) form.findViewById(R.id.tv_pay_type)).getText().toString());
        ((EditText) form.findViewById(R.id.et_shipping)).setText("10");
        DepositJobsTest.payInCash(form, R.id.ll_shipping_pay_type);
        Finger.tap(form.findViewById(R.id.btn_submit));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        until(form::isFinishing);

        // Taking in the 3 pending adds them to the 5 already in stock: 5 + 3 = 8.
        assertEquals(0, Float.compare(8, stock()));
        ActivityNavigator.openInventoryListInAndOutBills(caller, null, ""); // 出入库记录, the newest first
        InventoryListInAndOutBillsAct list = follow(caller, InventoryListInAndOutBillsAct.class);
        Finger.tap(laidOut(((PullToRefreshListView) list.findViewById(R.id.lv_items)).getRefreshableView(), 0));
        InventoryInAndOutBillDetailAct detail = follow(list, InventoryInAndOutBillDetailAct.class);
        // The detail loads asynchronously. It counts as ready once the shipping text is non-empty.
        until(() -> detail.findViewById(R.id.tv_shipping) != null && ((TextView) detail.findViewById(R.id.tv_shipping)).length() > 0);
        // The shipping shows its amount with two decimals and its pay type in brackets: 10 becomes
        // ¥10.00(现金).
        assertEquals("¥10.00(现金)", ((TextView) detail.findViewById(R.id.tv_shipping)).getText().toString());
        assertEquals("现金", ((TextView) detail.findViewById(R.id.tv_payType)).getText().toString());
    }

    @Test
    public void goodsReturnedFromTheStoreRoomPaidThroughThePaymentRowLeaveTheStock() throws Exception {
        // as its workbench tile opens it
        ActivityController<InventoryReturnStoreRoomGoodsAct> screen = Robolectric.buildActivity(InventoryReturnStoreRoomGoodsAct.class).setup();
        InventoryReturnStoreRoomGoodsAct form = screen.get();
        pickSupplier(form, R.id.ll_supplier);
        pickTwoFilters(form, R.id.btn_supplier);
        // This screen has its own payment row, distinct from the pay type row of the stock-in
        // form.
        DepositJobsTest.payInCash(form, R.id.ll_payment);
        assertEquals("现金", ((TextView) form.findViewById(R.id.tv_pay_type)).getText().toString());
        Finger.tap(form.findViewById(R.id.btn_submit));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        until(form::isFinishing);
        screen.destroy();

        // Returning 2 from the store room leaves 5 − 2 = 3.
        assertEquals(0, Float.compare(3, stock()));
    }

    /** 3 刹车片 at 40 taken in with no supplier. */
    private void takeInBrakePads() {
        // A second goods, 刹车片, with a sale price of 120. Its stock-in price of 40 is a separate
        // field.
        String pads = DispatchJobsTest.post("/goods/addV5_0_0", com.alibaba.fastjson.JSONObject.parseObject("{\"goodsName\":\"刹车片\",\"price\":\"120\",\"isActive\":true}")).getString("goodsId");
        // 3 刹车片 at 40, taken in with no supplier, come to 3 × 40 = 120. This record has no
        // supplier, unlike the setup's 机滤.
        DispatchJobsTest.post("/inventoryIn/add", com.alibaba.fastjson.JSONObject.parseObject("{\"purchaseBillGoods\":[{\"goodsId\":\"" + pads
                + "\",\"storeRoomId\":\"" + room.storeRoomId + "\",\"num\":3,\"price\":\"40\"}]}"));
    }

    /** 出入库记录 as the workbench opens it, once its rows are laid out. */
    private InventoryListInAndOutBillsAct records() throws Exception {
        // An empty string as the third argument, with a null state list, opens the records
        // unfiltered.
        ActivityNavigator.openInventoryListInAndOutBills(caller, null, ""); // 出入库记录
        InventoryListInAndOutBillsAct list = follow(caller, InventoryListInAndOutBillsAct.class);
        // The second row is laid out before returning, so tests start from a list that has already
        // loaded its rows.
        laidOut(rows(list), 1);
        return list;
    }

    /**
     * The records list is wrapped in a pull-to-refresh view. The inner ListView holds the data
     * rows and the header.
     */
    private static ListView rows(InventoryListInAndOutBillsAct list) {
        return ((PullToRefreshListView) list.findViewById(R.id.lv_items)).getRefreshableView();
    }

    /**
     * A one-method callback like Consumer, except that on() may throw checked exceptions. The
     * picker helpers it wraps can then be called inside the lambdas.
     */
    private interface Pick {
        void on(Activity form) throws Exception;
    }

    /** 筛选 on 出入库记录: what pick chooses on its form, then 确定, until the list answers one row. */
    private static void filterToOneRow(InventoryListInAndOutBillsAct list, Pick pick) throws Exception {
        // The filter arrow starts CommonFilterInAndOutBillAct for a result. Its intent is peeked
        // so it can be answered below.
        Finger.tap(list.findViewById(R.id.filter_arrow));
        Intent ask = shadowOf(list).peekNextStartedActivity();
        Activity form = follow(list, com.jalvonex.supercarstore.activity.rightslide.CommonFilterInAndOutBillAct.class);
        pick.on(form);
        Finger.tap(form.findViewById(R.id.confirmButton));
        shadowOf(list).receiveResult(ask, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        ListView rows = rows(list);
        // Waits until the reload has finished and exactly one data row is left. A filter that
        // keeps more rows makes this wait run out instead of passing.
        until(() -> SignedInStore.tasksSettled() && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
    }

    /** The goods of a new material bill for 2 机滤, as a material bill or the waiting-to-purchase list hands them on. */
    private InventoryAddPurchaseBillResult materialGoods() {
        // A new material bill needing 2 机滤, posted so that its lines come back with the ids a
        // purchase form needs.
        MaterialGood need = new MaterialGood();
        need.goods = filter;
        need.goodsId = filter.goodsId;
        need.num = 2;
        MaterialBill bill = new MaterialBill();
        bill.materialGoods = new ArrayList<>(Collections.singletonList(need));
        bill = call("/material/addV7_1_0", bill, new TypeToken<ResponseResult<MaterialBill>>() {
        });
        // The goods are given a last purchase price of 12.5. The forms price the lines from it, so
        // 2 × 12.5 = 25.
        filter.lastPurchasePrice = "12.5";
        // The backend's answer is not relied on to carry the goods with that price, so the local
        // goods object is put back on the line.
        bill.materialGoods.get(0).goods = filter;
        InventoryAddPurchaseBillResult picked = new InventoryAddPurchaseBillResult();
        picked.materialGoods = new ArrayList<>(bill.materialGoods);
        return picked;
    }

    /** The newest purchase bill that the backend holds. */
    private static PurchaseDetail lastPurchase() {
        InventoryListPurchaseBillRequest list = new InventoryListPurchaseBillRequest();
        list.max = 20;
        // With up to 20 rows asked for, row 0 is taken as the newest purchase. An empty answer
        // would throw here.
        return call("/purchase/list", list, new TypeToken<ResponseResult<CommonRowsResult<PurchaseDetail>>>() {
        }).rows.get(0);
    }

    /** A return of 2 机滤 to the supplier, saved as a draft (待出库) from the stock entry they were taken in to. */
    private PurchaseOutDetail draftReturn() {
        // The first stock entry of 机滤 provides the stock-in detail the return line draws from. In
        // setup that is the 5 taken in from 华通汽配.
        GoodsServiceRequest stockOf = new GoodsServiceRequest();
        stockOf.goodsId = filter.goodsId;
        PurchaseOutBillGoods line = new PurchaseOutBillGoods();
        line.goodsId = filter.goodsId;
        line.inventoryInDetailId = call("/inventory/queryAndCreateGoodsInventory", stockOf,
                new TypeToken<ResponseResult<List<GoodsInventoryDetail>>>() {
                }).get(0).inventoryInDetailId;
        // 2 returned at 12.5 make 25, which is the paid amount posted below.
        line.returnNum = 2;
        line.returnPrice = "12.5";
        AddPurchaseOutBillRequest bill = new AddPurchaseOutBillRequest();
        bill.paid = "25.00"; // as the return form posts what the supplier pays back
        bill.supplierId = supplier.supplierId;
        bill.purchaseOutBillGoods = Collections.singletonList(line);
        // The return is only added, not taken out, so stock stays at 5 until a test submits it.
        return call("/purchaseOutBill/add", bill, new TypeToken<ResponseResult<PurchaseOutDetail>>() {
        });
    }

    @Test
    public void aDraftReturnOpenedFromTheReturnsListAndSubmittedTakesItsGoodsOutOfStock() throws Exception {
        draftReturn();
        ActivityNavigator.openInventoryListPurchaseOutBill(caller, null);
        InventoryListPurchaseOutBillAct list = follow(caller, InventoryListPurchaseOutBillAct.class);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.main_listview)).getRefreshableView();
        Finger.tap(laidOut(rows, 0));

        InventoryPurchaseOutBillDetailAct detail = follow(list, InventoryPurchaseOutBillDetailAct.class);
        // The detail's title actions are added after it loads. The 编辑 button exists once the
        // second slot has children.
        until(() -> ((ViewGroup) detail.findViewById(R.id.fl_slot_second)).getChildCount() > 0);
        Finger.tap(withText(detail.getWindow().getDecorView(), R.id.text, "编辑"));
        // The edit form is started asynchronously, so the test waits until an intent has been
        // queued.
        until(() -> shadowOf(detail).peekNextStartedActivity() != null);
        ActivityController<InventoryAddPurchaseOutBillAct> screen = Robolectric.buildActivity(InventoryAddPurchaseOutBillAct.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        InventoryAddPurchaseOutBillAct edit = screen.get();
        // The form loads the draft's data asynchronously. The supplier name appearing shows it has
        // loaded.
        until(() -> "华通汽配".equals(((TextView) edit.findViewById(R.id.supplier_name)).getText().toString()));
        assertEquals("共2件", ((TextView) edit.findViewById(R.id.sum_goods_count)).getText().toString());
        Finger.tap(edit.findViewById(R.id.button_submit));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        until(edit::isFinishing);
        screen.destroy(); // as a finished screen is, so it hears no later goods pick

        // Submitting the draft takes its 2 out: 5 − 2 = 3.
        assertEquals(0, Float.compare(3, stock()));
    }

    @Test
    public void aSearchOfTheReturnsListThatFindsNoneShowsNoDataWithoutTheRowsBefore() throws Exception {
        draftReturn();
        ActivityNavigator.openInventoryListPurchaseOutBill(caller, null); // 采购退货
        InventoryListPurchaseOutBillAct list = follow(caller, InventoryListPurchaseOutBillAct.class);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.main_listview)).getRefreshableView();
        // The draft's row is first shown, so the later check proves that the search hid it.
        assertTrue(laidOut(rows, 0).isShown());
        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) list.findViewById(R.id.et_keyword)).getEditText().setText("轮胎");
        // A keyword that matches no return makes the empty hint appear.
        until(() -> list.findViewById(R.id.tv_empty_hint).isShown());

        // isShown on the list itself must be false. It is not enough for the adapter to be empty
        // while old rows stay visible.
        assertFalse("the return found before no longer shows", rows.isShown());
    }

    @Test
    public void revertingAReturnFromItsDetailBringsItsGoodsBackIntoStock() throws Exception {
        InventoryRequest out = new InventoryRequest();
        out.purchaseOutBillId = draftReturn().purchaseOutBillId;
        // Taking the draft out directly brings stock to 5 − 2 = 3 before the revert.
        call("/purchaseOutBill/inventoryOut", out, new TypeToken<ResponseResult<PurchaseOutDetail>>() {
        });
        assertEquals(0, Float.compare(3, stock()));

        ActivityNavigator.openInventoryPurchaseOutBillDetail(caller, false, out.purchaseOutBillId);
        InventoryPurchaseOutBillDetailAct detail = follow(caller, InventoryPurchaseOutBillDetailAct.class);
        ViewGroup menu = detail.findViewById(R.id.fl_slot_first);
        // The title menu is only added once the detail has loaded, so the test waits for its first
        // child.
        until(() -> menu.getChildCount() > 0);
        Finger.tap(menu.getChildAt(0));
        // The menu's popup offers the revert, which opens CommonPurchaseOutOperateAct to ask for a
        // reason.
        assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "撤销退货"));
        CommonPurchaseOutOperateAct revert = follow(detail, CommonPurchaseOutOperateAct.class);
        ((EditText) revert.findViewById(R.id.reason_input)).setText("供应商拒收");
        Finger.tap(revert.findViewById(R.id.btn_confirm));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        until(revert::isFinishing);

        // The revert puts the 2 back, 3 + 2 = 5.
        assertEquals(0, Float.compare(5, stock()));
    }

    @Test
    public void aReturnTakenOutIsPaidBackFromItsDetailWhichThenShowsItSettledAndThePayType() throws Exception {
        InventoryRequest out = new InventoryRequest();
        out.purchaseOutBillId = draftReturn().purchaseOutBillId;
        call("/purchaseOutBill/inventoryOut", out, new TypeToken<ResponseResult<PurchaseOutDetail>>() {
        });
        ActivityNavigator.openInventoryListPurchaseOutBill(caller, null); // 采购退货
        InventoryListPurchaseOutBillAct list = follow(caller, InventoryListPurchaseOutBillAct.class);
        Finger.tap(laidOut(((PullToRefreshListView) list.findViewById(R.id.main_listview)).getRefreshableView(), 0));
        InventoryPurchaseOutBillDetailAct detail = follow(list, InventoryPurchaseOutBillDetailAct.class);
        TextView action = detail.findViewById(R.id.action_bt);
        // The action button reads 退货收款 only once the detail has loaded and the return is taken out
        // but not yet paid.
        until(() -> "退货收款".equals(action.getText().toString()));
        Finger.tap(action);

        PurchaseOutPayAct pay = follow(detail, PurchaseOutPayAct.class);
        // The pay screen shows the return's paid value, 25.00, formatted as ¥25.00.
        assertEquals("¥25.00", ((TextView) pay.findViewById(R.id.paid_view)).getText().toString());
        Finger.tap(pay.findViewById(R.id.pay_type_layout));
        SelectPayTypeListAct payTypes = follow(pay, SelectPayTypeListAct.class);
        // Tapping the root of the first pay type row selects it, and done then hands the choice
        // back to the pay screen.
        Finger.tap(laidOut(payTypes.findViewById(R.id.listView), 0).findViewById(R.id.rl_root));
        Finger.tap(payTypes.findViewById(R.id.btn_done));
        // The chosen type is shown with the full amount in brackets.
        assertEquals("现金 (¥25.00)", ((TextView) pay.findViewById(R.id.pay_type_view)).getText().toString());
        Finger.tap(pay.findViewById(R.id.submit_button));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        until(pay::isFinishing);

        // After paying, the pay screen itself starts a fresh detail, so the test follows it from
        // the pay screen and not from the list.
        InventoryPurchaseOutBillDetailAct paid = follow(pay, InventoryPurchaseOutBillDetailAct.class);
        until(() -> paid.findViewById(R.id.pay_type) != null && ((TextView) paid.findViewById(R.id.pay_type)).length() > 0);
        assertEquals("(现金) ¥25.00", ((TextView) paid.findViewById(R.id.pay_type)).getText().toString());
        // After payment the detail shows both states: settled and paid.
        assertEquals("已结账", ((TextView) paid.findViewById(R.id.tv_inventory_out_state)).getText().toString());
        assertEquals("已付款", ((TextView) paid.findViewById(R.id.tv_inventory_out_state_not_pay)).getText().toString());
    }

    @Test
    public void aPendingStockInBillCancelledWithAReasonLeavesTheWaitingList() throws Exception {
        purchase(3);
        List<WaitInventoryInBillDetail> waiting = call("/inventoryIn/listWaitInventoryInBillV7_1_0", new InventoryRequest(),
                new TypeToken<ResponseResult<CommonRowsResult<WaitInventoryInBillDetail>>>() {
                }).rows;
        // The purchase of 3 is the only pending bill. The setup's purchase was already taken in.
        assertEquals(1, waiting.size());

        // as the waiting stock-in list's 撤单 opens it for its row
        ActivityNavigator.openCancelInventoryInBill(caller, waiting.get(0));
        CancelInventoryInBillAct cancel = follow(caller, CancelInventoryInBillAct.class);
        // The cancel screen shows the bill's supplier, 华通汽配, taken from the waiting row it was
        // given.
        assertEquals("华通汽配", ((TextView) cancel.findViewById(R.id.txt_supplier_name)).getText().toString());
        ((EditText) cancel.findViewById(R.id.input_cancel_reason)).setText("供应商缺货");
        Finger.tap(cancel.findViewById(R.id.btn_confirm));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        until(cancel::isFinishing);

        // After the cancel the waiting list must be empty. Cancelling removes the bill, and it is
        // not taken in.
        assertTrue(call("/inventoryIn/listWaitInventoryInBillV7_1_0", new InventoryRequest(),
                new TypeToken<ResponseResult<CommonRowsResult<WaitInventoryInBillDetail>>>() {
                }).rows.isEmpty());
    }

    @Test
    public void theStockInOfAPurchaseShowsInTheInAndOutRecordsAndItsDetail() throws Exception {
        // as the inventory board's 出入库记录 entry opens it
        ActivityNavigator.openInventoryListInAndOutBills(caller, null, "");
        InventoryListInAndOutBillsAct list = follow(caller, InventoryListInAndOutBillsAct.class);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv_items)).getRefreshableView();
        String code = ((TextView) laidOut(rows, 0).findViewById(R.id.code)).getText().toString();
        // A stock-in record's code starts with RK. The message shows the actual code if it does
        // not.
        assertTrue(code, code.startsWith("RK"));
        Finger.tap(laidOut(rows, 0));

        InventoryInAndOutBillDetailAct detail = follow(list, InventoryInAndOutBillDetailAct.class);
        until(() -> detail.findViewById(R.id.tv_totalcount) != null
                && !((TextView) detail.findViewById(R.id.tv_totalcount)).getText().toString().isEmpty());
        // The detail totals the 5 taken in during setup as 共5件.
        assertEquals("共5件", ((TextView) detail.findViewById(R.id.tv_totalcount)).getText().toString());
    }

    @Test
    public void theGoodsRowsOfAnInAndOutRecordsDetailShowNoBareContactLabel() throws Exception {
        InventoryListInAndOutBillsAct list = records();
        Finger.tap(laidOut(rows(list), 0));
        InventoryInAndOutBillDetailAct detail = follow(list, InventoryInAndOutBillDetailAct.class);
        View goods = laidOut((ListView) detail.findViewById(R.id.lv), 0);
        assertTrue(goods.findViewById(R.id.tv_goods_name).isShown());
        // The contact text view sits in a row that stays hidden on these goods lines, so it must
        // not show.
        assertFalse(goods.findViewById(R.id.tv_contact).isShown()); // its row, layout_pay_way, is hidden
    }

    @Test
    public void goodsBoughtAndUsedAtOnceForAMaterialBillAreTakenInAndPickedOut() throws Exception {
        // as the material bill's 即采即用 opens it with the rows picked
        ActivityNavigator.openInventoryPurchaseAndPicking(caller, materialGoods());
        // materialGoods() posts a material bill of 2 机滤 and passes its lines with a price of 12.5
        // each.
        InventoryPurchaseAndPickingAct form = follow(caller, InventoryPurchaseAndPickingAct.class);
        // This form's supplier row is supplierLayout. The room is then set for all lines through
        // the title menu.
        pickSupplierAndRoom(form, R.id.supplierLayout);

        Finger.tap(form.findViewById(R.id.submitLayout));
        // The submit row opens a second step, where the picking user is chosen before anything is
        // posted.
        InventoryPurchaseAndPickingSubAct sub = follow(form, InventoryPurchaseAndPickingSubAct.class);
        Finger.tap(sub.findViewById(R.id.ll_picking_user_layout));
        Intent pickUser = shadowOf(sub).peekNextStartedActivity();
        SelectUserListAct users = follow(sub, SelectUserListAct.class);
        ListView userRows = ((PullToRefreshListView) users.findViewById(R.id.list_view)).getRefreshableView();
        // Row 0 of the user list is the signed-in user, 张三, whose name is shown back on the second
        // step.
        Finger.tap(laidOut(userRows, 0).findViewById(R.id.root));
        Finger.tap(users.findViewById(R.id.confirm_button));
        shadowOf(sub).receiveResult(pickUser, shadowOf(users).getResultCode(), shadowOf(users).getResultIntent());
        assertEquals("张三", ((TextView) sub.findViewById(R.id.tv_picking_user_name)).getText().toString());
        Finger.tap(sub.findViewById(R.id.bt_submit));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        until(sub::isFinishing);

        // The 2 are bought in and picked out at once, so stock stays at the 5 from setup.
        assertEquals(0, Float.compare(5, stock()));
        PurchaseDetail bought = lastPurchase();
        // The purchase made on the way totals 2 × 12.5 = 25.
        assertEquals(0, Double.compare(25, Double.parseDouble(bought.total)));
        assertEquals("华通汽配", bought.supplier.supplierName);
    }

    @Test
    public void aPurchaseForABillsGoodsIsSavedToBeTakenInToTheRoomPicked() throws Exception {
        // as the waiting-to-purchase list's 采购 opens it with the rows picked
        ActivityNavigator.openInventoryAddPurchaseBill(caller, materialGoods(), null);
        // The waiting-to-purchase list sends the same material lines as the material bill does.
        InventoryAddPurchaseBillAct form = follow(caller, InventoryAddPurchaseBillAct.class);
        pickSupplierAndRoom(form, R.id.supplier_layout);
        // 保存 only saves the purchase and does not take it in, which is why stock below is still 5.
        Finger.tap(withText(form.getWindow().getDecorView(), R.id.btn_ok, "保存"));
        until(form::isFinishing);

        PurchaseDetail saved = lastPurchase();
        // Being saved and not taken in, the bill reads 待入库, holds 2 × 12.5 = 25, and its line
        // carries the room picked in bulk.
        assertEquals("待入库", saved.purchaseBillStateOption.desc);
        assertEquals(0, Double.compare(25, Double.parseDouble(saved.total)));
        assertEquals(room.storeRoomId, saved.purchaseBillGoods.get(0).storeRoomId);
        assertEquals(0, Float.compare(5, stock()));
    }

    @Test
    public void voidingAPickingRecordFromTheMaterialBillsRecordsPutsItsGoodsBackInStock() throws Exception {
        // A picking of 2 机滤 posted directly, so there is a picking record to void. Stock drops to
        // 5 − 2 = 3.
        PickingBillGood line = new PickingBillGood();
        line.goodsId = filter.goodsId;
        line.num = 2;
        AddPickingBillRequest picking = new AddPickingBillRequest();
        picking.pickingBillGoods = Collections.singletonList(line);
        call("/inventoryOut/add", picking, new TypeToken<ResponseResult<Void>>() {
        });
        assertEquals(0, Float.compare(3, stock()));

        // as the material bill's 领料记录 opens it: picking out and returns in
        InventoryListInAndOutBillsState records = new InventoryListInAndOutBillsState();
        // The state list holds the two record types a material bill's records show, each as a
        // value and desc pair.
        for (String[] type : new String[][]{{"5", "领料出库"}, {"3", "退料入库"}}) {
            State state = new State();
            state.value = type[0];
            state.desc = type[1];
            records.stateList.add(state);
        }
        ActivityNavigator.openInventoryListInAndOutBills(caller, records, "");
        InventoryListInAndOutBillsAct list = follow(caller, InventoryListInAndOutBillsAct.class);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv_items)).getRefreshableView();
        Finger.tap(laidOut(rows, 0));
        InventoryInAndOutBillDetailAct detail = follow(list, InventoryInAndOutBillDetailAct.class);
        until(() -> ((ViewGroup) detail.findViewById(R.id.fl_slot_first)).getChildCount() > 0);
        // The void action is in the detail's first title slot, so the test waits for its children
        // before tapping 作废.
        Finger.tap(withText(detail.getWindow().getDecorView(), R.id.tv, "作废"));

        InventoryInvalidBillAct invalid = follow(detail, InventoryInvalidBillAct.class);
        ((EditText) invalid.findViewById(R.id.id_remart_input)).setText("领错了");
        // The screen's button id reads cancel, but it submits the void. The confirmation dialog
        // uses confirmButton, not confirm_yes.
        Finger.tap(invalid.findViewById(R.id.id_cancel_button));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton));
        until(invalid::isFinishing);

        // Voiding the picking puts its 2 back, 3 + 2 = 5.
        assertEquals(0, Float.compare(5, stock()));
    }

    @Test
    public void theInAndOutRecordsFilteredByAnInOutTypeListOnlyThatType() throws Exception {
        PickingBillGood line = new PickingBillGood();
        line.goodsId = filter.goodsId;
        line.num = 2;
        AddPickingBillRequest picking = new AddPickingBillRequest();
        picking.pickingBillGoods = Collections.singletonList(line);
        // Adds a picking record beside the setup's stock-in, so filtering by type has one record
        // to keep and one to drop.
        call("/inventoryOut/add", picking, new TypeToken<ResponseResult<Void>>() {
        });

        InventoryListInAndOutBillsAct list = records();
        ListView rows = rows(list);
        filterToOneRow(list, form -> {
            Finger.tap(form.findViewById(R.id.typeLayout));
            Intent askType = shadowOf(form).peekNextStartedActivity();
            Activity types = follow(form, com.jalvonex.supercarstore.activity.rightslide.ShowFilterTypeListAct.class);
            // The fourth row is laid out first, so that all type rows up to it exist. 领料出库 is then
            // found by its text anywhere in the list.
            Finger.tap(withText(laidOut(types.findViewById(R.id.listView), 3).getRootView(), R.id.typeText, "领料出库"));
            Finger.tap(types.findViewById(R.id.confirmButton));
            shadowOf(form).receiveResult(askType, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        });
        // Only the picking is left, and picking records are coded CK.
        assertTrue(((TextView) laidOut(rows, 0).findViewById(R.id.code)).getText().toString().startsWith("CK"));
    }

    @Test
    public void otherStockOutsFilteredByTheStateDoneListOnlyThoseTakenOut() throws Exception {
        com.alibaba.fastjson.JSONObject line = com.alibaba.fastjson.JSONObject.parseObject("{\"num\":1,\"price\":\"50\"}")
                .fluentPut("goodsId", filter.goodsId).fluentPut("storeRoomId", room.storeRoomId);
        com.alibaba.fastjson.JSONObject bill = new com.alibaba.fastjson.JSONObject().fluentPut("inventoryOutGoods", Collections.singletonList(line));
        // The same body is posted twice. The save creates a draft, and the inventoryOut call
        // produces a second bill that is taken out. Its code is kept as the one 已完成 should leave.
        DispatchJobsTest.post("/otherInventory/saveOrUpdate", bill);
        String done = DispatchJobsTest.post("/otherInventory/inventoryOut", bill).getString("otherInventoryOutBillCode");

        ActivityNavigator.openOtherInventoryOutListBill(caller, null); // 其他出库单
        OtherInventoryOutListBillAct list = follow(caller, OtherInventoryOutListBillAct.class);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.other_inventory_out_list_list)).getRefreshableView();
        // Laying out the second row shows both bills are listed before filtering.
        laidOut(rows, 1);
        // With no filter applied, the completed count is empty rather than showing a placeholder
        // number.
        assertEquals("no placeholder count", "", ((TextView) list.findViewById(R.id.complete_order_count)).getText().toString());
        Finger.tap(list.findViewById(R.id.other_inventory_out_show_filter));
        Intent ask = shadowOf(list).peekNextStartedActivity();
        Activity form = follow(list, com.jalvonex.supercarstore.activity.rightslide.FilterSelectOtherInventoryOutListAct.class);
        Finger.tap(form.findViewById(R.id.layout_inventory_state_2));
        assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "已完成"));
        Finger.tap(form.findViewById(R.id.button_confirm));
        shadowOf(list).receiveResult(ask, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // After 已完成 is applied, only the bill that was taken out remains.
        until(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        assertEquals(done, ((TextView) laidOut(rows, 0).findViewById(R.id.bill_code)).getText().toString());
    }

    @Test
    public void otherStockOutsFilteredToAnEndDayBeforeTodayListNoneMadeToday() throws Exception {
        // A draft made today, which an end day before today must exclude.
        DispatchJobsTest.post("/otherInventory/saveOrUpdate", new com.alibaba.fastjson.JSONObject().fluentPut("remark", "领用"));
        ActivityNavigator.openOtherInventoryOutListBill(caller, null); // 其他出库单
        OtherInventoryOutListBillAct list = follow(caller, OtherInventoryOutListBillAct.class);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.other_inventory_out_list_list)).getRefreshableView();
        laidOut(rows, 0);
        Finger.tap(list.findViewById(R.id.other_inventory_out_show_filter));
        Intent ask = shadowOf(list).peekNextStartedActivity();
        Activity form = follow(list, com.jalvonex.supercarstore.activity.rightslide.FilterSelectOtherInventoryOutListAct.class);
        Finger.tap(form.findViewById(R.id.layout_end_time_2)); // 结束时间
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        View year = picker.findViewById(R.id.year);
        int[] at = new int[2];
        year.getLocationInWindow(at);
        // The touch point is the middle of the year wheel. One row of travel is taken as a fifth
        // of the wheel's height.
        float x = at[0] + year.getWidth() / 2f, y = at[1] + year.getHeight() / 2f, row = year.getHeight() / 5f;
        long t = android.os.SystemClock.uptimeMillis(); // a finger turns the year wheel down a row: a year before
        for (int[] e : new int[][] {{android.view.MotionEvent.ACTION_DOWN, 0}, {android.view.MotionEvent.ACTION_MOVE, 1}, {android.view.MotionEvent.ACTION_UP, 1}}) {
            // Each event shares the down time t and occurs 50 ms later. The move and the up are
            // one row lower than the down, which drags the wheel by one row.
            year.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, e[0], x, y + e[1] * row, 0));
        }
        Finger.tap(picker.findViewById(R.id.tv_confirm_view));
        Finger.tap(form.findViewById(R.id.button_confirm));
        shadowOf(list).receiveResult(ask, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // Once the filter has reloaded, the empty layout shows, and the list itself must be
        // hidden.
        until(() -> list.findViewById(R.id.other_inventory_out_list_empty_layout).isShown());
        org.junit.Assert.assertFalse(rows.isShown());
    }

    @Test
    public void theInAndOutRecordsSearchedByAGoodsNameListOnlyTheRecordsOfThatGoods() throws Exception {
        takeInBrakePads();
        InventoryListInAndOutBillsAct list = records();
        ListView rows = rows(list);
        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) list.findViewById(R.id.search_bar)).getEditText().setText("刹车");
        // Only the 刹车片 record matches 刹车, once background tasks have settled.
        until(() -> SignedInStore.tasksSettled() && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        // Its price is 3 × 40 = 120, shown as ¥120.00.
        assertEquals("¥120.00", ((TextView) laidOut(rows, 0).findViewById(R.id.price)).getText().toString());
    }

    @Test
    public void theInAndOutRecordsSearchedByAGoodsNameWithNoRecordsShowNoRowOfTheSearchBefore() throws Exception {
        takeInBrakePads();
        InventoryListInAndOutBillsAct list = records();
        ListView rows = rows(list);
        EditText search = ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) list.findViewById(R.id.search_bar)).getEditText();
        search.setText("机滤");
        until(() -> SignedInStore.tasksSettled() && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        // The 机滤 record is the setup's stock-in, 5 × 12.5 = 62.50.
        assertEquals("¥62.50", ((TextView) laidOut(rows, 0).findViewById(R.id.price)).getText().toString());
        search.setText("轮胎");
        // A search with no results shows the retry layout rather than an empty list.
        until(() -> SignedInStore.tasksSettled() && list.findViewById(R.id.ll_retry).isShown());
        // Any child views left from the 机滤 search must be hidden or have no height. No old row may
        // stay visible under the retry layout.
        for (int i = 0; i < rows.getChildCount(); i++) {
            org.junit.Assert.assertFalse("no row shown", rows.getChildAt(i).isShown() && rows.getChildAt(i).getHeight() > 0);
        }
    }

    @Test
    public void theInAndOutRecordsFilteredByASupplierListOnlyWhatCameFromIt() throws Exception {
        takeInBrakePads();
        InventoryListInAndOutBillsAct list = records();
        ListView rows = rows(list);
        filterToOneRow(list, form -> {
            Finger.tap(form.findViewById(R.id.supplierLayout));
            Intent askSupplier = shadowOf(form).peekNextStartedActivity();
            Activity suppliers = follow(form, com.jalvonex.supercarstore.activity.rightslide.SelectSupplierAct.class);
            // Row 0 is 华通汽配, the only supplier in this test.
            Finger.tap(laidOut(((PullToRefreshListView) suppliers.findViewById(R.id.list_view_2)).getRefreshableView(), 0));
            Finger.tap(suppliers.findViewById(R.id.btn_confirm));
            shadowOf(form).receiveResult(askSupplier, shadowOf(suppliers).getResultCode(), shadowOf(suppliers).getResultIntent());
            assertEquals("华通汽配", ((TextView) form.findViewById(R.id.supplierText)).getText().toString());
        });
        // Only the 机滤 from 华通汽配 remains, 5 × 12.5 = ¥62.50. The 刹车片 came in with no supplier.
        assertEquals("¥62.50", ((TextView) laidOut(rows, 0).findViewById(R.id.price)).getText().toString());
    }

    @Test
    public void aSupplierTappedBeforeASearchIsNotSwappedForAnotherRowOfItsResults() throws Exception {
        for (String name : new String[]{"远大汽配", "华通轮胎"}) {
            // Two more suppliers, so that a search for 华通 returns results that do not include the
            // row tapped first.
            DispatchJobsTest.post("/supplier/add", new com.alibaba.fastjson.JSONObject().fluentPut("supplierName", name).fluentPut("isActive", true));
        }
        Activity suppliers = Robolectric.buildActivity(com.jalvonex.supercarstore.activity.rightslide.SelectSupplierAct.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openSelectSupplier(a, null))).setup().get();
        ListView rows = ((PullToRefreshListView) suppliers.findViewById(R.id.list_view_2)).getRefreshableView();
        // The third row is laid out first, so that all three suppliers are listed before one is
        // tapped.
        laidOut(rows, 2);
        until(SignedInStore::tasksSettled);
        assertTrue(clickText(rows, "远大汽配"));
        ((ClearEditTextForSearch) suppliers.findViewById(R.id.cet)).getEditText().setText("华通"); // 华通汽配 and 华通轮胎
        until(SignedInStore::tasksSettled);
        laidOut(rows, 1);
        Finger.tap(suppliers.findViewById(R.id.btn_confirm));
        Intent chosen = shadowOf(suppliers).getResultIntent();
        // The check accepts both a missing result intent and one without a supplier. Neither of
        // the searched rows may come back as the choice.
        assertEquals(null, chosen == null ? null : chosen.getSerializableExtra("SupplierDetail"));
    }

    @Test
    public void theInAndOutRecordsFilteredByAnOperatorListOnlyThoseHeMade() throws Exception {
        // A second user, who takes in the next purchase, so the operator filter has a record made
        // by someone else to keep.
        DispatchJobsTest.post("/accountUser/add", com.alibaba.fastjson.JSONObject.parseObject("{\"phone\":\"13900000009\",\"realName\":\"王师傅\"}"));
        InventoryInRequest in = new InventoryInRequest(); // 3 more 机滤 taken in by 王师傅, beside the 5 taken in by 张三
        in.purchaseBillId = purchase(3).purchaseBillId;
        for (com.jalvonex.supercarstore.model.Employee staff : call("/user/queryAllV6_2_0", new com.alibaba.fastjson.JSONObject(),
                new TypeToken<ResponseResult<List<com.jalvonex.supercarstore.model.Employee>>>() {
                })) {
            // The operator is set to the user whose name is 王师傅. Other users leave it as it was,
            // so it stays null if none matches.
            in.operatorId = "王师傅".equals(staff.realName) ? staff.userId : in.operatorId;
        }
        call("/purchase/inventoryIn", in, new TypeToken<ResponseResult<PurchaseDetail>>() {
        });
        InventoryListInAndOutBillsAct list = records();
        ListView rows = rows(list);
        filterToOneRow(list, form -> {
            Finger.tap(form.findViewById(R.id.operatorLayout));
            Intent askUser = shadowOf(form).peekNextStartedActivity();
            SelectUserListAct users = follow(form, SelectUserListAct.class);
            ListView userRows = ((PullToRefreshListView) users.findViewById(R.id.list_view)).getRefreshableView();
            laidOut(userRows, 1);
            // The name text is found in the user rows, and its parent row is tapped, because the
            // whole row selects the user.
            Finger.tap((View) withText(userRows, R.id.name_text, "王师傅").getParent());
            Finger.tap(users.findViewById(R.id.confirm_button));
            shadowOf(form).receiveResult(askUser, shadowOf(users).getResultCode(), shadowOf(users).getResultIntent());
            assertEquals("王师傅", ((TextView) form.findViewById(R.id.operatorText)).getText().toString());
        });
        // Only 王师傅's stock-in is left, 3 × 12.5 = 37.50, with his name shown as the operator.
        assertEquals("操作人：王师傅 ¥37.50", ((TextView) laidOut(rows, 0).findViewById(R.id.operator)).getText() + " "
                + ((TextView) laidOut(rows, 0).findViewById(R.id.price)).getText());
    }

    @Test
    public void theInAndOutRecordsFilteredByAPlateListOnlyThePickingForThatCarsBillWithItsCodeAndPlate() throws Exception {
        // A repair bill saved for the car 沪A12345, whose material the picking below is tied to.
        com.alibaba.fastjson.JSONObject repair = DispatchJobsTest.post("/bill/saveOrUpdateV7_1_0", com.alibaba.fastjson.JSONObject.parseObject("{\"car\":{\"carNumber\":\"沪A12345\"}}"));
        com.alibaba.fastjson.JSONObject material = DispatchJobsTest.post("/material/addV7_1_0", com.alibaba.fastjson.JSONObject.parseObject("{\"materialGoods\":[{\"goodsId\":\""
                + filter.goodsId + "\",\"num\":2}]}").fluentPut("billId", repair.getString("billId")));
        // 2 机滤 picked for the bill's material, as its 领料 sends them
        DispatchJobsTest.post("/inventoryOut/add", com.alibaba.fastjson.JSONObject.parseObject("{\"pickingBillGoods\":[{\"goodsId\":\"" + filter.goodsId + "\",\"num\":2,\"materialGoodsId\":\""
                + material.getJSONArray("materialGoods").getJSONObject(0).getString("materialGoodsId") + "\"}]}").fluentPut("materialBillId", material.getString("materialBillId")));
        InventoryListInAndOutBillsAct list = records();
        ListView rows = rows(list);
        filterToOneRow(list, form -> {
            ((com.jalvonex.supercarstore.view.ClearEditText) form.findViewById(R.id.carNumberInput)).getEditText().setText("沪A12345");
        });
        // The plate keeps only that picking, coded CK, and drops the setup's stock-in.
        assertTrue(((TextView) laidOut(rows, 0).findViewById(R.id.code)).getText().toString().startsWith("CK"));

        Finger.tap(laidOut(rows, 0));
        InventoryInAndOutBillDetailAct detail = follow(list, InventoryInAndOutBillDetailAct.class);
        until(() -> detail.findViewById(R.id.tv_target) != null && ((TextView) detail.findViewById(R.id.tv_target)).length() > 0);
        // The detail shows the repair bill's code as its source and the plate as its target.
        assertEquals(repair.getString("billCode") + " 沪A12345", ((TextView) detail.findViewById(R.id.tv_source_code)).getText() + " "
                + ((TextView) detail.findViewById(R.id.tv_target)).getText());
    }

    @Test
    public void aDraftReturnVoidedFromItsDetailShowsItsReasonAndWhoVoidedItAndLeavesTheStock() throws Exception {
        // Only the draft's id is kept. The detail is opened twice by id, once to void it and once
        // to read it back.
        String id = draftReturn().purchaseOutBillId;
        ActivityNavigator.openInventoryPurchaseOutBillDetail(caller, false, id);
        InventoryPurchaseOutBillDetailAct detail = follow(caller, InventoryPurchaseOutBillDetailAct.class);
        ViewGroup menu = detail.findViewById(R.id.fl_slot_first);
        until(() -> menu.getChildCount() > 0);
        Finger.tap(menu.getChildAt(0));
        assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "作废"));
        CommonPurchaseOutOperateAct invalid = follow(detail, CommonPurchaseOutOperateAct.class);
        ((EditText) invalid.findViewById(R.id.reason_input)).setText("录错了");
        Finger.tap(invalid.findViewById(R.id.btn_confirm));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        until(invalid::isFinishing);

        ActivityNavigator.openInventoryPurchaseOutBillDetail(caller, false, id);
        InventoryPurchaseOutBillDetailAct voided = follow(caller, InventoryPurchaseOutBillDetailAct.class);
        ListView lines = voided.findViewById(R.id.return_detail_lv);
        // The void reason sits in a footer that is added after load, so the test waits until the
        // list has one.
        until(() -> lines.getFooterViewsCount() > 0);
        // The count less the headers, less one, is the last entry: the footer holding the reason
        // and the user.
        View footer = laidOut(lines, lines.getAdapter().getCount() - lines.getHeaderViewsCount() - 1); // scrolled down to
        assertEquals("录错了", ((TextView) footer.findViewById(R.id.cancel_reason)).getText().toString());
        assertEquals("张三", ((TextView) footer.findViewById(R.id.cancel_user)).getText().toString());
        // Voiding a draft that was never taken out leaves the 5 in stock.
        assertEquals(0, Float.compare(5, stock()));
    }

    @Test
    public void aReturnsReceiptTakenBackFromItsDetailLeavesItToSettleAndNoLongerCountsAsIncome() throws Exception {
        InventoryRequest out = new InventoryRequest();
        out.purchaseOutBillId = draftReturn().purchaseOutBillId;
        call("/purchaseOutBill/inventoryOut", out, new TypeToken<ResponseResult<PurchaseOutDetail>>() {
        });
        // The 25 is received through the backend directly, so the return has a receipt to take
        // back.
        DispatchJobsTest.post("/purchaseOutBill/receiveMoney", com.alibaba.fastjson.JSONObject.parseObject(
                "{\"checkDetails\":[{\"payType\":\"0\",\"paid\":\"25\"}]}").fluentPut("purchaseOutBillId", out.purchaseOutBillId));
        ActivityNavigator.openInventoryPurchaseOutBillDetail(caller, false, out.purchaseOutBillId);
        InventoryPurchaseOutBillDetailAct detail = follow(caller, InventoryPurchaseOutBillDetailAct.class);
        ViewGroup menu = detail.findViewById(R.id.fl_slot_first);
        until(() -> menu.getChildCount() > 0);
        Finger.tap(menu.getChildAt(0));
        // Among the menu's actions is the reversal of the receipt, which opens the same reason
        // screen as the revert of a return.
        assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "撤销收款"));
        CommonPurchaseOutOperateAct revert = follow(detail, CommonPurchaseOutOperateAct.class);
        ((EditText) revert.findViewById(R.id.reason_input)).setText("收错了");
        Finger.tap(revert.findViewById(R.id.btn_confirm));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        until(revert::isFinishing);

        ActivityNavigator.openInventoryPurchaseOutBillDetail(caller, false, out.purchaseOutBillId);
        TextView action = follow(caller, InventoryPurchaseOutBillDetailAct.class).findViewById(R.id.action_bt);
        // A freshly opened detail offers 退货收款 again, which shows the return is back to being
        // settled.
        until(() -> "退货收款".equals(action.getText().toString()));
        Activity board = Robolectric.buildActivity(StatisticsMainBoardAct.class).setup().get();
        until(SignedInStore::tasksSettled);
        // With the receipt taken back, the statistics board counts no income from it and shows 0.
        assertEquals("0", ((TextView) board.findViewById(R.id.fragment_statistics_main_income_text)).getText().toString());
    }
}
