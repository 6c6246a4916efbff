/*
 * End-to-end Robolectric checks of roles and their rights, staff and chain employees, departments,
 * job grades and the store's own information. Like DispatchJobsTest, whose post, navigate, until,
 * withText, follow and row it reuses, each test seeds data through the API, builds screens from
 * their intents, taps through them and checks the screen or the saved data. Some tests edit the
 * cached user info through permission.LocalStore before opening a screen, marking the company as
 * chain or central or narrowing the user's rights, and each screen built afterwards follows that
 * change. list reads array replies, employee finds one chain employee by id, and clickMenuButton
 * and firstList search view trees.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.navigate;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.post;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.withText;
import static com.jalvonex.supercarstore.activity.MemberCardJobsTest.laidOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.net.ApiClient;

/** Area N: roles and their rights, staff, departments, job grades. */
@RunWith(RobolectricTestRunner.class)
public class EmployeeRoleJobsTest {
    /**
     * Also read by tests for the signed-in company's id, used when an employee is added to this
     * store or the user switches back to it.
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

    /**
     * Like DispatchJobsTest.post but for endpoints whose resultObject is a JSON array; a null or
     * unsuccessful reply fails the test with the path as the message.
     */
    static JSONArray list(String path, Object body) {
        ResponseResult<JSONArray> r = ApiClient.post(RuntimeEnvironment.getApplication(), path, body,
                new TypeToken<ResponseResult<JSONArray>>() {
                }.getType());
        assertTrue(path, r != null && r.success);
        return r.resultObject;
    }

    @Test
    public void createsARoleWithTheRightsTickedInItsTree() throws Exception {
        // The method reference hands the bare caller activity to openRoleList, and the intent it
        // starts builds the list.
        Activity roles = Robolectric.buildActivity(RoleListAct.class, navigate(ActivityNavigator::openRoleList)).setup().get();
        Finger.tap(withText(roles.getWindow().getDecorView(), R.id.txt_title, "新增"));
        Intent edit = shadowOf(roles).getNextStartedActivity();
        final Activity form = Robolectric.buildActivity(EditRoleAct.class, edit).setup().get();
        final ListView tree = form.findViewById(R.id.authList);
        // The rights tree is filled in after the form opens, so an empty adapter means it hasn't
        // loaded yet.
        until(() -> tree.getAdapter() != null && tree.getAdapter().getCount() > 0);
        ((EditText) form.findViewById(R.id.roleNameInput)).setText("前台");
        // Child 2 of the first tree row is the tick for that row's group.
        Finger.tap(((LinearLayout) laidOut(tree, 0)).getChildAt(2));
        Finger.tap(withText(form.getWindow().getDecorView(), R.id.tv_slot_layout, "保存"));
        until(form::isFinishing);

        JSONObject role = list("/role/listV6_4_0", new JSONObject()).getJSONObject(0);
        assertEquals("前台", role.getString("roleName"));
        // The codes are compared as exact JSON text, so both the set and the order of the saved
        // codes matter.
        assertEquals("[\"1000\",\"3\",\"4\",\"5\"]", role.getJSONArray("codes").toJSONString());
    }

    @Test
    public void aRightsGroupTappedInTheRoleFormOpensToShowItsRights() throws Exception {
        Activity roles = Robolectric.buildActivity(RoleListAct.class, navigate(ActivityNavigator::openRoleList)).setup().get();
        Finger.tap(withText(roles.getWindow().getDecorView(), R.id.txt_title, "新增"));
        final Activity form = Robolectric.buildActivity(EditRoleAct.class, shadowOf(roles).getNextStartedActivity()).setup().get();
        final ListView tree = form.findViewById(R.id.authList);
        until(() -> tree.getAdapter() != null && tree.getAdapter().getCount() > 0);
        // Child 1 of a tree row is its name, and tapping it opens the group rather than ticking
        // it.
        Finger.tap(((LinearLayout) laidOut(tree, 0)).getChildAt(1)); // the name of 开单, a group of rights
        StringBuilder shown = new StringBuilder();
        // Reads the names of the first five laid-out rows: the group and the four rows now listed
        // under it.
        for (int i = 0; i < 5; i++) {
            shown.append(i == 0 ? "" : " ").append(((TextView) ((LinearLayout) laidOut(tree, i)).getChildAt(1)).getText());
        }
        assertEquals("开单 新建开单 编辑单据 结算 客户", shown.toString()); // its rights now listed under it
    }

    @Test
    public void editsARoleFromItsRowKeepingItsTickedRights() throws Exception {
        // A role is saved with its codes as one comma-separated string, yet the list endpoint
        // returns them as an array.
        post("/role/saveOrUpdate", JSONObject.parseObject("{\"roleName\":\"前台\",\"codes\":\"1000,3,4,5\"}"));
        final Activity roles = Robolectric.buildActivity(RoleListAct.class, navigate(ActivityNavigator::openRoleList)).setup().get();
        final ListView rows = roles.findViewById(R.id.lv_role);
        // A long press on the row opens the action dialog; its first entry is chosen and then
        // confirmed.
        Finger.longPress(laidOut(rows, 0).findViewById(R.id.ll_root));
        Dialog menu = ShadowDialog.getLatestDialog();
        Finger.tap(laidOut(menu.findViewById(R.id.lv_content), 0).findViewById(R.id.rl_root));
        Finger.tap(menu.findViewById(R.id.tv_confirm));
        Intent edit = shadowOf(roles).getNextStartedActivity();
        final Activity form = Robolectric.buildActivity(EditRoleAct.class, edit).setup().get();
        final ListView tree = form.findViewById(R.id.authList);
        until(() -> tree.getAdapter() != null && tree.getAdapter().getCount() > 0);
        assertEquals("前台", ((EditText) form.findViewById(R.id.roleNameInput)).getText().toString());
        ((EditText) form.findViewById(R.id.roleNameInput)).setText("店长");
        // Ticking the second tree row appends that group's codes after the four the role already
        // had, as the assertion below expects.
        Finger.tap(((LinearLayout) laidOut(tree, 1)).getChildAt(2));
        Finger.tap(withText(form.getWindow().getDecorView(), R.id.tv_slot_layout, "保存"));
        until(form::isFinishing);
        // Passing RESULT_OK back under the edit intent is what makes the role list reload.
        shadowOf(roles).receiveResult(edit, Activity.RESULT_OK, null);
        // The list reloads asynchronously, so the wait is for the new name in its first row.
        until(() -> "店长".equals(((TextView) laidOut(rows, 0).findViewById(R.id.tv_name)).getText().toString()));

        JSONObject role = list("/role/listV6_4_0", new JSONObject()).getJSONObject(0);
        assertEquals("[\"1000\",\"3\",\"4\",\"5\",\"1001\",\"20\",\"21\"]", role.getJSONArray("codes").toJSONString());
    }

    /** A central store's new role is shared with the stores its form picks: the list counts them and its edit form has them picked. */
    @Test
    public void aCentralStoresRoleListsAndReopensWithTheStoresItIsSharedWith() throws Exception {
        // Marking the cached company as chain and central before the screens open makes the role
        // form offer the stores to share with.
        com.jalvonex.supercarstore.model.UserInfo user = permission.LocalStore.getUserInfo();
        user.curCompany.isChainCompany = true;
        user.curCompany.isCentralCompany = true;
        permission.LocalStore.setUserInfo(user);
        Activity roles = Robolectric.buildActivity(RoleListAct.class, navigate(ActivityNavigator::openRoleList)).setup().get();
        Finger.tap(withText(roles.getWindow().getDecorView(), R.id.txt_title, "新增"));
        Intent edit = shadowOf(roles).getNextStartedActivity();
        final Activity form = Robolectric.buildActivity(EditRoleAct.class, edit).setup().get();
        final TextView stores = form.findViewById(R.id.companyText);
        // The form's default, all stores with a count of one, must have loaded before saving, or
        // the role could be saved without it.
        until(() -> "全部门店（1）".equals(stores.getText().toString()) && SignedInStore.tasksSettled());
        ((EditText) form.findViewById(R.id.roleNameInput)).setText("前台");
        Finger.tap(withText(form.getWindow().getDecorView(), R.id.tv_slot_layout, "保存"));
        until(form::isFinishing);

        final Activity again = Robolectric.buildActivity(RoleListAct.class, navigate(ActivityNavigator::openRoleList)).setup().get();
        View row = laidOut((ListView) again.findViewById(R.id.lv_role), 0);
        String shared = ((TextView) row.findViewById(R.id.tv_shareType)).getText().toString();
        // Only the ending is fixed: the row's text ends with the count of one store.
        assertTrue(shared, shared.endsWith("门店（1）")); // the one store it is shared with
        Finger.longPress(row.findViewById(R.id.ll_root));
        Dialog menu = ShadowDialog.getLatestDialog();
        Finger.tap(laidOut(menu.findViewById(R.id.lv_content), 0).findViewById(R.id.rl_root));
        Finger.tap(menu.findViewById(R.id.tv_confirm));
        Activity reopened = Robolectric.buildActivity(EditRoleAct.class, shadowOf(again).getNextStartedActivity()).setup().get();
        final TextView picked = reopened.findViewById(R.id.companyText);
        // The reopened form reads the saved sharing back as one picked store.
        until(() -> "已选门店（1）".equals(picked.getText().toString()));
    }

    @Test
    public void addsADepartmentThatTheListThenShows() throws Exception {
        Activity departments = Robolectric.buildActivity(DepartmentListAct.class, navigate(ActivityNavigator::openDepartmentList)).setup().get();
        Finger.tap(withText(departments.getWindow().getDecorView(), R.id.confirmInTitle, "新增"));
        Intent edit = shadowOf(departments).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(EditDepartmentAct.class, edit).setup().get();
        ((EditText) form.findViewById(R.id.input)).setText("机修部");
        Finger.tap(withText(form.getWindow().getDecorView(), R.id.tv_slot_layout, "保存"));
        until(form::isFinishing);
        // Returning RESULT_OK to the list under the edit intent makes it reload its departments.
        shadowOf(departments).receiveResult(edit, Activity.RESULT_OK, null);
        final ExpandableListView rows = departments.findViewById(R.id.department_list);
        // Waits for exactly one group, the new department.
        until(() -> rows.getExpandableListAdapter() != null && rows.getExpandableListAdapter().getGroupCount() == 1);
        View row = laidOut(rows, 0);
        ArrayList<View> shown = new ArrayList<View>();
        // Exactly one view in the row shows the name, so the name isn't shown twice.
        row.findViewsWithText(shown, "机修部", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }

    @Test
    public void addsAJobGradeUnderTheStoresTopGrade() throws Exception {
        Activity jobs = Robolectric.buildActivity(JobListAct.class, navigate(ActivityNavigator::openJobList)).setup().get();
        Finger.tap(withText(jobs.getWindow().getDecorView(), R.id.tv_slot_create_address_book, "新增"));
        Intent edit = shadowOf(jobs).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(EditJobAct.class, edit).setup().get();
        ((EditText) form.findViewById(R.id.name_edit)).setText("高级技师");
        Finger.tap(form.findViewById(R.id.parent_button));
        Intent pick = shadowOf(form).getNextStartedActivity();
        Activity parents = Robolectric.buildActivity(com.jalvonex.supercarstore.activity.rightslide.SelectParentJobListAct.class, pick).setup().get();
        final ListView list = parents.findViewById(R.id.right_slide_listview);
        // Exactly one parent grade is offered, the store's top grade, and the new grade goes under
        // it.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        Finger.tap(laidOut(list, 0).findViewById(R.id.totalListItemLayout));
        Finger.tap(parents.findViewById(R.id.confirm_button));
        // The picker's result is handed to the form by hand under the intent that started the
        // picker.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(parents).getResultIntent());
        Finger.tap(withText(form.getWindow().getDecorView(), R.id.tv_slot_layout, "保存"));
        until(form::isFinishing);
        shadowOf(jobs).receiveResult(edit, Activity.RESULT_OK, null);
        final ExpandableListView rows = jobs.findViewById(R.id.lv_job);
        // Waits until the top grade, group 0, has exactly one child grade.
        until(() -> rows.getExpandableListAdapter() != null && rows.getExpandableListAdapter().getChildrenCount(0) == 1);
        Finger.tap(laidOut(rows, 0)); // the top grade opens to the grades under it
        // Once group 0 is expanded, flat position 1 is its first child.
        View child = laidOut(rows, 1);
        assertEquals("高级技师", ((TextView) child.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void theStoreInformationShowsItsBankRowsAndOpensItsIntroductionBelowTheFold() throws Exception {
        // Seeds bank details and an introduction that the detail screen then reads from the store.
        post("/user/editCompanyV6_3_0", JSONObject.parseObject("{\"bankName\":\"工商银行\",\"bankAccount\":\"6222000011112222\",\"introduction\":\"专业保养\"}"));
        final Activity info = Robolectric.buildActivity(CompanyInfoDetailAct.class, navigate(ActivityNavigator::openCompanyInfoDetail)).setup().get();
        // Taps the row showing the seeded account number.
        Finger.tap(WorkbenchTileScreensTest.shown(info, R.id.txt_company_bank_code, "6222000011112222"));
        Finger.tap(info.findViewById(R.id.intro_layout));
        // The introduction screen gets its text as the "introduction" extra.
        assertEquals("专业保养", shadowOf(info).getNextStartedActivity().getStringExtra("introduction"));
    }

    @Test
    public void renamesTheStoreAndKeepsTheNewNameForTheSignedInUser() throws Exception {
        final Activity info = Robolectric.buildActivity(EditCompanyInfoAct.class, navigate(ActivityNavigator::openEditCompanyInfo)).setup().get();
        final EditText name = info.findViewById(R.id.et_name);
        final TextView pictures = info.findViewById(R.id.tv_pictures_limit);
        // Both the loaded name and the pictures-limit text must be shown, so the form's load has
        // finished before fields are overwritten.
        until(() -> "测试车店".equals(name.getText().toString()) && pictures.getText().length() > 0);
        name.setText("新车店");
        ((EditText) info.findViewById(R.id.et_short_name)).setText("新店");
        ((EditText) info.findViewById(R.id.et_telephone)).setText("02100000000");
        ((EditText) info.findViewById(R.id.et_address)).setText("中山路1号");
        Finger.tap(withText(info.getWindow().getDecorView(), R.id.tv_click_text, "保存"));
        until(info::isFinishing);

        // Saving must update the cached user's company name as well as the server's copy.
        assertEquals("新车店", permission.LocalStore.getUserInfo().curCompany.companyName);
        assertEquals("新车店", post("/company/queryDetail", new JSONObject()).getString("companyName"));
    }

    @Test
    public void aMainBusinessPickedForTheStoreIsShownWhenItsInformationReopens() throws Exception {
        final Activity info = Robolectric.buildActivity(EditCompanyInfoAct.class, navigate(ActivityNavigator::openEditCompanyInfo)).setup().get();
        final EditText name = info.findViewById(R.id.et_name);
        until(() -> "测试车店".equals(name.getText().toString()) && SignedInStore.tasksSettled());
        Finger.tap(info.findViewById(R.id.ll_company_label));
        // The intent is only peeked here so it can be passed to receiveResult later; follow then
        // takes it from the queue.
        Intent pick = shadowOf(info).peekNextStartedActivity();
        Activity labels = DispatchJobsTest.follow(info, ListCompanyLabelAct.class);
        // Row 1 of the label list is tapped through its title view showing 美容.
        Finger.tap(withText(DispatchJobsTest.row((ListView) labels.findViewById(R.id.state), 1), R.id.title, "美容"));
        Finger.tap(withText(labels.getWindow().getDecorView(), R.id.tv_slot_create_address_book, "确定"));
        // The label picker's own result code and intent are passed back, whatever they are, rather
        // than a fixed RESULT_OK.
        shadowOf(info).receiveResult(pick, shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());
        ((EditText) info.findViewById(R.id.et_short_name)).setText("测试店");
        ((EditText) info.findViewById(R.id.et_telephone)).setText("02100000000");
        ((EditText) info.findViewById(R.id.et_address)).setText("中山路1号");
        Finger.tap(withText(info.getWindow().getDecorView(), R.id.tv_click_text, "保存"));
        until(info::isFinishing);

        final Activity again = Robolectric.buildActivity(EditCompanyInfoAct.class, navigate(ActivityNavigator::openEditCompanyInfo)).setup().get();
        final android.view.ViewGroup shown = again.findViewById(R.id.fl_flex_box);
        until(() -> shown.getChildCount() > 0);
        assertEquals("美容", ((TextView) shown.getChildAt(0).findViewById(R.id.tv_label)).getText().toString());
    }

    @Test
    public void staffDetailShowsTheEmployeeAndTheRolesHeHolds() throws Exception {
        post("/accountUser/add", JSONObject.parseObject("{\"phone\":\"13900000009\",\"realName\":\"李四\"}"));
        // The first user listed is taken to be the one just added.
        final String userId = list("/user/queryAllV6_2_0", new JSONObject()).getJSONObject(0).getString("userId");
        post("/role/saveOrUpdate", JSONObject.parseObject("{\"roleName\":\"技师\",\"codes\":\"3\"}"));
        JSONObject add = new JSONObject();
        // The only role the test created is the first listed, and that user is added to it.
        add.put("roleId", list("/role/listV6_4_0", new JSONObject()).getJSONObject(0).getString("roleId"));
        add.put("userIds", new JSONArray(java.util.Collections.<Object>singletonList(userId)));
        post("/role/addUser", add);
        Activity staff = Robolectric.buildActivity(UserDeailAct.class, navigate(a -> ActivityNavigator.openUserDetail(a, userId, null))).setup().get();
        final TextView phone = staff.findViewById(R.id.tv_item_safe_info_phone);
        until(() -> "13900000009".equals(phone.getText().toString()));
        assertEquals("技师", ((TextView) staff.findViewById(R.id.tv_activity_staff_detail_role)).getText().toString());
        assertEquals("在职", ((TextView) staff.findViewById(R.id.emp_status)).getText().toString());
        // An employee still at work is offered the app's remove string as the left-hand action.
        assertEquals("one at work is offered his removal", staff.getString(R.string.remove),
                ((TextView) staff.findViewById(R.id.tv_item_safe_info_left)).getText().toString());
    }

    @Test
    public void editsAnEmployeeFromHisDetailInAFormThatNamesHisRolesAndTheDetailReadsHisSchooling() throws Exception {
        post("/role/saveOrUpdate", JSONObject.parseObject("{\"roleName\":\"技师\",\"codes\":\"3\"}"));
        String roleId = list("/role/listV6_4_0", new JSONObject()).getJSONObject(0).getString("roleId");
        // chainUserInfos gives the new employee this store with the role just made, using the
        // signed-in company's id.
        post("/accountUser/add", JSONObject.parseObject("{\"phone\":\"13900000009\",\"realName\":\"李四\",\"chainUserInfos\":[{\"companyId\":\""
                + store.user.curCompany.companyId + "\",\"roleIds\":[\"" + roleId + "\"]}]}"));
        final String userId = list("/user/queryAllV6_2_0", new JSONObject()).getJSONObject(0).getString("userId");
        final Activity detail = Robolectric.buildActivity(ChainEmployeeDetailAct.class,
                navigate(a -> ActivityNavigator.openChainEmployeeDetail(a, userId, "0"))).setup().get();
        final TextView phone = detail.findViewById(R.id.id_phone_txt);
        until(() -> "13900000009".equals(phone.getText().toString()));
        Finger.tap(withText(detail.getWindow().getDecorView(), R.id.title_text_button_text, "编辑"));
        Activity form = DispatchJobsTest.follow(detail, EditChainEmployeeAct.class);
        final EditText name = form.findViewById(R.id.et_nickname);
        // The form loads the employee asynchronously, so his name is awaited before it is changed.
        until(() -> "李四".equals(name.getText().toString()));
        assertEquals("技师", ((TextView) DispatchJobsTest.row((ListView) form.findViewById(R.id.lv_chain), 0).findViewById(R.id.tv_roles)).getText().toString());
        name.setText("李四海");
        Finger.tap(form.findViewById(R.id.ll_education));
        // Row 2 of the education popup's list is 本科.
        Finger.tap(DispatchJobsTest.row((ListView) MallJobsTest.latestPopup().getContentView().findViewById(R.id.lv_chain), 2)); // 本科
        Thread.sleep(1000); // 保存 is guarded against taps under a second apart (ClickThrottle)
        Finger.tap(withText(form.getWindow().getDecorView(), R.id.tv_click_text, "保存"));
        until(form::isFinishing);
        final TextView education = detail.findViewById(R.id.id_education_txt);
        // The detail reloads after the form finishes, so the wait is for the picked schooling.
        until(() -> "本科".equals(education.getText().toString())); // the schooling picked, read back with its word
        assertTrue("still at work, he can be edited again", withText(detail.getWindow().getDecorView(), R.id.title_text_button_text, "编辑").isShown());
        Activity staff = Robolectric.buildActivity(ChainEmployeeAct.class, navigate(ActivityNavigator::openChainEmployee)).setup().get();
        final ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) staff.findViewById(R.id.list_view)).getRefreshableView();
        // clickText is retried until the renamed employee's row is listed and tapped.
        until(() -> MemberCardJobsTest.clickText(rows, "李四海")); // listed among those at work, his row opens him
        DispatchJobsTest.follow(staff, ChainEmployeeDetailAct.class);

        JSONObject saved = employee(userId);
        assertEquals("李四海", saved.getString("realName"));
        // The save must keep his role for this store unchanged.
        assertEquals(roleId, saved.getJSONArray("chainUserInfos").getJSONObject(0).getJSONArray("roleIds").getString(0));
    }

    @Test
    public void anEmployeeWhoseRolesAreAllUntickedInHisEditFormIsNotSavedWithoutARole() throws Exception {
        post("/role/saveOrUpdate", JSONObject.parseObject("{\"roleName\":\"技师\",\"codes\":\"3\"}"));
        String roleId = list("/role/listV6_4_0", new JSONObject()).getJSONObject(0).getString("roleId");
        post("/accountUser/add", JSONObject.parseObject("{\"phone\":\"13900000009\",\"realName\":\"李四\",\"chainUserInfos\":[{\"companyId\":\""
                + store.user.curCompany.companyId + "\",\"roleIds\":[\"" + roleId + "\"]}]}"));
        final String userId = list("/user/queryAllV6_2_0", new JSONObject()).getJSONObject(0).getString("userId");
        final Activity detail = Robolectric.buildActivity(ChainEmployeeDetailAct.class,
                navigate(a -> ActivityNavigator.openChainEmployeeDetail(a, userId, "0"))).setup().get();
        final TextView phone = detail.findViewById(R.id.id_phone_txt);
        until(() -> "13900000009".equals(phone.getText().toString()));
        Finger.tap(withText(detail.getWindow().getDecorView(), R.id.title_text_button_text, "编辑"));
        Activity form = DispatchJobsTest.follow(detail, EditChainEmployeeAct.class);
        final View store0 = DispatchJobsTest.row((ListView) form.findViewById(R.id.lv_chain), 0);
        // The form's store row must show the role before the role picker is opened from it.
        until(() -> "技师".equals(((TextView) store0.findViewById(R.id.tv_roles)).getText().toString()));
        Finger.tap(store0.findViewById(R.id.ll_role));
        // Peeked so the same intent can carry the role picker's result back after follow has taken
        // it from the queue.
        Intent ask = shadowOf(form).peekNextStartedActivity();
        final Activity roles = DispatchJobsTest.follow(form, com.jalvonex.supercarstore.activity.rightslide.SelectRoleListAct.class);
        until(() -> ((ListView) roles.findViewById(R.id.lv_small_task_list)).getCount() > 0);
        // Reset clears every tick, so the confirm below returns no roles.
        Finger.tap(roles.findViewById(R.id.btn_reset));
        Finger.tap(roles.findViewById(R.id.btn_confirm));
        shadowOf(form).receiveResult(ask, shadowOf(roles).getResultCode(), shadowOf(roles).getResultIntent());
        Thread.sleep(1000); // 保存 is guarded against taps under a second apart (ClickThrottle)
        Finger.tap(withText(form.getWindow().getDecorView(), R.id.tv_click_text, "保存"));
        // Saving with no role shows this toast instead of saving.
        assertEquals("请选择门店信息的角色权限", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The server still holds the employee's original role.
        assertEquals(roleId, employee(userId).getJSONArray("chainUserInfos").getJSONObject(0).getJSONArray("roleIds").getString(0));
    }

    @Test
    public void anEmployeePutInAStoreGroupShowsItOnHisDetailAndInHisEditForm() throws Exception {
        // Makes a store group and then an employee placed in it, by the group's id.
        post("/companyGroup/saveOrUpdate", JSONObject.parseObject("{\"name\":\"华东\"}"));
        String group = list("/companyGroup/list", new JSONObject()).getJSONObject(0).getString("id");
        post("/accountUser/add", JSONObject.parseObject("{\"phone\":\"13900000009\",\"realName\":\"李四\",\"companyGroupIds\":[\"" + group + "\"]}"));
        final String userId = list("/user/queryAllV6_2_0", new JSONObject()).getJSONObject(0).getString("userId");
        final Activity detail = Robolectric.buildActivity(ChainEmployeeDetailAct.class,
                navigate(a -> ActivityNavigator.openChainEmployeeDetail(a, userId, "0"))).setup().get();
        final TextView phone = detail.findViewById(R.id.id_phone_txt);
        until(() -> "13900000009".equals(phone.getText().toString()));
        assertEquals("华东", ((TextView) detail.findViewById(R.id.id_company_txt)).getText().toString());
        Finger.tap(withText(detail.getWindow().getDecorView(), R.id.title_text_button_text, "编辑"));
        Activity form = DispatchJobsTest.follow(detail, EditChainEmployeeAct.class);
        final TextView groups = form.findViewById(R.id.tv_company_group);
        // The edit form shows the group by name once it has loaded.
        until(() -> "华东".equals(groups.getText().toString()));
    }

    @Test
    public void anEmployeeRemovedFromHisDetailIsReinstatedFromIt() throws Exception {
        post("/accountUser/add", JSONObject.parseObject("{\"phone\":\"13900000009\",\"realName\":\"李四\"}"));
        final String userId = list("/user/queryAllV6_2_0", new JSONObject()).getJSONObject(0).getString("userId");
        // as the staff list opens him: 0 while he works here, 1 once removed; the button, and what he is then
        for (final String[] step : new String[][]{{"0", "移除", "1"}, {"1", "恢复", "0"}}) {
            Activity staff = Robolectric.buildActivity(UserDeailAct.class,
                    navigate(a -> ActivityNavigator.openUserDetail(a, userId, step[0]))).setup().get();
            final TextView operate = staff.findViewById(R.id.tv_item_safe_info_left);
            until(() -> step[1].equals(operate.getText().toString()));
            Finger.tap(operate); // the word a user taps sits in the view that takes the tap
            Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
            until(staff::isFinishing);
            JSONArray all = list("/user/queryAllV6_2_0", new JSONObject());
            for (int i = 0; i < all.size(); i++) {
                if (userId.equals(all.getJSONObject(i).getString("userId"))) {
                    // Only the added user's row is checked; if he isn't listed at all, nothing is
                    // asserted.
                    assertEquals(step[1], step[2], all.getJSONObject(i).getString("userState"));
                }
            }
        }
    }

    @Test
    public void addsAnEmployeeToARoleFromThePicker() throws Exception {
        post("/accountUser/add", JSONObject.parseObject("{\"phone\":\"13900000009\",\"realName\":\"李四\"}"));
        post("/role/saveOrUpdate", JSONObject.parseObject("{\"roleName\":\"技师\",\"codes\":\"3\"}"));
        final com.jalvonex.supercarstore.model.Role role = new com.jalvonex.supercarstore.model.Role();
        role.roleId = list("/role/listV6_4_0", new JSONObject()).getJSONObject(0).getString("roleId");
        role.name = "技师";
        Activity members = Robolectric.buildActivity(AuthEmployeesEditAct.class,
                navigate(a -> ActivityNavigator.openAuthEmployeesEditDefault(a, role))).setup().get();
        final android.widget.GridView grid = members.findViewById(R.id.gridView);
        // Waits for one adapter item that is also laid out as a child, so the add cell can be
        // tapped.
        until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1 && grid.getChildCount() == 1);
        Finger.tap(grid.getChildAt(0).findViewById(R.id.img_add));
        until(() -> ShadowDialog.getLatestDialog() instanceof com.jalvonex.supercarstore.view.dialog.EmployeeSelectDialog);
        Dialog picker = ShadowDialog.getLatestDialog();
        // clickText reports whether it found and tapped the name; a false result fails here.
        assertTrue(MemberCardJobsTest.clickText(picker.findViewById(R.id.listView), "李四"));
        Finger.tap(picker.findViewById(R.id.confirm_yes));
        // A second grid item appears once the picked employee has joined the role.
        until(() -> grid.getAdapter().getCount() == 2);

        JSONObject body = new JSONObject();
        body.put("roleId", role.roleId);
        assertEquals("李四", list("/role/listUsers", body).getJSONObject(0).getString("realName"));
    }

    /** A user whose role gives role rights 15 (add) and 16 (edit) but not 198 (delete). */
    @Test
    public void roleScreensOfferOnlyWhatTheUsersRightsAllow() throws Exception {
        post("/role/saveOrUpdate", JSONObject.parseObject("{\"roleName\":\"前台\",\"codes\":\"3\"}"));
        com.jalvonex.supercarstore.model.UserInfo user = permission.LocalStore.getUserInfo();
        // Narrows the cached user's rights to the role-add and role-edit codes before the list
        // opens.
        user.authMark.acl = new java.util.HashSet<String>(java.util.Arrays.asList("15", "16"));
        permission.LocalStore.setUserInfo(user);
        final Activity roles = Robolectric.buildActivity(RoleListAct.class, navigate(ActivityNavigator::openRoleList)).setup().get();
        // withText throws unless 新增 is shown, so this line alone asserts the add button is there.
        withText(roles.getWindow().getDecorView(), R.id.txt_title, "新增");
        final ListView rows = roles.findViewById(R.id.lv_role);
        Finger.longPress(laidOut(rows, 0).findViewById(R.id.ll_root));
        ListView actions = ShadowDialog.getLatestDialog().findViewById(R.id.lv_content);
        // With only add and edit, the long-press menu holds just one action, 编辑.
        assertEquals(1, actions.getAdapter().getCount());
        ArrayList<View> edit = new ArrayList<View>();
        laidOut(actions, 0).findViewsWithText(edit, "编辑", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, edit.size());

        // Leaving only the edit right, a newly built list must show no 新增 anywhere in its window.
        user.authMark.acl = new java.util.HashSet<String>(java.util.Collections.singletonList("16"));
        permission.LocalStore.setUserInfo(user);
        Activity again = Robolectric.buildActivity(RoleListAct.class, navigate(ActivityNavigator::openRoleList)).setup().get();
        edit.clear();
        again.getWindow().getDecorView().findViewsWithText(edit, "新增", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(0, edit.size());
    }

    /**
     * Walks the view tree depth first and taps every ImageButton that has a click listener. It
     * doesn't stop at the first one, so a tree with several such buttons gets them all tapped.
     */
    static void clickMenuButton(View view) {
        if (view instanceof android.widget.ImageButton && view.hasOnClickListeners()) {
            Finger.tap(view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                clickMenuButton(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void disablesAChainEmployeeFromHisDetail() throws Exception {
        post("/accountUser/add", JSONObject.parseObject("{\"phone\":\"13900000009\",\"realName\":\"李四\"}"));
        final String userId = list("/user/queryAllV6_2_0", new JSONObject()).getJSONObject(0).getString("userId");
        final Activity detail = Robolectric.buildActivity(ChainEmployeeDetailAct.class,
                navigate(a -> ActivityNavigator.openChainEmployeeDetail(a, userId, "0"))).setup().get();
        final TextView phone = detail.findViewById(R.id.id_phone_txt);
        until(() -> "13900000009".equals(phone.getText().toString()));
        clickMenuButton(detail.getWindow().getDecorView());
        // The menu is the latest popup window the application has shown; its first list holds the
        // entries.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(MemberCardJobsTest.clickText(firstList(menu), "禁用"));
        // Confirming in the dialog sends the disable request.
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton));
        // Polls the server until the employee's userState reads "1".
        until(() -> "1".equals(employee(userId).getString("userState")));
    }

    @Test
    public void callsAChainEmployeesContactFromTheFootOfHisDetail() throws Exception {
        post("/accountUser/add", JSONObject.parseObject("{\"phone\":\"13900000009\",\"realName\":\"李四\","
                + "\"contacts\":[{\"contactName\":\"王五\",\"contactPhone\":\"13700000001\"}]}"));
        final String userId = list("/user/queryAllV6_2_0", new JSONObject()).getJSONObject(0).getString("userId");
        final Activity detail = Robolectric.buildActivity(ChainEmployeeDetailAct.class,
                navigate(a -> ActivityNavigator.openChainEmployeeDetail(a, userId, "0"))).setup().get();
        until(() -> detail.findViewById(R.id.id_contact_phone_txt) != null);
        // Tapping the contact's phone opens a confirm dialog before any call intent is started.
        Finger.tap(detail.findViewById(R.id.id_contact_phone_txt)); // below the employee's ten fields
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton));
        // The dial intent carries the contact's number as a tel: URI.
        assertEquals("tel:13700000001", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void theChainEmployeeStatusFilterShowsItsSecondChoiceInFullAndListsTheDisabled() throws Exception {
        post("/accountUser/add", JSONObject.parseObject("{\"phone\":\"13900000008\",\"realName\":\"王五\"}"));
        post("/accountUser/add", JSONObject.parseObject("{\"phone\":\"13900000009\",\"realName\":\"李四\"}"));
        // Disables the first user listed, which the assertions below take to be the one added
        // second.
        post("/user/invalid", new JSONObject().fluentPut("userId", list("/user/queryAllV6_2_0", new JSONObject()).getJSONObject(0).getString("userId")));
        final Activity employees = Robolectric.buildActivity(ChainEmployeeAct.class, navigate(ActivityNavigator::openChainEmployee)).setup().get();
        until(SignedInStore::tasksSettled);
        Finger.tap(employees.findViewById(R.id.layout_sort));
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        TextView word = laidOut(choices, 1).findViewById(R.id.txt_item);
        assertEquals("已停用", word.getText().toString());
        // Compares the measured heights of the first two choices' text views, so the second isn't
        // cut short.
        assertEquals("已停用 as tall as 正常", laidOut(choices, 0).findViewById(R.id.txt_item).getHeight(), word.getHeight());
        Finger.tap(word);
        final ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) employees.findViewById(R.id.list_view)).getRefreshableView();
        until(() -> "已停用".equals(((TextView) employees.findViewById(R.id.tv_sort)).getText().toString()) && SignedInStore.tasksSettled());
        assertEquals("李四", ((TextView) laidOut(rows, 0).findViewById(R.id.tv_name)).getText().toString());
        // Counts adapter items without headers and footers, so only the disabled employee is
        // listed.
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
    }

    /** A central store's new department, shared with all its stores as its form offers, reads so in the list. */
    @Test
    public void aCentralStoresDepartmentSharedWithAllItsStoresReadsSoInTheList() throws Exception {
        com.jalvonex.supercarstore.model.UserInfo user = permission.LocalStore.getUserInfo();
        user.curCompany.isChainCompany = true;
        user.curCompany.isCentralCompany = true;
        permission.LocalStore.setUserInfo(user);
        Activity departments = Robolectric.buildActivity(DepartmentListAct.class, navigate(ActivityNavigator::openDepartmentList)).setup().get();
        Finger.tap(withText(departments.getWindow().getDecorView(), R.id.confirmInTitle, "新增"));
        Intent edit = shadowOf(departments).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(EditDepartmentAct.class, edit).setup().get();
        // The form loads the stores it shares with, all of the user's, before the name is set and
        // saved.
        until(SignedInStore::tasksSettled); // the stores it is shared with: all the user's
        ((EditText) form.findViewById(R.id.input)).setText("机修部");
        Finger.tap(withText(form.getWindow().getDecorView(), R.id.tv_slot_layout, "保存"));
        until(form::isFinishing);
        shadowOf(departments).receiveResult(edit, Activity.RESULT_OK, null);
        final ExpandableListView rows = departments.findViewById(R.id.department_list);
        until(() -> rows.getExpandableListAdapter() != null && rows.getExpandableListAdapter().getGroupCount() == 1);
        // The department row reads all stores with a count of one.
        assertEquals("全部门店（1）", ((TextView) laidOut(rows, 0).findViewById(R.id.department_list_fragment_id)).getText().toString());
    }

    @Test
    public void aChainStoresEmployeeListPickedForAnotherStoreListsThatStoresStaff() throws Exception {
        com.jalvonex.supercarstore.model.Company second = new com.jalvonex.supercarstore.model.Company();
        second.companyName = "第二家车店";
        // Registering a new company leaves the user signed in there, so the employee added next
        // joins that store.
        post("/user/registerNewCompanyV8_16_0", second); // signed in there, where 王五 joins
        post("/accountUser/add", JSONObject.parseObject("{\"phone\":\"13900000008\",\"realName\":\"王五\"}"));
        // Switching back to the first store before the list opens.
        post("/user/switchCompany", new JSONObject().fluentPut("companyId", store.user.curCompany.companyId));
        com.jalvonex.supercarstore.model.UserInfo user = permission.LocalStore.getUserInfo();
        // Marking the cached company as a chain makes the list offer its company filter.
        user.curCompany.isChainCompany = true;
        permission.LocalStore.setUserInfo(user);
        final Activity employees = Robolectric.buildActivity(ChainEmployeeAct.class, navigate(ActivityNavigator::openChainEmployee)).setup().get();
        until(SignedInStore::tasksSettled);
        Finger.tap(employees.findViewById(R.id.layout_company_filter));
        assertTrue(MemberCardJobsTest.clickText(ShadowDialog.getLatestDialog().findViewById(R.id.lv_content), "第二家车店"));
        final ListView rows = ((com.jalvonex.supercarstore.view.PullToRefreshListView) employees.findViewById(R.id.list_view)).getRefreshableView();
        until(SignedInStore::tasksSettled);
        assertEquals("王五", ((TextView) laidOut(rows, 0).findViewById(R.id.tv_name)).getText().toString());
        // Counts adapter rows without headers and footers: the added employee and the user who
        // registered the store.
        assertEquals("王五 and 张三, who made that store", 2, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
    }

    /**
     * Returns view itself if it is a ListView; otherwise it searches the children depth first and
     * returns the first ListView found, or null if there is none.
     */
    static ListView firstList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            ListView found = firstList(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads the chain employee list and returns the row whose userId matches. A user who isn't in
     * the rows fails the test with an AssertionError carrying his id.
     */
    static JSONObject employee(String userId) {
        JSONArray staff = post("/user/listChainEmployee", new JSONObject()).getJSONArray("rows");
        for (int i = 0; i < staff.size(); i++) {
            if (userId.equals(staff.getJSONObject(i).getString("userId"))) {
                return staff.getJSONObject(i);
            }
        }
        throw new AssertionError(userId);
    }
}
