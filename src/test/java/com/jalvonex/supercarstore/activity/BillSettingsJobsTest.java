/*
 * Drives the store's bill-setting screens in Robolectric as a user would, then checks what the
 * screens show or what the backend answers. Each test starts a signed-in store, opens a screen
 * through ActivityNavigator or directly, and taps views with Finger. Screens started by another
 * are built from the intent the starter recorded, and picker results are handed back with
 * receiveResult. Helpers from DispatchJobsTest find rows, follow started screens, post to the
 * backend and wait with until. Most checks wait on isFinishing or SignedInStore.tasksSettled
 * first, because saves and reloads finish only after the tap returns.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.post;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.row;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.rightslide.CommonSelectStateListAct;
import com.jalvonex.supercarstore.activity.bottom2top.EditWorkplaceAct;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Area D: the store's bill settings: business sources, pay types, workstations, plate prefix. */
@RunWith(RobolectricTestRunner.class)
public class BillSettingsJobsTest {
    /**
     * Signed-in session for the running test; set before each test and stopped after it, so every
     * test begins with its own start.
     */
    private SignedInStore store;

    @Before
    public void signIn() throws Exception {
        // Runs before every test, so each test's screens and posts act on a store that is already
        // signed in.
        store = SignedInStore.start();
    }

    @After
    public void stop() {
        // Stops the session started in signIn; without it the next test's start would find this
        // one still running.
        store.stop();
    }

    /** Opens the title's more-menu and taps the entry with the given title. */
    static void menu(Activity screen, View more, String entry) throws Exception {
        // Tapping the more-view shows a popup, and the popup is then found as the application's
        // latest popup window. So this helper works only if no other popup opens between the tap
        // and the lookup.
        Finger.tap(more);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The entry list inside the popup is looked up by its numeric view id, as the popup's
        // content is not reached through R.
        ListView entries = popup.getContentView().findViewById(2131297168);
        row(entries, 0);
        // The entry is matched by its exact title among the list's text views, so a title that
        // differs by a single character finds nothing.
        Finger.tap(DispatchJobsTest.withText(entries, 2131298375, entry));
    }

    @Test
    public void addsABusinessSourceThatTheSourceListShows() throws Exception {
        // The source list is built straight from its class and kept alive, so its own rows can be
        // read again after the edit screen closes.
        Activity sources = Robolectric.buildActivity(BillListSourceTypeAct.class).setup().get();
        // The first child of the title's slot is the more-button that menu taps; its 新增 entry
        // starts the edit screen.
        menu(sources, ((android.view.ViewGroup) sources.findViewById(R.id.fl_slot_first)).getChildAt(0), "新增");
        // The edit screen is built from the exact intent the list started, so any extras the list
        // passes reach it.
        Activity edit = Robolectric.buildActivity(EditSourceTypeAct.class, shadowOf(sources).getNextStartedActivity()).setup().get();
        View save = edit.findViewById(R.id.tv_slot_layout);
        // An empty name is refused with a toast before anything is sent, and the screen stays open
        // for the name to be typed.
        Finger.tap(save);
        assertEquals("请输入来源名称", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.sourcetype_name)).setText("美团");
        Finger.tap(save);
        // The edit screen finishes only once the save has been accepted, so the list is read after
        // the new source exists.
        until(edit::isFinishing);
        final ListView rows = ((PullToRefreshListView) sources.findViewById(R.id.id_stickynavlayout_innerscrollview)).getRefreshableView();
        // The adapter's count can include header and footer views, which sourcesShown subtracts,
        // so more than one entry is waited for before the first row is read.
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        // The newly added source is expected at the top of the list.
        assertEquals("美团", ((TextView) row(rows, 0).findViewById(R.id.tv_title)).getText().toString());
    }

    /** 业务来源 opened with the sources 抖音 and 美团 in force. */
    private Activity sourcesOfDouyinAndMeituan() throws Exception {
        // Both sources are made active through the backend before the screen opens, so its first
        // load lists them; 美团 is added last and is then expected at row 0.
        post("/bill/addSourceType", com.alibaba.fastjson.JSON.parseObject("{\"name\":\"抖音\",\"isActive\":true}"));
        post("/bill/addSourceType", com.alibaba.fastjson.JSON.parseObject("{\"name\":\"美团\",\"isActive\":true}"));
        return Robolectric.buildActivity(BillListSourceTypeAct.class).setup().get();
    }

    /** The business sources the list shows, once it has answered. */
    private static int sourcesShown(ListView rows) {
        // Answers -1 until the list has an adapter, so a wait for any count of 0 or more cannot
        // pass before the first answer. After that it counts item rows only: an adapter count of 4
        // with one header and one footer gives 2.
        return rows.getAdapter() == null ? -1 : rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }

    @Test
    public void aBusinessSourceSwitchedOffIsListedOnlyAmongTheInactiveSources() throws Exception {
        Activity sources = sourcesOfDouyinAndMeituan();
        final ListView rows = ((PullToRefreshListView) sources.findViewById(R.id.id_stickynavlayout_innerscrollview)).getRefreshableView();
        // 美团 leads the list because it was added after 抖音.
        View meituan = row(rows, 0);
        assertEquals("美团", ((TextView) meituan.findViewById(R.id.tv_title)).getText().toString());
        // A long press on the row's root opens a dialog of operations for that source.
        Finger.longPress(meituan.findViewById(R.id.ll_root));
        android.app.Dialog operations = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The 编辑 label is found by its text, and its parent is tapped, as the parent is the part
        // of the entry that takes the tap.
        Finger.tap((View) DispatchJobsTest.withText(operations.getWindow().getDecorView(), R.id.tv_name, "编辑").getParent());
        // Confirming the dialog starts the edit screen, which follow then builds from the list's
        // started intent.
        Finger.tap(operations.findViewById(R.id.tv_confirm));
        Activity edit = DispatchJobsTest.follow(sources, EditSourceTypeAct.class);
        Finger.tap(edit.findViewById(R.id.ll_state)); // 状态 off
        Finger.tap(edit.findViewById(R.id.tv_slot_layout));
        until(edit::isFinishing);
        // The list reloads after the edit closes, and only the source still switched on remains.
        until(() -> sourcesShown(rows) == 1);
        assertEquals("抖音", ((TextView) row(rows, 0).findViewById(R.id.tv_title)).getText().toString());
        // The 未启用业务来源 entry switches the same screen over to inactive sources, so the same rows
        // view is read again and no new screen is followed.
        menu(sources, ((android.view.ViewGroup) sources.findViewById(R.id.fl_slot_first)).getChildAt(0), "未启用业务来源");
        // Both the count and the title are waited for, because the list empties and refills after
        // the switch.
        until(() -> sourcesShown(rows) == 1 && "美团".contentEquals(((TextView) row(rows, 0).findViewById(R.id.tv_title)).getText()));
    }

    @Test
    public void partOfASourcesNameTypedInTheSearchListsThatSourceAlone() throws Exception {
        Activity sources = sourcesOfDouyinAndMeituan();
        final ListView rows = ((PullToRefreshListView) sources.findViewById(R.id.id_stickynavlayout_innerscrollview)).getRefreshableView();
        // Waiting for both sources first makes sure a later drop to one comes from the search and
        // not from an unfinished load.
        until(() -> sourcesShown(rows) == 2);
        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) sources.findViewById(R.id.search_edit)).getEditText().setText("美");
        // 美 matches only 美团; tasksSettled is part of the wait so a late, unfiltered answer cannot
        // refill the list after the check.
        until(() -> sourcesShown(rows) == 1 && SignedInStore.tasksSettled());
        assertEquals("美团", ((TextView) row(rows, 0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void savesTheCommonPlatePrefixUpperCasedAndShowsItNextTime() throws Exception {
        // The screen is opened with the intent ActivityNavigator builds, which navigate captures.
        Activity setting = Robolectric.buildActivity(CarNumberSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openCarNumberSetting)).setup().get();
        until(SignedInStore::tasksSettled); // the saved settings load into the field first
        ((EditText) setting.findViewById(R.id.pre_car_number_input)).setText(" 沪a ");
        // The text button saves the prefix. The reopened screen must show 沪A for the typed " 沪a ",
        // so the value is trimmed and upper-cased before it is stored.
        Finger.tap(setting.findViewById(R.id.text_button));
        until(setting::isFinishing);
        // A second screen built without extras has to read the prefix back from the backend, so
        // the field shows what was saved and not what was typed.
        final Activity again = Robolectric.buildActivity(CarNumberSettingAct.class).setup().get();
        // The field fills only after the saved settings load, so its text is waited for rather
        // than read at once.
        until(() -> "沪A".equals(((EditText) again.findViewById(R.id.pre_car_number_input)).getText().toString()));
    }

    @Test
    public void addsAWorkstationOnlyWithANameAndAType() throws Exception {
        Activity general = Robolectric.buildActivity(GeneralAct.class, DispatchJobsTest.navigate(ActivityNavigator::openGeneral)).setup().get();
        Finger.tap(general.findViewById(R.id.ll_staff)); // 工位, below the fold of 通用
        Activity list = DispatchJobsTest.follow(general, ActiveWorkplaceListAct.class);
        // The list's text view opens the add form; its intent is built into the edit screen below.
        Finger.tap(list.findViewById(R.id.text_view));
        Activity edit = Robolectric.buildActivity(EditWorkplaceAct.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Saving with nothing filled in gives the name toast first; the type is asked for only
        // once a name is present.
        Finger.tap(edit.findViewById(R.id.saveButton));
        assertEquals("请输入工位名称", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.nameInput)).setText("一号工位");
        Finger.tap(edit.findViewById(R.id.saveButton));
        assertEquals("请选择工位类型", ShadowToast.getTextOfLatestToast());
        // The type row starts a picker screen; its intent is caught so the picker's result can be
        // handed back to that same request.
        Finger.tap(edit.findViewById(R.id.typeLayout));
        until(() -> shadowOf(edit).peekNextStartedActivity() != null);
        android.content.Intent pick = shadowOf(edit).getNextStartedActivity();
        // The type picker is built from the caught intent, its first type is ticked and then
        // confirmed.
        Activity types = Robolectric.buildActivity(CommonSelectStateListAct.class, pick).setup().get();
        Finger.tap(row((ListView) types.findViewById(R.id.listView_list), 0).findViewById(R.id.layout_item));
        Finger.tap(types.findViewById(R.id.confirm_button));
        // The picker's result is passed to the form as the activity system would on return, so the
        // form then holds the picked type.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(types).getResultIntent());
        Finger.tap(edit.findViewById(R.id.saveButton));
        until(edit::isFinishing);
        // A fresh list loads the workstations from the backend after the save.
        final Activity shown = Robolectric.buildActivity(ActiveWorkplaceListAct.class).setup().get();
        final android.support.v7.widget.RecyclerView stations = shown.findViewById(R.id.rv_workplaces);
        // More than one item is waited for: the new workstation besides the one the list already
        // holds.
        until(() -> stations.getAdapter() != null && stations.getAdapter().getItemCount() > 1);
        // An adapter count alone does not mean the rows are laid out, and findViewsWithText
        // searches only child views that exist.
        until(() -> stations.getChildCount() > 1); // laid out on the screen
        ArrayList<View> found = new ArrayList<View>();
        stations.findViewsWithText(found, "一号工位", View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view holds the name, so the workstation is listed once and not twice.
        assertEquals(1, found.size());
    }

    @Test
    public void aWorkstationSwitchedOffLeavesTheActiveListAndIsListedAmongTheInactiveOnes() throws Exception {
        // The workstation is made through the backend with type 1, so the test starts from a list
        // that holds it.
        post("/workStation/saveOrUpdate", com.alibaba.fastjson.JSON.parseObject("{\"name\":\"一号工位\",\"type\":\"1\"}"));
        Activity list = Robolectric.buildActivity(ActiveWorkplaceListAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openActiveWorkplaceList)).setup().get();
        final android.support.v7.widget.RecyclerView stations = list.findViewById(R.id.rv_workplaces);
        until(() -> stations.getChildCount() > 1); // 维修工位, 一号工位
        // Child 1 is the workstation added above, after the one listed first.
        Finger.tap(stations.getChildAt(1));
        Activity edit = DispatchJobsTest.follow(list, EditWorkplaceAct.class);
        Finger.tap(edit.findViewById(R.id.activeCheckBox)); // 启用 off
        Finger.tap(edit.findViewById(R.id.saveButton));
        until(edit::isFinishing);
        // Waits until background work has settled and the active list shows no laid-out rows
        // before opening the inactive ones.
        until(() -> SignedInStore.tasksSettled() && stations.getChildCount() == 0);
        // The 未启用工位 entry starts a separate screen for inactive workstations, which follow builds.
        menu(list, ((android.view.ViewGroup) list.findViewById(R.id.fl_slot_first)).getChildAt(0), "未启用工位");
        Activity inactive = DispatchJobsTest.follow(list, UnActiveWorkplaceListAct.class);
        final android.support.v7.widget.RecyclerView off = inactive.findViewById(R.id.rv_workplaces);
        // Child 1 is read, so at least two children must be laid out first.
        until(() -> off.getChildCount() > 1);
        assertEquals("一号工位", ((TextView) off.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void billSettingsAskForCloudCategoriesThenKeepMultipleBillsPerCar() throws Exception {
        final Activity settings = Robolectric.buildActivity(BillSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openBillSetting)).setup().get();
        // The deadline text is filled once the saved settings have reached the screen, so taps
        // made after this act on loaded values.
        until(() -> ((TextView) settings.findViewById(R.id.reverse_settlement_deadline_text)).length() > 0);
        // The cloud-service switch is turned on, and edit_text saves; with no category picked the
        // save is refused with a toast.
        Finger.tap(settings.findViewById(R.id.cloud_setting_service_layout));
        Finger.tap(settings.findViewById(R.id.edit_text));
        assertEquals("请选择云服务所属分类", ShadowToast.getTextOfLatestToast());
        // Tapping the cloud switch again turns it off, so the save no longer needs a category; 多单
        // is then switched on.
        Finger.tap(settings.findViewById(R.id.cloud_setting_service_layout));
        Finger.tap(settings.findViewById(R.id.multi_bill_layout));
        Finger.tap(settings.findViewById(R.id.edit_text));
        until(settings::isFinishing);
        // The backend's setting detail must now hold multiBill true, which shows the save sent the
        // switch's state.
        com.alibaba.fastjson.JSONObject saved = post("/systemSetting/querySettingDetail", new com.alibaba.fastjson.JSONObject());
        assertEquals(Boolean.TRUE, saved.getJSONObject("billSettingModel").getBoolean("multiBill"));
    }

    @Test
    public void theCloudServiceCategoryPickedIsNamedWhenTheSettingsOpenAgain() throws Exception {
        // A service category with one sub-category is made, so the category picker has one row
        // with one sub-row.
        post("/serviceCategory/saveOrUpdate", com.alibaba.fastjson.JSON.parseObject("{\"name\":\"保养\",\"subCategories\":[{\"name\":\"机油\"}]}"));
        final Activity settings = Robolectric.buildActivity(BillSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openBillSetting)).setup().get();
        until(() -> ((TextView) settings.findViewById(R.id.reverse_settlement_deadline_text)).length() > 0);
        Finger.tap(settings.findViewById(R.id.cloud_setting_service_layout)); // 云服务 on
        // The category button starts a picker; its intent is kept to hand the result back to the
        // same request.
        Finger.tap(settings.findViewById(R.id.service_category_button));
        Intent ask = shadowOf(settings).getNextStartedActivity();
        Activity pick = Robolectric.buildActivity(com.jalvonex.supercarstore.activity.rightslide.SelectServiceCategoryAct.class, ask).setup().get();
        // Row 0 of the category list is tapped first, so that the sub-category list below shows
        // its sub-categories.
        Finger.tap(row((ListView) pick.findViewById(R.id.lv_category_list), 0));
        Finger.tap(row((ListView) pick.findViewById(R.id.lv_sub_category_list), 0).findViewById(R.id.layout_sub_category));
        Finger.tap(pick.findViewById(R.id.okBt));
        shadowOf(settings).receiveResult(ask, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        // The picked category and sub-category are shown joined by a hyphen: 保养 and 机油 give 保养-机油.
        assertEquals("保养-机油", ((TextView) settings.findViewById(R.id.service_category_text)).getText().toString());
        Finger.tap(settings.findViewById(R.id.edit_text));
        until(settings::isFinishing);
        // Reopened after saving, the screen must name the category again from what the backend
        // kept.
        final Activity again = Robolectric.buildActivity(BillSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openBillSetting)).setup().get();
        until(() -> ((TextView) again.findViewById(R.id.reverse_settlement_deadline_text)).length() > 0);
        assertEquals("保养-机油", ((TextView) again.findViewById(R.id.service_category_text)).getText().toString());
    }

    @Test
    public void theReverseSettlementDeadlinePickedIsTheOneShown() throws Exception {
        final Activity settings = Robolectric.buildActivity(BillSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openBillSetting)).setup().get();
        final TextView deadline = settings.findViewById(R.id.reverse_settlement_deadline_text);
        until(() -> deadline.length() > 0);
        Finger.tap(settings.findViewById(R.id.reverse_settlement_layout)); // 反结算 on: its deadline shows
        Finger.tap(settings.findViewById(R.id.reverse_settlement_deadline_button));
        Intent ask = shadowOf(settings).getNextStartedActivity();
        Activity pick = Robolectric.buildActivity(com.jalvonex.supercarstore.activity.rightslide.SelectReverseSettlementDateAct.class, ask).setup().get();
        // Row index 1 is the second deadline choice, and its label is checked before it is tapped.
        View second = row((ListView) pick.findViewById(R.id.lv_small_task_list), 1);
        assertEquals("二个月", ((TextView) second.findViewById(R.id.tv_small_task_name)).getText().toString());
        Finger.tap(second.findViewById(R.id.ll_root_layout));
        Finger.tap(pick.findViewById(R.id.btn_confirm));
        shadowOf(settings).receiveResult(ask, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        // The deadline text takes the label of the choice handed back.
        assertEquals("二个月", deadline.getText().toString());
    }

    @Test
    public void addsACheckoutPayTypeThatThePayTypeListShows() throws Exception {
        Activity payTypes = Robolectric.buildActivity(ReceptionChecktypeSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openReceptionChecktypeSetting)).setup().get();
        // The title's right button opens the form for a new pay type.
        Finger.tap(payTypes.findViewById(R.id.titleRight));
        Activity add = Robolectric.buildActivity(AddCustomPayTypeAct.class, shadowOf(payTypes).getNextStartedActivity()).setup().get();
        // The title text acts as the form's save; an empty name is refused with the toast shown.
        Finger.tap(add.findViewById(R.id.tv_title_text));
        assertEquals("结账方式名称未输入", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(2131296733)).setText("挂账");
        Finger.tap(add.findViewById(R.id.tv_title_text));
        // The form finishes only after the save is accepted, so the new pay type exists when the
        // list is rebuilt.
        until(add::isFinishing);
        // A new list screen loads the pay types from the backend.
        Activity shown = Robolectric.buildActivity(ReceptionChecktypeSettingAct.class).setup().get();
        final ListView rows = shown.findViewById(R.id.lv_service_succ);
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        ArrayList<View> found = new ArrayList<View>();
        // Only item rows are visited: with an adapter count of 8, one header and one footer, i
        // runs from 0 to 5.
        for (int i = 0; i + rows.getHeaderViewsCount() + rows.getFooterViewsCount() < rows.getAdapter().getCount(); i++) { // scrolled through as a user would
            row(rows, i).findViewsWithText(found, "挂账", View.FIND_VIEWS_WITH_TEXT);
        }
        // One match means the new pay type is listed once.
        assertEquals(1, found.size());
    }

    @Test
    public void partOfAPayTypesNameTypedInTheSearchListsThatPayTypeAlone() throws Exception {
        // 挂账 is added as active through the backend before the screen opens.
        post("/customPayType/add", com.alibaba.fastjson.JSON.parseObject("{\"name\":\"挂账\",\"isActive\":true}"));
        Activity payTypes = Robolectric.buildActivity(ReceptionChecktypeSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openReceptionChecktypeSetting)).setup().get();
        final ListView rows = payTypes.findViewById(R.id.lv_service_succ);
        // More than one row means the preset pay types and 挂账 have loaded, and settled tasks mean
        // no load is still pending.
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1 && SignedInStore.tasksSettled());
        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) payTypes.findViewById(R.id.et_search)).getEditText().setText("挂");
        // Typing 挂 leaves one row; the wait covers the list emptying and filling again.
        until(() -> rows.getAdapter().getCount() == 1 && SignedInStore.tasksSettled());
        assertEquals("挂账", ((TextView) row(rows, 0).findViewById(R.id.tv_pay_type_name)).getText().toString());
    }

    @Test
    public void aNameNoPayTypeHoldsTypedInTheSearchListsNone() throws Exception {
        Activity payTypes = Robolectric.buildActivity(ReceptionChecktypeSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openReceptionChecktypeSetting)).setup().get();
        final ListView rows = payTypes.findViewById(R.id.lv_service_succ);
        // 现金 heads the list before any search.
        assertEquals("现金", ((TextView) row(rows, 0).findViewById(R.id.tv_pay_type_name)).getText().toString());
        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) payTypes.findViewById(R.id.et_search)).getEditText().setText("月结");
        until(SignedInStore::tasksSettled);
        // With no match, the list view is hidden rather than shown empty.
        assertFalse(rows.isShown());
    }

    @Test
    public void cashTurnedOffInTheEnableSettingsIsTheOneInactivePayTypeAndLeavesTheCheckout() throws Exception {
        Activity payTypes = Robolectric.buildActivity(ReceptionChecktypeSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openReceptionChecktypeSetting)).setup().get();
        // 启用设置 starts the screen that ticks pay types on or off.
        menu(payTypes, ((android.view.ViewGroup) payTypes.findViewById(R.id.fl_slot_first)).getChildAt(0), "启用设置");
        Activity enable = Robolectric.buildActivity(EditCustomPayTypeAct.class, shadowOf(payTypes).getNextStartedActivity()).setup().get();
        // Row 0 of the switch screen is 现金.
        View cash = row((ListView) enable.findViewById(R.id.lv), 0);
        assertEquals("现金", ((TextView) cash.findViewById(R.id.tv_name)).getText().toString());
        Finger.tap(cash.findViewById(R.id.ll_root)); // ticked as switched on: now off
        // Confirming saves the switches and closes the screen, which the next line waits for.
        Finger.tap(enable.findViewById(R.id.btn_confirm));
        until(enable::isFinishing);
        // 未启用结账方式 starts the list of inactive pay types from the same screen's menu.
        menu(payTypes, ((android.view.ViewGroup) payTypes.findViewById(R.id.fl_slot_first)).getChildAt(0), "未启用结账方式");
        Activity inactive = DispatchJobsTest.follow(payTypes, CustomUnActivePayTypeListAct.class);
        final ListView rows = inactive.findViewById(R.id.listview);
        until(() -> rows.getAdapter() != null);
        // Only one pay type is inactive: 现金, the one switched off.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("现金", ((TextView) row(rows, 0).findViewById(R.id.name)).getText().toString());
        // The checkout's list of system pay types no longer names 现金, so a switched-off type
        // leaves the checkout as well.
        assertEquals(false, post("/bill/listCouponAndPayTypeV7_4_0", new com.alibaba.fastjson.JSONObject())
                .getJSONArray("payTypes").toJSONString().contains("现金"));
    }

    @Test
    public void cashSwitchedBackOnFromTheInactivePayTypesLeavesTheirList() throws Exception {
        Activity payTypes = Robolectric.buildActivity(ReceptionChecktypeSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openReceptionChecktypeSetting)).setup().get();
        menu(payTypes, ((android.view.ViewGroup) payTypes.findViewById(R.id.fl_slot_first)).getChildAt(0), "启用设置");
        Activity enable = Robolectric.buildActivity(EditCustomPayTypeAct.class, shadowOf(payTypes).getNextStartedActivity()).setup().get();
        // 现金 is switched off first, so that it can be switched back on from the inactive list.
        Finger.tap(row((ListView) enable.findViewById(R.id.lv), 0).findViewById(R.id.ll_root)); // 现金 off
        Finger.tap(enable.findViewById(R.id.btn_confirm));
        until(enable::isFinishing);
        menu(payTypes, ((android.view.ViewGroup) payTypes.findViewById(R.id.fl_slot_first)).getChildAt(0), "未启用结账方式");
        Activity inactive = DispatchJobsTest.follow(payTypes, CustomUnActivePayTypeListAct.class);
        final ListView rows = inactive.findViewById(R.id.listview);
        assertEquals("现金", ((TextView) row(rows, 0).findViewById(R.id.name)).getText().toString());
        // The menu button is found within the inactive screen's window by MemberCardJobsTest's
        // helper.
        Finger.tap(MemberCardJobsTest.findMenuButton(inactive.getWindow().getDecorView()));
        // clickText reports whether it found and tapped the text, so a missing 启用设置 entry fails
        // here.
        assertTrue(MemberCardJobsTest.clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "启用设置"));
        // The switch screen's intent is kept, so its result can go back to the inactive list that
        // asked for it.
        Intent ask = shadowOf(inactive).getNextStartedActivity();
        Activity again = Robolectric.buildActivity(EditCustomPayTypeAct.class, ask).setup().get();
        Finger.tap(row((ListView) again.findViewById(R.id.lv), 0).findViewById(R.id.ll_root)); // 现金 on
        Finger.tap(again.findViewById(R.id.btn_confirm));
        until(again::isFinishing);
        // Handing the result back lets the inactive list reload after 现金 is switched on again.
        shadowOf(inactive).receiveResult(ask, Activity.RESULT_OK, shadowOf(again).getResultIntent());
        until(SignedInStore::tasksSettled);
        // With no pay type left inactive, the list view is hidden.
        assertFalse("no pay type is left off", rows.isShown());
    }

    @Test
    public void aCustomPayTypeTurnedOffInTheEnableSettingsLeavesTheCheckout() throws Exception {
        // 挂账 is added without isActive, and the first pass expects it in the checkout after one
        // tap.
        post("/customPayType/add", com.alibaba.fastjson.JSON.parseObject("{\"name\":\"挂账\"}"));
        // Each pass opens new screens, so the tick shown comes from what the backend saved on the
        // pass before.
        for (int pass = 0; pass < 2; pass++) { // ticked on, then off
            Activity payTypes = Robolectric.buildActivity(ReceptionChecktypeSettingAct.class,
                    DispatchJobsTest.navigate(ActivityNavigator::openReceptionChecktypeSetting)).setup().get();
            menu(payTypes, ((android.view.ViewGroup) payTypes.findViewById(R.id.fl_slot_first)).getChildAt(0), "启用设置");
            Activity enable = Robolectric.buildActivity(EditCustomPayTypeAct.class, shadowOf(payTypes).getNextStartedActivity()).setup().get();
            View custom = row((ListView) enable.findViewById(R.id.lv), 5); // after the five system pay types
            assertEquals("挂账", ((TextView) custom.findViewById(R.id.tv_name)).getText().toString());
            Finger.tap(custom.findViewById(R.id.ll_root));
            Finger.tap(enable.findViewById(R.id.btn_confirm));
            until(enable::isFinishing);
            // The first pass expects 挂账 among the checkout's custom pay types, the second pass
            // expects it gone.
            assertEquals(pass == 0, post("/bill/listCouponAndPayTypeV7_4_0", new com.alibaba.fastjson.JSONObject())
                    .getJSONArray("customPayTypes").toJSONString().contains("挂账"));
        }
    }

    @Test
    public void batchDeleteRefusesAPayTypeABillWasPaidWithAndDeletesAnUnusedOne() throws Exception {
        post("/customPayType/add", com.alibaba.fastjson.JSON.parseObject("{\"name\":\"挂账\",\"isActive\":true}"));
        // The id is read while 挂账 is the only custom pay type, so item 0 of the list is surely 挂账.
        String used = post("/bill/listCouponAndPayTypeV7_4_0", new com.alibaba.fastjson.JSONObject()).getJSONArray("customPayTypes").getJSONObject(0).getString("customPayTypeId");
        post("/customPayType/add", com.alibaba.fastjson.JSON.parseObject("{\"name\":\"月结\",\"isActive\":true}"));
        // A bill for 洗车 is saved and checked out with that custom pay type and pay type 53, which
        // makes 挂账 a type in use.
        post("/bill/saveAndCheck", com.alibaba.fastjson.JSON.parseObject("{\"car\":{\"carNumber\":\"沪D13579\"},\"billServices\":[{\"name\":\"洗车\",\"serviceItem\":"
                + "{\"name\":\"洗车\"},\"price\":\"50\",\"num\":1}],\"checkInfo\":{\"billCheckDetails\":[{\"price\":\"50\",\"payType\":\"53\",\"customPayTypeId\":\"" + used + "\"}]}}"));
        Activity payTypes = Robolectric.buildActivity(ReceptionChecktypeSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openReceptionChecktypeSetting)).setup().get();
        // 批量删除 opens the same pay-type screen class, here ticking pay types to delete.
        menu(payTypes, ((android.view.ViewGroup) payTypes.findViewById(R.id.fl_slot_first)).getChildAt(0), "批量删除");
        final Activity delete = DispatchJobsTest.follow(payTypes, EditCustomPayTypeAct.class);
        ListView rows = delete.findViewById(R.id.lv);
        assertEquals("挂账", ((TextView) row(rows, 6).findViewById(R.id.tv_name)).getText().toString()); // after the five system pay types and 月结
        Finger.tap(row(rows, 6).findViewById(R.id.ll_root));
        Finger.tap(delete.findViewById(R.id.btn_confirm));
        // The refusal names the used pay type; tasks settling too means no answer is still on its
        // way.
        until(() -> "结账方式“挂账”已被使用，不能删除".equals(ShadowToast.getTextOfLatestToast()) && SignedInStore.tasksSettled());
        // A refused delete leaves the screen open with its ticks.
        assertEquals(false, delete.isFinishing());
        Finger.tap(row(rows, 6).findViewById(R.id.ll_root)); // 挂账 unticked, 月结 ticked
        // Row 5 is 月结, which no bill used.
        Finger.tap(row(rows, 5).findViewById(R.id.ll_root));
        Finger.tap(delete.findViewById(R.id.btn_confirm));
        until(delete::isFinishing);
        // Rebuilt from the delete screen's own intent, a new screen lists what the backend still
        // holds.
        ListView left = Robolectric.buildActivity(EditCustomPayTypeAct.class, delete.getIntent()).setup().get().findViewById(R.id.lv);
        // 挂账 moves up to row 5 now that 月结 is deleted.
        assertEquals("挂账", ((TextView) row(left, 5).findViewById(R.id.tv_name)).getText().toString());
        // Six rows: the five system pay types and 挂账.
        assertEquals(6, left.getAdapter().getCount());
    }

    @Test
    public void thePayTypeListFillsTheScreenDownToItsBottom() throws Exception {
        Activity payTypes = Robolectric.buildActivity(ReceptionChecktypeSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openReceptionChecktypeSetting)).setup().get();
        final ListView rows = payTypes.findViewById(R.id.lv_service_succ);
        // Exactly five rows: the system pay types, with no custom pay type added.
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 5 && SignedInStore.tasksSettled());
        // Lets main-looper work posted with a delay of up to 300 ms run, so layout is final before
        // positions are measured.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        int[] at = new int[2];
        rows.getLocationInWindow(at);
        // The list's top in the window plus its height must equal the window's height, for example
        // a top at 200 and a height of 1720 in a window 1920 tall.
        assertEquals("the list reaches the bottom of the screen", payTypes.getWindow().getDecorView().getHeight(), at[1] + rows.getHeight());
        View third = rows.getChildAt(2); // 现金, 微信, then 会员卡, shown whole without scrolling
        assertEquals("会员卡", ((TextView) third.findViewById(R.id.tv_pay_type_name)).getText().toString());
        // The third row's bottom lies inside the list's height, so it is shown whole.
        assertTrue(third.getBottom() <= rows.getHeight());
    }

    @Test
    public void theCommonPlatePrefixStaysOnceAPrintOptionIsSwitchedOn() throws Exception {
        Activity setting = Robolectric.buildActivity(CarNumberSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openCarNumberSetting)).setup().get();
        // The saved settings are waited for first, so the typed prefix is not replaced by a load
        // that arrives later.
        until(SignedInStore::tasksSettled);
        ((EditText) setting.findViewById(R.id.pre_car_number_input)).setText("粤A");
        Finger.tap(setting.findViewById(R.id.text_button));
        until(setting::isFinishing);
        Activity printing = Robolectric.buildActivity(PrinterSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openPrinterSetting)).setup().get();
        until(SignedInStore::tasksSettled);
        // The print switch is saved through the same setting detail that holds the plate prefix.
        Finger.tap(printing.findViewById(R.id.printBillLayout)); // 打印结算单 on
        // The backend is polled until the print switch reads true, so the reopen happens only
        // after that save.
        until(() -> post("/systemSetting/querySettingDetail", new JSONObject()).getJSONObject("receptionSettingModel").getBooleanValue("isNeedPrintBill"));

        final Activity again = Robolectric.buildActivity(CarNumberSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openCarNumberSetting)).setup().get();
        until(SignedInStore::tasksSettled);
        // Saving the print option must leave the prefix saved earlier unchanged.
        assertEquals("粤A", ((EditText) again.findViewById(R.id.pre_car_number_input)).getText().toString());
    }
}
