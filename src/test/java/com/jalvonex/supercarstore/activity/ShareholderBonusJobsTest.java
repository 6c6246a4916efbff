/*
 * Exercises shareholder and distributor bonus rules and dividend use under Robolectric against a
 * signed-in store. Two tests switch a bonus on at a rule screen, save, and read both rules back
 * through the API to check that only the matching one changed. Three tests start from
 * settledPartlyFromHisDividend, which creates a shareholder client, credits 100 to his dividend
 * account, and settles a 120 bill paying 40 from the dividend and the rest in cash. They then
 * check the settled bill and the remaining balance, the day's balance screen, a reverse settlement
 * that gives the dividend back, and the expense analysis. The last test drives UseBonusAct alone
 * against a deduction limit.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.follow;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.navigate;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.post;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.CheckBonus;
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

/** Area O: shareholder and distributor bonus rules and dividends. */
@RunWith(RobolectricTestRunner.class)
public class ShareholderBonusJobsTest {
    /**
     * Set before each test by signIn and stopped after it; the tests reach its backend and current
     * company through it.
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

    @Test
    public void turnsShareholderBonusOnAndSavesTheRule() throws Exception {
        final Activity rules = Robolectric.buildActivity(ShareHolderRuleSettingAct.class,
                navigate(ActivityNavigator::openShareHolderRuleSetting)).setup().get();
        final TextView state = rules.findViewById(R.id.tv_tip);
        // The tip text is the sign that the rule has loaded with bonus off. Tapping earlier could
        // act on a screen that has not loaded yet.
        until(() -> "已关闭股东分红，下线进店不再分红".equals(state.getText().toString()));
        // One tap on the bonus row flips it from off to on.
        Finger.tap(rules.findViewById(R.id.ll_bonus_settings));
        // The tap goes to the parent of the 保存 label with id text, not to the label itself.
        Finger.tap((View) withText(rules.getWindow().getDecorView(), R.id.text, "保存").getParent());
        // Saving finishes the screen, so the API query below runs only after the screen has
        // finished.
        until(rules::isFinishing);

        // The rule is read back from the server rather than from the screen.
        JSONObject rule = post("/shareholder/queryPartnerRuleSetting", new JSONObject());
        assertTrue(rule.getBooleanValue("isActiveBonus"));
    }

    @Test
    public void turnsDistributorBonusOnAndSavesItsOwnRule() throws Exception {
        final Activity rules = Robolectric.buildActivity(DistributorRuleSettingAct.class,
                navigate(ActivityNavigator::openDistributorRuleSetting)).setup().get();
        final TextView state = rules.findViewById(R.id.tv_bonus);
        until(() -> "已关闭渠道分红，下线进店不再分红".equals(state.getText().toString()));
        Finger.tap(rules.findViewById(R.id.ll_bonus));
        // On this screen the 保存 label has the id title_action_name, unlike the shareholder
        // screen's text.
        Finger.tap((View) withText(rules.getWindow().getDecorView(), R.id.title_action_name, "保存").getParent());
        until(rules::isFinishing);

        // The distributor rule is on while the shareholder rule is still off, so switching one
        // does not switch the other.
        assertTrue(post("/distributor/queryPartnerRuleSetting", new JSONObject()).getBooleanValue("isActiveBonus"));
        assertFalse(post("/shareholder/queryPartnerRuleSetting", new JSONObject()).getBooleanValue("isActiveBonus"));
    }

    @Test
    public void aShareholderPaysPartOfHisBillFromHisDividendAtCheckout() throws Exception {
        String billId = settledPartlyFromHisDividend();
        JSONObject settled = post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", billId));
        // Expected: paid 120.00, of which bonusAmount 40.00 came from the dividend, and a first
        // check line of 80.00, so 40 + 80 = 120.
        assertEquals("120.00 40.00 80.00", settled.getString("paid") + " " + settled.getString("bonusAmount") + " "
                + settled.getJSONArray("billCheckDetails").getJSONObject(0).getString("price"));
        // His balance is queried by the bill's clientId: 100 - 40 leaves 60.00.
        JSONObject left = post("/bill/listCouponAndPayTypeV7_4_0", new JSONObject().fluentPut("clientId", settled.getString("clientId")));
        assertEquals("60.00", left.getJSONObject("bonus").getString("bonusBalance"));

        // the day's balance (结余) holds the cash taken; his dividend spent moved no money
        String today = settled.getString("checkDate").substring(0, 10);
        Activity balance = Robolectric.buildActivity(StatisticBalanceAct.class, navigate(a -> ActivityNavigator.openStatisticBalance(a, today, today))).setup().get();
        android.view.ViewGroup types = balance.findViewById(R.id.ll_normal_pay_type);
        // Waits for the rows and for background tasks to settle, so the count is not read in the
        // middle of a load.
        until(() -> types.getChildCount() > 0 && SignedInStore.tasksSettled());
        // A single pay type row: the 40 taken from the dividend adds no row of its own.
        assertEquals(1, types.getChildCount());
        assertEquals("现金 ¥80", ((TextView) types.getChildAt(0).findViewById(R.id.tv_type)).getText() + " "
                + ((TextView) types.getChildAt(0).findViewById(R.id.tv_money)).getText());
    }

    @Test
    public void aBillPaidPartlyFromHisDividendSettledBackGivesHimHisDividendAgain() throws Exception {
        String billId = settledPartlyFromHisDividend();
        // Reverse settlement is switched on in the bill settings before the items screen is built.
        post("/systemSetting/saveOrUpdateBillSetting", JSON.parseObject("{\"billSettingModel\":{\"openReverseSettlement\":true}}"));
        // The detail JSON is round-tripped through toJSONString into BillDetailResult, because the
        // navigator method takes the typed model.
        BillDetailResult settled = JSON.parseObject(post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", billId)).toJSONString(), BillDetailResult.class);
        Activity items = Robolectric.buildActivity(ReceptionRecordDetailGoodsServiceListAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetailGoodsService(a, settled, true))).setup().get();
        // Waits for the action row and for background tasks before tapping 反结算.
        until(() -> items.findViewById(R.id.text_one_item) != null && SignedInStore.tasksSettled());
        Finger.tap(withText(items.getWindow().getDecorView(), R.id.text_one_item, "反结算"));
        // Confirms the dialog that the 反结算 tap raised.
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        // Robolectric does not launch the started activity, so the test takes its intent, builds
        // the reason screen from it, and later hands its result back with receiveResult.
        Intent ask = shadowOf(items).getNextStartedActivity();
        Activity reason = Robolectric.buildActivity(InputReverseSettlementReasonAct.class, ask).setup().get();
        ((EditText) reason.findViewById(R.id.et_reason)).setText("收错金额");
        // Taps the first child of fl_slot_first, which gives the reason screen the result intent
        // that is passed back next.
        Finger.tap(((ViewGroup) reason.findViewById(R.id.fl_slot_first)).getChildAt(0));
        shadowOf(items).receiveResult(ask, Activity.RESULT_OK, shadowOf(reason).getResultIntent());
        // Polls the server until the bill's state is 0, as the helper polls for 1 after settling.
        until(() -> "0".equals(post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", billId)).getString("state")));

        // the bill's 结账 again: his 分红抵扣 offers the whole 100 he had
        Activity checkout = ReceptionBillJobsTest.checkout(billId);
        // Waits for a view with the literal id 1, which the checkout screen must have created
        // before its rows can be found.
        until(() -> checkout.findViewById(1) != null);
        // The label is matched exactly, with its two spaces and the arrow.
        Finger.tap(withText(checkout.getWindow().getDecorView(), View.NO_ID, "分红抵扣  >"));
        Activity use = follow(checkout, UseBonusAct.class);
        // The full 100.00 is offered again, not the 60 that was left before the reverse
        // settlement.
        assertEquals("（¥100.00）", ((TextView) use.findViewById(R.id.bonusBalanceText)).getText().toString());
    }

    @Test
    public void theDividendWithdrawalsOfTheExpenseAnalysisListNoDividendSpentOnABill() throws Exception {
        settledPartlyFromHisDividend(); // 40 of his 100 spent on his bill
        // A separate record for the remaining 60, with the same name and phone as his account.
        store.server.backend.fromOutside(store.user.curCompany.companyId, "partnerAccountRecord", "partnerAccountRecordId", JSON.parseObject(
                "{\"recordType\":\"0\",\"operationType\":\"2\",\"price\":\"60.00\",\"name\":\"股东甲\",\"phone\":\"13000000009\"}")); // the 60 left, withdrawn at the web console

        Activity board = Robolectric.buildActivity(StatisticsMainBoardAct.class).setup().get();
        // Lets background tasks settle before the expense tile is tapped.
        until(SignedInStore::tasksSettled);
        Finger.tap(board.findViewById(R.id.fragment_statistics_main_expense)); // 支出
        Activity analysis = follow(board, ExpenditureAnalysisAct.class);
        final ViewGroup types = analysis.findViewById(R.id.income_type_container);
        until(() -> types.getChildCount() > 0 && SignedInStore.tasksSettled());
        // The total is 60, not 100: the 40 spent on his bill is not counted as a withdrawal.
        assertEquals("分红提现 60", ((TextView) types.getChildAt(0).findViewById(R.id.super_name)).getText() + " "
                + ((TextView) types.getChildAt(0).findViewById(R.id.tv_amount)).getText());
        Finger.tap(types.getChildAt(0));
        Activity list = follow(analysis, ListPartnerAccountRecordAct.class);
        android.widget.ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) list.findViewById(R.id.lv_account_record)).getRefreshableView();
        // Row lookup through DispatchJobsTest.row here, where the other tests use
        // WorkbenchTileScreensTest.row.
        View row = DispatchJobsTest.row(rows, 0);
        until(SignedInStore::tasksSettled);
        assertEquals("分红提现 ¥60", ((TextView) row.findViewById(R.id.tv_type)).getText() + " " + ((TextView) row.findViewById(R.id.tv_paid)).getText());
        // Data rows are counted as the adapter count less the header and footer views; 1 means
        // only the withdrawal is listed.
        assertEquals("the withdrawal alone, as 分红提现 reads", 1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
    }

    /** 股东甲, a shareholder, pays 40 of his bill of 120 from the 100 in his dividend account at its 结账, cash the rest; its billId. */
    private String settledPartlyFromHisDividend() throws Exception {
        // 股东甲, a shareholder, and 100 paid into his dividend account by the web console
        JSONObject holder = post("/client/addV9_1_0", JSON.parseObject("{\"clientName\":\"股东甲\",\"clientPhone\":\"13000000009\","
                + "\"partnerTypeOption\":{\"value\":\"0\",\"desc\":\"分红股东\"}}"));
        // partnerId ties the 100 to the client created above, by its clientId.
        store.server.backend.fromOutside(store.user.curCompany.companyId, "partnerAccountRecord", "partnerAccountRecordId", JSON.parseObject(
                "{\"recordType\":\"0\",\"operationType\":\"3\",\"price\":\"100.00\",\"name\":\"股东甲\",\"phone\":\"13000000009\"}")
                .fluentPut("partnerId", holder.getString("clientId")));
        // One service at 120, quantity 1, so the bill comes to 120.
        JSONObject open = JSON.parseObject("{\"car\":{\"carNumber\":\"沪C22222\"},\"billServices\":[{\"name\":\"换机油\",\"price\":\"120\",\"num\":1}]}");
        // The created client is placed on the bill as its client.
        String billId = post("/bill/saveOrUpdateV7_1_0", open.fluentPut("client", holder)).getString("billId");
        // submitCheck returns the bill detail, converted to BillDetailResult for the navigator.
        BillDetailResult bill = JSON.parseObject(post("/bill/submitCheckV7_1_0", new JSONObject().fluentPut("billId", billId)).toJSONString(), BillDetailResult.class);

        // the bill's 结账: 分红抵扣 takes 40 of his 100, cash the rest
        Activity hub = Robolectric.buildActivity(ReceptionRecordDetailAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetail(a, bill, false, false, false))).setup().get();
        // Waits for the status action row before looking for its 结账 label.
        until(() -> hub.findViewById(R.id.tv_widget_reception_status_action) != null);
        Finger.tap(withText(hub.getWindow().getDecorView(), R.id.tv_widget_reception_status_action, "结账"));
        Activity checkout = follow(hub, PayCheckOutAct2.class);
        until(() -> checkout.findViewById(1) != null);
        TextView bonusRow = withText(checkout.getWindow().getDecorView(), View.NO_ID, "分红抵扣  >");
        Finger.tap(bonusRow);
        // peek rather than get, so that follow can still take the intent; asked is kept to pair
        // the result with it.
        Intent asked = shadowOf(checkout).peekNextStartedActivity();
        Activity use = follow(checkout, UseBonusAct.class);
        // Before anything is used, the whole 100.00 is offered.
        assertEquals("（¥100.00）", ((TextView) use.findViewById(R.id.bonusBalanceText)).getText().toString());
        // bonusToggle2 turns on the dividend use before the amount is typed.
        Finger.tap(use.findViewById(R.id.bonusToggle2));
        ((EditText) use.findViewById(R.id.bonusInput)).setText("40");
        Finger.tap(use.findViewById(R.id.confirmButton));
        // The use screen's result code and intent are handed back to checkout, as a real launch
        // would do.
        shadowOf(checkout).receiveResult(asked, shadowOf(use).getResultCode(), shadowOf(use).getResultIntent());
        // This 结账 is the checkout screen's own button, not the hub's status action.
        Finger.tap(withText(checkout.getWindow().getDecorView(), View.NO_ID, "结账"));
        // Polls the server until the bill's state is 1 before returning its id.
        until(() -> "1".equals(post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", billId)).getString("state")));
        return billId;
    }

    @Test
    public void usesDividendBalanceUpToTheBillsDeductionLimit() throws Exception {
        // Balances of 80 in the dividend and 0 in share capital; the limit passed to openUseBonus
        // is 50.
        final CheckBonus balances = new CheckBonus();
        balances.bonusBalance = "80";
        balances.shareCapitalBalance = "0";
        Activity use = Robolectric.buildActivity(UseBonusAct.class,
                navigate(a -> ActivityNavigator.openUseBonus(a, balances, "50", null, null))).setup().get();
        // With a share capital balance of 0, its input is expected to be disabled.
        assertFalse(use.findViewById(R.id.shareCapitalInput).isEnabled());
        Finger.tap(use.findViewById(R.id.bonusToggle2));
        EditText bonus = use.findViewById(R.id.bonusInput);
        bonus.setText("60");
        Finger.tap(use.findViewById(R.id.confirmButton));
        // 60 is refused even though it is within the 80 balance, because it is over the limit of
        // 50.
        assertEquals("最多抵扣¥50", ShadowToast.getTextOfLatestToast());
        // After the refusal the screen stays open for a new amount.
        assertFalse(use.isFinishing());
        bonus.setText("40");
        Finger.tap(use.findViewById(R.id.confirmButton));
        assertTrue(use.isFinishing());
        // The accepted 40 comes back as the string extra param_bonus.
        assertEquals("40", shadowOf(use).getResultIntent().getStringExtra("param_bonus"));
    }
}
