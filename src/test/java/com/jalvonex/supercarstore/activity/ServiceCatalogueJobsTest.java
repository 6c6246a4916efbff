/*
 * Robolectric tests of the store's service catalogue. Each test sets up categories, subcategories
 * and services through backend calls, either typed with GoodsCatalogueJobsTest.call and a Gson
 * TypeToken or raw with DispatchJobsTest.post and a JSON body. It then opens the screen under
 * test, either by having ActivityNavigator start it from a bare caller activity and building it
 * from the next started intent, or by following the start a tapped control requests. Results from
 * child screens reach the parent through receiveResult. Every test checks what the screen shows
 * and, where something is saved, what the backend lists afterwards.
 */
package com.jalvonex.supercarstore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.ServiceBillDetail;
import com.jalvonex.supercarstore.model.ServiceCategory;
import com.jalvonex.supercarstore.model.ServiceQueryResult;
import com.jalvonex.supercarstore.model.ServiceSubCategory;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Area H: services of the store's own catalogue are added in a category and shown. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCatalogueJobsTest {
    private SignedInStore store;
    /**
     * A plain activity built before each test, used only as the context ActivityNavigator starts
     * screens from.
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
     * Saves a top-level category by name, then returns the first entry of the top-level list. That
     * entry is the new category only while it is the first one, and each test here calls this
     * once.
     */
    private ServiceCategory category(String name) {
        ServiceCategory body = new ServiceCategory();
        body.name = name;
        // The empty anonymous subclass keeps the full generic response type available at run time
        // for Gson.
        GoodsCatalogueJobsTest.call("/serviceCategory/saveOrUpdate", body, new TypeToken<ResponseResult<Void>>() {
        });
        return GoodsCatalogueJobsTest.call("/serviceCategory/listTopDirectory", new GoodsServiceRequest(),
                new TypeToken<ResponseResult<List<ServiceCategory>>>() {
                }).get(0);
    }

    @Test
    public void aServiceAddedInACategoryIsSavedWithItsPrice() throws Exception {
        ServiceCategory wash = category("洗车");
        ActivityNavigator.openServiceEditWithDetail(caller, null, wash, null, "精洗", "", true);
        // getNextStartedActivity removes the intent the navigator queued on the caller and builds
        // the edit screen from it.
        ServiceEditAct edit = Robolectric.buildActivity(ServiceEditAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        assertEquals("洗车", ((TextView) edit.findViewById(R.id.tv_category)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_price)).setText("80");
        ((View) edit.findViewById(R.id.actionWord).getParent()).performClick();
        GoodsCatalogueJobsTest.waitFor(edit::isFinishing);

        assertTrue(edit.isFinishing());
        GoodsServiceRequest query = new GoodsServiceRequest();
        query.max = 20;
        // At most 20 services are asked for, which is more than these tests create.
        List<ServiceBillDetail> services = GoodsCatalogueJobsTest.call("/service/queryV3_4_0", query,
                new TypeToken<ResponseResult<ServiceQueryResult>>() {
                }).rows;
        assertEquals(1, services.size());
        assertEquals("精洗", services.get(0).name);
        assertEquals(wash.categoryId, services.get(0).firstCategoryId);
        // The price comes back as a string, so it is compared as a number; for example both "80"
        // and "80.00" compare equal to 80.
        assertEquals(0, Double.compare(80, Double.parseDouble(services.get(0).price)));
    }

    @Test
    public void aServiceCategoryRenamedFromItsMenuIsSavedAndListed() throws Exception {
        category("洗车");
        ActivityNavigator.openServiceCategoryList(caller, false);
        ServiceCategoryListAct list = Robolectric.buildActivity(ServiceCategoryListAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.listView);
        // The list is used only once its adapter holds exactly the one saved category.
        DispatchJobsTest.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        // A long press on the laid-out first row opens a menu dialog; 编辑 is chosen and tv_confirm
        // confirms it.
        Finger.longPress(MemberCardJobsTest.laidOut(rows, 0));
        assertTrue(MemberCardJobsTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "编辑"));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // The confirmed menu starts the text editor from the list screen.
        CommonEditTextAct name = Robolectric.buildActivity(CommonEditTextAct.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) name.findViewById(R.id.et_content)).setText("美容");
        assertTrue(MemberCardJobsTest.clickText(name.getWindow().getDecorView(), "保存"));
        // getView is called with no view to reuse, so the row is built from the adapter's current
        // data on each try.
        GoodsCatalogueJobsTest.waitFor(() -> MemberPackageJobsTest.shows(rows.getAdapter().getView(0, null, rows), "美容"));

        assertTrue(MemberPackageJobsTest.shows(rows.getAdapter().getView(0, null, rows), "美容"));
        assertEquals("美容", GoodsCatalogueJobsTest.call("/serviceCategory/listTopDirectory", new GoodsServiceRequest(),
                new TypeToken<ResponseResult<List<ServiceCategory>>>() {
                }).get(0).name);
    }

    @Test
    public void theLastServiceCategoryDeletedFromItsMenuLeavesTheNoDataNotice() throws Exception {
        category("洗车");
        ActivityNavigator.openServiceCategoryList(caller, false);
        ServiceCategoryListAct list = Robolectric.buildActivity(ServiceCategoryListAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.listView);
        DispatchJobsTest.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        Finger.longPress(MemberCardJobsTest.laidOut(rows, 0));
        // 删除 needs two confirmations: the menu's tv_confirm, then confirm_yes on the dialog that
        // follows.
        assertTrue(MemberCardJobsTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除"));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        DispatchJobsTest.until(SignedInStore::tasksSettled);

        // With no category left, the empty layout is shown with its 暂无数据 notice.
        assertTrue(list.findViewById(R.id.emptyLayout).isShown());
        assertTrue(MemberPackageJobsTest.shows(list.findViewById(R.id.emptyLayout), "暂无数据"));
        assertEquals(0, GoodsCatalogueJobsTest.call("/serviceCategory/listTopDirectory", new GoodsServiceRequest(),
                new TypeToken<ResponseResult<List<ServiceCategory>>>() {
                }).size());
    }

    /**
     * Saves a category with one subcategory, then returns the first category in listAll with that
     * name, or null when none has it.
     */
    private ServiceCategory categoryWithSub(String name, String sub) {
        ServiceCategory body = new ServiceCategory();
        body.name = name;
        body.subCategories = new ArrayList<ServiceSubCategory>();
        body.subCategories.add(new ServiceSubCategory());
        body.subCategories.get(0).name = sub;
        GoodsCatalogueJobsTest.call("/serviceCategory/saveOrUpdate", body, new TypeToken<ResponseResult<Void>>() {
        });
        for (ServiceCategory c : GoodsCatalogueJobsTest.call("/serviceCategory/listAll", new GoodsServiceRequest(),
                new TypeToken<ResponseResult<List<ServiceCategory>>>() {
                })) {
            if (name.equals(c.name)) {
                return c;
            }
        }
        return null;
    }

    /**
     * Adds an active service priced 60 under the category and its first subcategory, so the
     * category must have at least one subcategory with an id, as categoryWithSub returns it.
     */
    private void service(String name, ServiceCategory category) {
        ServiceBillDetail service = new ServiceBillDetail();
        service.name = name;
        service.price = "60";
        service.isActive = true;
        service.firstCategoryId = category.categoryId;
        service.secondCategoryId = category.subCategories.get(0).categoryId;
        GoodsCatalogueJobsTest.call("/service/add", service, new TypeToken<ResponseResult<ServiceBillDetail>>() {
        });
    }

    @Test
    public void aSubcategoryOnServiceManagementCountsAndListsOnlyItsServices() throws Exception {
        ServiceCategory wash = categoryWithSub("洗车", "精洗");
        service("内饰精洗", wash);
        service("打蜡", categoryWithSub("美容", "打蜡"));
        DispatchJobsTest.post("/service/add", com.alibaba.fastjson.JSONObject.parseObject("{\"name\":\"旧精洗\",\"price\":\"50\",\"isActive\":false,\"firstCategoryId\":\""
                + wash.categoryId + "\",\"secondCategoryId\":\"" + wash.subCategories.get(0).categoryId + "\"}")); // switched off: neither counted nor listed
        ServiceManagementAct2 home = Robolectric.buildActivity(ServiceManagementAct2.class).setup().get();
        ExpandableListView tree = home.findViewById(R.id.category_list);
        // The tree is read only once both categories are loaded.
        DispatchJobsTest.until(() -> tree.getExpandableListAdapter() != null && tree.getExpandableListAdapter().getGroupCount() == 2);
        // Group order is not fixed, so the index of 洗车 is found; if group 0 is not 洗车, it is taken
        // to be group 1.
        int group = "洗车".equals(((ServiceCategory) tree.getExpandableListAdapter().getGroup(0)).name) ? 0 : 1;
        tree.expandGroup(group);
        // The first subcategory's row is built straight from the adapter, without scrolling.
        View sub = tree.getExpandableListAdapter().getChildView(group, 0, true, null, tree);
        // The subcategory count is 1: 内饰精洗 is counted, the inactive 旧精洗 is not.
        assertTrue(MemberPackageJobsTest.shows(sub, "(1)"));
        // A click at the flat list position of child (group, 0) starts the subcategory's service
        // list.
        tree.performItemClick(sub, tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);
        Activity list = Robolectric.buildActivity(ServiceOneCategoryListAct.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) list.findViewById(R.id.lv_customs)).getRefreshableView();
        DispatchJobsTest.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount());

        // Only data rows are counted; for example 3 adapter entries with one header and one footer
        // leave 1 service.
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        // The first data row sits right after the header rows.
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("内饰精洗", ((TextView) row.findViewById(R.id.tv_service_name)).getText().toString());
    }

    @Test
    public void theInactiveServicesListShowsOnlyServicesNotInUse() throws Exception {
        DispatchJobsTest.post("/service/add", com.alibaba.fastjson.JSONObject.parseObject("{\"name\":\"精洗\",\"price\":\"50\",\"isActive\":true}"));
        DispatchJobsTest.post("/service/add", com.alibaba.fastjson.JSONObject.parseObject("{\"name\":\"打蜡\",\"price\":\"80\",\"isActive\":false}"));
        ActivityNavigator.openServiceNotActiveList(caller);
        // Of the two services added, only the inactive 打蜡 should be listed here.
        Activity list = Robolectric.buildActivity(ServiceNotActiveListAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        android.widget.ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) list.findViewById(R.id.list_view)).getRefreshableView();
        DispatchJobsTest.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount());

        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("打蜡", ((TextView) row.findViewById(R.id.tv_productName)).getText().toString());
    }

    @Test
    public void serviceDetailShowsNameCategoryAndPrice() throws Exception {
        ServiceCategory wash = category("洗车");
        ServiceBillDetail service = new ServiceBillDetail();
        service.name = "打蜡";
        service.firstCategoryId = wash.categoryId;
        service.price = "120";
        service.isActive = true;
        // The add call returns the saved service, whose serviceId opens its detail screen.
        service = GoodsCatalogueJobsTest.call("/service/add", service, new TypeToken<ResponseResult<ServiceBillDetail>>() {
        });
        ActivityNavigator.openServiceDetail(caller, service.serviceId);
        Activity detail = Robolectric.buildActivity(ServiceDetailAct.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        TextView price = detail.findViewById(R.id.priceText);
        GoodsCatalogueJobsTest.waitFor(() -> price.getText().length() > 0);

        // The detail shows the price behind a ¥ sign: "120" is shown as ¥120.
        assertEquals("¥120", price.getText().toString());
        assertEquals("打蜡", ((TextView) detail.findViewById(R.id.nameText)).getText().toString());
        assertEquals("洗车", ((TextView) detail.findViewById(R.id.categoryText)).getText().toString());
    }

    @Test
    public void aSubcategoryAddedOnACategorysScreenIsListedThere() throws Exception {
        category("洗车");
        // Built with no intent; tapping its first row opens that category's subcategory list.
        ServiceCategoryListAct settings = Robolectric.buildActivity(ServiceCategoryListAct.class).setup().get();
        Finger.tap(DispatchJobsTest.row(settings.findViewById(R.id.listView), 0));
        Activity subs = DispatchJobsTest.follow(settings, ServiceSubCategoryListAct.class);
        assertTrue(MemberCardJobsTest.clickText(subs.getWindow().getDecorView(), "新增细类"));
        android.content.Intent ask = shadowOf(subs).peekNextStartedActivity();
        Activity name = DispatchJobsTest.follow(subs, CommonEditTextAct.class);
        ((EditText) name.findViewById(R.id.et_content)).setText("精洗");
        assertTrue(MemberCardJobsTest.clickText(name.getWindow().getDecorView(), "保存"));
        // The name typed in the editor reaches the subcategory list only through this delivered
        // result.
        shadowOf(subs).receiveResult(ask, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        ListView rows = subs.findViewById(R.id.listView);
        DispatchJobsTest.until(() -> SignedInStore.tasksSettled() && rows.isShown() && rows.getAdapter() != null && rows.getAdapter().getCount() == 1);

        assertEquals("精洗", ((TextView) DispatchJobsTest.row(rows, 0).findViewById(R.id.content)).getText().toString());
        // The backend must hold the new subcategory as the first subcategory of the first
        // category.
        assertEquals("精洗", GoodsCatalogueJobsTest.call("/serviceCategory/listTopDirectory", new GoodsServiceRequest(),
                new TypeToken<ResponseResult<List<ServiceCategory>>>() {
                }).get(0).subCategories.get(0).name);
    }

    @Test
    public void aServiceDeletedFromItsDetailsMenuLeavesTheServices() throws Exception {
        DispatchJobsTest.post("/service/add", com.alibaba.fastjson.JSONObject.parseObject("{\"name\":\"精洗\",\"price\":\"50\",\"isActive\":true}"));
        String wax = DispatchJobsTest.post("/service/add", com.alibaba.fastjson.JSONObject.parseObject("{\"name\":\"打蜡\",\"price\":\"80\",\"isActive\":true}")).getString("serviceId");
        ActivityNavigator.openServiceDetail(caller, wax);
        Activity detail = DispatchJobsTest.follow(caller, ServiceDetailAct.class);
        DispatchJobsTest.until(SignedInStore::tasksSettled);
        // The title bar's menu button opens a popup window, not a dialog, so 删除 is found in the
        // latest popup's content.
        Finger.tap(MemberCardJobsTest.findMenuButton(detail.getWindow().getDecorView()));
        assertTrue(MemberCardJobsTest.clickText(MallJobsTest.latestPopup().getContentView(), "删除"));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        GoodsCatalogueJobsTest.waitFor(detail::isFinishing);

        // After deleting 打蜡 from its details, only 精洗 should be left among the services.
        assertTrue(detail.isFinishing());
        GoodsServiceRequest query = new GoodsServiceRequest();
        query.max = 20;
        List<ServiceBillDetail> left = GoodsCatalogueJobsTest.call("/service/queryV3_4_0", query,
                new TypeToken<ResponseResult<ServiceQueryResult>>() {
                }).rows;
        assertEquals(1, left.size());
        assertEquals("精洗", left.get(0).name);
    }

    @Test
    public void aSubcategoryDeletedFromItsRowLeavesTheOtherListed() throws Exception {
        // One category with two subcategories, saved in one raw call.
        DispatchJobsTest.post("/serviceCategory/saveOrUpdate", com.alibaba.fastjson.JSONObject.parseObject("{\"name\":\"美容\",\"subCategories\":[{\"name\":\"精洗\"},{\"name\":\"打蜡\"}]}"));
        ServiceCategoryListAct settings = Robolectric.buildActivity(ServiceCategoryListAct.class).setup().get();
        Finger.tap(DispatchJobsTest.row(settings.findViewById(R.id.listView), 0));
        Activity subs = DispatchJobsTest.follow(settings, ServiceSubCategoryListAct.class);
        ListView rows = subs.findViewById(R.id.listView);
        // The long press is on the first row, and the check below expects the row left to be 打蜡.
        Finger.longPress(DispatchJobsTest.row(rows, 0));
        android.app.Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(MemberCardJobsTest.clickText(menu.findViewById(R.id.lv_content), "删除"));
        Finger.tap(menu.findViewById(R.id.tv_confirm));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        // The wait ends once the list has been reloaded down to one row.
        DispatchJobsTest.until(() -> SignedInStore.tasksSettled() && rows.isShown() && rows.getAdapter().getCount() == 1);

        assertEquals("打蜡", ((TextView) DispatchJobsTest.row(rows, 0).findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void aServiceSearchThatFindsNoneOffersTheCloudServicesOfThatName() throws Exception {
        ActivityNavigator.openServiceSearch(caller, 0, "", "");
        Activity search = DispatchJobsTest.follow(caller, ServiceSearchAct.class);
        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) search.findViewById(R.id.edittext_search_service)).getEditText().setText("机油");
        // The 新增服务 entry is waited for because it appears only after the search for 机油 has
        // answered and found no services of the store's own.
        DispatchJobsTest.until(() -> SignedInStore.tasksSettled() && search.findViewById(R.id.textview_add).isShown());
        Finger.tap(search.findViewById(R.id.textview_add)); // 新增服务
        Activity cloud = DispatchJobsTest.follow(search, AddCloudServiceListAct.class);
        ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) cloud.findViewById(R.id.pulltorefresh_listview)).getRefreshableView();
        // The cloud list opened from the search is expected to hold exactly one service, 更换机油.
        DispatchJobsTest.until(() -> SignedInStore.tasksSettled() && rows.isShown());

        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        assertEquals("更换机油", ((TextView) DispatchJobsTest.row(rows, 0).findViewById(R.id.tv_cloud_service_name)).getText().toString());
    }

    @Test
    public void aCategoryPickedOnABillsServicePickerListsOnlyItsServices() throws Exception {
        service("内饰精洗", categoryWithSub("洗车", "精洗"));
        service("打蜡", categoryWithSub("美容", "打蜡"));
        // A bill is opened to get a car id, which the picker needs.
        final String carId = DispatchJobsTest.openBill("沪A12345", "换机油").getJSONObject("car").getString("carId");
        Activity picker = Robolectric.buildActivity(ReceptionAddServiceAct.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openReceptionAddService(a, "", 1, carId, null))).setup().get();
        DispatchJobsTest.until(() -> picker.findViewById(R.id.lv_service) != null && SignedInStore.tasksSettled()); // the tabs come after the car's bill query answers
        ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) picker.findViewById(R.id.lv_service)).getRefreshableView();
        DispatchJobsTest.row(rows, 1);
        Finger.tap(picker.findViewById(R.id.ll_add)); // 筛选
        android.content.Intent ask = shadowOf(picker).peekNextStartedActivity();
        Activity pick = DispatchJobsTest.follow(picker, com.jalvonex.supercarstore.activity.rightslide.SelectServiceCategoryAct.class);
        View categories = pick.findViewById(R.id.lv_category_list);
        // More than one laid-out child means both categories are present before one is tapped by
        // its text.
        DispatchJobsTest.until(() -> categories.isShown() && ((ListView) categories).getChildCount() > 1);
        Finger.tap(DispatchJobsTest.withText(categories, R.id.tv_category, "洗车"));
        Finger.tap(DispatchJobsTest.withText(pick.findViewById(R.id.lv_sub_category_list), R.id.tv_category, "精洗"));
        Finger.tap(pick.findViewById(R.id.okBt));
        // The chosen category and subcategory reach the picker only through this delivered result,
        // which makes it reload its list.
        shadowOf(picker).receiveResult(ask, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        DispatchJobsTest.until(SignedInStore::tasksSettled);

        // After the filter, only the service of 洗车/精洗 is listed.
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        assertEquals("内饰精洗", ((TextView) DispatchJobsTest.row(rows, 0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void aServicesRemarkShowsInItsEditFormAndStaysAfterANewPriceIsSaved() throws Exception {
        // A service saved with a remark as its description, to check that the remark survives an
        // edit of the price.
        String wax = DispatchJobsTest.post("/service/add", com.alibaba.fastjson.JSONObject.parseObject(
                "{\"name\":\"打蜡\",\"price\":\"80\",\"description\":\"含玻璃水\",\"isActive\":true}")).getString("serviceId");
        ActivityNavigator.openServiceDetail(caller, wax);
        Activity detail = DispatchJobsTest.follow(caller, ServiceDetailAct.class);
        DispatchJobsTest.until(SignedInStore::tasksSettled);
        Finger.tap(MemberCardJobsTest.findMenuButton(detail.getWindow().getDecorView()));
        assertTrue(MemberCardJobsTest.clickText(MallJobsTest.latestPopup().getContentView(), "编辑"));
        ServiceEditAct edit = DispatchJobsTest.follow(detail, ServiceEditAct.class);

        // The edit form shows the saved description in its remark field.
        assertEquals("含玻璃水", ((TextView) edit.findViewById(R.id.et_remark)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_price)).setText("100");
        ((View) edit.findViewById(R.id.actionWord).getParent()).performClick();
        GoodsCatalogueJobsTest.waitFor(edit::isFinishing);
        // Even after the new price is saved, the backend detail, queried by serviceItemId, still
        // holds the remark.
        assertEquals("含玻璃水", DispatchJobsTest.post("/service/queryDetailV6_0_0",
                new com.alibaba.fastjson.JSONObject().fluentPut("serviceItemId", wax)).getString("description"));
    }
}
