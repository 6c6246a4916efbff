/*
 * Robolectric tests that take a client's deposit through receiving, listing, refunding, voiding,
 * carrying over and paying a later bill, each against a signed-in store that is started before
 * every test and stopped after it. Seed data goes in by posting JSON straight to the store's
 * endpoints, or is entered through the real forms by tapping views with Finger. Screens open from
 * intents that navigate records from ActivityNavigator calls. Started activities, results and
 * toasts are read from Robolectric's shadows. Since screens load asynchronously, until polls a
 * condition before each read. The static helpers here build the bills, deposits and pay-type picks
 * the tests share.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.navigate;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.post;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.content.Intent;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.rightslide.CommonSelectPayTypeAct;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.DepositDetail;
import com.jalvonex.supercarstore.fragment.DepositDetailFragment;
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
import org.robolectric.shadows.ShadowToast;

/** Area D: a client's deposits: received on a bill, listed, refunded. */
@RunWith(RobolectricTestRunner.class)
public class DepositJobsTest {
    /**
     * The store for the current test: signIn assigns it before each test and stop shuts it down
     * after, so every test body runs signed in.
     */
    private SignedInStore store;

    @Before
    public void signIn() throws Exception {
        // Any exception from starting the store fails the test before its body runs.
        store = SignedInStore.start();
    }

    @After
    public void stop() {
        // JUnit runs this even when the test fails, so a failing test still releases its store.
        store.stop();
    }

    /** A bill for a client's car, as the bill screens hold it. */
    static BillDetailResult clientsBill() {
        // The client is created first so that the store assigns its id; the response, id included,
        // is then embedded in the bill, and the bill's client points at a stored record.
        JSONObject client = post("/client/addV9_1_0", JSON.parseObject("{\"clientName\":\"王五\",\"clientPhone\":\"13900000001\"}"));
        JSONObject bill = JSON.parseObject("{\"car\":{\"carNumber\":\"沪C11111\"}}");
        bill.put("client", client);
        // The response is round-tripped through its JSON text into BillDetailResult, so callers
        // read typed fields such as billId, client.clientId and billCode.
        return JSON.parseObject(post("/bill/saveOrUpdateV7_1_0", bill).toJSONString(), BillDetailResult.class);
    }

    /** Taps the pay-type row, picks the first pay type (cash) and hands it back. */
    static void payInCash(Activity form) throws Exception {
        // Forms whose pay-type row is pay_type_layout use this default; the overload takes another
        // row id for other forms.
        payInCash(form, R.id.pay_type_layout);
    }

    static void payInCash(Activity form, int row) throws Exception {
        until(SignedInStore::tasksSettled); // the form has loaded, and a scroll it started comes to rest
        // Advances the main looper's clock by 300 ms, so messages posted with delays inside that
        // window run before the row is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        Finger.tap(form.findViewById(row));
        // Robolectric records started activities instead of launching them; this pops the picker
        // intent that the tap produced.
        Intent pick = shadowOf(form).getNextStartedActivity();
        // The picker is built from that same intent, so it sees the extras the form sent.
        Activity payTypes = Robolectric.buildActivity(CommonSelectPayTypeAct.class, pick).setup().get();
        // Row 0 of the picker's list is selected by tapping its item layout, not the row itself.
        Finger.tap(DispatchJobsTest.row((ListView) payTypes.findViewById(R.id.listView_list), 0).findViewById(R.id.relativeLayout_item_activity_coupon));
        Finger.tap(payTypes.findViewById(R.id.confirm_button));
        // Hands the picker's result intent back to the form as an OK result for the intent it
        // started, as the framework would on return.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(payTypes).getResultIntent());
    }

    /**
     * Posts a deposit straight to the store with payType "0" and the usage text, linked to the
     * bill's id and its client's id; price stays a string, e.g. "300". The response is returned
     * because callers read depositBillId and depositBillCode from it.
     */
    static JSONObject deposit(BillDetailResult bill, String price) {
        JSONObject d = JSON.parseObject("{\"usage\":\"工单预收\",\"payType\":\"0\"}");
        d.put("price", price);
        d.put("billId", bill.billId);
        d.put("clientId", bill.client.clientId);
        return post("/deposit/add", d);
    }

    @Test
    public void receivesADepositOnTheBill() throws Exception {
        final BillDetailResult bill = clientsBill();
        final Activity hub = Robolectric.buildActivity(ReceptionRecordDetailAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetail(a, bill, false, false, false))).setup().get();
        // The hub fills in its status action asynchronously, so the test waits for that view
        // before it looks at any text.
        until(() -> hub.findViewById(R.id.tv_widget_reception_status_action) != null);
        assertEquals("no placeholder state beside the call button", "", ((TextView) hub.findViewById(R.id.tv_reception_state)).getText().toString());
        // Picks, among views with that id, the one that shows the receive-deposit label, and taps
        // it.
        Finger.tap(withText(hub.getWindow().getDecorView(), R.id.tv_widget_reception_status_action, "收定金"));
        // The deposit form is built from the intent that the hub's tap started.
        final Activity deposit = Robolectric.buildActivity(ReceiveDepositAct.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        ((EditText) deposit.findViewById(R.id.price_input)).setText("200");
        payInCash(deposit);
        // tv_add saves the form; the form finishing is the sign that the save went through.
        Finger.tap(deposit.findViewById(R.id.tv_add));
        until(deposit::isFinishing);

        // Reads row 0 of the store's own deposit list: the 200 typed in comes back as a balance
        // with two decimals, "200.00".
        JSONObject held = post("/deposit/list", new JSONObject()).getJSONArray("rows").getJSONObject(0);
        assertEquals("200.00", held.getString("balance"));
        final java.util.ArrayList<View> received = new java.util.ArrayList<View>(); // the hub, told to refresh, shows it
        // findViewsWithText appends its matches to the same list on each poll; the wait ends once
        // any view in the hub shows the received-deposit line for ¥200.00.
        until(() -> {
            hub.getWindow().getDecorView().findViewsWithText(received, "已收定金：¥200.00", View.FIND_VIEWS_WITH_TEXT);
            return !received.isEmpty();
        });
    }

    @Test
    public void aDepositReceivedOnADayPickedOnItsFormShowsThatDayOnItsDetail() throws Exception {
        final BillDetailResult bill = clientsBill();
        final Activity hub = Robolectric.buildActivity(ReceptionRecordDetailAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetail(a, bill, false, false, false))).setup().get();
        until(() -> hub.findViewById(R.id.tv_widget_reception_status_action) != null);
        Finger.tap(withText(hub.getWindow().getDecorView(), R.id.tv_widget_reception_status_action, "收定金"));
        final Activity deposit = Robolectric.buildActivity(ReceiveDepositAct.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        ((EditText) deposit.findViewById(R.id.price_input)).setText("200");
        payInCash(deposit);
        // Opens the date picker dialog, which Robolectric then returns as its latest dialog.
        Finger.tap(deposit.findViewById(R.id.date_layout)); // 收款日期
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View year = picker.findViewById(R.id.year);
        int[] at = new int[2];
        year.getLocationInWindow(at);
        // Touch points are the centre of the year wheel in window coordinates, and step is a fifth
        // of its height; for a wheel 250 px tall, the finger moves 50 px down.
        float x = at[0] + year.getWidth() / 2f, y = at[1] + year.getHeight() / 2f, step = year.getHeight() / 5f;
        long t = android.os.SystemClock.uptimeMillis(); // a finger turns the year wheel down a row: this day a year before
        // Each pair is an action and a step multiplier: DOWN at the centre, then MOVE and UP one
        // step lower, all with the same down time and 50 ms later event time.
        for (int[] e : new int[][] {{android.view.MotionEvent.ACTION_DOWN, 0}, {android.view.MotionEvent.ACTION_MOVE, 1}, {android.view.MotionEvent.ACTION_UP, 1}}) {
            // Events go to the root view, which routes them to the wheel by their coordinates.
            year.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, e[0], x, y + e[1] * step, 0));
        }
        Finger.tap(picker.findViewById(R.id.tv_confirm_view));
        java.time.LocalDate day = java.time.LocalDate.now().minusYears(1);
        // The form shows the picked day as yyyy/MM/dd, while the detail screen below shows it as
        // yyyy.MM.dd.
        assertEquals(day.format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd")), ((TextView) deposit.findViewById(R.id.date_text)).getText().toString());
        Finger.tap(deposit.findViewById(R.id.tv_add));
        until(deposit::isFinishing);
        // Opens the client's deposit list directly with the same arguments used elsewhere in this
        // class, rather than by navigating from the hub.
        Activity list = Robolectric.buildActivity(DepositListAct.class,
                navigate(a -> ActivityNavigator.openDepositListByClient(a, "0", bill.client.clientId, true))).setup().get();
        View row = DispatchJobsTest.row(((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView(), 0);
        Finger.tap(row.findViewById(R.id.llay_deposit));
        // follow takes the activity that the list's tap started and builds it, here the deposit's
        // detail.
        Activity detail = DispatchJobsTest.follow(list, DepositDetailAct.class);
        assertEquals(day.format(java.time.format.DateTimeFormatter.ofPattern("yyyy.MM.dd")),
                ((TextView) detail.findViewById(R.id.textview_deposit_date)).getText().toString());
    }

    @Test
    public void theIncomeAnalysisOfTheDayADepositWasReceivedOnCountsItAndItsDepositListShowsIt() throws Exception {
        final BillDetailResult bill = clientsBill();
        // LocalDate.toString gives yyyy-MM-dd, which the post and the analysis range both take.
        final String yesterday = java.time.LocalDate.now().minusDays(1).toString();
        JSONObject before = JSON.parseObject("{\"usage\":\"工单预收\",\"payType\":\"0\",\"price\":\"200\"}");
        before.put("clientId", bill.client.clientId);
        before.put("depositDate", yesterday + " 10:00:00"); // 收款日期: yesterday, entered today
        post("/deposit/add", before);
        // Received today, so an analysis limited to yesterday must leave these 300 out.
        deposit(bill, "300"); // received today
        Activity analysis = Robolectric.buildActivity(IncomeAnalysisAct.class,
                navigate(a -> ActivityNavigator.openIncomeAnalysis(a, 0, yesterday, yesterday))).setup().get();
        final ViewGroup rows = analysis.findViewById(R.id.income_layout);
        // Rows appearing is not enough on its own; pending tasks must settle too, so the totals
        // are filled in before they are read.
        until(() -> rows.getChildCount() > 0 && SignedInStore.tasksSettled());
        View deposits = withText(rows, R.id.name, "订金");
        // The deposits row's total is read from its parent, since name and total are siblings; 200
        // shows with no decimals, and today's 300 is not added.
        assertEquals("200", ((TextView) ((View) deposits.getParent()).findViewById(R.id.total)).getText().toString());
        Finger.tap(deposits);
        Activity list = DispatchJobsTest.follow(analysis, DepositListAct.class);
        final ListView shown = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
        View row = DispatchJobsTest.row(shown, 0);
        until(SignedInStore::tasksSettled);
        assertEquals("¥200", ((TextView) row.findViewById(R.id.text_deposit_price)).getText().toString());
        // Adapter count minus header and footer views is the number of data rows; exactly one
        // means today's deposit is not listed for yesterday.
        assertEquals(1, shown.getAdapter().getCount() - shown.getHeaderViewsCount() - shown.getFooterViewsCount());
    }

    @Test
    public void aDepositTakenWithTheStoresOwnPayTypeNamesItOnItsDetail() throws Exception {
        // The custom pay type is added before any form opens, so the picker, which loads later,
        // lists it.
        post("/customPayType/add", JSON.parseObject("{\"name\":\"挂账\",\"isActive\":true}"));
        final BillDetailResult bill = clientsBill();
        final Activity hub = Robolectric.buildActivity(ReceptionRecordDetailAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetail(a, bill, false, false, false))).setup().get();
        until(() -> hub.findViewById(R.id.tv_widget_reception_status_action) != null);
        Finger.tap(withText(hub.getWindow().getDecorView(), R.id.tv_widget_reception_status_action, "收定金"));
        final Activity deposit = Robolectric.buildActivity(ReceiveDepositAct.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        ((EditText) deposit.findViewById(R.id.price_input)).setText("200");
        // Repeats payInCash's wait and 300 ms idle, but picks another row than row 0.
        until(SignedInStore::tasksSettled);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        Finger.tap(deposit.findViewById(R.id.pay_type_layout));
        Intent pick = shadowOf(deposit).getNextStartedActivity();
        Activity payTypes = Robolectric.buildActivity(CommonSelectPayTypeAct.class, pick).setup().get();
        // The store's own type comes after the built-in pay types, at index 3 of the picker.
        View own = DispatchJobsTest.row((ListView) payTypes.findViewById(R.id.listView_list), 3); // after 现金, 微信, 支付宝
        // Checks the label before tapping, so a change in the list's order fails here rather than
        // at the detail.
        assertEquals("挂账", ((TextView) own.findViewById(R.id.tv_title)).getText().toString());
        Finger.tap(own.findViewById(R.id.relativeLayout_item_activity_coupon));
        Finger.tap(payTypes.findViewById(R.id.confirm_button));
        shadowOf(deposit).receiveResult(pick, Activity.RESULT_OK, shadowOf(payTypes).getResultIntent());
        Finger.tap(deposit.findViewById(R.id.tv_add));
        until(deposit::isFinishing);
        Activity list = Robolectric.buildActivity(DepositListAct.class,
                navigate(a -> ActivityNavigator.openDepositListByClient(a, "0", bill.client.clientId, true))).setup().get();
        View row = DispatchJobsTest.row(((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView(), 0);
        Finger.tap(row.findViewById(R.id.llay_deposit));
        Activity detail = DispatchJobsTest.follow(list, DepositDetailAct.class);
        // The saved deposit's detail names the custom type rather than a built-in one.
        assertEquals("挂账", ((TextView) detail.findViewById(R.id.textview_pay_type)).getText().toString());
    }

    @Test
    public void clientsDepositListShowsEachBalanceAndOpensItsDetail() throws Exception {
        final BillDetailResult bill = clientsBill();
        // Seeded through the endpoint, so the list shows a deposit that this test did not type in.
        deposit(bill, "300");
        Activity list = Robolectric.buildActivity(DepositListAct.class,
                navigate(a -> ActivityNavigator.openDepositListByClient(a, "0", bill.client.clientId, true))).setup().get();
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
        View row = DispatchJobsTest.row(rows, 0);
        // The list's balance column shows the full 300 with a currency sign and two decimals,
        // since nothing has been paid from it.
        assertEquals("¥300.00", ((TextView) row.findViewById(R.id.text_deposit_balance)).getText().toString());
        Finger.tap(row.findViewById(R.id.llay_deposit));
        Activity detail = DispatchJobsTest.follow(list, DepositDetailAct.class);
        // The bill code and the store name are joined with one space and compared in a single
        // assertion.
        assertEquals("the bill it was taken on, and the store", bill.billCode + " 测试车店", ((TextView) detail.findViewById(R.id.textview_bill_code)).getText()
                + " " + ((TextView) detail.findViewById(R.id.textview_company_name)).getText());
        assertEquals("操作人: the user who took it", "张三", ((TextView) detail.findViewById(R.id.textview_real_name)).getText().toString());
        assertEquals("taken with no end date", "永久有效", ((TextView) detail.findViewById(R.id.textview_valid_time)).getText().toString());

        assertEquals("扣款金额: nothing paid from it yet", "¥0.00", ((TextView) detail.findViewById(R.id.textview_deduction_amount)).getText().toString());
    }

    @Test
    public void refundsPartOfADepositAndRefusesMoreThanItsBalance() throws Exception {
        final BillDetailResult bill = clientsBill();
        // The deposit endpoint's response is parsed as DepositDetail, the type the refund form is
        // opened with.
        final DepositDetail held = JSON.parseObject(deposit(bill, "300").toJSONString(), DepositDetail.class);
        final Activity refund = Robolectric.buildActivity(RefundDepositAct.class,
                navigate(a -> ActivityNavigator.openRefundDeposit(a, bill.client.clientId, held))).setup().get();
        ((EditText) refund.findViewById(R.id.deduction_input)).setText("500");
        ((EditText) refund.findViewById(R.id.return_input)).setText("500");
        // Pay type is picked after both amounts are typed, with the default pay-type row id.
        payInCash(refund);
        // This odd-named view is the refund form's save button; it is kept because it is tapped
        // twice.
        View save = refund.findViewById(R.id.tv_task_car_number);
        Finger.tap(save);
        // A refund of 500 against a balance of 300 is refused with a toast, and nothing is saved.
        assertEquals("实际扣减金额应小于等于可退金额", ShadowToast.getTextOfLatestToast());
        ((EditText) refund.findViewById(R.id.deduction_input)).setText("120");
        ((EditText) refund.findViewById(R.id.return_input)).setText("120");
        // Before saving, the form shows 300 − 120 = 180 as the balance after the refund.
        assertEquals("扣减后余额：¥180.00", ((TextView) refund.findViewById(R.id.balance_text)).getText().toString());
        Finger.tap(save);
        until(refund::isFinishing);
        JSONObject after = post("/deposit/list", new JSONObject()).getJSONArray("rows").getJSONObject(0);
        // The store agrees with the form: 300.00 − 120.00 leaves "180.00".
        assertEquals("what the form showed is left", "180.00", after.getString("balance"));
        // A partial refund leaves the deposit's state at "1", the value it is expected to keep
        // while still in force.
        assertEquals("still in force", "1", after.getString("depositBillState"));
    }

    @Test
    public void aDeductionBegunWithItsDecimalPointLeavesTheWholeDepositAndSavingAsksForTheAmount() throws Exception {
        final BillDetailResult bill = clientsBill();
        final DepositDetail held = JSON.parseObject(deposit(bill, "300").toJSONString(), DepositDetail.class);
        final Activity refund = Robolectric.buildActivity(RefundDepositAct.class,
                navigate(a -> ActivityNavigator.openRefundDeposit(a, bill.client.clientId, held))).setup().get();
        ((EditText) refund.findViewById(R.id.deduction_input)).setText(".");
        // A lone decimal point counts as no deduction, so the balance after it still shows the
        // full 300.00.
        assertEquals("扣减后余额：¥300.00", ((TextView) refund.findViewById(R.id.balance_text)).getText().toString());
        // Saving with only the point typed is refused with a toast asking for the amount.
        Finger.tap(refund.findViewById(R.id.tv_task_car_number));
        assertEquals("请输入本次扣减金额", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theExpenseAnalysisListsADepositRefundWithWhatItPaidBackAndNoDepositThatWasNotRefunded() throws Exception {
        final BillDetailResult bill = clientsBill();
        deposit(bill, "200");
        // Only the second deposit is refunded; the 200 one is kept as a deposit that must not show
        // up among expenses.
        String refunded = deposit(bill, "300").getString("depositBillId");
        post("/deposit/returnDeposit", JSON.parseObject("{\"depositBillId\":\"" + refunded + "\",\"returnAmount\":\"120\",\"payType\":\"0\",\"remark\":\"客户取消\"}"));
        // SimpleDateFormat with yyyy-MM-dd gives the same text as LocalDate.toString, for a
        // today-only range.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        Activity analysis = Robolectric.buildActivity(ExpenditureAnalysisAct.class,
                navigate(a -> ActivityNavigator.openExpenditureAnalysis(a, 0, today, today))).setup().get();
        final ViewGroup types = analysis.findViewById(R.id.income_type_container);
        until(() -> types.getChildCount() > 0);
        // The first expense type shown is the deposit refund, the only expense posted for today.
        assertEquals("退订金", ((TextView) types.getChildAt(0).findViewById(R.id.super_name)).getText().toString());
        Finger.tap(types.getChildAt(0));
        Activity list = DispatchJobsTest.follow(analysis, DepositListAct.class);
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView();
        View row = DispatchJobsTest.row(rows, 0);
        // The row shows the 120 paid back, not the 300 deposit, followed by the remark sent with
        // the refund.
        assertEquals("¥120.00 客户取消", ((TextView) row.findViewById(R.id.text_deposit_price)).getText() + " "
                + ((TextView) row.findViewById(R.id.text_remark)).getText());
        // One data row: the refund, with no row for the deposit that was never refunded.
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
    }

    @Test
    public void aRefundsDetailNamesTheDepositItCameFromTheStoreAndWhoPaidItBack() throws Exception {
        final BillDetailResult bill = clientsBill();
        JSONObject held = deposit(bill, "300");
        // fluentPut returns the same JSONObject, so the deposit's id is added inline before
        // posting.
        post("/deposit/returnDeposit", JSON.parseObject("{\"returnAmount\":\"120\",\"payType\":\"0\"}").fluentPut("depositBillId", held.getString("depositBillId")));
        final String today = java.time.LocalDate.now().toString();
        Activity list = Robolectric.buildActivity(DepositListAct.class, // 退订金, as the expense analysis opens it
                navigate(a -> ActivityNavigator.openDepositList(a, "1", today, today, null))).setup().get();
        View row = DispatchJobsTest.row(((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView(), 0);
        Finger.tap(row.findViewById(R.id.llay_deposit));
        Activity detail = DispatchJobsTest.follow(list, DepositDetailAct.class);
        assertEquals("定金退款", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        // Amount, source deposit code, bill code, store name and the user who paid it back are
        // joined by single spaces and checked in one assertion.
        assertEquals("¥120.00 " + held.getString("depositBillCode") + " " + bill.billCode + " 测试车店 张三",
                ((TextView) detail.findViewById(R.id.textview_amount)).getText() + " "
                + ((TextView) detail.findViewById(R.id.textview_source_deposit_bill_code)).getText() + " "
                + ((TextView) detail.findViewById(R.id.textview_bill_code)).getText() + " "
                + ((TextView) detail.findViewById(R.id.textview_company_name)).getText() + " "
                + ((TextView) detail.findViewById(R.id.textview_real_name)).getText());
    }

    @Test
    public void aRefundPaidBackWithTheStoresOwnPayTypeNamesItOnItsDetail() throws Exception {
        post("/customPayType/add", JSON.parseObject("{\"name\":\"挂账\",\"isActive\":true}"));
        final BillDetailResult bill = clientsBill();
        final DepositDetail held = JSON.parseObject(deposit(bill, "300").toJSONString(), DepositDetail.class);
        final Activity refund = Robolectric.buildActivity(RefundDepositAct.class,
                navigate(a -> ActivityNavigator.openRefundDeposit(a, bill.client.clientId, held))).setup().get();
        ((EditText) refund.findViewById(R.id.deduction_input)).setText("120");
        ((EditText) refund.findViewById(R.id.return_input)).setText("120");
        // Only the settle wait comes before the pay-type tap here; the extra looper idle used on
        // the deposit form is not applied.
        until(SignedInStore::tasksSettled);
        Finger.tap(refund.findViewById(R.id.pay_type_layout));
        Intent pick = shadowOf(refund).getNextStartedActivity();
        Activity payTypes = Robolectric.buildActivity(CommonSelectPayTypeAct.class, pick).setup().get();
        // As on the deposit form, the store's own type sits at index 3, after the built-in pay
        // types.
        View own = DispatchJobsTest.row((ListView) payTypes.findViewById(R.id.listView_list), 3); // after 现金, 微信, 支付宝
        assertEquals("挂账", ((TextView) own.findViewById(R.id.tv_title)).getText().toString());
        Finger.tap(own.findViewById(R.id.relativeLayout_item_activity_coupon));
        Finger.tap(payTypes.findViewById(R.id.confirm_button));
        shadowOf(refund).receiveResult(pick, Activity.RESULT_OK, shadowOf(payTypes).getResultIntent());
        Finger.tap(refund.findViewById(R.id.tv_task_car_number));
        until(refund::isFinishing);
        final String today = java.time.LocalDate.now().toString();
        Activity list = Robolectric.buildActivity(DepositListAct.class, // 退订金, as the expense analysis opens it
                navigate(a -> ActivityNavigator.openDepositList(a, "1", today, today, null))).setup().get();
        View row = DispatchJobsTest.row(((PullToRefreshListView) list.findViewById(R.id.listview)).getRefreshableView(), 0);
        Finger.tap(row.findViewById(R.id.llay_deposit));
        Activity detail = DispatchJobsTest.follow(list, DepositDetailAct.class);
        // The refund record's detail names the custom type picked on the refund form.
        assertEquals("挂账", ((TextView) detail.findViewById(R.id.textview_pay_type)).getText().toString());
    }

    /** Opens the deposit's detail, picks the menu's action and starts the form it opens. */
    static Activity fromDetailMenu(BillDetailResult bill, DepositDetail held, String action, Class<? extends Activity> form) throws Exception {
        // The application is kept so that shadowOf(app) can report the latest popup window.
        final Application app = RuntimeEnvironment.getApplication();
        // Opened with the deposit, "0" and the client's id, the same arguments the client list
        // paths use.
        final DepositDetailAct detail = Robolectric.buildActivity(DepositDetailAct.class,
                navigate(a -> ActivityNavigator.openDepositDetailWithClient(a, held, "0", bill.client.clientId, true))).setup().get();
        // Waits until a DepositDetailFragment holds its loaded deposit; only then is the menu
        // tapped.
        until(() -> detail.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof DepositDetailFragment && ((DepositDetailFragment) f).getDepositDetail() != null));
        // Taps the menu button on each poll until a popup window exists, so a tap made before the
        // screen can show it is simply retried.
        until(() -> {
            Finger.tap(MemberCardJobsTest.findMenuButton(detail.getWindow().getDecorView()));
            return shadowOf(app).getLatestPopupWindow() != null;
        });
        // clickText reports whether the action's text was found and clicked; assertTrue fails the
        // test when the menu lacks it.
        assertTrue(MemberCardJobsTest.clickText(shadowOf(app).getLatestPopupWindow().getContentView(), action));
        // Returns the form that the menu action started, built as the given class.
        return DispatchJobsTest.follow(detail, form);
    }

    @Test
    public void voidsADepositWithAReasonAndTheClientsDepositBalanceDropsToNothing() throws Exception {
        final BillDetailResult bill = clientsBill();
        final DepositDetail held = JSON.parseObject(deposit(bill, "300").toJSONString(), DepositDetail.class);
        // Uses the detail screen's menu, not a direct intent, so the void form is opened as a user
        // would reach it.
        Activity form = fromDetailMenu(bill, held, "作废", InvalidDepositAct.class);
        ((EditText) form.findViewById(R.id.reasonInput)).setText("客户取消");
        // The first child of the bottom slot is tapped as the submit button.
        Finger.tap(((ViewGroup) form.findViewById(R.id.fl_slot_first)).getChildAt(0));
        // After the void is submitted, the client's detail is the next started activity.
        final Activity client = DispatchJobsTest.follow(form, ClientDetailAct2.class);
        // Polls the view with this raw id until it reads ¥0.00, since the client screen loads its
        // figures asynchronously.
        until(() -> "¥0.00".equals(((TextView) client.findViewById(2131298677)).getText().toString()));
        // After voiding, the store's first deposit row has state "2".
        assertEquals("2", post("/deposit/list", new JSONObject()).getJSONArray("rows").getJSONObject(0).getString("depositBillState"));
    }

    @Test
    public void carriesOverADepositAndNeitherItNorAVoidedOneIsOfferedAnyMore() throws Exception {
        final BillDetailResult bill = clientsBill();
        JSONObject voided = JSON.parseObject("{\"depositType\":\"0\",\"cancelReason\":\"客户取消\"}"); // as the void form sends it
        // Voids the 300 deposit through the endpoint, so only the 120 one can still be offered.
        post("/deposit/invalid", voided.fluentPut("depositBillId", deposit(bill, "300").getString("depositBillId")));
        final DepositDetail held = JSON.parseObject(deposit(bill, "120").toJSONString(), DepositDetail.class);
        Activity form = fromDetailMenu(bill, held, "结转", CarryOverDepositAct.class);
        // The carry-over form opens showing the whole remaining balance of 120.00.
        assertEquals("¥120.00", ((TextView) form.findViewById(R.id.balanceText)).getText().toString());
        ((EditText) form.findViewById(R.id.remark_input)).setText("转入收入");
        Finger.tap(((ViewGroup) form.findViewById(R.id.fl_slot_first)).getChildAt(0));
        final Activity client = DispatchJobsTest.follow(form, ClientDetailAct2.class);
        until(() -> "¥0.00".equals(((TextView) client.findViewById(2131298677)).getText().toString()));
        // The store's first row is expected to be the carried-over deposit, now in state "4".
        assertEquals("4", post("/deposit/list", new JSONObject()).getJSONArray("rows").getJSONObject(0).getString("depositBillState"));

        Finger.tap(client.findViewById(2131297382)); // 定金余额: his deposits with something left
        // The tap on the raw-id view must start DepositListAct for follow to build it.
        final Activity list = DispatchJobsTest.follow(client, DepositListAct.class);
        until(SignedInStore::tasksSettled);
        // The list hides itself and shows the empty layout: neither the voided nor the
        // carried-over deposit has anything left to list.
        assertTrue("no rows, the empty state", !list.findViewById(R.id.listview).isShown() && list.findViewById(R.id.layout_listnull).isShown());
        final Activity pay = Robolectric.buildActivity(SelectDepositAct.class, // a bill's 定金 payment for him
                navigate(a -> ActivityNavigator.openSelectDeposit(a, bill, null, "420.00", null))).setup().get();
        until(SignedInStore::tasksSettled);
        assertTrue("no deposit to pay with", !pay.findViewById(R.id.lv_deposit).isShown() && pay.findViewById(R.id.empty_view).isShown());
        // The latest toast is still the carry-over's own success message, so neither list raised
        // an error toast after it.
        assertEquals("neither list failed", "结转成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDepositReceivedOnTheClientsEarlierBillIsOfferedAtTheCheckoutOfHisNextBill() throws Exception {
        final BillDetailResult first = clientsBill();
        // The deposit is received on the first bill only; the checkout that follows is for another
        // bill.
        deposit(first, "100");
        JSONObject next = JSON.parseObject("{\"car\":{\"carNumber\":\"沪C22222\"},\"billServices\":[{\"name\":\"换机油\",\"price\":\"120\",\"num\":1}]}");
        next.put("client", JSON.toJSON(first.client)); // his other car, brought in while the first is in the shop
        // Saves the second bill and opens its checkout through the helper in
        // ReceptionBillJobsTest.
        final Activity checkout = ReceptionBillJobsTest.checkout(post("/bill/saveOrUpdateV7_1_0", next).getString("billId"));
        until(() -> checkout.findViewById(1) != null); // the pay types have answered

        // The deposit entry at checkout is found by its text among views that have no id.
        Finger.tap(withText(checkout.getWindow().getDecorView(), View.NO_ID, "定金  >"));
        final Activity deposits = DispatchJobsTest.follow(checkout, SelectDepositAct.class);
        until(SignedInStore::tasksSettled);
        // A visible list, rather than the empty view, is the first sign that the earlier bill's
        // deposit is offered.
        assertTrue("his deposit is listed", deposits.findViewById(R.id.lv_deposit).isShown());
        final View row = DispatchJobsTest.row((ListView) deposits.findViewById(R.id.lv_deposit), 0);
        // Usage and amount are joined with one space: the usage sent by deposit() and 100 with two
        // decimals.
        assertEquals("工单预收 ¥100.00", ((TextView) row.findViewById(R.id.tv_usage)).getText() + " " + ((TextView) row.findViewById(R.id.tv_amount)).getText());
    }

    @Test
    public void aDepositPastItsValidDayIsShownExpiredAtCheckoutWithNoAmountToPay() throws Exception {
        JSONObject client = post("/client/addV9_1_0", JSON.parseObject("{\"clientName\":\"王五\",\"clientPhone\":\"13900000001\"}"));
        JSONObject open = JSON.parseObject("{\"car\":{\"carNumber\":\"沪C11111\"},\"billServices\":[{\"name\":\"换机油\",\"price\":\"120\",\"num\":1}]}");
        // The bill is saved with a service line, so its checkout has something to pay.
        String billId = post("/bill/saveOrUpdateV7_1_0", open.fluentPut("client", client)).getString("billId");
        java.util.Calendar yesterday = java.util.Calendar.getInstance();
        // Calendar.add rolls month and year over, so yesterday is right on the first of a month as
        // well.
        yesterday.add(java.util.Calendar.DAY_OF_MONTH, -1);
        JSONObject d = JSON.parseObject("{\"usage\":\"工单预收\",\"payType\":\"0\",\"price\":\"100\"}").fluentPut("billId", billId).fluentPut("clientId", client.getString("clientId"));
        // A valid time of yesterday at 23:59:59 makes the deposit expired as soon as today begins.
        post("/deposit/add", d.fluentPut("validTime", new java.text.SimpleDateFormat("yyyy-MM-dd").format(yesterday.getTime()) + " 23:59:59")); // valid through yesterday
        final Activity checkout = ReceptionBillJobsTest.checkout(billId);
        until(() -> checkout.findViewById(1) != null); // the pay types have answered

        Finger.tap(withText(checkout.getWindow().getDecorView(), View.NO_ID, "定金  >"));
        final Activity deposits = DispatchJobsTest.follow(checkout, SelectDepositAct.class);
        until(SignedInStore::tasksSettled);
        final View row = DispatchJobsTest.row((ListView) deposits.findViewById(R.id.lv_deposit), 0);
        // The expired mark is found in the row by its id and text, and must be visible.
        assertTrue("已过期 is shown", withText(row, R.id.tv_expired, "已过期").isShown());
        // With the deposit expired, the row offers no amount field to fill in.
        assertTrue("no amount to type", !row.findViewById(R.id.et_amount).isShown());
    }

    @Test
    public void aDepositPartlyRefundedPaysABillWithNoMoreThanIsLeftOnIt() throws Exception {
        final BillDetailResult first = clientsBill();
        String held = deposit(first, "300").getString("depositBillId");
        // 300 received, 100 refunded: 200 remains on the deposit.
        post("/deposit/returnDeposit", JSON.parseObject("{\"returnAmount\":\"100\",\"payType\":\"0\"}").fluentPut("depositBillId", held));
        // The bill's 400 is more than is left, so the amount filled in is capped by the balance,
        // not by the bill.
        JSONObject next = JSON.parseObject("{\"car\":{\"carNumber\":\"沪C22222\"},\"billServices\":[{\"name\":\"换机油\",\"price\":\"400\",\"num\":1}]}");
        final Activity checkout = ReceptionBillJobsTest.checkout(post("/bill/saveOrUpdateV7_1_0", next.fluentPut("client", JSON.toJSON(first.client))).getString("billId"));
        until(() -> checkout.findViewById(1) != null); // the pay types have answered
        Finger.tap(withText(checkout.getWindow().getDecorView(), View.NO_ID, "定金  >"));
        final Activity pay = DispatchJobsTest.follow(checkout, SelectDepositAct.class);
        until(SignedInStore::tasksSettled);
        final ListView rows = pay.findViewById(R.id.lv_deposit);
        Finger.tap(DispatchJobsTest.row(rows, 0).findViewById(R.id.view_item_deposit)); // picks it: 200 is filled in
        // Picking the row fills in 200.00, the balance left, rather than the 300 received or the
        // bill's 400; the row is fetched again on each poll.
        until(() -> "200.00".equals(((EditText) DispatchJobsTest.row(rows, 0).findViewById(R.id.et_amount)).getText().toString()));
        EditText amount = DispatchJobsTest.row(rows, 0).findViewById(R.id.et_amount);
        // The field is tapped before its text is set, as a user would focus it.
        Finger.tap(amount);
        amount.setText("250"); // above the 200 left on it, below the 300 it was
        Finger.tap(pay.findViewById(R.id.btn_confirm));
        // Confirming 250 against 200 left is refused with a toast.
        assertEquals("当前输入金额大于定金余额", ShadowToast.getTextOfLatestToast());
        // The picker stays open, so the refused amount is not applied to the bill.
        assertTrue("stays open", !pay.isFinishing());
    }
}
