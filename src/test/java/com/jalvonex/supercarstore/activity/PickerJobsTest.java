/*
 * Robolectric tests drive each picker or filter screen end to end against a signed-in store: seed
 * data through the server, open the list or form, tap through to the picker, then check the
 * narrowed list or what the server saved. Robolectric does not pass results between activities by
 * itself, so each test captures the intent the asking screen started and later hands the picker's
 * result code and intent back with receiveResult on that same intent. The store is started before
 * each test and stopped after it. The private helpers at the end share the steps for opening and
 * saving the add-car form and for opening the client filter.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.CarJobsTest.click;
import static com.jalvonex.supercarstore.activity.CarJobsTest.post;
import static com.jalvonex.supercarstore.activity.CarJobsTest.texts;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.follow;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.row;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.bottom2top.ReceptionListSearchAct2;
import com.jalvonex.supercarstore.activity.rightslide.AddInsuranceCompanyAct;
import com.jalvonex.supercarstore.activity.rightslide.CommonFilterCloudGoodsAct;
import com.jalvonex.supercarstore.activity.rightslide.CommonSelectStateListAct;
import com.jalvonex.supercarstore.activity.rightslide.FilterSelectReceptionRecordListAct;
import com.jalvonex.supercarstore.activity.rightslide.ReceptionFliterSelectGoodsAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectCloudGoodsCategoryAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectDepartmentListRightAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectFuelTypeListAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectManufactoryTypeAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectRoleListAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectClientConditionAct;
import com.jalvonex.supercarstore.model.CarInfo;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.ClientLevel;
import com.jalvonex.supercarstore.model.ClientLevelRequest;
import com.jalvonex.supercarstore.model.CommonFilterCloudGoodsInfo;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.GoodsCategory;
import com.jalvonex.supercarstore.model.GoodsServiceRequest;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;
import com.jalvonex.supercarstore.view.PullToRefreshListView;
import com.jalvonex.supercarstore.view.keyboard.CarNumberView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Area W (pickers and filters): each answers what was picked, and its caller reads it and narrows its list. */
@RunWith(RobolectricTestRunner.class)
public class PickerJobsTest {
    /**
     * The store for the running test, replaced before each test; tests also call it directly, as
     * with addOilFilter.
     */
    private SignedInStore store;

    @Before
    public void signIn() throws Exception {
        // Every screen built below assumes this has already run, so it sits in the @Before method
        // rather than in the tests.
        store = SignedInStore.start();
    }

    @After
    public void stop() {
        store.stop();
    }

    @Test
    public void theClientFilterNarrowsTheClientListAndItsResetWidensItAgain() throws Exception {
        ClientLevelRequest level = new ClientLevelRequest();
        level.clientLevelName = "VIP客户";
        // The level's id is read from the server's answer so that the client created next can be
        // assigned to it.
        String levelId = CarJobsTest.<ClientLevel>post("/client/addClientLevel", level, new TypeToken<ResponseResult<ClientLevel>>() {
        }.getType()).clientLevelId;
        Client client = new Client();
        client.clientName = "甲";
        client.clientPhone = "13000000001";
        client.clientLevel = levelId;
        post("/client/addV9_1_0", client, new TypeToken<ResponseResult<Client>>() {
        }.getType());
        ClientManagerAct board = Robolectric.buildActivity(ClientManagerAct.class).setup().get();
        // The tv_clientNum check ensures the board has loaded the one seeded client before 详情 is
        // tapped.
        until(() -> "1".contentEquals(((TextView) board.findViewById(R.id.tv_clientNum)).getText()));
        click(board.getWindow().getDecorView(), "详情");
        ClientAnalysisListAct list = follow(board, ClientAnalysisListAct.class);
        until(() -> texts(list).contains("甲"));

        Intent ask = filterOf(list);
        SelectClientConditionAct filter = follow(list, SelectClientConditionAct.class);
        Finger.tap(filter.findViewById(R.id.layout_select_flow_time)); // 选择到店时间
        // peekNextStartedActivity leaves the intent queued, so follow can still open the time
        // picker from it.
        Intent pickTime = shadowOf(filter).peekNextStartedActivity();
        CommonSelectStateListAct times = follow(filter, CommonSelectStateListAct.class);
        // Row 1 is expected to be 30天未到店; the assert message prints the row's texts when it is
        // not.
        View notSeen = row((ListView) times.findViewById(R.id.listView_list), 1);
        assertTrue(texts(notSeen), texts(notSeen).contains("30天未到店"));
        Finger.tap(notSeen.findViewById(R.id.layout_item));
        Finger.tap(times.findViewById(R.id.confirm_button));
        // The picker's result code and intent go back to the filter screen by hand; without this
        // the filter's label would stay unset.
        shadowOf(filter).receiveResult(pickTime, shadowOf(times).getResultCode(), shadowOf(times).getResultIntent());
        assertEquals("30天未到店", ((TextView) filter.findViewById(R.id.textView_select_flow_time)).getText().toString());
        click(filter.getWindow().getDecorView(), "筛选确定");
        shadowOf(list).receiveResult(ask, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // The list is considered done only when the background tasks have settled and the
        // empty-data view shows.
        until(() -> SignedInStore.tasksSettled() && list.findViewById(R.id.ll_no_data).isShown());
        assertTrue(texts(list), !texts(list).contains("甲")); // 甲 came today

        ask = filterOf(list);
        SelectClientConditionAct again = follow(list, SelectClientConditionAct.class);
        // Reopening the filter shows the earlier pick still selected, which is why 重置 is needed to
        // widen the list again.
        assertEquals("30天未到店", ((TextView) again.findViewById(R.id.textView_select_flow_time)).getText().toString());
        click(again.getWindow().getDecorView(), "重置");
        click(again.getWindow().getDecorView(), "筛选确定");
        shadowOf(list).receiveResult(ask, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
        // After the reset the filter no longer excludes the client, so 甲 must come back.
        until(() -> SignedInStore.tasksSettled() && texts(list).contains("甲"));
    }

    @Test
    public void aCloudCategoryPickedOnTheCloudGoodsFilterListsOnlyItsGoods() throws Exception {
        // A bare Activity serves only as the caller the navigator starts the cloud goods list
        // from.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty filter info object, so the list starts unfiltered.
        ActivityNavigator.openAddCloudGoodsList(caller, new CommonFilterCloudGoodsInfo(), false, 0, "");
        AddCloudGoodsListAct cloud = follow(caller, AddCloudGoodsListAct.class);
        ListView rows = ((PullToRefreshListView) cloud.findViewById(R.id.cloudGs_listview)).getRefreshableView();
        row(rows, 1); // both seed goods are listed
        Finger.tap(cloud.findViewById(R.id.filterLayout));
        Intent ask = shadowOf(cloud).peekNextStartedActivity();
        CommonFilterCloudGoodsAct filter = follow(cloud, CommonFilterCloudGoodsAct.class);
        Finger.tap(filter.findViewById(R.id.categoryLayout));
        Intent pickCategory = shadowOf(filter).peekNextStartedActivity();
        SelectCloudGoodsCategoryAct categories = follow(filter, SelectCloudGoodsCategoryAct.class);
        // Row 1 of the category list must be 配件; tapping it fills the subcategory list read next.
        View parts = row((ListView) categories.findViewById(R.id.lv_category), 1);
        assertTrue(texts(parts), texts(parts).contains("配件"));
        Finger.tap(parts);
        ListView subs = categories.findViewById(R.id.lv_subcategory);
        Finger.tap(row(subs, 0).findViewById(R.id.ll_item)); // 滤清器
        // The mark on the subcategory row must become visible before confirming; otherwise the
        // answer would carry no subcategory.
        until(() -> row(subs, 0).findViewById(R.id.img_mark).getVisibility() == View.VISIBLE);
        Finger.tap(categories.findViewById(R.id.btn_confirm));
        shadowOf(filter).receiveResult(pickCategory, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
        // The filter shows the picked category and subcategory joined by a hyphen.
        assertEquals("配件-滤清器", ((TextView) filter.findViewById(R.id.categoryText)).getText().toString());
        Finger.tap(filter.findViewById(R.id.confirmButton));
        shadowOf(cloud).receiveResult(ask, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // The ListView's adapter count includes its header and footer views, so they are
        // subtracted; with two seed goods, a count of 1 means the filter removed one.
        until(() -> SignedInStore.tasksSettled() && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        assertTrue(texts(row(rows, 0)), texts(row(rows, 0)).contains("机油滤清器"));
    }

    @Test
    public void aFuelTypePickedOnTheAddCarFormIsStoredWithTheCar() throws Exception {
        AddCarInfoAct add = addCarForm("粤B24680");
        Finger.tap(add.findViewById(R.id.ll_fuel_jet_type)); // 燃油类型
        Intent pick = shadowOf(add).peekNextStartedActivity();
        SelectFuelTypeListAct types = follow(add, SelectFuelTypeListAct.class);
        // Row 1 of the fuel list is expected to be 柴油.
        View diesel = row((ListView) types.findViewById(R.id.lv_list), 1);
        assertEquals("柴油", ((TextView) diesel.findViewById(R.id.tv_name)).getText().toString());
        Finger.tap(diesel);
        Finger.tap(types.findViewById(R.id.btn_right_confirm));
        shadowOf(add).receiveResult(pick, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertEquals("柴油", ((TextView) add.findViewById(R.id.tv_fuel_jet_type)).getText().toString());

        // carDetail fetches the car again by the id from the saved result, so this checks what was
        // stored, not just the form.
        assertEquals("柴油", CarJobsTest.carDetail(save(add).carId).fuelType);
    }

    @Test
    public void anInsurerPickedOnTheAddCarFormShowsOnTheCarsDetail() throws Exception {
        AddCarInfoAct add = addCarForm("粤B13579");
        Finger.tap(add.findViewById(R.id.ll_insurance_company)); // 保险公司
        AddInsuranceCompanyAct insurers = follow(add, AddInsuranceCompanyAct.class);
        View first = row((ListView) insurers.findViewById(R.id.lv), 0);
        assertEquals("人保财险", ((TextView) first.findViewById(R.id.tv_company)).getText().toString());
        Finger.tap(first);
        assertTrue(insurers.isFinishing());
        assertEquals("人保财险", ((TextView) add.findViewById(R.id.tv_insurance_company_content)).getText().toString());

        CarInfo saved = save(add);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openCarDetailCheck(caller, saved.carId, saved.carNumber, true);
        CarDetailCheckAct detail = follow(caller, CarDetailCheckAct.class);
        // The detail screen reads the saved car by id and plate and must show the insurer under
        // 承保公司.
        until(() -> texts(detail).contains("承保公司：人保财险"));
    }

    @Test
    public void aManufacturerTypePickedOnTheGoodsFormIsStoredWithTheGoods() throws Exception {
        // The seeded goods supplies both the detail for the edit form and the category id built
        // below.
        GoodsBillDetail filter = store.addOilFilter(null);
        GoodsCategory category = new GoodsCategory();
        category.categoryId = filter.firstCategoryId;
        category.name = "滤清器";
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openGoodsEditWithDetail(caller, filter, category, null, null, false, null, null);
        GoodsEditAct edit = follow(caller, GoodsEditAct.class);
        // The edit form counts as loaded once the price is filled and the picture list has an
        // adapter; tapping earlier could race that load.
        until(() -> ((EditText) edit.findViewById(R.id.price_edit)).length() > 0 && ((android.support.v7.widget.RecyclerView) edit.findViewById(R.id.pic_list)).getAdapter() != null);
        Finger.tap(edit.findViewById(R.id.manufactory_layout)); // 厂商类型
        SelectManufactoryTypeAct types = follow(edit, SelectManufactoryTypeAct.class);
        View brand = row((ListView) types.findViewById(R.id.listView), 1);
        assertEquals("国内品牌", ((TextView) brand.findViewById(R.id.text)).getText().toString());
        Finger.tap(brand);
        Finger.tap(types.findViewById(R.id.confirm_button)); // 完成
        // As with the insurer, the form's text changes on 完成 with no result handed back.
        assertEquals("国内品牌", ((TextView) edit.findViewById(R.id.manufactory_text)).getText().toString());
        until(SignedInStore::tasksSettled);
        Thread.sleep(1000); // 保存 is guarded against taps under a second apart (ClickThrottle)
        Finger.tap(edit.findViewById(R.id.right_txt_btn));
        until(edit::isFinishing);

        GoodsServiceRequest query = new GoodsServiceRequest();
        query.max = 20;
        // The query returns the goods rows, and the test expects the first row's manufactoryType
        // to be "1" after 国内品牌 was picked.
        assertEquals("1", CarJobsTest.<CommonRowsResult<GoodsBillDetail>>post("/goods/queryV3_4_0", query,
                new TypeToken<ResponseResult<CommonRowsResult<GoodsBillDetail>>>() {
                }.getType()).rows.get(0).manufactoryType);
    }

    @Test
    public void aGoodsPickedInTheBillFilterLeavesOnlyTheBillsThatHoldIt() throws Exception {
        GoodsBillDetail filter = store.addOilFilter(null);
        // One bill line holding the seeded goods, priced 30, quantity 1.
        JSONObject line = new JSONObject().fluentPut("goodsId", filter.goodsId).fluentPut("goodsName", "机滤").fluentPut("price", "30").fluentPut("num", 1);
        // This bill, for 沪A12345, holds the goods; the bill opened next, for 沪B54321, does not, so
        // the filter should keep only the first.
        DispatchJobsTest.post("/bill/saveOrUpdateV7_1_0", new JSONObject().fluentPut("car", new JSONObject().fluentPut("carNumber", "沪A12345"))
                .fluentPut("billGoods", new JSONArray(java.util.Collections.<Object>singletonList(line))));
        DispatchJobsTest.openBill("沪B54321", "洗车");
        Activity search = Robolectric.buildActivity(ReceptionListSearchAct2.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openReceptionListSearch(a, ""))).setup().get();
        ListView rows = ((PullToRefreshListView) search.findViewById(R.id.lv)).getRefreshableView();
        // Both bills must be shown before filtering, so that a drop to one later is caused by the
        // filter.
        until(() -> ReceptionBillJobsTest.shownBills(rows) == 2);
        Finger.tap(search.findViewById(R.id.ll_filter)); // 筛选
        Intent ask = shadowOf(search).peekNextStartedActivity();
        FilterSelectReceptionRecordListAct bills = follow(search, FilterSelectReceptionRecordListAct.class);
        Finger.tap(bills.findViewById(R.id.goods_layout)); // 商品
        Intent pickGoods = shadowOf(bills).peekNextStartedActivity();
        ReceptionFliterSelectGoodsAct goods = follow(bills, ReceptionFliterSelectGoodsAct.class);
        View oilFilter = row(((PullToRefreshListView) goods.findViewById(R.id.lv_select_schedule)).getRefreshableView(), 0);
        assertEquals("机滤", ((TextView) oilFilter.findViewById(R.id.tv_good_name)).getText().toString());
        Finger.tap(oilFilter.findViewById(R.id.ll_root));
        Finger.tap(goods.findViewById(R.id.btn_ok));
        shadowOf(bills).receiveResult(pickGoods, shadowOf(goods).getResultCode(), shadowOf(goods).getResultIntent());
        // The bill filter counts the goods handed back from the goods picker.
        assertEquals("已选1个商品", ((TextView) bills.findViewById(R.id.goodsCountText)).getText().toString());
        Finger.tap(bills.findViewById(R.id.button_ok)); // 确定
        shadowOf(search).receiveResult(ask, shadowOf(bills).getResultCode(), shadowOf(bills).getResultIntent());
        // Exactly one bill should remain, and the next line requires it to carry 沪A12345.
        until(() -> SignedInStore.tasksSettled() && ReceptionBillJobsTest.shownBills(rows) == 1);
        DispatchJobsTest.withText(rows, R.id.tv_car_number, "沪A12345");
    }

    @Test
    public void aDepartmentPickedForTheStoreOnTheChainEmployeeFormIsSavedWithHim() throws Exception {
        // A role and a department are seeded so the role and department pickers each have a row to
        // pick.
        DispatchJobsTest.post("/role/saveOrUpdate", JSONObject.parseObject("{\"roleName\":\"技师\",\"codes\":\"3\"}"));
        DispatchJobsTest.post("/department/saveOrUpdate", JSONObject.parseObject("{\"name\":\"机修部\"}"));
        Activity add = Robolectric.buildActivity(AddChainEmployeeAct.class, DispatchJobsTest.navigate(ActivityNavigator::openAddChainEmployee)).setup().get();
        ((EditText) add.findViewById(R.id.et_phone)).setText("13900000011");
        // The first 下一步 is followed by a wait until step two is visible, since the password field
        // belongs to that step.
        Finger.tap(add.findViewById(R.id.btn_next));
        until(() -> add.findViewById(R.id.layout_step_two).getVisibility() == View.VISIBLE);
        ((EditText) add.findViewById(R.id.et_password)).setText("wang5pass");
        Finger.tap(add.findViewById(R.id.btn_next));
        EditChainEmployeeAct form = follow(add, EditChainEmployeeAct.class);
        ((EditText) form.findViewById(R.id.et_nickname)).setText("王五");
        // The chain list has a row per store; row 0 is the row edited here.
        ListView stores = form.findViewById(R.id.lv_chain);
        Finger.tap(row(stores, 0).findViewById(R.id.tv_roles));
        // The role is picked first through the shared helper.
        StatisticsJobsTest.picked(form, SelectRoleListAct.class, R.id.lv_small_task_list, com.netease.nim.uikit.R.id.ll_root, R.id.btn_confirm);
        Finger.tap(row(stores, 0).findViewById(R.id.ll_department)); // 所在部门
        Intent pick = shadowOf(form).peekNextStartedActivity();
        SelectDepartmentListRightAct departments = follow(form, SelectDepartmentListRightAct.class);
        // laidOut yields group 0 of the expandable department list, expected to be the seeded 机修部.
        View repair = MemberCardJobsTest.laidOut((ExpandableListView) departments.findViewById(R.id.lv_list), 0);
        assertEquals("机修部", ((TextView) repair.findViewById(R.id.tv_name)).getText().toString());
        // Selection is made through the row's select icon rather than the row itself.
        Finger.tap(repair.findViewById(R.id.iv_select_ornot));
        Finger.tap(departments.findViewById(R.id.btn_right_confirm));
        shadowOf(form).receiveResult(pick, shadowOf(departments).getResultCode(), shadowOf(departments).getResultIntent());
        // The store row must show the department before saving, or the save could go out without
        // it.
        until(() -> "机修部".contentEquals(((TextView) row(stores, 0).findViewById(R.id.tv_department)).getText()));
        Thread.sleep(1000); // 保存 is guarded against taps under a second apart (ClickThrottle)
        // The 保存 button is found by its text among tv_click_text views.
        Finger.tap(DispatchJobsTest.withText(form.getWindow().getDecorView(), R.id.tv_click_text, "保存"));
        until(form::isFinishing);

        // The first employee from the server list is checked, and its first chain entry must name
        // the picked department.
        JSONObject staff = EmployeeRoleJobsTest.list("/user/queryAllV6_2_0", new JSONObject()).getJSONObject(0);
        assertEquals("机修部", staff.getJSONArray("chainUserInfos").getJSONObject(0).getString("departmentNames"));
    }

    /** The add-car form as the car list's 新增 opens it, with a plate and an owner typed in. */
    private static AddCarInfoAct addCarForm(String plate) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.openAddCarInfo(caller);
        AddCarInfoAct add = follow(caller, AddCarInfoAct.class);
        // Typing waits until the client picture list has an adapter, since the form is still
        // setting up before then.
        until(() -> ((android.support.v7.widget.RecyclerView) add.findViewById(R.id.rv_client_pic_list)).getAdapter() != null);
        ((CarNumberView) add.findViewById(R.id.car_number_view)).setPlateNumber(plate);
        ((EditText) add.findViewById(R.id.et_name)).setText("周九");
        Finger.tap(add.findViewById(R.id.et_car_phone));
        ((EditText) add.findViewById(R.id.et_car_phone)).setText("13912342222");
        return add;
    }

    /**
     * Saves the form and returns the car the form answered with, read from the "CarInfo" extra of
     * its result intent.
     */
    private static CarInfo save(AddCarInfoAct add) throws Exception {
        // Pending background tasks must settle before the save is tapped so the save sees the
        // form's final state.
        until(SignedInStore::tasksSettled);
        Thread.sleep(1000); // 保存 is guarded against taps under a second apart (ClickThrottle)
        click(add.getWindow().getDecorView(), "保存");
        // The result intent is read only after the form is finishing, when it has been set.
        until(add::isFinishing);
        return (CarInfo) shadowOf(add).getResultIntent().getSerializableExtra("CarInfo");
    }

    /** Taps the client list's 选择客户 and gives back what it asked for. */
    private static Intent filterOf(Activity list) throws Exception {
        click(list.getWindow().getDecorView(), "选择客户");
        until(() -> shadowOf(list).peekNextStartedActivity() != null);
        return shadowOf(list).peekNextStartedActivity();
    }
}
