/*
 * Puts bills the app did not make (an allocation, its receipt, a customer's return and its in/out
 * record) into the test server's backend through fromOutside, then opens them with Intents from
 * ActivityNavigator and checks the list, detail and statistics screens. Each test starts from a
 * freshly signed-in store; allocation and customersReturn build the JSON by hand with the fields
 * those screens read, dated today so the day ranges include them. Stock-ins go through the real
 * add call. DispatchJobsTest's navigate, follow, row, until and withText, plus the local shown,
 * inSight, expenseRow and withTextOrNull, do the waiting and lookups.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.follow;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.navigate;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.row;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.StoreRoomDetail;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Areas I and M: bills made outside this app (an allocation from another chain store, a
 * customer's return) put into the backend stand-in, then opened through the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AllocationAndCustomerReturnJobsTest {
    /**
     * Set fresh by signIn before each test and stopped after it; its user's current company owns
     * every seeded bill.
     */
    private SignedInStore store;
    /**
     * Formatted once per test as yyyy-MM-dd; it dates the seeded bills and is passed as both ends
     * of each screen's date range, so only today's bills count.
     */
    private final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
    }

    @After
    public void stop() {
        store.stop();
    }

    private String fromOutside(String kind, String idField, JSONObject item) {
        // Stores the item as a bill of the given kind in the current company and returns the id
        // the backend wrote into idField, which the screens then open.
        return store.server.backend.fromOutside(store.user.curCompany.companyId, kind, idField, item).getString(idField);
    }

    /** An allocation of two 机滤 into 主仓库 from the store 城东店, of the given in/out type. */
    private String allocation(String type) {
        // The goods line refers to this oil filter made at price 20 and to the main room.
        GoodsBillDetail goods = store.addOilFilter("20");
        StoreRoomDetail room = store.addMainRoom();
        // One line of 2 at 20 each, so 40 in all; the same room is both source and target, nested
        // under storeRoom.
        JSONObject line = new JSONObject();
        line.put("num", 2);
        line.put("allocatePrice", "20");
        line.put("goods", JSON.toJSON(goods));
        line.put("toStoreRoomInventory", JSON.parseObject("{\"storeRoom\":" + JSON.toJSONString(room) + "}"));
        line.put("fromStoreRoomInventory", JSON.parseObject("{\"storeRoom\":" + JSON.toJSONString(room) + "}"));
        // Only the in/out type varies: the tests pass 9 for an allocation into the store and 10
        // for a payable one; total and surplus 40 match 2 × 20.
        JSONObject bill = JSON.parseObject("{\"inventoryAllocateBillCode\":\"DB0001\",\"inventoryInAndOutType\":\"" + type
                + "\",\"fromCompany\":{\"companyName\":\"城东店\"},\"toCompany\":{\"companyName\":\"测试车店\"},"
                + "\"total\":\"40\",\"surplus\":\"40\",\"associateCompany\":{\"companyName\":\"城东店\"}}");
        // Dated today so the day ranges include it.
        bill.put("inAndOutBillDate", today + " 09:30:00");
        bill.put("allocateBillGoods", java.util.Collections.singletonList(line));
        return fromOutside("allocate", "inventoryAllocateBillId", bill);
    }

    @Test
    public void anAllocationIntoTheStoreShowsItsGoodsByTheStoreRoomTheyGoTo() throws Exception {
        // Type 9 opens in AllocateInDetailAct, the detail for allocations into the store.
        String id = allocation("9");
        Activity detail = Robolectric.buildActivity(AllocateInDetailAct.class,
                navigate(a -> ActivityNavigator.openAllocateInDetail(a, id))).setup().get();
        TextView code = detail.findViewById(R.id.tv_allocate_bill_code_index);
        // The detail loads after opening; waiting on the code means the load has answered before
        // other fields are read.
        until(() -> "DB0001".contentEquals(code.getText()));
        assertEquals("城东店", ((TextView) detail.findViewById(R.id.tv_from_company)).getText().toString());
        // 共2件 counts the line's two pieces.
        assertEquals("共2件", ((TextView) detail.findViewById(R.id.tv_total_count)).getText().toString());
        ListView goods = detail.findViewById(R.id.lv_goods);
        // row waits for the first goods row before the texts are searched.
        row(goods, 0);
        withText(goods, R.id.tv_goods_name, "机滤");
        withText(goods, R.id.tv_store_room_layout, "主仓库(2.0 × ");
        // inSight scrolls the total into view as a user would and checks some of it then shows.
        assertTrue("共2件 scrolled to", inSight(detail.findViewById(R.id.tv_total_count)));
    }

    @Test
    public void aPayableAllocationIsListedForTheDayAndOpensItsOutDetail() throws Exception {
        allocation("10");
        Activity list = Robolectric.buildActivity(ListPayableAndReceivableDetailAct.class,
                navigate(a -> ActivityNavigator.openListPayableAndReceivableDetail(a, today, today, "10"))).setup().get();
        ListView rows = shown(list, R.id.lv_list);
        // The surplus of 40 shows with a ¥ sign.
        withText(rows, R.id.tv_payable_receivable_detail_item_surplus, "¥40");
        withText(rows, R.id.tv_payable_receivable_detail_item_company_name, "城东店");
        Finger.tap(row(rows, 0).findViewById(R.id.ll_root));
        Activity detail = follow(list, AllocateOutDetailAct.class);
        TextView code = detail.findViewById(R.id.bill_code_view);
        until(() -> "DB0001".contentEquals(code.getText()));
        // The out detail names the receiving store, 测试车店 from toCompany.
        assertEquals("测试车店", ((TextView) detail.findViewById(R.id.to_company_view)).getText().toString());
        TextView count = detail.findViewById(R.id.total_goods_count_view);
        assertEquals("共2件", count.getText().toString());
        assertTrue("共2件 scrolled to", inSight(count));
    }

    @Test
    public void aReceiptForAnAllocationIsListedForTheDayAndOpensTheBillItPaid() throws Exception {
        String billId = allocation("9");
        // The receipt's detail line points back at the seeded allocation by id and pays its whole
        // 40.
        JSONObject paidBill = JSON.parseObject("{\"inventoryAllocateBillCode\":\"DB0001\",\"inventoryInAndOutType\":\"9\","
                + "\"total\":\"40\",\"thisPaid\":\"40\"}");
        paidBill.put("inventoryAllocateBillId", billId);
        JSONObject receipt = JSON.parseObject("{\"billCode\":\"SK0001\",\"type\":\"0\",\"state\":\"0\",\"paid\":\"40\","
                + "\"operatorName\":\"李四\",\"receiptCompany\":{\"companyName\":\"测试车店\"},"
                + "\"paymentCompany\":{\"companyName\":\"城东店\"}}");
        // Dated today so the receipt list's range includes it.
        receipt.put("checkDate", today + " 11:00:00");
        receipt.put("receiptAndPaymentRecordDetails", java.util.Collections.singletonList(paidBill));
        fromOutside("allocateReceipt", "inventoryAllocateReceiptAndPaymentId", receipt);

        Activity list = Robolectric.buildActivity(ListReceiptAndPaymentRecordAct.class,
                navigate(a -> ActivityNavigator.openListReceiptAndPaymentRecord(a, today, today, "0", null))).setup().get();
        ListView rows = shown(list, R.id.pull_lv);
        withText(rows, R.id.amount_tv, "¥40");
        withText(rows, R.id.operator_tv, "李四");
        Finger.tap(row(rows, 0).findViewById(R.id.ll_root));
        Activity detail = follow(list, PayableAndReceivableDetailAct.class);
        TextView code = detail.findViewById(R.id.tv_billCode);
        until(() -> "SK0001".contentEquals(code.getText()));
        assertEquals("城东店", ((TextView) detail.findViewById(R.id.tv_paymentCompany)).getText().toString());
        // The paid bill's code is searched for from the window's root view.
        withText(detail.getWindow().getDecorView(), R.id.tv_code, "单据号：DB0001");
        // Tapping the paid-bill row opens the allocation it paid, type 9, in AllocateInDetailAct.
        Finger.tap(detail.findViewById(R.id.ll_container_receiptAndPaymentDetail).findViewById(R.id.ll_root));
        Activity bill = follow(detail, AllocateInDetailAct.class);
        TextView billCode = bill.findViewById(R.id.tv_allocate_bill_code_index);
        until(() -> "DB0001".contentEquals(billCode.getText()));
    }

    @Test
    public void theBoardShowsWhatIsLeftOnAllocationsAndTheirReceiptsAreIncome() throws Exception {
        allocation("10");
        // A type 1 receipt of 15 sits beside the type 10 allocation.
        fromOutside("allocateReceipt", "inventoryAllocateReceiptAndPaymentId", JSON.parseObject("{\"billCode\":\"SK0002\",\"type\":\"1\","
                + "\"paid\":\"15\",\"operatorName\":\"李四\"}"));
        final Activity board = Robolectric.buildActivity(StatisticsMainBoardAct.class).setup().get();
        final TextView receivable = board.findViewById(R.id.fragment_statistics_main_allocate_receivable_text);
        // The board waits for the allocation receivable to read 40, the allocation's unpaid
        // surplus.
        until(() -> "40".contentEquals(receivable.getText()));
        assertEquals("0", ((TextView) board.findViewById(R.id.fragment_statistics_main_allocate_payable_text)).getText().toString());
        Finger.tap(board.findViewById(R.id.fragment_statistics_main_member));
        Activity analysis = follow(board, IncomeAnalysisAct.class);
        final android.view.ViewGroup types = analysis.findViewById(R.id.income_layout);
        until(() -> types.getChildCount() > 0);
        // The first income type is 调拨收款, and its list holds the receipt of 15.
        assertEquals("调拨收款", ((TextView) types.getChildAt(0).findViewById(R.id.name)).getText().toString());
        Finger.tap(types.getChildAt(0));
        ListView rows = shown(follow(analysis, ListReceiptAndPaymentRecordAct.class), R.id.pull_lv);
        withText(rows, R.id.amount_tv, "¥15");
    }

    @Test
    public void aCustomersReturnIsListedUnderTheDaysReturnsAndOpensItsDetail() throws Exception {
        // a stock-in of the same day, no customer's return
        DispatchJobsTest.post("/inventoryIn/add", JSON.parseObject("{\"purchaseBillGoods\":[{\"goodsId\":\"" + store.addOilFilter("20").goodsId
                + "\",\"storeRoomId\":\"" + store.addMainRoom().storeRoomId + "\",\"num\":2,\"price\":\"20\"}]}"));
        // The return is the only type 7 bill of the day, so the list holds exactly one row
        // although a stock-in was also made.
        customersReturn();

        Activity list = Robolectric.buildActivity(PurchaseShippingAndCustomerReturnAct.class,
                navigate(a -> ActivityNavigator.openPurchaseShippingAndCustomerReturn(a, today, today, "7", null))).setup().get();
        ListView rows = shown(list, R.id.listView);
        // Rows are counted on the adapter less header and footer views, which ListView counts in
        // its adapter.
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        withText(rows, R.id.tv_car_or_supplier_num_or_name, "沪A12345");
        // ¥60 is the return's total, 2 × 30.
        withText(rows, R.id.tv_total_cost, "¥60");
        assertEquals("", ((TextView) row(rows, 0).findViewById(R.id.tv_account_title_name)).getText().toString());
        Finger.tap(row(rows, 0));
        Activity detail = follow(list, CustomerReturnBillDetailAct.class);
        // Polls the whole window until some view reads TH0001, the return's code.
        until(() -> withTextOrNull(detail, "TH0001"));
        withText(detail.getWindow().getDecorView(), 2131298515, "沪A12345");
        ListView goods = detail.findViewById(2131297168);
        row(goods, 0);
        withText(goods, 2131298821, "主仓库(2)");
    }

    @Test
    public void aStockInThatPaidShippingIsListedWithItsDateUnderTheDaysShipping() throws Exception {
        // shippingPayType 0 with shipping 15 records a shipping cost paid on the stock-in.
        DispatchJobsTest.post("/inventoryIn/add", JSON.parseObject("{\"purchaseBillGoods\":[{\"goodsId\":\"" + store.addOilFilter("20").goodsId
                + "\",\"storeRoomId\":\"" + store.addMainRoom().storeRoomId + "\",\"num\":2,\"price\":\"20\"}],\"shippingPayType\":\"0\",\"shipping\":\"15\"}"));

        Activity list = Robolectric.buildActivity(PurchaseShippingAndCustomerReturnAct.class,
                navigate(a -> ActivityNavigator.openPurchaseShippingAndCustomerReturn(a, today, today, "6", null))).setup().get();
        ListView rows = shown(list, R.id.listView);
        withText(rows, R.id.tv_total_cost, "¥15");
        assertEquals("", ((TextView) row(rows, 0).findViewById(R.id.tv_account_title_name)).getText().toString());
        TextView date = row(rows, 0).findViewById(R.id.tv_bill_date);
        // The list prints dates with dots, so yyyy-MM-dd is compared as yyyy.MM.dd at the start of
        // the text.
        assertTrue("dated " + date.getText(), date.getText().toString().startsWith(today.replace('-', '.')));
    }

    @Test
    public void theDaysExpensesShowTheShippingPaidAndTheCustomersReturnsEachOpeningTheListThatHoldsIt() throws Exception {
        String goods = store.addOilFilter("20").goodsId, room = store.addMainRoom().storeRoomId;
        for (String shipping : new String[]{"15", "8"}) { // two stock-ins of 机滤 ×2, their 运费 paid in cash
            DispatchJobsTest.post("/inventoryIn/add", JSON.parseObject("{\"purchaseBillGoods\":[{\"goodsId\":\"" + goods + "\",\"storeRoomId\":\"" + room
                    + "\",\"num\":2,\"price\":\"20\"}],\"shippingPayType\":\"0\",\"shipping\":\"" + shipping + "\"}"));
        }
        customersReturn();
        Activity board = Robolectric.buildActivity(StatisticsMainBoardAct.class).setup().get();
        // Waits for the seeded requests to end before the expense tile is tapped.
        until(SignedInStore::tasksSettled);
        Finger.tap(board.findViewById(R.id.fragment_statistics_main_expense));
        Activity expense = follow(board, ExpenditureAnalysisAct.class);
        android.view.ViewGroup types = expense.findViewById(R.id.income_type_container);
        // Exactly two expense types show, shipping and returns.
        until(() -> types.getChildCount() == 2);
        // 采购运费 sums the two shippings, 15 + 8 = 23; 顾客退货 is the return's 60.
        assertEquals("23", ((TextView) expenseRow(types, "采购运费").findViewById(R.id.tv_amount)).getText().toString());
        assertEquals("60", ((TextView) expenseRow(types, "顾客退货").findViewById(R.id.tv_amount)).getText().toString());

        Finger.tap(expenseRow(types, "采购运费"));
        ListView shipped = shown(follow(expense, PurchaseShippingAndCustomerReturnAct.class), R.id.listView);
        // Each stock-in is its own row, one of ¥15 and one of ¥8.
        assertEquals(2, shipped.getAdapter().getCount() - shipped.getHeaderViewsCount() - shipped.getFooterViewsCount());
        withText(shipped, R.id.tv_total_cost, "¥15");
        withText(shipped, R.id.tv_total_cost, "¥8");

        // The return type opens the same list screen, now holding only the one return.
        Finger.tap(expenseRow(types, "顾客退货"));
        ListView returned = shown(follow(expense, PurchaseShippingAndCustomerReturnAct.class), R.id.listView);
        assertEquals(1, returned.getAdapter().getCount() - returned.getHeaderViewsCount() - returned.getFooterViewsCount());
        withText(returned, R.id.tv_car_or_supplier_num_or_name, "沪A12345");
        withText(returned, R.id.tv_total_cost, "¥60");
    }

    /** A customer's return of two 机滤 from 沪A12345, ¥60 paid back today, with its in/out record. */
    private void customersReturn() {
        // Two 机滤 at 30 returned into 主仓库, a total of 60, all paid back.
        JSONObject ret = JSON.parseObject("{\"customerReturnBillCode\":\"TH0001\",\"carNumber\":\"沪A12345\","
                + "\"total\":\"60\",\"paid\":\"60\",\"creatorName\":\"李四\",\"returnGoods\":[{\"goodsName\":\"机滤\","
                + "\"num\":2,\"returnPrice\":\"30\",\"returnInventoryIn\":[{\"storeRoomName\":\"主仓库\",\"num\":2}]}]}");
        String returnId = fromOutside("customerReturn", "customerReturnBillId", ret);
        // The in/out record links to the return through customerReturnBillId and carries the car
        // and today's checkDate.
        JSONObject related = JSON.parseObject("{\"car\":{\"carNumber\":\"沪A12345\"},\"paid\":\"60\"}");
        related.put("customerReturnBillId", returnId);
        related.put("checkDate", today + " 10:00:00");
        fromOutside("inOutBill", "inventoryInAndOutBillId", related);
    }

    /** The 支出 row that reads the word. */
    private static android.view.View expenseRow(android.view.ViewGroup types, String word) {
        // Returns the first child whose super_name text equals the word; with no match the test
        // fails naming the word.
        for (int i = 0; i < types.getChildCount(); i++) {
            if (word.contentEquals(((TextView) types.getChildAt(i).findViewById(R.id.super_name)).getText())) {
                return types.getChildAt(i);
            }
        }
        throw new AssertionError("no row reads " + word);
    }

    /** A view scrolled to as a user scrolls: some of it then shows on the screen. */
    private static boolean inSight(android.view.View v) {
        // Asks the parents to scroll v fully on screen at once, then idles the main looper so the
        // scroll and layout take effect.
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // getGlobalVisibleRect is false when no part of v shows.
        return v.getGlobalVisibleRect(new android.graphics.Rect());
    }

    /** The pull-to-refresh list's rows, once its first page has answered. */
    private static ListView shown(Activity activity, int id) throws Exception {
        // row(rows, 0) waits for the first row, so callers get the list only after its first page
        // has come.
        ListView rows = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
        row(rows, 0);
        return rows;
    }

    private static boolean withTextOrNull(Activity activity, String text) {
        // Returns at once whether any view in the window shows the text, so until can poll it.
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<android.view.View>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }
}
