/*
 * Tests how a member card's counted items, given items and discounts flow through the card screens
 * and the car bill screens in Robolectric under a Chinese locale. Most tests begin with
 * openCardWithFiveWashes, or with cardBillsItems for discount cases, to create backend data. They
 * then drive activities built from recorded intents, and finally read the card back through card
 * or washesOn to check counts, validity and bill totals. Waits go through waitFor, often together
 * with SignedInStore.tasksSettled, so that background loads finish before views are read or
 * tapped. A signed-in store is started before each test and stopped after it.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.GoodsCatalogueJobsTest.call;
import static com.jalvonex.supercarstore.activity.MemberCardJobsTest.clickText;
import static com.jalvonex.supercarstore.activity.MemberCardJobsTest.findMenuButton;
import static com.jalvonex.supercarstore.activity.GoodsCatalogueJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.AddMemberDetail;
import com.jalvonex.supercarstore.model.AddRechargeMemberResult;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.MemberCardRequest;
import com.jalvonex.supercarstore.model.MemberDetail;
import com.jalvonex.supercarstore.model.QuickAddRequest;
import com.jalvonex.supercarstore.model.QuickAddResult;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Area G: a card's counted items are extended and changed, and the member list sums up what a card has left. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class MemberItemsJobsTest {
    /**
     * Started in signIn and stopped in stop, so each test gets its own store.
     */
    private SignedInStore store;
    /**
     * A bare activity that only launches ActivityNavigator entries. Its shadow records the next
     * started intent, and tests build the real screen from it.
     */
    private Activity caller;

    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        store.stop();
    }

    /** A card opened through the backend (as MemberPayAct does) with 100, five washes counted on it and one given (赠送项目). */
    private String openCardWithFiveWashes() {
        // The wash service is added first, because both card lines below point to it through its
        // backend id.
        ServiceBillDetail wash = new ServiceBillDetail();
        wash.name = "精洗";
        wash.price = "50";
        wash = call("/service/add", wash, new TypeToken<ResponseResult<ServiceBillDetail>>() {
        });
        // The counted line holds just the service id and a count of five. The card takes its name
        // and price from the service.
        ServiceBillDetail washes = new ServiceBillDetail();
        washes.serviceId = wash.serviceId;
        washes.num = 5;
        Client client = new Client();
        client.clientName = "王五";
        client.clientPhone = "13700137000";
        AddMemberDetail detail = new AddMemberDetail();
        // The card holder is the client object the backend returned after adding the client.
        detail.cardHolder = call("/client/addV9_1_0", client, new TypeToken<ResponseResult<Client>>() {
        });
        detail.firstCharge = "100";
        detail.payType = "1";
        detail.countServiceList = new ArrayList<>();
        detail.countServiceList.add(washes);
        // A second line for the same service, one wash given on top of the five counted. Tests
        // read it back from giftServiceListWithFreeItems.
        ServiceBillDetail given = new ServiceBillDetail();
        given.serviceId = wash.serviceId;
        given.num = 1;
        detail.giftServiceListWithFreeItems = new ArrayList<>();
        detail.giftServiceListWithFreeItems.add(given);
        return call("/member/addMemberCardV5_6_0", detail, new TypeToken<ResponseResult<AddRechargeMemberResult>>() {
        }).memberCardInfo.cardId;
    }

    /**
     * Returns the first counted line, which on cards from openCardWithFiveWashes is the five
     * washes. It throws if the card has no counted lines left.
     */
    private ServiceBillDetail washesOn(String cardId) {
        return card(cardId).cardCountServiceList.get(0);
    }

    /**
     * Each call fetches the card's details again, so two calls in one assertion see the state at
     * two separate moments.
     */
    private MemberDetail card(String cardId) {
        MemberCardRequest request = new MemberCardRequest();
        request.cardId = cardId;
        return call("/member/queryCardDetailV4_0_0", request, new TypeToken<ResponseResult<MemberDetail>>() {
        });
    }

    /** Opens the card's detail as the member lists do and picks this entry of its menu. */
    private <A extends Activity> A fromDetailMenu(String cardId, String entry, Class<A> type) throws Exception {
        // Opens the same way fromCardMenu in the discount tests does. The difference is that this
        // helper builds and returns the screen of the requested type itself.
        ActivityNavigator.openMemberDetail(caller, cardId, false);
        MemberDetailAct detail = Robolectric.buildActivity(MemberDetailAct.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        TextView balance = detail.findViewById(R.id.tv_balance);
        // Filled balance text marks the detail as loaded before the menu is opened.
        waitFor(() -> balance.getText().length() > 0);
        Finger.tap(findMenuButton(detail.getWindow().getDecorView()));
        // The menu entry is found by its text in the latest popup window. A missing entry fails
        // this assertion.
        assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), entry));
        return Robolectric.buildActivity(type, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aCountedItemAndAGiftExtendedForeverAreSavedOnTheCard() throws Exception {
        String cardId = openCardWithFiveWashes();
        MemberDeferAct defer = fromDetailMenu(cardId, "项目延期", MemberDeferAct.class);
        // The same steps are applied to the counted section and then to the gift section. Each
        // section has its own validity field and renew label.
        for (int section : new int[]{R.id.cardItemsLayout, R.id.giftItemsLayout}) {
            View row = defer.findViewById(section);
            Finger.tap(row.findViewById(R.id.tvValidDate));
            ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
            // Option index 4 of the validity dialog is the one the assertion below expects to read
            // 永久有效.
            Finger.tap(WorkbenchTileScreensTest.row(options, 4));
            assertEquals("续至永久有效", ((TextView) row.findViewById(R.id.tvRenewDate)).getText().toString());
        }
        // Confirming saves both sections at once, and the card is then read back from the backend.
        Finger.tap(defer.findViewById(R.id.confirmButton));
        waitFor(defer::isFinishing);

        assertTrue(defer.isFinishing());
        assertTrue(washesOn(cardId).isValidForever);
        // The gift line is read from a fresh card query, separate from the washesOn call before
        // it.
        assertTrue("the gift wash", card(cardId).giftServiceListWithFreeItems.get(0).isValidForever);
    }

    @Test
    public void aCountedItemsNewCountAndAGiftDeletedAreSavedOnTheCard() throws Exception {
        String cardId = openCardWithFiveWashes();
        MemberChangeCardItemAct change = fromDetailMenu(cardId, "变更项目", MemberChangeCardItemAct.class);
        View row = ((android.view.ViewGroup) change.findViewById(R.id.ll_card_items_container)).getChildAt(0);
        // The row's edit button opens a count dialog, where the new count 3 replaces the five.
        Finger.tap(row.findViewById(R.id.edit_button));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_inventory_num)).setText("3");
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        View gift = ((android.view.ViewGroup) change.findViewById(R.id.ll_gift_items_container)).getChildAt(0);
        // Deleting the gift asks for a confirmation before the row is removed.
        Finger.tap(gift.findViewById(R.id.delete_icon));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        ((EditText) change.findViewById(R.id.et_remark)).setText("少做两次");
        assertTrue(clickText(change.getWindow().getDecorView(), "保存"));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        waitFor(change::isFinishing);

        assertTrue(change.isFinishing());
        // The count is a floating value, so 3 is compared with a tolerance.
        assertEquals(3.0, washesOn(cardId).num, 0.001);
        assertTrue("the gift wash is gone", card(cardId).giftServiceListWithFreeItems.isEmpty());
    }

    @Test
    public void aLonePointTypedOverACountedItemsCountAsksForACount() throws Exception {
        String cardId = openCardWithFiveWashes();
        MemberChangeCardItemAct change = fromDetailMenu(cardId, "变更项目", MemberChangeCardItemAct.class);
        View row = ((android.view.ViewGroup) change.findViewById(R.id.ll_card_items_container)).getChildAt(0);
        Finger.tap(row.findViewById(R.id.edit_button));
        EditText count = ShadowDialog.getLatestDialog().findViewById(R.id.et_inventory_num);
        // Editable.replace overwrites the whole current count with a single point, the way typing
        // over the text does, instead of setting the text.
        count.getText().replace(0, count.length(), "."); // a point typed over the whole shown count
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));

        // The lone point is treated as no count. A toast asks for one and the dialog stays open,
        // so nothing is saved.
        assertEquals("请输入数量", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void deletingEveryCountedAndGivenItemIsSavedOnTheCard() throws Exception {
        String cardId = openCardWithFiveWashes();
        MemberChangeCardItemAct change = fromDetailMenu(cardId, "变更项目", MemberChangeCardItemAct.class);
        // The first row of each container is deleted and confirmed in turn. With one counted line
        // and one gift, this empties both sections.
        for (int items : new int[]{R.id.ll_card_items_container, R.id.ll_gift_items_container}) {
            Finger.tap(((android.view.ViewGroup) change.findViewById(items)).getChildAt(0).findViewById(R.id.delete_icon));
            Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        }
        ((EditText) change.findViewById(R.id.et_remark)).setText("不做了");
        assertTrue(clickText(change.getWindow().getDecorView(), "保存"));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        waitFor(change::isFinishing);

        assertTrue(change.isFinishing());
        // Both lists are read from fresh queries and must be empty, not absent, for isEmpty to
        // pass.
        assertTrue("the counted washes are gone", card(cardId).cardCountServiceList.isEmpty());
        assertTrue("the gift wash is gone", card(cardId).giftServiceListWithFreeItems.isEmpty());
    }

    @Test
    public void aCountedItemChangedWithARefundShowsItsCountsAndTheRefundOnItsRecord() throws Exception {
        String cardId = openCardWithFiveWashes();
        MemberChangeCardItemAct change = fromDetailMenu(cardId, "变更项目", MemberChangeCardItemAct.class);
        View row = ((android.view.ViewGroup) change.findViewById(R.id.ll_card_items_container)).getChildAt(0);
        // The count goes from 5 to 3. The refund of 60 below is entered separately and is not
        // derived from the count change.
        Finger.tap(row.findViewById(R.id.edit_button));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_inventory_num)).setText("3");
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        Finger.tap(change.findViewById(R.id.btn_refund));
        ((EditText) change.findViewById(R.id.et_refund_amount)).setText("60");
        // Pays the refund in cash through the pay-type control in ll_pay_type. The change detail
        // below must show 现金.
        DepositJobsTest.payInCash(change, R.id.ll_pay_type);
        ((EditText) change.findViewById(R.id.et_remark)).setText("少做两次");
        assertTrue(clickText(change.getWindow().getDecorView(), "保存"));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        waitFor(change::isFinishing);

        // The record list is opened from the card menu after the change has saved.
        MemberRecordDetailAct records = fromDetailMenu(cardId, "记录明细", MemberRecordDetailAct.class);
        ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) records.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The list must hold more entries than its header and footer views, meaning at least one
        // real record, before row 0 is tapped.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        Finger.tap(MemberCardJobsTest.laidOut(rows, 0));
        MemberChangeDetailAct changed = Robolectric.buildActivity(MemberChangeDetailAct.class, shadowOf(records).getNextStartedActivity()).setup().get();
        TextView refund = changed.findViewById(R.id.tv_refund);
        waitFor(() -> refund.length() > 0);
        // The refund entered as 60 is shown with the yuan sign and two decimals.
        assertEquals("¥60.00", refund.getText().toString());
        assertEquals("现金", ((TextView) changed.findViewById(R.id.tv_payType)).getText().toString());
        // The item name, the count before and the count after are joined with spaces, so 5 to 3
        // reads "精洗 5 3".
        assertEquals("精洗 5 3", ((TextView) changed.findViewById(R.id.tv_itemName)).getText() + " "
                + ((TextView) changed.findViewById(R.id.tv_pre)).getText() + " " + ((TextView) changed.findViewById(R.id.tv_after)).getText());
    }

    @Test
    public void theMemberListRowSumsUpTheBalanceAndTheCountsLeft() throws Exception {
        // Only the card's creation matters here. The returned id is not needed because the list
        // shows every member.
        openCardWithFiveWashes();
        ActivityNavigator.openMemberList(caller, false);
        MemberListAct list = Robolectric.buildActivity(MemberListAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) list.findViewById(R.id.ptrlv_member_chooose_card_member_list)).getRefreshableView();
        View row = WorkbenchTileScreensTest.row(rows, 0);

        // The row shows the 100 first charge as the balance and 5 counts left. The one given wash
        // does not add to the five.
        assertEquals("余额¥100.00，剩余5次", ((TextView) row.findViewById(R.id.tv_item_member_choose_card_restinfo)).getText().toString());
    }

    /** 新增会员卡 for a new client 王五, as his client detail opens it. */
    private Activity newCard() throws Exception {
        // The client is added through the backend, and the resulting holder is passed to the
        // add-card screen.
        Client client = new Client();
        client.clientName = "王五";
        client.clientPhone = "13700137000";
        ActivityNavigator.openMemberAdd(caller, call("/client/addV9_1_0", client, new TypeToken<ResponseResult<Client>>() {
        }));
        // follow takes the intent that caller started and builds MemberAddAct2 from it.
        return DispatchJobsTest.follow(caller, MemberAddAct2.class);
    }

    @Test
    public void aServiceOnTheAllPageOfAddServiceShowsItsPlusOnlyOnceAdded() throws Exception {
        ServiceBillDetail wash = new ServiceBillDetail();
        wash.name = "精洗";
        wash.price = "50";
        // The service is marked active so that it appears in the picker's 全部 list.
        wash.isActive = true;
        call("/service/add", wash, new TypeToken<ResponseResult<ServiceBillDetail>>() {
        });
        Activity add = newCard();
        Finger.tap(add.findViewById(R.id.btn_add_service));
        Activity items = DispatchJobsTest.follow(add, MemberAddGoodsOrServiceAct.class);
        ListView services = ((com.jalvonex.supercarstore.view.PullToRefreshListView) items.findViewById(R.id.lv_service)).getRefreshableView();
        View row = DispatchJobsTest.row(services, 0);
        assertEquals("精洗", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertFalse(row.findViewById(R.id.increase_img).isShown()); // it stands in the count row, hidden until added
        // Tapping the plus adds the service. The row is fetched again afterwards because the list
        // redraws its rows.
        Finger.tap(row.findViewById(R.id.iv_add));
        assertTrue(DispatchJobsTest.row(services, 0).findViewById(R.id.increase_img).isShown());
    }

    @Test
    public void aServiceTappedOnTheCommonTabOfAddServiceIsListedOnTheNewCard() throws Exception {
        ServiceBillDetail wash = new ServiceBillDetail();
        wash.name = "精洗";
        wash.price = "50";
        wash.isActive = true;
        wash = call("/service/add", wash, new TypeToken<ResponseResult<ServiceBillDetail>>() {
        });
        // The slot points to the wash's backend id, so the 常用 grid shows the wash.
        QuickAddRequest slot = new QuickAddRequest(); // the first 常用 slot, as its search screen fills it
        slot.itemId = wash.serviceId;
        slot.itemType = "1";
        slot.quickItemType = "0";
        slot.sequence = 1;
        call("/item/addQuickAddV8_2_0", slot, new TypeToken<ResponseResult<QuickAddResult>>() {
        });
        Activity add = newCard();
        Finger.tap(add.findViewById(R.id.btn_add_service));
        Activity items = DispatchJobsTest.follow(add, MemberAddGoodsOrServiceAct.class);
        Finger.tap(items.findViewById(R.id.common_tab));
        DispatchJobsTest.frames(items); // the pager slides to the 常用 page
        GridView grid = items.findViewById(R.id.gv_items);
        // Only the filled part of the slot is read and tapped, not the slot cell as a whole.
        View filled = DispatchJobsTest.row(grid, 0).findViewById(R.id.ll_filled_slot);
        assertEquals("精洗", ((TextView) filled.findViewById(R.id.tv_name)).getText().toString());
        Finger.tap(filled);
        TextView done = items.findViewById(R.id.confirm_btn);
        // The done button counts the picked items, so one tapped slot reads 完成(1).
        assertEquals("完成(1)", done.getText().toString());
        Finger.tap(done);
        assertTrue(items.isFinishing());
        // The wash is looked up by its text on the add-card screen. It must be shown there once
        // the picker finishes.
        assertTrue(DispatchJobsTest.withText(add.getWindow().getDecorView(), R.id.tv_name, "精洗").isShown());
    }

    @Test
    public void aGoodsAddedOnTheGoodsTabOfAddServiceIsListedOnTheNewCard() throws Exception {
        GoodsBillDetail oil = new GoodsBillDetail();
        oil.goodsName = "机油";
        oil.price = "80";
        oil.isActive = true;
        call("/goods/addV5_0_0", oil, new TypeToken<ResponseResult<GoodsBillDetail>>() {
        });
        Activity add = newCard();
        Finger.tap(add.findViewById(R.id.btn_add_service));
        Activity items = DispatchJobsTest.follow(add, MemberAddGoodsOrServiceAct.class);
        Finger.tap(items.findViewById(R.id.cancel_button)); // the picker's goods tab
        DispatchJobsTest.frames(items);
        ListView goods = ((com.jalvonex.supercarstore.view.PullToRefreshListView) items.findViewById(R.id.fragment_view_pager)
                .findViewById(R.id.pull_refresh_list)).getRefreshableView(); // its 全部 page
        View row = DispatchJobsTest.row(goods, 0);
        assertEquals("机油", ((TextView) row.findViewById(R.id.tv_goods_name)).getText().toString());
        // The goods page's count field must be empty rather than holding filler text.
        assertEquals("no placeholder count", "", ((TextView) items.findViewById(R.id.fragment_view_pager).findViewById(R.id.tv_empty_count)).getText().toString());
        Finger.tap(row.findViewById(R.id.iv_add));
        TextView done = items.findViewById(R.id.confirm_btn);
        assertEquals("完成(1)", done.getText().toString());
        Finger.tap(done);
        assertTrue(items.isFinishing());
        View listed = DispatchJobsTest.withText(add.getWindow().getDecorView(), R.id.tv_name, "机油");
        assertTrue(listed.isShown());
        // Climbs up from the name text until a parent holds the edit icon, which is the oil's row.
        while (listed.findViewById(R.id.iv_edit) == null) {
            listed = (View) listed.getParent(); // the oil's row
        }
        Finger.tap(listed.findViewById(R.id.iv_edit));
        TextView validity = ShadowDialog.getLatestDialog().findViewById(R.id.tv_validity); // its edit names the 有效期 row
        assertTrue(validity.isShown());
        assertEquals("有效期", validity.getText().toString());
    }

    @Test
    public void aWashCountedOnTheCardIsPickedOnItsCarsBillAndTheSavedBillTakesItFromTheCard() throws Exception {
        String cardId = openCardWithFiveWashes();
        // The car belongs to the card holder, so the bill opened for that car can load the
        // holder's cards.
        DispatchJobsTest.post("/car/addV9_1_0", new com.alibaba.fastjson.JSONObject().fluentPut("carNumber", "沪C33333")
                .fluentPut("clientId", card(cardId).cardHolder.clientId));
        // The bill is created with its car and card, then sent through a JSON string into
        // BillDetailResult so that the navigator can take it.
        final com.jalvonex.supercarstore.model.BillDetailResult bill = com.alibaba.fastjson.JSON.parseObject(DispatchJobsTest.post("/bill/saveOrUpdateV7_1_0",
                com.alibaba.fastjson.JSON.parseObject("{\"car\":{\"carNumber\":\"沪C33333\"}}").fluentPut("cardId", cardId)).toJSONString(),
                com.jalvonex.supercarstore.model.BillDetailResult.class);
        final Activity items = Robolectric.buildActivity(ReceptionRecordDetailGoodsServiceListAct2.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openReceptionRecordDetailGoodsService(a, bill, true))).setup().get();
        waitFor(SignedInStore::tasksSettled); // the bill and its car's cards have loaded
        Finger.tap(items.findViewById(2131296388)); // 添加服务 (含卡内服务)
        final Activity picker = DispatchJobsTest.follow(items, ReceptionAddServiceAct.class);
        // The member tab is tapped only after it has been laid out with a height, since a tap
        // before layout would miss it.
        waitFor(() -> picker.findViewById(R.id.member_tab) != null && picker.findViewById(R.id.member_tab).getHeight() > 0);
        Finger.tap(picker.findViewById(R.id.member_tab)); // 卡内服务
        DispatchJobsTest.frames(picker);
        waitFor(() -> picker.findViewById(R.id.itemContainer) != null);
        View wash = DispatchJobsTest.withText(picker.findViewById(R.id.itemContainer), R.id.nameText, "精洗");
        // Climbs up from the wash's name to the row that holds its check image.
        while (wash.findViewById(R.id.addCheckImageView) == null) {
            wash = (View) wash.getParent(); // the wash's row
        }
        Finger.tap(wash.findViewById(R.id.addCheckImageView));
        // The first child of the second slot confirms the pick and returns the wash to the bill.
        Finger.tap(((android.view.ViewGroup) picker.findViewById(R.id.fl_slot_second)).getChildAt(0));
        ArrayList<View> shown = new ArrayList<>();
        // findViewsWithText appends to the same list on each pass. Only whether the list is empty
        // matters, so repeated finds do no harm.
        waitFor(() -> {
            items.getWindow().getDecorView().findViewsWithText(shown, "精洗", View.FIND_VIEWS_WITH_TEXT);
            return !shown.isEmpty();
        });
        assertTrue("the wash is listed on the bill", !shown.isEmpty());
        Thread.sleep(1000);
        Finger.tap(items.findViewById(2131296448)); // 保存
        waitFor(items::isFinishing);
        // Saving the bill with the card's wash takes one count off the card, from 5 to 4.
        assertEquals("the bill saved takes the wash from the card", 4.0, washesOn(cardId).num, 0.001);
    }

    @Test
    public void aCountedWashDroppedFromItsBillAndSavedLeavesNoLineOnTheBillAndGoesBackToTheCard() throws Exception {
        String cardId = openCardWithFiveWashes();
        DispatchJobsTest.post("/car/addV9_1_0", new com.alibaba.fastjson.JSONObject().fluentPut("carNumber", "沪C33333")
                .fluentPut("clientId", card(cardId).cardHolder.clientId));
        ServiceBillDetail washes = washesOn(cardId);
        // The bill line carries cardServiceItemId from the card's counted line, which ties the
        // wash on the bill to that card item.
        com.alibaba.fastjson.JSONObject wash = new com.alibaba.fastjson.JSONObject().fluentPut("serviceId", washes.serviceId).fluentPut("name", "精洗")
                .fluentPut("price", "50").fluentPut("num", 1).fluentPut("cardId", cardId).fluentPut("cardServiceItemId", washes.cardServiceItemId);
        final com.jalvonex.supercarstore.model.BillDetailResult bill = com.alibaba.fastjson.JSON.parseObject(DispatchJobsTest.post("/bill/saveOrUpdateV7_1_0",
                com.alibaba.fastjson.JSON.parseObject("{\"car\":{\"carNumber\":\"沪C33333\"}}").fluentPut("cardId", cardId)
                        .fluentPut("billServices", new com.alibaba.fastjson.JSONArray().fluentAdd(wash))).toJSONString(),
                com.jalvonex.supercarstore.model.BillDetailResult.class);
        Activity items = Robolectric.buildActivity(ReceptionRecordDetailGoodsServiceListAct2.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openReceptionRecordDetailGoodsService(a, bill, true))).setup().get();
        waitFor(SignedInStore::tasksSettled); // the bill and its car's cards have loaded
        Finger.tap(items.findViewById(2131296984)); // the wash line's delete
        Thread.sleep(1000);
        Finger.tap(items.findViewById(2131296448)); // 保存
        waitFor(items::isFinishing);
        // The bill is opened again from the same result to check what the backend kept after the
        // save.
        Activity again = Robolectric.buildActivity(ReceptionRecordDetailGoodsServiceListAct2.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openReceptionRecordDetailGoodsService(a, bill, true))).setup().get();
        waitFor(SignedInStore::tasksSettled);
        ArrayList<View> shown = new ArrayList<>();
        again.getWindow().getDecorView().findViewsWithText(shown, "精洗", View.FIND_VIEWS_WITH_TEXT);
        assertTrue("the bill lists no wash", shown.isEmpty());
        // With the only line dropped, the amount due is 0.00.
        assertEquals("0.00", ((TextView) again.findViewById(2131298969)).getText().toString()); // 实收
        assertTrue("no total struck through beside it", !again.findViewById(2131299311).isShown());
        // After the wash is dropped and the bill saved, the card's count is back at five.
        assertEquals("the dropped wash is back on the card", 5.0, washesOn(cardId).num, 0.001);
    }

    @Test
    @Config(qualifiers = "zh-rCN-h720dp") // the goods picker's search and filters stand above its list
    public void oilCountedOnTheCardIsPickedForAServiceOfItsCarsBillFromTheCardsGoods() throws Exception {
        GoodsBillDetail oil = new GoodsBillDetail();
        oil.goodsName = "机油";
        oil.price = "80";
        oil.isActive = true;
        oil = call("/goods/addV5_0_0", oil, new TypeToken<ResponseResult<GoodsBillDetail>>() {
        });
        // The counted goods line holds just the goods id and three units. This card is built by
        // hand because openCardWithFiveWashes counts washes, not goods.
        GoodsBillDetail oils = new GoodsBillDetail();
        oils.goodsId = oil.goodsId;
        oils.num = 3;
        Client client = new Client();
        client.clientName = "王五";
        client.clientPhone = "13700137000";
        AddMemberDetail detail = new AddMemberDetail();
        detail.cardHolder = call("/client/addV9_1_0", client, new TypeToken<ResponseResult<Client>>() {
        });
        detail.firstCharge = "100";
        detail.countGoodsList = new ArrayList<>();
        detail.countGoodsList.add(oils);
        String cardId = call("/member/addMemberCardV5_6_0", detail, new TypeToken<ResponseResult<AddRechargeMemberResult>>() {
        }).memberCardInfo.cardId;
        DispatchJobsTest.post("/car/addV9_1_0", new com.alibaba.fastjson.JSONObject().fluentPut("carNumber", "沪C33333")
                .fluentPut("clientId", detail.cardHolder.clientId));
        // 换机油 is added as a service, and its id is put on the bill's service line below.
        String serviceId = DispatchJobsTest.post("/service/add", com.alibaba.fastjson.JSON.parseObject("{\"name\":\"换机油\",\"price\":\"120\",\"isActive\":true}")).getString("serviceId");
        // The billServices written into the JSON literal are replaced by fluentPut with a line
        // that carries the service id. Only that line reaches the bill.
        final com.jalvonex.supercarstore.model.BillDetailResult bill = com.alibaba.fastjson.JSON.parseObject(DispatchJobsTest.post("/bill/saveOrUpdateV7_1_0",
                com.alibaba.fastjson.JSON.parseObject("{\"car\":{\"carNumber\":\"沪C33333\"},\"billServices\":[{\"name\":\"换机油\",\"price\":\"120\",\"num\":1}]}")
                        .fluentPut("cardId", cardId).fluentPut("billServices", com.alibaba.fastjson.JSON.parseArray("[{\"name\":\"换机油\",\"price\":\"120\",\"num\":1,\"serviceId\":\"" + serviceId + "\"}]"))).toJSONString(),
                com.jalvonex.supercarstore.model.BillDetailResult.class);
        final Activity items = Robolectric.buildActivity(ReceptionRecordDetailGoodsServiceListAct2.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openReceptionRecordDetailGoodsService(a, bill, true))).setup().get();
        waitFor(SignedInStore::tasksSettled); // the bill and its car's cards have loaded
        Finger.tap(items.findViewById(2131298413)); // the service line's own goods
        final Activity picker = DispatchJobsTest.follow(items, ReceptionAddGoodsAct.class);
        waitFor(() -> picker.findViewById(R.id.tab_pos_card_goods) != null && picker.findViewById(R.id.tab_pos_card_goods).getHeight() > 0);
        Finger.tap(picker.findViewById(R.id.tab_pos_card_goods)); // 卡内商品
        DispatchJobsTest.frames(picker);
        waitFor(() -> picker.findViewById(R.id.tv_itemName) != null);
        View row = DispatchJobsTest.withText(picker.getWindow().getDecorView(), R.id.tv_itemName, "机油");
        while (row.findViewById(R.id.iv_add) == null) {
            row = (View) row.getParent(); // the oil's row
        }
        Finger.tap(row.findViewById(R.id.iv_add));
        // The first child of the second slot confirms the pick. The picker must then finish before
        // the bill is saved.
        Finger.tap(((android.view.ViewGroup) picker.findViewById(R.id.fl_slot_second)).getChildAt(0));
        waitFor(picker::isFinishing);
        Thread.sleep(1000);
        Finger.tap(items.findViewById(2131296448)); // 保存
        waitFor(items::isFinishing);
        assertTrue(items.isFinishing());
        // Saving the bill takes one unit of oil off the card, from 3 to 2.
        assertEquals("the bill saved takes the oil from the card", 2.0, card(cardId).cardCountGoodsList.get(0).num, 0.001);
    }

    @Test
    public void aServiceInACategoryTheCardDiscountsIsAtThatDiscountOnItsCarsBill() throws Exception {
        DispatchJobsTest.post("/serviceCategory/saveOrUpdate", com.alibaba.fastjson.JSON.parseObject("{\"name\":\"洗车\"}"));
        // The category's id is read from the listing as its first entry. It is the only category
        // created in this test.
        String category = EmployeeRoleJobsTest.list("/serviceCategory/listAll", new com.alibaba.fastjson.JSONObject()).getJSONObject(0).getString("categoryId");
        DispatchJobsTest.post("/service/add", com.alibaba.fastjson.JSON.parseObject("{\"name\":\"精洗\",\"price\":\"50\",\"isActive\":true}").fluentPut("firstCategoryId", category));
        // The card sort carries the service discount of 8 for that category, and the card below is
        // opened with this sort.
        String sortId = DispatchJobsTest.post("/member/addNewCardSortV3_4_0", com.alibaba.fastjson.JSON.parseObject("{\"cardName\":\"金卡\"}") // 普通服务折扣: 洗车 at 8
                .fluentPut("serviceDiscountCategoryList", new com.alibaba.fastjson.JSONArray().fluentAdd(new com.alibaba.fastjson.JSONObject()
                        .fluentPut("categoryId", category).fluentPut("name", "洗车").fluentPut("discount", 8)))).getString("cardSortId");
        com.alibaba.fastjson.JSONObject client = DispatchJobsTest.post("/client/addV9_1_0", com.alibaba.fastjson.JSON.parseObject("{\"clientName\":\"王五\",\"clientPhone\":\"13700137000\"}"));
        DispatchJobsTest.post("/car/addV9_1_0", com.alibaba.fastjson.JSON.parseObject("{\"carNumber\":\"沪C33333\"}").fluentPut("clientId", client.getString("clientId")));
        String cardId = DispatchJobsTest.post("/member/addMemberCardV5_6_0", new com.alibaba.fastjson.JSONObject().fluentPut("cardHolder", client)
                .fluentPut("firstCharge", "100").fluentPut("cardSortId", sortId)).getJSONObject("memberCardInfo").getString("cardId");
        final com.jalvonex.supercarstore.model.BillDetailResult bill = com.alibaba.fastjson.JSON.parseObject(DispatchJobsTest.post("/bill/saveOrUpdateV7_1_0",
                com.alibaba.fastjson.JSON.parseObject("{\"car\":{\"carNumber\":\"沪C33333\"}}").fluentPut("cardId", cardId)).toJSONString(),
                com.jalvonex.supercarstore.model.BillDetailResult.class);
        final Activity items = Robolectric.buildActivity(ReceptionRecordDetailGoodsServiceListAct2.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openReceptionRecordDetailGoodsService(a, bill, true))).setup().get();
        waitFor(SignedInStore::tasksSettled); // the bill and its car's cards have loaded
        // The bill's items screen passes its card to the picker, so the 全部 list is already priced
        // for that card.
        Finger.tap(items.findViewById(2131296388)); // 添加服务, its 全部 list priced for the bill's card
        final Activity picker = DispatchJobsTest.follow(items, ReceptionAddServiceAct.class);
        waitFor(() -> picker.findViewById(R.id.lv_service) != null);
        View wash = DispatchJobsTest.row(((com.jalvonex.supercarstore.view.PullToRefreshListView) picker.findViewById(R.id.lv_service)).getRefreshableView(), 0);
        assertEquals("精洗", ((TextView) wash.findViewById(R.id.tv_name)).getText().toString());
        Finger.tap(wash.findViewById(R.id.iv_add));
        Finger.tap(((android.view.ViewGroup) picker.findViewById(R.id.fl_slot_second)).getChildAt(0));
        TextView paid = items.findViewById(R.id.paid_text);
        // Waits until both the background tasks have settled and the paid text has been filled,
        // since the discounted price comes from the backend.
        waitFor(() -> SignedInStore.tasksSettled() && paid.length() > 0);

        // The 50 wash at a discount of 8 comes to 50 × 8 / 10 = 40.00.
        assertEquals("精洗 50 at 8折", "40.00", paid.getText().toString());
        Thread.sleep(1000);
        Finger.tap(items.findViewById(2131296448)); // 保存
        waitFor(items::isFinishing);
        // The saved bill's total, fetched again from the backend, keeps the same 40.00.
        assertEquals("40.00", DispatchJobsTest.post("/bill/detailV7_1_0", new com.alibaba.fastjson.JSONObject().fluentPut("billId", bill.billId)).getString("total"));
    }

    /** 王五's 金卡 (普通服务折扣 洗车 at 8) on his car's bill, with 精洗 50 in 洗车; the bill's items screen opened, its card loaded. */
    private Activity cardBillsItems(String[] cardAndService) throws Exception {
        DispatchJobsTest.post("/serviceCategory/saveOrUpdate", com.alibaba.fastjson.JSON.parseObject("{\"name\":\"洗车\"}"));
        String category = EmployeeRoleJobsTest.list("/serviceCategory/listAll", new com.alibaba.fastjson.JSONObject()).getJSONObject(0).getString("categoryId");
        cardAndService[1] = DispatchJobsTest.post("/service/add", com.alibaba.fastjson.JSON.parseObject("{\"name\":\"精洗\",\"price\":\"50\",\"isActive\":true}")
                .fluentPut("firstCategoryId", category)).getString("serviceId");
        String sortId = DispatchJobsTest.post("/member/addNewCardSortV3_4_0", com.alibaba.fastjson.JSON.parseObject("{\"cardName\":\"金卡\"}")
                .fluentPut("serviceDiscountCategoryList", new com.alibaba.fastjson.JSONArray().fluentAdd(new com.alibaba.fastjson.JSONObject()
                        .fluentPut("categoryId", category).fluentPut("name", "洗车").fluentPut("discount", 8)))).getString("cardSortId");
        com.alibaba.fastjson.JSONObject client = DispatchJobsTest.post("/client/addV9_1_0", com.alibaba.fastjson.JSON.parseObject("{\"clientName\":\"王五\",\"clientPhone\":\"13700137000\"}"));
        DispatchJobsTest.post("/car/addV9_1_0", com.alibaba.fastjson.JSON.parseObject("{\"carNumber\":\"沪C33333\"}").fluentPut("clientId", client.getString("clientId")));
        cardAndService[0] = DispatchJobsTest.post("/member/addMemberCardV5_6_0", new com.alibaba.fastjson.JSONObject().fluentPut("cardHolder", client)
                .fluentPut("firstCharge", "100").fluentPut("cardSortId", sortId)).getJSONObject("memberCardInfo").getString("cardId");
        final com.jalvonex.supercarstore.model.BillDetailResult bill = com.alibaba.fastjson.JSON.parseObject(DispatchJobsTest.post("/bill/saveOrUpdateV7_1_0",
                com.alibaba.fastjson.JSON.parseObject("{\"car\":{\"carNumber\":\"沪C33333\"}}").fluentPut("cardId", cardAndService[0])).toJSONString(),
                com.jalvonex.supercarstore.model.BillDetailResult.class);
        Activity items = Robolectric.buildActivity(ReceptionRecordDetailGoodsServiceListAct2.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openReceptionRecordDetailGoodsService(a, bill, true))).setup().get();
        // The helper returns only after the bill and its card have loaded, so callers can open
        // pickers at once.
        waitFor(SignedInStore::tasksSettled); // the bill and its car's cards have loaded
        return items;
    }

    @Test
    public void aServiceSearchedOnTheQuickAddScreenOfACardsBillIsAtTheCardsDiscount() throws Exception {
        String[] cardAndService = new String[2];
        Activity items = cardBillsItems(cardAndService);
        // nothing in the app opens this screen yet: it is started with the extras it reads, the bill's card among them
        Activity quick = Robolectric.buildActivity(ReceptionAddItemAct.class,
                new android.content.Intent(items, ReceptionAddItemAct.class).putExtra("type", 1).putExtra("cardId", cardAndService[0])).setup().get();
        // 更多 on the quick-add screen opens the catalogue search.
        Finger.tap(quick.findViewById(R.id.ll_api_cashier_more)); // 更多: search the catalogue
        Activity search = Robolectric.buildActivity(AddItemSearchAct.class, shadowOf(quick).getNextStartedActivity()).setup().get();
        final ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) search.findViewById(R.id.listview)).getRefreshableView();
        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) search.findViewById(R.id.search_box)).getEditText().setText("精洗");
        // Waits until the search has settled and the list shows exactly one matching row.
        waitFor(() -> SignedInStore.tasksSettled() && ReceptionBillJobsTest.shownBills(rows) == 1); // the list searched
        View row = DispatchJobsTest.row(rows, 0);
        assertEquals("精洗", ((TextView) row.findViewById(R.id.name_text)).getText().toString());
        // The discount tag on the row must be shown, because the search was opened with the bill's
        // card.
        assertTrue("marked as at a discount", row.findViewById(R.id.discount_tag_image).isShown());
        Finger.tap(row.findViewById(R.id.pick_button));
        Finger.tap(search.findViewById(R.id.button_text)); // 完成(1)
        // The pick reaches the bill's items screen, whose paid text then shows the discounted
        // price.
        TextView paid = items.findViewById(R.id.paid_text);
        waitFor(() -> SignedInStore.tasksSettled() && paid.length() > 0);

        assertEquals("精洗 50 at 8折", "40.00", paid.getText().toString());
    }

    @Test
    public void aServiceTappedOnTheQuickAddGridOfACardsBillIsAtTheCardsDiscount() throws Exception {
        String[] cardAndService = new String[2];
        Activity items = cardBillsItems(cardAndService);
        // The slot is registered with the service id that cardBillsItems returned.
        DispatchJobsTest.post("/item/addQuickAddV8_2_0", new com.alibaba.fastjson.JSONObject().fluentPut("itemId", cardAndService[1])
                .fluentPut("itemType", "1").fluentPut("sequence", 1)); // the first 常用 slot, as its search screen fills it
        // nothing in the app opens this screen yet: it is started with the extras it reads, the bill's card among them
        Activity quick = Robolectric.buildActivity(ReceptionAddItemAct.class,
                new android.content.Intent(items, ReceptionAddItemAct.class).putExtra("type", 1).putExtra("cardId", cardAndService[0])).setup().get();
        final GridView grid = quick.findViewById(R.id.gv_sv_quick_item);
        // The grid is read only once its adapter holds six entries and the background tasks have
        // settled. The wash is in the first entry.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6 && SignedInStore.tasksSettled());
        TextView slot = DispatchJobsTest.row(grid, 0).findViewById(R.id.tv_item_name);
        assertEquals("精洗", slot.getText().toString());
        // Tapping the slot's name picks the service, and 完成 then returns it to the bill.
        Finger.tap(slot);
        Finger.tap(quick.findViewById(R.id.tv_done)); // 完成(1)
        TextView paid = items.findViewById(R.id.paid_text);
        waitFor(() -> SignedInStore.tasksSettled() && paid.length() > 0);

        assertEquals("精洗 50 at 8折", "40.00", paid.getText().toString());
    }
}
