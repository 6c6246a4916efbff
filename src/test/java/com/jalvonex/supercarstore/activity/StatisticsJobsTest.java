/*
 * Robolectric tests that seed data for a signed-in store through ApiClient posts, then open the
 * statistics screens and compare the figures they show with sums worked out from that data. Each
 * test gets a SignedInStore started before it and stopped after it. Most tests go from a board to
 * its detail screens by tapping and following the started intent, using row, follow, navigate and
 * withText from sibling test classes. Local helpers make and check API calls (post, answer), poll
 * the main looper (until), drive picker screens (picked), read the trend chart's tooltip from a
 * drawn canvas (trendPoint), and check on-screen layout (label, top, shown).
 */
package com.jalvonex.supercarstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.rightslide.CommonSelectPayTypeAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectRevenueItemRightPopupWindow;
import com.jalvonex.supercarstore.model.base.ResponseResult;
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

import java.util.concurrent.Callable;

import app.net.ApiClient;

/** Area M: the business statistics and other income/expense records, summed over what the store holds. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsJobsTest {
    /**
     * The signed-in store for the running test. Tests also use its server backend to plant a
     * coupon directly, use its user's company id, and call addOilFilter to add stock goods.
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
     * Sends the JSON body through ApiClient in the Robolectric application and reads the reply
     * into a ResponseResult<Object>. The anonymous TypeToken subclass keeps the generic type for
     * Gson. The call returns the result directly, so the test carries on only once the server has
     * answered. Used for calls whose payload the test ignores.
     */
    static void post(String path, String body) {
        ResponseResult<Object> r = ApiClient.post(RuntimeEnvironment.getApplication(), path, JSON.parseObject(body),
                new TypeToken<ResponseResult<Object>>() {
                }.getType());
        // A null reply fails with the path alone. A reply that arrives but is not a success also
        // shows the server's msg.
        assertTrue(path + (r == null ? "" : " " + r.msg), r != null && r.success);
    }

    /**
     * Polls done until it returns true, failing with "timed out" once 60 seconds have passed. The
     * condition is checked first, so one that is already true returns without idling. Each round
     * runs the main looper's due tasks, which lets posted callbacks update views, then sleeps 20
     * ms so background work can get ahead.
     */
    static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Same call as post, but the reply is typed as JSONObject and its resultObject is returned.
     * Tests use it to read ids such as billId or serviceId from a save. A failure names only the
     * path.
     */
    static JSONObject answer(String path, String body) {
        ResponseResult<JSONObject> r = ApiClient.post(RuntimeEnvironment.getApplication(), path, JSON.parseObject(body),
                new TypeToken<ResponseResult<JSONObject>>() {
                }.getType());
        assertTrue(path, r != null && r.success);
        return r.resultObject;
    }

    /**
     * Drives a picker screen that a tap on from has just started. It consumes that started intent,
     * so calling it without a fresh start hands a null intent to buildActivity. It then taps the
     * rowId view in the picker's first list row, taps confirmId unless it is 0, and delivers the
     * picker's result intent back to from as RESULT_OK. For example, the pay-type picker needs
     * confirm_button, while the revenue subtype picker passes 0 because a row tap is enough there.
     */
    static Activity picked(Activity from, Class<? extends Activity> picker, int listId, int rowId, int confirmId) throws Exception {
        Intent pick = shadowOf(from).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(picker, pick).setup().get();
        final ListView list = screen.findViewById(listId);
        Finger.tap(WorkbenchTileScreensTest.row(list, 0).findViewById(rowId));
        if (confirmId != 0) {
            Finger.tap(screen.findViewById(confirmId));
        }
        // receiveResult calls from's onActivityResult with whatever the picker set, so the
        // caller's fields update as they would after a real return.
        shadowOf(from).receiveResult(pick, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        return screen;
    }

    @Test
    public void anExpenseRecordedByHandIsSummedIntoTheDaysExpenses() throws Exception {
        // The subtype is created first, so the classify picker has a row to pick.
        post("/revenue/saveRevenueSubtype", "{\"revenueType\":\"OUTCOME\",\"revenueSubtypeName\":\"房租\"}");
        // openEditRevenue needs an activity to start from, so a bare Activity serves as the
        // caller. The edit screen is then built from the intent it started.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openEditRevenue(caller, null);
        final Activity edit = Robolectric.buildActivity(EditRevenueAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // The expense choice is tapped before the amount and classify are filled in.
        Finger.tap(edit.findViewById(R.id.ll_expense));
        ((EditText) edit.findViewById(R.id.et_amount)).setText("30");
        Finger.tap(edit.findViewById(R.id.ll_classify));
        // The first row of the subtype list is the only subtype saved, so the classify field then
        // reads that name.
        picked(edit, SelectRevenueItemRightPopupWindow.class, R.id.listView, R.id.ll_root, 0);
        Finger.tap(edit.findViewById(R.id.ll_pay_type));
        picked(edit, CommonSelectPayTypeAct.class, R.id.listView_list, R.id.relativeLayout_item_activity_coupon, R.id.confirm_button);
        assertEquals("房租", shown(edit, R.id.tv_classify));
        // The tap on tv_slot_layout saves the record. Waiting for the screen to finish stands for
        // the save having gone through.
        Finger.tap(edit.findViewById(R.id.tv_slot_layout));
        until(edit::isFinishing);

        // Reads the day's totals straight from the API, which gives amounts with two decimals: the
        // one expense of 30 is "30.00" and no income is "0.00".
        JSONObject day = answer("/incomeAndExpense/mainBoard", "{}");
        assertEquals("30.00", day.getString("expenseTotal"));
        assertEquals("0.00", day.getString("incomeTotal"));

        // the 记一笔 board lists it by its 分类, and its detail names the 分类 and who wrote it down
        Activity board = Robolectric.buildActivity(RevenueMainBoardAct.class).setup().get();
        // The board's list is a PullToRefreshListView. Its getRefreshableView is the ListView that
        // row reads.
        View row = DispatchJobsTest.row(((com.jalvonex.supercarstore.view.PullToRefreshListView) board.findViewById(R.id.lv)).getRefreshableView(), 0);
        // An expense row shows its amount with a minus sign: 30 spent reads "-30".
        assertEquals("房租 -30", ((TextView) row.findViewById(R.id.tv_other)).getText() + " " + ((TextView) row.findViewById(R.id.tv_amount)).getText());
        Finger.tap(row.findViewById(R.id.ll_root));
        final Activity record = DispatchJobsTest.follow(board, OtherIncomeOrExpensesDetailAct.class);
        // The detail fills its fields after it loads, so the test waits for the creator text
        // before comparing.
        until(() -> shown(record, R.id.creator_view).length() > 0);
        assertEquals("房租 张三", shown(record, R.id.from_revenue_view) + " " + shown(record, R.id.creator_view));
    }

    @Test
    public void aRecordPaidWithTheStoresOwnPayTypeOpensForEditWithItAndOnceChangedToCashIsCountedInCash() throws Exception {
        // The custom pay type is added first, then its id is read from the first entry of
        // customPayTypes, which is the only one added.
        post("/customPayType/add", "{\"name\":\"挂账月结\"}");
        String typeId = answer("/bill/listCouponAndPayTypeV7_4_0", "{}").getJSONArray("customPayTypes").getJSONObject(0).getString("customPayTypeId");
        String rent = answer("/revenue/saveRevenueSubtype", "{\"revenueType\":\"OUTCOME\",\"revenueSubtypeName\":\"房租\"}").getString("revenueSubtypeId");
        // The record is saved with payType "53" together with the customPayTypeId just read, so it
        // opens for edit showing that pay type's name.
        post("/revenue/saveRevenue", "{\"revenueType\":\"1\",\"amount\":\"30\",\"payType\":\"53\",\"customPayTypeId\":\"" + typeId + "\",\"revenueSubtype\":\"" + rent + "\"}");
        final Activity board = Robolectric.buildActivity(RevenueMainBoardAct.class).setup().get();
        Finger.tap(DispatchJobsTest.row(((com.jalvonex.supercarstore.view.PullToRefreshListView) board.findViewById(R.id.lv)).getRefreshableView(), 0).findViewById(R.id.ll_root));
        final Activity record = DispatchJobsTest.follow(board, OtherIncomeOrExpensesDetailAct.class);
        // Waiting for tasksSettled as well means no background load is still pending when the more
        // menu is opened.
        until(() -> shown(record, R.id.creator_view).length() > 0 && SignedInStore.tasksSettled());
        Finger.tap(record.findViewById(R.id.fl_slot_first)); // 更多
        // The more menu opens as a popup window. clickText looks for the "编辑" entry in its content
        // view and reports whether it found one.
        assertTrue(MemberCardJobsTest.clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "编辑"));
        final Activity edit = DispatchJobsTest.follow(record, EditRevenueAct.class);
        assertEquals("挂账月结", shown(edit, R.id.tv_pay_type));
        Finger.tap(edit.findViewById(R.id.ll_pay_type));
        // The first row of the pay-type picker is the one that then reads "现金" on the edit screen.
        picked(edit, CommonSelectPayTypeAct.class, R.id.listView_list, R.id.relativeLayout_item_activity_coupon, R.id.confirm_button);
        assertEquals("现金", shown(edit, R.id.tv_pay_type));
        // withText picks the tv_slot_layout whose text is "保存" among the views in the decor view.
        Finger.tap(DispatchJobsTest.withText(edit.getWindow().getDecorView(), R.id.tv_slot_layout, "保存"));
        until(edit::isFinishing);

        // navigate returns the intent that openStatisticBalance starts. Start and end are both the
        // first ten characters of the formatted current time, so the balance covers one day.
        final Activity balance = Robolectric.buildActivity(StatisticBalanceAct.class, DispatchJobsTest.navigate(a -> {
            String day = app.util3.DateUtil.formatSecond(System.currentTimeMillis()).substring(0, 10);
            ActivityNavigator.openStatisticBalance(a, day, day);
        })).setup().get();
        final android.view.ViewGroup types = balance.findViewById(R.id.ll_normal_pay_type);
        until(() -> types.getChildCount() > 0 && SignedInStore.tasksSettled());
        // After the edit, the 30 spent counts under cash. With nothing taken in, that row reads
        // "¥-30".
        assertEquals("现金 ¥-30", ((TextView) types.getChildAt(0).findViewById(R.id.tv_type)).getText() + " "
                + ((TextView) types.getChildAt(0).findViewById(R.id.tv_money)).getText());
        assertTrue("no longer under the store's own pay type", !CarJobsTest.texts(balance).contains("挂账月结"));
    }

    @Test
    public void theOtherIncomeBoardSumsItsRecordsListedUnderTheirDayAndASubtypePickedNarrowsBoth() throws Exception {
        // A settled bill of 120 paid 100 is added, so the board can show that bills are kept out
        // of the other-income sums.
        post("/bill/saveAndCheck", "{\"car\":{\"carNumber\":\"沪D13579\"},\"paid\":\"100\",\"billServices\":"
                + "[{\"name\":\"换机油\",\"serviceItem\":{\"name\":\"换机油\"},\"price\":\"120\",\"num\":1}]}");
        String rent = answer("/revenue/saveRevenueSubtype", "{\"revenueType\":\"OUTCOME\",\"revenueSubtypeName\":\"房租\"}").getString("revenueSubtypeId");
        String interest = answer("/revenue/saveRevenueSubtype", "{\"revenueType\":\"INCOME\",\"revenueSubtypeName\":\"利息\"}").getString("revenueSubtypeId");
        // Saved with revenueType "1" the 30 lists as -30 under rent. Saved with "0" the 50 lists
        // as 50 under interest.
        post("/revenue/saveRevenue", "{\"revenueType\":\"1\",\"amount\":\"30\",\"payType\":\"0\",\"revenueSubtype\":\"" + rent + "\"}");
        post("/revenue/saveRevenue", "{\"revenueType\":\"0\",\"amount\":\"50\",\"payType\":\"0\",\"revenueSubtype\":\"" + interest + "\"}");
        final Activity board = Robolectric.buildActivity(RevenueMainBoardAct.class).setup().get();
        ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) board.findViewById(R.id.lv)).getRefreshableView();
        // Row 0 is the income of 50 and row 1 is the expense of 30.
        assertEquals("利息 50", ((TextView) DispatchJobsTest.row(rows, 0).findViewById(R.id.tv_other)).getText() + " "
                + ((TextView) DispatchJobsTest.row(rows, 0).findViewById(R.id.tv_amount)).getText());
        assertEquals("房租 -30", ((TextView) DispatchJobsTest.row(rows, 1).findViewById(R.id.tv_other)).getText() + " "
                + ((TextView) DispatchJobsTest.row(rows, 1).findViewById(R.id.tv_amount)).getText());
        // Both records share the day, so only the first row shows the day header.
        assertEquals("the day heads its first row alone", View.GONE, DispatchJobsTest.row(rows, 1).findViewById(R.id.ll_time).getVisibility());
        // Balance = income − expense = 50 − 30 = 20. The bill's money is not part of it.
        until(() -> "20".equals(shown(board, R.id.tv_balance)));
        assertEquals("50 30", shown(board, R.id.tv_income) + " " + shown(board, R.id.tv_expense)); // the bill's 100 is no record

        // The "全部" title opens a popup of subtypes. Picking "房租" narrows both the list and the
        // totals.
        Finger.tap(DispatchJobsTest.withText(board.getWindow().getDecorView(), R.id.txt_title, "全部"));
        assertTrue(MemberCardJobsTest.clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "房租"));
        // The wait lasts until the balance is -30 and the adapter holds its headers and footers
        // plus exactly one data row.
        until(() -> "-30".equals(shown(board, R.id.tv_balance)) && rows.getAdapter().getCount() == rows.getHeaderViewsCount() + rows.getFooterViewsCount() + 1);
        // With only rent shown, income drops to 0 and expense stays at 30.
        assertEquals("0 30", shown(board, R.id.tv_income) + " " + shown(board, R.id.tv_expense));
        assertEquals("房租", ((TextView) DispatchJobsTest.row(rows, 0).findViewById(R.id.tv_other)).getText().toString());
    }

    @Test
    public void theBoardsReceivablesListTheBillsStillOwedWithTheirCar() throws Exception {
        // A bill priced 70 and paid 50 leaves 20 owed, which the receivables row shows as
        // "¥20.00".
        post("/bill/saveAndCheck", "{\"car\":{\"carNumber\":\"沪H97531\"},\"paid\":\"50\",\"billServices\":"
                + "[{\"name\":\"补胎\",\"serviceItem\":{\"name\":\"补胎\"},\"price\":\"70\",\"num\":1}]}");
        final Activity board = Robolectric.buildActivity(StatisticsMainBoardAct.class).setup().get();
        // The receivable figure loads after the board opens, so the test waits for it before
        // tapping.
        until(() -> shown(board, R.id.fragment_statistics_main_receivable_text).length() > 0);
        // the owed amount lies in the 应收单据 block, so a tap on it opens the bills behind it
        Finger.tap(board.findViewById(R.id.fragment_statistics_main_receivable_text));
        // Built from the intent the board started on the tap, so the list opens with the board's
        // own arguments.
        Activity owed = Robolectric.buildActivity(ListReceivableBillsAct.class, shadowOf(board).getNextStartedActivity()).setup().get();
        final ListView bills = ((com.jalvonex.supercarstore.view.PullToRefreshListView) owed.findViewById(R.id.lv_content)).getRefreshableView();
        View row = WorkbenchTileScreensTest.row(bills, 0);
        assertEquals("沪H97531", ((TextView) row.findViewById(R.id.tv_place)).getText().toString());
        assertEquals("¥20.00", ((TextView) row.findViewById(R.id.tv_receive)).getText().toString());
    }

    @Test
    public void aReceivableRowNamesTheStoredCarsModelAndTheBillsServiceCategory() throws Exception {
        // The car is stored with a model description, and the service is linked to the new
        // category through firstCategoryId. The receivables row can then show both the model and
        // the category name.
        post("/car/addV9_1_0", "{\"carNumber\":\"沪H97532\",\"modelDetail\":{\"description\":\"大众 朗逸\"}}");
        post("/serviceCategory/saveOrUpdate", "{\"name\":\"轮胎\"}");
        // listAll returns an array. Element 0 is the only category saved.
        String tyres = EmployeeRoleJobsTest.list("/serviceCategory/listAll", new JSONObject()).getJSONObject(0).getString("categoryId");
        String patch = answer("/service/add", "{\"name\":\"补胎\",\"price\":\"70\",\"isActive\":true,\"firstCategoryId\":\"" + tyres + "\"}").getString("serviceId");
        post("/bill/saveAndCheck", "{\"car\":{\"carNumber\":\"沪H97532\"},\"paid\":\"50\",\"billServices\":[{\"serviceId\":\"" + patch
                + "\",\"price\":\"70\",\"num\":1}]}");
        final Activity board = Robolectric.buildActivity(StatisticsMainBoardAct.class).setup().get();
        until(() -> shown(board, R.id.fragment_statistics_main_receivable_text).length() > 0);
        Finger.tap(board.findViewById(R.id.fragment_statistics_main_receivable_text));
        Activity owed = Robolectric.buildActivity(ListReceivableBillsAct.class, shadowOf(board).getNextStartedActivity()).setup().get();
        View row = WorkbenchTileScreensTest.row(((com.jalvonex.supercarstore.view.PullToRefreshListView) owed.findViewById(R.id.lv_content)).getRefreshableView(), 0);
        assertEquals("大众 朗逸 轮胎", ((TextView) row.findViewById(R.id.tv_car_model)).getText() + " " + ((TextView) row.findViewById(R.id.tv_category)).getText());
    }

    @Test
    public void theBalanceByPayTypeIsWhatEachTookLessWhatItPaidOut() throws Exception {
        // Bill of 100 paid in full with payType "0", and an expense of 30 also with payType "0".
        // The balance lists that pay type as "现金" and shows 100 − 30 = 70.
        post("/bill/saveAndCheck", "{\"car\":{\"carNumber\":\"沪J24680\"},\"paid\":\"100\",\"billServices\":"
                + "[{\"name\":\"换机油\",\"serviceItem\":{\"name\":\"换机油\"},\"price\":\"100\",\"num\":1}]}");
        post("/revenue/saveRevenue", "{\"revenueType\":\"1\",\"amount\":\"30\",\"payType\":\"0\"}");
        final Activity board = Robolectric.buildActivity(StatisticsMainBoardAct.class).setup().get();
        until(() -> shown(board, R.id.fragment_statistics_main_balance_text).length() > 0);
        // On the board, the tap on fragment_statistics_main_stock_detail is what starts
        // StatisticBalanceAct.
        Finger.tap(board.findViewById(R.id.fragment_statistics_main_stock_detail));
        final Activity balance = Robolectric.buildActivity(StatisticBalanceAct.class, shadowOf(board).getNextStartedActivity()).setup().get();
        final android.view.ViewGroup types = balance.findViewById(R.id.ll_normal_pay_type);
        until(() -> types.getChildCount() > 0);
        // Only one pay type is used, so the total equals its row: ¥70.
        assertEquals("¥70", shown(balance, R.id.tv_total));
        assertEquals("现金", ((TextView) types.getChildAt(0).findViewById(R.id.tv_type)).getText().toString());
        assertEquals("¥70", ((TextView) types.getChildAt(0).findViewById(R.id.tv_money)).getText().toString());
    }

    @Test
    public void theBalanceOfOnePayTypeOpensWhatThatPayTypeTookAndPaidOut() throws Exception {
        post("/bill/saveAndCheck", "{\"car\":{\"carNumber\":\"沪J24681\"},\"paid\":\"100\",\"billServices\":"
                + "[{\"name\":\"换机油\",\"serviceItem\":{\"name\":\"换机油\"},\"price\":\"100\",\"num\":1}]}");
        post("/revenue/saveRevenue", "{\"revenueType\":\"1\",\"amount\":\"30\",\"payType\":\"0\"}");
        // The 40 goes in under payType "1", which gives the balance a second row. That is why the
        // wait below is for more than one child.
        post("/revenue/saveRevenue", "{\"revenueType\":\"INCOME\",\"amount\":\"40\",\"payType\":\"1\"}");
        final Activity balance = Robolectric.buildActivity(StatisticBalanceAct.class, DispatchJobsTest.navigate(a -> {
            String day = app.util3.DateUtil.formatSecond(System.currentTimeMillis()).substring(0, 10);
            ActivityNavigator.openStatisticBalance(a, day, day);
        })).setup().get();
        final android.view.ViewGroup types = balance.findViewById(R.id.ll_normal_pay_type);
        until(() -> types.getChildCount() > 1);
        assertEquals("现金", ((TextView) types.getChildAt(0).findViewById(R.id.tv_type)).getText().toString());
        // Tapping the cash row opens that pay type's own detail.
        Finger.tap(types.getChildAt(0));
        final Activity cash = DispatchJobsTest.follow(balance, StatisticBalanceDetailAct.class);
        until(() -> shown(cash, R.id.tvIncomeTotal).length() > 0);
        // Cash detail: 100 taken in, 30 paid out, balance 70. The 40 saved under the other pay
        // type is not counted.
        assertEquals("70 100 30", shown(cash, R.id.tvBalance) + " " + shown(cash, R.id.tvIncomeTotal) + " " + shown(cash, R.id.tvExpenseTotal));
    }

    @Test
    public void theBalanceOfAStoresOwnPayTypeOpensTheBillsItPaidWithTheirCar() throws Exception {
        // Here the bill is saved first and then checked, with billCheckDetails paying the whole 95
        // through the custom pay type.
        post("/customPayType/add", "{\"name\":\"挂账月结\"}");
        String typeId = answer("/bill/listCouponAndPayTypeV7_4_0", "{}").getJSONArray("customPayTypes").getJSONObject(0).getString("customPayTypeId");
        post("/car/addV9_1_0", "{\"carNumber\":\"沪J24682\",\"modelDetail\":{\"description\":\"大众 朗逸\"}}");
        String billId = answer("/bill/saveOrUpdateV7_1_0", "{\"car\":{\"carNumber\":\"沪J24682\"},\"billServices\":"
                + "[{\"name\":\"换机油\",\"serviceItem\":{\"name\":\"换机油\"},\"price\":\"95\",\"num\":1}]}").getString("billId");
        post("/bill/checkV6_3_0", "{\"billId\":\"" + billId + "\",\"billCheckDetails\":[{\"price\":\"95\",\"payType\":\"53\",\"customPayTypeId\":\"" + typeId + "\"}]}");
        final Activity balance = Robolectric.buildActivity(StatisticBalanceAct.class, DispatchJobsTest.navigate(a -> {
            String day = app.util3.DateUtil.formatSecond(System.currentTimeMillis()).substring(0, 10);
            ActivityNavigator.openStatisticBalance(a, day, day);
        })).setup().get();
        // The custom pay type's row is found by its text "挂账月结". Its tap opens FreeAccountAct with
        // the bills paid that way.
        Finger.tap(DispatchJobsTest.withText(balance.getWindow().getDecorView(), R.id.tv_type, "挂账月结"));
        Activity bills = DispatchJobsTest.follow(balance, FreeAccountAct.class);
        View row = DispatchJobsTest.row(((com.jalvonex.supercarstore.view.PullToRefreshListView) bills.findViewById(R.id.listView)).getRefreshableView(), 0);
        assertEquals("沪J24682 大众 朗逸", ((TextView) row.findViewById(R.id.licenseTv)).getText() + " " + ((TextView) row.findViewById(R.id.carStyleTv)).getText());
    }

    @Test
    public void performanceListsTheMonthsSettledTurnoverOfTheStaffWhoOpenedTheBills() throws Exception {
        // A settled bill of 80 opened by the signed-in user. The performance list then names that
        // user with "¥80.00".
        post("/bill/saveAndCheck", "{\"car\":{\"carNumber\":\"沪G86420\"},\"paid\":\"80\",\"billServices\":"
                + "[{\"name\":\"洗车\",\"serviceItem\":{\"name\":\"洗车\"},\"price\":\"80\",\"num\":1}]}");
        Activity performance = Robolectric.buildActivity(PerformanceManageAct.class).setup().get();
        final ListView staff = performance.findViewById(R.id.lv_performance);
        View row = WorkbenchTileScreensTest.row(staff, 0);
        assertEquals("张三", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("¥80.00", ((TextView) row.findViewById(R.id.tv_number)).getText().toString());
        // The month back and month forward controls sit at the same window top, that is, on one
        // row.
        assertEquals(top(performance.findViewById(R.id.ll_month_decre)), top(performance.findViewById(R.id.ll_month_add)));
    }

    @Test
    public void aStaffMembersPerformanceOpensHisBillsAndEachBillsLines() throws Exception {
        post("/car/addV9_1_0", "{\"carNumber\":\"沪G86420\",\"modelDetail\":{\"description\":\"大众 朗逸\"}}");
        post("/bill/saveAndCheck", "{\"car\":{\"carNumber\":\"沪G86420\"},\"paid\":\"80\",\"billServices\":"
                + "[{\"name\":\"洗车\",\"serviceItem\":{\"name\":\"洗车\"},\"price\":\"80\",\"num\":1}]}");
        Activity performance = Robolectric.buildActivity(PerformanceManageAct.class).setup().get();
        // Tapping the first staff row opens that person's bills. Tapping a bill row then opens its
        // lines.
        Finger.tap(DispatchJobsTest.row((ListView) performance.findViewById(R.id.lv_performance), 0));
        Activity his = DispatchJobsTest.follow(performance, PersonalPerformanceManageAct.class);
        View bill = DispatchJobsTest.row(((com.jalvonex.supercarstore.view.PullToRefreshListView) his.findViewById(R.id.listview)).getRefreshableView(), 0);
        assertEquals("沪G86420 大众 朗逸", ((TextView) bill.findViewById(R.id.textview_car_number_item_personal_performance)).getText() + " "
                + ((TextView) bill.findViewById(R.id.textview_car_type_mode_item_personal_performance)).getText());
        Finger.tap(bill);
        Activity detail = DispatchJobsTest.follow(his, PersonalPerformanceDetailAct.class);
        final android.view.ViewGroup lines = detail.findViewById(R.id.payTypeZero_container);
        // The bill has a single service, so exactly one line is expected in payTypeZero_container.
        until(() -> lines.getChildCount() == 1);
        assertTrue(lines.isShown());
        assertEquals("洗车 ¥80.00", ((TextView) lines.getChildAt(0).findViewById(R.id.item_name)).getText() + " "
                + ((TextView) lines.getChildAt(0).findViewById(R.id.item_desc)).getText());
    }

    @Test
    public void aStaffMemberStepsBackToAMonthWithoutBillsAndForwardToHisBillsAgain() throws Exception {
        post("/bill/saveAndCheck", "{\"car\":{\"carNumber\":\"沪G86420\"},\"paid\":\"80\",\"billServices\":"
                + "[{\"name\":\"洗车\",\"serviceItem\":{\"name\":\"洗车\"},\"price\":\"80\",\"num\":1}]}");
        Activity performance = Robolectric.buildActivity(PerformanceManageAct.class).setup().get();
        Finger.tap(DispatchJobsTest.row((ListView) performance.findViewById(R.id.lv_performance), 0));
        Activity his = DispatchJobsTest.follow(performance, PersonalPerformanceManageAct.class);
        ListView bills = ((com.jalvonex.supercarstore.view.PullToRefreshListView) his.findViewById(R.id.listview)).getRefreshableView();
        DispatchJobsTest.row(bills, 0);
        // Steps back to the previous month, which has no bills, then waits for background work to
        // settle and the loading view to hide.
        Finger.tap(his.findViewById(R.id.linear_prev_month));
        until(() -> SignedInStore.tasksSettled() && !his.findViewById(R.id.layout_loading).isShown());
        // Forward again to the current month. The wait below lasts until the list holds at least
        // one data row besides its headers and footers.
        Finger.tap(his.findViewById(R.id.linearlayout_next_month)); // the month header stays in sight
        until(() -> bills.getAdapter().getCount() > bills.getHeaderViewsCount() + bills.getFooterViewsCount());
        assertEquals("沪G86420", ((TextView) DispatchJobsTest.row(bills, 0)
                .findViewById(R.id.textview_car_number_item_personal_performance)).getText().toString());
    }

    /** A purchase of four at 80 from the supplier 华东配件, taken into stock; its id. */
    static String purchaseTakenIn() {
        // A supplier, then a purchase of 4 of goods "g1" at 80, which comes to 4 × 80 = 320.
        // inventoryIn takes it into stock, and the payable figure tests later expect 320.
        String supplierId = answer("/supplier/add", "{\"supplierName\":\"华东配件\"}").getString("supplierId");
        String id = answer("/purchase/add", "{\"supplierId\":\"" + supplierId
                + "\",\"purchaseBillGoods\":[{\"goodsId\":\"g1\",\"num\":4,\"price\":\"80\"}]}").getString("purchaseBillId");
        post("/purchase/inventoryIn", "{\"purchaseBillId\":\"" + id + "\"}");
        return id;
    }

    @Test
    public void theCardBillsConsumeTabListsTheBillPaidWithACardWithItsCardHolderAndTime() throws Exception {
        // A card opened with 200 pays the whole 120 bill through cardId and memberCardPrice "120".
        String cardId = answer("/member/addMemberCardV5_6_0", "{\"firstCharge\":\"200\",\"payType\":\"0\",\"cardHolder\":{\"clientName\":\"王五\",\"clientPhone\":\"13700137001\"}}")
                .getJSONObject("memberCardInfo").getString("cardId");
        String billId = DispatchJobsTest.openBill("沪A12345", "换机油").getString("billId"); // 120
        post("/bill/checkV6_3_0", "{\"billId\":\"" + billId + "\",\"cardId\":\"" + cardId + "\",\"memberCardPrice\":\"120\"}");
        Activity board = Robolectric.buildActivity(StatisticsMainBoardAct.class).setup().get();
        Finger.tap(board.findViewById(R.id.fragment_statistics_main_member_service));
        final Activity bills = DispatchJobsTest.follow(board, MemberCardBillListAct.class);
        // The consume tab's count reads "1" once the one card payment has loaded.
        until(() -> "1".equals(shown(bills, R.id.tv_consume_tab_label_count)) && SignedInStore.tasksSettled());
        Finger.tap(bills.findViewById(R.id.ll_consume_tab));
        // Finds the view of type whose text is "消费" and climbs two parents to reach its row.
        View spend = (View) WorkbenchTileScreensTest.shown(bills, R.id.type, "消费").getParent().getParent();
        // The expected time is today's first ten characters with "-" turned into ".". The shown
        // time keeps only what precedes its first space.
        assertEquals("王五 ¥120 " + app.util3.DateUtil.formatSecond(System.currentTimeMillis()).substring(0, 10).replace("-", "."),
                ((TextView) spend.findViewById(R.id.tv_user_name)).getText() + " " + ((TextView) spend.findViewById(R.id.currentAmount)).getText() + " "
                + ((TextView) spend.findViewById(R.id.consumeTime)).getText().toString().replaceAll(" .*", ""));
    }

    @Test
    public void theBoardsPayablesListEachPurchaseTakenInAndNotPaid() throws Exception {
        purchaseTakenIn();
        final Activity board = Robolectric.buildActivity(StatisticsMainBoardAct.class).setup().get();
        // 4 × 80 = 320 taken in and not yet paid.
        until(() -> "320".equals(shown(board, R.id.fragment_statistics_main_payable_text)));
        // The tap on fragment_statistics_main_order is what opens ListPayableBillsAct.
        Finger.tap(board.findViewById(R.id.fragment_statistics_main_order));
        Activity owed = Robolectric.buildActivity(ListPayableBillsAct.class, shadowOf(board).getNextStartedActivity()).setup().get();
        final ListView bills = ((com.jalvonex.supercarstore.view.PullToRefreshListView) owed.findViewById(R.id.ptlv_list)).getRefreshableView();
        View row = WorkbenchTileScreensTest.row(bills, 0);
        assertEquals("华东配件", ((TextView) row.findViewById(R.id.tv_supplier_name)).getText().toString());
        assertEquals("¥320.00", ((TextView) row.findViewById(R.id.tv_receive_price)).getText().toString());
    }

    @Test
    public void aSupplierPaidIsAPurchaseExpenseWhoseRecordOpensThePaymentAndItsPurchase() throws Exception {
        String purchaseId = purchaseTakenIn();
        // Paying all 320 moves it from payable (now "0") into the day's expense (now "320").
        post("/purchase/pay", "{\"purchaseBillId\":\"" + purchaseId + "\",\"purchaseCheckDetails\":[{\"price\":\"320\",\"payType\":\"0\"}]}");
        final Activity board = Robolectric.buildActivity(StatisticsMainBoardAct.class).setup().get();
        until(() -> "320".equals(shown(board, R.id.fragment_statistics_main_expense_text)));
        assertEquals("0", shown(board, R.id.fragment_statistics_main_payable_text));
        Finger.tap(board.findViewById(R.id.fragment_statistics_main_expense));
        final Activity analysis = DispatchJobsTest.follow(board, ExpenditureAnalysisAct.class);
        final android.view.ViewGroup types = analysis.findViewById(R.id.income_type_container);
        until(() -> types.getChildCount() > 0);
        // The purchase payment is the first expense category, named "采购付款".
        assertEquals("采购付款", ((TextView) types.getChildAt(0).findViewById(R.id.super_name)).getText().toString());
        Finger.tap(types.getChildAt(0));

        final Activity records = DispatchJobsTest.follow(analysis, InventoryPurchaseAct.class);
        final ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) records.findViewById(R.id.lv_account_record)).getRefreshableView();
        View row = WorkbenchTileScreensTest.row(rows, 0);
        assertEquals("¥320", ((TextView) row.findViewById(R.id.tv_paid)).getText().toString());
        Finger.tap(row);
        final Activity payment = DispatchJobsTest.follow(records, PaymentDetailAct.class);
        until(() -> "华东配件".contentEquals(((TextView) payment.findViewById(R.id.tv_supplier)).getText()));
        // Looks in the payment's goods container for a tv_code that reads "CG" followed by the
        // purchase id.
        DispatchJobsTest.withText(payment.findViewById(R.id.ll_goods_container), R.id.tv_code, "CG" + purchaseId);
    }

    @Test
    public void aBackDatedRecordAndACardsMoneyGivenBackReadOnTheirDayInTheExpenseAnalysisAndItsTrend() throws Exception {
        // Both days are ISO dates, and each record is stamped at 00:00:00 on its day.
        String today = java.time.LocalDate.now().toString(), yesterday = java.time.LocalDate.now().minusDays(1).toString();
        post("/revenue/saveRevenue", "{\"revenueType\":\"1\",\"amount\":\"30\",\"payType\":\"0\",\"revenueDate\":\"" + yesterday + " 00:00:00\"}");
        post("/revenue/saveRevenue", "{\"revenueType\":\"1\",\"amount\":\"12\",\"payType\":\"0\",\"revenueDate\":\"" + today + " 00:00:00\"}");
        String cardId = answer("/member/addMemberCardV5_6_0", "{\"firstCharge\":\"100\",\"paid\":\"100\",\"payType\":\"0\","
                + "\"cardHolder\":{\"clientName\":\"王五\",\"clientPhone\":\"13700137002\"}}").getJSONObject("memberCardInfo").getString("cardId");
        // Taking 50 off the card as a refund, with 50 given back, counts as an expense today, so
        // today's expense is 12 + 50 = 62.
        post("/member/changeMemberCardBalance", "{\"cardId\":\"" + cardId + "\",\"reduceAmount\":\"50\",\"isRefund\":true,\"returnAmount\":\"50\",\"payType\":\"0\"}");
        final Activity board = Robolectric.buildActivity(StatisticsMainBoardAct.class).setup().get();
        // The first pass checks today (62). The previous arrow on the board then moves to
        // yesterday (30). Each pass opens a fresh analysis from the board, which stays built.
        for (String day : new String[]{"62", "30"}) { // today: 12 written down and the 50 the card gave back; yesterday: the 30 dated back
            until(() -> day.equals(shown(board, R.id.fragment_statistics_main_expense_text)));
            Finger.tap(board.findViewById(R.id.fragment_statistics_main_expense));
            final Activity analysis = DispatchJobsTest.follow(board, ExpenditureAnalysisAct.class);
            // Waits for both the total and a printed trend point, because the chart prints its
            // tooltip only once drawn with data.
            until(() -> day.equals(shown(analysis, R.id.tv_income_total)) && trendPoint(analysis, R.id.income_line_chart).length() > 0);
            assertEquals("the trend's point of the day", day, trendPoint(analysis, R.id.income_line_chart));
            Finger.tap(board.findViewById(R.id.fragment_statistics_previous));
        }
    }

    @Test
    public void aTapOnAnotherDaysPointOfTheExpenseTrendPrintsThatDaysAmount() throws Exception {
        java.time.LocalDate today = java.time.LocalDate.now();
        // Picks a day in the same month: yesterday, unless today is the 1st, in which case
        // tomorrow. On the 1st, for example, the 2nd is used.
        java.time.LocalDate other = today.getDayOfMonth() > 1 ? today.minusDays(1) : today.plusDays(1); // a day of the same month
        post("/revenue/saveRevenue", "{\"revenueType\":\"1\",\"amount\":\"30\",\"payType\":\"0\",\"revenueDate\":\"" + other + " 00:00:00\"}");
        post("/revenue/saveRevenue", "{\"revenueType\":\"1\",\"amount\":\"12\",\"payType\":\"0\",\"revenueDate\":\"" + today + " 00:00:00\"}");
        final Activity board = Robolectric.buildActivity(StatisticsMainBoardAct.class).setup().get();
        until(() -> "12".equals(shown(board, R.id.fragment_statistics_main_expense_text)));
        Finger.tap(board.findViewById(R.id.fragment_statistics_main_expense));
        final Activity analysis = DispatchJobsTest.follow(board, ExpenditureAnalysisAct.class);
        // The tooltip starts on today's point, 12.
        until(() -> "12".equals(trendPoint(analysis, R.id.income_line_chart)));

        // the finger goes on the trend's highest point, where the line draws the other day's 30
        View chart = analysis.findViewById(R.id.income_line_chart);
        // Draws the chart into a bitmap canvas so that ShadowCanvas records every line it paints.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(chart.getWidth(), chart.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        org.robolectric.shadows.ShadowCanvas drawn = shadowOf(canvas);
        int trendColor = analysis.getResources().getColor(R.color.dark_orange);
        float x = 0, y = Float.MAX_VALUE;
        // Among the lines painted in dark_orange, keeps the one reaching highest, which is the
        // smallest y. With 30 above 12, that is the other day's point.
        for (int i = 0; i < drawn.getLinePaintHistoryCount(); i++) {
            org.robolectric.shadows.ShadowCanvas.LinePaintHistoryEvent line = drawn.getDrawnLine(i);
            if (line.paint.getColor() == trendColor && Math.min(line.startY, line.stopY) < y) {
                // Takes x from whichever end is higher. For a segment from y = 200 to y = 80, x
                // comes from the end at 80.
                x = line.startY < line.stopY ? line.startX : line.stopX;
                y = Math.min(line.startY, line.stopY);
            }
        }
        // Scrolls the chart so that the point is on screen, then reads the chart's window offset
        // to turn chart coordinates into window coordinates for the touch.
        chart.requestRectangleOnScreen(new android.graphics.Rect((int) x - 1, (int) y - 1, (int) x + 1, (int) y + 1), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        chart.getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        // Sends a DOWN and, 50 ms later, an UP at the same spot through the root view, as a finger
        // tap would arrive.
        chart.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
        chart.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the tapped point's amount", "30", trendPoint(analysis, R.id.income_line_chart));
    }

    /** The value that the trend chart prints over its picked point: the day (or month) shown. */
    static String trendPoint(Activity analysis, int id) {
        // Draws the chart into a fresh canvas and returns the first text it painted in white,
        // taken here to be the tooltip. If none was painted it returns "", which the until calls
        // treat as not drawn yet.
        View chart = analysis.findViewById(id);
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(chart.getWidth(), chart.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        org.robolectric.shadows.ShadowCanvas drawn = shadowOf(canvas);
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            if (drawn.getDrawnTextEvent(i).paint.getColor() == android.graphics.Color.WHITE) { // the tooltip's text
                return drawn.getDrawnTextEvent(i).text;
            }
        }
        return "";
    }

    @Test
    public void turnoverDrillsFromAServiceCategoryThroughItsSubCategoryAndServiceToTheBillsThatSoldIt() throws Exception {
        // Category "保养" with sub-category "换油". The 300 service sits in both, while the 50 wash
        // has no category. Each is sold on its own settled bill.
        post("/serviceCategory/saveOrUpdate", "{\"name\":\"保养\",\"subCategories\":[{\"name\":\"换油\"}]}");
        JSONObject care = EmployeeRoleJobsTest.list("/serviceCategory/listAll", new JSONObject()).getJSONObject(0);
        String oilId = answer("/service/add", "{\"name\":\"全合成换油\",\"price\":\"300\",\"isActive\":true,\"firstCategoryId\":\""
                + care.getString("categoryId") + "\",\"secondCategoryId\":\"" + care.getJSONArray("subCategories").getJSONObject(0).getString("categoryId")
                + "\"}").getString("serviceId");
        String washId = answer("/service/add", "{\"name\":\"洗车\",\"price\":\"50\",\"isActive\":true}").getString("serviceId");
        post("/bill/saveAndCheck", "{\"car\":{\"carNumber\":\"沪F11223\"},\"paid\":\"300\",\"billServices\":[{\"serviceId\":\"" + oilId
                + "\",\"price\":\"300\",\"num\":1}]}");
        post("/bill/saveAndCheck", "{\"car\":{\"carNumber\":\"沪F44556\"},\"paid\":\"50\",\"billServices\":[{\"serviceId\":\"" + washId
                + "\",\"price\":\"50\",\"num\":1}]}");
        final Activity board = Robolectric.buildActivity(StatisticsMainBoardAct.class).setup().get();
        DispatchJobsTest.until(() -> shown(board, R.id.fragment_statistics_main_output_value).length() > 0);
        Finger.tap(board.findViewById(R.id.fragment_statistics_main_sale_detail));
        Activity analysis = DispatchJobsTest.follow(board, OutputValueAnalysisAct.class);
        final android.view.ViewGroup services = analysis.findViewById(R.id.serviceLayout);
        DispatchJobsTest.until(() -> services.getChildCount() > 0);
        // The service total counts both bills, 300 + 50 = 350. Only the categorised service gets a
        // category row.
        assertEquals("¥350", shown(analysis, R.id.serviceTitleTotalView));
        assertEquals("only the categorised service has a row", 1, services.getChildCount());
        View category = services.getChildAt(0);
        assertEquals("保养 ¥300 1次", ((TextView) category.findViewById(R.id.typeNameView)).getText() + " "
                + ((TextView) category.findViewById(R.id.totalView)).getText() + " " + ((TextView) category.findViewById(R.id.countView)).getText());
        Finger.tap(category);

        Activity subs = DispatchJobsTest.follow(analysis, OutputValueNextLevelCategoryDetailListAct.class);
        View sub = DispatchJobsTest.row((ListView) subs.findViewById(R.id.lv_category_detail), 0);
        assertEquals("换油", ((TextView) sub.findViewById(R.id.tv_name)).getText().toString());
        Finger.tap(sub.findViewById(R.id.ll_root));
        Activity items = DispatchJobsTest.follow(subs, ListGoodsOrServiceStatisticsBySecondCategoryAct.class);
        View item = DispatchJobsTest.row((ListView) items.findViewById(R.id.lv_content), 0);
        assertEquals("全合成换油", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
        Finger.tap(item.findViewById(R.id.ll_root));

        Activity detail = DispatchJobsTest.follow(items, OutputValueDetailAct.class);
        final ListView bills = ((com.jalvonex.supercarstore.view.PullToRefreshListView) detail.findViewById(R.id.lv_content)).getRefreshableView();
        View bill = DispatchJobsTest.row(bills, 0);
        // A positive height means the row was laid out, not merely present in the adapter.
        assertTrue(bill.getHeight() > 0);
        assertEquals("沪F11223 ¥300", ((TextView) bill.findViewById(R.id.tv_key)).getText() + " " + ((TextView) bill.findViewById(R.id.tv_amount)).getText());
        // Data rows = adapter count − headers − footers. Only the 300 bill sold the service.
        assertEquals("only the bill that sold it", 1, bills.getAdapter().getCount() - bills.getHeaderViewsCount() - bills.getFooterViewsCount());
    }

    @Test
    public void theTurnoverTrendShowsEachDaysSettledBillsOnItsPoint() throws Exception {
        post("/bill/saveAndCheck", "{\"car\":{\"carNumber\":\"沪F11223\"},\"paid\":\"300\",\"billServices\":"
                + "[{\"name\":\"换机油\",\"serviceItem\":{\"name\":\"换机油\"},\"price\":\"300\",\"num\":1}]}");
        post("/bill/saveAndCheck", "{\"car\":{\"carNumber\":\"沪F44556\"},\"paid\":\"50\",\"billServices\":"
                + "[{\"name\":\"洗车\",\"serviceItem\":{\"name\":\"洗车\"},\"price\":\"50\",\"num\":1}]}");
        final Activity board = Robolectric.buildActivity(StatisticsMainBoardAct.class).setup().get();
        // The first pass checks today, where the two bills give 300 + 50 = 350. The previous arrow
        // then moves to yesterday, which has none.
        for (String day : new String[]{"350", "0"}) { // today: the two bills settled; yesterday: none
            until(() -> day.equals(shown(board, R.id.fragment_statistics_main_output_value)));
            Finger.tap(board.findViewById(R.id.fragment_statistics_main_sale_detail));
            final Activity analysis = DispatchJobsTest.follow(board, OutputValueAnalysisAct.class);
            until(() -> day.equals(shown(analysis, R.id.totalOutputValueView)) && trendPoint(analysis, R.id.lineChartView).length() > 0);
            assertEquals("the trend's point of the day", day, trendPoint(analysis, R.id.lineChartView));
            Finger.tap(board.findViewById(R.id.fragment_statistics_previous));
        }
    }

    /**
     * Reads a view's text as a String. The id must name a TextView, or the cast fails.
     */
    static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theBoardShowsTodaysTurnoverIncomeExpenseAndWhatIsStillOwed() throws Exception {
        // Bill of 120 paid 100, so receivable is 20. An expense of 30 makes the balance 100 − 30 =
        // 70.
        post("/bill/saveAndCheck", "{\"car\":{\"carNumber\":\"沪D13579\"},\"paid\":\"100\",\"billServices\":"
                + "[{\"name\":\"换机油\",\"serviceItem\":{\"name\":\"换机油\"},\"price\":\"120\",\"num\":1}]}");
        post("/revenue/saveRevenue", "{\"revenueType\":\"1\",\"amount\":\"30\",\"payType\":\"0\"}");
        // 5 机滤 bought in at 12.5 each, 2 of them picked out (领料出库): a cost of 25, the 5 bought in none
        String filter = store.addOilFilter(null).goodsId;
        post("/purchase/inventoryIn", "{\"purchaseBillId\":\"" + answer("/purchase/add", "{\"purchaseType\":\"1\",\"purchaseBillGoods\":[{\"goodsId\":\""
                + filter + "\",\"num\":5,\"price\":\"12.5\"}]}").getString("purchaseBillId") + "\"}");
        post("/inventoryOut/add", "{\"pickingBillGoods\":[{\"goodsId\":\"" + filter + "\",\"num\":2}]}");

        final Activity board = Robolectric.buildActivity(StatisticsMainBoardAct.class).setup().get();
        until(() -> shown(board, R.id.fragment_statistics_main_output_value).length() > 0);
        // Turnover is the bill's 120. Income is the 100 actually paid.
        assertEquals("120", shown(board, R.id.fragment_statistics_main_output_value));
        assertEquals("100", shown(board, R.id.fragment_statistics_main_income_text));
        assertEquals("30", shown(board, R.id.fragment_statistics_main_expense_text));
        assertEquals("70", shown(board, R.id.fragment_statistics_main_balance_text));
        assertEquals("20", shown(board, R.id.fragment_statistics_main_receivable_text));
        // each figure reads beside the word that says what it is
        assertEquals("营业额", label(board, R.id.fragment_statistics_main_output_value));
        assertEquals("出库成本 25", label(board, R.id.fragment_statistics_main_inventory_cost) + " " + shown(board, R.id.fragment_statistics_main_inventory_cost));
        assertEquals("毛利 95", label(board, R.id.fragment_statistics_main_gross_profit) + " " + shown(board, R.id.fragment_statistics_main_gross_profit));
        assertEquals("应收", label(board, R.id.fragment_statistics_main_receivable_text));

        // previous, the date, next and the calendar share one row: tomorrow is refused, the calendar opens
        // its month between its arrows, and the arrow turns the month
        assertEquals(top(board.findViewById(R.id.fragment_statistics_previous)), top(board.findViewById(R.id.fragment_statistics_calendar)));
        // The board is on today, so a step forward is refused with a toast.
        Finger.tap(board.findViewById(R.id.fragment_statistics_next));
        assertEquals("不能查看还没到的日期", ShadowToast.getTextOfLatestToast());
        Finger.tap(board.findViewById(R.id.fragment_statistics_calendar));
        Dialog calendar = ShadowDialog.getLatestDialog();
        TextView month = calendar.findViewById(R.id.year_month);
        String now = month.getText().toString();
        // Both month arrows sit on one row in the calendar dialog. A tap on last_month changes the
        // month text.
        assertEquals(top(calendar.findViewById(R.id.last_month)), top(calendar.findViewById(R.id.next_month)));
        Finger.tap(calendar.findViewById(R.id.last_month));
        assertNotEquals(now, month.getText().toString());
    }

    @Test
    public void theBoardSaysHowMuchOfTheTurnoverACouponPaid() throws Exception {
        String clientId = answer("/client/addV9_1_0", "{\"clientName\":\"王五\",\"clientPhone\":\"13700137001\"}").getString("clientId");
        // The coupon is written straight into the backend under the store's company, tied to the
        // client and worth 20. It is then spent on that client's bill.
        String couponId = store.server.backend.fromOutside(store.user.curCompany.companyId, "clientCoupon", "clientCouponId",
                JSON.parseObject("{\"couponName\":\"保养抵用券\",\"token\":\"20\"}").fluentPut("clientId", clientId)).getString("clientCouponId");
        String billId = answer("/bill/saveOrUpdateV7_1_0", "{\"car\":{\"carNumber\":\"沪D24680\"},\"client\":{\"clientId\":\"" + clientId
                + "\"},\"billServices\":[{\"name\":\"换机油\",\"serviceItem\":{\"name\":\"换机油\"},\"price\":\"120\",\"num\":1}]}").getString("billId");
        post("/bill/checkV6_3_0", "{\"billId\":\"" + billId + "\",\"clientCouponId\":\"" + couponId + "\",\"billCheckDetails\":[{\"price\":\"120\",\"payType\":\"0\"}]}");

        final Activity board = Robolectric.buildActivity(StatisticsMainBoardAct.class).setup().get();
        until(() -> shown(board, R.id.fragment_statistics_main_output_value).length() > 0);
        assertEquals("120", shown(board, R.id.fragment_statistics_main_output_value));
        TextView coupon = board.findViewById(R.id.fragment_statistics_main_coupon_text);
        assertTrue(coupon.isShown() && coupon.getHeight() > 0);
        // The coupon line holds its label, two spaces and the amount.
        assertEquals("含券抵扣(元)  20", coupon.getText().toString());
    }

    @Test
    public void theOtherIndicatorsShowWhatTheCardsHoldAndWhatTheyTookInToday() throws Exception {
        // a card opened with 1000 and 100 given, then 100 taken off: it holds 1000 and took in 1100 today
        String clientId = answer("/client/addV9_1_0", "{\"clientName\":\"王五\",\"clientPhone\":\"13700137000\"}").getString("clientId");
        String cardId = answer("/member/addMemberCardV5_6_0", "{\"firstCharge\":\"1000\",\"firstGift\":\"100\",\"payType\":\"0\","
                + "\"cardHolder\":{\"clientId\":\"" + clientId + "\"}}").getJSONObject("memberCardInfo").getString("cardId");
        post("/member/changeMemberCardBalance", "{\"cardId\":\"" + cardId + "\",\"reduceAmount\":\"100\"}");
        Activity chain = Robolectric.buildActivity(ChainControlMainBoardAct.class).setup().get();
        // The chain board's first row opens the turnover analysis. Its "其他指标" button leads on to
        // WorkBenchOperationIndexAct.
        Finger.tap(DispatchJobsTest.row((ListView) chain.findViewById(R.id.list_view_2), 0).findViewById(R.id.ll_root));
        Activity output = DispatchJobsTest.follow(chain, OutputValueAnalysisAct.class);
        Finger.tap(DispatchJobsTest.withText(output.getWindow().getDecorView(), R.id.btn_common_operate, "其他指标"));
        final Activity board = DispatchJobsTest.follow(output, WorkBenchOperationIndexAct.class);
        until(() -> shown(board, R.id.tv_memberTotalAmount).length() > 0);
        assertEquals("¥1000 ¥1100", shown(board, R.id.tv_memberTotalAmount) + " " + shown(board, R.id.tv_memberIncreasedAmount));
    }

    /**
     * Treats child 0 of the value's parent as its label. It asserts that both share one window
     * top, are shown, have width and fit horizontally inside the root view, then returns the label
     * text.
     */
    static String label(Activity activity, int id) {
        View value = activity.findViewById(id);
        TextView word = (TextView) ((android.view.ViewGroup) value.getParent()).getChildAt(0);
        assertEquals(top(word), top(value));
        for (View shown : new View[]{word, value}) {
            int[] at = new int[2];
            shown.getLocationInWindow(at);
            assertTrue("on the screen: " + shown, shown.isShown() && shown.getWidth() > 0 && at[0] >= 0
                    && at[0] + shown.getWidth() <= shown.getRootView().getWidth());
        }
        return word.getText().toString();
    }

    /**
     * The view's top in window coordinates. Tests compare two of these to check that views share a
     * row.
     */
    static int top(View shown) {
        int[] at = new int[2];
        shown.getLocationInWindow(at);
        return at[1];
    }

    @Test
    public void aQuickBillsMemberPriceSavingIsItsWholeBillDiscountTakenOffTheTurnover() throws Exception {
        // 洗车开单 at the member price: 洗车 listed at 50, paid 40, the checkout's 整单折扣 10
        post("/bill/saveAndCheck", "{\"car\":{\"carNumber\":\"沪E35791\"},\"billServices\":[{\"name\":\"洗车\",\"serviceItem\":{\"name\":\"洗车\"},"
                + "\"price\":\"50\",\"memberPrice\":\"40\",\"num\":1}],\"originalTotal\":\"50\",\"discountAmount\":\"10\",\"paid\":\"40\","
                + "\"checkInfo\":{\"billCheckDetails\":[{\"price\":\"40\",\"payType\":\"0\"}]}}");
        final Activity board = Robolectric.buildActivity(StatisticsMainBoardAct.class).setup().get();
        // Waiting for tasksSettled too keeps a late load from changing the figures after they are
        // read.
        until(() -> shown(board, R.id.fragment_statistics_main_output_value).length() > 0 && SignedInStore.tasksSettled());
        assertEquals("营业额 40 收入 40 应收 0", "营业额 " + shown(board, R.id.fragment_statistics_main_output_value) + " 收入 "
                + shown(board, R.id.fragment_statistics_main_income_text) + " 应收 " + shown(board, R.id.fragment_statistics_main_receivable_text));
        Finger.tap(board.findViewById(R.id.fragment_statistics_main_sale_detail));
        final Activity analysis = DispatchJobsTest.follow(board, OutputValueAnalysisAct.class);
        until(() -> shown(analysis, R.id.totalOutputValueView).length() > 0 && SignedInStore.tasksSettled());
        // 50 in services, no goods, less the 10 whole-bill discount: 50 + 0 − 10 = 40.
        assertEquals("¥50 整单折扣 10 40", shown(analysis, R.id.serviceTitleTotalView) + " " + shown(analysis, R.id.discountAmountView) + " "
                + shown(analysis, R.id.totalOutputValueView)); // 营业额 = 服务营业额合计 + 商品营业额合计 - 整单折扣
    }

    @Test
    public void aBillsLinesInTheStaffPerformanceIncludeThePartsItsServiceUsed() throws Exception {
        // 换机油 at 100 with its part 机油, 2 at 35.5: the bill comes to 171
        post("/bill/saveAndCheck", "{\"car\":{\"carNumber\":\"沪G97531\"},\"paid\":\"171\",\"billServices\":[{\"name\":\"换机油\",\"serviceItem\":"
                + "{\"name\":\"换机油\"},\"price\":\"100\",\"num\":1,\"billGoods\":[{\"goodsName\":\"机油\",\"price\":\"35.5\",\"num\":2}]}]}");
        Activity performance = Robolectric.buildActivity(PerformanceManageAct.class).setup().get();
        Finger.tap(DispatchJobsTest.row((ListView) performance.findViewById(R.id.lv_performance), 0));
        Activity his = DispatchJobsTest.follow(performance, PersonalPerformanceManageAct.class);
        Finger.tap(DispatchJobsTest.row(((com.jalvonex.supercarstore.view.PullToRefreshListView) his.findViewById(R.id.listview)).getRefreshableView(), 0));
        Activity detail = DispatchJobsTest.follow(his, PersonalPerformanceDetailAct.class);
        final android.view.ViewGroup lines = detail.findViewById(R.id.payTypeZero_container);
        until(() -> lines.getChildCount() > 0 && SignedInStore.tasksSettled());
        StringBuilder shownLines = new StringBuilder();
        for (int i = 0; i < lines.getChildCount(); i++) {
            shownLines.append(((TextView) lines.getChildAt(i).findViewById(R.id.item_name)).getText()).append(" ")
                    .append(((TextView) lines.getChildAt(i).findViewById(R.id.item_desc)).getText()).append(";");
        }
        // The part is listed as its own line under the service: 2 × 35.5 = 71.00.
        assertEquals("换机油 ¥100.00;机油 ¥71.00;", shownLines.toString());
    }

    @Test
    public void theGrossProfitIsTheTurnoverLessWhatACouponPaidAndTheCostOfGoodsPickedAsItsTipSays() throws Exception {
        // 2 机滤 bought in at 12.5 picked out: a cost of 25; a bill of 120 of which a coupon paid 20
        String filter = store.addOilFilter(null).goodsId;
        post("/purchase/inventoryIn", "{\"purchaseBillId\":\"" + answer("/purchase/add", "{\"purchaseType\":\"1\",\"purchaseBillGoods\":[{\"goodsId\":\""
                + filter + "\",\"num\":5,\"price\":\"12.5\"}]}").getString("purchaseBillId") + "\"}");
        post("/inventoryOut/add", "{\"pickingBillGoods\":[{\"goodsId\":\"" + filter + "\",\"num\":2}]}");
        String clientId = answer("/client/addV9_1_0", "{\"clientName\":\"王五\",\"clientPhone\":\"13700137003\"}").getString("clientId");
        String couponId = store.server.backend.fromOutside(store.user.curCompany.companyId, "clientCoupon", "clientCouponId",
                JSON.parseObject("{\"couponName\":\"保养抵用券\",\"token\":\"20\"}").fluentPut("clientId", clientId)).getString("clientCouponId");
        String billId = answer("/bill/saveOrUpdateV7_1_0", "{\"car\":{\"carNumber\":\"沪D97531\"},\"client\":{\"clientId\":\"" + clientId
                + "\"},\"billServices\":[{\"name\":\"换机油\",\"serviceItem\":{\"name\":\"换机油\"},\"price\":\"120\",\"num\":1}]}").getString("billId");
        post("/bill/checkV6_3_0", "{\"billId\":\"" + billId + "\",\"clientCouponId\":\"" + couponId + "\",\"billCheckDetails\":[{\"price\":\"120\",\"payType\":\"0\"}]}");

        final Activity board = Robolectric.buildActivity(StatisticsMainBoardAct.class).setup().get();
        until(() -> shown(board, R.id.fragment_statistics_main_output_value).length() > 0 && SignedInStore.tasksSettled());
        // The tip layout opens a popup whose pop_tips_text states the gross profit formula.
        Finger.tap(board.findViewById(R.id.fragment_statistics_main_gross_profit_tip_layout));
        assertEquals("毛利 = 营业额 - 券抵扣金额 - 出库成本", ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_tips_text)).getText().toString());
        // 120 − 20 − 25 = 75, following the formula in the tip.
        assertEquals("营业额 120 含券抵扣(元)  20 出库成本 25 毛利 75", "营业额 " + shown(board, R.id.fragment_statistics_main_output_value) + " "
                + shown(board, R.id.fragment_statistics_main_coupon_text) + " 出库成本 " + shown(board, R.id.fragment_statistics_main_inventory_cost)
                + " 毛利 " + shown(board, R.id.fragment_statistics_main_gross_profit));
    }
}
