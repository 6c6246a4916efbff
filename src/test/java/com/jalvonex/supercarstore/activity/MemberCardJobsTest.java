/*
 * Tests member cards through the app's screens under the zh-rCN locale: opening, recharging,
 * packages, gifts, deductions, voiding, records, editing and use at checkout. Each test gets a
 * fresh SignedInStore backend and seeds clients, services, packages and cards through direct
 * backend calls. Robolectric only records the intents a screen starts, so the next screen is built
 * from the intent taken off the previous screen's shadow, and results are passed back up the chain
 * with receiveResult. Shared helpers tap shown text as a finger would, scroll a list until a row
 * is laid out, open the title-bar menu, pay on MemberPayAct and read the record rows. Outcomes are
 * checked on screen and then cross-checked against card data read from the backend. clickText,
 * laidOut, findMenuButton and storePackage are package-visible for use by other test classes.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.GoodsCatalogueJobsTest.waitFor;
import static com.jalvonex.supercarstore.activity.GoodsCatalogueJobsTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.AddMemberDetail;
import com.jalvonex.supercarstore.model.AddPackageRequest;
import com.jalvonex.supercarstore.model.AddRechargeMemberResult;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.MemberCardRequest;
import com.jalvonex.supercarstore.model.MemberCardSortDetail;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.PackageItem;
import com.jalvonex.supercarstore.model.RenewOrRechargeMemberDetail;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.net.ApiClient;

/** Area G: member cards are opened, recharged and spent through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class MemberCardJobsTest {
    /**
     * The backend for the current test, started in signIn and stopped in stop.
     */
    private SignedInStore store;
    /**
     * A bare Activity used only as the starting context for ActivityNavigator calls, so that the
     * intents they start can be read from its shadow.
     */
    private Activity caller;

    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
        // setup() takes the bare activity through its lifecycle so that it can start other
        // activities.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        store.stop();
    }

    /**
     * The default holder phone. Tests that need a second client pass a different phone to the
     * overload.
     */
    private Client client() {
        return client("13700137000");
    }

    /**
     * Adds a client with this phone on the backend and returns the server's Client, including the
     * clientId that later car and card calls refer to.
     */
    private Client client(String phone) {
        Client client = new Client();
        client.clientName = "王五";
        client.clientPhone = phone;
        return call("/client/addV9_1_0", client, new TypeToken<ResponseResult<Client>>() {
        });
    }

    /**
     * Adds a card sort by name. Tests that call this pick row 0 of the sort list afterwards.
     */
    private void cardSort(String name) {
        MemberCardSortDetail sort = new MemberCardSortDetail();
        sort.cardName = name;
        call("/member/addNewCardSortV3_4_0", sort, new TypeToken<ResponseResult<MemberCardSortDetail>>() {
        });
    }

    /**
     * Reads the card's detail from the backend, so balances and codes can be checked regardless of
     * what a screen shows.
     */
    private MemberDetail card(String cardId) {
        MemberCardRequest request = new MemberCardRequest();
        request.cardId = cardId;
        return call("/member/queryCardDetailV4_0_0", request, new TypeToken<ResponseResult<MemberDetail>>() {
        });
    }

    /** A card opened through the backend (as MemberPayAct does) with this first charge. */
    private String openCard(String firstCharge) {
        // Each call creates a new holder with the default phone and opens the card with this first
        // charge; payType "1" is passed as is.
        AddMemberDetail detail = new AddMemberDetail();
        detail.cardHolder = client();
        detail.firstCharge = firstCharge;
        // The returned cardId comes from the memberCardInfo of the backend's result.
        detail.payType = "1";
        return call("/member/addMemberCardV5_6_0", detail, new TypeToken<ResponseResult<AddRechargeMemberResult>>() {
        }).memberCardInfo.cardId;
    }

    /** Taps, as a finger does, the shown text of a view that takes clicks, rows of a laid-out list included (a popup menu row). */
    static boolean clickText(View view, String text) {
        // Idling the main looper first runs pending layout and posted work, so that a popup or a
        // screen that just opened has its views in place before the search.
        shadowOf(Looper.getMainLooper()).idle();
        View shown = shownText(view, text);
        if (shown != null) {
            // The tap happens only when a match was found; the return value tells the caller
            // whether a tap happened.
            Finger.tap(shown);
        }
        return shown != null;
    }

    private static View shownText(View view, String text) {
        // A ListView has child views only for the rows on screen, so the search walks the rows and
        // scrolls between passes instead of descending once.
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            ListView list = (ListView) view; // scrolled as a user would until the row shows
            // seen holds the last visible position before each pass, and scrollDown runs after
            // each pass. The loop stops when a scroll fails to move that position. For example,
            // with rows 0–5 visible, seen becomes 5, the scroll brings the last position to 9, and
            // the next pass runs. At the end of the list the position stays 9 and the loop ends.
            // Starting from -1 guarantees at least one pass.
            for (int seen = -1; seen < list.getLastVisiblePosition(); scrollDown(list)) {
                seen = list.getLastVisiblePosition();
                for (int i = 0; i < list.getChildCount(); i++) {
                    View found = shownText(list.getChildAt(i), text);
                    if (found != null) {
                        return found;
                    }
                }
            }
            // A list with an adapter is searched only through its rows. If no row matches, the
            // search ends here without going on to the generic child walk below.
            return null;
        }
        // The whole text must match exactly, and the view must be shown, which means it and all
        // its parents are visible.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            // Walks up from the text view until a parent takes clicks or is an AdapterView. The
            // text view itself is returned, because a tap on it reaches that parent. A matching
            // text with no such parent is skipped.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners() || v instanceof AdapterView) {
                    return view;
                }
            }
        }
        // A depth-first walk in child order, in which the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger's drag up by half the list, as the list lays out the rows it brings in. */
    private static void scrollDown(ListView list) {
        // Scrolls by half the visible height and then idles the looper, so that the list lays out
        // the rows it brings in before getLastVisiblePosition is read again.
        list.scrollListBy(list.getHeight() / 2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list's i-th row after its headers, as the screen lays it out once loaded, scrolled to as a user would. */
    static View laidOut(ListView list, int i) throws Exception {
        // Adapter positions count header views, so with one header, row 0 is at position 1.
        int at = list.getHeaderViewsCount() + i;
        // Waits until the adapter holds the wanted position, the list has child views and no
        // layout is pending, so that the visible positions read below are current.
        DispatchJobsTest.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > at && list.getChildCount() > 0 && !list.isLayoutRequested());
        // Scrolls only while the target lies below the last visible row and each scroll still
        // advances; the loop stops at the list's end.
        for (int seen = -1; at > list.getLastVisiblePosition() && seen < list.getLastVisiblePosition(); scrollDown(list)) {
            seen = list.getLastVisiblePosition();
        }
        // The child index is relative to the first visible position. For example, position 12 with
        // position 8 first on screen gives child 4.
        return list.getChildAt(at - list.getFirstVisiblePosition());
    }

    /** Opens the card's detail screen as the member lists do and waits for its balance. */
    private MemberDetailAct detail(String cardId) throws InterruptedException {
        // The navigator starts the detail for a result from the caller; that intent is taken from
        // the caller's shadow and the detail is built from it.
        ActivityNavigator.openMemberDetail(caller, cardId, false);
        MemberDetailAct detail = Robolectric.buildActivity(MemberDetailAct.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        TextView balance = detail.findViewById(R.id.tv_balance);
        // The balance text is filled once the card has loaded, so a non-empty value means the
        // detail is ready.
        waitFor(() -> balance.getText().length() > 0);
        return detail;
    }

    /**
     * getNextStartedActivity consumes the intent, so each started screen can be followed only
     * once. The class check fails a test that was led to the wrong screen.
     */
    private <A extends Activity> A next(Activity from, Class<A> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens 记录明细 from the card's detail menu and waits for its first rows. */
    private Activity records(MemberDetailAct detail) throws Exception {
        // The records screen is reached as a user reaches it: the menu button first, then the 记录明细
        // row of the popup.
        Finger.tap(findMenuButton(detail.getWindow().getDecorView()));
        assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "记录明细"));
        Activity records = Robolectric.buildActivity(MemberRecordDetailAct.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView rows = recordRows(records);
        // Waits for more rows than headers and footers together, which means at least one record
        // has loaded.
        DispatchJobsTest.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        return records;
    }

    private static ListView recordRows(Activity records) {
        // The ListView inside the pull-to-refresh wrapper. Its header and footer views count in
        // the adapter, which is why the callers subtract them.
        return ((com.jalvonex.supercarstore.view.PullToRefreshListView) records.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** Taps the newest record and starts the detail screen it opens. */
    private <A extends Activity> A openNewestRecord(Activity records, Class<A> type) throws Exception {
        ListView rows = recordRows(records);
        // laidOut scrolls to the first row after the headers and returns it; the tap opens that
        // record's detail.
        Finger.tap(laidOut(rows, 0));
        return next(records, type);
    }

    /** Picks the first pay type on MemberPayAct, taps 支付 and confirms; returns the result data. */
    private Intent pay(MemberPayAct payAct) throws Exception {
        // The tap goes to pay_item_base_layout inside the first pay-type row, which is the view
        // that selects it.
        Finger.tap(laidOut(payAct.findViewById(R.id.pay_listview), 0).findViewById(R.id.pay_item_base_layout));
        Finger.tap(payAct.findViewById(R.id.pay_btn));
        // The pay button opens a confirm dialog, and confirm_yes accepts it.
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        waitFor(payAct::isFinishing);
        // Callers pass this result intent to receiveResult on the screen that started the payment.
        return shadowOf(payAct).getResultIntent();
    }

    /**
     * Opens a card with 100, then recharges 200 with a 20 gift and the wash as a gift service
     * through the detail menu. The balance becomes 100 + 200 + 20 = 320, while only the 200 charge
     * is paid.
     */
    @Test
    public void aRechargeAddsChargeAndGiftToTheBalanceAndTheGiftServiceToTheCard() throws Exception {
        // The wash service must exist before the service picker can offer it as a gift.
        wash();
        MemberDetailAct detail = detail(openCard("100"));
        assertEquals("¥100.00", ((TextView) detail.findViewById(R.id.tv_balance)).getText().toString());
        Finger.tap(findMenuButton(detail.getWindow().getDecorView()));
        assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "充值"));
        Intent rechargeIntent = shadowOf(detail).getNextStartedActivity();
        MemberRechargeAct recharge = Robolectric.buildActivity(MemberRechargeAct.class, rechargeIntent).setup().get();
        pickFirstService(recharge, "赠送项目");
        ((EditText) recharge.findViewById(R.id.chargeInput)).setText("200");
        ((EditText) recharge.findViewById(R.id.giftInput)).setText("20");
        Finger.tap(recharge.findViewById(R.id.submitButton));
        Intent payIntent = shadowOf(recharge).getNextStartedActivity();
        // The regex trims trailing ".0…" so that both "200" and "200.00" compare equal to "200";
        // the gift is not part of the amount paid.
        assertEquals("200", payIntent.getStringExtra("param_pay_amount").replaceAll("\\.0+$", ""));
        MemberPayAct payAct = Robolectric.buildActivity(MemberPayAct.class, payIntent).setup().get();

        // The payment's result goes to the recharge screen, which finishes and passes its own
        // result up to the detail below.
        shadowOf(recharge).receiveResult(payIntent, Activity.RESULT_OK, pay(payAct));
        assertTrue(recharge.isFinishing());
        shadowOf(detail).receiveResult(rechargeIntent, Activity.RESULT_OK, shadowOf(recharge).getResultIntent());
        TextView balance = detail.findViewById(R.id.tv_balance);
        // 100 opening + 200 charge + 20 gift = 320.
        waitFor(() -> "¥320.00".equals(balance.getText().toString()));
        assertEquals("¥320.00", balance.getText().toString());
        // The gift service is listed once on the card, with the count formatted as a decimal.
        assertEquals("精洗 ×1.0", shownItem(detail.findViewById(R.id.ll_giftContainer)));
        Activity receipt = openNewestRecord(records(detail), MemberRechargeDetailAct.class); // the recharge's record lists the gift
        TextView charge = receipt.findViewById(R.id.tv_first_charge);
        waitFor(() -> "¥200.00".equals(charge.getText().toString()));
        View given = receipt.findViewById(R.id.layout_bill_items);
        assertEquals("精洗 1.0次", ((TextView) given.findViewById(R.id.tv_gift_name)).getText() + " " + ((TextView) given.findViewById(R.id.tv_count)).getText());
    }

    /**
     * A package of five washes, total 250 and paid 200, is added to a recharge of 100. The payment
     * covers both, 100 + 200 = 300, but only the charge raises the balance, and the five washes go
     * onto the card.
     */
    @Test
    public void aPackageBoughtWithARechargeIsPaidWithItAndPutsItsServicesOnTheCard() throws Exception {
        ServiceBillDetail wash = new ServiceBillDetail();
        wash.name = "精洗";
        wash.price = "50";
        wash = call("/service/add", wash, new TypeToken<ResponseResult<ServiceBillDetail>>() {
        });
        // The arguments are 5 washes, 200 paid, and a validity of 6 in time unit 2; storePackage
        // sets the total to 5 × 50 = 250.
        storePackage(wash.serviceId, "洗车五次", 5, "200", 2, 6);
        MemberDetailAct detail = detail(openCard("100"));
        Finger.tap(findMenuButton(detail.getWindow().getDecorView()));
        assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "充值"));
        Intent rechargeIntent = shadowOf(detail).getNextStartedActivity();
        MemberRechargeAct recharge = Robolectric.buildActivity(MemberRechargeAct.class, rechargeIntent).setup().get();
        assertTrue(clickText(recharge.getWindow().getDecorView(), "添加套餐"));
        PackageListAct packages = next(recharge, PackageListAct.class);
        ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) packages.findViewById(R.id.lv_service_succ)).getRefreshableView();
        // Selecting row 0 of the package list makes the done button read 完成(1).
        Finger.tap(laidOut(rows, 0));
        assertTrue(clickText(packages.getWindow().getDecorView(), "完成(1)")); // the package is handed over by event
        // Waits until the package has arrived on the recharge screen and its work has settled
        // before the charge is typed.
        waitFor(SignedInStore::tasksSettled);
        ((EditText) recharge.findViewById(R.id.chargeInput)).setText("100");
        Finger.tap(recharge.findViewById(R.id.submitButton));
        Intent payIntent = shadowOf(recharge).getNextStartedActivity();
        // 100 charge + 200 package price paid = 300.
        assertEquals("300", payIntent.getStringExtra("param_pay_amount").replaceAll("\\.0+$", ""));
        shadowOf(recharge).receiveResult(payIntent, Activity.RESULT_OK, pay(Robolectric.buildActivity(MemberPayAct.class, payIntent).setup().get()));
        shadowOf(detail).receiveResult(rechargeIntent, Activity.RESULT_OK, shadowOf(recharge).getResultIntent());
        TextView balance = detail.findViewById(R.id.tv_balance);
        // The balance rises only by the charge, 100 + 100 = 200; the package's price does not go
        // into the balance.
        waitFor(() -> "¥200.00".equals(balance.getText().toString()));
        assertEquals("¥200.00", balance.getText().toString());
        // The package's five washes are listed on the card's item container.
        assertEquals("精洗 ×5.0", shownItem(detail.findViewById(R.id.ll_cardContainer)));
    }

    /**
     * Adds the same package to a recharge and opens the edit dialog of its row: only the total is
     * shown and editable, while count, discount and validity stay hidden.
     */
    @Test
    public void aPackagesRowOnTheRechargeEditsOnlyItsTotal() throws Exception {
        ServiceBillDetail wash = new ServiceBillDetail();
        wash.name = "精洗";
        wash.price = "50";
        storePackage(call("/service/add", wash, new TypeToken<ResponseResult<ServiceBillDetail>>() {
        }).serviceId, "洗车五次", 5, "200", 2, 6);
        MemberDetailAct detail = detail(openCard("100"));
        Finger.tap(findMenuButton(detail.getWindow().getDecorView()));
        assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "充值"));
        MemberRechargeAct recharge = next(detail, MemberRechargeAct.class);
        assertTrue(clickText(recharge.getWindow().getDecorView(), "添加套餐"));
        PackageListAct packages = next(recharge, PackageListAct.class);
        Finger.tap(laidOut(((com.jalvonex.supercarstore.view.PullToRefreshListView) packages.findViewById(R.id.lv_service_succ)).getRefreshableView(), 0));
        assertTrue(clickText(packages.getWindow().getDecorView(), "完成(1)"));
        waitFor(SignedInStore::tasksSettled);
        // The package is the first child of the paid-items layout, and its editButton opens the
        // edit dialog.
        Finger.tap(((ViewGroup) recharge.findViewById(R.id.paidItemsLayout)).getChildAt(0).findViewById(R.id.editButton));

        android.app.Dialog edit = ShadowDialog.getLatestDialog();
        // The total field starts at the package's paid amount of 200, not at its item total of
        // 250.
        assertEquals("200", ((TextView) edit.findViewById(R.id.et_total_pay)).getText().toString());
        assertTrue(edit.findViewById(R.id.et_total_pay).isShown());
        assertFalse(edit.findViewById(R.id.tv_count).isShown() || edit.findViewById(R.id.et_count).isShown());
        assertFalse(edit.findViewById(R.id.et_discount).isShown());
        assertFalse(edit.findViewById(R.id.et_validity_period).isShown() || edit.findViewById(R.id.tv_difference_time).isShown());
    }

    /**
     * Opens a new card with the wash as a gift. The gift's edit dialog labels its validity row,
     * and once paid the gift is listed on the card's detail.
     */
    @Test
    public void aCardOpenedWithAGiftServiceListsItAmongItsGifts() throws Exception {
        wash();
        ActivityNavigator.openMemberAdd(caller, client());
        MemberAddAct2 add = next(caller, MemberAddAct2.class);
        pickFirstService(add, "赠送项目");
        View gift = DispatchJobsTest.withText(add.getWindow().getDecorView(), R.id.tv_name, "精洗");
        // Climbs from the name text to the first ancestor that contains an edit icon, which is the
        // gift's row.
        while (gift.findViewById(R.id.iv_edit) == null) {
            gift = (View) gift.getParent(); // the gift's row
        }
        Finger.tap(gift.findViewById(R.id.iv_edit));
        android.app.Dialog edit = ShadowDialog.getLatestDialog(); // its edit names the 有效期 row
        assertTrue(edit.findViewById(R.id.tv_validity).isShown());
        assertEquals("有效期", ((TextView) edit.findViewById(R.id.tv_validity)).getText().toString());
        // Cancel closes the dialog without changing the gift.
        Finger.tap(edit.findViewById(R.id.tv_cancel));
        ((EditText) add.findViewById(R.id.et_first_charge)).setText("100");
        Finger.tap(add.findViewById(R.id.btn_checkout));
        Intent payIntent = shadowOf(add).getNextStartedActivity();
        shadowOf(add).receiveResult(payIntent, Activity.RESULT_OK, pay(Robolectric.buildActivity(MemberPayAct.class, payIntent).setup().get()));

        // The new card's result, under the AddRechargeMemberResult extra, gives the cardId used to
        // open its detail.
        AddRechargeMemberResult result = (AddRechargeMemberResult) shadowOf(add).getResultIntent().getSerializableExtra("AddRechargeMemberResult");
        assertEquals("精洗 ×1.0", shownItem(detail(result.memberCardInfo.cardId).findViewById(R.id.ll_giftContainer)));
    }

    /** A service 精洗 at 50 in the store's service list. */
    private static void wash() {
        // This copy is marked active, unlike the inline service adds in other tests that set no
        // isActive.
        ServiceBillDetail wash = new ServiceBillDetail();
        wash.name = "精洗";
        wash.price = "50";
        wash.isActive = true;
        call("/service/add", wash, new TypeToken<ResponseResult<ServiceBillDetail>>() {
        });
    }

    /** Taps the button of this text, adds the picker's first service and confirms. */
    private void pickFirstService(Activity form, String button) throws Exception {
        // The button is found by its text, so the same helper serves both the add and the recharge
        // forms.
        assertTrue(clickText(form.getWindow().getDecorView(), button));
        Activity items = next(form, MemberAddGoodsOrServiceAct.class);
        ListView services = ((com.jalvonex.supercarstore.view.PullToRefreshListView) items.findViewById(R.id.lv_service)).getRefreshableView();
        // The add icon of the first service row adds it; confirm then returns it to the form and
        // finishes the picker.
        Finger.tap(laidOut(services, 0).findViewById(R.id.iv_add));
        Finger.tap(items.findViewById(R.id.confirm_btn));
        assertTrue(items.isFinishing());
    }

    /** The name and count a card item row shows. */
    private static String shownItem(View row) {
        // The row's name and count, joined by one space, for example "精洗 ×1.0".
        return ((TextView) row.findViewById(R.id.tv_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_goodsOrService_count)).getText();
    }

    /** Opens 变更金额 from the card's detail menu, types a deduction and a remark and saves. */
    private MemberChangeCardBalanceAct deduct(MemberDetailAct detail, String amount) {
        // Returns the change screen without waiting, so callers can check either a finish or a
        // refusal.
        Finger.tap(findMenuButton(detail.getWindow().getDecorView()));
        assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "变更金额"));
        MemberChangeCardBalanceAct change = Robolectric.buildActivity(MemberChangeCardBalanceAct.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) change.findViewById(R.id.et_deduct)).setText(amount);
        Finger.tap(change.findViewById(R.id.et_remark)); // below the amounts and the refund buttons
        ((EditText) change.findViewById(R.id.et_remark)).setText("洗车消费");
        assertTrue(clickText(change.getWindow().getDecorView(), "保存"));
        // Saving opens a confirm dialog, and confirm_yes accepts it.
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        return change;
    }

    /**
     * Deducts 30 from a card opened with 100: the detail shows 70, and the newest record shows 30
     * taken and 70 left.
     */
    @Test
    public void aDeductionLowersTheBalanceShownOnTheCard() throws Exception {
        MemberDetailAct detail = detail(openCard("100"));
        MemberChangeCardBalanceAct change = deduct(detail, "30");
        // The screen finishes only after the backend has accepted the deduction.
        waitFor(change::isFinishing);

        assertTrue(change.isFinishing());
        TextView balance = detail.findViewById(R.id.tv_balance);
        waitFor(() -> "¥70.00".equals(balance.getText().toString()));
        assertEquals("¥70.00", balance.getText().toString());
        View deducted = laidOut(recordRows(records(detail)), 0); // 记录明细 reads what was taken off
        // The newest record row reads the amount taken off and the balance after it, joined by one
        // space.
        assertEquals("¥30.00 ¥70.00", ((TextView) deducted.findViewById(R.id.tv_consume_price)).getText() + " "
                + ((TextView) deducted.findViewById(R.id.tv_balance)).getText());
    }

    /**
     * Deducts 130 from 100: the refusal comes as a toast, the screen stays open, and the backend
     * still holds 100.
     */
    @Test
    public void aDeductionAboveTheBalanceIsRefusedAndTheBalanceStays() throws Exception {
        String cardId = openCard("100");
        MemberChangeCardBalanceAct change = deduct(detail(cardId), "130");
        // The outcome is known only once the toast shows, so the test waits for that exact text.
        waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
        assertEquals(100.0, card(cardId).balance, 0.001);
    }

    /**
     * Typing 0 into the refund field and then choosing no refund still lets the 30 deduction go
     * through, leaving 70.
     */
    @Test
    public void aZeroRefundTypedBeforeChoosingNoRefundDoesNotStopTheDeduction() throws Exception {
        String cardId = openCard("100");
        MemberDetailAct detail = detail(cardId);
        Finger.tap(findMenuButton(detail.getWindow().getDecorView()));
        assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "变更金额"));
        MemberChangeCardBalanceAct change = Robolectric.buildActivity(MemberChangeCardBalanceAct.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) change.findViewById(R.id.et_deduct)).setText("30");
        // bt_refund shows the refund field, 0 is typed into it, and bt_no_refund then switches the
        // choice back.
        Finger.tap(change.findViewById(R.id.bt_refund));
        ((EditText) change.findViewById(R.id.et_refund)).setText("0");
        Finger.tap(change.findViewById(R.id.bt_no_refund));
        ((EditText) change.findViewById(R.id.et_remark)).setText("洗车消费");
        assertTrue(clickText(change.getWindow().getDecorView(), "保存"));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        waitFor(change::isFinishing);

        assertTrue(change.isFinishing());
        assertEquals(70.0, card(cardId).balance, 0.001);
    }

    /**
     * Opens a card with a package of five washes valid for six months. The payment is the
     * package's 200, and the detail lists the wash ×5.0 with an expiry six months from today.
     */
    @Test
    public void aCardOpenedWithAPackageShowsThePackagesServicesWithTheirCounts() throws Exception {
        ServiceBillDetail wash = new ServiceBillDetail();
        wash.name = "精洗";
        wash.price = "50";
        wash = call("/service/add", wash, new TypeToken<ResponseResult<ServiceBillDetail>>() {
        });
        // Time unit 2 with value 6 is sent as storePackage passes it.
        storePackage(wash.serviceId, "洗车五次", 5, "200", 2, 6); // months, as the package screen sends them
        ActivityNavigator.openMemberAdd(caller, client());
        MemberAddAct2 add = next(caller, MemberAddAct2.class);
        assertTrue(clickText(add.getWindow().getDecorView(), "添加套餐"));
        PackageListAct packages = next(add, PackageListAct.class);
        ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) packages.findViewById(R.id.lv_service_succ)).getRefreshableView();
        Finger.tap(laidOut(rows, 0));
        assertTrue(clickText(packages.getWindow().getDecorView(), "完成(1)"));
        waitFor(SignedInStore::tasksSettled);
        Finger.tap(add.findViewById(R.id.btn_checkout));
        Intent payIntent = shadowOf(add).getNextStartedActivity();
        // No first charge is typed, so the amount paid is the package's paid price alone.
        assertEquals("200", payIntent.getStringExtra("param_pay_amount").replaceAll("\\.0+$", ""));
        shadowOf(add).receiveResult(payIntent, Activity.RESULT_OK, pay(Robolectric.buildActivity(MemberPayAct.class, payIntent).setup().get()));

        AddRechargeMemberResult result = (AddRechargeMemberResult) shadowOf(add).getResultIntent().getSerializableExtra("AddRechargeMemberResult");
        MemberDetailAct detail = detail(result.memberCardInfo.cardId);
        View items = detail.findViewById(R.id.ll_cardContainer);
        assertEquals("精洗", ((TextView) items.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("×5.0", ((TextView) items.findViewById(R.id.tv_goodsOrService_count)).getText().toString());
        // The expected expiry is today plus six months in yyyy.MM.dd form. For example, a card
        // opened on the 10th of a month expires on the 10th six months later.
        java.util.Calendar until = java.util.Calendar.getInstance();
        until.add(java.util.Calendar.MONTH, 6);
        assertEquals("有效期至" + new java.text.SimpleDateFormat("yyyy.MM.dd").format(until.getTime()),
                ((TextView) items.findViewById(R.id.tv_goodsOrService_valid_time)).getText().toString());
    }

    /**
     * Voids a card through its detail menu: the detail closes, the voided list shows the card, the
     * balance reads 0, and a later recharge is refused by the backend.
     */
    @Test
    public void aVoidedCardClosesItsDetailAndTakesNoRecharge() throws Exception {
        String cardId = openCard("100");
        MemberDetailAct detail = detail(cardId);
        Finger.tap(findMenuButton(detail.getWindow().getDecorView()));
        assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "卡作废"));
        MemberInvalidAct invalid = Robolectric.buildActivity(MemberInvalidAct.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) invalid.findViewById(R.id.et_remark)).setText("客户退卡");
        assertTrue(clickText(invalid.getWindow().getDecorView(), "保存"));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        waitFor(invalid::isFinishing);

        // Voiding closes the card's detail as well as the void screen.
        assertTrue(detail.isFinishing());
        // The void screen goes on to the voided-card list.
        Activity voided = next(invalid, MemberInvalidListAct.class);
        // The views on the voided list are looked up by raw resource id.
        TextView code = voided.findViewById(2131298524);
        // The code is read from the backend each time it is polled, so the text must match the
        // card's stored code.
        waitFor(() -> code.getText().toString().equals("卡号：" + card(cardId).cardCode));
        assertEquals("a card of no sort", "名称：普通卡", ((TextView) voided.findViewById(2131298523)).getText().toString());
        assertEquals(0.0, card(cardId).balance, 0.001);
        RenewOrRechargeMemberDetail recharge = new RenewOrRechargeMemberDetail();
        recharge.cardId = cardId;
        recharge.firstCharge = "50";
        // Posted with ApiClient directly so that the refusal message can be read from the
        // response.
        ResponseResult<AddRechargeMemberResult> refused = ApiClient.post(RuntimeEnvironment.getApplication(), "/member/rechargeV5_6_0", recharge,
                new TypeToken<ResponseResult<AddRechargeMemberResult>>() {
                }.getType());
        assertEquals("会员卡已作废", refused.msg);
    }

    /**
     * The card is lent to a second client. Voiding it with a partial refund of 80 in cash shows
     * the refund amount, its pay type and one lent-to entry on the voided list.
     */
    @Test
    public void aCardVoidedWithAPartRefundedInCashShowsTheRefundAndItsPayTypeAndWhomItWasLentTo() throws Exception {
        String cardId = openCard("100");
        // The clients list on the card's info names the client it is lent to.
        StatisticsJobsTest.post("/member/editMemberInfoV4_0_0", "{\"cardId\":\"" + cardId + "\",\"clients\":[{\"clientName\":\"赵六\",\"clientPhone\":\"13600136000\"}]}");
        MemberDetailAct detail = detail(cardId);
        Finger.tap(findMenuButton(detail.getWindow().getDecorView()));
        assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "卡作废"));
        MemberInvalidAct invalid = Robolectric.buildActivity(MemberInvalidAct.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        Finger.tap(invalid.findViewById(R.id.btn_partial_refund));
        ((EditText) invalid.findViewById(R.id.et_refund_amount)).setText("80");
        // DepositJobsTest.payInCash picks cash inside the refund-method row.
        DepositJobsTest.payInCash(invalid, R.id.layout_refund_method);
        assertEquals("现金", ((TextView) invalid.findViewById(R.id.layout_refund_method).findViewById(R.id.tv_refund_method)).getText().toString()); // beside its label
        ((EditText) invalid.findViewById(R.id.et_remark)).setText("客户退卡");
        assertTrue(clickText(invalid.getWindow().getDecorView(), "保存"));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        waitFor(invalid::isFinishing);

        Activity voided = next(invalid, MemberInvalidListAct.class);
        TextView refund = voided.findViewById(2131299129);
        // The refund reads as a plain two-place amount, with no currency sign.
        waitFor(() -> "80.00".equals(refund.getText().toString()));
        assertEquals("80.00", refund.getText().toString());
        assertEquals("现金", ((TextView) voided.findViewById(2131298976)).getText().toString());
        // The lent-to container, looked up by raw id, holds one child for the one client.
        assertEquals("lent to 赵六", 1, ((ViewGroup) voided.findViewById(2131297373)).getChildCount());
    }

    /**
     * Borrows another holder's card at checkout on a bill of 120 for a car with no client. The
     * card pays the bill, and the borrow stays among the bill's pay types.
     */
    @Test
    public void aCardBorrowedAtABillsCheckoutPaysTheBillAndIsKeptAsABorrow() throws Exception {
        String cardId = openCard("200"); // 王五's card
        String billId = DispatchJobsTest.openBill("沪A12345", "换机油").getString("billId"); // 120, for a car of no client
        com.jalvonex.supercarstore.model.BillDetailResult bill = call("/bill/detailV7_1_0", new com.alibaba.fastjson.JSONObject().fluentPut("billId", billId),
                new TypeToken<ResponseResult<com.jalvonex.supercarstore.model.BillDetailResult>>() {
                });
        ActivityNavigator.openPayCheckOut(caller, bill, false, null, false, true, false);
        Activity checkout = Robolectric.buildActivity(PayCheckOutAct2.class, shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        // Polls until a view with id 1 exists before searching the checkout's texts.
        waitFor(() -> checkout.findViewById(1) != null);
        // The label's text must match exactly, including its two spaces and the arrow.
        assertTrue(clickText(checkout.getWindow().getDecorView(), "借卡  >"));
        Intent borrowing = shadowOf(checkout).getNextStartedActivityForResult().intent;
        MemberListAct list = Robolectric.buildActivity(MemberListAct.class, borrowing).setup().get();
        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) list.findViewById(R.id.clear_edit_text_member_choose_card)).getEditText().setText("王五");
        ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) list.findViewById(R.id.ptrlv_member_chooose_card_member_list)).getRefreshableView();
        Finger.tap(laidOut(rows, 0));
        // Picking the row opens a dialog, and its confirmButton accepts the borrow.
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton));
        waitFor(list::isFinishing);
        shadowOf(checkout).receiveResult(borrowing, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        // 结账 is found by its text among views that have no id.
        Finger.tap(DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "结账"));
        // The balance falls once the backend has settled the bill, so the wait polls until it
        // drops below the opening 200.
        DispatchJobsTest.until(() -> card(cardId).balance < 200);

        // 200 − 120 = 80.
        assertEquals("the borrowed card paid the bill", 80.0, card(cardId).balance, 0.001);
        com.jalvonex.supercarstore.model.PayTypeStateRequest payTypes = new com.jalvonex.supercarstore.model.PayTypeStateRequest();
        payTypes.billId = billId;
        com.alibaba.fastjson.JSONObject offered = call("/bill/listCouponAndPayTypeV7_4_0", payTypes,
                new TypeToken<ResponseResult<com.alibaba.fastjson.JSONObject>>() {
                });
        // The borrowed card's id must appear in the pay types the backend offers for this bill.
        assertTrue("the borrow is kept for the bill", offered.getJSONArray("payTypes").toJSONString().contains("\"cardId\":\"" + cardId + "\""));
    }

    /**
     * Lists the new card on the member list with its holder and code, and a tap on its row opens
     * its detail for that cardId.
     */
    @Test
    public void theMemberListShowsEachCardWithItsHolderAndOpensItsDetail() throws Exception {
        String cardId = openCard("100");
        ActivityNavigator.openMemberList(caller, false);
        MemberListAct list = next(caller, MemberListAct.class);
        ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) list.findViewById(R.id.ptrlv_member_chooose_card_member_list)).getRefreshableView();
        View row = laidOut(rows, 0);

        assertEquals("王五", ((TextView) row.findViewById(R.id.tv_item_member_choose_card_client_name)).getText().toString());
        assertEquals(card(cardId).cardCode, ((TextView) row.findViewById(R.id.tv_item_member_choose_card_code)).getText().toString());
        Finger.tap(row);
        // The row starts the detail for a result, and the cardId extra names the card tapped.
        assertEquals(cardId, shadowOf(list).getNextStartedActivityForResult().intent.getStringExtra("cardId"));
    }

    /**
     * A plate added to the card holder's client finds the card through the member list's search.
     */
    @Test
    public void theMemberBoardsSearchFindsACardByItsHoldersPlate() throws Exception {
        String cardId = openCard("100");
        StatisticsJobsTest.post("/car/addV9_1_0", "{\"carNumber\":\"沪A11111\",\"client\":{\"clientId\":\"" + card(cardId).cardHolder.clientId + "\"}}");
        // The board is built directly and not through the navigator, so the test waits until its
        // loading has settled.
        MemberManageAct board = Robolectric.buildActivity(MemberManageAct.class).setup().get();
        DispatchJobsTest.until(SignedInStore::tasksSettled);
        Finger.tap(findMenuButton(board.getWindow().getDecorView())); // the search button beside the menu
        MemberListAct list = next(board, MemberListAct.class);
        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) list.findViewById(R.id.clear_edit_text_member_choose_card)).getEditText().setText("沪A11111");
        View row = laidOut(((com.jalvonex.supercarstore.view.PullToRefreshListView) list.findViewById(R.id.ptrlv_member_chooose_card_member_list)).getRefreshableView(), 0);

        assertEquals("王五", ((TextView) row.findViewById(R.id.tv_item_member_choose_card_client_name)).getText().toString());
        assertEquals(card(cardId).cardCode, ((TextView) row.findViewById(R.id.tv_item_member_choose_card_code)).getText().toString());
    }

    /**
     * Two cards opened with 100 and 50.5 give a count of 2 and a total balance of 150.50. The eye
     * toggle shows and hides that total, and the in-force row opens a list of the two cards.
     */
    @Test
    public void theMemberBoardCountsOpenCardsAndShowsTheirBalanceOnRequest() throws Exception {
        openCard("100");
        AddMemberDetail second = new AddMemberDetail();
        second.cardHolder = client("13600136000");
        second.firstCharge = "50.5";
        call("/member/addMemberCardV5_6_0", second, new TypeToken<ResponseResult<AddRechargeMemberResult>>() {
        });
        MemberManageAct board = Robolectric.buildActivity(MemberManageAct.class).setup().get();
        TextView count = board.findViewById(R.id.tv_value);
        waitFor(() -> "2".equals(count.getText().toString()));
        TextView balance = board.findViewById(R.id.tv_balance);
        // The balance may start hidden as ***; one tap reveals it so that the same sequence works
        // from either starting state.
        if ("***".equals(balance.getText().toString())) {
            Finger.tap(board.findViewById(R.id.iv_info_toggle));
        }

        assertEquals("2", count.getText().toString());
        // 100 + 50.5 = 150.50, shown with two decimals and no currency sign.
        assertEquals("150.50", balance.getText().toString());
        Finger.tap(board.findViewById(R.id.iv_info_toggle));
        // A second tap hides the total again.
        assertEquals("***", balance.getText().toString());

        ListView rows = board.findViewById(R.id.lv_content);
        // Row 0 of the board's list is the in-force row.
        View inForce = laidOut(rows, 0);
        assertEquals("有效会员卡 2", ((TextView) inForce.findViewById(R.id.tv_key)).getText() + " " + ((TextView) inForce.findViewById(R.id.tv_value)).getText());
        Finger.tap(inForce);
        Activity cards = next(board, MemberStatusListAct.class);
        ListView listed = ((com.jalvonex.supercarstore.view.PullToRefreshListView) cards.findViewById(R.id.member_card_list)).getRefreshableView();
        waitFor(() -> listed.getAdapter() != null && listed.getAdapter().getCount() > listed.getHeaderViewsCount());
        // Rows minus headers and footers gives the number of cards listed.
        assertEquals(2, listed.getAdapter().getCount() - listed.getHeaderViewsCount() - listed.getFooterViewsCount());
    }

    /**
     * A card voided on the backend appears under the board's void row, and the no-data text is not
     * shown below it.
     */
    @Test
    public void theMemberBoardsVoidRowListsTheVoidedCardWithNoWordOfNoData() throws Exception {
        String cardId = openCard("100");
        StatisticsJobsTest.post("/member/invalidV4_0_0", "{\"cardId\":\"" + cardId + "\"}");
        MemberManageAct board = Robolectric.buildActivity(MemberManageAct.class).setup().get();
        // The void row is row 2 of the board's list.
        View voided = laidOut(board.findViewById(R.id.lv_content), 2);
        assertEquals("已作废 1", ((TextView) voided.findViewById(R.id.tv_key)).getText() + " " + ((TextView) voided.findViewById(R.id.tv_value)).getText());
        Finger.tap(voided);
        Activity cards = next(board, MemberStatusListAct.class);
        View row = laidOut(((com.jalvonex.supercarstore.view.PullToRefreshListView) cards.findViewById(R.id.member_card_list)).getRefreshableView(), 0);
        assertEquals(card(cardId).cardCode, ((TextView) row.findViewById(R.id.card_number)).getText().toString());
        assertFalse("暂无数据 is not shown under the card", cards.findViewById(R.id.empty_text).isShown());
    }

    /**
     * Opening with 100 and recharging 50 gives two records with newest first: the recharge with
     * 150 after it, then the opening with 100. Filtering by 充值 keeps only the recharge, whose
     * detail shows the 50 charge and its operator.
     */
    @Test
    public void cardRecordsListEachOpeningAndRechargeWithTheBalanceAfterAndFilterByKind() throws Exception {
        String cardId = openCard("100");
        RenewOrRechargeMemberDetail recharge = new RenewOrRechargeMemberDetail();
        recharge.cardId = cardId;
        recharge.firstCharge = "50";
        recharge.payType = "1";
        call("/member/rechargeV5_6_0", recharge, new TypeToken<ResponseResult<AddRechargeMemberResult>>() {
        });
        Activity records = records(detail(cardId));
        ListView rows = recordRows(records);
        assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        View last = laidOut(rows, 0);
        assertEquals("充值", ((TextView) last.findViewById(R.id.tv_operation_type)).getText().toString());
        assertEquals("¥150.00", ((TextView) last.findViewById(R.id.tv_balance)).getText().toString());
        View opening = laidOut(rows, 1);
        assertEquals("开卡", ((TextView) opening.findViewById(R.id.tv_operation_type)).getText().toString());
        assertEquals("¥100.00", ((TextView) opening.findViewById(R.id.tv_balance)).getText().toString());
        Finger.tap(records.findViewById(R.id.menuButton)); // 筛选 › 充值 keeps the recharge alone
        assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "充值"));
        // Filtering reloads the list, so the wait covers both the single data row and a finished
        // layout before the row is read.
        DispatchJobsTest.until(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1 && !rows.isLayoutRequested());
        assertEquals("充值", ((TextView) laidOut(rows, 0).findViewById(R.id.tv_operation_type)).getText().toString());
        Activity recharged = openNewestRecord(records, MemberRechargeDetailAct.class);
        TextView charge = recharged.findViewById(R.id.tv_first_charge);
        waitFor(() -> "¥50.00".equals(charge.getText().toString()));
        // The operator shown is the signed-in user's name.
        assertEquals("张三", ((TextView) recharged.findViewById(R.id.tv_operator)).getText().toString());
    }

    /**
     * A bill of 120 paid with a card opened at 200 becomes a spend record of 120 with 80 left,
     * naming the bill's plate and its item.
     */
    @Test
    public void aBillPaidWithTheCardIsASpendRecordThatNamesTheBillsCarAndWhatItPaidFor() throws Exception {
        String cardId = openCard("200");
        String billId = DispatchJobsTest.openBill("沪A12345", "换机油").getString("billId"); // 120
        // The bill is settled on the backend with the card paying the full 120.
        call("/bill/checkV6_3_0", new com.alibaba.fastjson.JSONObject().fluentPut("billId", billId).fluentPut("cardId", cardId)
                .fluentPut("memberCardPrice", "120"), new TypeToken<ResponseResult<Object>>() {
        });
        View spend = laidOut(recordRows(records(detail(cardId))), 0);
        // Type, amount and balance after are joined by spaces, and 200 − 120 = 80.
        assertEquals("消费 ¥120.00 ¥80.00", ((TextView) spend.findViewById(R.id.tv_operation_type)).getText() + " "
                + ((TextView) spend.findViewById(R.id.tv_consume_price)).getText() + " " + ((TextView) spend.findViewById(R.id.tv_balance)).getText());
        assertEquals("沪A12345 换机油", ((TextView) spend.findViewById(R.id.tv_car_plate)).getText() + " "
                + ((TextView) spend.findViewById(R.id.tv_consume_items)).getText());
    }

    /**
     * Settling a card-paid bill back adds a return record as the newest one, with the balance back
     * at 200 and the bill's plate, amount and item.
     */
    @Test
    public void aCardPaidBillSettledBackIsARecordThatNamesTheBillsCar() throws Exception {
        String cardId = openCard("200");
        String billId = DispatchJobsTest.openBill("沪A12345", "换机油").getString("billId"); // 120
        call("/bill/checkV6_3_0", new com.alibaba.fastjson.JSONObject().fluentPut("billId", billId).fluentPut("cardId", cardId)
                .fluentPut("memberCardPrice", "120"), new TypeToken<ResponseResult<Object>>() {
        });
        // Reverse settlement has to be switched on in the bill settings before the reverse call
        // below.
        StatisticsJobsTest.post("/systemSetting/saveOrUpdateBillSetting", "{\"billSettingModel\":{\"openReverseSettlement\":true}}");
        StatisticsJobsTest.post("/bill/reverseSettlement", "{\"billId\":\"" + billId + "\"}");
        View back = laidOut(recordRows(records(detail(cardId))), 0);
        assertEquals("¥200.00 沪A12345", ((TextView) back.findViewById(R.id.tv_balance)).getText() + " "
                + ((TextView) back.findViewById(R.id.tv_car_plate)).getText());
        // The reversed 120 is shown under the 退回 type with the bill's item.
        assertEquals("退回 ¥120.00 换机油", ((TextView) back.findViewById(R.id.tv_operation_type)).getText() + " "
                + ((TextView) back.findViewById(R.id.tv_consume_price)).getText() + " " + ((TextView) back.findViewById(R.id.tv_consume_items)).getText());
    }

    /**
     * The opening record names the store it was made in.
     */
    @Test
    public void aCardsRecordNamesTheStoreItWasMadeIn() throws Exception {
        View opening = laidOut(recordRows(records(detail(openCard("100")))), 0);
        assertEquals("开卡 测试车店", ((TextView) opening.findViewById(R.id.tv_operation_type)).getText() + " "
                + ((TextView) opening.findViewById(R.id.tv_company)).getText());
    }

    /**
     * The recharge record's detail scrolls down to show its operator, and printing it sends the
     * holder's name and phone and the stored 50 to the test POS printer.
     */
    @Test
    public void aRechargesRecordScrollsToItsOperatorAndPrintsItsReceiptWithTheHoldersNameAndPhone() throws Exception {
        // Sets up the POS device whose printed lines are read below.
        PrintingJobsTest.pos();
        String cardId = openCard("100");
        RenewOrRechargeMemberDetail recharge = new RenewOrRechargeMemberDetail();
        recharge.cardId = cardId;
        recharge.firstCharge = "50";
        recharge.payType = "1";
        call("/member/rechargeV5_6_0", recharge, new TypeToken<ResponseResult<AddRechargeMemberResult>>() {
        });
        Activity recharged = openNewestRecord(records(detail(cardId)), MemberRechargeDetailAct.class);
        TextView operator = recharged.findViewById(R.id.tv_operator);
        // The detail is taken as loaded once the operator's name shows.
        waitFor(() -> "张三".equals(operator.getText().toString()));
        ((android.widget.ScrollView) recharged.findViewById(R.id.tv_bill_code).getParent().getParent()).fullScroll(View.FOCUS_DOWN); // a finger's drag up
        // Idling the looper lets the scroll and its layout run before the operator's height is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("操作人 has height", operator.isShown() && operator.getHeight() > 0);
        assertTrue(clickText(recharged.getWindow().getDecorView(), "打印"));
        // Printing finishes asynchronously, so the wait lasts until any line has been recorded.
        DispatchJobsTest.until(() -> !com.lkl.cloudpos.aidl.DeviceService.printedLines().isEmpty());

        java.util.List<String> lines = com.lkl.cloudpos.aidl.DeviceService.printedLines();
        // The lines themselves serve as the failure message, so a mismatch shows everything that
        // was printed.
        assertTrue(lines.toString(), lines.contains("客户：王五") && lines.contains("手机号：13700137000") && lines.contains("储值金额：50.00元"));
    }

    /**
     * A store-defined pay type chosen when opening a card is named on the opening record.
     */
    @Test
    public void aCardOpenedWithTheStoresOwnPayTypeNamesItOnItsOpeningRecord() throws Exception {
        StatisticsJobsTest.post("/customPayType/add", "{\"name\":\"挂账月结\",\"isActive\":true}");
        ActivityNavigator.openMemberAdd(caller, client());
        MemberAddAct2 add = next(caller, MemberAddAct2.class);
        ((EditText) add.findViewById(R.id.et_first_charge)).setText("100");
        Finger.tap(add.findViewById(R.id.btn_checkout));
        Intent payIntent = shadowOf(add).getNextStartedActivity();
        MemberPayAct payAct = Robolectric.buildActivity(MemberPayAct.class, payIntent).setup().get();
        ListView payTypes = payAct.findViewById(R.id.pay_listview);
        // laidOut is used here only to wait until the pay-type list has loaded. clickText then
        // searches the list itself, scrolling if needed.
        laidOut(payTypes, 0);
        assertTrue(clickText(payTypes, "挂账月结"));
        Finger.tap(payAct.findViewById(R.id.pay_btn));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        waitFor(payAct::isFinishing);
        shadowOf(add).receiveResult(payIntent, Activity.RESULT_OK, shadowOf(payAct).getResultIntent());

        AddRechargeMemberResult result = (AddRechargeMemberResult) shadowOf(add).getResultIntent().getSerializableExtra("AddRechargeMemberResult");
        Activity opening = openNewestRecord(records(detail(result.memberCardInfo.cardId)), MemberRechargeDetailAct.class);
        TextView payType = opening.findViewById(R.id.tv_pay_type);
        // The pay type is read only once tasks have settled and the operator is filled, so the
        // record detail has fully loaded.
        waitFor(() -> SignedInStore.tasksSettled() && ((TextView) opening.findViewById(R.id.tv_operator)).getText().length() > 0);
        assertEquals("挂账月结", payType.getText().toString());
    }

    /**
     * A custom card code saved on 编辑卡 shows on the card's detail with its 卡号： prefix.
     */
    @Test
    public void aCardCodeChangedOnEditCardIsShownOnTheCard() throws Exception {
        MemberDetailAct detail = detail(openCard("100"));
        Finger.tap(findMenuButton(detail.getWindow().getDecorView()));
        assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "编辑卡"));
        MemberEditMemberInfoAct edit = Robolectric.buildActivity(MemberEditMemberInfoAct.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.et_custom)).setText("VIP-0001");
        assertTrue(clickText(edit.getWindow().getDecorView(), "保存"));
        waitFor(edit::isFinishing);

        assertTrue(edit.isFinishing());
        TextView code = detail.findViewById(R.id.tv_cardCode);
        waitFor(() -> "卡号：VIP-0001".equals(code.getText().toString()));
        assertEquals("卡号：VIP-0001", code.getText().toString());
    }

    /**
     * Moving the card to a newly added sort renames it on the detail, and the change record shows
     * the old and the new sort.
     */
    @Test
    public void aCardMovedToAnotherSortShowsTheNewSortName() throws Exception {
        cardSort("银卡");
        MemberDetailAct detail = detail(openCard("100"));
        Finger.tap(findMenuButton(detail.getWindow().getDecorView()));
        assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "变更卡种"));
        ChangeMemberCardSortAct change = next(detail, ChangeMemberCardSortAct.class);
        Finger.tap(change.findViewById(R.id.card_sort_layout));
        Activity pick = next(change, SelectMemberCardSortAct.class);
        ListView sorts = ((com.jalvonex.supercarstore.view.PullToRefreshListView) pick.findViewById(R.id.listview)).getRefreshableView();
        // The one sort added is row 0, and the tap goes to its content_view.
        Finger.tap(laidOut(sorts, 0).findViewById(R.id.content_view));
        ((EditText) change.findViewById(R.id.remark)).setText("升级");
        assertTrue(clickText(change.getWindow().getDecorView(), "保存"));
        waitFor(change::isFinishing);

        TextView name = detail.findViewById(R.id.tv_cardName);
        waitFor(() -> "名称：银卡".equals(name.getText().toString()));
        assertEquals("名称：银卡", name.getText().toString());
        Activity change2 = openNewestRecord(records(detail), MemberChangeDetailAct.class);
        TextView after = change2.findViewById(R.id.tv_afterCard);
        waitFor(() -> "银卡".equals(after.getText().toString()));
        // A card opened with no sort shows 普通卡 as the sort before the change.
        assertEquals("普通卡", ((TextView) change2.findViewById(R.id.tv_preCard)).getText().toString());
    }

    /**
     * Transferring the card to another client shows the new holder on the detail. The change
     * record shows the previous and the new holder as name and phone on two lines.
     */
    @Test
    public void aCardTransferredToAnotherClientShowsTheNewHolder() throws Exception {
        MemberDetailAct detail = detail(openCard("100"));
        Client other = new Client();
        other.clientName = "赵六";
        other.clientPhone = "13600136000";
        other = call("/client/addV9_1_0", other, new TypeToken<ResponseResult<Client>>() {
        });
        Finger.tap(findMenuButton(detail.getWindow().getDecorView()));
        assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "变更客户"));
        ChangeMemberCardHolderAct change = next(detail, ChangeMemberCardHolderAct.class);
        Finger.tap(change.findViewById(R.id.layout_client));
        ShadowActivity.IntentForResult clients = shadowOf(change).getNextStartedActivityForResult();
        // The client picker is not built; its result is delivered directly with the Client extra.
        shadowOf(change).receiveResult(clients.intent, Activity.RESULT_OK, new Intent().putExtra("Client", other));
        ((EditText) change.findViewById(R.id.txt_remark)).setText("过户");
        assertTrue(clickText(change.getWindow().getDecorView(), "保存"));
        waitFor(change::isFinishing);

        // The client picker must have been started with request code 1024.
        assertEquals(1024, clients.requestCode);
        TextView holder = detail.findViewById(R.id.tv_clientName);
        waitFor(() -> "赵六".equals(holder.getText().toString()));
        assertEquals("赵六", holder.getText().toString());
        Activity moved = openNewestRecord(records(detail), ChangeCardHolderDetailAct.class);
        TextView after = moved.findViewById(R.id.afterClientView);
        waitFor(() -> "赵六\n13600136000".equals(after.getText().toString()));
        assertEquals("王五\n13700137000", ((TextView) moved.findViewById(R.id.preClientView)).getText().toString());
    }

    /** Opens 编辑卡 from the card's detail menu. */
    private MemberEditMemberInfoAct editCard(MemberDetailAct detail) {
        // Follows the menu and the 编辑卡 row to the edit screen built from the detail's started
        // intent.
        Finger.tap(findMenuButton(detail.getWindow().getDecorView()));
        assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "编辑卡"));
        return next(detail, MemberEditMemberInfoAct.class);
    }

    /**
     * The holder has two cars. Limiting the card on 编辑卡 and deselecting one of them leaves only
     * the other car listed on the card.
     */
    @Test
    public void aCardLimitedOnEditCardToOneOfItsHoldersCarsListsThatCarAlone() throws Exception {
        String cardId = openCard("100");
        for (String plate : new String[]{"沪A11111", "沪A22222"}) {
            StatisticsJobsTest.post("/car/addV9_1_0", "{\"carNumber\":\"" + plate + "\",\"client\":{\"clientId\":\"" + card(cardId).cardHolder.clientId + "\"}}");
        }
        MemberDetailAct detail = detail(cardId);
        MemberEditMemberInfoAct edit = editCard(detail);
        Finger.tap(edit.findViewById(R.id.limit_switch_layout));
        // Turning the limit on opens a dialog, and its confirmButton accepts it and lists the
        // holder's cars.
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton));
        // The car's text is the row tapped; tapping a listed car takes it out of the selection.
        assertTrue("the holder's cars are listed to pick from", clickText(edit.getWindow().getDecorView(), "沪A22222")); // taken off
        assertTrue(clickText(edit.getWindow().getDecorView(), "保存"));
        waitFor(edit::isFinishing);

        ViewGroup cars = detail.findViewById(R.id.ll_carContainer);
        waitFor(() -> cars.getChildCount() == 1);
        assertEquals("沪A11111", ((TextView) cars.getChildAt(0).findViewById(R.id.tv_car_number)).getText().toString());
    }

    /**
     * A card limited on the backend to the holder's first car reads as unavailable on the second
     * car's reception screen.
     */
    @Test
    public void aCardLimitedToOneOfItsHoldersCarsIsUnavailableOnTheOtherCarsReception() throws Exception {
        String cardId = openCard("100");
        String only = null;
        for (String plate : new String[]{"沪A11111", "沪A22222"}) {
            String carId = DispatchJobsTest.post("/car/addV9_1_0", com.alibaba.fastjson.JSON.parseObject("{\"carNumber\":\"" + plate
                    + "\",\"client\":{\"clientId\":\"" + card(cardId).cardHolder.clientId + "\"}}")).getString("carId");
            // Only the first car's id, for 沪A11111, is kept for the limit.
            only = only == null ? carId : only;
        }
        StatisticsJobsTest.post("/member/editMemberInfoV4_0_0", "{\"cardId\":\"" + cardId + "\",\"availableCars\":[\"" + only + "\"]}"); // as 编辑卡 saves 沪A11111 alone
        Activity cars = Robolectric.buildActivity(ReceptionCarListAct.class).setup().get();
        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) cars.findViewById(R.id.search_edit)).getEditText().setText("沪A2");
        ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) cars.findViewById(R.id.car_listview)).getRefreshableView();
        DispatchJobsTest.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        Finger.tap(WorkbenchTileScreensTest.row(rows, 0));
        Activity reception = DispatchJobsTest.follow(cars, ReceptionCarOwnerInfoAct.class);
        DispatchJobsTest.until(() -> reception.findViewById(R.id.tab_member_card).isShown() && SignedInStore.tasksSettled());
        Finger.tap(reception.findViewById(R.id.tab_member_card));
        // DispatchJobsTest.frames lets the member-card tab draw before its views are checked.
        DispatchJobsTest.frames(reception);

        View unavailable = reception.findViewById(R.id.ll_itembillmembercard_useless);
        assertTrue("the card is shown", reception.findViewById(R.id.tv_itembillmembercard_cardname).isShown());
        assertTrue("the card reads 不可用 for 沪A22222", unavailable.isShown());
    }

    /**
     * At the second car's checkout, a card limited to the first car reads as unavailable and
     * cannot be picked, and its list of usable cars shows only the first car.
     */
    @Test
    public void aCardLimitedToOneOfItsHoldersCarsCannotBePickedAtTheOtherCarsCheckout() throws Exception {
        String cardId = openCard("200");
        String only = DispatchJobsTest.post("/car/addV9_1_0", com.alibaba.fastjson.JSON.parseObject("{\"carNumber\":\"沪A11111\",\"client\":{\"clientId\":\""
                + card(cardId).cardHolder.clientId + "\"}}")).getString("carId");
        DispatchJobsTest.post("/car/addV9_1_0", com.alibaba.fastjson.JSON.parseObject("{\"carNumber\":\"沪A22222\",\"client\":{\"clientId\":\""
                + card(cardId).cardHolder.clientId + "\"}}"));
        StatisticsJobsTest.post("/member/editMemberInfoV4_0_0", "{\"cardId\":\"" + cardId + "\",\"availableCars\":[\"" + only + "\"]}"); // as 编辑卡 saves 沪A11111 alone
        String billId = DispatchJobsTest.openBill("沪A22222", "换机油").getString("billId");
        com.jalvonex.supercarstore.model.BillDetailResult bill = call("/bill/detailV7_1_0", new com.alibaba.fastjson.JSONObject().fluentPut("billId", billId),
                new TypeToken<ResponseResult<com.jalvonex.supercarstore.model.BillDetailResult>>() {
                });
        ActivityNavigator.openPayCheckOut(caller, bill, false, null, false, true, false);
        Activity checkout = Robolectric.buildActivity(PayCheckOutAct2.class, shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        // Polls until a view with id 1 exists before searching the checkout's texts.
        waitFor(() -> checkout.findViewById(1) != null);
        assertTrue(clickText(checkout.getWindow().getDecorView(), "会员卡  >"));
        Activity cards = Robolectric.buildActivity(CheckMemberListAct.class, shadowOf(checkout).getNextStartedActivityForResult().intent).setup().get();
        View row = laidOut(cards.findViewById(R.id.card_list), 0);

        assertTrue("the card reads as not usable for 沪A22222", row.findViewById(R.id.ll_unavailable).isShown());
        assertFalse("it can't be picked", row.findViewById(R.id.ll_use_card).isEnabled());
        Finger.tap(row.findViewById(R.id.ll_unavailable)); // 查看可用车辆
        // The usable-car list is loaded from the backend into a dialog, so the wait covers both
        // the task and the dialog's list.
        DispatchJobsTest.until(() -> SignedInStore.tasksSettled() && ShadowDialog.getLatestDialog().findViewById(R.id.listView) != null);
        ListView usable = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        assertEquals(1, usable.getAdapter().getCount());
        assertEquals("沪A11111", ((TextView) laidOut(usable, 0).findViewById(R.id.item_label)).getText().toString());
    }

    /**
     * A client picked on 编辑卡 as the one the card is lent to is listed on the detail by phone.
     */
    @Test
    public void aClientTheCardIsLentToOnEditCardIsListedOnTheCard() throws Exception {
        MemberDetailAct detail = detail(openCard("100"));
        MemberEditMemberInfoAct edit = editCard(detail);
        Finger.tap(edit.findViewById(R.id.car_select_layout));
        ShadowActivity.IntentForResult clients = shadowOf(edit).getNextStartedActivityForResult();
        // The picker's result is delivered directly with a newly added client as the Client extra.
        shadowOf(edit).receiveResult(clients.intent, Activity.RESULT_OK, new Intent().putExtra("Client", client("13600136000")));
        assertTrue(clickText(edit.getWindow().getDecorView(), "保存"));
        waitFor(edit::isFinishing);

        ViewGroup borrowers = detail.findViewById(R.id.ll_borrower_container);
        waitFor(() -> borrowers.getChildCount() == 1);
        assertEquals("13600136000", ((TextView) borrowers.getChildAt(0).findViewById(R.id.tv_phone)).getText().toString());
    }

    /** The title bar's image button that opens the detail screen's menu. */
    static View findMenuButton(View view) {
        // Only a visible ImageButton with a click listener qualifies; the visibility of its
        // parents is not checked.
        if (view instanceof android.widget.ImageButton && view.hasOnClickListeners() && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched last to first, so in a title bar with a back button first and
            // a menu button last, the later button is found first.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = findMenuButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Opens a card with a new sort, the wash as an item, and 500 charge with 50 gift. The payment
     * is 550, and the stored card has that sort, a balance of 550 and the wash as its first
     * counted service.
     */
    @Test
    public void aCardIsOpenedWithItsSortAndFirstChargeAndPaid() throws Exception {
        cardSort("金卡");
        ServiceBillDetail wash = new ServiceBillDetail();
        wash.name = "精洗";
        wash.price = "50";
        wash.isActive = true;
        call("/service/add", wash, new TypeToken<ResponseResult<ServiceBillDetail>>() {
        });
        ActivityNavigator.openMemberAdd(caller, client());
        MemberAddAct2 add = next(caller, MemberAddAct2.class);
        // Choosing the sort opens the sort picker; its row 0 is the sort just added.
        Finger.tap(add.findViewById(R.id.ll_card_sort));
        Activity pick = next(add, com.jalvonex.supercarstore.activity.SelectMemberCardSortAct.class);
        ListView sorts = ((com.jalvonex.supercarstore.view.PullToRefreshListView) pick.findViewById(R.id.listview)).getRefreshableView();
        Finger.tap(laidOut(sorts, 0).findViewById(R.id.content_view));
        waitFor(SignedInStore::tasksSettled);
        // The item picker added here fills the card's counted services, as the last assertion
        // shows.
        Finger.tap(add.findViewById(R.id.btn_add_service)); // the item picker, its 全部 list of services
        Activity items = next(add, MemberAddGoodsOrServiceAct.class);
        ListView services = ((com.jalvonex.supercarstore.view.PullToRefreshListView) items.findViewById(R.id.lv_service)).getRefreshableView();
        Finger.tap(laidOut(services, 0).findViewById(R.id.iv_add));
        Finger.tap(items.findViewById(R.id.confirm_btn));
        assertTrue(items.isFinishing());
        ((EditText) add.findViewById(R.id.et_first_charge)).setText("500");
        ((EditText) add.findViewById(R.id.et_first_gift)).setText("50");
        Finger.tap(add.findViewById(R.id.btn_checkout));
        Intent payIntent = shadowOf(add).getNextStartedActivity();
        MemberPayAct payAct = Robolectric.buildActivity(MemberPayAct.class, payIntent).setup().get();
        // Per the assertion message, the 550 paid is the 500 charge plus the picked wash.
        assertEquals("the charge and the picked wash", "550", payIntent.getStringExtra("param_pay_amount").replaceAll("\\.0+$", ""));

        shadowOf(add).receiveResult(payIntent, Activity.RESULT_OK, pay(payAct));
        assertTrue(add.isFinishing());
        AddRechargeMemberResult result = (AddRechargeMemberResult) shadowOf(add).getResultIntent().getSerializableExtra("AddRechargeMemberResult");
        MemberDetail card = card(result.memberCardInfo.cardId);
        assertEquals("金卡", card.cardName);
        // The balance equals the charge plus the gift: 500 + 50 = 550.
        assertEquals(550.0, card.balance, 0.001);
        assertEquals("精洗", card.cardCountServiceList.get(0).name);
    }

    /** A package of num of a service at 50 each, valid for value of the unit, stored as the package screen stores it. */
    static void storePackage(String serviceId, String name, int num, String paid, int unit, int value) {
        // One service line of num units at 50 each, so the item total is 50 × num, which is "250"
        // for num 5. The package's total copies it, while paid is the price actually charged.
        PackageItem item = new PackageItem();
        item.itemId = serviceId;
        item.itemType = 1;
        item.num = num;
        item.price = "50";
        item.total = String.valueOf(50 * num);
        AddPackageRequest p = new AddPackageRequest();
        p.packageName = name;
        p.paid = paid;
        p.total = item.total;
        p.packageItems = Collections.singletonList(item);
        p.timeSpan = new com.jalvonex.supercarstore.model.TimeSpan();
        p.timeSpan.timeUnit = unit;
        // The unit and the value are passed through unchanged; the value is sent as text.
        p.timeSpan.validTimeValue = String.valueOf(value);
        call("/package/add", p, new TypeToken<ResponseResult<AddPackageRequest>>() {
        });
    }

    /**
     * A recharge of 200 discounted to 180 paid still adds 200, bringing the balance from 100 to
     * 300. Its record shows 180 paid against a charge and total of 200.
     */
    @Test
    public void aRechargePaidBelowItsTotalShowsTheTotalAndWhatWasPaidOnItsRecord() throws Exception {
        MemberDetailAct detail = detail(openCard("100"));
        Finger.tap(findMenuButton(detail.getWindow().getDecorView()));
        assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "充值"));
        Intent rechargeIntent = shadowOf(detail).getNextStartedActivity();
        MemberRechargeAct recharge = Robolectric.buildActivity(MemberRechargeAct.class, rechargeIntent).setup().get();
        ((EditText) recharge.findViewById(R.id.chargeInput)).setText("200");
        // The editButton next to the total opens the discount dialog, where the amount paid is
        // set.
        Finger.tap(recharge.findViewById(R.id.editButton)); // the total's 优惠: paid 180 of 200
        android.app.Dialog discount = ShadowDialog.getLatestDialog();
        ((EditText) discount.findViewById(R.id.etPaid)).setText("180");
        Finger.tap(discount.findViewById(R.id.tvConfirm));
        Finger.tap(recharge.findViewById(R.id.submitButton));
        Intent payIntent = shadowOf(recharge).getNextStartedActivity();
        shadowOf(recharge).receiveResult(payIntent, Activity.RESULT_OK, pay(Robolectric.buildActivity(MemberPayAct.class, payIntent).setup().get()));
        shadowOf(detail).receiveResult(rechargeIntent, Activity.RESULT_OK, shadowOf(recharge).getResultIntent());
        TextView balance = detail.findViewById(R.id.tv_balance);
        // 100 + 200 = 300; the discount changes what is paid, not what is credited.
        waitFor(() -> "¥300.00".equals(balance.getText().toString()));

        Activity receipt = openNewestRecord(records(detail), MemberRechargeDetailAct.class);
        TextView paid = receipt.findViewById(R.id.tv_paid);
        waitFor(() -> "¥180.00".equals(paid.getText().toString()));
        assertEquals("¥200.00", ((TextView) receipt.findViewById(R.id.tv_first_charge)).getText().toString());
        assertEquals("合计 the recharge's total", "¥200.00", ((TextView) receipt.findViewById(R.id.tv_bill_price)).getText().toString());
    }

    /**
     * A second client with a car is picked on 编辑卡 through the client list's search. The card's
     * lent-to entry then shows that client's phone and car.
     */
    @Test
    public void aClientTheCardIsLentToIsListedOnTheCardWithHisCar() throws Exception {
        MemberDetailAct detail = detail(openCard("100"));
        String other = client("13600136000").clientId; // 王五 too, with his car
        StatisticsJobsTest.post("/car/addV9_1_0", "{\"carNumber\":\"沪B22222\",\"client\":{\"clientId\":\"" + other + "\"}}");
        MemberEditMemberInfoAct edit = editCard(detail);
        Finger.tap(edit.findViewById(R.id.car_select_layout));
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        ClientListAct clients = Robolectric.buildActivity(ClientListAct.class, pick.intent).setup().get();
        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) clients.findViewById(R.id.searchEditText)).getEditText().setText("13600136000");
        // Waits until the search results show the phone among the screen's texts and the backend
        // tasks have settled.
        DispatchJobsTest.until(() -> SignedInStore.tasksSettled() && CarJobsTest.texts(clients.getWindow().getDecorView()).contains("13600136000"));
        ClientJobsTest.clickRow(clients.getWindow().getDecorView(), "13600136000");
        // Picking the client opens a dialog, and 确定 accepts it.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"));
        // The client list's own result is passed back to the edit screen with the picker's
        // original intent.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(clients).getResultIntent());
        assertTrue(clickText(edit.getWindow().getDecorView(), "保存"));
        waitFor(edit::isFinishing);

        ViewGroup borrowers = detail.findViewById(R.id.ll_borrower_container);
        waitFor(() -> borrowers.getChildCount() == 1);
        View lent = borrowers.getChildAt(0);
        assertEquals("13600136000", ((TextView) lent.findViewById(R.id.tv_phone)).getText().toString());
        // The entry's car list is shown under the borrower and holds the car added above.
        assertTrue("his car is listed under him", lent.findViewById(R.id.ll_carList).isShown());
        assertEquals("沪B22222", ((TextView) lent.findViewById(R.id.tv_carNumber)).getText().toString());
    }
}
