/*
 * Exercises the store-group, chain-employee, owner-handover, revenue-subtype, statistics and
 * chain-target screens under Robolectric. Each test seeds data with backend calls through post,
 * builds the activities it needs, and taps through them with Finger. A started activity is never
 * followed automatically. The test reads the Intent the current screen started, builds the next
 * activity from it, and where a picker returns data, hands the picker's result Intent back with
 * receiveResult. Assertions then read either the views on screen or the backend again through list
 * or post. A new SignedInStore is started before every test and stopped after it, and some tests
 * switch the session to a second store and back.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.navigate;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.row;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.post;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.rightslide.CompanyGroupListParentGroupAct;
import com.jalvonex.supercarstore.model.UserInfo;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import permission.LocalStore;

/** Areas M, N and P: store groups, chain staff, store owner, finance lists, chain targets, scan-to-collect. */
@RunWith(RobolectricTestRunner.class)
public class ChainAndFinanceMoreJobsTest {
    /**
     * Session for the current test. Its user's current company supplies the store id and name that
     * several tests put into requests or compare with the screen.
     */
    private SignedInStore store;

    @Before
    public void signIn() throws Exception {
        // Runs before each test, so every test gets its own session object.
        store = SignedInStore.start();
    }

    @After
    public void stop() {
        // Ends the session started in signIn. JUnit runs @After methods whether the test passed or
        // failed.
        store.stop();
    }

    /** 王五's 金卡, opened with 500 paid in cash as the member screens post it. */
    private static JSONObject openGoldCard() {
        // The card holder is created first because the card request embeds the returned client
        // object as cardHolder.
        JSONObject client = post("/client/addV9_1_0", JSONObject.parseObject("{\"clientName\":\"王五\",\"clientPhone\":\"13700137000\"}"));
        JSONObject card = new JSONObject();
        card.put("cardHolder", client);
        // The card sort is created here too, and only its id is carried into the card request.
        card.put("cardSortId", post("/member/addNewCardSortV3_4_0", JSONObject.parseObject("{\"cardName\":\"金卡\"}")).getString("cardSortId"));
        // The 500 charged at opening is the amount later expected as ¥500 in the member income
        // list and in the card bill list.
        card.put("firstCharge", "500");
        card.put("payType", "1");
        // Returns the backend's reply. cardBillsCountTheDaysOpeningsAndRechargesAndListTheOpenings
        // reads memberCardInfo.cardId from it so it can recharge the same card.
        return post("/member/addMemberCardV5_6_0", card);
    }

    @Test
    public void savesAStoreGroupUnderItsParentAndListsIt() throws Exception {
        post("/companyGroup/saveOrUpdate", JSONObject.parseObject("{\"name\":\"华东\"}"));
        // With only one group saved, entry 0 of the list is that group, and its id becomes the
        // parent of the second group.
        String east = EmployeeRoleJobsTest.list("/companyGroup/list", new JSONObject()).getJSONObject(0).getString("id");
        post("/companyGroup/saveOrUpdate", JSONObject.parseObject("{\"name\":\"上海\",\"parentId\":\"" + east + "\"}"));
        Activity groups = Robolectric.buildActivity(CompanyGroupListAct.class, navigate(ActivityNavigator::openCompanyGroupList)).setup().get();
        final ListView rows = groups.findViewById(R.id.pullRefreshListView);
        // The loaded adapter is captured so that the later reload can be detected as a different
        // adapter instance.
        until(() -> rows.getAdapter() != null);
        final Object shown = rows.getAdapter();
        // The add button is found by its text inside the title bar. The form it starts is built
        // from the Intent that the tap recorded.
        Finger.tap(withText(groups.getWindow().getDecorView(), R.id.confirmInTitle, "新增"));
        Intent edit = shadowOf(groups).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(EditCompanyGroupAct.class, edit).setup().get();
        ((EditText) form.findViewById(R.id.company_group_name_edit)).setText("杭州");
        // Tapping the parent row starts the parent picker. The test builds the picker itself and
        // later feeds its result back by hand.
        Finger.tap(form.findViewById(R.id.company_group_parent_layout));
        Intent pick = shadowOf(form).getNextStartedActivity();
        Activity parents = Robolectric.buildActivity(CompanyGroupListParentGroupAct.class, pick).setup().get();
        final ListView tree = parents.findViewById(R.id.listView_list);
        // The wait expects exactly one row even though two groups exist, so the picker shows a
        // single entry here.
        until(() -> tree.getAdapter() != null && tree.getAdapter().getCount() == 1);
        Finger.tap(row(tree, 0));
        Finger.tap(parents.findViewById(R.id.confirm_button));
        // receiveResult hands the picker's result Intent to the form as its activity result, and
        // that result is what fills the parent name checked next.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(parents).getResultIntent());
        assertEquals("华东", ((TextView) form.findViewById(R.id.company_group_parent_name_text)).getText().toString());
        Finger.tap(withText(form.getWindow().getDecorView(), R.id.tv_click_text, "保存"));
        // The form finishing marks the save as done. Only after that is the list given RESULT_OK
        // with no data, which makes it load again.
        until(form::isFinishing);
        shadowOf(groups).receiveResult(edit, Activity.RESULT_OK, null);
        // A new adapter instance is taken as proof that the list reloaded after the result.
        until(() -> rows.getAdapter() != shown);
        // After tapping the first row, the list holds three rows and the third carries the new
        // name, so the tap is what brings the child groups into view.
        Finger.tap(row(rows, 0));
        assertEquals(3, rows.getAdapter().getCount());
        ArrayList<View> shownName = new ArrayList<View>();
        // findViewsWithText collects every descendant whose text matches, so exactly one hit means
        // the name appears once in that row.
        row(rows, 2).findViewsWithText(shownName, "杭州", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shownName.size());
    }

    @Test
    public void aStoreGroupOpenedForEditShowsTheStoresItHolds() throws Exception {
        // The group is saved already holding the signed-in store's id, so the edit form should
        // count one selected store.
        post("/companyGroup/saveOrUpdate", JSONObject.parseObject("{\"name\":\"华东\",\"companyIds\":[\"" + store.user.curCompany.companyId + "\"]}"));
        Activity groups = Robolectric.buildActivity(CompanyGroupListAct.class, navigate(ActivityNavigator::openCompanyGroupList)).setup().get();
        // The long press opens the row's action dialog. The first entry of that dialog's list is
        // chosen and confirmed, and this starts the edit form.
        Finger.longPress(row(groups.findViewById(R.id.pullRefreshListView), 0));
        android.app.Dialog menu = ShadowDialog.getLatestDialog();
        Finger.tap(row(menu.findViewById(R.id.lv_content), 0).findViewById(R.id.rl_root));
        Finger.tap(menu.findViewById(R.id.tv_confirm));
        Activity form = Robolectric.buildActivity(EditCompanyGroupAct.class, shadowOf(groups).getNextStartedActivity()).setup().get();
        final TextView stores = form.findViewById(R.id.company_group_company_count_text);
        // The test waits for the count text to read one selected store, because the check depends
        // on loaded data rather than on setup.
        until(() -> "已选门店（1）".equals(stores.getText().toString()));
    }

    @Test
    public void theStoresOnlyGroupDeletedFromItsRowLeavesTheListEmpty() throws Exception {
        post("/companyGroup/saveOrUpdate", JSONObject.parseObject("{\"name\":\"华东\"}"));
        Activity groups = Robolectric.buildActivity(CompanyGroupListAct.class, navigate(ActivityNavigator::openCompanyGroupList)).setup().get();
        final ListView rows = groups.findViewById(R.id.pullRefreshListView);
        Finger.longPress(row(rows, 0));
        android.app.Dialog menu = ShadowDialog.getLatestDialog();
        // clickText returns whether an entry with that text was found and tapped, so the assertion
        // fails if the delete entry is missing.
        assertTrue(MemberCardJobsTest.clickText(menu.findViewById(R.id.lv_content), "删除"));
        Finger.tap(menu.findViewById(R.id.tv_confirm));
        // A second dialog asks for confirmation, and its yes button is what carries out the
        // delete.
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        // The test waits for both the success toast and settled tasks, so the list has refreshed
        // before its children are counted.
        until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && SignedInStore.tasksSettled());
        // The row count on screen and the group count from the backend must both be zero, which
        // shows that both the row and the stored group are gone.
        assertEquals(0, rows.getChildCount());
        assertEquals(0, EmployeeRoleJobsTest.list("/companyGroup/list", new JSONObject()).size());
    }

    @Test
    public void aPhoneTypedWithADashIsRefusedAsNoPhoneNumber() throws Exception {
        Activity add = Robolectric.buildActivity(AddChainEmployeeAct.class, navigate(ActivityNavigator::openAddChainEmployee)).setup().get();
        ((EditText) add.findViewById(R.id.et_phone)).setText("1-390000001");
        // The dash makes the number invalid, so the first step stops at the validation toast
        // asserted below.
        Finger.tap(add.findViewById(R.id.btn_next));
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewPhoneLeftWithoutAPasswordIsAskedForOneAndNotJoined() throws Exception {
        Activity add = Robolectric.buildActivity(AddChainEmployeeAct.class, navigate(ActivityNavigator::openAddChainEmployee)).setup().get();
        ((EditText) add.findViewById(R.id.et_phone)).setText("13900000012");
        Finger.tap(add.findViewById(R.id.btn_next));
        final View password = add.findViewById(R.id.layout_step_two);
        // A phone number not yet registered leads to the second step, the password layout, which
        // the test waits to become visible.
        until(() -> password.getVisibility() == View.VISIBLE);
        // Next is tapped again with the password field left empty.
        Finger.tap(add.findViewById(R.id.btn_next));
        until(SignedInStore::tasksSettled);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // No entries with state 0 exist afterwards, so the empty password left nothing waiting for
        // approval.
        assertEquals(0, EmployeeRoleJobsTest.list("/user/queryApprovalListV2_2_0", JSONObject.parseObject("{\"state\":\"0\"}")).size());
    }

    @Test
    public void addsAChainEmployeeByANewPhoneWithTheRolePickedForTheStore() throws Exception {
        // Creates the role the picker later offers. Its name is what the store row must show once
        // the role is chosen.
        post("/role/saveOrUpdate", JSONObject.parseObject("{\"roleName\":\"技师\",\"codes\":\"3\"}"));
        Activity add = Robolectric.buildActivity(AddChainEmployeeAct.class, navigate(ActivityNavigator::openAddChainEmployee)).setup().get();
        ((EditText) add.findViewById(R.id.et_phone)).setText("13900000011");
        Finger.tap(add.findViewById(R.id.btn_next));
        final View password = add.findViewById(R.id.layout_step_two);
        until(() -> password.getVisibility() == View.VISIBLE);
        ((EditText) add.findViewById(R.id.et_password)).setText("wang5pass");
        Finger.tap(add.findViewById(R.id.btn_next));
        // The add screen finishes and starts the edit form. That form carries the phone number
        // entered on this screen, as the next assertion checks.
        until(add::isFinishing);
        Activity form = Robolectric.buildActivity(EditChainEmployeeAct.class, shadowOf(add).getNextStartedActivity()).setup().get();
        assertEquals("13900000011", ((TextView) form.findViewById(R.id.tv_user_phone)).getText().toString());
        ((EditText) form.findViewById(R.id.et_nickname)).setText("王五");
        // The role cell of the first store row is found by its placeholder text, which matches
        // only while no role has been chosen.
        Finger.tap(withText(row((ListView) form.findViewById(R.id.lv_chain), 0), R.id.tv_roles, "请选择角色权限"));
        // StatisticsJobsTest.picked handles the role picker. The picker is identified here by its
        // class and by the ids of its list, its row root and its confirm button.
        StatisticsJobsTest.picked(form, com.jalvonex.supercarstore.activity.rightslide.SelectRoleListAct.class,
                R.id.lv_small_task_list, com.netease.nim.uikit.R.id.ll_root, R.id.btn_confirm);
        final ListView stores = form.findViewById(R.id.lv_chain);
        // The store row is re-read on every check, so the test waits until the chosen role's name
        // appears in it.
        until(() -> "技师".equals(((TextView) row(stores, 0).findViewById(R.id.tv_roles)).getText().toString()));
        Finger.tap(withText(form.getWindow().getDecorView(), R.id.tv_click_text, "保存"));
        until(form::isFinishing);

        // The test takes the first staff entry as the new employee, then checks its name, its
        // store and its role.
        JSONObject staff = EmployeeRoleJobsTest.list("/user/queryAllV6_2_0", new JSONObject()).getJSONObject(0);
        assertEquals("王五", staff.getString("realName"));
        JSONObject inStore = staff.getJSONArray("chainUserInfos").getJSONObject(0);
        assertEquals(store.user.curCompany.companyId, inStore.getString("companyId"));
        // The role id saved for the store must match that of the first listed role, which is the
        // one created at the start of this test.
        assertEquals(EmployeeRoleJobsTest.list("/role/listV6_4_0", new JSONObject()).getJSONObject(0).getString("roleId"),
                inStore.getJSONArray("roleIds").getString(0));
        // the owner added him himself: no request of his waits in 待审核
        assertEquals(0, EmployeeRoleJobsTest.list("/user/queryApprovalListV2_2_0", JSONObject.parseObject("{\"state\":\"0\"}")).size());
    }

    @Test
    public void aCentralStoreDisablesAnEmployeeInTheStoresPickedForIt() throws Exception {
        // Adds an employee by backend call, then reads its userId back as the first staff entry.
        post("/accountUser/add", JSONObject.parseObject("{\"phone\":\"13900000009\",\"realName\":\"李四\"}"));
        final String userId = EmployeeRoleJobsTest.list("/user/queryAllV6_2_0", new JSONObject()).getJSONObject(0).getString("userId");
        // The chain and central flags are changed only in the locally saved user, before the
        // detail screen is built, so the screen opens as a central chain store's.
        UserInfo user = LocalStore.getUserInfo();
        user.curCompany.isChainCompany = true;
        user.curCompany.isCentralCompany = true;
        LocalStore.setUserInfo(user);
        Activity detail = Robolectric.buildActivity(ChainEmployeeDetailAct.class,
                navigate(a -> ActivityNavigator.openChainEmployeeDetail(a, userId, "0"))).setup().get();
        final TextView phone = detail.findViewById(R.id.id_phone_txt);
        // Waiting for the phone number shows the detail has loaded before the menu is used.
        until(() -> "13900000009".equals(phone.getText().toString()));
        EmployeeRoleJobsTest.clickMenuButton(detail.getWindow().getDecorView());
        // The menu opens as a popup window. firstList takes the first list in its content, and the
        // disable action is found by its text in that list's first row.
        ListView sheet = EmployeeRoleJobsTest.firstList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        ArrayList<View> items = new ArrayList<View>();
        row(sheet, 0).findViewsWithText(items, "禁用", View.FIND_VIEWS_WITH_TEXT);
        Finger.tap(items.get(0));
        // Confirming this dialog starts the store picker rather than finishing the disable at
        // once.
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton));
        Intent pick = shadowOf(detail).getNextStartedActivity();
        Activity stores = Robolectric.buildActivity(SelectCompanyListAct.class, pick).setup().get();
        final ListView list = stores.findViewById(R.id.listView);
        // Exactly one store is offered, the signed-in store, and it is checked by name next.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = row(list, 0);
        assertEquals("测试车店", ((TextView) row.findViewById(R.id.tv_company_name)).getText().toString());
        Finger.tap(row.findViewById(R.id.ll_root));
        Finger.tap(withText(stores.getWindow().getDecorView(), R.id.text, "确定"));
        // The test asserts without a wait, so the picker must finish as soon as confirm is tapped,
        // before its result is handed back.
        assertTrue(stores.isFinishing());
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, shadowOf(stores).getResultIntent());
        // The test takes userState 1, read back from the backend, as the employee being disabled
        // in the picked store.
        until(() -> "1".equals(EmployeeRoleJobsTest.employee(userId).getString("userState")));
    }

    @Test
    public void handsTheStoreToTheEmployeePickedAsItsNewOwner() throws Exception {
        post("/accountUser/add", JSONObject.parseObject("{\"phone\":\"13900000009\",\"realName\":\"李四\"}"));
        final Activity info = Robolectric.buildActivity(EditCompanyInfoAct.class, navigate(ActivityNavigator::openEditCompanyInfo)).setup().get();
        final EditText name = info.findViewById(R.id.et_name);
        // Waiting for the store name to load shows the info screen is filled before the detail
        // entry is tapped.
        until(() -> "测试车店".equals(name.getText().toString()));
        Finger.tap(info.findViewById(R.id.tv_company_detail));
        Activity change = Robolectric.buildActivity(EditCompanyChangeCreateOwnerAct.class, shadowOf(info).getNextStartedActivity()).setup().get();
        // The change-owner screen starts by showing the current owner's phone, which is the
        // signed-in user's.
        assertEquals(SignedInStore.PHONE, ((TextView) change.findViewById(R.id.owner_phone)).getText().toString());
        Finger.tap(change.findViewById(R.id.employee_layout));
        Intent pick = shadowOf(change).getNextStartedActivity();
        Activity staff = Robolectric.buildActivity(com.jalvonex.supercarstore.activity.rightslide.SelectChainEmployeeListAct.class, pick).setup().get();
        // The picker's list sits inside a pull-to-refresh wrapper. getRefreshableView returns the
        // inner ListView whose rows are read.
        final ListView rows = ((PullToRefreshListView) staff.findViewById(R.id.listView)).getRefreshableView();
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        // The bound subtracts header and footer rows from the adapter count. For example, with 1
        // header, no footer and 3 employees, the count is 4 and i runs over 0 to 2.
        for (int i = 0; i + rows.getHeaderViewsCount() + rows.getFooterViewsCount() < rows.getAdapter().getCount(); i++) {
            View row = row(rows, i);
            TextView who = row.findViewById(R.id.textView_employee_name);
            // Rows without the name view give null and are skipped. Every row whose name matches
            // is tapped to select it.
            if (who != null && "李四".equals(who.getText().toString())) {
                Finger.tap(row.findViewById(R.id.linearLayout_item));
            }
        }
        Finger.tap(staff.findViewById(R.id.button_confirm_select_item));
        shadowOf(change).receiveResult(pick, Activity.RESULT_OK, shadowOf(staff).getResultIntent());
        // The text is the picked employee's name and phone, including the trailing space.
        assertEquals("李四 13900000009 ", ((TextView) change.findViewById(R.id.employee_name)).getText().toString());
        ((EditText) change.findViewById(R.id.remark)).setText("店长调动");
        Finger.tap(withText(change.getWindow().getDecorView(), R.id.tv_click_text, "保存"));
        until(change::isFinishing);

        // The owner phone that queryDetail now reports must be the picked employee's, showing the
        // save reached the backend.
        assertEquals("13900000009", post("/company/queryDetail", new JSONObject()).getJSONObject("createOwner").getString("phone"));
    }

    /** Whether a list under root has a laid-out row whose view textId shows text. */
    static boolean listed(View root, int listId, int textId, String text) {
        // Only a shown list with the given id is searched, and only its laid-out children, so rows
        // that are not laid out are not found.
        if (root.getId() == listId && root.isShown()) {
            ListView list = (ListView) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                // A row without the text view gives null and is passed over.
                TextView shown = list.getChildAt(i).findViewById(textId);
                if (shown != null && text.equals(shown.getText().toString())) {
                    return true;
                }
            }
        }
        // Recursing into each child of a ViewGroup finds the list at any depth. For a plain View
        // the instanceof check fails, so the loop does not run.
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            if (listed(((android.view.ViewGroup) root).getChildAt(i), listId, textId, text)) {
                return true;
            }
        }
        // Reached when no shown list anywhere under root has a matching row, including when the
        // list exists but is hidden.
        return false;
    }

    @Test
    public void addsAnIncomeSubtypeThatTheIncomePageThenLists() throws Exception {
        // One subtype of each kind, expense and income, exists before the page opens.
        post("/revenue/saveRevenueSubtype", JSONObject.parseObject("{\"revenueType\":\"OUTCOME\",\"revenueSubtypeName\":\"房租\"}"));
        post("/revenue/saveRevenueSubtype", JSONObject.parseObject("{\"revenueType\":\"INCOME\",\"revenueSubtypeName\":\"利息\"}"));
        final Activity types = Robolectric.buildActivity(RevenueSubTypeListAct.class, navigate(ActivityNavigator::openRevenueSubTypeList)).setup().get();
        // The expense list is checked by name, which shows the page has loaded its data.
        until(() -> listed(types.getWindow().getDecorView(), R.id.lv_list, R.id.tv_name, "房租"));
        // The income tab is chosen before the menu button is tapped. The stored revenueType
        // checked at the end shows the new subtype was saved as income.
        Finger.tap(types.findViewById(R.id.income_tab));
        EmployeeRoleJobsTest.clickMenuButton(types.getWindow().getDecorView());
        Activity form = Robolectric.buildActivity(com.jalvonex.supercarstore.activity.bottom2top.EditRevenueSubtypeAct.class,
                shadowOf(types).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.nameInput)).setText("租金");
        Finger.tap(form.findViewById(R.id.saveButton));
        until(form::isFinishing);
        // The new name is looked for in the income tab's list, which has its own id, lv_json
        // rather than lv_list.
        until(() -> listed(types.getWindow().getDecorView(), R.id.lv_json, R.id.tv_name, "租金"));

        // The test takes entry 0 of the subtype list as the one just added, and checks both its
        // name and its kind.
        JSONObject rent = EmployeeRoleJobsTest.list("/revenue/findRevenueSubType", new JSONObject()).getJSONObject(0);
        assertEquals("租金", rent.getString("revenueSubtypeName"));
        assertEquals("INCOME", rent.getString("revenueType"));
    }

    @Test
    public void anExpenseSubtypeRenamedFromItsListNamesTheRecordsWrittenDownUnderIt() throws Exception {
        // The returned id ties the expense record below to this subtype.
        String rent = post("/revenue/saveRevenueSubtype", JSONObject.parseObject("{\"revenueType\":\"OUTCOME\",\"revenueSubtypeName\":\"房租\"}")).getString("revenueSubtypeId");
        // Records an expense of 30 under the subtype. The board later shows it as -30 under
        // whatever name the subtype has then.
        post("/revenue/saveRevenue", JSONObject.parseObject("{\"revenueType\":\"1\",\"amount\":\"30\",\"payType\":\"0\",\"revenueSubtype\":\"" + rent + "\"}"));
        // an income subtype too: the income page, which may not have its view yet when the list answers, is given rows, not its empty view
        post("/revenue/saveRevenueSubtype", JSONObject.parseObject("{\"revenueType\":\"INCOME\",\"revenueSubtypeName\":\"利息\"}"));
        final Activity types = Robolectric.buildActivity(RevenueSubTypeListAct.class, navigate(ActivityNavigator::openRevenueSubTypeList)).setup().get();
        // Waiting for both the row and settled tasks means the long press lands on a list that has
        // finished loading.
        until(() -> listed(types.getWindow().getDecorView(), R.id.lv_list, R.id.tv_name, "房租") && SignedInStore.tasksSettled());
        // The long press goes to row 0 of the expense list as laidOut returns it, and this opens
        // the row's menu.
        Finger.longPress(MemberCardJobsTest.laidOut((ListView) types.findViewById(R.id.lv_list), 0));
        android.app.Dialog menu = ShadowDialog.getLatestDialog();
        // Chooses the edit entry by its text. The assertion fails if that entry is absent.
        assertTrue(MemberCardJobsTest.clickText(menu.findViewById(R.id.lv_content), "编辑"));
        Finger.tap(menu.findViewById(R.id.tv_confirm));
        final Activity form = Robolectric.buildActivity(com.jalvonex.supercarstore.activity.bottom2top.EditRevenueSubtypeAct.class,
                shadowOf(types).getNextStartedActivity()).setup().get();
        ((EditText) form.findViewById(R.id.nameInput)).setText("水电");
        Finger.tap(form.findViewById(R.id.saveButton));
        until(form::isFinishing);

        // The revenue board is built with no Intent. Its first record must show the name given in
        // the rename, not the one used when the record was saved.
        final Activity board = Robolectric.buildActivity(RevenueMainBoardAct.class).setup().get();
        View record = row(((PullToRefreshListView) board.findViewById(R.id.lv)).getRefreshableView(), 0);
        // The name and amount are joined with a space so a single comparison checks both.
        assertEquals("水电 -30", ((TextView) record.findViewById(R.id.tv_other)).getText() + " " + ((TextView) record.findViewById(R.id.tv_amount)).getText());
    }

    @Test
    public void turnoverAnalysisSumsTheCheckedBillsOfTheBoardsDay() throws Exception {
        // First bill: one service at 120, so it adds 120 of output even though only 100 is paid.
        StatisticsJobsTest.post("/bill/saveAndCheck", "{\"car\":{\"carNumber\":\"沪D13579\"},\"paid\":\"100\",\"billServices\":"
                + "[{\"name\":\"换机油\",\"serviceItem\":{\"name\":\"换机油\"},\"price\":\"120\",\"num\":1}]}");
        // Second bill: two units at 80, so 160. Together the output is 120 + 160 = 280.
        StatisticsJobsTest.post("/bill/saveAndCheck", "{\"car\":{\"carNumber\":\"沪E24680\"},\"paid\":\"80\",\"billServices\":"
                + "[{\"name\":\"洗车\",\"serviceItem\":{\"name\":\"洗车\"},\"price\":\"80\",\"num\":2}]}");
        final Activity board = Robolectric.buildActivity(StatisticsMainBoardAct.class).setup().get();
        final TextView boardTotal = board.findViewById(R.id.fragment_statistics_main_output_value);
        // Waiting for the board's total shows the board has loaded before the detail entry is
        // tapped.
        until(() -> boardTotal.getText().length() > 0);
        Finger.tap(board.findViewById(R.id.fragment_statistics_main_sale_detail));
        Activity analysis = Robolectric.buildActivity(OutputValueAnalysisAct.class, shadowOf(board).getNextStartedActivity()).setup().get();
        final TextView total = analysis.findViewById(R.id.totalOutputValueView);
        until(() -> total.getText().length() > 0);
        // A total of 280 over 2 cars gives the 140 per car asserted below. The service title shows
        // the same 280 with a currency sign.
        assertEquals("280", total.getText().toString());
        assertEquals("2", ((TextView) analysis.findViewById(R.id.carNumView)).getText().toString());
        assertEquals("140", ((TextView) analysis.findViewById(R.id.perCarOutputValueView)).getText().toString());
        assertEquals("¥280", ((TextView) analysis.findViewById(R.id.serviceTitleTotalView)).getText().toString());
    }

    @Test
    public void memberIncomeListsTheCardOpenedTodayWithWhatWasPaid() throws Exception {
        // Opens one card with 500 paid, the only member income of the day.
        openGoldCard();
        Activity board = Robolectric.buildActivity(StatisticsMainBoardAct.class).setup().get();
        Finger.tap(board.findViewById(R.id.fragment_statistics_main_member));
        Activity income = Robolectric.buildActivity(IncomeAnalysisAct.class, shadowOf(board).getNextStartedActivity()).setup().get();
        final android.view.ViewGroup sources = income.findViewById(R.id.income_layout);
        // Exactly one income source is expected, the card, before it is opened.
        until(() -> sources.getChildCount() == 1);
        assertEquals("会员卡", ((TextView) sources.getChildAt(0).findViewById(R.id.name)).getText().toString());
        Finger.tap(sources.getChildAt(0));
        Activity records = Robolectric.buildActivity(ListMemberIncomeAct.class, shadowOf(income).getNextStartedActivity()).setup().get();
        final ListView rows = ((PullToRefreshListView) records.findViewById(R.id.listview)).getRefreshableView();
        // The first record must show the card sort name, the holder, the 500 paid and the opening
        // type.
        View row = row(rows, 0);
        assertEquals("金卡", ((TextView) row.findViewById(R.id.tv_mcard_name)).getText().toString());
        assertEquals("王五", ((TextView) row.findViewById(R.id.tv_mcard_username)).getText().toString());
        assertEquals("¥500", ((TextView) row.findViewById(R.id.tv_record_pay_amount)).getText().toString());
        assertEquals("开卡", ((TextView) row.findViewById(R.id.tv_pay_type)).getText().toString());
    }

    @Test
    public void aStoreTargetSetFromTheTargetListShowsOnTheChainBoardAgainstItsTurnoverForItsMonthAlone() throws Exception {
        // A checked bill of 100 is this store's only turnover for the month.
        StatisticsJobsTest.post("/bill/saveAndCheck", "{\"car\":{\"carNumber\":\"沪D13579\"},\"paid\":\"100\",\"billServices\":"
                + "[{\"name\":\"换机油\",\"serviceItem\":{\"name\":\"换机油\"},\"price\":\"100\",\"num\":1}]}");
        Activity board = Robolectric.buildActivity(ChainControlMainBoardAct.class).setup().get();
        final ListView stores = board.findViewById(R.id.list_view_2);
        // One store row is expected, the signed-in store, before any target exists.
        until(() -> stores.getAdapter() != null && stores.getAdapter().getCount() == 1);
        View store = row(stores, 0);
        assertEquals("未设置", ((TextView) store.findViewById(R.id.sale_target_text)).getText().toString());
        // Tapping the row opens its turnover analysis, which must also show the target as unset.
        Finger.tap(store.findViewById(R.id.ll_root));
        Activity output = Robolectric.buildActivity(OutputValueAnalysisAct.class, shadowOf(board).getNextStartedActivity()).setup().get();
        final TextView target = output.findViewById(R.id.saleTargetView);
        // TextView.length returns the length of the text, so this waits until any text is present.
        until(() -> target.length() > 0);
        assertEquals("a store with no target shows it unset", "未设置", target.getText().toString());
        // The action is found by its text in the board's title bar.
        Finger.tap(withText(board.getWindow().getDecorView(), R.id.tvActionText, "各店目标"));
        Activity targets = Robolectric.buildActivity(ChainControlSetSaleTargetListAct.class, shadowOf(board).getNextStartedActivity()).setup().get();
        final ListView rows = targets.findViewById(R.id.lv_chain);
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        // Bulk setting starts a form whose list rows each carry a value field.
        Finger.tap(withText(targets.getWindow().getDecorView(), R.id.tvActionText, "批量设置"));
        Intent set = shadowOf(targets).getNextStartedActivity();
        Activity form = Robolectric.buildActivity(ChainControlSetSaleTargetAct.class, set).setup().get();
        ((EditText) row((ListView) form.findViewById(R.id.lv_call_list), 0).findViewById(R.id.et_value)).setText("200");
        Finger.tap(withText(form.getWindow().getDecorView(), R.id.tvActionText, "保存"));
        until(form::isFinishing);
        // The target list gets RESULT_OK with no data, and the wait below expects it to show the
        // new target.
        shadowOf(targets).receiveResult(set, Activity.RESULT_OK, null);
        until(() -> "¥200".equals(((TextView) row(rows, 0).findViewById(R.id.tv_target_money)).getText().toString()));
        // The previous-month and next-month arrows must sit at the same height.
        assertEquals(targets.findViewById(R.id.iv_prev_month).getTop(), targets.findViewById(R.id.iv_next_month).getTop());
        // The board row built earlier must come to show 200 without the board being rebuilt.
        until(() -> "200".equals(((TextView) row(stores, 0).findViewById(R.id.sale_target_text)).getText().toString()));
        // A turnover of 100 against a target of 200 gives 100 / 200 = 50%.
        assertEquals("50%", ((TextView) row(stores, 0).findViewById(R.id.percent_text_2)).getText().toString());
        Finger.tap(targets.findViewById(R.id.iv_prev_month)); // the target is this month's: last month has none
        until(() -> "未设置".equals(((TextView) row(rows, 0).findViewById(R.id.tv_target_money)).getText().toString()));
    }

    @Test
    public void aStoreWhoseTargetForTheMonthIsZeroOpensItsTurnoverWithThatTarget() throws Exception {
        java.time.LocalDate today = java.time.LocalDate.now();
        // monthRange gives the current month's bounds. Index 0 is used as the target date, and
        // indexes 0 and 1 together as the analysis range.
        final String[] month = app.util3.DateUtils.monthRange(today.getYear(), today.getMonthValue());
        final String companyId = store.user.curCompany.companyId;
        // Stores a target of exactly 0 for this store and month. The target is sent as a string,
        // and midnight is appended to the start date.
        JSONObject zero = JSONObject.parseObject("{\"saleTarget\":\"0\"}").fluentPut("companyId", companyId).fluentPut("saleTargetDate", month[0] + " 00:00:00");
        post("/chainControl/setSaleTarget", new JSONObject().fluentPut("saleTargets", new com.alibaba.fastjson.JSONArray().fluentAdd(zero)));
        // The analysis is opened straight through the navigator, with the month range and the
        // store's id and name, instead of through the board.
        Activity output = Robolectric.buildActivity(OutputValueAnalysisAct.class,
                navigate(a -> ActivityNavigator.openOutputValueAnalysis(a, 1, month[0], month[1], true, companyId, store.user.curCompany.companyName))).setup().get();
        final TextView target = output.findViewById(R.id.saleTargetView);
        until(() -> target.length() > 0 && SignedInStore.tasksSettled());
        // A zero target shows as ¥0, which differs from the unset text expected when no target
        // exists.
        assertEquals("¥0", target.getText().toString());
    }

    @Test
    public void aStoreWhoseTargetForTheMonthIsZeroShowsOnTheChainBoardAtNoPercent() throws Exception {
        java.time.LocalDate today = java.time.LocalDate.now();
        String[] month = app.util3.DateUtils.monthRange(today.getYear(), today.getMonthValue());
        // Same zero target as in the previous test, for this store and the current month.
        JSONObject zero = JSONObject.parseObject("{\"saleTarget\":\"0\"}").fluentPut("companyId", store.user.curCompany.companyId).fluentPut("saleTargetDate", month[0] + " 00:00:00");
        post("/chainControl/setSaleTarget", new JSONObject().fluentPut("saleTargets", new com.alibaba.fastjson.JSONArray().fluentAdd(zero)));
        Activity board = Robolectric.buildActivity(ChainControlMainBoardAct.class).setup().get();
        final ListView stores = board.findViewById(R.id.list_view_2);
        // Waiting for settled tasks as well as the single row lets the row's values fill in before
        // they are read.
        until(() -> stores.getAdapter() != null && stores.getAdapter().getCount() == 1 && SignedInStore.tasksSettled());
        // With no bill and a zero target, the row must show 0 and 0%.
        assertEquals("0 0%", ((TextView) row(stores, 0).findViewById(R.id.sale_target_text)).getText() + " "
                + ((TextView) row(stores, 0).findViewById(R.id.percent_text_2)).getText());
    }

    /** A second store of the user's, 第二家车店, where a bill of ¥100 is settled; the session is back at this store. */
    private void secondStoreTakes100() {
        com.jalvonex.supercarstore.model.Company second = new com.jalvonex.supercarstore.model.Company();
        second.companyName = "第二家车店";
        // The anonymous TypeToken subclass gives call the full generic type, so the reply is
        // parsed as a ResponseResult of UserInfo. Its companyInfoList is then searched by name.
        UserInfo me = GoodsCatalogueJobsTest.call("/user/registerNewCompanyV8_16_0", second, new com.google.gson.reflect.TypeToken<com.jalvonex.supercarstore.model.base.ResponseResult<UserInfo>>() {
        });
        for (com.jalvonex.supercarstore.model.Company company : me.companyInfoList) {
            if ("第二家车店".equals(company.companyName)) {
                // Switches the session to the new store so the bill below is recorded against it.
                post("/user/switchCompany", JSONObject.parseObject("{\"companyId\":\"" + company.companyId + "\"}"));
            }
        }
        // One checked bill of 100 at the second store.
        StatisticsJobsTest.post("/bill/saveAndCheck", "{\"car\":{\"carNumber\":\"沪D24680\"},\"paid\":\"100\",\"billServices\":"
                + "[{\"name\":\"换机油\",\"serviceItem\":{\"name\":\"换机油\"},\"price\":\"100\",\"num\":1}]}");
        // Switches back to the original store's id so the screens built afterwards belong to this
        // store again.
        post("/user/switchCompany", JSONObject.parseObject("{\"companyId\":\"" + store.user.curCompany.companyId + "\"}"));
    }

    /** 连锁管控 › 第二家车店: its turnover, loaded. */
    private static Activity secondStoresTurnover() throws Exception {
        Activity board = Robolectric.buildActivity(ChainControlMainBoardAct.class).setup().get();
        final ListView stores = board.findViewById(R.id.list_view_2);
        // Two rows are expected, one per store, with all tasks settled.
        until(() -> stores.getAdapter() != null && stores.getAdapter().getCount() == 2 && SignedInStore.tasksSettled());
        // The store is found by its name, so this helper does not depend on row order.
        View other = withText(stores, R.id.company_name_text_2, "第二家车店");
        // Climbs the parents until it reaches the row's root view, which is the view that takes
        // the tap.
        while (other.getId() != R.id.ll_root) {
            other = (View) other.getParent();
        }
        Finger.tap(other);
        final Activity output = Robolectric.buildActivity(OutputValueAnalysisAct.class, shadowOf(board).getNextStartedActivity()).setup().get();
        final TextView actual = output.findViewById(R.id.actualOutputView);
        // Returns only once the actual output text is set and tasks have settled, so callers read
        // loaded values.
        until(() -> actual.length() > 0 && SignedInStore.tasksSettled());
        return output;
    }

    @Test
    public void anotherStoreTappedOnTheChainBoardOpensItsOwnTurnover() throws Exception {
        secondStoreTakes100();
        Activity output = secondStoresTurnover();
        // An output of 100 and 1 car both come from the second store's single bill.
        assertEquals("¥100 1", ((TextView) output.findViewById(R.id.actualOutputView)).getText() + " "
                + ((TextView) output.findViewById(R.id.intoCarNumView)).getText()); // not this store's ¥0
    }

    @Test
    public void anotherStoresOtherIndicatorsCountItsOwnBills() throws Exception {
        // Each of the two bills here is for 50.
        for (String car : new String[]{"沪D13579", "沪E24680"}) { // two bills here, one there
            StatisticsJobsTest.post("/bill/saveAndCheck", "{\"car\":{\"carNumber\":\"" + car + "\"},\"paid\":\"50\",\"billServices\":"
                    + "[{\"name\":\"洗车\",\"serviceItem\":{\"name\":\"洗车\"},\"price\":\"50\",\"num\":1}]}");
        }
        secondStoreTakes100();
        Activity output = secondStoresTurnover();
        // The other-indicators button is found by its text. DispatchJobsTest.follow is then given
        // the operation index class to reach that screen from the analysis.
        Finger.tap(withText(output.getWindow().getDecorView(), R.id.btn_common_operate, "其他指标"));
        final Activity index = DispatchJobsTest.follow(output, WorkBenchOperationIndexAct.class);
        final TextView today = index.findViewById(R.id.tv_todayBillNums);
        until(() -> today.length() > 0 && SignedInStore.tasksSettled());
        // A count of 1 bill today covers only the second store's bill, not this store's two.
        assertEquals("1", today.getText().toString());
    }

    @Test
    public void theChainBoardSortedByTurnoverHighToLowPutsTheStoreThatTookMoreFirst() throws Exception {
        secondStoreTakes100(); // 第二家车店 takes 100, this store 0
        Activity board = Robolectric.buildActivity(ChainControlMainBoardAct.class).setup().get();
        final ListView stores = board.findViewById(R.id.list_view_2);
        until(() -> stores.getAdapter() != null && stores.getAdapter().getCount() == 2 && SignedInStore.tasksSettled());
        // Before sorting, this store is listed first.
        assertEquals("测试车店", ((TextView) row(stores, 0).findViewById(R.id.company_name_text_2)).getText().toString());
        Finger.tap(board.findViewById(R.id.sort_layout));
        // The sort menu opens as a popup. The entry that sorts by monthly turnover from high to
        // low is chosen by its text.
        assertTrue(MemberCardJobsTest.clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "按月营业额从高到低"));
        until(() -> SignedInStore.tasksSettled() && "第二家车店".equals(((TextView) row(stores, 0).findViewById(R.id.company_name_text_2)).getText().toString()));
        // The top row's total is the 100 taken by the second store.
        assertEquals("100", ((TextView) row(stores, 0).findViewById(R.id.sale_total_text)).getText().toString());
    }

    @Test
    public void cardBillsCountTheDaysOpeningsAndRechargesAndListTheOpenings() throws Exception {
        // The card id from the opening reply lets the recharge go to the same card.
        String cardId = openGoldCard().getJSONObject("memberCardInfo").getString("cardId");
        // A recharge of 200 adds one recharge record, separate from the opening.
        post("/member/rechargeV5_6_0", JSONObject.parseObject("{\"cardId\":\"" + cardId + "\",\"firstCharge\":\"200\",\"payType\":\"1\"}"));
        Activity board = Robolectric.buildActivity(StatisticsMainBoardAct.class).setup().get();
        Finger.tap(board.findViewById(R.id.fragment_statistics_main_member_service));
        final Activity bills = Robolectric.buildActivity(MemberCardBillListAct.class, shadowOf(board).getNextStartedActivity()).setup().get();
        final TextView opened = bills.findViewById(R.id.tv_open_card_tab_label_count);
        // Both tab counts must be 1: one opening and one recharge.
        until(() -> "1".equals(opened.getText().toString()));
        assertEquals("1", ((TextView) bills.findViewById(R.id.tv_recharge_tab_label_count)).getText().toString());
        assertEquals("the four tabs share one row", bills.findViewById(R.id.ll_open_card_tab).getTop(), bills.findViewById(R.id.ll_invalid_tab).getTop());
        final ListView rows = ((PullToRefreshListView) bills.findViewById(R.id.ptlv_list)).getRefreshableView();
        // Waits until the list has at least one data row beyond its headers and footers.
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        // Exactly one data row: the opening, not the recharge.
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        View row = row(rows, 0);
        assertEquals("金卡", ((TextView) row.findViewById(R.id.tv_card_name)).getText().toString());
        assertEquals("开卡", ((TextView) row.findViewById(R.id.tv_record_type)).getText().toString());
        // The row shows the 500 paid when the card was opened.
        assertEquals("¥500", ((TextView) row.findViewById(R.id.tv_receive_price)).getText().toString());
    }
}
