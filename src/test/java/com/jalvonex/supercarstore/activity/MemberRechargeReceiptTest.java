/*
 * Checks that a member card recharge is printed on the POS terminal when the recharge screen
 * returns to the card's detail screen with printing asked for. Each test builds its data through
 * the server calls the app makes and opens MemberDetailAct from the intent ActivityNavigator
 * builds. It then posts a recharge and answers the detail's pending recharge request with that
 * result. The printed lines are read back from DeviceService, so the assertions see the receipt
 * line by line. A signed-in store is started before each test and stopped after it.
 */
package com.jalvonex.supercarstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.AddMemberDetail;
import com.jalvonex.supercarstore.model.AddRechargeMemberResult;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.RenewOrRechargeMemberDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.testing.SignedInStore;
import com.lkl.cloudpos.aidl.DeviceService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A member recharge's receipt printed on the POS terminal when the recharge comes back to the card's detail. */
@RunWith(RobolectricTestRunner.class)
public class MemberRechargeReceiptTest {
    /**
     * The signed-in session every test runs in; signIn sets it and stop ends it.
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

    /** 赵六's card, charged 100 in cash. */
    private static String chargedCardOfAClient() {
        Client holder = new Client();
        holder.clientName = "赵六";
        holder.clientPhone = "13900139000";
        AddMemberDetail card = new AddMemberDetail();
        // The client is created first, so the card's cardHolder is the Client the server returns
        // rather than the bare object built above. The card is then opened with a first charge of
        // 100, and only its cardId is kept.
        card.cardHolder = GoodsCatalogueJobsTest.call("/client/addV9_1_0", holder, new TypeToken<ResponseResult<Client>>() {
        });
        card.firstCharge = "100";
        card.payType = "1";
        return GoodsCatalogueJobsTest.call("/member/addMemberCardV5_6_0", card, new TypeToken<ResponseResult<AddRechargeMemberResult>>() {
        }).memberCardInfo.cardId;
    }

    /** The card's detail, opened as the app opens it, once it shows the balance. */
    private static MemberDetailAct detailOf(String cardId) throws Exception {
        // The detail is opened from a plain Activity so the intent openMemberDetail starts can be
        // read back from its shadow. That intent then builds the real MemberDetailAct with the
        // same extras.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openMemberDetail(caller, cardId, false);
        MemberDetailAct detail = Robolectric.buildActivity(MemberDetailAct.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        TextView balance = detail.findViewById(R.id.tv_balance);
        // The balance text stays empty until the card's detail has loaded. Waiting for it keeps
        // the returned result from reaching a screen that has no card yet.
        GoodsCatalogueJobsTest.waitFor(() -> balance.getText().length() > 0);
        return detail;
    }

    /** What the POS prints once the recharge screen comes back to the detail with the recharge, asked to print. */
    private static List<String> printedOnReturn(MemberDetailAct detail, AddRechargeMemberResult result) throws Exception {
        // The recharge screen is opened only to leave a pending request on the detail.
        // receiveResult answers that same intent with RESULT_OK, the recharge under the extra key
        // "AddRechargeMemberResult", and the print flag set.
        ActivityNavigator.openMemberRecharge(detail, null, null);
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("AddRechargeMemberResult", result).putExtra("isNeedMemberCardPrint", true));
        // Printing follows the handling of the result, so this polls until DeviceService has
        // captured a line and then returns all of them.
        GoodsCatalogueJobsTest.waitFor(() -> !DeviceService.printedLines().isEmpty());
        return DeviceService.printedLines();
    }

    @Test
    public void aRechargeAskedToPrintIsPrintedOnThePosTerminal() throws Exception {
        PrintingJobsTest.pos();
        String cardId = chargedCardOfAClient();
        MemberDetailAct detail = detailOf(cardId);

        RenewOrRechargeMemberDetail recharge = new RenewOrRechargeMemberDetail();
        recharge.cardId = cardId;
        // The card was first charged 100. The receipt must show only this recharge of 50, written
        // with two decimals as 50.00 in both the stored amount and the total.
        recharge.firstCharge = "50";
        AddRechargeMemberResult result = GoodsCatalogueJobsTest.call("/member/rechargeV5_6_0", recharge,
                new TypeToken<ResponseResult<AddRechargeMemberResult>>() {
                });
        List<String> lines = printedOnReturn(detail, result);
        assertEquals("测试车店", lines.get(0).trim());
        // The whole list is the failure message, so a missing line shows everything that was
        // printed.
        assertTrue(lines.toString(), lines.contains("客户：赵六") && lines.contains("储值金额：50.00元") && lines.contains("合计：50.00元"));
    }

    @Test
    public void aRechargePaidWithTheStoresOwnPayTypeNamesItOnItsReceipt() throws Exception {
        PrintingJobsTest.pos();
        // A custom pay type is added, and its id is read back as the first entry of the list. That
        // entry is this one as long as the store had none before.
        DispatchJobsTest.post("/customPayType/add", com.alibaba.fastjson.JSON.parseObject("{\"name\":\"挂账\",\"isActive\":true}"));
        String own = DispatchJobsTest.post("/customPayType/list", new com.alibaba.fastjson.JSONObject())
                .getJSONArray("customPayType").getJSONObject(0).getString("customPayTypeId");
        String cardId = chargedCardOfAClient();
        MemberDetailAct detail = detailOf(cardId);

        RenewOrRechargeMemberDetail recharge = new RenewOrRechargeMemberDetail(); // as MemberPayFragment sends a custom type picked
        recharge.cardId = cardId;
        recharge.firstCharge = "50";
        recharge.payType = "53";
        recharge.customPayTypeId = own;
        AddRechargeMemberResult result = GoodsCatalogueJobsTest.call("/member/rechargeV5_6_0", recharge,
                new TypeToken<ResponseResult<AddRechargeMemberResult>>() {
                });
        List<String> lines = printedOnReturn(detail, result);
        // The receipt must show the name the store gave its own pay type, which the recharge
        // carries only as customPayTypeId.
        assertTrue(lines.toString(), lines.contains("储值金额：50.00元") && lines.contains("支付方式：挂账"));
    }
}
