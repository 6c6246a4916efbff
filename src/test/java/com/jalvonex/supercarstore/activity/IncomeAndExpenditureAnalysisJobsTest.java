/*
 * Checks the statistics board's income and expenditure analyses against a store that, before every
 * test, has one checked-out bill paying 60 for a single oil-change service. Each test adds further
 * records through API helpers taken from StatisticsJobsTest, opens the board, and taps the income
 * or expense entry. It then builds the analysis screen from the intent the tap started and waits
 * for its rows before reading names, percentages and amounts. Tapping a row leads to the list of
 * records behind it, which the test follows and checks in turn.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.StatisticsJobsTest.answer;
import static com.jalvonex.supercarstore.activity.StatisticsJobsTest.post;
import static com.jalvonex.supercarstore.activity.StatisticsJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Area M: the income and expenditure analyses break the day's money down by where it came from or went. */
@RunWith(RobolectricTestRunner.class)
public class IncomeAndExpenditureAnalysisJobsTest {
    /**
     * Started fresh in signIn and stopped in stop.
     */
    private SignedInStore store;

    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
        // Every test in the file starts with this 60 bill, so the income shares and bill counts
        // below include it.
        post("/bill/saveAndCheck", "{\"car\":{\"carNumber\":\"沪K11223\"},\"paid\":\"60\",\"billServices\":"
                + "[{\"name\":\"换机油\",\"serviceItem\":{\"name\":\"换机油\"},\"price\":\"60\",\"num\":1}]}");
    }

    @After
    public void stop() {
        store.stop();
    }

    /**
     * Reads the text of the view with the given id inside the row at that child index of a
     * laid-out container.
     */
    static String text(ViewGroup rows, int row, int id) {
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void incomeAnalysisSharesTheDaysIncomeBySourceAndOpensTheBillsBehindARow() throws Exception {
        // answer returns the response's result object, from which the new subtype's id is taken so
        // the income can be filed under it.
        String rent = answer("/revenue/saveRevenueSubtype", "{\"revenueType\":\"INCOME\",\"revenueSubtypeName\":\"租金\"}").getString("revenueSubtypeId");
        // revenueType "0" files income; with the 60 bill, total income is now 100.
        post("/revenue/saveRevenue", "{\"revenueType\":\"0\",\"amount\":\"40\",\"payType\":\"0\",\"revenueSubtype\":\"" + rent + "\"}");
        Activity board = Robolectric.buildActivity(StatisticsMainBoardAct.class).setup().get();
        Finger.tap(board.findViewById(R.id.fragment_statistics_main_member));
        Activity income = Robolectric.buildActivity(IncomeAnalysisAct.class, shadowOf(board).getNextStartedActivity()).setup().get();
        final ViewGroup rows = income.findViewById(R.id.income_layout);
        until(() -> rows.getChildCount() == 2);
        assertEquals("开单收入", text(rows, 0, R.id.name));
        // The bill income comes first: 60 of 100 is 60%.
        assertEquals("60%", text(rows, 0, R.id.percent_text));
        assertEquals("租金", text(rows, 1, R.id.name));
        // The rent subtype's 40 of 100 is 40%.
        assertEquals("40%", text(rows, 1, R.id.percent_text));
        Finger.tap(rows.getChildAt(0));
        Activity bills = DispatchJobsTest.follow(income, BusinessIncomeAct.class);
        // Row 0 of the bills list is the bill made in signIn; its plate and price are joined with
        // a space so one assertion checks both.
        android.view.View bill = DispatchJobsTest.row(((com.jalvonex.supercarstore.view.PullToRefreshListView) bills.findViewById(R.id.list_view)).getRefreshableView(), 0);
        assertEquals("沪K11223 ¥60", ((TextView) bill.findViewById(R.id.tv_right_title)).getText() + " " + ((TextView) bill.findViewById(R.id.tv_price)).getText());
    }

    @Test
    public void businessIncomeListsTheDaysBillsAloneEachWithItsServicesCategory() throws Exception {
        // A client and a 500 card top-up add income that must stay out of the bill income list.
        String clientId = answer("/client/addV9_1_0", "{\"clientName\":\"王五\",\"clientPhone\":\"13700137001\"}").getString("clientId");
        post("/member/addMemberCardV5_6_0", "{\"firstCharge\":\"500\",\"payType\":\"0\",\"cardHolder\":{\"clientName\":\"王五\",\"clientId\":\"" + clientId + "\"}}");
        post("/serviceCategory/saveOrUpdate", "{\"name\":\"轮胎\"}");
        // The category id is read from the first listed category, the only one created here.
        String tyres = EmployeeRoleJobsTest.list("/serviceCategory/listAll", new com.alibaba.fastjson.JSONObject()).getJSONObject(0).getString("categoryId");
        String patch = answer("/service/add", "{\"name\":\"补胎\",\"price\":\"70\",\"isActive\":true,\"firstCategoryId\":\"" + tyres + "\"}").getString("serviceId");
        // A second bill of 70 for a service in that category; bill income is now 60 + 70 = 130.
        post("/bill/saveAndCheck", "{\"car\":{\"carNumber\":\"沪H97532\"},\"paid\":\"70\",\"billServices\":[{\"serviceId\":\"" + patch + "\",\"price\":\"70\",\"num\":1}]}");
        Activity board = Robolectric.buildActivity(StatisticsMainBoardAct.class).setup().get();
        Finger.tap(board.findViewById(R.id.fragment_statistics_main_member));
        Activity income = Robolectric.buildActivity(IncomeAnalysisAct.class, shadowOf(board).getNextStartedActivity()).setup().get();
        final ViewGroup rows = income.findViewById(R.id.income_layout);
        // Two rows: bill income and the card's income.
        until(() -> rows.getChildCount() == 2);
        Finger.tap(DispatchJobsTest.withText(rows, R.id.name, "开单收入")); // 开单收入 ¥130, beside the card's ¥500
        Activity bills = DispatchJobsTest.follow(income, BusinessIncomeAct.class);
        android.widget.ListView list = ((com.jalvonex.supercarstore.view.PullToRefreshListView) bills.findViewById(R.id.list_view)).getRefreshableView();
        android.view.View bill = DispatchJobsTest.row(list, 0);
        // The count below is taken only after background tasks have settled.
        until(SignedInStore::tasksSettled);
        // Header and footer views are subtracted so only bill rows count: the 60 bill from signIn
        // and the 70 bill, not the 500 card.
        assertEquals("the two bills, not the card", 2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Row 0 is the 70 bill, showing its plate, price and its service's category.
        assertEquals("沪H97532 ¥70 轮胎", ((TextView) bill.findViewById(R.id.tv_right_title)).getText() + " " + ((TextView) bill.findViewById(R.id.tv_price)).getText()
                + " " + ((TextView) bill.findViewById(R.id.tv_service_category)).getText());
    }

    @Test
    public void expenditureAnalysisNamesAnExpenseByItsSubtypeAndOpensItsRecords() throws Exception {
        String rent = answer("/revenue/saveRevenueSubtype", "{\"revenueType\":\"OUTCOME\",\"revenueSubtypeName\":\"房租\"}").getString("revenueSubtypeId");
        // revenueType "1" files an expense; it is the only expense, so its row holds 100%.
        post("/revenue/saveRevenue", "{\"revenueType\":\"1\",\"amount\":\"30\",\"payType\":\"0\",\"revenueSubtype\":\"" + rent + "\"}");
        Activity board = Robolectric.buildActivity(StatisticsMainBoardAct.class).setup().get();
        Finger.tap(board.findViewById(R.id.fragment_statistics_main_expense));
        Activity expense = Robolectric.buildActivity(ExpenditureAnalysisAct.class, shadowOf(board).getNextStartedActivity()).setup().get();
        final ViewGroup rows = expense.findViewById(R.id.income_type_container);
        until(() -> rows.getChildCount() == 1);
        assertEquals("房租", text(rows, 0, R.id.super_name));
        assertEquals("100%", text(rows, 0, R.id.tv_percent));
        Finger.tap(rows.getChildAt(0));
        // The row's tap only records the next activity, so comparing its class name is enough
        // without building the records screen.
        assertEquals(OtherIncomeOrExpensesAct.class.getName(), shadowOf(expense).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anExpenseWrittenDownUnderASubtypeDeletedSinceIsStillNamedByItInTheExpenditureAnalysis() throws Exception {
        String rent = answer("/revenue/saveRevenueSubtype", "{\"revenueType\":\"OUTCOME\",\"revenueSubtypeName\":\"房租\"}").getString("revenueSubtypeId");
        post("/revenue/saveRevenue", "{\"revenueType\":\"1\",\"amount\":\"30\",\"payType\":\"0\",\"revenueSubtype\":\"" + rent + "\"}");
        // an income subtype too: the income page, which may not have its view yet when the list answers, is given rows, not its empty view
        post("/revenue/saveRevenueSubtype", "{\"revenueType\":\"INCOME\",\"revenueSubtypeName\":\"利息\"}");
        // The subtype list is opened through the app's navigator so it receives the extras that
        // navigation gives it.
        final Activity types = Robolectric.buildActivity(RevenueSubTypeListAct.class, DispatchJobsTest.navigate(ActivityNavigator::openRevenueSubTypeList)).setup().get();
        final android.widget.ListView list = types.findViewById(R.id.lv_list);
        // Waits for the rent subtype's row and for background loads to finish before the long
        // press.
        until(() -> ChainAndFinanceMoreJobsTest.listed(types.getWindow().getDecorView(), R.id.lv_list, R.id.tv_name, "房租") && SignedInStore.tasksSettled());
        // A long press on row 0 opens a menu dialog; delete is chosen there, confirmed with
        // tv_confirm, then confirmed again in a second dialog.
        Finger.longPress(MemberCardJobsTest.laidOut(list, 0));
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        org.junit.Assert.assertTrue(MemberCardJobsTest.clickText(menu.findViewById(R.id.lv_content), "删除"));
        Finger.tap(menu.findViewById(R.id.tv_confirm));
        Finger.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        // The list emptying after tasks settle confirms the subtype is gone.
        until(() -> SignedInStore.tasksSettled() && list.getChildCount() == 0);

        Activity board = Robolectric.buildActivity(StatisticsMainBoardAct.class).setup().get();
        Finger.tap(board.findViewById(R.id.fragment_statistics_main_expense));
        Activity expense = Robolectric.buildActivity(ExpenditureAnalysisAct.class, shadowOf(board).getNextStartedActivity()).setup().get();
        final ViewGroup rows = expense.findViewById(R.id.income_type_container);
        until(() -> rows.getChildCount() == 1);
        // The expense row still shows the deleted subtype's name with its 30.
        assertEquals("房租 30", text(rows, 0, R.id.super_name) + " " + text(rows, 0, R.id.tv_amount));
    }

    @Test
    public void moneyACardGaveBackIsAnAdjustmentExpenseWhoseRowOpensTheCardsRecord() throws Exception {
        String clientId = answer("/client/addV9_1_0", "{\"clientName\":\"王五\",\"clientPhone\":\"13700137002\"}").getString("clientId");
        String cardId = answer("/member/addMemberCardV5_6_0", "{\"firstCharge\":\"500\",\"payType\":\"0\",\"cardHolder\":{\"clientName\":\"王五\",\"clientId\":\""
                + clientId + "\"}}").getJSONObject("memberCardInfo").getString("cardId");
        // Takes 100 off the card as a refund and returns 80 in cash; only the 80 returned is
        // counted as the adjustment expense.
        post("/member/changeMemberCardBalance", "{\"cardId\":\"" + cardId + "\",\"reduceAmount\":\"100\",\"isRefund\":true,\"returnAmount\":\"80\",\"payType\":\"0\"}");
        Activity board = Robolectric.buildActivity(StatisticsMainBoardAct.class).setup().get();
        Finger.tap(board.findViewById(R.id.fragment_statistics_main_expense));
        Activity expense = Robolectric.buildActivity(ExpenditureAnalysisAct.class, shadowOf(board).getNextStartedActivity()).setup().get();
        final ViewGroup rows = expense.findViewById(R.id.income_type_container);
        until(() -> rows.getChildCount() == 1);
        // One row: 80 under the adjustment expense name, not the 100 taken off the balance.
        assertEquals("调账支出 80", text(rows, 0, R.id.super_name) + " " + text(rows, 0, R.id.tv_amount));
        Finger.tap(rows.getChildAt(0));
        Activity records = DispatchJobsTest.follow(expense, ListMoneyAdjustmentExpenseAct.class);
        android.view.View record = DispatchJobsTest.row(((com.jalvonex.supercarstore.view.PullToRefreshListView) records.findViewById(R.id.lv_purchase_bill)).getRefreshableView(), 0);
        // Row 0 of the adjustment records names the card holder and the 80 returned.
        assertEquals("王五 ¥80", ((TextView) record.findViewById(R.id.tv_holder_name)).getText() + " " + ((TextView) record.findViewById(R.id.tv_amount)).getText());
    }
}
