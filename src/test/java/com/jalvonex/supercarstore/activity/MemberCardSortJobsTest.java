/*
 * Robolectric tests that drive the card sort screens against a store session started before each
 * test and stopped after it. Each test builds a plain caller activity and opens a screen through
 * ActivityNavigator. Each later screen is built from the intent that the screen before it started,
 * so the taps and builds must run in the order shown. Some tests seed data first by posting
 * straight to server paths, then check the list, the detail, the discount screens and member
 * cards. Screens load data asynchronously, so the tests poll with until or waitFor before they
 * read views.
 */
package com.jalvonex.supercarstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.bottom2top.MemberCardSortEditAct;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Area G: card sorts (卡种) are added from the card sort list, listed, edited and deleted on their detail. */
@RunWith(RobolectricTestRunner.class)
public class MemberCardSortJobsTest {
    /**
     * Replaced before each test. The tests expect exactly one card sort after adding one, so each
     * test relies on starting with no card sorts.
     */
    private SignedInStore store;
    /**
     * A bare activity used only as the context that ActivityNavigator starts screens from. Its
     * started intents are read back through shadowOf(caller).
     */
    private Activity caller;

    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
        // setup() moves the activity through create, start and resume, so it can start other
        // activities.
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        store.stop();
    }

    @Test
    public void aNewCardSortIsSavedAndListed() throws Exception {
        // The navigator only queues an intent on the caller. No list screen exists until the next
        // line builds one from that intent.
        ActivityNavigator.openMemberCardSortList(caller);
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // screen can be built only once.
        MemberCardSortListAct list = Robolectric.buildActivity(MemberCardSortListAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // clickText reports whether a view with that text was found and clicked. The assert makes
        // the test fail here if the add entry is missing.
        assertTrue(MemberCardJobsTest.clickText(list.getWindow().getDecorView(), "新增卡种"));
        MemberCardSortEditAct edit = Robolectric.buildActivity(MemberCardSortEditAct.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.et_card_name)).setText("银卡");
        ((EditText) edit.findViewById(R.id.et_description)).setText("九折");
        Finger.tap(edit.findViewById(R.id.tv_save));
        // Saving does not close the edit screen at once. The wait holds until the screen finishes
        // itself after the save call returns.
        GoodsCatalogueJobsTest.waitFor(edit::isFinishing);

        assertTrue(edit.isFinishing());
        ListView rows = list.findViewById(android.R.id.list);
        // The adapter is null until the list loads. A child count of 1 is also required because
        // getChildAt(0) returns only laid-out rows.
        DispatchJobsTest.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1 && rows.getChildCount() == 1);
        // Each list row is itself a TextView holding the card name.
        assertEquals("银卡", ((TextView) rows.getChildAt(0)).getText().toString());
    }
    @Test
    public void aCardSortRenamedOnItsDetailIsShownAndOnceDeletedLeavesTheList() throws Exception {
        ActivityNavigator.openMemberCardSortList(caller);
        MemberCardSortListAct list = Robolectric.buildActivity(MemberCardSortListAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        assertTrue(MemberCardJobsTest.clickText(list.getWindow().getDecorView(), "新增卡种"));
        MemberCardSortEditAct add = Robolectric.buildActivity(MemberCardSortEditAct.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.et_card_name)).setText("银卡");
        Finger.tap(add.findViewById(R.id.tv_save));
        GoodsCatalogueJobsTest.waitFor(add::isFinishing);
        ListView rows = list.findViewById(android.R.id.list);
        DispatchJobsTest.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1 && rows.getChildCount() == 1);
        Finger.tap(rows.getChildAt(0));
        MemberCardSortDetailAct detail = Robolectric.buildActivity(MemberCardSortDetailAct.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // tv_name is looked up inside fl_cotent, so a view with the same id elsewhere in the
        // detail layout is not picked.
        TextView name = detail.findViewById(R.id.fl_cotent).findViewById(R.id.tv_name);
        DispatchJobsTest.until(() -> "银卡".equals(name.getText().toString()));

        // The detail's actions sit in a popup window. The newest popup is taken from the
        // application shadow.
        Finger.tap(MemberCardJobsTest.findMenuButton(detail.getWindow().getDecorView()));
        assertTrue(MemberCardJobsTest.clickText(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "编辑"));
        MemberCardSortEditAct edit = Robolectric.buildActivity(MemberCardSortEditAct.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.et_card_name)).setText("金卡");
        Finger.tap(edit.findViewById(R.id.tv_save));
        GoodsCatalogueJobsTest.waitFor(edit::isFinishing);
        // The detail screen must reload the renamed sort after the edit screen closes.
        DispatchJobsTest.until(() -> "金卡".equals(name.getText().toString()));
        // The list screen, still alive under the detail, must refresh its single row to the new
        // name.
        DispatchJobsTest.until(() -> rows.getChildCount() == 1 && "金卡".equals(((TextView) rows.getChildAt(0)).getText().toString()));

        Finger.tap(MemberCardJobsTest.findMenuButton(detail.getWindow().getDecorView()));
        assertTrue(MemberCardJobsTest.clickText(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除"));
        // Deleting asks for confirmation. Only the yes button of the newest dialog goes on to
        // delete.
        Finger.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        GoodsCatalogueJobsTest.waitFor(detail::isFinishing);
        // The adapter is known to be non-null from the earlier wait, so only the count is checked.
        DispatchJobsTest.until(() -> rows.getAdapter().getCount() == 0);
    }

    @Test
    public void aCardSortRenamedOnItsDetailStillShowsItsGoodsDiscountThere() throws Exception {
        // Seeds one goods category. With no other categories, it becomes the first row on the
        // discount screen.
        DispatchJobsTest.post("/category/saveOrUpdate", com.alibaba.fastjson.JSON.parseObject("{\"name\":\"轮胎\"}"));
        ActivityNavigator.openMemberCardSortList(caller);
        MemberCardSortListAct list = DispatchJobsTest.follow(caller, MemberCardSortListAct.class);
        assertTrue(MemberCardJobsTest.clickText(list.getWindow().getDecorView(), "新增卡种"));
        MemberCardSortEditAct add = DispatchJobsTest.follow(list, MemberCardSortEditAct.class);
        ((EditText) add.findViewById(R.id.et_card_name)).setText("银卡");
        Finger.tap(add.findViewById(R.id.tv_goods_discount)); // 普通商品折扣: 轮胎 at 9
        Activity normal = DispatchJobsTest.follow(add, MemberNormalDiscountAct.class);
        ViewGroup categories = normal.findViewById(R.id.ll_category_container);
        // Category rows are added after a load, so the wait must finish before child 0 is read.
        DispatchJobsTest.until(() -> categories.getChildCount() > 0);
        ((EditText) categories.getChildAt(0).findViewById(R.id.et_discount_value)).setText("9");
        // The discount screen is left by its back button with no save of its own. The test relies
        // on this to carry the 9 back to the add screen.
        Finger.tap(normal.findViewById(R.id.iv_back));
        // There is no wait for the add screen to finish. The list wait below covers the save.
        Finger.tap(add.findViewById(R.id.tv_save));
        ListView rows = list.findViewById(android.R.id.list);
        DispatchJobsTest.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1 && rows.getChildCount() == 1);
        Finger.tap(rows.getChildAt(0));
        MemberCardSortDetailAct detail = DispatchJobsTest.follow(list, MemberCardSortDetailAct.class);
        TextView name = detail.findViewById(R.id.fl_cotent).findViewById(R.id.tv_name);
        DispatchJobsTest.until(() -> "银卡".equals(name.getText().toString()));

        Finger.tap(MemberCardJobsTest.findMenuButton(detail.getWindow().getDecorView()));
        assertTrue(MemberCardJobsTest.clickText(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "编辑"));
        MemberCardSortEditAct edit = DispatchJobsTest.follow(detail, MemberCardSortEditAct.class);
        ((EditText) edit.findViewById(R.id.et_card_name)).setText("金卡");
        Finger.tap(edit.findViewById(R.id.tv_save));
        // The new name on the detail marks the rename as done before the discount button is
        // tapped.
        DispatchJobsTest.until(() -> "金卡".equals(name.getText().toString()));
        Finger.tap(detail.findViewById(R.id.bt_goods_category));
        ViewGroup shown = DispatchJobsTest.follow(detail, MemberNormalDiscountAct.class).findViewById(R.id.ll_category_container);
        DispatchJobsTest.until(() -> shown.getChildCount() > 0);
        View row = shown.getChildAt(0);
        // The entered "9" is expected back as "9.0". The expected text joins the category name and
        // the discount with one space.
        assertEquals("轮胎 9.0", ((TextView) row.findViewById(R.id.tv_category_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_discount)).getText());
    }

    @Test
    public void aCardSortsDetailOffersOnlyTheDiscountsTheSortHas() throws Exception {
        // Creates the sort directly with only a goods discount list, so service and special
        // discounts are absent.
        DispatchJobsTest.post("/member/addNewCardSortV3_4_0", com.alibaba.fastjson.JSON.parseObject(
                "{\"cardName\":\"银卡\",\"goodsDiscountCategoryList\":[{\"name\":\"轮胎\",\"discount\":9}]}"));
        ActivityNavigator.openMemberCardSortList(caller);
        MemberCardSortListAct list = DispatchJobsTest.follow(caller, MemberCardSortListAct.class);
        ListView rows = list.findViewById(android.R.id.list);
        DispatchJobsTest.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1 && rows.getChildCount() == 1);
        Finger.tap(rows.getChildAt(0));
        MemberCardSortDetailAct detail = DispatchJobsTest.follow(list, MemberCardSortDetailAct.class);
        TextView name = detail.findViewById(R.id.fl_cotent).findViewById(R.id.tv_name);
        DispatchJobsTest.until(() -> "银卡".equals(name.getText().toString()));

        // isShown is true only when the view and all its ancestors are visible.
        assertTrue(detail.findViewById(R.id.bt_goods_category).isShown());
        // The three buttons for discounts the sort lacks must each be hidden.
        for (int offered : new int[]{R.id.bt_service_category, R.id.bt_special_goods_discount, R.id.bt_special_service_discount}) {
            assertFalse(detail.findViewById(offered).isShown());
        }
    }

    @Test
    public void aNewCardSortMarksTheDiscountSetOnItBesideThatDiscountOnly() throws Exception {
        // Seeds one service category so the service discount screen has a first row.
        DispatchJobsTest.post("/serviceCategory/saveOrUpdate", com.alibaba.fastjson.JSON.parseObject("{\"name\":\"保养\"}"));
        ActivityNavigator.openMemberCardSortList(caller);
        MemberCardSortListAct list = DispatchJobsTest.follow(caller, MemberCardSortListAct.class);
        assertTrue(MemberCardJobsTest.clickText(list.getWindow().getDecorView(), "新增卡种"));
        MemberCardSortEditAct add = DispatchJobsTest.follow(list, MemberCardSortEditAct.class);
        Finger.tap(add.findViewById(R.id.tv_service_discount)); // 普通服务折扣: 保养 at 8
        Activity normal = DispatchJobsTest.follow(add, MemberNormalDiscountAct.class);
        ViewGroup categories = normal.findViewById(R.id.ll_category_container);
        DispatchJobsTest.until(() -> categories.getChildCount() > 0);
        ((EditText) categories.getChildAt(0).findViewById(R.id.et_discount_value)).setText("8");
        Finger.tap(normal.findViewById(R.id.iv_back));

        // The add screen is never saved. The marks for the three discounts left unset must stay
        // hidden.
        for (int mark : new int[]{R.id.iv_goods_discount, R.id.iv_goods_special, R.id.iv_service_special}) {
            assertFalse(add.findViewById(mark).isShown());
        }
        assertTrue(add.findViewById(R.id.iv_service_discount).isShown());
        // Both positions are window coordinates, so the label and the mark are compared in one
        // frame.
        int[] label = new int[2], mark = new int[2];
        add.findViewById(R.id.tv_service_discount).getLocationInWindow(label);
        add.findViewById(R.id.iv_service_discount).getLocationInWindow(mark);
        // Example: label top 100 with height 40 spans 100 to 140, and mark top 110 with height 20
        // gives a middle of 120. That passes because the mark's vertical middle lies strictly
        // inside the label.
        int middle = mark[1] + add.findViewById(R.id.iv_service_discount).getHeight() / 2;
        assertTrue(middle > label[1] && middle < label[1] + add.findViewById(R.id.tv_service_discount).getHeight());
    }

    @Test
    public void aCardSortIsPickedByItsNameForACardBeingOpened() throws Exception {
        // Seeds the sort that the picker must later list.
        DispatchJobsTest.post("/member/addNewCardSortV3_4_0", com.alibaba.fastjson.JSON.parseObject("{\"cardName\":\"金卡\"}"));
        com.jalvonex.supercarstore.model.Client owner = new com.jalvonex.supercarstore.model.Client();
        owner.clientName = "王五";
        owner.clientPhone = "13700137000";
        // The anonymous TypeToken subclass keeps the generic type ResponseResult<Client> at
        // runtime, so Gson can parse the add-client reply. That reply is handed to the member add
        // screen.
        ActivityNavigator.openMemberAdd(caller, GoodsCatalogueJobsTest.call("/client/addV9_1_0", owner,
                new com.google.gson.reflect.TypeToken<com.jalvonex.supercarstore.model.base.ResponseResult<com.jalvonex.supercarstore.model.Client>>() {
                }));
        MemberAddAct2 add = DispatchJobsTest.follow(caller, MemberAddAct2.class);
        Finger.tap(add.findViewById(R.id.ll_card_sort));
        Activity pick = DispatchJobsTest.follow(add, SelectMemberCardSortAct.class);
        // The pull-to-refresh view wraps a ListView, and getRefreshableView returns the inner list
        // whose rows are searched.
        ListView sorts = ((com.jalvonex.supercarstore.view.PullToRefreshListView) pick.findViewById(R.id.listview)).getRefreshableView();
        // Finds the laid-out row whose txt_name reads 金卡 and taps it, so the pick is by name
        // rather than by position.
        Finger.tap(DispatchJobsTest.withText(MemberCardJobsTest.laidOut(sorts, 0), R.id.txt_name, "金卡"));

        // Picking a sort finishes the picker within the tap, so no wait is needed before this
        // assert.
        assertTrue(pick.isFinishing());
        // The add screen fills in the card name asynchronously after the picker returns.
        DispatchJobsTest.until(() -> "金卡".equals(((TextView) add.findViewById(R.id.tv_card_name)).getText().toString()));
    }

    @Test
    public void aGoodsDiscountSavedOnACardSortIsTheDiscountOfACardOpenedInIt() throws Exception {
        DispatchJobsTest.post("/category/saveOrUpdate", com.alibaba.fastjson.JSON.parseObject("{\"name\":\"轮胎\"}"));
        ActivityNavigator.openMemberCardSortList(caller);
        MemberCardSortListAct list = Robolectric.buildActivity(MemberCardSortListAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        assertTrue(MemberCardJobsTest.clickText(list.getWindow().getDecorView(), "新增卡种"));
        MemberCardSortEditAct add = Robolectric.buildActivity(MemberCardSortEditAct.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.et_card_name)).setText("银卡");
        Finger.tap(add.findViewById(R.id.tv_goods_discount)); // 普通商品折扣: 轮胎 at 9
        Activity normal = Robolectric.buildActivity(MemberNormalDiscountAct.class, shadowOf(add).getNextStartedActivity()).setup().get();
        ViewGroup categories = normal.findViewById(R.id.ll_category_container);
        DispatchJobsTest.until(() -> categories.getChildCount() > 0);
        ((EditText) categories.getChildAt(0).findViewById(R.id.et_discount_value)).setText("9");
        Finger.tap(normal.findViewById(R.id.iv_back));
        Finger.tap(add.findViewById(R.id.tv_save));
        GoodsCatalogueJobsTest.waitFor(add::isFinishing);
        // The sort saved just before is the only one, so row 0 of the list reply holds its
        // cardSortId.
        String sortId = DispatchJobsTest.post("/member/listCardSortV6_3_0", new com.alibaba.fastjson.JSONObject()).getJSONArray("rows").getJSONObject(0).getString("cardSortId");
        // Opens a card in that sort with a first charge of 100 and a new holder. The new card's id
        // comes from memberCardInfo in the reply.
        String cardId = DispatchJobsTest.post("/member/addMemberCardV5_6_0", com.alibaba.fastjson.JSON.parseObject("{\"firstCharge\":\"100\",\"cardSortId\":\""
                + sortId + "\",\"cardHolder\":{\"clientName\":\"王五\",\"clientPhone\":\"13700137000\"}}")).getJSONObject("memberCardInfo").getString("cardId");

        ActivityNavigator.openMemberDetail(caller, cardId, false);
        // openMemberDetail starts the screen for a result, so its intent is read with
        // getNextStartedActivityForResult instead of getNextStartedActivity.
        MemberDetailAct card = Robolectric.buildActivity(MemberDetailAct.class, shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        // A non-empty balance marks the card as loaded, which the menu needs before discount
        // details can open.
        DispatchJobsTest.until(() -> ((TextView) card.findViewById(R.id.tv_balance)).length() > 0);
        Finger.tap(MemberCardJobsTest.findMenuButton(card.getWindow().getDecorView()));
        assertTrue(MemberCardJobsTest.clickText(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "折扣明细"));
        Activity discounts = Robolectric.buildActivity(MemberDetailDiscountDetailAct.class, shadowOf(card).getNextStartedActivity()).setup().get();
        DispatchJobsTest.until(() -> discounts.findViewById(R.id.f_special_service_container).getVisibility() == View.GONE); // loaded
        Finger.tap(discounts.findViewById(R.id.f_goods_discount_text));
        // Row 0 is read without a wait, unlike the other discount screens in these tests.
        View row = ((ViewGroup) Robolectric.buildActivity(MemberNormalDiscountAct.class, shadowOf(discounts).getNextStartedActivity()).setup().get()
                .findViewById(R.id.ll_category_container)).getChildAt(0);
        // The card must show the same "轮胎 9.0" that was set on its sort, which proves the sort's
        // goods discount passes to cards opened in it.
        assertEquals("轮胎 9.0", ((TextView) row.findViewById(R.id.tv_category_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_discount)).getText());
    }
}
