/*
 * Drives the store app's stock screens under Robolectric against a signed-in test store and checks
 * what the screens show after stock moves in or out. Each test starts from the signIn state: one
 * main store room holding 5 of one goods (shown as 机滤), taken in through a purchase at 12.5 each.
 * Test data goes straight to server paths through call and DispatchJobsTest.post, while the
 * behaviour under test goes through the screens, which are opened with ActivityNavigator and
 * reached with follow. Most tests end by reading the stock list through shownStock or shownStocks,
 * so the numbers checked are the ones the list renders. Filter screens hand their choice back
 * through an Intent that the test captures and replays with receiveResult.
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.rightslide.CommonFilterSelectGoodsAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectInventoryInLocationAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectPayTypeListAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectStoreRoomLocationAct;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.InventoryAddPurchaseBillRequest;
import com.jalvonex.supercarstore.model.InventoryInRequest;
import com.jalvonex.supercarstore.model.PurchaseDetail;
import com.jalvonex.supercarstore.model.PurchaseGoods;
import com.jalvonex.supercarstore.model.StoreRoomDetail;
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

import java.util.Collections;

/** Area I: stock taken out of a store room (其他出库) as the stock list then shows it. */
@RunWith(RobolectricTestRunner.class)
public class InventoryStockJobsTest {
    /**
     * The signed-in test store built in signIn and stopped in stop; its user's id is posted as the
     * operator of stocktakings, and its real name is expected as the counter.
     */
    private SignedInStore store;
    /**
     * A bare activity, set up anew for each test, that the flows opened with ActivityNavigator
     * start from; follow is given it as the starting screen.
     */
    private Activity caller;
    /**
     * Id of the purchase taken in during signIn that holds the 5 units; the tests that revert, pay
     * or reopen that purchase use it.
     */
    private String purchaseBillId;
    /**
     * The goods added in signIn. Its goodsId is reused by takeIn and by the posted stock lines,
     * and countThree posts the whole object as a stocktaking line's goods.
     */
    private GoodsBillDetail filter;
    /**
     * The main store room; the purchase lines built by takeIn and the stock-out and location posts
     * point at its storeRoomId.
     */
    private StoreRoomDetail room;

    /** A store with 5 机滤 in stock in its one store room, taken in through a purchase. */
    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
        // setup() takes the activity through its start lifecycle so that other screens can be
        // opened from it.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The room and the goods must exist before takeIn, because its purchase line carries both
        // of their ids.
        room = store.addMainRoom();
        filter = store.addOilFilter(null);
        // Stock after this step is 5 of the goods in the main room, bought at 12.5 each. The 3, 4
        // and 0 expected by later tests are counted down from this 5.
        purchaseBillId = takeIn(filter.goodsId, 5, null);
    }

    /** Buys num of the goods (from the supplier, if one) into the store room and takes the purchase in; its id. */
    private String takeIn(String goodsId, int num, String supplierId) throws Exception {
        // Builds a single purchase line for num units into the main room at a fixed price of 12.5.
        // That price is what the purchase form and the stock-out record later show, for example 2
        // × 12.5 = ¥25.00.
        PurchaseGoods line = new PurchaseGoods();
        line.goodsId = goodsId;
        line.storeRoomId = room.storeRoomId;
        line.num = num;
        line.price = "12.5";
        InventoryAddPurchaseBillRequest purchase = new InventoryAddPurchaseBillRequest();
        purchase.purchaseBillGoods = Collections.singletonList(line);
        purchase.purchaseType = "1";
        // A null supplierId leaves the purchase without a supplier. This is why the setup's batch
        // row in the batch test ends with an empty supplier name.
        purchase.supplierId = supplierId;
        InventoryInRequest in = new InventoryInRequest();
        // Two calls in order: /purchase/add creates the bill and returns its id, and
        // /purchase/inventoryIn needs that id to take the goods into stock.
        in.purchaseBillId = call("/purchase/add", purchase, new TypeToken<ResponseResult<PurchaseDetail>>() {
        }).purchaseBillId;
        call("/purchase/inventoryIn", in, new TypeToken<ResponseResult<PurchaseDetail>>() {
        });
        // Returns the purchase id, so callers can reopen the bill or match its record's source
        // code.
        return in.purchaseBillId;
    }

    /**
     * Adds an active goods 刹车片 priced 120 with no stock and returns its goodsId. Callers that need
     * it in stock pass the id to takeIn; in the string order used by shownStocks its name sorts
     * before 机滤.
     */
    private static String addPads() {
        return DispatchJobsTest.post("/goods/addV5_0_0", com.alibaba.fastjson.JSONObject.parseObject("{\"goodsName\":\"刹车片\",\"price\":\"120\",\"isActive\":true}")).getString("goodsId");
    }

    /**
     * Stops the store after each test so that no test's store outlives it.
     */
    @After
    public void stop() {
        store.stop();
    }


    /**
     * Lays out and returns the first data row of a pull-to-refresh list's inner ListView. Tests
     * use it when the goods or record they want is the only entry or the newest one.
     */
    private static View firstRow(PullToRefreshListView list) throws Exception {
        return MemberCardJobsTest.laidOut(list.getRefreshableView(), 0);
    }

    /** The stock of the one goods as the stock list (库存查询) shows it. */
    private String shownStock() throws Exception {
        // Opens the stock list anew on each call, so the number read reflects the server state
        // after the action under test.
        ActivityNavigator.openInventoryListAllGoods(caller);
        InventoryListAllGoodsAct stock = follow(caller, InventoryListAllGoodsAct.class);
        // Reads the number_safe_warn text of row 0 only, so when two goods are stocked it gives
        // whichever the list puts first. Tests with two stocked goods use shownStocks instead.
        return ((TextView) firstRow(stock.findViewById(R.id.list)).findViewById(R.id.number_safe_warn)).getText().toString();
    }

    /** Each goods' name and stock as the stock list's first two rows show them, in name order. */
    private String shownStocks() throws Exception {
        ActivityNavigator.openInventoryListAllGoods(caller);
        InventoryListAllGoodsAct stock = follow(caller, InventoryListAllGoodsAct.class);
        ListView goods = ((PullToRefreshListView) stock.findViewById(R.id.list)).getRefreshableView();
        // A TreeSet sorts the name-and-stock strings by their char values, so the result does not
        // depend on the order of the list's rows; 刹车片 2 and 机滤 4 give [刹车片 2, 机滤 4].
        java.util.Set<String> shown = new java.util.TreeSet<>();
        // Reads exactly two rows, so it suits tests with two goods; a third goods would be left
        // out.
        for (int i = 0; i < 2; i++) {
            View row = MemberCardJobsTest.laidOut(goods, i);
            shown.add(((TextView) row.findViewById(R.id.goods_name_text)).getText() + " " + ((TextView) row.findViewById(R.id.number_safe_warn)).getText());
        }
        return shown.toString();
    }

    @Test
    public void theStockListShowsItsSecondGoodsRowBelowTheFirstAndOpensItsDetailWithOnlyItsStock() throws Exception {
        // A second goods with 3 units makes the list two rows long, so the tap below hits a row
        // other than the first.
        takeIn(addPads(), 3, null);
        ActivityNavigator.openInventoryListAllGoods(caller);
        InventoryListAllGoodsAct stock = follow(caller, InventoryListAllGoodsAct.class);
        ListView rows = ((PullToRefreshListView) stock.findViewById(R.id.list)).getRefreshableView();
        // Laying out row 0 first lets the check below see how many rows fit. A last visible
        // position above the header count means a row past the first data row is on screen.
        MemberCardJobsTest.laidOut(rows, 0);
        assertTrue("second row in sight", rows.getLastVisiblePosition() > rows.getHeaderViewsCount());
        // Row 1 holds 机滤, as the name check below shows, so the detail opened must be that goods'
        // and not 刹车片's.
        Finger.tap(MemberCardJobsTest.laidOut(rows, 1));
        GoodsDetailAct detail = follow(stock, GoodsDetailAct.class);
        TextView name = detail.findViewById(R.id.goods_name), title = detail.findViewById(R.id.inventory_title);
        // The name and the 库存明细 title both fill in after the detail's answers arrive, so the test
        // waits for both before reading them.
        until(() -> name.getText().length() > 0 && title.getText().toString().startsWith("库存明细"));
        assertEquals("机滤 库存明细（5）", name.getText() + " " + title.getText());
        // One child in inventory_container means one stock batch row: 机滤's single purchase of 5,
        // with none of 刹车片's 3 mixed in.
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.inventory_container)).getChildCount());
    }

    @Test
    public void theGoodsDetailsStockRowsNameTheSupplierAndBatchOfEachPurchaseTakenIn() throws Exception {
        String[] names = {"华通汽配", "远大汽配"};
        // Two more purchases of the same goods, each from a supplier created through
        // /supplier/add: 3 units from the first and 2 from the second (3 - i). With the setup's 5,
        // the goods now has three batches.
        for (int i = 0; i < 2; i++) {
            takeIn(filter.goodsId, 3 - i, DispatchJobsTest.post("/supplier/add", new com.alibaba.fastjson.JSONObject().fluentPut("supplierName", names[i])).getString("supplierId"));
        }
        ActivityNavigator.openInventoryListAllGoods(caller);
        InventoryListAllGoodsAct stock = follow(caller, InventoryListAllGoodsAct.class);
        Finger.tap(firstRow(stock.findViewById(R.id.list)));
        GoodsDetailAct detail = follow(stock, GoodsDetailAct.class);
        ViewGroup rows = detail.findViewById(R.id.inventory_container);
        // Waits for three batch rows: the setup's unsupplied 5 plus the two supplied purchases.
        until(() -> rows.getChildCount() == 3);
        java.util.Set<String> batches = new java.util.HashSet<String>(), shown = new java.util.TreeSet<String>();
        for (int i = 0; i < 3; i++) {
            View row = rows.getChildAt(i);
            String batch = ((TextView) row.findViewById(R.id.inventoryInAndOutBillCode)).getText().toString();
            // Each batch label must match 入库批次：RK followed by digits. HashSet.add returns false on
            // a repeat, so two batches sharing a code fail the check.
            assertTrue(batch, batch.matches("入库批次：RK\\d+") && batches.add(batch));
            shown.add(((TextView) row.findViewById(R.id.store_room_name_text)).getText() + " " + ((TextView) row.findViewById(R.id.supplier_name_text)).getText());
        }
        // The TreeSet orders the room-and-supplier strings by char value, so (2), (3) and (5) come
        // out in that order. The setup's batch ends with a space and an empty supplier name
        // because it had no supplier.
        assertEquals("[主仓库(2) 远大汽配, 主仓库(3) 华通汽配, 主仓库(5) ]", shown.toString());
    }

    @Test
    public void aPurchaseStartedFromTheGoodsDetailStartsAtItsLastPurchasePrice() throws Exception {
        ActivityNavigator.openInventoryListAllGoods(caller);
        InventoryListAllGoodsAct stock = follow(caller, InventoryListAllGoodsAct.class);
        // The only goods is in row 0, so the tap opens 机滤's detail.
        Finger.tap(firstRow(stock.findViewById(R.id.list)));
        GoodsDetailAct detail = follow(stock, GoodsDetailAct.class);
        TextView name = detail.findViewById(R.id.goods_name);
        until(() -> "机滤".contentEquals(name.getText()) && SignedInStore.tasksSettled()); // the detail's other parts have answered too
        // The detail's purchase button starts a purchase form that already holds this goods.
        Finger.tap(detail.findViewById(R.id.edit_btn)); // 采购
        InventoryAddOtherPurchaseBillAct purchase = follow(detail, InventoryAddOtherPurchaseBillAct.class);
        View row = MemberCardJobsTest.laidOut(purchase.findViewById(R.id.goods_list), 0);
        // Everything except digits and dots is stripped, so a currency sign or label around the
        // price does not matter. 12.5 is the price takeIn paid in signIn.
        assertEquals("12.5", ((TextView) row.findViewById(R.id.cloud_goods_item_price)).getText().toString().replaceAll("[^0-9.]", ""));
    }

    @Test
    public void aGoodsRecordsOpenedFromItsDetailListOnlyItsOwnStockMovements() throws Exception {
        // Stocking 刹车片 gives it its own 采购入库 record, which 机滤's records list must not show.
        takeIn(addPads(), 3, null);
        ActivityNavigator.openInventoryListAllGoods(caller);
        InventoryListAllGoodsAct stock = follow(caller, InventoryListAllGoodsAct.class);
        // Row 1 is 机滤 here, as the wait on the name confirms.
        Finger.tap(MemberCardJobsTest.laidOut(((PullToRefreshListView) stock.findViewById(R.id.list)).getRefreshableView(), 1));
        GoodsDetailAct detail = follow(stock, GoodsDetailAct.class);
        TextView name = detail.findViewById(R.id.goods_name);
        until(() -> "机滤".contentEquals(name.getText()));
        // Opens the goods' in-and-out records from the title's 收发流水 button, which is found by both
        // its id and its text.
        Finger.tap(DispatchJobsTest.withText(detail.getWindow().getDecorView(), R.id.right_txt_btn, "收发流水"));
        InventoryListInAndOutBillGoodsAct records = follow(detail, InventoryListInAndOutBillGoodsAct.class);
        ListView rows = ((PullToRefreshListView) records.findViewById(R.id.listView)).getRefreshableView();
        View row = MemberCardJobsTest.laidOut(rows, 0);
        // The single record is the setup's purchase stock-in of 5, shown with a plus sign and one
        // decimal.
        assertEquals("采购入库 +5.0", ((TextView) row.findViewById(R.id.in_and_out_bill_type_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.num)).getText());
        // The adapter count minus header and footer views gives the number of data rows. Exactly
        // one means 刹车片's stock-in is left out.
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
    }

    @Test
    public void aPartOfAGoodsNameTypedIntoTheStockListListsOnlyTheGoodsWhoseNameHoldsIt() throws Exception {
        // A second goods with no stock makes the unfiltered count 共2种, so the later drop to 共1种 is
        // visible.
        addPads();
        ActivityNavigator.openInventoryListAllGoods(caller);
        InventoryListAllGoodsAct stock = follow(caller, InventoryListAllGoodsAct.class);
        TextView count = stock.findViewById(R.id.count_text);
        // Waits for the first load before typing, so the drop in the count below comes from the
        // search and not from a late first answer.
        until(() -> "共2种".contentEquals(count.getText()));
        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) stock.findViewById(R.id.search_edit)).getEditText().setText("刹车");
        // Nothing is tapped after typing, so the list is expected to reload on the text change
        // alone.
        until(() -> "共1种".contentEquals(count.getText()));
        ListView rows = ((PullToRefreshListView) stock.findViewById(R.id.list)).getRefreshableView();
        assertEquals("刹车片", ((TextView) MemberCardJobsTest.laidOut(rows, 0).findViewById(R.id.goods_name_text)).getText().toString());
        // Only 刹车片 holds 刹车 in its name, so exactly one data row is left.
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
    }

    @Test
    public void aNameThatNoGoodsHoldsTypedIntoTheStockListLeavesNoRowOfTheListBefore() throws Exception {
        addPads();
        ActivityNavigator.openInventoryListAllGoods(caller);
        InventoryListAllGoodsAct stock = follow(caller, InventoryListAllGoodsAct.class);
        TextView count = stock.findViewById(R.id.count_text);
        // The first load must show both goods before the search, so the empty state reached later
        // comes from the search.
        until(() -> "共2种".contentEquals(count.getText()));
        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) stock.findViewById(R.id.search_edit)).getEditText().setText("轮胎");
        // No goods name holds 轮胎. The wait needs both settled tasks and a shown empty layout, so a
        // list that still holds the earlier two rows fails the count check.
        until(() -> SignedInStore.tasksSettled() && stock.findViewById(R.id.empty_layout).isShown());
        ListView rows = ((PullToRefreshListView) stock.findViewById(R.id.list)).getRefreshableView();
        // Uses the ListView's own count, which includes headers and footers; subtracting both
        // leaves zero data rows.
        assertEquals(0, rows.getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
    }

    @Test
    public void theStockWarningListsOnlyTheGoodsBelowTheirAlarmNumber() throws Exception {
        // Raises 机滤's alarm number to 4. With 5 in stock it is not below that number, so it must
        // stay off the warning list.
        DispatchJobsTest.post("/goods/editV5_0_0", com.alibaba.fastjson.JSONObject.parseObject("{\"goodsId\":\"" + filter.goodsId + "\",\"alarmNum\":\"4\"}"));
        // A new 机油 with alarm number 2 and no stock is below its alarm number, so it is the one
        // goods expected: row 0 is 机油 and the count reads 共1种.
        DispatchJobsTest.post("/goods/addV5_0_0", com.alibaba.fastjson.JSONObject.parseObject("{\"goodsName\":\"机油\",\"price\":\"80\",\"alarmNum\":\"2\",\"isActive\":true}"));
        ActivityNavigator.openInventoryWarningList(caller);
        InventoryWarningListAct warning = follow(caller, InventoryWarningListAct.class);
        View row = firstRow(warning.findViewById(R.id.listView));

        assertEquals("机油", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("共1种", ((TextView) warning.findViewById(R.id.count)).getText().toString());
    }

    @Test
    public void goodsTakenOutByAnOtherStockOutLeaveTheRestInTheStockList() throws Exception {
        // The stock-out form opens with null as its second argument, and the bill is then filled
        // by hand through the goods picker.
        ActivityNavigator.openAddOtherInventoryOutBill(caller, null);
        AddOtherInventoryOutBillAct out = follow(caller, AddOtherInventoryOutBillAct.class);
        Finger.tap(out.findViewById(R.id.button_add));
        InventorySelectGoodsListAct pick = follow(out, InventorySelectGoodsListAct.class);
        View row = firstRow(pick.findViewById(R.id.lv_inventory_goods));
        // Choosing the row selects one unit and the plus raises it to two, as the count check
        // after the picker confirms (2 of 5).
        Finger.tap(row.findViewById(R.id.iv_choose));
        Finger.tap(row.findViewById(R.id.iv_choose_plus));
        // The picker's confirm button, with id useCouponButton, hands the chosen goods back to the
        // stock-out form.
        Finger.tap(pick.findViewById(R.id.useCouponButton));
        // Non-digit characters are stripped, so only the number of units in the bill, 2, is
        // compared.
        assertEquals("2", ((TextView) out.findViewById(R.id.count_textview)).getText().toString().replaceAll("[^0-9.]", ""));

        // Submitting asks for confirmation. The dialog's yes sends the bill, and the test waits
        // for the form to finish.
        Finger.tap(out.findViewById(R.id.button_return));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        waitFor(out::isFinishing);
        assertTrue(out.isFinishing());
        // 5 in stock minus the 2 taken out leaves 3 on the list.
        assertEquals("3", shownStock());
    }

    @Test
    public void aStocktakingCountedBelowTheBookSetsTheStockToTheCount() throws Exception {
        ActivityNavigator.openInventoryAddStockTakingBill(caller, null);
        InventoryAddStockTakingBillAct count = follow(caller, InventoryAddStockTakingBillAct.class);
        ListView rows = ((PullToRefreshListView) count.findViewById(R.id.lv_goods)).getRefreshableView();
        // textview_add puts the first goods into the count at its book stock, which is 5 here.
        Finger.tap(firstRow(count.findViewById(R.id.lv_goods)).findViewById(R.id.textview_add));
        View row = MemberCardJobsTest.laidOut(rows, 0);
        assertEquals("5", ((TextView) row.findViewById(R.id.textview_amount)).getText().toString());
        // One decrease counts 4 against a book stock of 5, so the total loss reads 1.
        Finger.tap(row.findViewById(R.id.imageview_decrease));
        assertEquals("1", ((TextView) count.findViewById(R.id.textview_total_loss)).getText().toString());

        Finger.tap(count.findViewById(R.id.btn_confirm));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        waitFor(count::isFinishing);
        assertTrue(count.isFinishing());
        // After the stocktaking the list shows the counted 4, not the book stock of 5.
        assertEquals("4", shownStock());
    }

    @Test
    public void aGoodsAddedToACountAfterItsCountedListWasLookedAtIsCountedToo() throws Exception {
        // A second goods with 3 in stock makes the stocktaking list two rows long.
        takeIn(addPads(), 3, null);
        ActivityNavigator.openInventoryAddStockTakingBill(caller, null);
        InventoryAddStockTakingBillAct count = follow(caller, InventoryAddStockTakingBillAct.class);
        ListView rows = ((PullToRefreshListView) count.findViewById(R.id.lv_goods)).getRefreshableView();
        // Each goods is added at its book stock and decreased once, so 机滤 is counted at 4 and 刹车片
        // at 2. After the first goods, the counted-goods popup is opened and closed, so the second
        // goods is added after that list was looked at.
        for (int i = 0; i < 2; i++) {
            Finger.tap(MemberCardJobsTest.laidOut(rows, i).findViewById(R.id.textview_add));
            Finger.tap(MemberCardJobsTest.laidOut(rows, i).findViewById(R.id.imageview_decrease));
            if (i == 0) { // 提交盘点 shows the goods counted so far; back closes it
                Finger.tap(count.findViewById(R.id.ll_stock_taking_submit));
                android.widget.PopupWindow counted = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                // Back is sent as a key event to the popup's content view, and the popup must be
                // closed before the loop goes on.
                counted.getContentView().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                assertFalse(counted.isShowing());
            }
        }
        // A total loss of 2 means one unit from each goods; 1 would mean the second goods was not
        // counted.
        assertEquals("2", ((TextView) count.findViewById(R.id.textview_total_loss)).getText().toString());

        Finger.tap(count.findViewById(R.id.btn_confirm));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        waitFor(count::isFinishing);
        assertTrue(count.isFinishing());
        // Both goods land at their counted values: 刹车片 from 3 to 2 and 机滤 from 5 to 4.
        assertEquals("[刹车片 2, 机滤 4]", shownStocks());
    }

    @Test
    public void aStocktakingOfAGoodsTakenInThriceBringsItsStockInTheRoomToTheCount() throws Exception {
        // Two more purchases of 3 and 2 of the same goods into the same room give three batches
        // that total 10.
        takeIn(filter.goodsId, 3, null);
        takeIn(filter.goodsId, 2, null);
        ActivityNavigator.openInventoryAddStockTakingBill(caller, null);
        InventoryAddStockTakingBillAct count = follow(caller, InventoryAddStockTakingBillAct.class);
        ListView rows = ((PullToRefreshListView) count.findViewById(R.id.lv_goods)).getRefreshableView();
        Finger.tap(firstRow(count.findViewById(R.id.lv_goods)).findViewById(R.id.textview_add));
        // The three batches still make one row in the stocktaking list, since they are one goods
        // in one room.
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        // The row's book amount is the sum of the batches: 5 + 3 + 2 = 10.
        assertEquals("10", ((TextView) MemberCardJobsTest.laidOut(rows, 0).findViewById(R.id.textview_amount)).getText().toString());
        // Six decreases count 4 against a book stock of 10, so the total loss reads 6.
        for (int i = 0; i < 6; i++) {
            Finger.tap(MemberCardJobsTest.laidOut(rows, 0).findViewById(R.id.imageview_decrease));
        }
        assertEquals("6", ((TextView) count.findViewById(R.id.textview_total_loss)).getText().toString());

        Finger.tap(count.findViewById(R.id.btn_confirm));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        waitFor(count::isFinishing);
        assertTrue(count.isFinishing());
        ActivityNavigator.openInventoryListAllGoods(caller);
        InventoryListAllGoodsAct stock = follow(caller, InventoryListAllGoodsAct.class);
        Finger.tap(firstRow(stock.findViewById(R.id.list)));
        GoodsDetailAct detail = follow(stock, GoodsDetailAct.class);
        TextView title = detail.findViewById(R.id.inventory_title);
        until(() -> title.getText().toString().startsWith("库存明细"));
        // The detail's title carries the room's total after the count, 4, rather than any single
        // batch's amount.
        assertEquals("库存明细（4）", title.getText().toString());
    }

    @Test
    public void revertingTheStockInOfAPurchaseTakesItsGoodsBackOutOfStock() throws Exception {
        // The purchase detail opens with the same arguments that operate uses: false, the bill id,
        // false.
        ActivityNavigator.openInventoryPurchaseBillDetail(caller, false, purchaseBillId, false);
        InventoryPurchaseBillDetailAct detail = follow(caller, InventoryPurchaseBillDetailAct.class);
        // Waits for the main button to read 采购付款 as the sign that the detail's answer has arrived,
        // before its 更多 slot is tapped.
        waitFor(() -> "采购付款".equals(((TextView) detail.findViewById(R.id.button)).getText().toString()));
        assertEquals("采购付款", ((TextView) detail.findViewById(R.id.button)).getText().toString());
        // The first child of fl_slot_first opens the 更多 popup, and 撤销入库 is picked from it by its
        // text.
        Finger.tap(((ViewGroup) detail.findViewById(R.id.fl_slot_first)).getChildAt(0));
        assertTrue(MemberCardJobsTest.clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "撤销入库"));
        CommonPurchaseOperateAct revert = follow(detail, CommonPurchaseOperateAct.class);
        ((EditText) revert.findViewById(R.id.et_cancel)).setText("数量点错");
        Finger.tap(revert.findViewById(R.id.btn_save));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        waitFor(revert::isFinishing);
        assertTrue(revert.isFinishing());
        // Reverting takes all 5 units back out, leaving 0 on the list.
        assertEquals("0", shownStock());
    }

    @Test
    public void aPurchaseTakenInIsPaidFromItsDetail() throws Exception {
        ActivityNavigator.openInventoryPurchaseBillDetail(caller, false, purchaseBillId, false);
        InventoryPurchaseBillDetailAct detail = follow(caller, InventoryPurchaseBillDetailAct.class);
        TextView action = detail.findViewById(R.id.button);
        until(() -> "采购付款".equals(action.getText().toString()));
        Finger.tap(action);
        PurchasePayAct pay = follow(detail, PurchasePayAct.class);
        // The pay type row opens a picker, where the first listed type is chosen and confirmed
        // with done.
        Finger.tap(pay.findViewById(R.id.layout_pay_type));
        SelectPayTypeListAct payTypes = follow(pay, SelectPayTypeListAct.class);
        Finger.tap(MemberCardJobsTest.laidOut(payTypes.findViewById(R.id.listView), 0).findViewById(R.id.rl_root));
        Finger.tap(payTypes.findViewById(R.id.btn_done));
        Finger.tap(pay.findViewById(R.id.button_submit));
        waitFor(pay::isFinishing);

        assertTrue(pay.isFinishing());
        // The paid state is checked on the server: querying the bill by its id must give the state
        // description 已结账.
        PurchaseDetail query = new PurchaseDetail();
        query.purchaseBillId = purchaseBillId;
        PurchaseDetail paid = call("/purchase/queryDetail", query, new TypeToken<ResponseResult<PurchaseDetail>>() {
        });
        assertEquals("已结账", paid.purchaseBillStateOption.desc);
    }

    /** A stocktaking of the goods in its room counted at 3, as the count form posts it. */
    private void countThree() throws Exception {
        // Posts a finished stocktaking directly: one line for the setup goods in the first listed
        // room, counted at 3 against a book stock of 5, with the signed-in user as operator.
        com.alibaba.fastjson.JSONObject line = new com.alibaba.fastjson.JSONObject();
        line.put("goods", filter); // as the count form posts its goods and room
        // The room is read back from /storeRoom/listV7_4_1, and the first room the server lists is
        // posted as the counted room.
        line.put("storeRoom", call("/storeRoom/listV7_4_1", new com.jalvonex.supercarstore.model.ListStoreRoomRequest(),
                new TypeToken<ResponseResult<java.util.List<StoreRoomDetail>>>() {
                }).get(0));
        line.put("stocktakingNum", 3);
        com.alibaba.fastjson.JSONObject count = new com.alibaba.fastjson.JSONObject();
        count.put("stocktakingBillGoods", Collections.singletonList(line));
        // The operator is the store user, so the detail is expected to show store.user.realName as
        // the counter.
        count.put("operatorId", store.user.userId);
        DispatchJobsTest.post("/stocktakingBill/stocktaking", count);
    }

    @Test
    public void aCountedBillOpensFromTheStocktakingRecordsWithItsCounterAndGoodsRow() throws Exception {
        countThree();
        ActivityNavigator.openInventoryListStockTakingBills(caller);
        InventoryListStockTakingBillsAct records = follow(caller, InventoryListStockTakingBillsAct.class);
        Finger.tap(firstRow(records.findViewById(R.id.listView)));
        InventoryStockTakingBillDetailAct detail = follow(records, InventoryStockTakingBillDetailAct.class);
        TextView counter = detail.findViewById(R.id.operatorText);
        until(() -> counter.getText().length() > 0);
        // The counter text fills in with the detail's answer, so the wait above comes before this
        // comparison.
        assertEquals(store.user.realName, counter.getText().toString());
        ListView goods = detail.findViewById(R.id.listView);
        View row = MemberCardJobsTest.laidOut(goods, 0);
        // The row reads the goods name, the book stock 5 and the counted 3, joined with spaces.
        assertEquals("机滤 5 3", ((TextView) row.findViewById(R.id.goodsNameText)).getText() + " "
                + ((TextView) row.findViewById(R.id.inventoryNumText)).getText() + " " + ((TextView) row.findViewById(R.id.stocktakingNumText)).getText());
    }

    @Test
    public void aCountRevokedFromItsDetailPutsTheStockBackAndShowsTheBillVoid() throws Exception {
        countThree();
        ActivityNavigator.openInventoryListStockTakingBills(caller);
        InventoryListStockTakingBillsAct records = follow(caller, InventoryListStockTakingBillsAct.class);
        Finger.tap(firstRow(records.findViewById(R.id.listView)));
        InventoryStockTakingBillDetailAct detail = follow(records, InventoryStockTakingBillDetailAct.class);
        ViewGroup more = detail.findViewById(R.id.fl_slot_first);
        // The 更多 slot gets a child only after the detail's answer, so the test waits for one
        // before tapping it.
        until(() -> more.getChildCount() > 0);
        Finger.tap(more.getChildAt(0));
        assertTrue(MemberCardJobsTest.clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "撤销盘点"));
        CommonStockTakingBillOperateAct revoke = follow(detail, CommonStockTakingBillOperateAct.class);
        ((EditText) revoke.findViewById(R.id.et_input)).setText("盘错了");
        Finger.tap(revoke.findViewById(R.id.bt_confirm));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        // After the confirm, the operate screen opens a new detail, which the test follows from
        // revoke instead of reusing the old one.
        InventoryStockTakingBillDetailAct revoked = follow(revoke, InventoryStockTakingBillDetailAct.class);
        TextView state = revoked.findViewById(R.id.stateText);
        until(() -> state.getText().length() > 0);
        assertEquals("已作废 盘错了", state.getText() + " " + ((TextView) revoked.findViewById(R.id.invalidReasonText)).getText());
        // Revoking the count of 3 restores the stock to the 5 it was before.
        assertEquals("5", shownStock());
    }

    /** 库存盘点 with the goods counted one below the book (4) and saved with the title's 保存; then the stocktaking records' first bill opened. */
    private InventoryStockTakingBillDetailAct savedDraft() throws Exception {
        ActivityNavigator.openInventoryAddStockTakingBill(caller, null);
        InventoryAddStockTakingBillAct count = follow(caller, InventoryAddStockTakingBillAct.class);
        // The goods is added at its book stock of 5 and then decreased once, so it is counted at
        // 4.
        Finger.tap(firstRow(count.findViewById(R.id.lv_goods)).findViewById(R.id.textview_add));
        Finger.tap(firstRow(count.findViewById(R.id.lv_goods)).findViewById(R.id.imageview_decrease));
        // The button inside the title's first slot is 保存. It stores the count without applying it,
        // which is why the void test still reads 5.
        Finger.tap(((ViewGroup) count.findViewById(R.id.fl_slot_first)).getChildAt(0).findViewById(R.id.btn_ok));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        waitFor(count::isFinishing);
        assertTrue(count.isFinishing());
        ActivityNavigator.openInventoryListStockTakingBills(caller);
        InventoryListStockTakingBillsAct records = follow(caller, InventoryListStockTakingBillsAct.class);
        View row = firstRow(records.findViewById(R.id.listView));
        // A saved but unapplied count is listed first, with the state 待盘点.
        assertEquals("待盘点", ((TextView) row.findViewById(R.id.stateText)).getText().toString());
        Finger.tap(row);
        // Returns the saved bill's detail, opened by tapping that row.
        return follow(records, InventoryStockTakingBillDetailAct.class);
    }

    @Test
    public void aSavedCountVoidedFromItsDetailShowsTheBillVoidAndLeavesTheStock() throws Exception {
        InventoryStockTakingBillDetailAct detail = savedDraft();
        ViewGroup more = detail.findViewById(R.id.fl_slot_first);
        until(() -> more.getChildCount() > 0);
        Finger.tap(more.getChildAt(0));
        // For a saved count the 更多 item is 作废, where a finished count offers 撤销盘点.
        assertTrue(MemberCardJobsTest.clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "作废"));
        CommonStockTakingBillOperateAct invalid = follow(detail, CommonStockTakingBillOperateAct.class);
        ((EditText) invalid.findViewById(R.id.et_input)).setText("重盘");
        Finger.tap(invalid.findViewById(R.id.bt_confirm));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        InventoryStockTakingBillDetailAct voided = follow(invalid, InventoryStockTakingBillDetailAct.class);
        TextView state = voided.findViewById(R.id.stateText);
        until(() -> state.getText().length() > 0);
        assertEquals("已作废", state.getText().toString());
        // The voided draft was never applied, so the stock is still 5.
        assertEquals("5", shownStock());
    }

    @Test
    public void aSavedCountEditedFromItsDetailAndDoneSetsTheStockToTheCount() throws Exception {
        InventoryStockTakingBillDetailAct detail = savedDraft();
        // The button in the second slot opens the saved count again in the stocktaking form.
        ViewGroup edit = detail.findViewById(R.id.fl_slot_second);
        until(() -> edit.getChildCount() > 0);
        Finger.tap(edit.getChildAt(0).findViewById(R.id.useCouponButton));
        InventoryAddStockTakingBillAct count = follow(detail, InventoryAddStockTakingBillAct.class);
        View row = firstRow(count.findViewById(R.id.lv_goods));
        // The form reopens with the saved count of 4, not the book stock of 5.
        assertEquals("4", ((TextView) row.findViewById(R.id.textview_amount)).getText().toString());
        Finger.tap(count.findViewById(R.id.btn_confirm));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        // Finishing the edited count opens its detail afresh, and that detail's state reads 已盘点.
        InventoryStockTakingBillDetailAct done = follow(count, InventoryStockTakingBillDetailAct.class);
        TextView state = done.findViewById(R.id.stateText);
        until(() -> state.getText().length() > 0);
        assertEquals("已盘点", state.getText().toString());
        // The saved count of 4 is now applied, so the stock list shows 4.
        assertEquals("4", shownStock());
    }

    @Test
    public void aGoodsTakenOffAnEditedCountStaysOffAfterASearch() throws Exception {
        InventoryStockTakingBillDetailAct detail = savedDraft();
        // 刹车片 is bought after the draft was saved, so it appears in the reopened form but not in
        // the draft.
        takeIn(addPads(), 3, null);
        ViewGroup edit = detail.findViewById(R.id.fl_slot_second);
        until(() -> edit.getChildCount() > 0);
        Finger.tap(edit.getChildAt(0).findViewById(R.id.useCouponButton));
        InventoryAddStockTakingBillAct count = follow(detail, InventoryAddStockTakingBillAct.class);
        ListView rows = ((PullToRefreshListView) count.findViewById(R.id.lv_goods)).getRefreshableView();
        // Laying out row 1 makes sure the form shows both goods rows before the counted-goods
        // popup is opened.
        MemberCardJobsTest.laidOut(rows, 1);
        Finger.tap(count.findViewById(R.id.ll_stock_taking_submit)); // 提交盘点: the saved 机滤, taken off
        android.widget.PopupWindow counted = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Deleting row 0 of the popup takes 机滤 off the count, so its saved 4 must not be applied.
        Finger.tap(MemberCardJobsTest.laidOut(counted.getContentView().findViewById(R.id.lv_goods), 0).findViewById(R.id.imageview_delete));
        counted.getContentView().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));

        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) count.findViewById(R.id.clearedittext)).getEditText().setText("刹车片");
        // Searching 刹车片 narrows the form to one row. This reload is the point where 机滤 must not
        // come back onto the count.
        until(() -> SignedInStore.tasksSettled() && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        Finger.tap(MemberCardJobsTest.laidOut(rows, 0).findViewById(R.id.textview_add));
        Finger.tap(MemberCardJobsTest.laidOut(rows, 0).findViewById(R.id.imageview_decrease));
        // Only 刹车片's one unit is counted as lost; a total of 2 would mean 机滤 came back.
        assertEquals("1", ((TextView) count.findViewById(R.id.textview_total_loss)).getText().toString());
        Finger.tap(count.findViewById(R.id.btn_confirm));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        waitFor(count::isFinishing);
        assertTrue(count.isFinishing());
        // 机滤 keeps its 5, and 刹车片 drops from 3 to 2.
        assertEquals("[刹车片 2, 机滤 5]", shownStocks());
    }

    @Test
    public void anOtherStockOutRevokedFromItsDetailPutsItsGoodsBackInStock() throws Exception {
        // Posts a stock out of 2 units of the goods from the main room at 50 directly, leaving 3
        // in stock before the revoke.
        com.alibaba.fastjson.JSONObject line = com.alibaba.fastjson.JSONObject.parseObject("{\"num\":2,\"price\":\"50\"}")
                .fluentPut("goodsId", filter.goodsId).fluentPut("storeRoomId", room.storeRoomId);
        DispatchJobsTest.post("/otherInventory/inventoryOut", new com.alibaba.fastjson.JSONObject().fluentPut("inventoryOutGoods", Collections.singletonList(line)));
        ActivityNavigator.openOtherInventoryOutListBill(caller, null);
        OtherInventoryOutListBillAct list = follow(caller, OtherInventoryOutListBillAct.class);
        Finger.tap(firstRow(list.findViewById(R.id.other_inventory_out_list_list)));
        OtherInventoryOutDetailAct detail = follow(list, OtherInventoryOutDetailAct.class);
        ViewGroup more = detail.findViewById(R.id.fl_slot_first);
        until(() -> more.getChildCount() > 0);
        Finger.tap(more.getChildAt(0));
        // The popup holds the detail's 更多 items, and 撤销出库 is picked by its text.
        assertTrue(MemberCardJobsTest.clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "撤销出库"));
        CommonOtherInventoryOutOperateAct revoke = follow(detail, CommonOtherInventoryOutOperateAct.class);
        ((EditText) revoke.findViewById(R.id.reason_edit)).setText("出错库");
        Finger.tap(revoke.findViewById(R.id.submit_button));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        // After the confirm, the revoke screen opens the stock out's detail anew, and the state is
        // read from that new screen.
        OtherInventoryOutDetailAct revoked = follow(revoke, OtherInventoryOutDetailAct.class);
        // tv_state is looked up again on each check because the detail's views arrive with its
        // answer. A height above zero means the view has been laid out.
        until(() -> revoked.findViewById(R.id.tv_state) != null && revoked.findViewById(R.id.tv_state).getHeight() > 0);
        assertEquals("已作废 出错库", ((TextView) revoked.findViewById(R.id.tv_state)).getText() + " " + ((TextView) revoked.findViewById(R.id.tv_cancel_reason)).getText());
        // Revoking the stock out puts the 2 units back: 3 + 2 = 5.
        assertEquals("5", shownStock());
    }

    /** The purchase's detail opened as the purchase records do, its 更多 menu's item picked and the reason typed and confirmed; the detail it reopens. */
    private InventoryPurchaseBillDetailAct operate(String billId, String item, String reason) throws Exception {
        ActivityNavigator.openInventoryPurchaseBillDetail(caller, false, billId, false);
        InventoryPurchaseBillDetailAct detail = follow(caller, InventoryPurchaseBillDetailAct.class);
        ViewGroup more = detail.findViewById(R.id.fl_slot_first);
        // The slot gets its child only after the detail's answer, so the wait keeps the tap from
        // landing on an empty slot.
        until(() -> more.getChildCount() > 0);
        Finger.tap(more.getChildAt(0));
        assertTrue(MemberCardJobsTest.clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item));
        CommonPurchaseOperateAct operate = follow(detail, CommonPurchaseOperateAct.class);
        ((EditText) operate.findViewById(R.id.et_cancel)).setText(reason);
        Finger.tap(operate.findViewById(R.id.btn_save));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        // Callers read the returned detail, since the operation screen opens a fresh one after the
        // confirm.
        return follow(operate, InventoryPurchaseBillDetailAct.class);
    }

    @Test
    public void aPaymentRevertedFromItsPurchasesDetailLeavesThePurchaseToSettle() throws Exception {
        PurchaseDetail query = new PurchaseDetail();
        query.purchaseBillId = purchaseBillId;
        // The purchase is paid through /purchase/pay first, so that 撤销付款 is offered in the 更多
        // menu.
        call("/purchase/pay", query, new TypeToken<ResponseResult<PurchaseDetail>>() {
        });
        InventoryPurchaseBillDetailAct reverted = operate(purchaseBillId, "撤销付款", "付错了");
        TextView action = reverted.findViewById(R.id.button);
        until(() -> "采购付款".equals(action.getText().toString()));
        // After the revert, the bill goes back to 待结账 and the main button goes back to 采购付款.
        assertEquals("待结账", ((TextView) reverted.findViewById(R.id.tv_inventory_state)).getText().toString());
    }

    @Test
    public void aPurchaseVoidedFromItsDetailShowsItsReasonAndLeavesTheStock() throws Exception {
        // A second purchase of 2 is added but never taken in, so voiding it must leave the stock
        // at the setup's 5.
        PurchaseGoods line = new PurchaseGoods();
        line.goodsId = filter.goodsId;
        line.storeRoomId = room.storeRoomId;
        line.num = 2;
        line.price = "12.5";
        InventoryAddPurchaseBillRequest purchase = new InventoryAddPurchaseBillRequest();
        purchase.purchaseBillGoods = Collections.singletonList(line);
        purchase.purchaseType = "1";
        String waiting = call("/purchase/add", purchase, new TypeToken<ResponseResult<PurchaseDetail>>() {
        }).purchaseBillId;
        InventoryPurchaseBillDetailAct voided = operate(waiting, "作废", "不要了");
        until(() -> voided.findViewById(R.id.tv_inventory_state) != null // the detail's views come with its answer
                && "已作废".contentEquals(((TextView) voided.findViewById(R.id.tv_inventory_state)).getText()));
        // The void reason typed in operate appears in tv_cancel_note.
        assertEquals("不要了", ((TextView) voided.findViewById(R.id.tv_cancel_note)).getText().toString());
        assertEquals("5", shownStock());
    }

    @Test
    public void anOtherStockOutsRecordShowsItsLinesPriceAndItsAmountWithNoStruckTotal() throws Exception {
        ActivityNavigator.openAddOtherInventoryOutBill(caller, null);
        AddOtherInventoryOutBillAct out = follow(caller, AddOtherInventoryOutBillAct.class);
        Finger.tap(out.findViewById(R.id.button_add));
        InventorySelectGoodsListAct pick = follow(out, InventorySelectGoodsListAct.class);
        View row = firstRow(pick.findViewById(R.id.lv_inventory_goods));
        // Choosing the row and pressing plus once selects 2 units of 机滤.
        Finger.tap(row.findViewById(R.id.iv_choose));
        Finger.tap(row.findViewById(R.id.iv_choose_plus));
        Finger.tap(pick.findViewById(R.id.useCouponButton));
        Finger.tap(out.findViewById(R.id.button_return));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        until(out::isFinishing);

        // The in-and-out records open with two null arguments, and the newest record, the stock
        // out just made, is in row 0.
        ActivityNavigator.openInventoryListInAndOutBills(caller, null, null); // 出入库记录
        InventoryListInAndOutBillsAct records = follow(caller, InventoryListInAndOutBillsAct.class);
        View record = firstRow(records.findViewById(R.id.lv_items));
        // The record's amount is the line price times the units: 12.5 × 2 = ¥25.00.
        assertEquals("其他出库 ¥25.00", ((TextView) record.findViewById(R.id.des)).getText() + " " + ((TextView) record.findViewById(R.id.price)).getText());
        Finger.tap(record);
        InventoryInAndOutBillDetailAct detail = follow(records, InventoryInAndOutBillDetailAct.class);
        View line = MemberCardJobsTest.laidOut(detail.findViewById(R.id.lv), 0);
        // The line shows the purchase price 12.5 and the 2 units taken out.
        assertEquals("机滤 12.5 ×2", ((TextView) line.findViewById(R.id.tv_goods_name)).getText() + " " + ((TextView) line.findViewById(R.id.tv_price)).getText()
                + " ×" + ((TextView) line.findViewById(R.id.tv_num)).getText());
        assertEquals("共2件 ¥25.00", ((TextView) detail.findViewById(R.id.tv_totalcount)).getText() + " " + ((TextView) detail.findViewById(R.id.tv_pay)).getText());
        // tv_total must not be shown, so only one total appears beside 共2件.
        assertTrue("no struck total beside it", !detail.findViewById(R.id.tv_total).isShown());
    }

    @Test
    public void aPurchasesStockInRecordNamesItsSupplierAndThePurchaseItCameFrom() throws Exception {
        // A purchase of 3 from a supplier created here becomes the newest stock record, so the
        // first row of the records list is its stock-in.
        String bought = takeIn(filter.goodsId, 3, DispatchJobsTest.post("/supplier/add", new com.alibaba.fastjson.JSONObject().fluentPut("supplierName", "华通汽配")).getString("supplierId"));
        ActivityNavigator.openInventoryListInAndOutBills(caller, null, null); // 出入库记录
        InventoryListInAndOutBillsAct records = follow(caller, InventoryListInAndOutBillsAct.class);
        Finger.tap(firstRow(records.findViewById(R.id.lv_items)));
        InventoryInAndOutBillDetailAct detail = follow(records, InventoryInAndOutBillDetailAct.class);
        // The target view arrives with the detail's answer, so it is looked up again on each
        // check.
        until(() -> detail.findViewById(R.id.tv_target) != null && detail.findViewById(R.id.tv_target).isShown());
        assertEquals("入库对象 华通汽配", ((TextView) detail.findViewById(R.id.tv_target_title)).getText() + " "
                + ((TextView) detail.findViewById(R.id.tv_target)).getText());
        // The source code shows the purchase id with a CG prefix.
        assertEquals("CG" + bought, ((TextView) detail.findViewById(R.id.tv_source_code)).getText().toString());
    }

    @Test
    public void theStockListFilteredByASupplierListsOnlyTheGoodsBoughtFromIt() throws Exception {
        // 刹车片 is bought from the new supplier while 机滤 came from none, so only 刹车片 should pass the
        // supplier filter.
        takeIn(addPads(), 3, DispatchJobsTest.post("/supplier/add", new com.alibaba.fastjson.JSONObject().fluentPut("supplierName", "华通汽配")).getString("supplierId"));
        ActivityNavigator.openInventoryListAllGoods(caller);
        InventoryListAllGoodsAct stock = follow(caller, InventoryListAllGoodsAct.class);
        ListView rows = ((PullToRefreshListView) stock.findViewById(R.id.list)).getRefreshableView();
        // Laying out row 1 makes sure both goods are listed before filtering, so the drop to one
        // row comes from the filter.
        MemberCardJobsTest.laidOut(rows, 1);
        Finger.tap(stock.findViewById(R.id.filter_layout));
        // The Intent that started the filter screen is peeked, not consumed, before follow. It is
        // later passed with receiveResult to hand the filter's result back to the stock list by
        // hand.
        Intent ask = shadowOf(stock).peekNextStartedActivity();
        com.jalvonex.supercarstore.activity.rightslide.CommonFilterSelectGoodsAct filter = follow(stock, com.jalvonex.supercarstore.activity.rightslide.CommonFilterSelectGoodsAct.class);
        // The filter screen opened from the stock list must not show its importsetting_image_m
        // mark.
        assertFalse("no 切换 mark where the filter offers no switch", filter.findViewById(R.id.importsetting_image_m).isShown());
        Finger.tap(filter.findViewById(R.id.common_filter_supplier_layout)); // 选择供应商
        Intent askSupplier = shadowOf(filter).peekNextStartedActivity();
        Activity suppliers = follow(filter, com.jalvonex.supercarstore.activity.rightslide.SelectSupplierAct.class);
        Finger.tap(MemberCardJobsTest.laidOut(((PullToRefreshListView) suppliers.findViewById(R.id.list_view_2)).getRefreshableView(), 0));
        Finger.tap(suppliers.findViewById(R.id.btn_confirm));
        // The same hand-off one level down: the supplier picker's result code and Intent go to the
        // filter screen.
        shadowOf(filter).receiveResult(askSupplier, shadowOf(suppliers).getResultCode(), shadowOf(suppliers).getResultIntent());
        assertEquals("华通汽配", ((TextView) filter.findViewById(R.id.common_filter_supplier_text)).getText().toString());
        Finger.tap(filter.findViewById(R.id.confirm_button));
        shadowOf(stock).receiveResult(ask, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());

        // Both settled tasks and the count text 共1种 are needed before the remaining row is read.
        until(() -> SignedInStore.tasksSettled() && "共1种".contentEquals(((TextView) stock.findViewById(R.id.count_text)).getText()));
        // The remaining row is 刹车片 with its 3 units.
        assertEquals("刹车片 3", ((TextView) MemberCardJobsTest.laidOut(rows, 0).findViewById(R.id.goods_name_text)).getText() + " "
                + ((TextView) MemberCardJobsTest.laidOut(rows, 0).findViewById(R.id.number_safe_warn)).getText());
    }

    @Test
    public void theStockListFilteredByALocationListsOnlyTheGoodsTakenInToIt() throws Exception {
        for (String name : new String[]{"货架A", "货架B"}) { // as 库位管理 adds them
            DispatchJobsTest.post("/storeRoom/addLocation", new com.alibaba.fastjson.JSONObject().fluentPut("storeRoomId", room.storeRoomId).fluentPut("locationName", name).fluentPut("isActive", true));
        }
        // One purchase with two lines, 3 刹车片 at 95 and 2 机油 at 60, and no room set. Each row's
        // room and location are picked in the stock-in form below.
        com.alibaba.fastjson.JSONObject bill = com.alibaba.fastjson.JSONObject.parseObject("{\"purchaseBillGoods\":[{\"num\":3,\"price\":\"95\"},{\"num\":2,\"price\":\"60\"}]}");
        bill.getJSONArray("purchaseBillGoods").getJSONObject(0).put("goodsId", addPads());
        bill.getJSONArray("purchaseBillGoods").getJSONObject(1).put("goodsId", DispatchJobsTest.post("/goods/addV5_0_0",
                com.alibaba.fastjson.JSONObject.parseObject("{\"goodsName\":\"机油\",\"price\":\"80\",\"isActive\":true}")).getString("goodsId"));
        DispatchJobsTest.post("/purchase/add", bill);
        AddInventoryInAct form = InventoryPurchaseJobsTest.stockInForm(); // 采购入库: each row's 库位 picked
        ListView lines = form.findViewById(R.id.lv_goodslist);
        // Row 0 (刹车片) goes to 货架A and row 1 (机油) to 货架B. Each is placed by picking 主仓库 and then
        // the location by its text.
        for (int i = 0; i < 2; i++) {
            Finger.tap(MemberCardJobsTest.laidOut(lines, i).findViewById(R.id.ll_location));
            SelectInventoryInLocationAct where = follow(form, SelectInventoryInLocationAct.class);
            ListView rooms = where.findViewById(R.id.elv_list);
            // The room list fills in after its answer, so the test waits for an adapter before
            // clicking by text.
            until(() -> rooms.getAdapter() != null);
            assertTrue(MemberCardJobsTest.clickText(rooms, "主仓库"));
            assertTrue(MemberCardJobsTest.clickText(where.findViewById(R.id.lv_location), i == 0 ? "货架A" : "货架B"));
        }
        // The label joins room and location with a dash. Waiting on row 1's label shows that both
        // picks were taken.
        until(() -> "主仓库-货架B".contentEquals(((TextView) MemberCardJobsTest.laidOut(lines, 1).findViewById(R.id.tv_location)).getText()));
        assertEquals("机油", ((TextView) MemberCardJobsTest.laidOut(lines, 1).findViewById(R.id.tv_name)).getText().toString());
        // A pay type is chosen before submitting.
        DepositJobsTest.payInCash(form, R.id.ll_pay_type);
        Finger.tap(form.findViewById(R.id.btn_submit));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        waitFor(form::isFinishing);

        ActivityNavigator.openInventoryListAllGoods(caller);
        InventoryListAllGoodsAct stock = follow(caller, InventoryListAllGoodsAct.class);
        ListView rows = ((PullToRefreshListView) stock.findViewById(R.id.list)).getRefreshableView();
        // Laying out row 2 makes sure the list holds all three goods (机滤, 刹车片 and 机油) before
        // filtering.
        MemberCardJobsTest.laidOut(rows, 2);
        Finger.tap(stock.findViewById(R.id.filter_layout)); // 筛选
        Intent ask = shadowOf(stock).peekNextStartedActivity();
        CommonFilterSelectGoodsAct choose = follow(stock, CommonFilterSelectGoodsAct.class);
        Finger.tap(choose.findViewById(R.id.common_filter_location_layout)); // 库位
        Intent askPlace = shadowOf(choose).peekNextStartedActivity();
        SelectStoreRoomLocationAct places = follow(choose, SelectStoreRoomLocationAct.class);
        ListView roomList = places.findViewById(R.id.store_room_list_view);
        until(() -> roomList.getAdapter() != null);
        assertTrue(MemberCardJobsTest.clickText(roomList, "主仓库"));
        // Picks 货架B, where only 机油 was put.
        assertTrue(MemberCardJobsTest.clickText(places.findViewById(R.id.location_list_view), "货架B"));
        Finger.tap(places.findViewById(R.id.btn_confirm));
        shadowOf(choose).receiveResult(askPlace, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
        assertEquals("主仓库-货架B", ((TextView) choose.findViewById(R.id.common_filter_location_text)).getText().toString());
        Finger.tap(choose.findViewById(R.id.confirm_button));
        shadowOf(stock).receiveResult(ask, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());

        until(() -> SignedInStore.tasksSettled() && "共1种".contentEquals(((TextView) stock.findViewById(R.id.count_text)).getText()));
        // Only 机油 and its 2 units remain under 货架B.
        assertEquals("机油 2", ((TextView) MemberCardJobsTest.laidOut(rows, 0).findViewById(R.id.goods_name_text)).getText() + " "
                + ((TextView) MemberCardJobsTest.laidOut(rows, 0).findViewById(R.id.number_safe_warn)).getText());
        Finger.tap(MemberCardJobsTest.laidOut(rows, 0));
        GoodsDetailAct detail = follow(stock, GoodsDetailAct.class);
        ViewGroup batches = detail.findViewById(R.id.inventory_container);
        until(() -> batches.getChildCount() == 1);
        // Its one batch row names the room and the location together with the amount: 主仓库-货架B(2).
        assertEquals("主仓库-货架B(2)", ((TextView) batches.getChildAt(0).findViewById(R.id.store_room_name_text)).getText().toString());
    }

    @Test
    public void theStocktakingRecordsFilteredByAGoodsNameListOnlyTheCountsOfThatGoods() throws Exception {
        // One applied count of 机滤 and a saved count of a new 机油 at 1 give two bills. The saved
        // bill's code is kept for the final check.
        countThree();
        com.alibaba.fastjson.JSONObject oil = DispatchJobsTest.post("/goods/addV5_0_0",
                com.alibaba.fastjson.JSON.parseObject("{\"goodsName\":\"机油\",\"price\":\"80\",\"isActive\":true}"));
        com.alibaba.fastjson.JSONObject line = new com.alibaba.fastjson.JSONObject().fluentPut("goods", oil).fluentPut("stocktakingNum", 1);
        String oilCount = DispatchJobsTest.post("/stocktakingBill/saveOrUpdate", new com.alibaba.fastjson.JSONObject()
                .fluentPut("stocktakingBillGoods", Collections.singletonList(line))).getString("inventoryStocktakingBillCode");
        ActivityNavigator.openInventoryListStockTakingBills(caller);
        InventoryListStockTakingBillsAct records = follow(caller, InventoryListStockTakingBillsAct.class);
        ListView rows = ((PullToRefreshListView) records.findViewById(R.id.listView)).getRefreshableView();
        // Both bills must be listed before filtering, so the later single row comes from the
        // filter.
        MemberCardJobsTest.laidOut(rows, 1); // both counts listed
        Finger.tap(records.findViewById(R.id.filterLayout));
        // Here the started Intent is consumed, and the filter activity is built directly from it
        // with Robolectric instead of being reached with follow.
        Intent ask = shadowOf(records).getNextStartedActivity();
        Activity filter = Robolectric.buildActivity(com.jalvonex.supercarstore.activity.rightslide.FilterSelectListStockTakingBillAct.class, ask).setup().get();
        ((com.jalvonex.supercarstore.view.ClearEditText) filter.findViewById(R.id.editText_goods_name)).getEditText().setText("机油");
        Finger.tap(filter.findViewById(R.id.button_confirm));
        shadowOf(records).receiveResult(ask, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        until(SignedInStore::tasksSettled);
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        // The remaining row's code text contains the 机油 bill's code.
        assertTrue(((TextView) MemberCardJobsTest.laidOut(rows, 0).findViewById(R.id.codeText)).getText().toString().contains(oilCount));
    }

    @Test
    public void theInAndOutRecordsFilteredByAGoodsCodeListOnlyTheRecordsOfThatGoods() throws Exception {
        // 刹车片 gets the goods code SC-0815 so that a partial code filter can match it.
        String pads = DispatchJobsTest.post("/goods/addV5_0_0", com.alibaba.fastjson.JSON.parseObject(
                "{\"goodsName\":\"刹车片\",\"goodsCode\":\"SC-0815\",\"price\":\"120\",\"isActive\":true}")).getString("goodsId");
        DispatchJobsTest.post("/inventoryIn/add", com.alibaba.fastjson.JSON.parseObject("{\"purchaseBillGoods\":[{\"goodsId\":\"" + pads
                + "\",\"storeRoomId\":\"" + room.storeRoomId + "\",\"num\":3,\"price\":\"40\"}]}")); // 3 刹车片 at 40, beside the 5 机滤
        // An empty string is passed as the third argument, where the other record tests pass null.
        ActivityNavigator.openInventoryListInAndOutBills(caller, null, ""); // 出入库记录
        InventoryListInAndOutBillsAct list = follow(caller, InventoryListInAndOutBillsAct.class);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv_items)).getRefreshableView();
        MemberCardJobsTest.laidOut(rows, 1); // both records listed
        Finger.tap(list.findViewById(R.id.filter_arrow));
        Intent ask = shadowOf(list).peekNextStartedActivity();
        Activity form = follow(list, com.jalvonex.supercarstore.activity.rightslide.CommonFilterInAndOutBillAct.class);
        ((com.jalvonex.supercarstore.view.ClearEditText) form.findViewById(R.id.goodsCodeInput)).getEditText().setText("SC-08");
        // The typed SC-08 is only the start of SC-0815, so the filter has to match part of a code.
        Finger.tap(form.findViewById(R.id.confirmButton));
        shadowOf(list).receiveResult(ask, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        until(SignedInStore::tasksSettled);

        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        // The remaining record is 刹车片's stock-in at 3 × 40 = ¥120.00; 机滤's 5 × 12.5 would read
        // ¥62.50.
        assertEquals("¥120.00", ((TextView) MemberCardJobsTest.laidOut(rows, 0).findViewById(R.id.price)).getText().toString());
    }

    @Test
    public void aStocktakingFilteredToGoodsInStockListsOnlyThoseTheRoomStillHolds() throws Exception {
        padsTakenInAndCountedAtNone();
        ActivityNavigator.openInventoryAddStockTakingBill(caller, null);
        InventoryAddStockTakingBillAct count = follow(caller, InventoryAddStockTakingBillAct.class);
        ListView rows = ((PullToRefreshListView) count.findViewById(R.id.lv_goods)).getRefreshableView();
        // Laying out row 1 makes sure both goods are listed before the filter, with 刹车片 at no
        // stock.
        MemberCardJobsTest.laidOut(rows, 1);
        Finger.tap(count.findViewById(R.id.ll_filter)); // 筛选
        Intent ask = shadowOf(count).peekNextStartedActivity();
        CommonFilterSelectGoodsAct choose = follow(count, CommonFilterSelectGoodsAct.class);
        Finger.tap(choose.findViewById(R.id.common_filter_inventory_in_stock)); // 有库存
        Finger.tap(choose.findViewById(R.id.confirm_button));
        shadowOf(count).receiveResult(ask, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());

        // Waits for fewer than two rows and then asserts exactly one, so an empty list after
        // filtering also fails.
        until(() -> SignedInStore.tasksSettled() && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() < 2);
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        View row = MemberCardJobsTest.laidOut(rows, 0);
        // The goods left is 机滤 with its 5.
        assertEquals("机滤 5", ((TextView) row.findViewById(R.id.textview_goods_name)).getText() + " " + ((TextView) row.findViewById(R.id.textview_stock_num)).getText());
    }

    /** 3 刹车片 taken in and then counted at none: their room holds an entry of them with no stock. */
    private void padsTakenInAndCountedAtNone() throws Exception {
        // Taking in 3 and then counting 0 leaves 刹车片 recorded in the room with no stock, so it is
        // listed until an in-stock filter is applied.
        String pads = addPads();
        takeIn(pads, 3, null);
        com.alibaba.fastjson.JSONObject line = new com.alibaba.fastjson.JSONObject();
        line.put("goods", new com.alibaba.fastjson.JSONObject().fluentPut("goodsId", pads));
        // The room model itself is posted as the line's storeRoom, where countThree reads the room
        // from the room list.
        line.put("storeRoom", room);
        line.put("stocktakingNum", 0);
        DispatchJobsTest.post("/stocktakingBill/stocktaking", new com.alibaba.fastjson.JSONObject()
                .fluentPut("stocktakingBillGoods", Collections.singletonList(line)).fluentPut("operatorId", store.user.userId));
    }

    @Test
    public void anOtherStockOutsGoodsPickerFilteredToGoodsInStockListsOnlyTheBatchesThatHoldSome() throws Exception {
        padsTakenInAndCountedAtNone();
        ActivityNavigator.openAddOtherInventoryOutBill(caller, null);
        AddOtherInventoryOutBillAct out = follow(caller, AddOtherInventoryOutBillAct.class);
        Finger.tap(out.findViewById(R.id.button_add));
        InventorySelectGoodsListAct pick = follow(out, InventorySelectGoodsListAct.class);
        ListView rows = ((PullToRefreshListView) pick.findViewById(R.id.lv_inventory_goods)).getRefreshableView();
        // Laying out row 1 makes sure the picker lists both goods' batches, including 刹车片's
        // emptied one, before the filter.
        MemberCardJobsTest.laidOut(rows, 1);
        Finger.tap(pick.findViewById(R.id.ll_choose)); // 筛选
        Intent ask = shadowOf(pick).peekNextStartedActivity();
        CommonFilterSelectGoodsAct choose = follow(pick, CommonFilterSelectGoodsAct.class);
        Finger.tap(choose.findViewById(R.id.common_filter_inventory_in_stock)); // 有库存
        Finger.tap(choose.findViewById(R.id.confirm_button));
        shadowOf(pick).receiveResult(ask, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());

        until(SignedInStore::tasksSettled);
        // Only 机滤's batch holds stock, so one row stays.
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        View row = MemberCardJobsTest.laidOut(rows, 0);
        // The row shows 机滤 with its 5 units.
        assertEquals("机滤 5", ((TextView) row.findViewById(R.id.tv_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_inventory_num)).getText());
    }
}
