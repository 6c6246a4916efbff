/*
 * Runs card-discount and goods-supply screens in Robolectric under a Chinese locale and checks
 * what each screen shows and what the backend holds afterwards. Each test first creates its data
 * straight through the backend with call or post, then builds each activity from the intent the
 * previous screen started, taps views with Finger and waits with until. The helpers chain in a set
 * order: openCard makes a client and a card, fromCardMenu opens that card's detail and picks a
 * menu entry, and discountDetail, editDiscounts and saveDiscounts walk the discount screens.
 * discountsOn reads back what the edit screens saved.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.navigate;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.post;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static com.jalvonex.supercarstore.activity.GoodsCatalogueJobsTest.call;
import static com.jalvonex.supercarstore.activity.MemberCardJobsTest.clickText;
import static com.jalvonex.supercarstore.activity.MemberCardJobsTest.findMenuButton;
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

import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.AddMemberDetail;
import com.jalvonex.supercarstore.model.AddRechargeMemberResult;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsCategory;
import com.jalvonex.supercarstore.model.MemberDetail;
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

import java.util.ArrayList;

/** Areas G and H: a card's discounts and the item pickers they use, and the goods' supply screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class MemberDiscountAndGoodsSupplyJobsTest {
    /**
     * Started again in signIn and stopped in stop, so every test runs against a store of its own.
     */
    private SignedInStore store;
    /**
     * A bare activity that only launches ActivityNavigator entries. Its shadow records the intent
     * each entry starts, and tests build the real screen from that intent.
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

    /** A card opened through the backend (as MemberPayAct does) for a new client, with these counted services. */
    private String openCard(ServiceBillDetail... counted) {
        // The client is added first because the card request takes the holder object that the
        // backend returns, not the one built here.
        Client client = new Client();
        client.clientName = "王五";
        client.clientPhone = "13700137000";
        AddMemberDetail detail = new AddMemberDetail();
        detail.cardHolder = call("/client/addV9_1_0", client, new TypeToken<ResponseResult<Client>>() {
        });
        detail.firstCharge = "100";
        detail.payType = "1";
        // The counted services are copied into a new ArrayList rather than kept in the fixed-size
        // list that Arrays.asList returns. With no arguments the list is empty, and the card then
        // has no counted services.
        detail.countServiceList = new ArrayList<ServiceBillDetail>(java.util.Arrays.asList(counted));
        // Only the card id is kept from the result's memberCardInfo. Every later step finds the
        // card again by this id.
        return call("/member/addMemberCardV5_6_0", detail, new TypeToken<ResponseResult<AddRechargeMemberResult>>() {
        }).memberCardInfo.cardId;
    }

    /**
     * Saves a category under the given name, then returns element 0 of the top-level listing.
     * Callers therefore rely on the saved category being listed first; in these tests it is the
     * only category they create.
     */
    private GoodsCategory goodsCategory(String name) {
        JSONObject category = new JSONObject();
        category.put("name", name);
        post("/category/saveOrUpdate", category);
        return call("/goods/listTopDirectory", new JSONObject(), new TypeToken<ResponseResult<ArrayList<GoodsCategory>>>() {
        }).get(0);
    }

    /**
     * Reads a card's discount lists straight from the backend, so a test can check what the edit
     * screens stored without relying on what the UI shows.
     */
    private MemberDetail discountsOn(String cardId) {
        JSONObject request = new JSONObject();
        request.put("cardId", cardId);
        return call("/member/queryMemberCardDiscountDetail", request, new TypeToken<ResponseResult<MemberDetail>>() {
        });
    }

    /** Opens the card's detail as the member lists do and picks this entry of the detail's menu. */
    private Intent fromCardMenu(String cardId, String entry) throws Exception {
        // The member detail is started for a result, so its intent is taken from
        // getNextStartedActivityForResult rather than from getNextStartedActivity.
        ActivityNavigator.openMemberDetail(caller, cardId, false);
        MemberDetailAct detail = Robolectric.buildActivity(MemberDetailAct.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        TextView balance = detail.findViewById(R.id.tv_balance);
        // Filled balance text marks the card detail as loaded. The menu is opened only after that
        // point.
        until(() -> balance.getText().length() > 0);
        Finger.tap(findMenuButton(detail.getWindow().getDecorView()));
        // The menu's entries sit in a popup window and are found by their text. clickText returns
        // false when no entry has that text, and the assertion then fails here rather than at a
        // later step.
        assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), entry));
        // Returns the intent the chosen entry started rather than an activity, so each caller
        // picks the activity class it expects.
        return shadowOf(detail).getNextStartedActivity();
    }

    /**
     * The card's 折扣明细, once its discounts have loaded (the cards here have no special service
     * discount, whose entry then hides).
     */
    private MemberDetailDiscountDetailAct discountDetail(String cardId) throws Exception {
        MemberDetailDiscountDetailAct discounts = Robolectric.buildActivity(MemberDetailDiscountDetailAct.class,
                fromCardMenu(cardId, "折扣明细")).setup().get();
        // The wait ends only once the special-service container has hidden after the load. A card
        // that did have a special service discount would never meet this condition.
        until(() -> discounts.findViewById(R.id.f_special_service_container).getVisibility() == View.GONE);
        return discounts;
    }

    /** The discount detail's 编辑 opens the discount edit screen. */
    private MemberDetailEditDiscountDetailAct editDiscounts(MemberDetailDiscountDetailAct detail) {
        // The 编辑 button is found by its text on the whole window.
        assertTrue(clickText(detail.getWindow().getDecorView(), "编辑"));
        // The edit screen is built from the intent the detail screen recorded when 编辑 was tapped.
        return Robolectric.buildActivity(MemberDetailEditDiscountDetailAct.class, shadowOf(detail).getNextStartedActivity()).setup().get();
    }

    /** Saves the edit screen (confirm 确认保存) and waits until it closes. */
    private void saveDiscounts(Activity edit) throws Exception {
        Finger.tap(edit.findViewById(R.id.btn_save));
        // The save confirmation is taken as the most recent dialog, so nothing else may open a
        // dialog between the save tap and this lookup.
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        // Waiting for finish makes sure the save request has completed before the test reads the
        // card back.
        until(edit::isFinishing);
    }

    @Test
    public void aCountedServiceExtendedByAYearIsValidUntilThatDayOnTheCard() throws Exception {
        ServiceBillDetail wash = new ServiceBillDetail();
        wash.name = "精洗";
        wash.price = "50";
        // The service returned by the backend, which carries its id, replaces the local one and is
        // then reused as the counted line.
        wash = call("/service/add", wash, new TypeToken<ResponseResult<ServiceBillDetail>>() {
        });
        wash.num = 5;
        String cardId = openCard(wash);
        // MemberDeferAct is built from the intent that the 项目延期 menu entry started.
        Activity defer = Robolectric.buildActivity(MemberDeferAct.class, fromCardMenu(cardId, "项目延期")).setup().get();
        Finger.tap(defer.findViewById(R.id.tvValidDate));
        // Taps the fourth option, at index 3, of the validity dialog. The assertion below confirms
        // that this option means one year from today.
        Finger.tap(WorkbenchTileScreensTest.row(ShadowDialog.getLatestDialog().findViewById(R.id.listView), 3));
        // The expected day comes from today's date in ISO form. Its dashes become dots to match
        // the screen's format, so 2 becomes "续至" followed by the year, month and day joined with
        // dots.
        String inAYear = java.time.LocalDate.now().plusYears(1).toString();
        assertEquals("续至" + inAYear.replace('-', '.'), ((TextView) defer.findViewById(R.id.tvRenewDate)).getText().toString());
        Finger.tap(defer.findViewById(R.id.confirmButton));
        until(defer::isFinishing);

        JSONObject request = new JSONObject();
        request.put("cardId", cardId);
        ServiceBillDetail washes = call("/member/queryCardDetailV4_0_0", request, new TypeToken<ResponseResult<MemberDetail>>() {
        }).cardCountServiceList.get(0);
        // startsWith lets any time part after the day pass. The actual value is the failure
        // message, so a wrong date shows in the report.
        assertTrue(washes.validTime, washes.validTime.startsWith(inAYear));
        assertFalse(washes.isValidForever);
    }

    @Test
    public void theDiscountDetailShowsTheCardsCategoryDiscountOnly() throws Exception {
        String cardId = openCard();
        GoodsCategory oil = goodsCategory("机油");
        // The discount is set on the category object the backend returned, so the edit request
        // below carries its real id together with 8.5.
        oil.discount = 8.5f;
        MemberDetail discounts = new MemberDetail();
        discounts.cardId = cardId;
        discounts.cardGoodsDiscountCategoryList = new ArrayList<GoodsCategory>();
        discounts.cardGoodsDiscountCategoryList.add(oil);
        call("/member/editMemberCardDiscount", discounts, new TypeToken<ResponseResult<MemberDetail>>() {
        });

        MemberDetailDiscountDetailAct detail = discountDetail(cardId);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.f_goods_discount_container).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.f_service_discount_container).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.f_special_goods_container).getVisibility());
        // isShown is false when the view or any of its ancestors is not visible. This confirms
        // that each hidden container also hides its label, not just its list.
        assertFalse("a hidden entry takes its name with it", detail.findViewById(R.id.f_service_discount_text).isShown()
                || detail.findViewById(R.id.f_special_goods_text).isShown() || detail.findViewById(R.id.f_special_service_text).isShown());
        Finger.tap(detail.findViewById(R.id.f_goods_discount_text));
        // Tapping the goods-discount label starts MemberNormalDiscountAct, and the activity is
        // built from that intent.
        Activity normal = Robolectric.buildActivity(MemberNormalDiscountAct.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        View row = ((ViewGroup) normal.findViewById(R.id.ll_category_container)).getChildAt(0);

        assertEquals("机油", ((TextView) row.findViewById(R.id.tv_category_name)).getText().toString());
        assertEquals("8.5", ((TextView) row.findViewById(R.id.tv_discount)).getText().toString());
    }

    @Test
    public void aCategoryDiscountSetOnTheEditScreenIsSavedOnTheCard() throws Exception {
        String cardId = openCard();
        // A category must exist so that the normal-discount screen has a row to edit. The returned
        // value is not needed here.
        goodsCategory("轮胎");
        MemberDetailDiscountDetailAct detail = discountDetail(cardId);
        MemberDetailEditDiscountDetailAct edit = editDiscounts(detail);
        Finger.tap(edit.findViewById(R.id.tv_member_discount_goods_discount));
        Activity normal = Robolectric.buildActivity(MemberNormalDiscountAct.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        ViewGroup rows = normal.findViewById(R.id.ll_category_container);
        // Rows are added once the categories have loaded, so the first row does not exist before
        // this wait.
        until(() -> rows.getChildCount() > 0);
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_discount_value)).setText("9");
        // Going back carries the entered 9 to the edit screen. The goods icon showing there marks
        // that a goods discount is now set.
        Finger.tap(normal.findViewById(R.id.iv_back));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.goods_icon).getVisibility());
        saveDiscounts(edit);

        GoodsCategory saved = discountsOn(cardId).cardGoodsDiscountCategoryList.get(0);
        assertEquals("轮胎", saved.name);
        // The discount is a float, so it is compared with a small tolerance.
        assertEquals(9f, saved.discount, 0.001f);
    }

    @Test
    public void goodsPickedForASpecialDiscountAreSavedWithTheirDiscount() throws Exception {
        String cardId = openCard();
        GoodsBillDetail goods = new GoodsBillDetail();
        goods.goodsName = "美孚一号";
        goods.price = "400";
        goods.isActive = true;
        goods = call("/goods/addV5_0_0", goods, new TypeToken<ResponseResult<GoodsBillDetail>>() {
        });
        MemberDetailEditDiscountDetailAct edit = editDiscounts(discountDetail(cardId));
        Finger.tap(edit.findViewById(R.id.tv_member_special_goods));
        Activity special = Robolectric.buildActivity(MemberSpecialDiscountAct.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        // The special-discount screen's submit button opens the goods picker.
        Finger.tap(special.findViewById(R.id.submit_button));
        Intent pickIntent = shadowOf(special).getNextStartedActivity();
        Activity pick = Robolectric.buildActivity(GoodsCategorySelectGoodsListAct.class, pickIntent).setup().get();
        android.widget.ListView list = ((com.jalvonex.supercarstore.view.PullToRefreshListView) pick.findViewById(R.id.lv_goods)).getRefreshableView();
        // Picking row 0 adds that goods item to the special screen's items layout. The count check
        // below confirms that exactly one line was added.
        Finger.tap(WorkbenchTileScreensTest.row(list, 0).findViewById(R.id.ll_item));
        ViewGroup items = special.findViewById(R.id.items_layout);
        assertEquals(1, items.getChildCount());
        // Tapping the first price opens the discount dialog, and 8 is entered there.
        Finger.tap(items.getChildAt(0).findViewById(R.id.price1));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_discount)).setText("8");
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton));
        // At 8 off a price of 400, the member price is 400 × 8 / 10 = 320. The regex strips a
        // trailing point followed by zeros, so "320.00" or "320.0" also equal "320".
        assertEquals("320", ((TextView) items.getChildAt(0).findViewById(R.id.price4)).getText().toString().replaceAll("\\.0+$", ""));
        Finger.tap(special.findViewById(R.id.iv_back));
        saveDiscounts(edit);

        GoodsBillDetail saved = discountsOn(cardId).specialDiscountOrMemberPriceGoodsList.get(0);
        assertEquals(goods.goodsId, saved.goodsId);
        assertEquals(8f, saved.discount, 0.001f);
    }

    @Test
    public void aMaintenanceItemsPreferredBrandIsSavedAndShownWhenItIsOpenedAgain() throws Exception {
        Activity items = Robolectric.buildActivity(MaintenanceProjectAct.class,
                navigate(ActivityNavigator::openMaintenanceProject)).setup().get();
        android.widget.ListView list = items.findViewById(R.id.lv_items);
        // Row 1 of the maintenance items list opens the brand setting for 机油滤清器, as the name check
        // below confirms.
        Finger.tap(WorkbenchTileScreensTest.row(list, 1));
        Intent brandIntent = shadowOf(items).getNextStartedActivity();
        Activity brand = Robolectric.buildActivity(MaintenanceBrandSettingAct.class, brandIntent).setup().get();
        until(() -> brand.findViewById(R.id.loadingLayout).getVisibility() == View.GONE);
        assertEquals("机油滤清器", ((TextView) brand.findViewById(R.id.tv_name)).getText().toString());
        ((EditText) brand.findViewById(R.id.commonBrandInput)).setText(" 曼牌 ");
        // The tap goes to the parent of the save label, not to the label itself.
        Finger.tap((View) brand.findViewById(R.id.save_text).getParent());
        until(brand::isFinishing);

        // The same intent is used again, so the new screen loads the same item and shows the brand
        // the backend now holds.
        Activity again = Robolectric.buildActivity(MaintenanceBrandSettingAct.class, brandIntent).setup().get();
        EditText input = again.findViewById(R.id.commonBrandInput);
        until(() -> input.getText().length() > 0);
        assertEquals("曼牌", input.getText().toString());
    }

    @Test
    public void aServicePickedForASpecialDiscountIsSavedWithItsMemberPrice() throws Exception {
        String cardId = openCard();
        ServiceBillDetail wash = new ServiceBillDetail();
        wash.name = "精洗";
        wash.price = "50";
        wash.isActive = true;
        wash = call("/service/add", wash, new TypeToken<ResponseResult<ServiceBillDetail>>() {
        });
        MemberDetailEditDiscountDetailAct edit = editDiscounts(discountDetail(cardId));
        Finger.tap(edit.findViewById(R.id.tv_member_special_service));
        Activity special = Robolectric.buildActivity(MemberSpecialDiscountAct.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        Finger.tap(special.findViewById(R.id.submit_button));
        Activity pick = Robolectric.buildActivity(ServiceCategorySelectServiceListAct.class, shadowOf(special).getNextStartedActivity()).setup().get();
        android.widget.ListView list = ((com.jalvonex.supercarstore.view.PullToRefreshListView) pick.findViewById(R.id.listView)).getRefreshableView();
        View listed = WorkbenchTileScreensTest.row(list, 0);
        // The picker row's time and unit fields must be empty rather than holding filler text.
        assertEquals("no placeholder time", "", ((TextView) listed.findViewById(R.id.time)).getText().toString());
        assertEquals("no placeholder unit", "", ((TextView) listed.findViewById(R.id.unit)).getText().toString());
        Finger.tap(listed.findViewById(R.id.ll_item));
        View row = ((ViewGroup) special.findViewById(R.id.items_layout)).getChildAt(0);
        // The discount control is tapped first, then the row's edit text, which opens the dialog
        // where the member price 40 is entered.
        Finger.tap(row.findViewById(R.id.discount));
        Finger.tap(row.findViewById(R.id.edit_text));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_title)).setText("40");
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        Finger.tap(special.findViewById(R.id.iv_back));
        saveDiscounts(edit);

        ServiceBillDetail saved = discountsOn(cardId).specialDiscountOrMemberPriceServiceList.get(0);
        assertEquals(wash.serviceId, saved.serviceId);
        // The saved line carries type "2" and the price 40 that was typed, with no computed
        // discount.
        assertEquals("2", saved.type);
        assertEquals("40", saved.price);
    }

    @Test
    public void theOnSaleDetailOpenedFromGoodsEditListsSuppliersAndTakesAFilter() throws Exception {
        Activity edit = Robolectric.buildActivity(GoodsEditAct.class,
                navigate(a -> ActivityNavigator.openGoodsEditFromList(a, "全合成机油", null, false, 0))).setup().get();
        // The scan button on the goods edit screen opens the on-sale detail.
        Finger.tap(edit.findViewById(R.id.scan_btn));
        Activity sale = Robolectric.buildActivity(GoodsSaleDetailsAct.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        android.widget.ListView suppliers = sale.findViewById(R.id.lv);
        // The supplier list has three entries. Choosing the 买过 filter below leaves all three in
        // place.
        assertEquals(3, suppliers.getAdapter().getCount());
        View row = WorkbenchTileScreensTest.row(suppliers, 0);
        assertEquals("距离：88KM", ((TextView) row.findViewById(R.id.tv_supplier_item_distance)).getText().toString());
        Finger.tap(sale.findViewById(R.id.ll_select_layout));
        // The filter's options sit in a popup window and are picked by their text, as the card
        // menu's are.
        assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "买过"));

        assertEquals("买过", ((TextView) sale.findViewById(R.id.tv_select_info)).getText().toString());
        assertEquals(3, ((android.widget.ListView) sale.findViewById(R.id.lv)).getAdapter().getCount());
    }

    @Test
    public void theAutoPartsDetailFromThePartsSearchOpensItsShopAndClosesOnItsTitle() throws Exception {
        Activity search = Robolectric.buildActivity(AutoPartsSearchAct.class, navigate(ActivityNavigator::openAutoPartsSearch)).setup().get();
        // The action button on the parts search opens a parts detail.
        Finger.tap(search.findViewById(R.id.action_btn));
        Activity detail = Robolectric.buildActivity(AutoPartsDetailAct.class, shadowOf(search).getNextStartedActivity()).setup().get();
        Finger.tap(detail.findViewById(R.id.ll_detail));
        Intent shop = shadowOf(detail).getNextStartedActivity();
        assertEquals(AutoPartsShopDetailAct.class.getName(), shop.getComponent().getClassName());
        // Building the shop screen from its intent shows that the intent can start it, before the
        // detail's title is tapped.
        Robolectric.buildActivity(AutoPartsShopDetailAct.class, shop).setup();
        // Tapping the title area finishes the detail, which the assertion below checks.
        Finger.tap(detail.findViewById(R.id.title_layout));

        assertTrue(detail.isFinishing());
    }
}
