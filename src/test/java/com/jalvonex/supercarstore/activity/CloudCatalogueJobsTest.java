/*
 * Robolectric tests of the cloud catalogue screens. They cover listing cloud goods and services,
 * filtering them, and taking them into the store's own goods, services and service categories.
 * Each test runs against a SignedInStore that signIn starts and stop ends, and a test may seed
 * data through backend calls first. It then opens a screen, taps through rows and buttons, and
 * checks either the shown text or a backend query of what was saved. A screen that another screen
 * starts is built from that screen's next started Intent. A picker's result is handed back
 * explicitly with receiveResult, using the request Intent kept by peekNextStartedActivity. Values
 * such as three cloud rows, ids c1 and s1, codes JY-5W30 and FW-JY, and prices 399 and 60 are
 * never created here, so they depend on the catalogue the signed-in store starts with.
 */
package com.jalvonex.supercarstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsCategory;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.GoodsSubCategory;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.testing.SignedInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Area H: goods of the cloud catalogue are browsed and added to the store's own goods. */
@RunWith(RobolectricTestRunner.class)
public class CloudCatalogueJobsTest {
    /**
     * Backend session for one test. It is replaced in signIn before every test and ended in stop
     * after it.
     */
    private SignedInStore store;
    /**
     * Bare Activity used as the starting context for ActivityNavigator calls. The Intent it would
     * start can then be read back with getNextStartedActivity and used to build the real screen.
     */
    private Activity caller;

    @Before
    public void signIn() throws Exception {
        // Started before the caller is built, so screens created later find a signed-in store.
        store = SignedInStore.start();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        // Being in an @After method, this runs even when a test's assertion fails, so one test's
        // session is not left running into the next.
        store.stop();
    }

    @Test
    public void cloudGoodsPickedInACategoryBecomeTheStoresOwnGoods() throws Exception {
        // A store category with exactly one subcategory, so that subcategory can be passed
        // alongside the category when opening the cloud list.
        GoodsCategory body = new GoodsCategory();
        body.name = "机油";
        body.subCategories = new ArrayList<GoodsSubCategory>();
        body.subCategories.add(new GoodsSubCategory());
        body.subCategories.get(0).name = "全合成";
        GoodsCatalogueJobsTest.call("/category/saveOrUpdate", body, new TypeToken<ResponseResult<Void>>() {
        });
        // Takes the first top directory as the category just saved. The test relies on it being
        // first, and its categoryId is checked against the saved goods at the end.
        GoodsCategory oil = GoodsCatalogueJobsTest.call("/goods/listTopDirectory", new GoodsServiceRequest(), new TypeToken<ResponseResult<List<GoodsCategory>>>() {
        }).get(0);

        ActivityNavigator.openAddCloudGoodsListByCategory(caller, oil, oil.subCategories.get(0));
        AddCloudGoodsListAct cloud = Robolectric.buildActivity(AddCloudGoodsListAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // Row counts here subtract header and footer views, because the refreshable ListView's
        // adapter counts those too.
        ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) cloud.findViewById(R.id.cloudGs_listview)).getRefreshableView();
        // The adapter can be null or hold only headers until the first load answers, so both are
        // waited out before counting.
        GoodsCatalogueJobsTest.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount());
        // Exactly three data rows must remain. For example, an adapter count of 5 with one header
        // and one footer passes.
        assertEquals(3, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        View row = DispatchJobsTest.row(rows, 0);
        assertTrue(MemberPackageJobsTest.shows(row, "全合成机油 5W-30 4L"));
        // Tapping the root of a row not yet downloaded starts GoodsEditAct, whose Intent is taken
        // from the cloud list below.
        com.jalvonex.supercarstore.testing.Finger.tap(row.findViewById(R.id.ll_root));

        GoodsEditAct edit = Robolectric.buildActivity(GoodsEditAct.class, shadowOf(cloud).getNextStartedActivity()).setup().get();
        EditText name = edit.findViewById(R.id.name_edit);
        // The form counts as loaded once the name is filled and the picture list has an adapter.
        // Saving before then would save a half-filled form.
        DispatchJobsTest.until(() -> name.getText().length() > 0
                && ((android.support.v7.widget.RecyclerView) edit.findViewById(R.id.pic_list)).getAdapter() != null);
        Thread.sleep(1000);
        // The right text button saves. The form finishing is the only sign of completion the test
        // waits on.
        com.jalvonex.supercarstore.testing.Finger.tap(edit.findViewById(R.id.right_txt_btn));
        GoodsCatalogueJobsTest.waitFor(edit::isFinishing);

        // Asserted again after the wait, so a wait that gave up without the form finishing still
        // fails the test.
        assertTrue(edit.isFinishing());
        GoodsServiceRequest query = new GoodsServiceRequest();
        // Up to 20 goods are asked for, yet exactly one is expected. The store must therefore own
        // no goods before this save.
        query.max = 20;
        List<GoodsBillDetail> goods = GoodsCatalogueJobsTest.call("/goods/queryV3_4_0", query, new TypeToken<ResponseResult<CommonRowsResult<GoodsBillDetail>>>() {
        }).rows;
        assertEquals(1, goods.size());
        assertEquals("全合成机油 5W-30 4L", goods.get(0).goodsName);
        assertEquals("c1", goods.get(0).cloudGoodsId);
        assertEquals(oil.categoryId, goods.get(0).firstCategoryId);
        // The price comes back as a String, so it is parsed and compared as a double. Both "399"
        // and "399.00" give Double.compare 0.
        assertEquals(0, Double.compare(399, Double.parseDouble(goods.get(0).price)));
    }

    @Test
    public void cloudGoodsTheStoreHasTakenShowAsDownloadedAndOpenNoEditor() throws Exception {
        // Downloads c1 through the backend before the list opens, so the list should show that row
        // as already taken.
        GoodsCatalogueJobsTest.call("/goods/downloadToLocalGoods", com.alibaba.fastjson.JSONObject.parseObject("{\"cloudDatas\":[{\"cloudGoodsId\":\"c1\"}]}"),
                new TypeToken<ResponseResult<Object>>() {
                });
        // as 商品搜索's 新增商品 opens it
        ActivityNavigator.openAddCloudGoodsList(caller, new com.jalvonex.supercarstore.model.CommonFilterCloudGoodsInfo(), false, 0, "");
        AddCloudGoodsListAct cloud = Robolectric.buildActivity(AddCloudGoodsListAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) cloud.findViewById(R.id.cloudGs_listview)).getRefreshableView();
        // Row 0 is the taken goods and row 1 one not taken. Checking both shows the downloaded
        // mark follows each row.
        View taken = DispatchJobsTest.row(rows, 0);
        assertTrue(MemberPackageJobsTest.shows(taken, "全合成机油 5W-30 4L"));
        assertTrue("已下载 shown", taken.findViewById(R.id.tv_has_download).isShown());
        assertTrue("not taken", !DispatchJobsTest.row(rows, 1).findViewById(R.id.tv_has_download).isShown());
        // Tapping a taken row must start nothing, so the next started activity stays null.
        com.jalvonex.supercarstore.testing.Finger.tap(DispatchJobsTest.row(rows, 0).findViewById(R.id.ll_root));
        assertEquals(null, shadowOf(cloud).getNextStartedActivity());
    }

    @Test
    public void cloudGoodsFilteredByAGoodsTypeListOnlyThatType() throws Exception {
        ActivityNavigator.openAddCloudGoodsList(caller, new com.jalvonex.supercarstore.model.CommonFilterCloudGoodsInfo(), false, 0, "");
        AddCloudGoodsListAct cloud = Robolectric.buildActivity(AddCloudGoodsListAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) cloud.findViewById(R.id.cloudGs_listview)).getRefreshableView();
        // The result is unused. Reaching the third row first means the later drop to one row is a
        // real narrowing by the filter.
        DispatchJobsTest.row(rows, 2);
        com.jalvonex.supercarstore.testing.Finger.tap(cloud.findViewById(R.id.filterLayout));
        // peek leaves the Intent queued for follow to consume, while ask keeps it for pairing the
        // filter's result with this request.
        android.content.Intent ask = shadowOf(cloud).peekNextStartedActivity();
        Activity filter = DispatchJobsTest.follow(cloud, com.jalvonex.supercarstore.activity.rightslide.CommonFilterCloudGoodsAct.class);
        com.jalvonex.supercarstore.testing.Finger.tap(filter.findViewById(R.id.typeLayout));
        Activity types = DispatchJobsTest.follow(filter, com.jalvonex.supercarstore.activity.rightslide.SelectCloudGoodsTypeAct.class);
        // Waits for the type list to hold a third row before looking for 用品 among its rows.
        DispatchJobsTest.row(types.findViewById(R.id.lv_states), 2);
        com.jalvonex.supercarstore.testing.Finger.tap(DispatchJobsTest.withText(types.findViewById(R.id.lv_states), R.id.txt_name, "用品"));
        com.jalvonex.supercarstore.testing.Finger.tap(types.findViewById(R.id.btn_confirm));
        com.jalvonex.supercarstore.testing.Finger.tap(filter.findViewById(R.id.confirmButton));
        // Delivers the filter screen's result code and Intent to the cloud list, which should then
        // reload with only that type.
        shadowOf(cloud).receiveResult(ask, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // One data row after filtering, with headers and footers excluded as above.
        DispatchJobsTest.until(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        assertTrue(MemberPackageJobsTest.shows(DispatchJobsTest.row(rows, 0), "雨刮片"));
    }

    @Test
    public void aCloudGoodsOpenedOnCloudGoodsManagementIsTakenToTheStoresEditor() throws Exception {
        GoodsManagementAct2 home = Robolectric.buildActivity(GoodsManagementAct2.class).setup().get();
        // The menu button opens a popup, which is read from the application shadow's latest popup
        // window below.
        com.jalvonex.supercarstore.testing.Finger.tap(MemberCardJobsTest.findMenuButton(home.getWindow().getDecorView()));
        assertTrue(MemberCardJobsTest.clickText(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "云商品管理"));
        Activity cloud = DispatchJobsTest.follow(home, CloudGoodsListAct.class);
        ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) cloud.findViewById(R.id.lv_datas)).getRefreshableView();
        com.jalvonex.supercarstore.testing.Finger.tap(DispatchJobsTest.row(rows, 0));
        Activity detail = DispatchJobsTest.follow(cloud, CloudGoodsDetailAct.class);
        android.widget.TextView download = detail.findViewById(R.id.download_text);
        // The label reads 下载 only for goods not yet taken. Only then does tapping the download
        // layout open the store's editor rather than nothing.
        DispatchJobsTest.until(() -> "下载".equals(download.getText().toString()));
        assertEquals("全合成机油 5W-30 4L", ((android.widget.TextView) detail.findViewById(R.id.name_text)).getText().toString());
        com.jalvonex.supercarstore.testing.Finger.tap(detail.findViewById(R.id.download_layout));

        // The editor opened from the cloud detail is prefilled with the cloud goods' name, waited
        // for in the next step.
        GoodsEditAct edit = DispatchJobsTest.follow(detail, GoodsEditAct.class);
        EditText name = edit.findViewById(R.id.name_edit);
        DispatchJobsTest.until(() -> name.getText().length() > 0);
        assertEquals("全合成机油 5W-30 4L", name.getText().toString());
    }

    @Test
    public void aCloudServiceCategoryTakenOnServiceCategorySettingsIsListedWithItsSubcategory() throws Exception {
        ServiceCategoryListAct settings = Robolectric.buildActivity(ServiceCategoryListAct.class).setup().get();
        assertTrue(MemberCardJobsTest.clickText(settings.getWindow().getDecorView(), "新增分类"));
        // Kept so the cloud category screen's result can be handed back to settings once the
        // category is taken.
        android.content.Intent ask = shadowOf(settings).peekNextStartedActivity();
        Activity cloud = DispatchJobsTest.follow(settings, AddCloudServiceCategoryAct.class);
        android.widget.ExpandableListView tree = cloud.findViewById(R.id.category_list);
        // Tapping the 保养 group expands it, so row 1 becomes its first child, checked to be 小保养.
        com.jalvonex.supercarstore.testing.Finger.tap(DispatchJobsTest.withText(DispatchJobsTest.row(tree, 0), R.id.item_name, "保养"));
        View sub = DispatchJobsTest.row(tree, 1);
        assertTrue(MemberPackageJobsTest.shows(sub, "小保养"));
        com.jalvonex.supercarstore.testing.Finger.tap(sub.findViewById(R.id.item_layout));
        // The downloaded mark on the child row signals that the subcategory was taken.
        DispatchJobsTest.until(() -> DispatchJobsTest.row(tree, 1).findViewById(R.id.downloaded).isShown());

        // After the result is handed back, the settings list should reload to exactly one
        // category.
        shadowOf(settings).receiveResult(ask, shadowOf(cloud).getResultCode(), shadowOf(cloud).getResultIntent());
        ListView rows = settings.findViewById(R.id.listView);
        DispatchJobsTest.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        assertTrue(MemberPackageJobsTest.shows(DispatchJobsTest.row(rows, 0), "保养"));
        // The backend must also hold the taken category with 小保养 as its first subcategory, not
        // just the list.
        com.jalvonex.supercarstore.model.ServiceCategory kept = GoodsCatalogueJobsTest.call("/serviceCategory/listAll", new GoodsServiceRequest(),
                new TypeToken<ResponseResult<List<com.jalvonex.supercarstore.model.ServiceCategory>>>() {
                }).get(0);
        assertEquals("小保养", kept.subCategories.get(0).name);
    }

    @Test
    public void partOfANameTypedOnCloudGoodsManagementListsTheCloudGoodsHoldingIt() throws Exception {
        ActivityNavigator.openCloudGoodsList(caller);
        Activity cloud = Robolectric.buildActivity(CloudGoodsListAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) cloud.findViewById(R.id.lv_datas)).getRefreshableView();
        // The result is unused. It makes sure the unfiltered list has at least three rows before
        // searching.
        DispatchJobsTest.row(rows, 2);
        // Lets pending work from the first load settle, so the two-row count after typing comes
        // from the search.
        DispatchJobsTest.until(SignedInStore::tasksSettled);
        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) cloud.findViewById(R.id.et_search)).getEditText().setText("机油");
        // Two matches for 机油 are expected, in the order asserted below.
        DispatchJobsTest.until(() -> SignedInStore.tasksSettled() && rows.isShown()
                && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);

        assertTrue(MemberPackageJobsTest.shows(DispatchJobsTest.row(rows, 0), "全合成机油 5W-30 4L"));
        assertTrue(MemberPackageJobsTest.shows(DispatchJobsTest.row(rows, 1), "机油滤清器"));
    }

    @Test
    public void cloudServicesOfAPickedCategoryAreListedAndOpenTheirDetail() throws Exception {
        ServiceManagementAct2 home = Robolectric.buildActivity(ServiceManagementAct2.class).setup().get();
        com.jalvonex.supercarstore.testing.Finger.tap(MemberCardJobsTest.findMenuButton(home.getWindow().getDecorView()));
        assertTrue(MemberCardJobsTest.clickText(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "云服务管理"));
        Activity cloud = DispatchJobsTest.follow(home, CloudServiceListAct.class);
        // Cloud service rows live in list_view_2, inside a PullToRefreshListView like the goods
        // lists.
        ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) cloud.findViewById(R.id.list_view_2)).getRefreshableView();
        // Waits for a second row, so the filtered result of one row is a real narrowing.
        DispatchJobsTest.row(rows, 1);
        assertTrue(MemberCardJobsTest.clickText(cloud.getWindow().getDecorView(), "选择服务分类"));
        android.content.Intent ask = shadowOf(cloud).peekNextStartedActivity();
        Activity pick = DispatchJobsTest.follow(cloud, com.jalvonex.supercarstore.activity.rightslide.SelectCloudServiceCategoryAct.class);
        // Picking the 保养 category fills the subcategory list where 小保养 is then clicked.
        com.jalvonex.supercarstore.testing.Finger.tap(DispatchJobsTest.withText(DispatchJobsTest.row(pick.findViewById(R.id.categoryListView), 0), R.id.categoryName, "保养"));
        assertTrue(MemberCardJobsTest.clickText(pick.findViewById(R.id.subCategoryListView), "小保养"));
        com.jalvonex.supercarstore.testing.Finger.tap(pick.findViewById(R.id.confirmButton));
        // Returns the picker's result so the cloud service list reloads for 保养-小保养.
        shadowOf(cloud).receiveResult(ask, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        DispatchJobsTest.until(() -> SignedInStore.tasksSettled() && rows.getAdapter() != null
                && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);

        View row = DispatchJobsTest.row(rows, 0);
        assertTrue(MemberPackageJobsTest.shows(row, "更换机油"));
        com.jalvonex.supercarstore.testing.Finger.tap(row);
        Activity detail = DispatchJobsTest.follow(cloud, CloudServiceDetailAct.class);
        android.widget.TextView category = detail.findViewById(R.id.tv_cloud_service_detail_category);
        DispatchJobsTest.until(() -> category.getText().length() > 0);
        // The detail joins category and subcategory with a hyphen, and shows the price with a ¥
        // prefix and no decimals.
        assertEquals("保养-小保养", category.getText().toString());
        assertEquals("¥60", ((android.widget.TextView) detail.findViewById(R.id.tv_cloud_service_detail_price)).getText().toString());
    }

    @Test
    public void aCloudServiceAddedInAStoreCategoryIsSavedAndShowsAsDownloaded() throws Exception {
        // Creates the store's own 保养 category with 小保养, so the editor's category picker has
        // something to choose.
        DispatchJobsTest.post("/serviceCategory/saveOrUpdate", com.alibaba.fastjson.JSONObject.parseObject("{\"name\":\"保养\",\"subCategories\":[{\"name\":\"小保养\"}]}"));
        ServiceManagementAct2 home = Robolectric.buildActivity(ServiceManagementAct2.class).setup().get();
        com.jalvonex.supercarstore.testing.Finger.tap(MemberCardJobsTest.findMenuButton(home.getWindow().getDecorView()));
        assertTrue(MemberCardJobsTest.clickText(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "新增服务"));
        Activity cloud = DispatchJobsTest.follow(home, AddCloudServiceListAct.class);
        ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) cloud.findViewById(R.id.pulltorefresh_listview)).getRefreshableView();
        com.jalvonex.supercarstore.testing.Finger.tap(DispatchJobsTest.row(rows, 0).findViewById(R.id.ll_root));
        // Kept to hand the editor's result back to the cloud list after saving.
        android.content.Intent opened = shadowOf(cloud).peekNextStartedActivity();
        ServiceEditAct edit = DispatchJobsTest.follow(cloud, ServiceEditAct.class);
        EditText price = edit.findViewById(R.id.et_price);
        // A price of 60 taken from the cloud service shows the editor has loaded its data.
        DispatchJobsTest.until(() -> "60".equals(price.getText().toString()));
        com.jalvonex.supercarstore.testing.Finger.tap(edit.findViewById(R.id.ll_category));
        android.content.Intent ask = shadowOf(edit).peekNextStartedActivity();
        Activity pick = DispatchJobsTest.follow(edit, com.jalvonex.supercarstore.activity.rightslide.SelectServiceCategoryAct.class);
        View categories = pick.findViewById(R.id.lv_category_list);
        // The category list can be shown before its rows exist, so both are waited for before
        // searching it for 保养.
        DispatchJobsTest.until(() -> categories.isShown() && ((ListView) categories).getChildCount() > 0);
        com.jalvonex.supercarstore.testing.Finger.tap(DispatchJobsTest.withText(categories, R.id.tv_category, "保养"));
        com.jalvonex.supercarstore.testing.Finger.tap(DispatchJobsTest.withText(pick.findViewById(R.id.lv_sub_category_list), R.id.tv_category, "小保养"));
        com.jalvonex.supercarstore.testing.Finger.tap(pick.findViewById(R.id.okBt));
        // Gives the editor the chosen category before saving.
        shadowOf(edit).receiveResult(ask, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        Thread.sleep(1000);
        // actionWord saves the service, and finishing is waited for next.
        com.jalvonex.supercarstore.testing.Finger.tap(edit.findViewById(R.id.actionWord));
        GoodsCatalogueJobsTest.waitFor(edit::isFinishing);
        // Without this result the cloud list would not refresh to show the row as the store's own.
        shadowOf(cloud).receiveResult(opened, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        DispatchJobsTest.until(() -> SignedInStore.tasksSettled() && DispatchJobsTest.row(rows, 0).findViewById(R.id.tv_has_my_cloud_service).isShown());

        GoodsServiceRequest query = new GoodsServiceRequest();
        query.max = 20;
        // Exactly one service is expected, linked back to cloud item s1.
        List<com.jalvonex.supercarstore.model.ServiceBillDetail> services = GoodsCatalogueJobsTest.call("/service/queryV3_4_0", query,
                new TypeToken<ResponseResult<com.jalvonex.supercarstore.model.ServiceQueryResult>>() {
                }).rows;
        assertEquals(1, services.size());
        assertEquals("更换机油", services.get(0).name);
        assertEquals("s1", services.get(0).cloudServiceItemId);
    }

    @Test
    public void goodsTakenFromTheCloudShowTheirCloudCodeOnTheirDetailWhichOpensTheCloudGoods() throws Exception {
        // downloadToLocalGoods answers with the goods it created. The first one's goodsId opens
        // its detail.
        String goodsId = GoodsCatalogueJobsTest.call("/goods/downloadToLocalGoods", com.alibaba.fastjson.JSONObject.parseObject("{\"cloudDatas\":[{\"cloudGoodsId\":\"c1\"}]}"),
                new TypeToken<ResponseResult<List<GoodsBillDetail>>>() {
                }).get(0).goodsId;
        ActivityNavigator.openGoodsDetail(caller, goodsId);
        Activity detail = DispatchJobsTest.follow(caller, GoodsDetailAct.class);
        android.widget.TextView code = detail.findViewById(R.id.cloud_goods_code);
        DispatchJobsTest.until(() -> SignedInStore.tasksSettled() && detail.findViewById(R.id.goods_name).isShown());

        // The cloud code is shown only for goods taken from the cloud, here from c1.
        assertEquals("JY-5W30", code.getText().toString());
        com.jalvonex.supercarstore.testing.Finger.tap(detail.findViewById(R.id.cloud_goods_layout));
        Activity cloud = DispatchJobsTest.follow(detail, CloudGoodsDetailAct.class);
        android.widget.TextView download = cloud.findViewById(R.id.download_text);
        DispatchJobsTest.until(() -> SignedInStore.tasksSettled() && download.getText().length() > 0);
        assertEquals("全合成机油 5W-30 4L", ((android.widget.TextView) cloud.findViewById(R.id.name_text)).getText().toString());
        // 已下载 rather than 下载, since c1 was taken at the start of this test.
        assertEquals("已下载", download.getText().toString());
    }

    @Test
    public void aServiceTakenFromTheCloudShowsItsCloudCodeOnItsDetailWhichOpensTheCloudService() throws Exception {
        // Same setup as the goods case, using cloudServiceItemId s1 and the created serviceId.
        String serviceId = GoodsCatalogueJobsTest.call("/service/downloadToLocalService", com.alibaba.fastjson.JSONObject.parseObject("{\"cloudDatas\":[{\"cloudServiceItemId\":\"s1\"}]}"),
                new TypeToken<ResponseResult<List<com.jalvonex.supercarstore.model.ServiceBillDetail>>>() {
                }).get(0).serviceId;
        ActivityNavigator.openServiceDetail(caller, serviceId);
        Activity detail = DispatchJobsTest.follow(caller, ServiceDetailAct.class);
        DispatchJobsTest.until(() -> SignedInStore.tasksSettled() && detail.findViewById(R.id.nameText).isShown());

        assertEquals("FW-JY", ((android.widget.TextView) detail.findViewById(R.id.cloudServiceCode)).getText().toString());
        com.jalvonex.supercarstore.testing.Finger.tap(detail.findViewById(R.id.cloudServiceLayout));
        Activity cloud = DispatchJobsTest.follow(detail, CloudServiceDetailAct.class);
        android.widget.TextView name = cloud.findViewById(R.id.tv_cloud_service_detail_name);
        DispatchJobsTest.until(() -> SignedInStore.tasksSettled() && name.getText().length() > 0);
        assertEquals("更换机油", name.getText().toString());
    }

    @Test
    public void theDownloadShownOnACloudServicesDetailOpensTheServiceFormWithItsNameAndPrice() throws Exception {
        ActivityNavigator.openCloudServiceList(caller);
        Activity cloud = DispatchJobsTest.follow(caller, CloudServiceListAct.class);
        ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) cloud.findViewById(R.id.list_view_2)).getRefreshableView();
        com.jalvonex.supercarstore.testing.Finger.tap(DispatchJobsTest.row(rows, 0));
        Activity detail = DispatchJobsTest.follow(cloud, CloudServiceDetailAct.class);
        // On the cloud service detail, save_text carries the download label.
        android.widget.TextView download = detail.findViewById(R.id.save_text);
        DispatchJobsTest.until(() -> SignedInStore.tasksSettled() && "下载".equals(download.getText().toString()));
        com.jalvonex.supercarstore.testing.Finger.tap(download);
        // peek rather than get, so follow can still consume the Intent on the next line.
        assertTrue("下载 opens the service form", shadowOf(detail).peekNextStartedActivity() != null);

        ServiceEditAct edit = DispatchJobsTest.follow(detail, ServiceEditAct.class);
        EditText price = edit.findViewById(R.id.et_price);
        // The form is loaded once its price reads 60, and only then is the name checked.
        DispatchJobsTest.until(() -> "60".equals(price.getText().toString()));
        assertEquals("更换机油", ((EditText) edit.findViewById(R.id.et_item_name)).getText().toString());
    }
}
