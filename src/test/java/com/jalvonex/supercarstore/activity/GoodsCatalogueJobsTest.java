/*
 * Exercises the store's goods catalogue under Robolectric: categories and sub-categories, the
 * goods form, goods detail, goods management, and the list of goods not in use. Data is set up
 * through call, which posts to the API and requires a successful answer, and through the category,
 * goods and storeGoods helpers built on it. Screens are started through ActivityNavigator from a
 * plain caller activity, then built from the Intent that the caller queued. Loads and saves finish
 * asynchronously, so waitFor polls a condition while running the main looper, and save waits out
 * the form's tap guard before it taps 保存. Each test ends by checking the outcome on screen,
 * through the API, or both.
 */
package com.jalvonex.supercarstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsCategory;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.GoodsSubCategory;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.net.ApiClient;

/** Area H: goods of the store's own catalogue are added, edited and shown. */
@RunWith(RobolectricTestRunner.class)
public class GoodsCatalogueJobsTest {
    /**
     * The signed-in store for one test; it is started before each test and stopped after it.
     */
    private SignedInStore store;
    /**
     * A bare activity used only to start screens through ActivityNavigator; their Intents are then
     * read back from its started-activity queue.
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

    /**
     * Polls at most 2400 times, 25 ms apart, so about a minute in all, running the main looper's
     * queued work each round. It never fails on timeout, so callers assert afterwards. The last
     * idle runs even when the condition held at once, so work posted by the final round is done
     * too.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Posts the body to the path through the application context and returns resultObject. It
     * fails the test, naming the path, when the answer is null or not successful.
     */
    static <T> T call(String path, Object body, TypeToken<ResponseResult<T>> type) {
        ResponseResult<T> result = ApiClient.post(RuntimeEnvironment.getApplication(), path, body, type.getType());
        assertTrue(path + " answers", result != null && result.success);
        return result.resultObject;
    }

    /**
     * A category with only a name and no sub-categories.
     */
    private GoodsCategory category(String name) {
        GoodsCategory body = new GoodsCategory();
        body.name = name;
        return category(body);
    }

    /**
     * Saves the category, then returns the first top category that the server lists. That is the
     * saved one only when it is the only category, as it is for each caller here, since each saves
     * just one. The returned copy carries the ids the server gave.
     */
    private GoodsCategory category(GoodsCategory body) {
        call("/category/saveOrUpdate", body, new TypeToken<ResponseResult<Void>>() {
        });
        return call("/goods/listTopDirectory", new GoodsServiceRequest(), new TypeToken<ResponseResult<List<GoodsCategory>>>() {
        }).get(0);
    }

    private List<GoodsBillDetail> storeGoods() {
        GoodsServiceRequest body = new GoodsServiceRequest();
        // Asks for up to 20 goods, more than the one or two that any test here adds, and returns
        // the rows of that page.
        body.max = 20;
        return call("/goods/queryV3_4_0", body, new TypeToken<ResponseResult<CommonRowsResult<GoodsBillDetail>>>() {
        }).rows;
    }

    /**
     * Must follow an ActivityNavigator call on caller; it builds GoodsEditAct from the Intent that
     * call queued.
     */
    private GoodsEditAct openEdit() {
        return Robolectric.buildActivity(GoodsEditAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    /** Taps 保存 once the app's one-second guard against repeated taps (ClickThrottle) has passed. */
    private static void save(Activity edit) throws InterruptedException {
        Thread.sleep(1000);
        Finger.tap(edit.findViewById(R.id.right_txt_btn));
    }

    @Test
    public void newGoodsAreSavedWithThePickedCategoryAndPrice() throws Exception {
        // The category is sent with one sub-category, so the form can be given both a first and a
        // second category id.
        GoodsCategory body = new GoodsCategory();
        body.name = "机油";
        body.subCategories = new ArrayList<GoodsSubCategory>();
        body.subCategories.add(new GoodsSubCategory());
        body.subCategories.get(0).name = "全合成";
        GoodsCategory oil = category(body);
        ActivityNavigator.openGoodsEditFromList(caller, "全合成机油", null, false, 0);
        GoodsEditAct edit = openEdit();
        // The form is taken as ready once its picture list has an adapter; tapping earlier could
        // act on a form still loading.
        DispatchJobsTest.until(() -> ((RecyclerView) edit.findViewById(R.id.pic_list)).getAdapter() != null);
        Finger.tap(edit.findViewById(R.id.category_layout));
        Intent pick = shadowOf(edit).getNextStartedActivity();
        // The category picker is built from the Intent the form started, so its result can later
        // be handed back for that same request.
        Activity select = Robolectric.buildActivity(com.jalvonex.supercarstore.activity.rightslide.SelectGoodsCategoryAct.class, pick).setup().get();
        View categories = select.findViewById(R.id.lv_category);
        DispatchJobsTest.until(() -> categories.isShown() && ((ListView) categories).getChildCount() > 0);
        // Picking 机油 must replace the category list with its sub-categories, which the assert
        // below checks.
        Finger.tap(DispatchJobsTest.withText(categories, R.id.tv_category, "机油"));
        View subCategories = select.findViewById(R.id.lv_sub_category);
        assertTrue(subCategories.isShown() && !categories.isShown());
        Finger.tap(DispatchJobsTest.withText(subCategories, R.id.tv_category, "全合成"));
        Finger.tap(select.findViewById(R.id.btn_confirm));
        // The form receives the picker's result Intent with RESULT_OK as the answer to the pick
        // request, the way the system would deliver it.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        ((EditText) edit.findViewById(R.id.price_edit)).setText("35.5");
        save(edit);
        // Saving goes to the server, so the test waits for the form to finish before reading the
        // goods back.
        waitFor(edit::isFinishing);

        assertTrue(edit.isFinishing());
        List<GoodsBillDetail> goods = storeGoods();
        assertEquals(1, goods.size());
        assertEquals("全合成机油", goods.get(0).goodsName);
        assertEquals(oil.categoryId, goods.get(0).firstCategoryId);
        assertEquals(oil.subCategories.get(0).categoryId, goods.get(0).secondCategoryId);
        // The price comes back as a string, so it is compared as a number; "35.50" would pass as
        // well.
        assertEquals(0, Double.compare(35.5, Double.parseDouble(goods.get(0).price)));
        // saved with the stock alert left empty, its detail opens
        ActivityNavigator.openGoodsDetail(caller, goods.get(0).goodsId);
        Activity detail = Robolectric.buildActivity(GoodsDetailAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        TextView name = detail.findViewById(R.id.goods_name);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("全合成机油", name.getText().toString());
    }

    @Test
    public void aSubCategoryAddedInTheCategoryPickerKeepsItsTopCategorysName() throws Exception {
        GoodsCategory oil = category("机油");
        // Opens the category picker straight from the caller; its sub-category button is used
        // below.
        ActivityNavigator.openSelectGoodsCategory(caller, true);
        ActivityController<com.jalvonex.supercarstore.activity.rightslide.SelectGoodsCategoryAct> screen = Robolectric.buildActivity(
                com.jalvonex.supercarstore.activity.rightslide.SelectGoodsCategoryAct.class, shadowOf(caller).getNextStartedActivity()).setup();
        Activity picker = screen.get();
        ListView tops = picker.findViewById(R.id.lv_category);
        // Waits until the one top category is listed before clicking it.
        waitFor(() -> tops.getAdapter() != null && tops.getAdapter().getCount() == 1);
        assertTrue(MemberCardJobsTest.clickText(tops, "机油"));
        Finger.tap(picker.findViewById(R.id.tv_add_sub_category));
        CommonEditTextAct name = DispatchJobsTest.follow(picker, CommonEditTextAct.class);
        ((EditText) name.findViewById(R.id.et_content)).setText("全合成");
        assertTrue(MemberCardJobsTest.clickText(name.getWindow().getDecorView(), "保存"));
        // Polls the server until 机油 carries a sub-category, because the save started from
        // CommonEditTextAct is asynchronous.
        waitFor(() -> call("/goods/listTopDirectory", new GoodsServiceRequest(), new TypeToken<ResponseResult<List<GoodsCategory>>>() {
        }).get(0).subCategories != null);
        screen.destroy(); // as the picker closes, so it saves no later category

        // Reads the category again to check that the sub-category was added under the same id and
        // name, and not as a renamed top category.
        GoodsCategory held = call("/goods/listTopDirectory", new GoodsServiceRequest(), new TypeToken<ResponseResult<List<GoodsCategory>>>() {
        }).get(0);
        assertEquals(oil.categoryId, held.categoryId);
        assertEquals("机油", held.name);
        assertEquals("全合成", held.subCategories.get(0).name);
    }

    @Test
    public void goodsWithoutACategoryAreRefused() throws Exception {
        // Only a name and a price are given, with no category picked, so the save must be refused.
        ActivityNavigator.openGoodsEditFromList(caller, "雨刮片", null, false, 0);
        GoodsEditAct edit = openEdit();
        ((EditText) edit.findViewById(R.id.price_edit)).setText("20");
        save(edit);
        // Waits for background work to end, so that a refused save cannot still be on its way when
        // the goods are read.
        waitFor(SignedInStore::tasksSettled);
        assertEquals("请选择分类", ShadowToast.getTextOfLatestToast());
        // Nothing may reach the server when the category is missing.
        assertTrue(storeGoods().isEmpty());
    }

    @Test
    public void aGoodsCategoryAddedOnTheCategoryListIsSavedAndListed() throws Exception {
        ActivityNavigator.openGoodsCategoryList(caller);
        GoodsCategoryListAct list = Robolectric.buildActivity(GoodsCategoryListAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        assertTrue(MemberCardJobsTest.clickText(list.getWindow().getDecorView(), "新增分类"));
        CommonEditTextAct name = Robolectric.buildActivity(CommonEditTextAct.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) name.findViewById(R.id.et_content)).setText("轮胎");
        assertTrue(MemberCardJobsTest.clickText(name.getWindow().getDecorView(), "保存"));
        ListView rows = list.findViewById(R.id.item_lv);
        // Waits until the first row holds the new category, since the list reloads after the save.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0 && "轮胎".equals(((GoodsCategory) rows.getAdapter().getItem(0)).name));

        assertTrue(name.isFinishing());
        assertTrue(MemberPackageJobsTest.shows(MemberCardJobsTest.laidOut(rows, 0), "轮胎"));
        // With one category listed, the empty-list text must be hidden.
        assertTrue("暂无数据 is not shown under the category", !list.findViewById(R.id.empty_text_view).isShown());
        assertEquals("轮胎", call("/goods/listTopDirectory", new GoodsServiceRequest(), new TypeToken<ResponseResult<List<GoodsCategory>>>() {
        }).get(0).name);
    }

    @Test
    public void theCategoryListOfAStoreWithNoCategoryShowsNoData() throws Exception {
        ActivityNavigator.openGoodsCategoryList(caller);
        ActivityController<GoodsCategoryListAct> screen = Robolectric.buildActivity(GoodsCategoryListAct.class, shadowOf(caller).getNextStartedActivity()).setup();
        // With no categories, the list must show its empty text once loading has ended.
        waitFor(SignedInStore::tasksSettled);
        assertTrue("暂无数据 is shown", screen.get().findViewById(R.id.empty_text_view).isShown());
        screen.destroy(); // as the list closes, so it takes no later category event
    }

    /**
     * Adds an active goods under the category's id and its first sub-category's id, and returns
     * the server's copy. The category needs at least one sub-category, or get(0) throws.
     */
    private GoodsBillDetail goods(String name, String price, GoodsCategory category) {
        GoodsBillDetail goods = new GoodsBillDetail();
        goods.goodsName = name;
        goods.price = price;
        goods.firstCategoryId = category.categoryId;
        goods.secondCategoryId = category.subCategories.get(0).categoryId;
        goods.isActive = true;
        return call("/goods/addV5_0_0", goods, new TypeToken<ResponseResult<GoodsBillDetail>>() {
        });
    }

    @Test
    public void aSubcategoryOnGoodsManagementCountsAndListsOnlyItsGoods() throws Exception {
        GoodsCategory body = new GoodsCategory();
        body.name = "机油";
        body.subCategories = new ArrayList<GoodsSubCategory>();
        body.subCategories.add(new GoodsSubCategory());
        body.subCategories.get(0).name = "全合成";
        call("/category/saveOrUpdate", body, new TypeToken<ResponseResult<Void>>() {
        });
        // The same body is reused for a second category by renaming it and its sub-category.
        body.name = "轮胎";
        body.subCategories.get(0).name = "雪地胎";
        call("/category/saveOrUpdate", body, new TypeToken<ResponseResult<Void>>() {
        });
        List<GoodsCategory> categories = call("/goods/listTopDirectory", new GoodsServiceRequest(), new TypeToken<ResponseResult<List<GoodsCategory>>>() {
        });
        // The two categories may come back in either order: oil is the one named 机油, and tyres is
        // the other.
        GoodsCategory oil = "机油".equals(categories.get(0).name) ? categories.get(0) : categories.get(1);
        GoodsCategory tyres = categories.get(0) == oil ? categories.get(1) : categories.get(0);
        // One goods goes into each sub-category, so each count is 1.
        goods("美孚一号", "399", oil);
        goods("冬季胎", "650", tyres);

        ActivityNavigator.openGoodsManagement(caller, null, 0, null);
        GoodsManagementAct2 home = Robolectric.buildActivity(GoodsManagementAct2.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        ExpandableListView tree = home.findViewById(R.id.explv_category);
        // Waits until both top categories are in the tree.
        waitFor(() -> tree.getExpandableListAdapter() != null && tree.getExpandableListAdapter().getGroupCount() == 2);
        assertTrue(MemberCardJobsTest.clickText(tree, "机油")); // opens its subcategory, that counts its one goods
        // Clicks the sub-category row that shows its count, which opens the list of its goods.
        assertTrue(MemberCardJobsTest.clickText(tree, "(1)"));
        Activity list = Robolectric.buildActivity(GoodsOneCategoryListAct.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
        // The list has loaded once it holds more rows than headers.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount());

        // Rows are counted without header and footer views: only 美孚一号 is listed, and 冬季胎 from the
        // other category is not.
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        View row = MemberCardJobsTest.laidOut(rows, 0);
        assertEquals("美孚一号", ((TextView) row.findViewById(R.id.goodsNameText)).getText().toString());
    }

    @Test
    public void aSecondSubcategoryAddedToACategoryKeepsTheFirst() throws Exception {
        GoodsCategory body = new GoodsCategory();
        body.name = "机油";
        body.subCategories = new ArrayList<GoodsSubCategory>();
        body.subCategories.add(new GoodsSubCategory());
        body.subCategories.get(0).name = "全合成";
        call("/category/saveOrUpdate", body, new TypeToken<ResponseResult<Void>>() {
        });
        // Opens the sub-category list for the only top category, using the server's copy of it so
        // its ids are set.
        ActivityNavigator.openGoodsSubCategoryList(caller, call("/goods/listTopDirectory", new GoodsServiceRequest(),
                new TypeToken<ResponseResult<List<GoodsCategory>>>() {
                }).get(0));
        GoodsSubCategoryListAct subs = Robolectric.buildActivity(GoodsSubCategoryListAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        ListView rows = subs.findViewById(R.id.list_view);
        // The list starts with the one saved sub-category.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertTrue(MemberCardJobsTest.clickText(subs.getWindow().getDecorView(), "新增细类"));
        Intent add = shadowOf(subs).getNextStartedActivity();
        CommonEditTextAct name = Robolectric.buildActivity(CommonEditTextAct.class, add).setup().get();
        ((EditText) name.findViewById(R.id.et_content)).setText("半合成");
        assertTrue(MemberCardJobsTest.clickText(name.getWindow().getDecorView(), "保存"));
        // The list receives the name screen's result as the answer to its add request.
        shadowOf(subs).receiveResult(add, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        waitFor(() -> rows.getAdapter().getCount() == 2);

        assertEquals(2, rows.getAdapter().getCount());
        // The sub-category that already existed stays first, and the new one comes second.
        assertEquals("全合成", ((TextView) MemberCardJobsTest.laidOut(rows, 0).findViewById(R.id.name_text)).getText().toString());
        assertEquals("半合成", ((TextView) MemberCardJobsTest.laidOut(rows, 1).findViewById(R.id.name_text)).getText().toString());
    }

    @Test
    public void theInactiveGoodsListShowsOnlyGoodsNotInUse() throws Exception {
        GoodsCategory oil = category("机油");
        // category("机油") is saved without sub-categories, so a local empty one is added for
        // goods() to read; its id is never set here.
        oil.subCategories = new ArrayList<GoodsSubCategory>();
        oil.subCategories.add(new GoodsSubCategory());
        goods("机滤", "30", oil);
        GoodsBillDetail retired = new GoodsBillDetail();
        retired.goodsName = "旧款机油";
        retired.price = "88";
        retired.firstCategoryId = oil.categoryId;
        retired.isActive = false;
        // This goods is saved with isActive false; only it should appear in the list of goods not
        // in use.
        call("/goods/addV5_0_0", retired, new TypeToken<ResponseResult<GoodsBillDetail>>() {
        });
        ActivityNavigator.openGoodsNotActiveList(caller);
        Activity list = Robolectric.buildActivity(GoodsNotActiveListAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount());

        // Exactly one row besides headers and footers: the active 机滤 is left out.
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        View row = MemberCardJobsTest.laidOut(rows, 0);
        assertEquals("旧款机油", ((TextView) row.findViewById(R.id.item_name)).getText().toString());
    }

    @Test
    public void aSearchOfTheInactiveGoodsThatFindsNoneLeavesNoRowOfTheListBefore() throws Exception {
        GoodsBillDetail retired = new GoodsBillDetail();
        retired.goodsName = "旧款机油";
        retired.price = "88";
        retired.isActive = false;
        call("/goods/addV5_0_0", retired, new TypeToken<ResponseResult<GoodsBillDetail>>() {
        });
        ActivityNavigator.openGoodsNotActiveList(caller);
        Activity list = Robolectric.buildActivity(GoodsNotActiveListAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
        // Before the search, the retired goods is shown as the first row.
        assertTrue(MemberCardJobsTest.laidOut(rows, 0).isShown());
        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) list.findViewById(R.id.search_view)).getEditText().setText("轮胎");
        // 轮胎 matches no goods, so the test waits for the empty layout to appear.
        waitFor(() -> list.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);

        // The list itself must be hidden as well, so the row from before the search can no longer
        // be seen.
        assertFalse("旧款机油 no longer shows", rows.isShown());
    }

    @Test
    public void goodsDetailShowsTheNewPriceAfterAnEdit() throws Exception {
        GoodsCategory oil = category("机油");
        GoodsBillDetail added = new GoodsBillDetail();
        added.goodsName = "机滤";
        added.firstCategoryId = oil.categoryId;
        added.price = "30";
        added.isActive = true;
        // Keeps the server's copy, which carries the goodsId used later to open the detail.
        added = call("/goods/addV5_0_0", added, new TypeToken<ResponseResult<GoodsBillDetail>>() {
        });
        ActivityNavigator.openGoodsEditWithDetail(caller, added, oil, null, null, false, null, null);
        GoodsEditAct edit = openEdit();
        EditText price = edit.findViewById(R.id.price_edit);
        RecyclerView pictures = edit.findViewById(R.id.pic_list);
        // The form loads the goods before it can be edited, so the test waits for both the price
        // and the picture list.
        DispatchJobsTest.until(() -> price.getText().length() > 0 && pictures.getAdapter() != null);
        assertEquals("30", price.getText().toString());
        price.setText("42");
        save(edit);
        DispatchJobsTest.until(edit::isFinishing);

        ActivityNavigator.openGoodsDetail(caller, added.goodsId);
        Activity detail = Robolectric.buildActivity(GoodsDetailAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        TextView shown = detail.findViewById(R.id.price);
        waitFor(() -> shown.getText().length() > 0);
        // The detail shows the saved price with the ¥ sign: 42, not the old 30.
        assertEquals("¥42", shown.getText().toString());
        assertEquals("机滤", ((TextView) detail.findViewById(R.id.goods_name)).getText().toString());
        assertTrue("a goods of no cloud goods shows its name", detail.findViewById(R.id.goods_name).isShown());
    }

    @Test
    public void goodsDetailListsTheSupplierOfItsPurchaseAndTheWorthOfItsStock() throws Exception {
        com.jalvonex.supercarstore.model.AddInventorySupplierRequest supplier = new com.jalvonex.supercarstore.model.AddInventorySupplierRequest();
        supplier.supplierName = "华通汽配";
        supplier.contactPhone = "05718888123";
        supplier.isActive = true;
        // The supplier's id, as the server gave it, is what the purchase below refers to.
        String supplierId = call("/supplier/add", supplier, new TypeToken<ResponseResult<com.jalvonex.supercarstore.model.SupplierDetail>>() {
        }).supplierId;
        String roomId = store.addMainRoom().storeRoomId;
        GoodsBillDetail filter = store.addOilFilter(null);
        // 4 机滤 bought at 12.5 from 华通汽配 and taken into 主仓库
        String purchase = DispatchJobsTest.post("/purchase/add", com.alibaba.fastjson.JSON.parseObject("{\"supplierId\":\"" + supplierId
                + "\",\"purchaseBillGoods\":[{\"goodsId\":\"" + filter.goodsId + "\",\"storeRoomId\":\"" + roomId + "\",\"num\":4,\"price\":\"12.5\"}]}")).getString("purchaseBillId");
        // Takes the purchase into stock, so the goods has 4 in the room.
        DispatchJobsTest.post("/purchase/inventoryIn", com.alibaba.fastjson.JSON.parseObject("{\"purchaseBillId\":\"" + purchase + "\"}"));
        ActivityNavigator.openGoodsDetail(caller, filter.goodsId);
        Activity detail = Robolectric.buildActivity(GoodsDetailAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        TextView stock = detail.findViewById(R.id.inventory_title);
        // Waits for background work to end and for the stock title to show the count of 4.
        DispatchJobsTest.until(() -> SignedInStore.tasksSettled() && "库存明细（4）".equals(stock.getText().toString()));

        TextView supplierName = detail.findViewById(R.id.supply_name_text);
        assertTrue(supplierName != null && supplierName.isShown());
        assertEquals("华通汽配", supplierName.getText().toString());
        assertEquals("¥12.5", ((TextView) detail.findViewById(R.id.supplier_container).findViewById(R.id.price_text)).getText().toString());
        // The stock's worth is count times price: 4 × 12.5 = 50, shown as ¥50.
        assertEquals("¥50", ((TextView) detail.findViewById(R.id.inventory_total)).getText().toString());
    }

    @Test
    public void aSubcategoryDeletedFromItsRowLeavesTheOtherListed() throws Exception {
        // One top category with two sub-categories, posted as raw JSON.
        DispatchJobsTest.post("/category/saveOrUpdate", com.alibaba.fastjson.JSONObject.parseObject("{\"name\":\"机油\",\"subCategories\":[{\"name\":\"全合成\"},{\"name\":\"半合成\"}]}"));
        ActivityNavigator.openGoodsSubCategoryList(caller, call("/goods/listTopDirectory", new GoodsServiceRequest(),
                new TypeToken<ResponseResult<List<GoodsCategory>>>() {
                }).get(0));
        Activity subs = DispatchJobsTest.follow(caller, GoodsSubCategoryListAct.class);
        ListView rows = subs.findViewById(R.id.list_view);
        // A long press on the first row, 全合成, opens a menu dialog.
        Finger.longPress(DispatchJobsTest.row(rows, 0));
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Picks 删除 in the menu's list, confirms the menu, and then answers yes in the dialog that
        // opens next.
        assertTrue(MemberCardJobsTest.clickText(menu.findViewById(R.id.lv_content), "删除"));
        Finger.tap(menu.findViewById(R.id.tv_confirm));
        Finger.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        // Waits until the delete has reached the server and the list has reloaded with one row.
        DispatchJobsTest.until(() -> SignedInStore.tasksSettled() && rows.isShown() && rows.getAdapter().getCount() == 1);

        // The remaining row must be the other sub-category.
        assertEquals("半合成", ((TextView) DispatchJobsTest.row(rows, 0).findViewById(R.id.name_text)).getText().toString());
    }

    @Test
    public void theMakerTypePickedOnTheGoodsFormIsTheOneItsDetailShows() throws Exception {
        GoodsBillDetail filter = store.addOilFilter(null);
        // Opens the form for an existing goods; the other arguments are left null, false or empty.
        ActivityNavigator.openGoodsEditWithDetail(caller, filter, null, null, "", false, "", null);
        GoodsEditAct edit = openEdit();
        DispatchJobsTest.until(SignedInStore::tasksSettled);
        Finger.tap(edit.findViewById(R.id.manufactory_layout));
        Activity types = DispatchJobsTest.follow(edit, com.jalvonex.supercarstore.activity.rightslide.SelectManufactoryTypeAct.class);
        DispatchJobsTest.until(SignedInStore::tasksSettled);
        assertTrue(MemberCardJobsTest.clickText(types.findViewById(R.id.listView), "副厂"));
        Finger.tap(types.findViewById(R.id.confirm_button));
        // Runs the work that the confirm tap posted, so the form holds the picked type before it
        // saves.
        shadowOf(Looper.getMainLooper()).idle();
        save(edit);
        DispatchJobsTest.until(edit::isFinishing);

        ActivityNavigator.openGoodsDetail(caller, filter.goodsId);
        Activity detail = DispatchJobsTest.follow(caller, GoodsDetailAct.class);
        DispatchJobsTest.until(SignedInStore::tasksSettled);
        Finger.tap(detail.findViewById(R.id.specification_layout));
        // The latest popup window must show 副厂 as the maker type.
        assertTrue(MemberPackageJobsTest.shows(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "厂商类型：副厂"));
    }

    @Test
    public void aGoodsSwitchedOffOnItsFormNoLongerCountsInItsSubcategoryOnGoodsManagement() throws Exception {
        // One top category with a single sub-category.
        DispatchJobsTest.post("/category/saveOrUpdate", com.alibaba.fastjson.JSONObject.parseObject("{\"name\":\"油品\",\"subCategories\":[{\"name\":\"机油\"}]}"));
        GoodsCategory oil = call("/goods/listTopDirectory", new GoodsServiceRequest(), new TypeToken<ResponseResult<List<GoodsCategory>>>() {
        }).get(0);
        // The first goods is kept to edit later. Both goods start active, so the sub-category
        // counts 2.
        GoodsBillDetail old = goods("旧款机油", "88", oil);
        goods("美孚一号", "399", oil);
        ActivityNavigator.openGoodsManagement(caller, null, 0, null);
        GoodsManagementAct2 home = DispatchJobsTest.follow(caller, GoodsManagementAct2.class);
        ExpandableListView tree = home.findViewById(R.id.explv_category);
        Finger.tap(DispatchJobsTest.row(tree, 0)); // 油品 opens its subcategory
        // Row 1 is the sub-category row under the opened 油品.
        assertTrue(MemberPackageJobsTest.shows(DispatchJobsTest.row(tree, 1), "(2)"));
        ActivityNavigator.openGoodsEditWithDetail(caller, old, oil, null, null, false, null, null);
        GoodsEditAct edit = openEdit();
        DispatchJobsTest.until(() -> SignedInStore.tasksSettled() && ((RecyclerView) edit.findViewById(R.id.pic_list)).getAdapter() != null);
        Finger.tap(edit.findViewById(R.id.active_layout)); // 启用 unticked
        save(edit);
        // Waits for the form to finish and for all background work to end, so the tree has
        // reloaded.
        DispatchJobsTest.until(() -> edit.isFinishing() && SignedInStore.tasksSettled());

        Finger.tap(DispatchJobsTest.row(tree, 0)); // the tree, reloaded on the save, opens 油品 again
        // With only one active goods left, both the top row and the sub-category row must show
        // (1).
        assertTrue(MemberPackageJobsTest.shows(DispatchJobsTest.row(tree, 0), "  (1)"));
        assertTrue(MemberPackageJobsTest.shows(DispatchJobsTest.row(tree, 1), "(1)"));
    }
}
