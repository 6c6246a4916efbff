/*
 * Drives the purchase lists, the in/out records and the material picking screens of the store app
 * under Robolectric, against a backend session that SignedInStore starts fresh for each test. Each
 * test first builds its data through direct backend calls: purchases, stock-ins, returns, material
 * bills and goods. It then opens the screen through ActivityNavigator from a bare caller activity,
 * takes the started intent off the caller's shadow and builds the target activity from it. Filter
 * screens are answered by handing their result back with receiveResult. List assertions count rows
 * with header and footer views left out, and wait for asynchronous loads before reading them.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.GoodsCatalogueJobsTest.call;
import static com.jalvonex.supercarstore.activity.GoodsCatalogueJobsTest.waitFor;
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
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.rightslide.FilterSelectPurchaseListAct;
import com.jalvonex.supercarstore.activity.rightslide.FilterSelectPurchaseOutListAct;
import com.jalvonex.supercarstore.model.CommonPurchaseOperateRequest;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.GoodsInventoryDetail;
import com.jalvonex.supercarstore.model.InventoryAddPurchaseBillRequest;
import com.jalvonex.supercarstore.model.MaterialBill;
import com.jalvonex.supercarstore.model.MaterialGood;
import com.jalvonex.supercarstore.model.PurchaseDetail;
import com.jalvonex.supercarstore.model.PurchaseGoods;
import com.jalvonex.supercarstore.model.PurchaseOutBillGoods;
import com.jalvonex.supercarstore.model.PurchaseOutDetail;
import com.jalvonex.supercarstore.model.State;
import com.jalvonex.supercarstore.model.StoreRoomDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;
import com.jalvonex.supercarstore.view.ClearEditText;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Area I: the purchase records list, and picking material out for a bill. */
@RunWith(RobolectricTestRunner.class)
public class InventoryRecordsJobsTest {
    /**
     * Backend session for one test: started in signIn and stopped in stop, so no bills leak
     * between tests.
     */
    private SignedInStore store;
    /**
     * Blank host activity whose only job is to call ActivityNavigator; the intents it starts are
     * read back from its shadow to build the real screen.
     */
    private Activity caller;
    /**
     * Store room that every purchase line is taken in to; it is created before the goods so that
     * purchase lines can reference it.
     */
    private StoreRoomDetail room;
    /**
     * The 机滤 goods that every purchase, return and material line in this class uses.
     */
    private GoodsBillDetail goods;

    @Before
    public void signIn() throws Exception {
        // The session has to exist before any of the calls below, because both the room and the
        // goods are created through it.
        store = SignedInStore.start();
        // setup() runs the blank activity through create, start and resume, so it can start other
        // activities the way a live screen would.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        room = store.addMainRoom();
        goods = store.addOilFilter(null);
    }

    @After
    public void stop() {
        store.stop();
    }

    /**
     * Posts a fresh purchase bill of 4 机滤 at 12.5 each into the main room, with shipping 8. The
     * goods come to 4 × 12.5 = 50. Each call makes a new bill that is not yet taken in. Tests that
     * need stock send the returned id to /purchase/inventoryIn themselves.
     */
    private PurchaseDetail purchase() {
        InventoryAddPurchaseBillRequest body = new InventoryAddPurchaseBillRequest();
        PurchaseGoods line = new PurchaseGoods();
        line.goodsId = goods.goodsId;
        line.storeRoomId = room.storeRoomId;
        line.num = 4;
        line.price = "12.5";
        body.purchaseBillGoods = new ArrayList<>(Collections.singletonList(line));
        body.shipping = "8";
        // The anonymous TypeToken subclass keeps the generic type ResponseResult<PurchaseDetail>,
        // so call can parse the response into a PurchaseDetail. A plain class literal would lose
        // that type argument.
        return call("/purchase/add", body, new TypeToken<ResponseResult<PurchaseDetail>>() {
        });
    }

    @Test
    public void theToSettleBoardListsOnlyPurchasesTakenIn() throws Exception {
        // This first purchase is never taken in. It is the bill that the 待结算 list has to leave
        // out.
        purchase();
        CommonPurchaseOperateRequest takeIn = new CommonPurchaseOperateRequest();
        // A second, separate purchase. Only this one is taken in, and its id is the code the
        // single row must show.
        takeIn.purchaseBillId = purchase().purchaseBillId;
        call("/purchase/inventoryIn", takeIn, new TypeToken<ResponseResult<Object>>() {
        });

        // as the inventory board's 待结算 entry opens it
        State toSettle = new State();
        // The state is filled in just as the board entry passes it: value "3" paired with the desc
        // 待结算. The list screen gets this State through the intent.
        toSettle.value = "3";
        toSettle.desc = "待结算";
        ActivityNavigator.openInventoryListPurchaseBill(caller, toSettle);
        // getNextStartedActivity removes the intent from the caller's queue, so each test reads
        // exactly the screen it just opened.
        Intent next = shadowOf(caller).getNextStartedActivity();
        InventoryListPurchaseBillAct list = Robolectric.buildActivity(InventoryListPurchaseBillAct.class, next).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
        // The list loads asynchronously. This waits until the adapter exists and holds more than
        // its header views, meaning at least one data row or footer has arrived.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount());

        // The adapter count includes the pull-to-refresh header and any footer. Subtracting both
        // leaves the purchase rows, and exactly one must remain.
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        View row = MemberCardJobsTest.laidOut(rows, 0);
        // A purchase row shows "CG" followed by the bill id, which is how the test tells which
        // purchase survived the state filter.
        assertEquals("CG" + takeIn.purchaseBillId, ((TextView) row.findViewById(R.id.purchaseCode_textview)).getText().toString());
    }

    @Test
    public void aPurchaseListFilteredByWaitingToBeTakenInListsOnlyTheWaitingPurchases() throws Exception {
        // Kept, because this never-taken-in purchase is the one the 待入库 filter should keep.
        PurchaseDetail waiting = purchase();
        CommonPurchaseOperateRequest takeIn = new CommonPurchaseOperateRequest();
        takeIn.purchaseBillId = purchase().purchaseBillId;
        call("/purchase/inventoryIn", takeIn, new TypeToken<ResponseResult<Object>>() {
        });

        // With a null state the list opens unfiltered, so both purchases appear before the filter
        // is applied.
        ActivityNavigator.openInventoryListPurchaseBill(caller, null); // as the inventory board's 采购单 entry opens it
        InventoryListPurchaseBillAct list = Robolectric.buildActivity(InventoryListPurchaseBillAct.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
        // Waiting for exactly two data rows before filtering means the later drop to one can only
        // come from the filter, not from a load that was still unfinished.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);
        // Tapping the filter row starts FilterSelectPurchaseListAct for a result. The intent is
        // read back next and doubles as the request that receiveResult answers.
        Finger.tap(list.findViewById(R.id.filter_layout));
        Intent ask = shadowOf(list).getNextStartedActivity();
        Activity filter = Robolectric.buildActivity(FilterSelectPurchaseListAct.class, ask).setup().get();
        Finger.tap(filter.findViewById(R.id.llPurchaseState));
        // The state row opens a popup window, not an activity. clickText returns false if no entry
        // with that text exists, so the assertion catches a missing 待入库 option.
        assertTrue(MemberCardJobsTest.clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "待入库"));
        Finger.tap(filter.findViewById(R.id.btConfirm));
        // Robolectric does not pass results between activities built separately, so the filter's
        // result code and intent are delivered to the list by hand. This triggers its reload.
        shadowOf(list).receiveResult(ask, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // Waits out the filtered reload. The count goes from 2 to 1 once the list has applied the
        // 待入库 state.
        waitFor(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        View row = MemberCardJobsTest.laidOut(rows, 0);
        assertEquals("CG" + waiting.purchaseBillId, ((TextView) row.findViewById(R.id.purchaseCode_textview)).getText().toString());
    }

    @Test
    public void aReturnListFilteredByWaitingToBeReturnedListsOnlyTheWaitingReturns() throws Exception {
        // The taken-in purchase gives 4 机滤 in stock, which the two returns of one each draw on.
        CommonPurchaseOperateRequest takeIn = new CommonPurchaseOperateRequest();
        takeIn.purchaseBillId = purchase().purchaseBillId;
        call("/purchase/inventoryIn", takeIn, new TypeToken<ResponseResult<Object>>() {
        });
        // Two returns of 1 机滤 at 12.5 each. They are posted separately so that each gets its own
        // bill id.
        PurchaseOutDetail[] returns = new PurchaseOutDetail[2];
        for (int i = 0; i < 2; i++) {
            PurchaseOutBillGoods line = new PurchaseOutBillGoods();
            line.goodsId = goods.goodsId;
            line.returnNum = 1;
            line.returnPrice = "12.5";
            PurchaseOutDetail body = new PurchaseOutDetail();
            body.purchaseOutBillGoods = new ArrayList<>(Collections.singletonList(line));
            returns[i] = call("/purchaseOutBill/add", body, new TypeToken<ResponseResult<PurchaseOutDetail>>() {
            });
        }
        // Only the second return is taken out. The first stays waiting, so the 待退货 filter should
        // keep returns[0] alone.
        call("/purchaseOutBill/inventoryOut", returns[1], new TypeToken<ResponseResult<Object>>() {
        });

        ActivityNavigator.openInventoryListPurchaseOutBill(caller, null); // as the inventory board's 退货单 entry opens it
        InventoryListPurchaseOutBillAct list = Robolectric.buildActivity(InventoryListPurchaseOutBillAct.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // The returns list uses main_listview, not listView as the purchase list does.
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.main_listview)).getRefreshableView();
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);
        Finger.tap(list.findViewById(R.id.ll_filter));
        Intent ask = shadowOf(list).getNextStartedActivity();
        Activity filter = Robolectric.buildActivity(FilterSelectPurchaseOutListAct.class, ask).setup().get();
        Finger.tap(filter.findViewById(R.id.purchase_out_bill_state_layout));
        assertTrue(MemberCardJobsTest.clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "待退货"));
        Finger.tap(filter.findViewById(R.id.confirm_button));
        shadowOf(list).receiveResult(ask, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        waitFor(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        View row = MemberCardJobsTest.laidOut(rows, 0);
        // Return rows are coded "TH" plus the bill id. returns[0] is the one still waiting.
        assertEquals("TH" + returns[0].purchaseOutBillId, ((TextView) row.findViewById(R.id.tv_code)).getText().toString());
    }

    @Test
    public void thePurchaseTakenInIsRecordedWithItsTotalAndItsGoods() throws Exception {
        CommonPurchaseOperateRequest takeIn = new CommonPurchaseOperateRequest();
        takeIn.purchaseBillId = purchase().purchaseBillId;
        call("/purchase/inventoryIn", takeIn, new TypeToken<ResponseResult<Object>>() {
        });

        // Both nulls open the in/out records unfiltered.
        ActivityNavigator.openInventoryListInAndOutBills(caller, null, null);
        InventoryListInAndOutBillsAct records = Robolectric.buildActivity(InventoryListInAndOutBillsAct.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        ListView rows = ((PullToRefreshListView) records.findViewById(R.id.lv_items)).getRefreshableView();
        // Row 0 is the record of the stock-in. Its price is the goods sum, 4 × 12.5 = 50, shown as
        // ¥50.00, with the shipping of 8 not added in.
        View row = MemberCardJobsTest.laidOut(rows, 0);
        assertEquals("¥50.00", ((TextView) row.findViewById(R.id.price)).getText().toString());
        Finger.tap(row);
        // Tapping the row starts the record's detail. The intent comes off the records screen's
        // shadow, not the caller's.
        InventoryInAndOutBillDetailAct detail = Robolectric.buildActivity(InventoryInAndOutBillDetailAct.class,
                shadowOf(records).getNextStartedActivity()).setup().get();
        ListView lines = detail.findViewById(R.id.lv);
        View line = MemberCardJobsTest.laidOut(lines, 0);
        // The first goods line of the detail names the goods that addOilFilter created.
        assertEquals("机滤", ((TextView) line.findViewById(R.id.tv_goods_name)).getText().toString());
    }

    @Test
    public void materialPickedForABillLeavesTheStockAndMarksTheBillPicked() throws Exception {
        CommonPurchaseOperateRequest takeIn = new CommonPurchaseOperateRequest();
        takeIn.purchaseBillId = purchase().purchaseBillId;
        call("/purchase/inventoryIn", takeIn, new TypeToken<ResponseResult<Object>>() {
        });
        // A material bill needing 1 机滤, against the 4 just taken in.
        MaterialGood need = new MaterialGood();
        need.goods = goods;
        need.goodsId = goods.goodsId;
        need.num = 1;
        MaterialBill bill = new MaterialBill();
        bill.materialGoods = new ArrayList<>(Collections.singletonList(need));
        // The bill is replaced by the backend's answer, which carries the ids and state option
        // that the picking screen needs.
        bill = call("/material/addV7_1_0", bill, new TypeToken<ResponseResult<MaterialBill>>() {
        });

        // as the material bill's 领料 button opens it, with the rows picked
        MaterialBill picking = new MaterialBill();
        // Only the fields the 领料 button passes are copied: the id, the state option and the bill's
        // own material lines.
        picking.materialBillId = bill.materialBillId;
        picking.materialBillStateOption = bill.materialBillStateOption;
        picking.materialGoods = new ArrayList<>(bill.materialGoods);
        ActivityNavigator.openInventoryAddPickingBill(caller, picking, null);
        InventoryAddPickingBillAct form = Robolectric.buildActivity(InventoryAddPickingBillAct.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        // The form suggests where to pick from based on what is in stock, and shows the main room
        // with the count it will take, 1.
        WorkbenchTileScreensTest.shown(form, R.id.locationText, "主仓库（1）"); // suggested from the stock

        Finger.tap(form.findViewById(R.id.confirmButton));
        // The submit opens a confirmation dialog, and nothing is posted until its yes button is
        // tapped.
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        // The form finishes itself only after the backend accepts the picking, so waiting on
        // isFinishing waits for the post.
        waitFor(form::isFinishing);

        assertTrue(form.isFinishing());
        GoodsServiceRequest stockOf = new GoodsServiceRequest();
        stockOf.goodsId = goods.goodsId;
        List<GoodsInventoryDetail> stock = call("/inventory/queryAndCreateGoodsInventory", stockOf,
                new TypeToken<ResponseResult<List<GoodsInventoryDetail>>>() {
                });
        // Stock after picking is 4 taken in minus 1 picked = 3. Float.compare avoids an exact ==
        // on a float.
        assertEquals(0, Float.compare(3, stock.get(0).inventoryNum));
        MaterialBill after = new MaterialBill();
        after.materialBillId = bill.materialBillId;
        // The bill is queried again from the backend, and its state option value must now read
        // "4".
        assertEquals("4", call("/material/queryDetailV7_1_0", after, new TypeToken<ResponseResult<MaterialBill>>() {
        }).materialBillStateOption.value);
    }

    @Test
    public void aPurchaseListFilteredByAGoodsNameOrCodeListsOnlyThePurchasesOfThatGoods() throws Exception {
        purchase();
        // A second goods, 机油, with its own code, so that the name filter and the code filter each
        // have a purchase to exclude.
        JSONObject oil = DispatchJobsTest.post("/goods/addV5_0_0", JSON.parseObject("{\"goodsName\":\"机油\",\"goodsCode\":\"JY-5W30\",\"price\":\"80\",\"isActive\":true}"));
        InventoryAddPurchaseBillRequest body = new InventoryAddPurchaseBillRequest();
        PurchaseGoods line = new PurchaseGoods();
        line.goodsId = oil.getString("goodsId");
        line.storeRoomId = room.storeRoomId;
        line.num = 1;
        line.price = "50";
        body.purchaseBillGoods = new ArrayList<>(Collections.singletonList(line));
        // A purchase of 1 机油 at 50. With the 机滤 purchase above, the unfiltered list holds two
        // rows.
        PurchaseDetail oilPurchase = call("/purchase/add", body, new TypeToken<ResponseResult<PurchaseDetail>>() {
        });
        // The same helper is run twice on fresh list screens, once per field, and each run must
        // land on the 机油 purchase.
        assertEquals("CG" + oilPurchase.purchaseBillId, purchasesFilteredBy(R.id.etGoodsName, "机油"));
        assertEquals("CG" + oilPurchase.purchaseBillId, purchasesFilteredBy(R.id.etGoodsCode, "JY-5W30"));
    }

    /** 采购单 with both purchases listed, its 筛选 given text in one field: the code of the one purchase then listed. */
    private String purchasesFilteredBy(int field, String text) throws Exception {
        // Opens an unfiltered purchase list, waits for both purchases, types text into the given
        // field of the filter screen and confirms. It hands the result back and returns the code
        // of the single row left, failing unless exactly one remains. Each call starts its own
        // screen from the caller.
        ActivityNavigator.openInventoryListPurchaseBill(caller, null); // 采购单
        InventoryListPurchaseBillAct list = Robolectric.buildActivity(InventoryListPurchaseBillAct.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);
        Finger.tap(list.findViewById(R.id.filter_layout));
        Intent ask = shadowOf(list).getNextStartedActivity();
        Activity filter = Robolectric.buildActivity(FilterSelectPurchaseListAct.class, ask).setup().get();
        ((ClearEditText) filter.findViewById(field)).getEditText().setText(text);
        Finger.tap(filter.findViewById(R.id.btConfirm));
        shadowOf(list).receiveResult(ask, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // This waits for all background tasks rather than for a row count, so a filter that
        // wrongly keeps two rows fails the assertion below instead of timing out.
        waitFor(SignedInStore::tasksSettled);
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        return ((TextView) MemberCardJobsTest.laidOut(rows, 0).findViewById(R.id.purchaseCode_textview)).getText().toString();
    }

    @Test
    public void aReturnListFilteredByAGoodsNameListsOnlyTheReturnsOfThatGoods() throws Exception {
        JSONObject oil = DispatchJobsTest.post("/goods/addV5_0_0", JSON.parseObject("{\"goodsName\":\"机油\",\"price\":\"80\",\"isActive\":true}"));
        PurchaseOutDetail[] returns = new PurchaseOutDetail[2];
        for (int i = 0; i < 2; i++) {
            PurchaseOutBillGoods line = new PurchaseOutBillGoods();
            // The first return is for 机滤 and the second for 机油, so the 机油 name filter should keep
            // returns[1] only.
            line.goodsId = i == 0 ? goods.goodsId : oil.getString("goodsId");
            line.returnNum = 1;
            line.returnPrice = "12.5";
            PurchaseOutDetail body = new PurchaseOutDetail();
            body.purchaseOutBillGoods = new ArrayList<>(Collections.singletonList(line));
            returns[i] = call("/purchaseOutBill/add", body, new TypeToken<ResponseResult<PurchaseOutDetail>>() {
            });
        }

        ActivityNavigator.openInventoryListPurchaseOutBill(caller, null); // 退货单
        InventoryListPurchaseOutBillAct list = Robolectric.buildActivity(InventoryListPurchaseOutBillAct.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.main_listview)).getRefreshableView();
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);
        Finger.tap(list.findViewById(R.id.ll_filter));
        Intent ask = shadowOf(list).getNextStartedActivity();
        Activity filter = Robolectric.buildActivity(FilterSelectPurchaseOutListAct.class, ask).setup().get();
        ((ClearEditText) filter.findViewById(R.id.goods_name_edit)).getEditText().setText("机油");
        Finger.tap(filter.findViewById(R.id.confirm_button));
        shadowOf(list).receiveResult(ask, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        waitFor(SignedInStore::tasksSettled);
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        View row = MemberCardJobsTest.laidOut(rows, 0);
        assertEquals("TH" + returns[1].purchaseOutBillId, ((TextView) row.findViewById(R.id.tv_code)).getText().toString());
    }

    @Test
    public void aPurchaseForACarsBillIsFoundByItsPlateAndShowsThePlateOnItsLine() throws Exception {
        // A purchase with no car, which the plate filter must leave out.
        purchase();
        // Opens a repair bill for the car 沪A12345. Its carId is what ties the next purchase to
        // that plate.
        JSONObject repair = DispatchJobsTest.openBill("沪A12345", "换机油");
        InventoryAddPurchaseBillRequest body = new InventoryAddPurchaseBillRequest();
        PurchaseGoods line = new PurchaseGoods(); // as 车单采购 sends the bill's goods, with its car
        line.goodsId = goods.goodsId;
        // Setting carId on the line links the purchase to the car, and that link is what the list
        // matches the plate filter against.
        line.carId = repair.getString("carId");
        line.storeRoomId = room.storeRoomId;
        line.num = 2;
        line.price = "12.5";
        body.purchaseBillGoods = new ArrayList<>(Collections.singletonList(line));
        PurchaseDetail forCar = call("/purchase/add", body, new TypeToken<ResponseResult<PurchaseDetail>>() {
        });
        // Filtering by the plate must keep only the car's purchase, out of the two.
        assertEquals("CG" + forCar.purchaseBillId, purchasesFilteredBy(R.id.etCarNumber, "沪A12345"));

        ActivityNavigator.openInventoryPurchaseBillDetail(caller, false, forCar.purchaseBillId, false); // as its row opens it
        Activity detail = DispatchJobsTest.follow(caller, InventoryPurchaseBillDetailAct.class);
        waitFor(SignedInStore::tasksSettled);
        TextView plate = detail.findViewById(R.id.tv_car_info);
        // isShown is true only if the view and all its parents are visible, so the car info row
        // has to be shown at all, not merely filled in.
        assertTrue(plate.isShown());
        assertEquals("沪A12345", plate.getText().toString());
    }

    @Test
    public void materialBoughtForABillAndNotYetTakenInShowsWaitingOnItsMaterialBillAndOpensItsPurchase() throws Exception {
        JSONObject repair = DispatchJobsTest.openBill("沪A12345", "换机油");
        JSONObject material = DispatchJobsTest.post("/material/addV7_1_0", JSON.parseObject("{\"materialGoods\":[{\"goodsId\":\""
                + goods.goodsId + "\",\"num\":2}]}").fluentPut("billId", repair.getString("billId"))); // 2 机滤, none in stock
        InventoryAddPurchaseBillRequest body = new InventoryAddPurchaseBillRequest();
        PurchaseGoods line = new PurchaseGoods(); // as 车单采购 sends the bill's material line
        line.goodsId = goods.goodsId;
        // The line carries the material line's id, which links the purchase to the bill's
        // material. The material list then counts its 2 as awaited.
        line.materialGoodsId = material.getJSONArray("materialGoods").getJSONObject(0).getString("materialGoodsId");
        line.storeRoomId = room.storeRoomId;
        line.num = 2;
        line.price = "12.5";
        body.purchaseBillGoods = new ArrayList<>(Collections.singletonList(line));
        PurchaseDetail bought = call("/purchase/add", body, new TypeToken<ResponseResult<PurchaseDetail>>() {
        });

        // The repair bill's JSON is parsed into BillDetailResult, the type the material list
        // takes, by serialising and parsing it again.
        com.jalvonex.supercarstore.model.BillDetailResult bill = JSON.parseObject(repair.toJSONString(), com.jalvonex.supercarstore.model.BillDetailResult.class);
        ActivityNavigator.openInventoryMaterialList(caller, bill, null, true); // the bill's 材料单
        InventoryMaterialListAct materials = DispatchJobsTest.follow(caller, InventoryMaterialListAct.class);
        ListView lines = materials.findViewById(R.id.lst_material_goods);
        // The row is laid out before waiting, so its waiting-for-stock data can load and bind to
        // that row.
        View row = MemberCardJobsTest.laidOut(lines, 0);
        waitFor(SignedInStore::tasksSettled);
        View waiting = row.findViewById(R.id.ll_wait_in);
        assertTrue(waiting.isShown());
        // The 2 bought but not taken in are shown as a float in full-width brackets, so 2 reads
        // （2.0）.
        assertEquals("（2.0）", ((TextView) row.findViewById(R.id.tv_wait_in_num)).getText().toString());
        Finger.tap(waiting);
        Intent opened = shadowOf(materials).getNextStartedActivity();
        assertEquals(InventoryPurchaseBillDetailAct.class.getName(), opened.getComponent().getClassName());
        // Tapping the waiting row opens the purchase detail straight away, because only one
        // purchase is linked. The intent carries that purchase's id.
        assertEquals(bought.purchaseBillId, opened.getStringExtra("purchaseBillId"));
    }

    @Test
    public void materialBoughtForABillOnTwoPurchasesListsBothBatchesAndOpensThePickedOne() throws Exception {
        JSONObject repair = DispatchJobsTest.openBill("沪A12345", "换机油");
        JSONObject material = DispatchJobsTest.post("/material/addV7_1_0", JSON.parseObject("{\"materialGoods\":[{\"goodsId\":\""
                + goods.goodsId + "\",\"num\":3}]}").fluentPut("billId", repair.getString("billId"))); // 3 机滤, none in stock
        List<PurchaseDetail> bought = new ArrayList<>();
        for (int num = 1; num <= 2; num++) { // two purchases (车单采购) for the bill's material line: 1 and 2 机滤
            InventoryAddPurchaseBillRequest body = new InventoryAddPurchaseBillRequest();
            PurchaseGoods line = new PurchaseGoods();
            line.goodsId = goods.goodsId;
            line.materialGoodsId = material.getJSONArray("materialGoods").getJSONObject(0).getString("materialGoodsId");
            line.storeRoomId = room.storeRoomId;
            line.num = num;
            line.price = "12.5";
            body.purchaseBillGoods = new ArrayList<>(Collections.singletonList(line));
            // The two purchases get dates on consecutive days, so their batch rows can be told
            // apart by date. The row shows the date with dots in place of dashes.
            body.purchaseTime = "2026-12-1" + num + " 00:00:00";
            bought.add(call("/purchase/add", body, new TypeToken<ResponseResult<PurchaseDetail>>() {
            }));
        }

        com.jalvonex.supercarstore.model.BillDetailResult bill = JSON.parseObject(repair.toJSONString(), com.jalvonex.supercarstore.model.BillDetailResult.class);
        ActivityNavigator.openInventoryMaterialList(caller, bill, null, true); // the bill's 材料单
        InventoryMaterialListAct materials = DispatchJobsTest.follow(caller, InventoryMaterialListAct.class);
        View row = MemberCardJobsTest.laidOut(materials.findViewById(R.id.lst_material_goods), 0);
        waitFor(SignedInStore::tasksSettled);
        // The awaited count adds both purchases, 1 + 2 = 3, shown as （3.0）.
        assertEquals("（3.0）", ((TextView) row.findViewById(R.id.tv_wait_in_num)).getText().toString());
        // With two linked purchases, the tap shows a popup listing the batches instead of opening
        // a detail.
        Finger.tap(row.findViewById(R.id.ll_wait_in));
        waitFor(SignedInStore::tasksSettled);
        ListView batches = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_view_2);
        for (int i = 0; i < 2; i++) { // each batch with its code, how many it brings and its day
            View batch = MemberCardJobsTest.laidOut(batches, i);
            assertEquals(bought.get(i).purchaseBillCode, ((TextView) batch.findViewById(R.id.tv_code_3)).getText().toString());
            // Batch i carries i + 1 机滤, matching the num it was bought with in the loop above.
            assertEquals(String.valueOf(i + 1), ((TextView) batch.findViewById(R.id.tv_num_3)).getText().toString());
            assertEquals("2026.12.1" + (i + 1), ((TextView) batch.findViewById(R.id.tv_time_2)).getText().toString());
        }
        assertEquals(2, batches.getCount());
        // Tapping the second batch must open that batch's purchase, not the first one.
        Finger.tap(MemberCardJobsTest.laidOut(batches, 1));
        Intent opened = shadowOf(materials).getNextStartedActivity();
        assertEquals(InventoryPurchaseBillDetailAct.class.getName(), opened.getComponent().getClassName());
        assertEquals(bought.get(1).purchaseBillId, opened.getStringExtra("purchaseBillId"));
    }
}
