/*
 * Drives the inventory material screens under Robolectric against a store signed in afresh for
 * each test, checking what each screen shows and, in some tests, what the server then returns.
 * Each test seeds data by posting to server paths, usually through materialBill, which needs the
 * goods saved in signIn. It then opens a screen either from an intent built by ActivityNavigator
 * or by tapping through from the inventory home with pending. Screens that a tap starts are picked
 * up with follow or built from the shadow's next started intent. filter hands a result back to the
 * screen that asked for it, listed turns the 已领 list into one comparable string, and slide lets a
 * view pager finish its animation.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.navigate;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.openBill;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.post;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.withText;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.follow;
import static com.jalvonex.supercarstore.activity.MemberCardJobsTest.clickText;
import static com.jalvonex.supercarstore.activity.MemberCardJobsTest.laidOut;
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
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.rightslide.FilterSelectPickedMaterialListAct;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;
import com.jalvonex.supercarstore.view.ClearEditText;
import com.jalvonex.supercarstore.view.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Area I: material bills of repair bills, picking and returning material, store-room returns and settings. */
@RunWith(RobolectricTestRunner.class)
public class InventoryMaterialJobsTest {
    /**
     * Started in signIn and stopped in stop, so each test gets its own store; tests read its
     * addMainRoom result and its user.
     */
    private SignedInStore store;
    /**
     * Holds the server's answer for the saved goods, not the request, so goodsId can be read from
     * it by materialBill and by the stock posts in the tests.
     */
    private JSONObject goods;

    /** A store with one goods (机滤) in its catalogue and one store room. */
    @Before
    public void signIn() throws Exception {
        // The store is started before any of the posts below seed it.
        store = SignedInStore.start();
        // The answer is not kept; the tests that need a room id take it from store.addMainRoom
        // instead.
        post("/storeRoom/add", JSON.parseObject("{\"storeRoomName\":\"主仓库\",\"isActive\":true}"));
        goods = JSON.parseObject("{\"goodsName\":\"机滤\",\"price\":\"30\",\"alarmNum\":\"\",\"isActive\":true}"); // 预警 left empty
        // Replaced by the post's answer because the request object has no goodsId, and every later
        // line that names the goods reads it from here.
        goods = post("/goods/addV5_0_0", goods);
    }

    @After
    public void stop() {
        // Runs after every test, including failed ones, so one test's store is never left running
        // into the next.
        store.stop();
    }

    /** A material bill of 2 机滤 for a new repair bill of the car, as the bill's material editor saves it. */
    private JSONObject materialBill(String carNumber) {
        // One line of the goods saved in signIn, taken twice; tests that check a count of 2 on a
        // list rely on this number.
        JSONObject line = new JSONObject();
        line.put("goodsId", goods.getString("goodsId"));
        line.put("num", 2);
        JSONObject bill = new JSONObject();
        // openBill opens a new repair bill on each call, so two calls give two separate bills even
        // for the same plate.
        bill.put("billId", openBill(carNumber, "换机油").getString("billId"));
        // The element type is widened to Object so the singleton list fits JSONArray's
        // List<Object> constructor.
        bill.put("materialGoods", new JSONArray(Collections.<Object>singletonList(line)));
        // The answer's billId, materialBillId and first materialGoods entry are read later by
        // tests that post picking bills or edit the lines.
        return post("/material/addV7_1_0", bill);
    }

    @Test
    public void theWaitPickingListCountsAndShowsTheCarOfABillWithMaterialToPick() throws Exception {
        materialBill("沪A12345");
        // navigate turns the ActivityNavigator call into an intent, and setup takes the activity
        // through create, start and resume before any view is read.
        InventoryWaitPickingMaterialAct list = Robolectric.buildActivity(InventoryWaitPickingMaterialAct.class,
                navigate(a -> ActivityNavigator.openInventoryWaitPickingMaterial(a, 0))).setup().get();
        // The PullToRefreshListView wraps the real ListView, and the rows and adapter come from
        // that inner list.
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
        View row = laidOut(rows, 0);
        assertEquals("沪A12345", ((TextView) row.findViewById(R.id.tv_car_number)).getText().toString());
        // The 2 still to pick matches the num of 2 that materialBill saved, since nothing has been
        // picked yet.
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_waitPickNum)).getText().toString());
        // The header counts bills, not goods, so one bill gives 1 even though it holds two items
        // to pick.
        assertEquals("待领工单（1）", ((TextView) list.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void theWaitPickingSearchListsTheBillsOfThePlateTypedInPart() throws Exception {
        materialBill("沪A11111");
        materialBill("沪A22222");
        InventoryWaitPickingMaterialAct list = Robolectric.buildActivity(InventoryWaitPickingMaterialAct.class,
                navigate(a -> ActivityNavigator.openInventoryWaitPickingMaterial(a, 0))).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list)).getRefreshableView();
        // Row 1 is laid out first, so the list holds both bills before the search text is set and
        // the narrowing can be seen.
        laidOut(rows, 1);
        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) list.findViewById(R.id.search_edit)).getEditText().setText("a111");
        // The text typed is lowercase and only part of 沪A11111, yet the test expects that plate
        // alone in row 0.
        until(() -> rows.isShown() && "沪A11111".contentEquals(((TextView) laidOut(rows, 0).findViewById(R.id.tv_car_number)).getText()));
        // The adapter count includes the list's header and footer views, so they are subtracted to
        // count only bill rows; 2 bills narrowed to 1 gives 1.
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
    }

    @Test
    public void aBillWithPartOfItsMaterialPickedStaysPendingOnTheInventoryHomeWithWhatIsLeft() throws Exception {
        // This room, not the one added in signIn, receives the stock, so the picking form can find
        // two units to suggest.
        String room = store.addMainRoom().storeRoomId;
        // Two 机滤 come into stock at 20 each, which is exactly what the bill below needs.
        post("/inventoryIn/add", JSON.parseObject("{\"purchaseBillGoods\":[{\"goodsId\":\"" + goods.getString("goodsId") + "\",\"storeRoomId\":\"" + room + "\",\"num\":2,\"price\":\"20\"}]}"));
        materialBill("沪A12345");

        // 库存管理 › 待领料 › the bill › its row ticked, 领料 with 1 of the 2 taken
        InventoryWaitPickingMaterialAct waiting = pending();
        // Tapping the row's root opens the bill's material list, and follow returns the activity
        // that tap started.
        Finger.tap(laidOut(((PullToRefreshListView) waiting.findViewById(R.id.list)).getRefreshableView(), 0).findViewById(R.id.ll_root));
        InventoryMaterialListAct materials = follow(waiting, InventoryMaterialListAct.class);
        // The only material line is ticked, and the pick button's text is then expected to read
        // 领料（2）.
        Finger.tap(laidOut(materials.findViewById(R.id.lst_material_goods), 0).findViewById(R.id.ll_root));
        Finger.tap(shown(materials, R.id.btn_pick, "领料（2）"));
        InventoryAddPickingBillAct picking = follow(materials, InventoryAddPickingBillAct.class);
        shown(picking, R.id.locationText, "主仓库（2）"); // suggested, one taken off
        // ll_op on the first line opens the screen for choosing which stock the goods leave from.
        Finger.tap(laidOut(picking.findViewById(R.id.listView), 0).findViewById(R.id.ll_op));
        com.jalvonex.supercarstore.activity.rightslide.SelectInventoryOutLocationAct where =
                follow(picking, com.jalvonex.supercarstore.activity.rightslide.SelectInventoryOutLocationAct.class);
        // A single tap on minus lowers the suggested 2 to 1, the partial pick this test needs.
        Finger.tap(laidOut(where.findViewById(R.id.listView), 0).findViewById(R.id.minusImageView));
        Finger.tap(where.findViewById(R.id.confirmButton));
        Finger.tap(picking.findViewById(R.id.confirmButton));
        // The picking form asks for confirmation in a dialog, and the pick is only sent once
        // confirm_yes is tapped.
        Finger.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        until(picking::isFinishing);

        // pending reopens the list from the inventory home, and it only gets there once the 待领料
        // tile still counts 1, so the half-picked bill must still be waiting.
        View left = laidOut(((PullToRefreshListView) pending().findViewById(R.id.list)).getRefreshableView(), 0);
        // Both numbers are joined into one string so a single assertion shows them together.
        assertEquals("picked 1, 1 to pick", "1 1", ((TextView) left.findViewById(R.id.tv_pickedNum)).getText() + " "
                + ((TextView) left.findViewById(R.id.tv_waitPickNum)).getText());
    }

    /** 5 机滤 to pick from two batches of 2: a batch ticked again while 3 are left takes its 2 in stock, not 3. */
    @Test
    public void aBatchTickedForMoreThanItHoldsTakesOnlyItsStock() throws Exception {
        // Each of the two posts below creates its own batch of 2, so 4 are in stock in total
        // against the 5 needed.
        String room = store.addMainRoom().storeRoomId;
        for (int i = 0; i < 2; i++) {
            post("/inventoryIn/add", JSON.parseObject("{\"purchaseBillGoods\":[{\"goodsId\":\"" + goods.getString("goodsId") + "\",\"storeRoomId\":\"" + room + "\",\"num\":2,\"price\":\"20\"}]}"));
        }
        JSONObject line = new JSONObject();
        line.put("goodsId", goods.getString("goodsId"));
        // Five units are asked for, one more than the 4 in stock, so the pick can never be covered
        // in full.
        line.put("num", 5);
        // Written out in place rather than through materialBill, which always asks for 2.
        post("/material/addV7_1_0", new JSONObject().fluentPut("billId", openBill("沪A12345", "换机油").getString("billId"))
                .fluentPut("materialGoods", new JSONArray(Collections.<Object>singletonList(line))));

        InventoryWaitPickingMaterialAct waiting = pending();
        Finger.tap(laidOut(((PullToRefreshListView) waiting.findViewById(R.id.list)).getRefreshableView(), 0).findViewById(R.id.ll_root));
        InventoryMaterialListAct materials = follow(waiting, InventoryMaterialListAct.class);
        Finger.tap(laidOut(materials.findViewById(R.id.lst_material_goods), 0).findViewById(R.id.ll_root));
        // The button should now read 5, the count of the line.
        Finger.tap(shown(materials, R.id.btn_pick, "领料（5）"));
        InventoryAddPickingBillAct picking = follow(materials, InventoryAddPickingBillAct.class);
        Finger.tap(laidOut(picking.findViewById(R.id.listView), 0).findViewById(R.id.ll_op));
        com.jalvonex.supercarstore.activity.rightslide.SelectInventoryOutLocationAct where =
                follow(picking, com.jalvonex.supercarstore.activity.rightslide.SelectInventoryOutLocationAct.class);
        // Row 0 and row 1 are the two batches of 2 brought in above.
        ListView batches = where.findViewById(R.id.listView);
        // The number of minus taps needed is not known ahead of time, so minus is tapped on the
        // second batch until its count row hides.
        while (laidOut(batches, 1).findViewById(R.id.numberLayout).isShown()) { // the second batch untaken
            Finger.tap(laidOut(batches, 1).findViewById(R.id.minusImageView));
        }
        // Worked example: 5 needed, the first batch gives 2 and leaves 3, so re-ticking the second
        // batch should give its full stock of 2 instead of 3.
        Finger.tap(laidOut(batches, 1).findViewById(R.id.addImg));

        // pos_text_Num3 holds the count taken from the second batch.
        assertEquals("2", ((TextView) laidOut(batches, 1).findViewById(R.id.pos_text_Num3)).getText().toString());
    }

    @Test
    public void thePickingFormOpensWithWhatIsLeftToPickSuggestedFromTheStock() throws Exception {
        // Three units are put in stock, one more than the bill needs, so the suggestion is limited
        // by what the bill needs and not by the stock.
        String room = store.addMainRoom().storeRoomId;
        post("/inventoryIn/add", JSON.parseObject("{\"purchaseBillGoods\":[{\"goodsId\":\"" + goods.getString("goodsId") + "\",\"storeRoomId\":\"" + room + "\",\"num\":3,\"price\":\"20\"}]}"));
        materialBill("沪A12345");

        // 库存管理 › 待领料 › the bill › its row ticked, 领料 with nothing chosen yet
        InventoryWaitPickingMaterialAct waiting = pending();
        Finger.tap(laidOut(((PullToRefreshListView) waiting.findViewById(R.id.list)).getRefreshableView(), 0).findViewById(R.id.ll_root));
        InventoryMaterialListAct materials = follow(waiting, InventoryMaterialListAct.class);
        Finger.tap(laidOut(materials.findViewById(R.id.lst_material_goods), 0).findViewById(R.id.ll_root));
        Finger.tap(shown(materials, R.id.btn_pick, "领料（2）"));
        InventoryAddPickingBillAct picking = follow(materials, InventoryAddPickingBillAct.class);
        // shown waits for 主仓库 to be suggested with 2, the bill's count, even though 3 are in
        // stock.
        shown(picking, R.id.locationText, "主仓库（2）");
        // The total counts units across all lines: one line of 2 gives 共2件.
        assertEquals("共2件", ((TextView) picking.findViewById(R.id.totalText)).getText().toString());
    }

    /**
     * Two bills with 机滤 picked (2 of 沪A11111's, then picked up; 1 of 沪A22222's 2): 待领料 › 已领工单 lists both, its header
     * summing them; 筛选 › 状态 已提车 › 确定 lists 沪A11111 alone, then 筛选 › 重置, 沪A22222 typed › 确定 lists it alone.
     */
    @Test
    public void thePickedBillsFilterNarrowsTheListToTheBillsOfTheStateOrPlatePicked() throws Exception {
        // Four units in stock are enough for the 2 + 1 picked below.
        String room = store.addMainRoom().storeRoomId;
        post("/inventoryIn/add", JSON.parseObject("{\"purchaseBillGoods\":[{\"goodsId\":\"" + goods.getString("goodsId") + "\",\"storeRoomId\":\"" + room + "\",\"num\":4,\"price\":\"20\"}]}"));
        JSONObject gone = materialBill("沪A11111");
        JSONObject open = materialBill("沪A22222");
        // The check m == gone compares references, which works because the array holds these same
        // two answer objects: 2 units are picked for gone and 1 for open, 3 in all at 20 each,
        // which gives ¥60.00.
        for (JSONObject m : new JSONObject[] {gone, open}) {
            post("/inventoryOut/add", JSON.parseObject("{\"materialBillId\":\"" + m.getString("materialBillId") + "\",\"pickingBillGoods\":[{\"goodsId\":\""
                    + goods.getString("goodsId") + "\",\"storeRoomId\":\"" + room + "\",\"num\":" + (m == gone ? 2 : 1) + ",\"price\":\"20\",\"materialGoodsId\":\""
                    + m.getJSONArray("materialGoods").getJSONObject(0).getString("materialGoodsId") + "\"}]}"));
        }
        // Checking out gone's bill with one payment of 120 moves it to the 已结算 state shown on its
        // row, while open's bill stays 进行中.
        post("/bill/checkV6_3_0", JSON.parseObject("{\"billId\":\"" + gone.getString("billId") + "\",\"billCheckDetails\":[{\"price\":\"120\",\"payType\":\"0\"}]}"));

        InventoryWaitPickingMaterialAct waiting = pending();
        // withText finds the 已领工单 button among the useCouponButton views by its text.
        Finger.tap(withText(waiting.getWindow().getDecorView(), R.id.useCouponButton, "已领工单"));
        InventoryPickedMaterialAct picked = follow(waiting, InventoryPickedMaterialAct.class);
        ListView rows = ((PullToRefreshListView) picked.findViewById(R.id.lv_purchase_bill)).getRefreshableView();
        // Both bills are listed, the open one first, and the header adds up 2 + 1 = 3 units and 3
        // × 20 = ¥60.00.
        assertEquals("沪A22222 进行中 沪A11111 已结算 | 已领总数：3 成本总额：¥60.00", listed(picked, rows, 2));

        // ll_state opens a popup, and 已提车 is chosen in it; clickText returns whether it found that
        // text, so the assertion fails if the option is missing.
        filter(picked, f -> assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "已提车")), R.id.ll_state);
        // Only 沪A11111 is left, giving 2 units and 2 × 20 = ¥40.00.
        assertEquals("沪A11111 已结算 | 已领总数：2 成本总额：¥40.00", listed(picked, rows, 1));

        // Reset is tapped first so the state chosen before is cleared, and then the plate is typed
        // into the filter's car number field.
        filter(picked, f -> ((ClearEditText) f.findViewById(R.id.et_carnumber)).getEditText().setText("沪A22222"), R.id.btn_reset);
        // Only 沪A22222 is left, giving 1 unit and 1 × 20 = ¥20.00.
        assertEquals("沪A22222 进行中 | 已领总数：1 成本总额：¥20.00", listed(picked, rows, 1));
    }

    @Test
    public void aPlateTypedIntoThePickedBillsSearchAfterTheFilterWasUsedListsOnlyItsBills() throws Exception {
        String room = store.addMainRoom().storeRoomId;
        post("/inventoryIn/add", JSON.parseObject("{\"purchaseBillGoods\":[{\"goodsId\":\"" + goods.getString("goodsId") + "\",\"storeRoomId\":\"" + room + "\",\"num\":4,\"price\":\"20\"}]}"));
        JSONObject gone = materialBill("沪A11111");
        JSONObject open = materialBill("沪A22222");
        for (JSONObject m : new JSONObject[] {gone, open}) {
            post("/inventoryOut/add", JSON.parseObject("{\"materialBillId\":\"" + m.getString("materialBillId") + "\",\"pickingBillGoods\":[{\"goodsId\":\""
                    + goods.getString("goodsId") + "\",\"storeRoomId\":\"" + room + "\",\"num\":" + (m == gone ? 2 : 1) + ",\"price\":\"20\",\"materialGoodsId\":\""
                    + m.getJSONArray("materialGoods").getJSONObject(0).getString("materialGoodsId") + "\"}]}"));
        }
        post("/bill/checkV6_3_0", JSON.parseObject("{\"billId\":\"" + gone.getString("billId") + "\",\"billCheckDetails\":[{\"price\":\"120\",\"payType\":\"0\"}]}"));

        InventoryWaitPickingMaterialAct waiting = pending();
        Finger.tap(withText(waiting.getWindow().getDecorView(), R.id.useCouponButton, "已领工单"));
        InventoryPickedMaterialAct picked = follow(waiting, InventoryPickedMaterialAct.class);
        ListView rows = ((PullToRefreshListView) picked.findViewById(R.id.lv_purchase_bill)).getRefreshableView();
        // The filter is opened, reset and confirmed with nothing else chosen, so the list has been
        // reloaded through the filter once before the search is typed.
        filter(picked, f -> { }, R.id.btn_reset);
        // After the reset, both bills and the full totals are back.
        assertEquals("沪A22222 进行中 沪A11111 已结算 | 已领总数：3 成本总额：¥60.00", listed(picked, rows, 2));

        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) picked.findViewById(R.id.et_search)).getEditText().setText("A111");
        // The search text, a part of 沪A11111, is set just above; waiting for the store's tasks to
        // settle lets that search finish before the list is read.
        until(SignedInStore::tasksSettled);
        // The totals follow the search as well: 2 units at 20 give ¥40.00.
        assertEquals("沪A11111 已结算 | 已领总数：2 成本总额：¥40.00", listed(picked, rows, 1));
    }

    /** 筛选 on the 已领 list: the view tapped, then what is done there, then 确定, its answer handed back as Android does. */
    private static void filter(InventoryPickedMaterialAct picked, java.util.function.Consumer<Activity> then, int tapped) throws Exception {
        // Tapping ll_filter starts the filter screen, and its intent is read just below.
        Finger.tap(picked.findViewById(R.id.ll_filter));
        // The intent is only peeked, not taken, so follow below can still use it, and it is kept
        // to match the result to this request later.
        Intent ask = shadowOf(picked).peekNextStartedActivity();
        FilterSelectPickedMaterialListAct filter = follow(picked, FilterSelectPickedMaterialListAct.class);
        // The view given as tapped is tapped before then runs, so a reset happens before any plate
        // is typed.
        Finger.tap(filter.findViewById(tapped));
        then.accept(filter);
        Finger.tap(filter.findViewById(R.id.btn_confirm));
        // Confirm has to finish the filter screen; otherwise there would be no result to hand
        // back.
        assertTrue(filter.isFinishing());
        // Robolectric does not pass a result between separately built activities, so receiveResult
        // gives the filter's result code and intent to picked, matched to the request made with
        // ask.
        shadowOf(picked).receiveResult(ask, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        until(SignedInStore::tasksSettled); // the list has reloaded
    }

    /** Once the list holds that many rows: their plates and bill states as laid out, and the header's totals. */
    private static String listed(Activity picked, ListView rows, int count) throws Exception {
        // Waits for exactly count data rows, with header and footer views left out, so a reload
        // still running is not read halfway.
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == count);
        // Each row adds its plate, a space, its state and a space, so two rows give "沪A22222 进行中
        // 沪A11111 已结算 ".
        String plates = "";
        for (int i = 0; i < count; i++) {
            View row = laidOut(rows, i);
            plates += ((TextView) row.findViewById(R.id.tv_car_number)).getText() + " " + ((TextView) row.findViewById(R.id.tv_state_option)).getText() + " ";
        }
        // "| " separates the rows from the header's picked amount and cost total, which are read
        // from the activity and not from the list.
        return plates + "| " + ((TextView) picked.findViewById(R.id.tv_picked_amount)).getText() + " "
                + ((TextView) picked.findViewById(R.id.tv_cost_total)).getText();
    }

    /** 库存管理's 待领料 tile, once it counts 1 bill, opens the 待领工单 list. */
    private static InventoryWaitPickingMaterialAct pending() throws Exception {
        // The 库存管理 tile of the workbench opens the inventory home.
        InventoryMainAct home = WorkbenchTileScreensTest.tile("库存管理", InventoryMainAct.class);
        GridView grid = home.findViewById(R.id.gv_important);
        // The badge is the parent of the 待领料 title; the wait lasts until that badge both reads 1
        // and is shown, so the count has loaded.
        until(() -> {
            View badge = (View) withText(grid, R.id.ffans_title, "待领料").getParent();
            return "1".contentEquals(((TextView) badge.findViewById(R.id.tv_clew)).getText()) && badge.findViewById(R.id.ll_clew).isShown();
        });
        // The title is searched for again rather than reusing the badge found inside the lambda,
        // which only exists inside that check.
        View tile = withText(grid, R.id.ffans_title, "待领料");
        // Climbs from the title up to the grid's own child, the whole cell, so that the tap lands
        // on the grid item rather than on its text.
        while (tile.getParent() != grid) {
            tile = (View) tile.getParent();
        }
        Finger.tap(tile);
        return follow(home, InventoryWaitPickingMaterialAct.class);
    }

    @Test
    public void theWaitingToPurchaseListShowsTheMaterialOfABillThatTheStockCannotCover() throws Exception {
        materialBill("沪A12345");
        InventoryListWaitPurchaseBillAct list = Robolectric.buildActivity(InventoryListWaitPurchaseBillAct.class,
                navigate(a -> ActivityNavigator.openInventoryListWaitPurchaseBill(a, 0, true, null))).setup().get();
        // Keeps the last PurchaseTabFragment among the manager's fragments, and stays null if
        // there is none.
        com.jalvonex.supercarstore.fragment.PurchaseTabFragment tabs = null;
        for (android.support.v4.app.Fragment f : list.getSupportFragmentManager().getFragments()) {
            tabs = f instanceof com.jalvonex.supercarstore.fragment.PurchaseTabFragment ? (com.jalvonex.supercarstore.fragment.PurchaseTabFragment) f : tabs;
        }
        // The by-car tab's fragment is read from the field of the tab fragment.
        final com.jalvonex.supercarstore.fragment.WaitPurchaseBillFragment byCar = tabs.carFragment;
        // The fragment's view exists only after it is created, so the list is looked up once the
        // view appears.
        until(() -> byCar.getView() != null);
        ListView rows = ((PullToRefreshListView) byCar.getView().findViewById(R.id.list)).getRefreshableView();
        View row = laidOut(rows, 0);
        assertEquals("沪A12345", ((TextView) row.findViewById(R.id.text_carlicense_first)).getText().toString());
        assertEquals("机滤", ((TextView) row.findViewById(R.id.text_name)).getText().toString());
        assertEquals("×2", ((TextView) row.findViewById(R.id.text_num)).getText().toString());
        // 0 in stock, since this test brings no goods into stock, which is why the bill's material
        // waits to be bought.
        assertEquals("0", ((TextView) row.findViewById(R.id.text_store_num)).getText().toString());
        assertEquals("no placeholder unit", "", ((TextView) row.findViewById(R.id.text_goods_unit)).getText().toString());
    }

    @Test
    public void aMaterialTickedOnTheWaitingToPurchaseListIsNoLongerBoughtOnceTheNextPageLoads() throws Exception {
        // Eleven bills are opened, with plates 沪A10000 through 沪A10010, so the list needs a second
        // page load to show them all.
        for (int i = 0; i < 11; i++) {
            materialBill("沪A" + (10000 + i));
        }
        InventoryListWaitPurchaseBillAct list = Robolectric.buildActivity(InventoryListWaitPurchaseBillAct.class,
                navigate(a -> ActivityNavigator.openInventoryListWaitPurchaseBill(a, 0, true, null))).setup().get();
        com.jalvonex.supercarstore.fragment.PurchaseTabFragment tabs = null;
        for (android.support.v4.app.Fragment f : list.getSupportFragmentManager().getFragments()) {
            tabs = f instanceof com.jalvonex.supercarstore.fragment.PurchaseTabFragment ? (com.jalvonex.supercarstore.fragment.PurchaseTabFragment) f : tabs;
        }
        final com.jalvonex.supercarstore.fragment.WaitPurchaseBillFragment byCar = tabs.carFragment;
        until(() -> byCar.getView() != null);
        PullToRefreshListView pull = byCar.getView().findViewById(R.id.list);
        ListView rows = pull.getRefreshableView();
        // Ticking the first row's material makes the purchase button count 1.
        Finger.tap(laidOut(rows, 0).findViewById(R.id.image_checkbox_stuff)); // the material ticked
        assertEquals("采购（1）", ((TextView) list.findViewById(R.id.btn_purchase)).getText().toString());

        // Row 9, the tenth, is laid out before scrolling starts.
        laidOut(rows, 9);
        // Each half-height scroll is followed by idling the main looper, so the list lays out
        // again before canScrollList is asked once more.
        while (rows.canScrollList(1)) { // scrolled to the first page's end
            rows.scrollListBy(rows.getHeight() / 2);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // The position of the list in the window is needed because the touch events below are sent
        // in window coordinates.
        int[] at = new int[2];
        pull.getLocationInWindow(at);
        // The finger starts at 90% of the list's height and goes up in ten steps of y / 10; for
        // example, with the list at the top of the window and 400 high, y is 360 and each step is
        // 36, ending at 0.
        float x = at[0] + pull.getWidth() / 2f, y = at[1] + pull.getHeight() * 0.9f, up = y / 10;
        // The same down time is used for every event, so all of them form one gesture.
        long t = android.os.SystemClock.uptimeMillis(); // a finger pulls the list's end up
        // i = 0 is the down, 1 to 10 are moves and 11 is the up; Math.min holds the up at the last
        // move's point, and the events are 10 ms apart.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 11 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            // Sent to the root view, so the events reach the list through normal touch dispatch,
            // the way a real finger would.
            pull.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, action, x, y - Math.min(i, 10) * up, 0));
        }
        // The wait lasts until all 11 bills are listed, which means the second page has loaded.
        until(() -> SignedInStore.tasksSettled() && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 11);
        // The button loses its count once the next page loads, so the tick made on the first page
        // is no longer counted.
        assertEquals("采购", ((TextView) list.findViewById(R.id.btn_purchase)).getText().toString());
    }

    @Test
    public void goodsAddedOnTheMaterialEditorOfABillShowOnItsMaterialBill() throws Exception {
        // The bill's JSON is turned into the BillDetailResult model that the navigator expects.
        BillDetailResult bill = JSON.parseObject(openBill("沪A12345", "换机油").toJSONString(), BillDetailResult.class);
        InventoryMaterialListAct materials = Robolectric.buildActivity(InventoryMaterialListAct.class,
                navigate(a -> ActivityNavigator.openInventoryMaterialList(a, bill, null, true))).setup().get();
        Finger.tap(withText(materials.getWindow().getDecorView(), R.id.tv_title, "编辑"));
        // The editor starts from a tap, so the test waits for its intent, and
        // getNextStartedActivity then takes it off the queue.
        until(() -> shadowOf(materials).peekNextStartedActivity() != null);
        EditInventoryMaterialAct edit = Robolectric.buildActivity(EditInventoryMaterialAct.class,
                shadowOf(materials).getNextStartedActivity()).setup().get();
        // left_btn opens the goods picker, which is built from the editor's next started intent in
        // the same way.
        Finger.tap(edit.findViewById(R.id.left_btn));
        until(() -> shadowOf(edit).peekNextStartedActivity() != null);
        InventoryCommonSelectGoodsListAct pick = Robolectric.buildActivity(InventoryCommonSelectGoodsListAct.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        ListView rows = ((PullToRefreshListView) pick.findViewById(R.id.lv_goods)).getRefreshableView();
        // iv_add adds one 机滤, the only goods in the catalogue, so 完成 then reads 完成(1).
        Finger.tap(laidOut(rows, 0).findViewById(R.id.iv_add));
        Finger.tap(withText(pick.getWindow().getDecorView(), R.id.tv, "完成(1)"));
        // right_btn saves the editor, and the test then waits for it to finish.
        Finger.tap(edit.findViewById(R.id.right_btn));
        until(edit::isFinishing);

        ListView lines = materials.findViewById(R.id.lst_material_goods);
        // The material list reloads after the editor closes, so it is read once it holds one line.
        until(() -> lines.getAdapter() != null && lines.getAdapter().getCount() == 1);
        assertEquals("机滤", ((TextView) laidOut(lines, 0).findViewById(R.id.tv_goods_name)).getText().toString());
        JSONObject query = new JSONObject();
        query.put("billId", bill.billId);
        // The server's own detail for the bill must hold the line too, not just the screen.
        assertEquals(1, post("/material/queryDetailV7_1_0", query).getJSONArray("materialGoods").size());
    }

    @Test
    public void theMaterialEditorChangesTheCountOfItsSecondLineAndDeletesItsFirst() throws Exception {
        // A second goods, so the bill below can hold two lines.
        JSONObject oil = post("/goods/addV5_0_0", JSON.parseObject("{\"goodsName\":\"机油\",\"price\":\"80\",\"isActive\":true}"));
        JSONObject bill = openBill("沪A12345", "换机油");
        post("/material/addV7_1_0", JSON.parseObject("{\"billId\":\"" + bill.getString("billId") + "\",\"materialGoods\":[{\"goodsId\":\""
                + goods.getString("goodsId") + "\",\"num\":2},{\"goodsId\":\"" + oil.getString("goodsId") + "\",\"num\":1}]}"));
        InventoryMaterialListAct materials = Robolectric.buildActivity(InventoryMaterialListAct.class, navigate(a -> ActivityNavigator.openInventoryMaterialList(a,
                JSON.parseObject(bill.toJSONString(), BillDetailResult.class), null, true))).setup().get();
        Finger.tap(withText(materials.getWindow().getDecorView(), R.id.tv_title, "编辑"));
        EditInventoryMaterialAct edit = follow(materials, EditInventoryMaterialAct.class);
        ListView lines = edit.findViewById(R.id.listview);
        Finger.tap(laidOut(lines, 1).findViewById(R.id.edit));
        // The edit button opens a dialog for the count, and the latest dialog is that one.
        android.app.Dialog count = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) count.findViewById(R.id.et_num)).setText("5");
        // The count of 5 is set in et_num just above, and it is applied only when tv_confirm is
        // tapped.
        Finger.tap(count.findViewById(R.id.tv_confirm));
        // Row 0 is still 机滤 here, so that is the line deleted.
        Finger.tap(laidOut(lines, 0).findViewById(R.id.delete));
        Finger.tap(edit.findViewById(R.id.right_btn));
        until(edit::isFinishing);

        ListView shown = materials.findViewById(R.id.lst_material_goods);
        until(() -> shown.getAdapter() != null && shown.getAdapter().getCount() == 1);
        View row = laidOut(shown, 0);
        // Only 机油 remains, now with the count of 5 set in the dialog.
        assertEquals("机油 ×5", ((TextView) row.findViewById(R.id.tv_goods_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_num)).getText());
    }

    @Test
    public void theQuickInAndOutScreenShowsItsTitle() throws Exception {
        // The activity is built with no intent, so only its title is checked.
        InventoryAddQuickPickingBillAct quick = Robolectric.buildActivity(InventoryAddQuickPickingBillAct.class).setup().get();
        assertEquals("随进随出", ((TextView) quick.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void theDefaultStoreRoomAndOverstockPeriodSavedInBaseSettingsShowWhenTheyReopen() throws Exception {
        InventoryBaseSettingAct settings = Robolectric.buildActivity(InventoryBaseSettingAct.class,
                navigate(ActivityNavigator::openInventoryBaseSetting)).setup().get();
        Finger.tap(settings.findViewById(R.id.layout_default_store_room));
        // The room picker is built from the intent that tapping the default-room row started.
        SelectInventoryRoomsListAct rooms = Robolectric.buildActivity(SelectInventoryRoomsListAct.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView list = rooms.findViewById(R.id.list_view);
        // The first room is 主仓库, the only room added, by signIn.
        Finger.tap(laidOut(list, 0).findViewById(R.id.store_layout));
        ((EditText) settings.findViewById(R.id.overstock_period_input)).setText("45");
        // 保存 is found by its text among the btn_ok views.
        Finger.tap(withText(settings.getWindow().getDecorView(), R.id.btn_ok, "保存"));
        until(settings::isFinishing);

        // A fresh activity, so both values shown can only come from what was saved.
        InventoryBaseSettingAct again = Robolectric.buildActivity(InventoryBaseSettingAct.class,
                navigate(ActivityNavigator::openInventoryBaseSetting)).setup().get();
        TextView room = again.findViewById(R.id.store_room_name);
        // The room name is filled in after opening, so the test waits for it, while the period is
        // read at once.
        until(() -> "主仓库".equals(room.getText().toString()));
        assertEquals("45", ((EditText) again.findViewById(R.id.overstock_period_input)).getText().toString());
    }

    @Test
    public void autoDeductionIsSwitchedOnByTappingItsRowInBaseSettings() throws Exception {
        InventoryBaseSettingAct settings = Robolectric.buildActivity(InventoryBaseSettingAct.class,
                navigate(ActivityNavigator::openInventoryBaseSetting)).setup().get();
        // A default room is chosen first, in the same way as in the test above, before the
        // automatic deduction row is tapped.
        Finger.tap(settings.findViewById(R.id.layout_default_store_room));
        SelectInventoryRoomsListAct rooms = Robolectric.buildActivity(SelectInventoryRoomsListAct.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView list = rooms.findViewById(R.id.list_view);
        Finger.tap(laidOut(list, 0).findViewById(R.id.store_layout));
        TextView status = settings.findViewById(R.id.status); // a new store's settings read all off
        // The status text is set after the room is chosen, so the test waits for it.
        until(() -> "需手动领料，不允许负库存出库".equals(status.getText().toString()));
        Finger.tap(settings.findViewById(R.id.header)); // the 自动扣减 row
        // The tap changes the text at once, so no wait is needed before the assertion.
        assertEquals("已开启自动扣减，但不允许负库存出库，材料无库存时，接车单将无法结账", status.getText().toString());
        Finger.tap(withText(settings.getWindow().getDecorView(), R.id.btn_ok, "保存"));
        until(settings::isFinishing);
        // The saved setting is read back from the server to show that the switch was stored and
        // not only shown.
        assertTrue(post("/systemSetting/querySettingDetail", new JSONObject())
                .getJSONObject("inventorySettingModel").getBooleanValue("isAutoDeduction"));
    }

    @Test
    public void theOperationLogOfAMaterialBillShowsWhoSavedItAndItsGoodsAlsoWhenSavedWithItsRepairBill() throws Exception {
        JSONObject material = materialBill("沪A12345");
        // The saved line's count is raised from 2 to 3, keeping the ids from the answer so the
        // same line is edited.
        JSONObject line = material.getJSONArray("materialGoods").getJSONObject(0).fluentPut("num", 3);
        post("/bill/editItemAndMaterialV7_7_4", new JSONObject().fluentPut("billId", material.getString("billId")) // as the bill's items editor saves it
                .fluentPut("materialBill", new JSONObject().fluentPut("materialBillId", material.getString("materialBillId"))
                        .fluentPut("materialGoods", new JSONArray(Collections.<Object>singletonList(line)))));
        InventoryWaitPickingMaterialAct waiting = pending();
        Finger.tap(laidOut(((PullToRefreshListView) waiting.findViewById(R.id.list)).getRefreshableView(), 0).findViewById(R.id.ll_root));
        InventoryMaterialListAct materials = follow(waiting, InventoryMaterialListAct.class);
        // The slot's button is added after the screen opens, so the test waits for a child before
        // tapping it.
        android.view.ViewGroup more = materials.findViewById(R.id.fl_slot_first);
        until(() -> more.getChildCount() > 0);
        Finger.tap(more.getChildAt(0));
        // The popup opened from that slot holds 操作记录, which opens the log.
        assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "操作记录"));
        ListLogByMaterialBillAct log = follow(materials, ListLogByMaterialBillAct.class);
        View entry = laidOut(log.findViewById(R.id.lv_bills), 0);
        // The first entry names the signed-in user, who made both saves.
        assertEquals(store.user.realName, ((TextView) entry.findViewById(R.id.tv_operator_name)).getText().toString());
        // Two entries are expected, one for the material save and one for the save made with the
        // bill's items.
        assertEquals(2, log.<ListView>findViewById(R.id.lv_bills).getCount());
        // The detail row shows the count of 3 from the later save, not the 2 first saved.
        View goods = laidOut(log.findViewById(R.id.lv_details), 0);
        assertEquals("机滤 ×3", ((TextView) goods.findViewById(R.id.tv_goods_name)).getText() + " " + ((TextView) goods.findViewById(R.id.tv_goods_amount)).getText());
    }

    @Test
    public void selectAllOnTheByBrandTabAfterTheByCarTabPicksItsGoodsForPurchase() throws Exception {
        materialBill("沪A12345");
        InventoryListWaitPurchaseBillAct list = Robolectric.buildActivity(InventoryListWaitPurchaseBillAct.class,
                navigate(a -> ActivityNavigator.openInventoryListWaitPurchaseBill(a, 0, true, null))).setup().get();
        com.jalvonex.supercarstore.fragment.PurchaseTabFragment tabs = null;
        for (android.support.v4.app.Fragment f : list.getSupportFragmentManager().getFragments()) {
            tabs = f instanceof com.jalvonex.supercarstore.fragment.PurchaseTabFragment ? (com.jalvonex.supercarstore.fragment.PurchaseTabFragment) f : tabs;
        }
        final com.jalvonex.supercarstore.fragment.WaitPurchaseBillFragment byCar = tabs.carFragment;
        // Both tab fragments are taken before any tab is switched.
        final com.jalvonex.supercarstore.fragment.WaitPurchaseFragment byBrand = tabs.brandFragment;
        until(() -> byCar.getView() != null);
        // The by-car row is waited for so select all has something to tick.
        laidOut(((PullToRefreshListView) byCar.getView().findViewById(R.id.list)).getRefreshableView(), 0);
        // Select all is tapped once on the by-car tab, before the switch to by-brand.
        Finger.tap(list.findViewById(R.id.selectAllLayout));
        Finger.tap(list.findViewById(R.id.brand_tab));
        // Frames are drawn so the pager actually moves to the brand tab before its fragment is
        // used.
        slide(list.findViewById(R.id.view_pager));
        until(() -> byBrand.getView() != null);
        laidOut(((PullToRefreshListView) byBrand.getView().findViewById(R.id.listView)).getRefreshableView(), 0);
        // The second select all, now on the brand tab, has to tick that tab's goods as well.
        Finger.tap(list.findViewById(R.id.selectAllLayout));
        // One goods in the list gives a count of 1.
        assertEquals("采购（1）", ((TextView) list.findViewById(R.id.btn_purchase)).getText().toString());
    }

    @Test
    public void goodsMarkedNotToBuyOnTheByBrandTabLeaveTheWaitingToPurchaseList() throws Exception {
        materialBill("沪A12345");
        InventoryListWaitPurchaseBillAct list = Robolectric.buildActivity(InventoryListWaitPurchaseBillAct.class,
                navigate(a -> ActivityNavigator.openInventoryListWaitPurchaseBill(a, 0, true, null))).setup().get();
        // Here the brand tab is chosen before the fragments are looked up.
        Finger.tap(list.findViewById(R.id.brand_tab));
        slide(list.findViewById(R.id.view_pager));
        com.jalvonex.supercarstore.fragment.PurchaseTabFragment tabs = null;
        for (android.support.v4.app.Fragment f : list.getSupportFragmentManager().getFragments()) {
            tabs = f instanceof com.jalvonex.supercarstore.fragment.PurchaseTabFragment ? (com.jalvonex.supercarstore.fragment.PurchaseTabFragment) f : tabs;
        }
        final com.jalvonex.supercarstore.fragment.WaitPurchaseFragment byBrand = tabs.brandFragment;
        until(() -> byBrand.getView() != null);
        ListView rows = ((PullToRefreshListView) byBrand.getView().findViewById(R.id.listView)).getRefreshableView();
        View row = laidOut(rows, 0);
        assertEquals("机滤", ((TextView) row.findViewById(R.id.tv_goods_name)).getText().toString());
        assertEquals("无", ((TextView) row.findViewById(R.id.tv_alarm_quantity_number)).getText().toString()); // saved with no 预警
        // iv_not_purchase asks for confirmation, and the row only goes once confirm_yes is tapped.
        Finger.tap(row.findViewById(R.id.iv_not_purchase));
        Finger.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        // The wait lasts until the store's tasks settle and no data rows remain.
        until(() -> SignedInStore.tasksSettled() && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 0);

        // The by-car waiting list on the server is empty too, so marking the goods not to buy on
        // the by-brand tab also removes it from the by-car grouping.
        JSONObject waiting = post("/purchase/listWaitPurchaseBillGroupByCarNumberV7_1_0", JSON.parseObject("{\"start\":0,\"max\":10}"));
        assertTrue(waiting.getJSONArray("rows").isEmpty());
    }

    /** The frames a screen draws while its pager slides to the tab picked (Robolectric draws none by itself). */
    private static void slide(View pager) {
        // The bitmap exists only so that drawing has somewhere to go; its size is an arbitrary
        // screen.
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 470, android.graphics.Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms move the main looper clock on by 960 ms in all, and drawing after
        // each one lets the pager move its scroll onward.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            pager.getRootView().draw(screen);
        }
    }
}
