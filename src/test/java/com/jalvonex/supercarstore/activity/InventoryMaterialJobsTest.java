package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.navigate;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.openBill;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.post;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Area I: material bills of repair bills, picking and returning material, store-room returns and settings. */
@RunWith(RobolectricTestRunner.class)
public class InventoryMaterialJobsTest {
    private SignedInStore store;
    private JSONObject goods;

    /** A store with one goods (机滤) in its catalogue and one store room. */
    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
        post("/storeRoom/add", JSON.parseObject("{\"storeRoomName\":\"主仓库\",\"isActive\":true}"));
        goods = JSON.parseObject("{\"goodsName\":\"机滤\",\"price\":\"30\",\"isActive\":true}");
        goods = post("/goods/addV5_0_0", goods);
    }

    @After
    public void stop() {
        store.stop();
    }

    /** A material bill of 2 机滤 for a new repair bill of the car, as the bill's material editor saves it. */
    private JSONObject materialBill(String carNumber) {
        JSONObject line = new JSONObject();
        line.put("goodsId", goods.getString("goodsId"));
        line.put("num", 2);
        JSONObject bill = new JSONObject();
        bill.put("billId", openBill(carNumber, "换机油").getString("billId"));
        bill.put("materialGoods", new JSONArray(Collections.<Object>singletonList(line)));
        return post("/material/addV7_1_0", bill);
    }

    @Test
    public void theWaitPickingListCountsAndShowsTheCarOfABillWithMaterialToPick() throws Exception {
        materialBill("沪A12345");
        InventoryWaitPickingMaterialAct list = Robolectric.buildActivity(InventoryWaitPickingMaterialAct.class,
                navigate(a -> ActivityNavigator.openInventoryWaitPickingMaterial(a, 0))).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount());
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("沪A12345", ((TextView) row.findViewById(R.id.tv_car_number)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_waitPickNum)).getText().toString());
        assertEquals("待领工单（1）", ((TextView) list.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void theWaitingToPurchaseListShowsTheMaterialOfABillThatTheStockCannotCover() throws Exception {
        materialBill("沪A12345");
        InventoryListWaitPurchaseBillAct list = Robolectric.buildActivity(InventoryListWaitPurchaseBillAct.class,
                navigate(a -> ActivityNavigator.openInventoryListWaitPurchaseBill(a, 0, true, null))).setup().get();
        com.jalvonex.supercarstore.fragment.PurchaseTabFragment tabs = null;
        for (android.support.v4.app.Fragment f : list.getSupportFragmentManager().getFragments()) {
            tabs = f instanceof com.jalvonex.supercarstore.fragment.PurchaseTabFragment ? (com.jalvonex.supercarstore.fragment.PurchaseTabFragment) f : tabs;
        }
        final com.jalvonex.supercarstore.fragment.WaitPurchaseBillFragment byCar = tabs.carFragment;
        until(() -> byCar.getView() != null);
        ListView rows = ((PullToRefreshListView) byCar.getView().findViewById(R.id.list)).getRefreshableView();
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount());
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("沪A12345", ((TextView) row.findViewById(R.id.text_carlicense_first)).getText().toString());
        assertEquals("机滤", ((TextView) row.findViewById(R.id.text_name)).getText().toString());
        assertEquals("×2", ((TextView) row.findViewById(R.id.text_num)).getText().toString());
        assertEquals("0", ((TextView) row.findViewById(R.id.text_store_num)).getText().toString());
    }

    @Test
    public void goodsAddedOnTheMaterialEditorOfABillShowOnItsMaterialBill() throws Exception {
        BillDetailResult bill = JSON.parseObject(openBill("沪A12345", "换机油").toJSONString(), BillDetailResult.class);
        InventoryMaterialListAct materials = Robolectric.buildActivity(InventoryMaterialListAct.class,
                navigate(a -> ActivityNavigator.openInventoryMaterialList(a, bill, null, true))).setup().get();
        withText(materials.getWindow().getDecorView(), R.id.tv_title, "编辑").performClick();
        until(() -> shadowOf(materials).peekNextStartedActivity() != null);
        EditInventoryMaterialAct edit = Robolectric.buildActivity(EditInventoryMaterialAct.class,
                shadowOf(materials).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.left_btn).performClick();
        until(() -> shadowOf(edit).peekNextStartedActivity() != null);
        InventoryCommonSelectGoodsListAct pick = Robolectric.buildActivity(InventoryCommonSelectGoodsListAct.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        ListView rows = ((PullToRefreshListView) pick.findViewById(R.id.lv_goods)).getRefreshableView();
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount());
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.iv_add).performClick();
        withText(pick.getWindow().getDecorView(), R.id.tv, "完成(1)").performClick();
        edit.findViewById(R.id.right_btn).performClick();
        until(edit::isFinishing);

        ListView lines = materials.findViewById(R.id.lst_material_goods);
        until(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 1);
        assertEquals("机滤", ((TextView) lines.getAdapter().getView(0, null, lines).findViewById(R.id.tv_goods_name)).getText().toString());
        JSONObject query = new JSONObject();
        query.put("billId", bill.billId);
        assertEquals(1, post("/material/queryDetailV7_1_0", query).getJSONArray("materialGoods").size());
    }

    @Test
    public void theQuickInAndOutScreenShowsItsTitle() throws Exception {
        InventoryAddQuickPickingBillAct quick = Robolectric.buildActivity(InventoryAddQuickPickingBillAct.class).setup().get();
        assertEquals("随进随出", ((TextView) quick.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void theDefaultStoreRoomAndOverstockPeriodSavedInBaseSettingsShowWhenTheyReopen() throws Exception {
        InventoryBaseSettingAct settings = Robolectric.buildActivity(InventoryBaseSettingAct.class,
                navigate(ActivityNavigator::openInventoryBaseSetting)).setup().get();
        settings.findViewById(R.id.layout_default_store_room).performClick();
        SelectInventoryRoomsListAct rooms = Robolectric.buildActivity(SelectInventoryRoomsListAct.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView list = rooms.findViewById(R.id.list_view);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.store_layout).performClick();
        ((EditText) settings.findViewById(R.id.overstock_period_input)).setText("45");
        withText(settings.getWindow().getDecorView(), R.id.btn_ok, "保存").performClick();
        until(settings::isFinishing);

        InventoryBaseSettingAct again = Robolectric.buildActivity(InventoryBaseSettingAct.class,
                navigate(ActivityNavigator::openInventoryBaseSetting)).setup().get();
        TextView room = again.findViewById(R.id.store_room_name);
        until(() -> "主仓库".equals(room.getText().toString()));
        assertEquals("45", ((EditText) again.findViewById(R.id.overstock_period_input)).getText().toString());
    }

    @Test
    public void autoDeductionIsSwitchedOnByTappingItsRowInBaseSettings() throws Exception {
        InventoryBaseSettingAct settings = Robolectric.buildActivity(InventoryBaseSettingAct.class,
                navigate(ActivityNavigator::openInventoryBaseSetting)).setup().get();
        settings.findViewById(R.id.layout_default_store_room).performClick();
        SelectInventoryRoomsListAct rooms = Robolectric.buildActivity(SelectInventoryRoomsListAct.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView list = rooms.findViewById(R.id.list_view);
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.store_layout).performClick();
        Finger.tap(settings.findViewById(R.id.header)); // the 自动扣减 row
        withText(settings.getWindow().getDecorView(), R.id.btn_ok, "保存").performClick();
        until(settings::isFinishing);
        assertTrue(post("/systemSetting/querySettingDetail", new JSONObject())
                .getJSONObject("inventorySettingModel").getBooleanValue("isAutoDeduction"));
    }
}
