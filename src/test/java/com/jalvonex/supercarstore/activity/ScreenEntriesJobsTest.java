/*
 * Robolectric tests that each open one screen through ActivityNavigator, tap an entry on it and
 * follow the screen that entry starts, then check that screen and, where it saves, the backend
 * state through post. Two tests share a setup: a main store room, an oil filter with 2 in stock at
 * price 20, a repair bill, and a material bill of 2 of that filter. Both then pick the two filters
 * with pickBothFromTheMainRoom. Results from child pickers reach the parent screen through
 * receiveResult with the intent that requested them. Each test gets a fresh signed-in store, which
 * is stopped afterwards.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.follow;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.navigate;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.openBill;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.post;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.withText;
import static com.jalvonex.supercarstore.activity.WorkbenchTileScreensTest.row;
import static com.jalvonex.supercarstore.activity.WorkbenchTileScreensTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.activity.rightslide.SelectListPickingRecordAct;
import com.jalvonex.supercarstore.activity.rightslide.SelectUserListAct;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Screens reached from an entry of another screen: 退料 from a picked row of the material bill, 领料
 * from the 材料单 tile of a repair bill, 新增
 * on the employee list, 编辑 on the store information, the personal-info list of the settings and
 * 历史单据 of the car-wash bill.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenEntriesJobsTest {
    /**
     * Set fresh in signIn and stopped in stop; addMainRoom, addOilFilter and user come from it.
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

    @Test
    public void materialPickedForABillIsReturnedFromItsPickedRowIntoTheStoreRoomPickedByTheReturnerPicked() throws Exception {
        // A second employee, so the returner can be changed away from the signed-in user 张三.
        post("/accountUser/add", JSON.parseObject("{\"phone\":\"13900000031\",\"realName\":\"李四\"}"));
        String room = store.addMainRoom().storeRoomId;
        String goods = store.addOilFilter(null).goodsId;
        // 2 机滤 taken into 主仓库, and a repair bill's material bill of 2 机滤 as its material editor saves it
        post("/inventoryIn/add", JSON.parseObject("{\"purchaseBillGoods\":[{\"goodsId\":\"" + goods + "\",\"storeRoomId\":\"" + room + "\",\"num\":2,\"price\":\"20\"}]}"));
        // openBill's answer carries the new bill's billId, which the material bill and later
        // queries use.
        String billId = openBill("沪A12345", "换机油").getString("billId");
        post("/material/addV7_1_0", JSON.parseObject("{\"billId\":\"" + billId + "\",\"materialGoods\":[{\"goodsId\":\"" + goods + "\",\"num\":2}]}"));

        // 待领工单: the bill's material, its row ticked, 领料 with both taken from 主仓库
        InventoryWaitPickingMaterialAct waiting = Robolectric.buildActivity(InventoryWaitPickingMaterialAct.class,
                navigate(a -> ActivityNavigator.openInventoryWaitPickingMaterial(a, 0))).setup().get();
        // Tapping the first waiting bill's row opens that bill's material list.
        Finger.tap(row(((PullToRefreshListView) waiting.findViewById(R.id.list)).getRefreshableView(), 0).findViewById(R.id.ll_root));
        InventoryMaterialListAct materials = follow(waiting, InventoryMaterialListAct.class);
        ListView lines = pickBothFromTheMainRoom(materials);

        // the picked row opens 退料: 李四 returns 1 to 主仓库, picked as a user picks them
        Finger.tap(row(lines, 0).findViewById(R.id.ll_root));
        ReturnMaterialAct back = follow(materials, ReturnMaterialAct.class);
        // The return form lists the picked goods and starts with the signed-in user as returner.
        assertEquals("机滤", ((TextView) row(back.findViewById(R.id.material_list), 0).findViewById(R.id.item_good_name)).getText().toString());
        assertEquals("张三", ((TextView) back.findViewById(R.id.return_drawer)).getText().toString());
        Finger.tap(back.findViewById(R.id.employee_picker_layout));
        // The picker's request is kept so its result can be delivered to the return form below.
        Intent pick = shadowOf(back).peekNextStartedActivity();
        SelectUserListAct users = follow(back, SelectUserListAct.class);
        ListView people = ((PullToRefreshListView) users.findViewById(R.id.list_view)).getRefreshableView();
        row(people, 0);
        // Only rows that are currently laid out are scanned; every row whose name reads 李四 is
        // tapped. If none is laid out, nothing is tapped and the returner check below fails.
        for (int i = 0; i < people.getChildCount(); i++) {
            TextView name = people.getChildAt(i).findViewById(R.id.name_text);
            if (name != null && "李四".equals(name.getText().toString())) {
                Finger.tap(people.getChildAt(i).findViewById(R.id.root));
            }
        }
        Finger.tap(users.findViewById(R.id.confirm_button));
        // Without this hand delivery the return form would never learn the picked employee.
        shadowOf(back).receiveResult(pick, shadowOf(users).getResultCode(), shadowOf(users).getResultIntent());
        assertEquals("李四", ((TextView) back.findViewById(R.id.return_drawer)).getText().toString());
        Finger.tap(back.findViewById(R.id.record_picker_layout));
        SelectListPickingRecordAct records = follow(back, SelectListPickingRecordAct.class);
        View record = row(records.findViewById(R.id.listView), 0);
        // The picking record shows the room with the picked count, written with a space before a
        // half-width parenthesis.
        assertEquals("主仓库 (2)", ((TextView) record.findViewById(R.id.text_name)).getText().toString());
        Finger.tap(record.findViewById(R.id.select_image));
        Finger.tap(records.findViewById(R.id.confirm_button));
        // The return form writes the chosen room with the return count and no space, so the exact
        // text differs from the record row.
        assertEquals("主仓库(1)", ((TextView) back.findViewById(R.id.select_library)).getText().toString());
        ((EditText) back.findViewById(R.id.et_return_reason)).setText("多领了一个");
        Finger.tap(back.findViewById(R.id.bt_submit));
        until(back::isFinishing);

        // Stock after the return: 2 taken in, 2 picked, 1 returned gives 2 − 2 + 1 = 1.
        assertEquals(1f, post("/inventory/listGoodsInventory", JSON.parseObject("{\"start\":0,\"max\":10}")).getJSONArray("rows").getJSONObject(0).getFloatValue("inventoryNum"), 0f);
        // Picked count on the material bill: 2 picked minus 1 returned gives 1.
        assertEquals(1f, post("/material/queryDetailV7_1_0", JSON.parseObject("{\"billId\":\"" + billId + "\"}"))
                .getJSONArray("materialGoods").getJSONObject(0).getFloatValue("pickedNum"), 0f);
    }

    /** On a material bill of 2 机滤: its row ticked, 领料 with both taken from 主仓库 as suggested, until the row shows 已领料. */
    private static ListView pickBothFromTheMainRoom(InventoryMaterialListAct materials) throws Exception {
        ListView lines = materials.findViewById(R.id.lst_material_goods);
        Finger.tap(row(lines, 0).findViewById(R.id.tv_goods_name)); // the row's goods name: the row takes the tap
        // The pick button counts the ticked quantity in full-width parentheses, here 2.
        Finger.tap(shown(materials, R.id.btn_pick, "领料（2）"));
        InventoryAddPickingBillAct picking = follow(materials, InventoryAddPickingBillAct.class);
        shown(picking, R.id.locationText, "主仓库（2）"); // suggested from the stock
        Finger.tap(picking.findViewById(R.id.confirmButton));
        // The confirm button raises a dialog, and only its confirm_yes submits the picking.
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        until(picking::isFinishing);
        // The helper returns only after the row's state reads 已领料, so callers can query the
        // backend right away.
        until(() -> "已领料".equals(((TextView) row(lines, 0).findViewById(R.id.tv_state)).getText().toString()));
        return lines;
    }

    @Test
    public void theMaterialTileOfARepairBillOpensItsMaterialBillAndPicksIt() throws Exception {
        String room = store.addMainRoom().storeRoomId;
        String goods = store.addOilFilter(null).goodsId;
        post("/inventoryIn/add", JSON.parseObject("{\"purchaseBillGoods\":[{\"goodsId\":\"" + goods + "\",\"storeRoomId\":\"" + room + "\",\"num\":2,\"price\":\"20\"}]}"));
        String billId = openBill("沪A12345", "换机油").getString("billId");
        post("/material/addV7_1_0", JSON.parseObject("{\"billId\":\"" + billId + "\",\"materialGoods\":[{\"goodsId\":\"" + goods + "\",\"num\":2}]}"));
        BillDetailResult bill = JSON.parseObject(post("/bill/detailV7_1_0", JSON.parseObject("{\"billId\":\"" + billId + "\"}")).toJSONString(), BillDetailResult.class);

        // the bill: its dispatch card counts the material to pick, its 材料单 tile opens the material bill
        ReceptionRecordDetailAct2 hub = Robolectric.buildActivity(ReceptionRecordDetailAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetail(a, bill, false, false, false))).setup().get();
        // The dispatch card reads 0 picked and 2 to pick before anything is taken.
        shown(hub, R.id.tv_widget_reception_status_detail2, "已领：0  待领：2");
        GridView tiles = hub.findViewById(R.id.gv_reception_bill_first_menu);
        // The tiles can be found by text only after the adapter is set, children exist and no
        // layout is pending.
        until(() -> tiles.getAdapter() != null && tiles.getAdapter().getCount() > 0 && tiles.getChildCount() > 0 && !tiles.isLayoutRequested());
        Finger.tap(withText(tiles, R.id.tv_reception_grid_title, "材料单"));
        pickBothFromTheMainRoom(follow(hub, InventoryMaterialListAct.class));

        // Both filters are now picked: pickedNum is 2.
        assertEquals(2f, post("/material/queryDetailV7_1_0", JSON.parseObject("{\"billId\":\"" + billId + "\"}"))
                .getJSONArray("materialGoods").getJSONObject(0).getFloatValue("pickedNum"), 0f);
        // The stock is empty afterwards: 2 taken in minus 2 picked gives 0.
        assertEquals(0f, post("/inventory/listGoodsInventory", JSON.parseObject("{\"start\":0,\"max\":10}")).getJSONArray("rows").getJSONObject(0).getFloatValue("inventoryNum"), 0f);
    }

    @Test
    public void addOnTheEmployeeListOpensTheNewEmployeeForm() throws Exception {
        // The 新增 action in the title bar is found by its text.
        ChainEmployeeAct employees = Robolectric.buildActivity(ChainEmployeeAct.class, navigate(ActivityNavigator::openChainEmployee)).setup().get();
        Finger.tap(withText(employees.getWindow().getDecorView(), R.id.confirmInTitle, "新增"));
        AddChainEmployeeAct add = follow(employees, AddChainEmployeeAct.class);
        assertEquals("新增员工", ((TextView) add.findViewById(R.id.tv_name)).getText().toString());
        ((EditText) add.findViewById(R.id.et_phone)).setText("13900000011");
        Finger.tap(add.findViewById(R.id.btn_next));
        View password = add.findViewById(R.id.layout_step_two);
        // After a phone number and 下一步, the form's second step becomes visible.
        until(() -> password.getVisibility() == View.VISIBLE);
    }

    @Test
    public void editOnTheStoreInformationSavesTheStoreAndShowsItAgain() throws Exception {
        CompanyInfoDetailAct info = Robolectric.buildActivity(CompanyInfoDetailAct.class, navigate(ActivityNavigator::openCompanyInfoDetail)).setup().get();
        Finger.tap(withText(info.getWindow().getDecorView(), R.id.confirmInTitle, "编辑"));
        EditCompanyInfoAct edit = follow(info, EditCompanyInfoAct.class);
        EditText name = edit.findViewById(R.id.et_name);
        // Typing waits until the form has been filled with the current company name.
        until(() -> store.user.curCompany.companyName.equals(name.getText().toString()));
        until(() -> ((android.support.v7.widget.RecyclerView) edit.findViewById(R.id.rv_company_pictures)).getAdapter() != null); // save needs the picture types
        ((EditText) edit.findViewById(R.id.et_short_name)).setText("测试店");
        ((EditText) edit.findViewById(R.id.et_telephone)).setText("02188886666");
        ((EditText) edit.findViewById(R.id.et_address)).setText("上海市长宁路1号");
        // The tap goes to the parent of the 保存 text, not to the text view itself.
        Finger.tap((View) withText(edit.getWindow().getDecorView(), R.id.tv_click_text, "保存").getParent());
        until(edit::isFinishing);
        // Once the editor finishes, the store information screen shows the new short name.
        shown(info, R.id.txt_company_short_name, "测试店");
    }

    @Test
    public void thePersonalInfoListOfTheSettingsShowsTheUsersNameAndMaskedPhone() throws Exception {
        SettingAct settings = Robolectric.buildActivity(SettingAct.class, navigate(ActivityNavigator::openSetting)).setup().get();
        Finger.tap(settings.findViewById(R.id.layout_bind_account));
        CollectedPersonalInfoListAct info = follow(settings, CollectedPersonalInfoListAct.class);
        shown(info, R.id.tv_name, "张三");
        // The phone is masked by keeping the first three and last four digits; for example
        // 13800138000 becomes 138****8000.
        assertEquals("138****8000", ((TextView) info.findViewById(R.id.tv_phone)).getText().toString());
    }

    @Test
    public void theCarWashBillsHistoryOpensTheReceptionBillsByState() throws Exception {
        // A car-wash bill opened first, so the history has one bill in service.
        openBill("沪B54321", "洗车");
        CarWashReceptionCreateAct wash = Robolectric.buildActivity(CarWashReceptionCreateAct.class,
                navigate(a -> ActivityNavigator.openCarWashReceptionCreate(a, null, ""))).setup().get();
        until(SignedInStore::tasksSettled); // the screen's loads have answered before the tap
        Finger.tap(wash.findViewById(R.id.historyLayout));
        ReceptionCarRecordAct2 bills = follow(wash, ReceptionCarRecordAct2.class);
        // The history opens on the reception bills with a count per state; the one bill shows as
        // 服务中（1）.
        shown(bills, R.id.serviceLabel, "服务中（1）");
    }
}
