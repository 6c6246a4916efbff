package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.post;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.rightslide.CommonSelectStateListAct;
import com.jalvonex.supercarstore.activity.bottom2top.EditWorkplaceAct;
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
    private SignedInStore store;

    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
    }

    @After
    public void stop() {
        store.stop();
    }

    /** Opens the title's more-menu and taps the entry with the given title. */
    static void menu(Activity screen, View more, String entry) {
        more.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView entries = popup.getContentView().findViewById(2131297168);
        shadowOf(entries).populateItems();
        for (int i = 0; i < entries.getChildCount(); i++) {
            TextView title = entries.getChildAt(i).findViewById(2131298375);
            if (entry.contentEquals(title.getText())) {
                title.performClick();
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    @Test
    public void addsABusinessSourceThatTheSourceListShows() throws Exception {
        Activity sources = Robolectric.buildActivity(BillListSourceTypeAct.class).setup().get();
        menu(sources, ((android.view.ViewGroup) sources.findViewById(R.id.fl_slot_first)).getChildAt(0), "新增");
        Activity edit = Robolectric.buildActivity(EditSourceTypeAct.class, shadowOf(sources).getNextStartedActivity()).setup().get();
        View save = edit.findViewById(R.id.tv_slot_layout);
        save.performClick();
        assertEquals("请输入来源名称", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.sourcetype_name)).setText("美团");
        save.performClick();
        until(edit::isFinishing);
        final ListView rows = ((PullToRefreshListView) sources.findViewById(R.id.id_stickynavlayout_innerscrollview)).getRefreshableView();
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        shadowOf(rows).populateItems();
        assertEquals("美团", ((TextView) rows.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void savesTheCommonPlatePrefixUpperCasedAndShowsItNextTime() throws Exception {
        Activity setting = Robolectric.buildActivity(CarNumberSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openCarNumberSetting)).setup().get();
        ((EditText) setting.findViewById(R.id.pre_car_number_input)).setText(" 沪a ");
        ((View) setting.findViewById(R.id.text_button).getParent()).performClick();
        until(setting::isFinishing);
        final Activity again = Robolectric.buildActivity(CarNumberSettingAct.class).setup().get();
        until(() -> "沪A".equals(((EditText) again.findViewById(R.id.pre_car_number_input)).getText().toString()));
    }

    @Test
    public void addsAWorkstationOnlyWithANameAndAType() throws Exception {
        Activity list = Robolectric.buildActivity(ActiveWorkplaceListAct.class).setup().get();
        list.findViewById(R.id.text_view).performClick();
        Activity edit = Robolectric.buildActivity(EditWorkplaceAct.class, shadowOf(list).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.saveButton).performClick();
        assertEquals("请输入工位名称", ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.nameInput)).setText("一号工位");
        edit.findViewById(R.id.saveButton).performClick();
        assertEquals("请选择工位类型", ShadowToast.getTextOfLatestToast());
        edit.findViewById(R.id.typeLayout).performClick();
        until(() -> shadowOf(edit).peekNextStartedActivity() != null);
        android.content.Intent pick = shadowOf(edit).getNextStartedActivity();
        Activity types = Robolectric.buildActivity(CommonSelectStateListAct.class, pick).setup().get();
        ListView rows = types.findViewById(R.id.listView_list);
        shadowOf(rows).populateItems();
        rows.getChildAt(0).findViewById(R.id.layout_item).performClick();
        types.findViewById(R.id.confirm_button).performClick();
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(types).getResultIntent());
        edit.findViewById(R.id.saveButton).performClick();
        until(edit::isFinishing);
        final Activity shown = Robolectric.buildActivity(ActiveWorkplaceListAct.class).setup().get();
        final android.support.v7.widget.RecyclerView stations = shown.findViewById(R.id.rv_workplaces);
        until(() -> stations.getAdapter() != null && stations.getAdapter().getItemCount() > 1);
        stations.measure(0, 0);
        stations.layout(0, 0, 480, 800);
        ArrayList<View> found = new ArrayList<View>();
        stations.findViewsWithText(found, "一号工位", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }

    @Test
    public void billSettingsAskForCloudCategoriesThenKeepMultipleBillsPerCar() throws Exception {
        final Activity settings = Robolectric.buildActivity(BillSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openBillSetting)).setup().get();
        until(() -> ((TextView) settings.findViewById(R.id.reverse_settlement_deadline_text)).length() > 0);
        settings.findViewById(R.id.cloud_setting_service_layout).performClick();
        settings.findViewById(R.id.edit_text).performClick();
        assertEquals("请选择云服务所属分类", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.cloud_setting_service_layout).performClick();
        settings.findViewById(R.id.multi_bill_layout).performClick();
        settings.findViewById(R.id.edit_text).performClick();
        until(settings::isFinishing);
        com.alibaba.fastjson.JSONObject saved = post("/systemSetting/querySettingDetail", new com.alibaba.fastjson.JSONObject());
        assertEquals(Boolean.TRUE, saved.getJSONObject("billSettingModel").getBoolean("multiBill"));
    }

    @Test
    public void theReverseSettlementDeadlinePickedIsTheOneShown() throws Exception {
        final Activity settings = Robolectric.buildActivity(BillSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openBillSetting)).setup().get();
        final TextView deadline = settings.findViewById(R.id.reverse_settlement_deadline_text);
        until(() -> deadline.length() > 0);
        settings.findViewById(R.id.reverse_settlement_deadline_button).performClick();
        Intent ask = shadowOf(settings).getNextStartedActivity();
        Activity pick = Robolectric.buildActivity(com.jalvonex.supercarstore.activity.rightslide.SelectReverseSettlementDateAct.class, ask).setup().get();
        final ListView rows = pick.findViewById(R.id.lv_small_task_list);
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        shadowOf(rows).populateItems();
        View second = rows.getChildAt(1);
        assertEquals("二个月", ((TextView) second.findViewById(R.id.tv_small_task_name)).getText().toString());
        second.findViewById(R.id.ll_root_layout).performClick();
        pick.findViewById(R.id.btn_confirm).performClick();
        shadowOf(settings).receiveResult(ask, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals("二个月", deadline.getText().toString());
    }

    @Test
    public void addsACheckoutPayTypeThatThePayTypeListShows() throws Exception {
        Activity payTypes = Robolectric.buildActivity(ReceptionChecktypeSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openReceptionChecktypeSetting)).setup().get();
        payTypes.findViewById(R.id.titleRight).performClick();
        Activity add = Robolectric.buildActivity(AddCustomPayTypeAct.class, shadowOf(payTypes).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.tv_title_text).performClick();
        assertEquals("结账方式名称未输入", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(2131296733)).setText("挂账");
        add.findViewById(R.id.tv_title_text).performClick();
        until(add::isFinishing);
        Activity shown = Robolectric.buildActivity(ReceptionChecktypeSettingAct.class).setup().get();
        final ListView rows = shown.findViewById(R.id.lv_service_succ);
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        shadowOf(rows).populateItems();
        ArrayList<View> found = new ArrayList<View>();
        rows.findViewsWithText(found, "挂账", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }
}
