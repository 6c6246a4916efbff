/*
 * Drives the app's bill-related screens under Robolectric against a store that is started signed
 * in before each test and stopped after it. Each test seeds the store by posting JSON to its
 * backend paths, then builds a screen from a navigator call or from the intent an earlier screen
 * started. It taps views with Finger, polls with until for answers that arrive later, and hands
 * one screen's result intent back to the screen that started it with receiveResult. The tests
 * check the views as shown and often read the bill back from the backend too. The static helpers
 * catalogueBill and billItems build the opened bill and its items screen that several tests start
 * from.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.navigate;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.openBill;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.post;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.row;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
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
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * Area C: more of a bill's screens: goods and quick items added, quick-add slots, payment details, member card,
 * the person who brought the car, the reception list, maintenance, a log entry, the selected-items editor.
 */
@RunWith(RobolectricTestRunner.class)
public class BillMoreJobsTest {
    /**
     * Assigned anew in signIn before each test and stopped in stop after it, so no test sees
     * another's seeded data; the tests reach its server, backend and user through this field.
     */
    private SignedInStore store;

    /**
     * Runs before every test, so each test's posts and screens work against a signed-in store of
     * their own.
     */
    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
    }

    /**
     * Stops the store after every test, including a failed one, so the next test's start does not
     * find it still running.
     */
    @After
    public void stop() {
        store.stop();
    }

    /** A bill whose one service, 换机油 at 120, is the catalogue's. */
    static BillDetailResult catalogueBill() {
        // The service is added to the catalogue first because the bill line below must carry the
        // id the backend hands back for it.
        String serviceId = post("/service/add", JSON.parseObject("{\"name\":\"换机油\",\"price\":\"120\",\"isActive\":true}")).getString("serviceId");
        JSONObject open = JSON.parseObject("{\"car\":{\"carNumber\":\"沪A12345\"},\"billServices\":[{\"name\":\"换机油\",\"price\":\"120\",\"num\":1}]}");
        // Puts the catalogue id on the bill's only service line, so the bill's 换机油 is the
        // catalogue's service and not a free-typed line of the same name and price.
        open.getJSONArray("billServices").getJSONObject(0).put("serviceId", serviceId);
        // The JSONObject answer is written out and parsed again as BillDetailResult, giving the
        // typed bill that the navigator calls take.
        return JSON.parseObject(post("/bill/saveOrUpdateV7_1_0", open).toJSONString(), BillDetailResult.class);
    }

    /**
     * Opens the bill's goods-and-services screen for the given bill and returns it only once the
     * view the tests read as the total shows 120.00. Callers must pass a bill whose lines come to
     * 120, as catalogueBill's do, or the wait never ends.
     */
    static Activity billItems(final BillDetailResult bill) throws Exception {
        final Activity items = Robolectric.buildActivity(ReceptionRecordDetailGoodsServiceListAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetailGoodsService(a, bill, true))).setup().get();
        // The screen fills this view once the bill's answers are in, so its text is the sign that
        // the screen is ready.
        final TextView total = items.findViewById(2131299311);
        until(() -> "120.00".contentEquals(total.getText()));
        return items;
    }

    /**
     * Adds a catalogue goods to the bill's service line through the goods picker and checks both
     * the new total and that the goods line shows no card.
     */
    @Test
    @Config(qualifiers = "h720dp") // the goods picker's search and filters stand above its list
    public void addsGoodsFromTheGoodsPickerToTheBill() throws Exception {
        // The only active goods in the catalogue, so it is the picker's first row below.
        post("/goods/addV5_0_0", JSON.parseObject("{\"goodsName\":\"机油滤芯\",\"price\":\"45\",\"isActive\":true}"));
        final Activity items = billItems(catalogueBill());
        final TextView total = items.findViewById(2131299311);
        until(SignedInStore::tasksSettled); // the bill's rows are built once its answers are in
        Finger.tap(items.findViewById(2131298413)); // the service line's own goods
        until(() -> shadowOf(items).peekNextStartedActivity() != null);
        // The picker is built from the intent the items screen started, so it gets the same extras
        // the tap put on it.
        final Activity picker = Robolectric.buildActivity(ReceptionAddGoodsAct.class, shadowOf(items).getNextStartedActivity()).setup().get();
        until(() -> picker.findViewById(R.id.lv_list) != null);
        final ListView rows = ((PullToRefreshListView) picker.findViewById(R.id.lv_list)).getRefreshableView();
        // Row 0 is the one goods posted above, 机油滤芯 at 45.
        View row = row(rows, 0);
        assertEquals("机油滤芯", ((TextView) row.findViewById(R.id.tv_goods_name)).getText().toString());
        Finger.tap(row.findViewById(R.id.iv_add));
        // Confirms the picker's selection through the first child of its second bottom slot, after
        // iv_add has put the goods in it.
        Finger.tap(((ViewGroup) picker.findViewById(R.id.fl_slot_second)).getChildAt(0));
        // 120 for the service plus 45 for the goods added gives the 165.00 awaited here.
        until(() -> "165.00".contentEquals(total.getText()));
        View line = DispatchJobsTest.withText(items.getWindow().getDecorView(), R.id.tv_item_text, "机油滤芯");
        // Climbs from the goods line's name up through its parents until a view holds a tv_card
        // child, so the card text read below belongs to this line.
        while (line.findViewById(R.id.tv_card) == null) {
            line = (View) line.getParent();
        }
        // An empty card text means the goods line claims no member card.
        assertEquals("the goods line claims no card", "", ((TextView) line.findViewById(R.id.tv_card)).getText().toString());
    }

    /**
     * Narrows the goods picker's list through its filter screen and category picker, and checks
     * that only the goods of the picked category remain.
     */
    @Test
    @Config(qualifiers = "h720dp") // the goods picker's search and filters stand above its list
    public void aCategoryPickedInTheGoodsPickersFilterListsOnlyItsGoods() throws Exception {
        // The category 机油 is posted with no goods of its own, so the category list below shows two
        // tops: it and 滤清器.
        post("/category/saveOrUpdate", JSON.parseObject("{\"name\":\"机油\"}"));
        post("/goods/addV5_0_0", JSON.parseObject("{\"goodsName\":\"机油滤芯\",\"price\":\"45\",\"isActive\":true}"));
        store.addOilFilter(null); // 机滤, of the category 滤清器
        final Activity items = billItems(catalogueBill());
        until(SignedInStore::tasksSettled);
        Finger.tap(items.findViewById(2131298413)); // the service line's own goods
        until(() -> shadowOf(items).peekNextStartedActivity() != null);
        final Activity picker = Robolectric.buildActivity(ReceptionAddGoodsAct.class, shadowOf(items).getNextStartedActivity()).setup().get();
        until(() -> picker.findViewById(R.id.lv_list) != null);
        final ListView rows = ((PullToRefreshListView) picker.findViewById(R.id.lv_list)).getRefreshableView();
        // Header and footer rows are taken off the adapter's count, so 2 means the two goods: 机油滤芯
        // and the store's 机滤.
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);
        Finger.tap(picker.findViewById(R.id.ll_goods_select)); // 筛选
        until(() -> shadowOf(picker).peekNextStartedActivity() != null);
        // Kept because receiveResult must later be given the very intent the picker started the
        // filter screen with.
        android.content.Intent ask = shadowOf(picker).getNextStartedActivity();
        final Activity filter = Robolectric.buildActivity(com.jalvonex.supercarstore.activity.rightslide.CommonFilterSelectGoodsAct.class, ask).setup().get();
        Finger.tap(filter.findViewById(R.id.common_filter_category_layout));
        until(() -> shadowOf(filter).peekNextStartedActivity() != null);
        android.content.Intent pick = shadowOf(filter).getNextStartedActivity();
        final Activity categories = Robolectric.buildActivity(com.jalvonex.supercarstore.activity.rightslide.SelectGoodsCategoryAct.class, pick).setup().get();
        final ListView tops = categories.findViewById(R.id.lv_category);
        // Two top categories laid out: 机油 from the post above and 滤清器 from the oil filter the
        // store added.
        until(() -> tops.getChildCount() == 2);
        Finger.tap(DispatchJobsTest.withText(tops, R.id.tv_category, "滤清器"));
        Finger.tap(categories.findViewById(R.id.btn_confirm));
        // The category picker's result goes back to the filter screen first, and only then is the
        // filter confirmed, so its result carries the category.
        shadowOf(filter).receiveResult(pick, Activity.RESULT_OK, shadowOf(categories).getResultIntent());
        Finger.tap(filter.findViewById(R.id.confirm_button));
        // The filter's result goes back to the picker under the intent it started the filter with,
        // which makes the picker query its goods again.
        shadowOf(picker).receiveResult(ask, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // After the filter only one goods row remains, and the tasks must be settled so the row is
        // the filtered answer and not the list from before.
        until(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1 && SignedInStore.tasksSettled());
        assertEquals("机滤", ((TextView) row(rows, 0).findViewById(R.id.tv_goods_name)).getText().toString());
    }

    /**
     * Adds a goods to the bill, saves it, then checks the bill's log gets an edit entry whose
     * detail shows the new total, and that the saved goods line is named from the catalogue.
     */
    @Test
    @Config(qualifiers = "h720dp") // the goods picker's search and filters stand above its list
    public void savingTheItemsLogsTheEditWhichOpensItsDetail() throws Exception {
        post("/goods/addV5_0_0", JSON.parseObject("{\"goodsName\":\"机油滤芯\",\"price\":\"45\",\"isActive\":true}"));
        final BillDetailResult bill = catalogueBill();
        final Activity items = billItems(bill);
        final TextView total = items.findViewById(2131299311);
        until(SignedInStore::tasksSettled); // the bill's rows are built once its answers are in
        Finger.tap(items.findViewById(2131298413)); // the service line's own goods
        until(() -> shadowOf(items).peekNextStartedActivity() != null);
        final Activity picker = Robolectric.buildActivity(ReceptionAddGoodsAct.class, shadowOf(items).getNextStartedActivity()).setup().get();
        until(() -> picker.findViewById(R.id.lv_list) != null);
        final ListView goods = ((PullToRefreshListView) picker.findViewById(R.id.lv_list)).getRefreshableView();
        Finger.tap(row(goods, 0).findViewById(R.id.iv_add));
        Finger.tap(((ViewGroup) picker.findViewById(R.id.fl_slot_second)).getChildAt(0));
        until(() -> "165.00".contentEquals(total.getText()));
        Finger.tap(items.findViewById(2131296448)); // 保存
        // Saving finishes the items screen; waiting for that keeps the log query below from
        // running before the save has been sent.
        until(items::isFinishing);

        // The log screen is opened from the bill, which is the same object catalogueBill returned
        // before the edit.
        final Activity log = Robolectric.buildActivity(ReceptionBillListLogAct.class,
                navigate(a -> ActivityNavigator.openReceptionBillListLog(a, bill))).setup().get();
        final ListView rows = log.findViewById(R.id.lv_spacelog);
        // Two log rows: the bill's opening and the edit the save made.
        until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // Row 1, the second row, is the edit entry, since the opening's row comes first.
        View edit = row(rows, 1);
        assertEquals("修改材料", ((TextView) edit.findViewById(R.id.tv_status)).getText().toString());
        Finger.tap(edit.findViewById(R.id.tv_look));
        final Activity detail = Robolectric.buildActivity(ReceptionOperationDetailAct.class, shadowOf(log).getNextStartedActivity()).setup().get();
        until(() -> "165.00".contentEquals(((TextView) detail.findViewById(R.id.tv_receiptLog_totalDesc)).getText()));
        // The bill is read from the backend to check that the goods line saved with the
        // catalogue's name, not one typed into the bill.
        assertEquals("the saved line named from the catalogue", "机油滤芯",
                post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", bill.billId)).getJSONArray("billServices")
                        .getJSONObject(0).getJSONArray("billGoods").getJSONObject(0).getString("goodsName"));
    }

    /**
     * Adds a catalogue service to the bill from the quick-add grid and checks the grid's 完成 count
     * and the bill's new total.
     */
    @Test
    public void addsAServiceFromTheQuickAddGridToTheBill() throws Exception {
        String serviceId = post("/service/add", JSON.parseObject("{\"name\":\"洗车\",\"price\":\"30\",\"isActive\":true}")).getString("serviceId");
        // A quick-add slot posted with sequence 2, which the grid shows at position 1.
        post("/item/addQuickAddV8_2_0", new JSONObject().fluentPut("itemId", serviceId).fluentPut("itemName", "洗车")
                .fluentPut("price", "30").fluentPut("itemType", "1").fluentPut("isActive", true).fluentPut("sequence", 2));
        final Activity items = billItems(catalogueBill());
        final TextView total = items.findViewById(2131299311);
        // nothing in the app opens this screen yet: it is started with the extras it reads
        Intent open = new Intent(items, ReceptionAddItemAct.class).putExtra("type", 1);
        final Activity quick = Robolectric.buildActivity(ReceptionAddItemAct.class, open).setup().get();
        final GridView grid = quick.findViewById(R.id.gv_sv_quick_item);
        // The grid has six slots whether or not they are filled; only one of them is filled here.
        until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
        // Position 1 holds the slot posted with sequence 2, so positions are counted from 0 while
        // the sequence counts from 1.
        TextView slot = row(grid, 1).findViewById(R.id.tv_item_name);
        assertEquals("洗车", slot.getText().toString());
        Finger.tap(slot);
        TextView done = quick.findViewById(R.id.tv_done);
        // One item picked, so the 完成 button counts 1.
        assertEquals("完成(1)", done.getText().toString());
        Finger.tap(done);
        assertTrue(quick.isFinishing());
        // 120 for the bill's 换机油 plus 30 for 洗车 gives 150.00; tapping 完成 finishes the quick
        // screen, and the items screen takes the pick.
        until(() -> "150.00".contentEquals(total.getText()));
    }

    /**
     * Deletes a filled quick-add slot with a long press and its confirm dialog, then opens the
     * grid afresh to check the slot is empty there as well.
     */
    @Test
    public void aQuickAddItemDeletedByALongPressStaysGoneWhenTheGridOpensAgain() throws Exception {
        String serviceId = post("/service/add", JSON.parseObject("{\"name\":\"洗车\",\"price\":\"30\",\"isActive\":true}")).getString("serviceId");
        // Sequence 1 puts this slot at grid position 0.
        post("/item/addQuickAddV8_2_0", new JSONObject().fluentPut("itemId", serviceId).fluentPut("itemType", "1").fluentPut("sequence", 1));
        // The same intent is used to open the grid twice, so both screens read the same extras.
        final Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ReceptionAddItemAct.class).putExtra("type", 1);
        final Activity quick = Robolectric.buildActivity(ReceptionAddItemAct.class, open).setup().get();
        final GridView grid = quick.findViewById(R.id.gv_sv_quick_item);
        // The tasks must settle too, so the slot's row shows the filled 洗车 before the long press.
        until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6 && SignedInStore.tasksSettled());
        Finger.longPress(row(grid, 0).findViewById(R.id.tv_item_name)); // 洗车
        // The dialog asks whether to delete 洗车; confirm_yes sends the delete.
        Finger.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes)); // 是否删除洗车？
        // The slot's add button showing again marks the slot as empty in the first grid too.
        until(() -> SignedInStore.tasksSettled() && row(grid, 0).findViewById(R.id.ib_sales_add).isShown());
        // A second screen reads the slots from the store anew, so an empty slot here means the
        // delete reached the backend and was not only a change on the screen.
        final Activity again = Robolectric.buildActivity(ReceptionAddItemAct.class, open).setup().get();
        final GridView slots = again.findViewById(R.id.gv_sv_quick_item);
        until(() -> slots.getAdapter() != null && slots.getAdapter().getCount() == 6 && SignedInStore.tasksSettled());
        assertTrue("the slot offers adding again", row(slots, 0).findViewById(R.id.ib_sales_add).isShown());
    }

    /**
     * Makes a new goods from the search that an empty quick-add slot opens, and checks the search
     * stays open for picking once the goods edit screen hands its result back.
     */
    @Test
    public void goodsMadeNewFromAnEmptyQuickAddSlotsSearchComeBackToTheSearch() throws Exception {
        post("/category/saveOrUpdate", JSON.parseObject("{\"name\":\"雨刮\",\"subCategories\":[{\"name\":\"前雨刮\"}]}"));
        final Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ReceptionAddItemAct.class).putExtra("type", 1);
        final Activity quick = Robolectric.buildActivity(ReceptionAddItemAct.class, open).setup().get();
        final GridView grid = quick.findViewById(R.id.gv_sv_quick_item);
        // With no quick-add slot posted, all six slots are empty.
        until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6 && SignedInStore.tasksSettled());
        // Tapping an empty slot's add button opens the search; the existing comment notes that
        // this search has no 完成 button.
        Finger.tap(row(grid, 0).findViewById(R.id.ib_sales_add)); // an empty slot: the search without a 完成 button
        final Activity search = DispatchJobsTest.follow(quick, AddItemSearchAct.class);
        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) search.findViewById(R.id.search_box)).getEditText().setText("雨刮片");
        // The search shows add_goods once its answer for 雨刮片 is in; with no such goods posted, the
        // answer finds nothing.
        until(() -> search.findViewById(R.id.add_goods).isShown() && SignedInStore.tasksSettled());
        Finger.tap(search.findViewById(R.id.add_goods));
        final GoodsEditAct edit = DispatchJobsTest.follow(search, GoodsEditAct.class);
        // The goods edit screen is treated as ready once its picture list has an adapter.
        until(() -> ((android.support.v7.widget.RecyclerView) edit.findViewById(R.id.pic_list)).getAdapter() != null);
        Finger.tap(edit.findViewById(R.id.category_layout));
        Intent pick = shadowOf(edit).getNextStartedActivity();
        final Activity categories = Robolectric.buildActivity(com.jalvonex.supercarstore.activity.rightslide.SelectGoodsCategoryAct.class, pick).setup().get();
        final ListView tops = categories.findViewById(R.id.lv_category);
        // Only 雨刮 was posted, so one top category is laid out; its sub-category 前雨刮 is picked
        // next.
        until(() -> tops.getChildCount() == 1);
        Finger.tap(DispatchJobsTest.withText(tops, R.id.tv_category, "雨刮"));
        Finger.tap(DispatchJobsTest.withText(categories.findViewById(R.id.lv_sub_category), R.id.tv_category, "前雨刮"));
        Finger.tap(categories.findViewById(R.id.btn_confirm));
        // The category comes back to the edit screen before the price is typed and 保存 is tapped,
        // so the saved goods carries it.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, shadowOf(categories).getResultIntent());
        ((android.widget.EditText) edit.findViewById(R.id.price_edit)).setText("60");
        Thread.sleep(1000); // 保存 is guarded against taps under a second apart (ClickThrottle)
        Finger.tap(edit.findViewById(R.id.right_txt_btn));
        until(edit::isFinishing);
        // The edit screen's result goes back to the search under the edit screen's own intent.
        shadowOf(search).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertTrue("the search stays open to pick from", !search.isFinishing());
    }

    /**
     * Searches the catalogue from the quick-add screen's more row, picks the service found, and
     * checks the bill's total takes it.
     */
    @Test
    public void searchesTheCatalogueFromTheQuickAddScreenAndAddsTheServiceFound() throws Exception {
        post("/service/add", JSON.parseObject("{\"name\":\"四轮定位\",\"price\":\"80\",\"isActive\":true}"));
        post("/goods/addV5_0_0", JSON.parseObject("{\"goodsName\":\"机油滤芯\",\"price\":\"45\",\"isActive\":true}"));
        final Activity items = billItems(catalogueBill());
        final TextView total = items.findViewById(2131299311);
        final Activity quick = Robolectric.buildActivity(ReceptionAddItemAct.class,
                new Intent(items, ReceptionAddItemAct.class).putExtra("type", 1)).setup().get();
        // ll_api_cashier_more opens AddItemSearchAct, which is built from the intent it started.
        Finger.tap(quick.findViewById(R.id.ll_api_cashier_more));
        final Activity search = Robolectric.buildActivity(AddItemSearchAct.class, shadowOf(quick).getNextStartedActivity()).setup().get();
        final ListView rows = ((PullToRefreshListView) search.findViewById(R.id.listview)).getRefreshableView();
        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) search.findViewById(R.id.search_box)).getEditText().setText("定位");
        // The key 定位 matches only 四轮定位, so one row is shown; the goods 机油滤芯 is posted as a second
        // item that must not match.
        until(() -> ReceptionBillJobsTest.shownBills(rows) == 1);
        View row = row(rows, 0);
        assertEquals("四轮定位", ((TextView) row.findViewById(R.id.name_text)).getText().toString());
        Finger.tap(row.findViewById(R.id.pick_button));
        // button_text confirms the pick and finishes the search.
        Finger.tap(search.findViewById(R.id.button_text));
        assertTrue(search.isFinishing());
        // 120 for the bill plus 80 for 四轮定位 gives 200.00.
        until(() -> "200.00".contentEquals(total.getText()));
    }

    /**
     * Fills an empty slot on the goods picker's frequent-goods page from the search it opens, and
     * checks the slot then shows the goods.
     */
    @Test
    public void putsAGoodsIntoAnEmptySlotOfTheFrequentGoodsGrid() throws Exception {
        post("/goods/addV5_0_0", JSON.parseObject("{\"goodsName\":\"雨刮片\",\"price\":\"60\",\"isActive\":true}"));
        // The picker is opened with empty strings and nulls for the rest of the navigator's
        // arguments, and 1 as the number passed.
        final Activity picker = Robolectric.buildActivity(ReceptionAddGoodsAct.class,
                navigate(a -> ActivityNavigator.openReceptionAddGoods(a, "", 1, "", "", null, null, null))).setup().get();
        until(() -> picker.findViewById(R.id.tab_pos_frequent) != null);
        until(SignedInStore::tasksSettled); // the tabs take their pages once the car's query answers
        Finger.tap(picker.findViewById(R.id.tab_pos_frequent));
        // frames lets the pager's slide play out, so the page's grid is laid out before it is
        // searched for.
        DispatchJobsTest.frames(picker); // the pager slides to the page
        until(() -> picker.findViewById(R.id.gv_quick_add) != null); // the pager lays out the page
        final GridView grid = picker.findViewById(R.id.gv_quick_add);
        // Slot 0 is empty because no quick-add slot has been posted.
        Finger.tap(row(grid, 0).findViewById(R.id.ll_empty));
        // The search's intent is kept to pair the result with it below.
        Intent pick = shadowOf(picker).getNextStartedActivity();
        final Activity search = Robolectric.buildActivity(AddGoodsItemSearchAct.class, pick).setup().get();
        final ListView rows = ((PullToRefreshListView) search.findViewById(R.id.listView)).getRefreshableView();
        until(() -> rows.getAdapter() != null && ReceptionBillJobsTest.shownBills(rows) == 1);
        Finger.tap(row(rows, 0).findViewById(R.id.paddingLayout));
        assertTrue(search.isFinishing());
        // The search finishes on the pick, and its result goes back to the picker under the intent
        // that started it.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        until(() -> "雨刮片".contentEquals(((TextView) row(grid, 0).findViewById(R.id.tv_good_name)).getText())); // the grid is read again from the store's quick-add slots
    }

    /**
     * Fills an empty slot on the service picker's frequent-services grid from its search, and
     * checks that the filled slot and the next empty one show only their own text.
     */
    @Test
    public void putsAServiceIntoAnEmptySlotOfTheFrequentServicesGrid() throws Exception {
        post("/service/add", JSON.parseObject("{\"name\":\"洗车\",\"price\":\"30\",\"isActive\":true}"));
        final BillDetailResult bill = catalogueBill();
        final Activity picker = Robolectric.buildActivity(ReceptionAddServiceAct.class,
                navigate(a -> ActivityNavigator.openReceptionAddService(a, "", 1, bill.car.carId, null))).setup().get();
        until(() -> picker.findViewById(R.id.common_tab) != null && picker.findViewById(R.id.common_tab).getHeight() > 0); // the tabs come after the car's bill query answers
        Finger.tap(picker.findViewById(R.id.common_tab));
        DispatchJobsTest.frames(picker);
        until(() -> picker.findViewById(R.id.gridView) != null);
        final GridView grid = picker.findViewById(R.id.gridView);
        // llAdd on slot 0 opens AddServiceItemSearchAct with the intent kept below.
        Finger.tap(row(grid, 0).findViewById(R.id.llAdd));
        Intent pick = shadowOf(picker).getNextStartedActivity();
        final Activity search = Robolectric.buildActivity(AddServiceItemSearchAct.class, pick).setup().get();
        final ListView rows = ((PullToRefreshListView) search.findViewById(R.id.lv_content)).getRefreshableView();
        // Two rows: the 换机油 that catalogueBill added to the catalogue and the 洗车 posted at the
        // start of this test.
        until(() -> rows.getAdapter() != null && ReceptionBillJobsTest.shownBills(rows) == 2);
        View washing = CarJobsTest.find(rows, "洗车");
        // Climbs from the 洗车 text up through its parents until the ancestor with this id, which is
        // then tapped.
        while (washing.getId() != 2131297184) {
            washing = (View) washing.getParent();
        }
        Finger.tap(washing);
        assertTrue(search.isFinishing());
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        until(() -> "洗车".contentEquals(((TextView) row(grid, 0).findViewById(R.id.tvItem)).getText()));
        // The texts of the filled slot are only 洗车, with no 添加 beside it.
        assertEquals("the filled slot shows its service alone", "洗车|", CarJobsTest.texts(row(grid, 0)));
        // Slot 1 was never filled, so it still shows only 添加.
        assertEquals("an empty slot shows 添加 alone", "添加|", CarJobsTest.texts(row(grid, 1)));
    }

    /**
     * Settles a bill with one payment, then checks the payment detail screen the items screen
     * opens shows the way it was paid, the amount, the car and who took the money.
     */
    @Test
    public void showsHowASettledBillWasPaid() throws Exception {
        final String billId = openBill("沪A12345", "换机油").getString("billId");
        // A single payment of 120 with payType 0, which the detail below shows as 现金.
        post("/bill/checkV6_3_0", new JSONObject().fluentPut("billId", billId)
                .fluentPut("billCheckDetails", com.alibaba.fastjson.JSONArray.parseArray("[{\"price\":\"120\",\"payType\":\"0\"}]")));
        // The bill is read back after settlement, so the items screen gets the settled bill and
        // not the one openBill returned.
        final BillDetailResult bill = JSON.parseObject(post("/bill/detailV7_1_0",
                new JSONObject().fluentPut("billId", billId)).toJSONString(), BillDetailResult.class);
        final Activity items = Robolectric.buildActivity(ReceptionRecordDetailGoodsServiceListAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetailGoodsService(a, bill, true))).setup().get();
        // The view with this id is shown only once the settled bill's answers are in, and tapping
        // it opens CheckDetailAct.
        until(() -> items.findViewById(2131298548) != null && items.findViewById(2131298548).isShown());
        Finger.tap(items.findViewById(2131298548));
        final Activity detail = Robolectric.buildActivity(CheckDetailAct.class, shadowOf(items).getNextStartedActivity()).setup().get();
        // The payments are added into this container after the screen loads, so the test waits for
        // its first child.
        until(() -> ((ViewGroup) detail.findViewById(R.id.layout_deduction_container)).getChildCount() > 0);
        View paid = ((ViewGroup) detail.findViewById(R.id.layout_deduction_container)).getChildAt(0);
        assertEquals("现金", ((TextView) paid.findViewById(R.id.tv_deduction_name)).getText().toString());
        assertEquals("¥120.00", ((TextView) paid.findViewById(R.id.tv_deduction_amount)).getText().toString());
        assertEquals("沪A12345", ((TextView) detail.findViewById(R.id.tv_carNumber)).getText().toString());
        // The signed-in store's user settled the bill, so 张三 shows as 收款人.
        assertEquals("收款人: the user who settled it", "张三", ((TextView) detail.findViewById(R.id.tv_payee)).getText().toString());
    }

    /**
     * For a car whose owner holds a member card, tapping the service line's goods first asks for a
     * card, and the card picked is saved on the bill.
     */
    @Test
    public void takesTheOwnersMemberCardForTheBillBeforeItsServiceGetsGoods() throws Exception {
        JSONObject client = post("/client/addV9_1_0", JSON.parseObject("{\"clientName\":\"王五\",\"clientPhone\":\"13900000001\"}"));
        post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"沪C11111\"}").fluentPut("clientId", client.getString("clientId")));
        // The car list's first row is the one car just posted, now with its id and the owner's
        // client id.
        JSONObject car = post("/car/listV4_0_0", new JSONObject()).getJSONArray("rows").getJSONObject(0);
        // A card bought with a first charge of 500; its id is what the bill must carry at the end.
        String cardId = post("/member/addMemberCardV5_6_0", new JSONObject().fluentPut("cardHolder", client)
                .fluentPut("firstCharge", "500").fluentPut("payType", "1")).getJSONObject("memberCardInfo").getString("cardId");
        String serviceId = post("/service/add", JSON.parseObject("{\"name\":\"换机油\",\"price\":\"120\",\"isActive\":true}")).getString("serviceId");
        // The bill carries the car and the client as the backend answered them, so the items
        // screen can look up the car's member cards.
        JSONObject open = JSON.parseObject("{\"billServices\":[{\"name\":\"换机油\",\"price\":\"120\",\"num\":1}]}").fluentPut("car", car).fluentPut("client", client);
        open.getJSONArray("billServices").getJSONObject(0).put("serviceId", serviceId);
        final BillDetailResult bill = JSON.parseObject(post("/bill/saveOrUpdateV7_1_0", open).toJSONString(), BillDetailResult.class);
        final Activity items = billItems(bill);
        // The view with this id shows once the car's member cards have answered; tapping earlier
        // would not ask for a card.
        until(() -> items.findViewById(2131298263).isShown()); // the car's member cards have answered
        Finger.tap(items.findViewById(2131298413));
        until(() -> shadowOf(items).peekNextStartedActivity() != null);
        Intent pick = shadowOf(items).getNextStartedActivity();
        // The tap opens the card picker instead of the goods picker, because the car has a card
        // and the bill has none yet.
        assertEquals(ReceptionSelectMemberCardAct.class.getName(), pick.getComponent().getClassName());
        final Activity cards = Robolectric.buildActivity(ReceptionSelectMemberCardAct.class, pick).setup().get();
        // Confirming with no row picked only shows a toast and leaves the screen open.
        Finger.tap(cards.findViewById(R.id.selectButton));
        // The toast asks for a card to be chosen.
        assertEquals("请选择会员卡", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Finger.tap(row((ListView) cards.findViewById(R.id.listView), 0).findViewById(R.id.itemLayout));
        Finger.tap(cards.findViewById(R.id.selectButton));
        // After a card row is picked, confirming shows a dialog, and its confirm_yes completes the
        // pick.
        Finger.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        // The picker's result goes back to the items screen under the intent it was started with.
        shadowOf(items).receiveResult(pick, Activity.RESULT_OK, shadowOf(cards).getResultIntent());
        // The backend is polled until the bill's cardId is the card bought above.
        until(() -> cardId.equals(post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", bill.billId)).getString("cardId")));
    }

    /**
     * Opens the finish-time picker from the new car bill, confirms the time it offers, and checks
     * the saved bill's planned finish time starts with the text that was shown.
     */
    @Test
    public void theFinishTimeShownOnTheNewCarBillOpensItsPickerAndTheBillKeepsIt() throws Exception {
        final Activity create = Robolectric.buildActivity(ReceptionCreateCarOwnerAct.class,
                navigate(a -> ActivityNavigator.openReceptionCreateCarOwner(a, "沪D12345", null))).setup().get();
        ((android.widget.EditText) create.findViewById(R.id.new_client_name_edit)).setText("赵六");
        ((android.widget.EditText) create.findViewById(R.id.new_client_phone_edit)).setText("13900000002");
        TextView finish = create.findViewById(R.id.iv_plan_fiish);
        until(SignedInStore::tasksSettled); // no answer still on its way opens or closes a dialog after the tap
        Finger.tap(finish); // the value shown under 完成
        android.app.Dialog picker = null;
        // Goes over every dialog shown so far and keeps the last one that is a TimePickerDialog
        // and still showing; if none is, picker stays null and the assert below fails.
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            picker = shown instanceof app.timepicker.TimePickerDialog && shown.isShowing() ? shown : picker;
        }
        assertTrue("the finish-time picker opens", picker != null);
        // Confirming the picker as it opened sets the shown time without changing it.
        Finger.tap(picker.findViewById(R.id.tv_confirm_view));
        // Read after the confirm, so it is the text the bill must be saved with.
        final String shown = finish.getText().toString();
        Finger.tap(create.findViewById(R.id.ok));
        until(() -> shadowOf(create).peekNextStartedActivity() != null);
        String billId = post("/bill/listV7_0_0", new JSONObject()).getJSONArray("rows").getJSONObject(0).getString("billId");
        // The saved time may carry more than the screen shows, so only its start is compared.
        assertTrue(post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", billId)).getString("planFinishTime").startsWith(shown));
    }

    /**
     * Picks a brand and then one of its series in the car type picker, and checks that the new car
     * bill shows the series and saves both names into the car's model.
     */
    @Test
    public void aBrandAndItsSeriesPickedInTheCarTypePickerGoIntoTheNewCarBill() throws Exception {
        final Activity create = Robolectric.buildActivity(ReceptionCreateCarOwnerAct.class,
                navigate(a -> ActivityNavigator.openReceptionCreateCarOwner(a, "沪D12345", null))).setup().get();
        ((android.widget.EditText) create.findViewById(R.id.new_client_name_edit)).setText("赵六");
        ((android.widget.EditText) create.findViewById(R.id.new_client_phone_edit)).setText("13900000002");
        until(SignedInStore::tasksSettled); // the bill setting's answer shows the plate keyboard, which would cover the row
        Finger.tap(create.findViewById(R.id.ll_car_type)); // 选择车辆类型
        final Activity picker = DispatchJobsTest.follow(create, com.jalvonex.supercarstore.activity.rightslide.SelectCarTypeAct.class);
        final ListView brands = picker.findViewById(R.id.lv_brand_tree);
        // Seven adapter rows: three letter headers and four brands, and the children must be laid
        // out before a row can be tapped.
        until(() -> brands.getAdapter().getCount() == 7 && brands.getChildCount() > 0); // the letters B, D, F and their four brands, laid out
        Finger.tap(DispatchJobsTest.withText(brands, R.id.brandName, "本田"));
        final ListView series = picker.findViewById(R.id.lv_series_tree);
        // Three series rows once 本田 is tapped: 本田 itself, then 思域 and 雅阁.
        until(() -> series.isShown() && series.getChildCount() == 3); // 本田 and its 思域 and 雅阁
        Finger.tap(DispatchJobsTest.withText(series, R.id.brandName, "雅阁"));
        // Picking a series finishes the picker and shows the series name on the create screen.
        assertTrue(picker.isFinishing());
        assertEquals("雅阁", ((TextView) create.findViewById(R.id.car_description_text)).getText().toString());
        Finger.tap(create.findViewById(R.id.ok));
        until(() -> shadowOf(create).peekNextStartedActivity() != null);
        String billId = post("/bill/listV7_0_0", new JSONObject()).getJSONArray("rows").getJSONObject(0).getString("billId");
        // The newest bill heads the list, so row 0 is the bill just made; its car's modelDetail
        // holds brand and series.
        JSONObject type = post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", billId)).getJSONObject("car").getJSONObject("modelDetail");
        assertEquals("本田", type.getJSONObject("brand").getString("name"));
        assertEquals("雅阁", type.getJSONObject("series").getString("name"));
    }

    /**
     * Finds a series by part of its name in the car type picker's search, and checks the bill
     * saves the brand and series of the row picked.
     */
    @Test
    public void aSeriesFoundByPartOfItsNameInTheCarTypePickerGoesIntoTheNewCarBill() throws Exception {
        final Activity create = Robolectric.buildActivity(ReceptionCreateCarOwnerAct.class,
                navigate(a -> ActivityNavigator.openReceptionCreateCarOwner(a, "沪D12345", null))).setup().get();
        ((android.widget.EditText) create.findViewById(R.id.new_client_name_edit)).setText("赵六");
        ((android.widget.EditText) create.findViewById(R.id.new_client_phone_edit)).setText("13900000002");
        until(SignedInStore::tasksSettled); // the bill setting's answer shows the plate keyboard, which would cover the row
        Finger.tap(create.findViewById(R.id.ll_car_type)); // 选择车辆类型
        final Activity picker = DispatchJobsTest.follow(create, com.jalvonex.supercarstore.activity.rightslide.SelectCarTypeAct.class);
        android.widget.EditText key = ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) picker.findViewById(R.id.et_key)).getEditText();
        // The key field is tapped before text is set, so the search box has focus when the text
        // changes.
        Finger.tap(key);
        key.setText("朗");
        final ListView found = ((PullToRefreshListView) picker.findViewById(R.id.lv_search_result)).getRefreshableView();
        // The search rows show the brand and series together, as 大众 朗逸.
        TextView name = (TextView) row(found, 0).findViewById(R.id.tv_type_name);
        assertEquals("大众 朗逸", name.getText().toString());
        // The list wraps its adapter with headers and footers, so the wrapped adapter's count of 1
        // means exactly one match.
        assertEquals(1, ((android.widget.HeaderViewListAdapter) found.getAdapter()).getWrappedAdapter().getCount());
        Finger.tap(name);
        assertTrue(picker.isFinishing());
        assertEquals("朗逸", ((TextView) create.findViewById(R.id.car_description_text)).getText().toString());
        Finger.tap(create.findViewById(R.id.ok));
        until(() -> shadowOf(create).peekNextStartedActivity() != null);
        String billId = post("/bill/listV7_0_0", new JSONObject()).getJSONArray("rows").getJSONObject(0).getString("billId");
        JSONObject type = post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", billId)).getJSONObject("car").getJSONObject("modelDetail");
        // The brand and series names joined by a space must give back the row's text.
        assertEquals("大众 朗逸", type.getJSONObject("brand").getString("name") + " " + type.getJSONObject("series").getString("name"));
    }

    /**
     * A key that matches no car type shows the picker's no-result view with its message.
     */
    @Test
    public void aKeyThatMatchesNoCarTypeSaysSoInTheCarTypePicker() throws Exception {
        final Activity create = Robolectric.buildActivity(ReceptionCreateCarOwnerAct.class,
                navigate(a -> ActivityNavigator.openReceptionCreateCarOwner(a, "沪D12345", null))).setup().get();
        until(SignedInStore::tasksSettled); // the bill setting's answer shows the plate keyboard, which would cover the row
        Finger.tap(create.findViewById(R.id.ll_car_type)); // 选择车辆类型
        final Activity picker = DispatchJobsTest.follow(create, com.jalvonex.supercarstore.activity.rightslide.SelectCarTypeAct.class);
        android.widget.EditText key = ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) picker.findViewById(R.id.et_key)).getEditText();
        Finger.tap(key);
        // xyz is a key that matches no car type, so the no-result view is expected.
        key.setText("xyz");
        final View none = picker.findViewById(R.id.tv_no_result);
        // Visible is not enough: a height of 0 means the view has not yet been laid out.
        until(() -> none.isShown() && none.getHeight() > 0);
        // The texts read from the no-result view are just its one message.
        assertEquals("没有匹配的车型|", CarJobsTest.texts(none));
    }

    /**
     * Names the person who brought the car on the reception screen and checks the opened bill
     * keeps that person as its customer.
     */
    @Test
    public void opensABillWithThePersonWhoBroughtTheCar() throws Exception {
        // the owner's row is shown (and tapped) for a car that has an owner
        JSONObject owner = post("/client/addV9_1_0", JSON.parseObject("{\"clientName\":\"王五\",\"clientPhone\":\"13900000002\"}"));
        post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"沪E54321\"}").fluentPut("clientId", owner.getString("clientId")));
        // The car list's row is parsed as CarItem, which is the type the navigator's opener takes.
        final com.jalvonex.supercarstore.model.CarItem car = JSON.parseObject(post("/car/listV4_0_0", new JSONObject())
                .getJSONArray("rows").getJSONObject(0).toJSONString(), com.jalvonex.supercarstore.model.CarItem.class);
        final Activity reception = Robolectric.buildActivity(ReceptionCarOwnerInfoAct.class,
                navigate(a -> ActivityNavigator.openReceptionCarOwnerInfo(a, car))).setup().get();
        until(() -> "沪E54321".contentEquals(((TextView) reception.findViewById(R.id.tv_car_number)).getText()));
        Finger.tap(reception.findViewById(R.id.ll_customer_info));
        Intent ask = shadowOf(reception).getNextStartedActivity();
        // The contact screen is built from the intent the customer row started, and that intent is
        // kept for receiveResult.
        Activity contact = Robolectric.buildActivity(EditCustomerAct.class, ask).setup().get();
        ((android.widget.EditText) contact.findViewById(R.id.et_name)).setText(" 李司机 ");
        ((android.widget.EditText) contact.findViewById(R.id.et_phone)).setText("13700000003");
        // tv_click_text saves the contact and finishes the screen.
        Finger.tap(contact.findViewById(R.id.tv_click_text));
        assertTrue(contact.isFinishing());
        // The contact comes back to the reception screen before 提交 is tapped, so the bill is
        // opened with it.
        shadowOf(reception).receiveResult(ask, Activity.RESULT_OK, shadowOf(contact).getResultIntent());
        Finger.tap(reception.findViewById(R.id.btn_submit));
        until(() -> shadowOf(reception).peekNextStartedActivity() != null);
        JSONObject bill = post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId",
                post("/bill/listV7_0_0", new JSONObject()).getJSONArray("rows").getJSONObject(0).getString("billId")));
        // The name is typed with spaces around it but read back without them, so it is trimmed
        // somewhere on the way to the bill.
        assertEquals("李司机", bill.getJSONObject("customer").getString("customerName"));
        assertEquals("13700000003", bill.getJSONObject("customer").getString("customerPhone"));
    }

    /**
     * When the car's query fails, the reception screen offers only refresh; once the backend can
     * be reached again, the refresh loads the car and brings back both buttons.
     */
    @Test
    public void aCarWhoseQueryFailsOffersOnlyRefreshOnTheReceptionScreen() throws Exception {
        post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"沪E54322\"}"));
        final com.jalvonex.supercarstore.model.CarItem car = JSON.parseObject(post("/car/listV4_0_0", new JSONObject())
                .getJSONArray("rows").getJSONObject(0).toJSONString(), com.jalvonex.supercarstore.model.CarItem.class);
        // Port 1 on the local host is used as the backend address, so the car's query fails.
        permission.LocalStore.setTrialUrl("http://127.0.0.1:1"); // the backend can't be reached
        final Activity reception = Robolectric.buildActivity(ReceptionCarOwnerInfoAct.class,
                navigate(a -> ActivityNavigator.openReceptionCarOwnerInfo(a, car))).setup().get();
        until(() -> reception.findViewById(R.id.ll_refresh).isShown());
        // Both buttons stay hidden while the car has not loaded.
        assertTrue("neither 确定 nor 提交 is offered for a car not loaded",
                !reception.findViewById(R.id.btn_confirm).isShown() && !reception.findViewById(R.id.btn_submit).isShown());
        // pointApp is called before refresh is tapped, so the refresh's query gets an answer.
        store.server.pointApp();
        Finger.tap(reception.findViewById(R.id.ll_refresh));
        until(() -> "沪E54322".contentEquals(((TextView) reception.findViewById(R.id.tv_car_number)).getText()));
        // Loading the car on refresh shows both buttons again.
        assertTrue(reception.findViewById(R.id.btn_confirm).isShown() && reception.findViewById(R.id.btn_submit).isShown());
    }

    /**
     * Checks the reception list's counts for bills in service and waiting for checkout, that
     * amounts stay masked until the toggle is tapped, and which bill the service list shows.
     */
    @Test
    public void receptionListCountsTheBillsInServiceAndWaitingForCheckoutAndShowsTheirAmountsOnRequest() throws Exception {
        openBill("沪A12345", "换机油");
        JSONObject wash = JSON.parseObject("{\"car\":{\"carNumber\":\"沪B54321\"},\"billServices\":[{\"name\":\"洗车\",\"price\":\"30\",\"num\":1}]}");
        // The 洗车 bill is saved and then submitted for checkout, so it counts as waiting while the
        // 换机油 bill counts as in service.
        post("/bill/submitCheckV7_1_0", new JSONObject().fluentPut("billId", post("/bill/saveOrUpdateV7_1_0", wash).getString("billId")));
        // nothing in the app opens this screen yet: it is started on its own
        final Activity list = Robolectric.buildActivity(ReceptionCarRecordAct2.class).setup().get();
        final TextView inService = list.findViewById(R.id.serviceLabel);
        // One bill in each state: the 换机油 bill in service and the 洗车 bill waiting for checkout.
        until(() -> "服务中（1）".contentEquals(inService.getText()));
        assertEquals("待结账（1）", ((TextView) list.findViewById(R.id.pendingLabel)).getText().toString());
        // Amounts are masked until the toggle below is tapped.
        assertEquals("***", ((TextView) list.findViewById(R.id.serviceAmount)).getText().toString());
        // The first child of the second slot is the toggle that shows the amounts.
        Finger.tap(((ViewGroup) list.findViewById(R.id.fl_slot_second)).getChildAt(0));
        assertEquals("¥120.00", ((TextView) list.findViewById(R.id.serviceAmount)).getText().toString());
        assertEquals("¥30.00", ((TextView) list.findViewById(R.id.pendingAmount)).getText().toString());
        // paidAmount stays empty even once the amounts are shown.
        assertEquals("", ((TextView) list.findViewById(R.id.paidAmount)).getText().toString()); // no total of its own
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView();
        // The service list shows only the bill in service, so its one row is the 换机油 bill's car.
        until(() -> ReceptionBillJobsTest.shownBills(rows) == 1);
        assertEquals("沪A12345", ((TextView) row(rows, 0).findViewById(R.id.tvCarNumber)).getText().toString());
    }

    /**
     * Gives a bill three services from two categories, two of them sharing one, and checks the
     * reception list tags each category once.
     */
    @Test
    public void aBillsRowInTheReceptionListTagsTheCategoriesOfItsServicesEachOnce() throws Exception {
        // Two service categories are posted, 保养 first and 美容 second.
        for (String name : new String[] {"保养", "美容"}) {
            post("/serviceCategory/saveOrUpdate", new JSONObject().fluentPut("name", name));
        }
        // Listed newest first, so index 0 is 美容 and index 1 is 保养.
        JSONArray categories = EmployeeRoleJobsTest.list("/serviceCategory/listAll", new JSONObject()); // the newest first
        JSONArray services = new JSONArray();
        // The pairs give each service's category index: 换机油 and 换机滤 take index 1, 保养, and 洗车 takes
        // index 0, 美容.
        for (String[] s : new String[][] {{"换机油", "1"}, {"洗车", "0"}, {"换机滤", "1"}}) {
            String serviceId = post("/service/add", new JSONObject().fluentPut("name", s[0]).fluentPut("price", "50").fluentPut("isActive", true)
                    .fluentPut("firstCategoryId", categories.getJSONObject(Integer.parseInt(s[1])).getString("categoryId"))).getString("serviceId");
            // Each bill line carries its catalogue id so the bill knows the service's category.
            services.add(new JSONObject().fluentPut("serviceId", serviceId).fluentPut("name", s[0]).fluentPut("price", "50").fluentPut("num", 1));
        }
        post("/bill/saveOrUpdateV7_1_0", new JSONObject().fluentPut("car", new JSONObject().fluentPut("carNumber", "沪A12345")).fluentPut("billServices", services));
        final Activity list = Robolectric.buildActivity(ReceptionCarRecordAct2.class).setup().get();
        // The only bill in the list, so row 0.
        View row = row(((PullToRefreshListView) list.findViewById(R.id.listView)).getRefreshableView(), 0);
        ViewGroup tags = row.findViewById(R.id.ll_project);
        // The tag row must be visible and laid out, with a height above 0.
        assertTrue(tags.isShown() && tags.getHeight() > 0);
        StringBuilder shown = new StringBuilder();
        // Each tag's title is joined with a trailing space, so 保养 and 美容 read as 保养 美容 with a
        // space after each.
        for (int i = 0; i < tags.getChildCount(); i++) {
            shown.append(((TextView) tags.getChildAt(i).findViewById(R.id.tvProjectTitle)).getText()).append(' ');
        }
        // 保养 shows once though two services have it, in the order the bill's services bring the
        // categories first.
        assertEquals("保养 美容 ", shown.toString());
    }

    /**
     * The maintenance screen refuses to go on without the car's mileage, and opens the car's plan
     * once the bill carries it.
     */
    @Test
    public void maintenanceAsksForTheMileageThenOpensThePlanOfTheCar() throws Exception {
        // The car has a VIN and a model id, which the plan needs; it has no mileage yet.
        post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"沪H33333\",\"uniqueId\":\"LSVAA4182E2123456\",\"cloudCarModelId\":\"m1\"}"));
        JSONObject car = post("/car/listV4_0_0", new JSONObject()).getJSONArray("rows").getJSONObject(0);
        final BillDetailResult bill = JSON.parseObject(post("/bill/saveOrUpdateV7_1_0", new JSONObject().fluentPut("car", car)).toJSONString(), BillDetailResult.class);
        final Activity info = Robolectric.buildActivity(MaintenanceAddInfoAct.class,
                navigate(a -> ActivityNavigator.openMaintenanceAddInfo(a, bill))).setup().get();
        until(() -> "沪H33333".contentEquals(((TextView) info.findViewById(R.id.tv_car_number)).getText()));
        // With no mileage, the hint asks for it first.
        assertEquals("请先填写当前进店里程", ((TextView) info.findViewById(R.id.tv_mileage_hint)).getText().toString());
        // Tapping the bottom button without mileage only repeats the hint as a toast.
        Finger.tap(info.findViewById(R.id.btn_common_bottom));
        until(() -> "请先填写当前进店里程".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The navigate lambdas hold this bill object, so setting the mileage here changes what the
        // next screen is opened with.
        bill.car.mileage = "12000"; // the bill as the hub hands it on once the mileage is entered
        final Activity again = Robolectric.buildActivity(MaintenanceAddInfoAct.class,
                navigate(a -> ActivityNavigator.openMaintenanceAddInfo(a, bill))).setup().get();
        // The mileage shows with KM, and the car number shows only once the car and its VIN have
        // loaded.
        until(() -> "12000KM".contentEquals(((TextView) again.findViewById(R.id.tv_mileage)).getText())
                && "沪H33333".contentEquals(((TextView) again.findViewById(R.id.tv_car_number)).getText())); // the car (its VIN) has loaded
        Finger.tap(again.findViewById(R.id.btn_common_bottom));
        until(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent plan = shadowOf(again).getNextStartedActivity();
        // The next screen started is the plan, built from the intent the button started.
        assertEquals(MaintenanceDetailAct.class.getName(), plan.getComponent().getClassName());
        final Activity detail = Robolectric.buildActivity(MaintenanceDetailAct.class, plan).setup().get();
        until(() -> "沪H33333".contentEquals(((TextView) detail.findViewById(R.id.car_number)).getText()));
    }

    /**
     * A car with a VIN but no model gets the model its VIN finds when its maintenance is
     * submitted, and a later screen shows that model.
     */
    @Test
    public void aCarWithoutAModelGetsTheOneItsVinFindsWhenItsMaintenancePlanIsAskedFor() throws Exception {
        // The car information feature is marked bought for the store's company, so the app may
        // look up a VIN.
        store.server.backend.markFeatureBought(store.user.curCompany.companyId, "CAR_INFORMATION");
        // IndexAct is built so the user's feature list loads; the loop below waits until the list
        // is filled.
        Robolectric.buildActivity(IndexAct.class, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), IndexAct.class)).setup();
        until(() -> permission.LocalStore.getUserInfo().featureList != null && !permission.LocalStore.getUserInfo().featureList.isEmpty());
        post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"沪H33333\",\"uniqueId\":\"LSVAL4182F2100001\"}"));
        final BillDetailResult bill = JSON.parseObject(post("/bill/saveOrUpdateV7_1_0",
                JSON.parseObject("{\"car\":{\"carNumber\":\"沪H33333\"},\"mileage\":\"1200\"}")).toJSONString(), BillDetailResult.class);
        bill.car.mileage = "1200"; // the bill as the hub hands it on once the mileage is entered
        final Activity info = Robolectric.buildActivity(MaintenanceAddInfoAct.class, navigate(a -> ActivityNavigator.openMaintenanceAddInfo(a, bill))).setup().get();
        // With no model yet the screen shows 未有车型, and the tasks must settle so the tap below acts
        // on the loaded car.
        until(() -> "未有车型".contentEquals(((TextView) info.findViewById(R.id.tv_model)).getText()) && SignedInStore.tasksSettled());
        // follow must find MaintenanceDetailAct started, so the submit went through the binding
        // first.
        Finger.tap(info.findViewById(R.id.btn_common_bottom)); // 提交: the VIN's one model is bound, then the plan opens
        DispatchJobsTest.follow(info, MaintenanceDetailAct.class);
        // A second screen reads the car afresh, so the model shown comes from the backend.
        final Activity again = Robolectric.buildActivity(MaintenanceAddInfoAct.class, navigate(a -> ActivityNavigator.openMaintenanceAddInfo(a, bill))).setup().get();
        until(() -> "沪H33333".contentEquals(((TextView) again.findViewById(R.id.tv_car_number)).getText()));
        // The model found for the VIN, bound to the car by the submit.
        assertEquals("大众 朗逸 2015款 1.6L 自动舒适版", ((TextView) again.findViewById(R.id.tv_model)).getText().toString());
    }

    /**
     * Opens the plan from the bill's hub for a car at 4000 km, and checks it lists the goods due
     * at the next step and refuses to submit without a labour service.
     */
    @Test
    public void theBillsMaintenanceOpensThePlanOfItsCarWithTheGoodsDueNext() throws Exception {
        // Maintenance instructions for model m1 are put into the backend: 机油 due at 5000 and
        // 10000, 空气滤清器 only at 10000.
        store.server.backend.fromOutside(store.user.curCompany.companyId, "maintenanceInstructions", "maintenanceInstructionsId",
                JSON.parseObject("{\"cloudCarModelId\":\"m1\",\"maintenanceInstructions\":[{\"maintenanceItemName\":\"机油\",\"maintenanceDatas\":"
                        + "[{\"mileage\":\"5000\",\"needMaintenance\":true},{\"mileage\":\"10000\",\"needMaintenance\":true}]},"
                        + "{\"maintenanceItemName\":\"空气滤清器\",\"maintenanceDatas\":[{\"mileage\":\"10000\",\"needMaintenance\":true}]}]}"));
        // The goods tied to m1, which the plan lists as due.
        post("/goods/addV5_0_0", JSON.parseObject("{\"goodsName\":\"美孚机油\",\"price\":\"300\",\"maintenanceItemId\":\"m1\",\"isActive\":true}"));
        // The car's model m1 matches the instructions above.
        post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"沪H33333\",\"uniqueId\":\"LSVAA4182E2123456\",\"cloudCarModelId\":\"m1\"}"));
        final BillDetailResult bill = JSON.parseObject(post("/bill/saveOrUpdateV7_1_0",
                JSON.parseObject("{\"car\":{\"carNumber\":\"沪H33333\"},\"mileage\":\"4000\"}")).toJSONString(), BillDetailResult.class);
        final Activity hub = Robolectric.buildActivity(ReceptionRecordDetailAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetail(a, bill, false, false, false))).setup().get();
        until(() -> hub.findViewById(R.id.tv_widget_reception_status_action) != null);
        Finger.tap(DispatchJobsTest.withText(hub.getWindow().getDecorView(), R.id.tv_widget_reception_status_action, "保养"));
        final Activity plan = DispatchJobsTest.follow(hub, MaintenanceDetailAct.class);
        // found is filled by the calls below; it is cleared before being used for another text.
        ArrayList<View> due = new ArrayList<View>();
        // Each call adds the views holding 美孚机油 to due, and the wait ends once one is found.
        until(() -> {
            plan.getWindow().getDecorView().findViewsWithText(due, "美孚机油", View.FIND_VIEWS_WITH_TEXT);
            return !due.isEmpty();
        });
        due.clear();
        // At 4000 km the next step is 5000, so 空气滤清器, due only at 10000, is not listed.
        plan.getWindow().getDecorView().findViewsWithText(due, "空气滤清器", View.FIND_VIEWS_WITH_TEXT);
        assertTrue("due at 10000 km, not next", due.isEmpty());
        Finger.tap(plan.findViewById(R.id.bill_detail_submit)); // 提交 lies on the screen below the plan
        // The toast asks for a labour service; none has been picked yet.
        assertEquals("请选择服务工时", org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); // no labour service picked yet
    }

    /**
     * Picks a labour service for the plan, submits, and checks that the bill's items screen and
     * the saved bill hold that service and the goods due.
     */
    @Test
    public void theBillsMaintenancePlanWithALabourServicePickedPutsItAndTheGoodsDueIntoTheBill() throws Exception {
        // One instruction: 机油 due at 5000, so 美孚机油 is due for the car at 4000.
        store.server.backend.fromOutside(store.user.curCompany.companyId, "maintenanceInstructions", "maintenanceInstructionsId",
                JSON.parseObject("{\"cloudCarModelId\":\"m1\",\"maintenanceInstructions\":[{\"maintenanceItemName\":\"机油\",\"maintenanceDatas\":"
                        + "[{\"mileage\":\"5000\",\"needMaintenance\":true}]}]}"));
        post("/goods/addV5_0_0", JSON.parseObject("{\"goodsName\":\"美孚机油\",\"price\":\"300\",\"maintenanceItemId\":\"m1\",\"isActive\":true}"));
        post("/service/add", JSON.parseObject("{\"name\":\"小保养\",\"price\":\"80\",\"isActive\":true}"));
        post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"沪H33333\",\"uniqueId\":\"LSVAA4182E2123456\",\"cloudCarModelId\":\"m1\"}"));
        final BillDetailResult bill = JSON.parseObject(post("/bill/saveOrUpdateV7_1_0",
                JSON.parseObject("{\"car\":{\"carNumber\":\"沪H33333\"},\"mileage\":\"4000\"}")).toJSONString(), BillDetailResult.class);
        final Activity hub = Robolectric.buildActivity(ReceptionRecordDetailAct2.class,
                navigate(a -> ActivityNavigator.openReceptionRecordDetail(a, bill, false, false, false))).setup().get();
        until(() -> hub.findViewById(R.id.tv_widget_reception_status_action) != null);
        Finger.tap(DispatchJobsTest.withText(hub.getWindow().getDecorView(), R.id.tv_widget_reception_status_action, "保养"));
        final Activity plan = DispatchJobsTest.follow(hub, MaintenanceDetailAct.class);
        // The row is ready when its replace view exists and the tasks have settled.
        until(() -> plan.findViewById(R.id.bill_goods_item_replace) != null && SignedInStore.tasksSettled());
        assertEquals("保养工时", ((TextView) plan.findViewById(R.id.bill_goods_item_title)).getText().toString()); // the labour row
        // The labour row offers 选择 > while no service is picked.
        Finger.tap(DispatchJobsTest.withText(plan.getWindow().getDecorView(), R.id.bill_goods_item_replace, "选择 >"));
        final Activity picker = DispatchJobsTest.follow(plan, ReceptionAddServiceAct.class);
        until(() -> picker.findViewById(R.id.lv_service) != null); // the tabs come after the car's bill query answers
        View service = row(((PullToRefreshListView) picker.findViewById(R.id.lv_service)).getRefreshableView(), 0);
        assertEquals("小保养", ((TextView) service.findViewById(R.id.tv_name)).getText().toString());
        // iv_add picks 小保养, the only service posted.
        Finger.tap(service.findViewById(R.id.iv_add));
        // Confirms through the first child of the second bottom slot, as in the goods picker.
        Finger.tap(((ViewGroup) picker.findViewById(R.id.fl_slot_second)).getChildAt(0));
        // The labour row shows 更换 > once a service is picked, so the pick reached the plan.
        until(() -> "更换 >".contentEquals(((TextView) plan.findViewById(R.id.bill_goods_item_replace)).getText()));
        Finger.tap(plan.findViewById(R.id.bill_detail_submit));
        final Activity items = DispatchJobsTest.follow(plan, ReceptionRecordDetailGoodsServiceListAct2.class);
        final TextView total = items.findViewById(2131299311);
        // The tasks must settle as well, so the items are all in before 保存.
        until(() -> "380.00".contentEquals(total.getText()) && SignedInStore.tasksSettled()); // 小保养 80 and 美孚机油 300
        Finger.tap(items.findViewById(2131296448)); // 保存
        until(items::isFinishing);
        // The bill read back has 小保养 as its first service, with 美孚机油 under it.
        JSONObject saved = post("/bill/detailV7_1_0", new JSONObject().fluentPut("billId", bill.billId));
        assertEquals("小保养", saved.getJSONArray("billServices").getJSONObject(0).getString("name"));
        assertEquals("美孚机油", saved.getJSONArray("billServices").getJSONObject(0).getJSONArray("billGoods").getJSONObject(0).getString("goodsName"));
    }

    /**
     * Settles a bill for less than its total and checks that the log entry of the settlement shows
     * the service, the total and the paid amount.
     */
    @Test
    public void billLogEntryOfTheSettlementShowsTheServicesAndAmountsOfThatStep() throws Exception {
        final String billId = openBill("沪A12345", "换机油").getString("billId");
        // Paid 100 against a total of 120.
        post("/bill/checkV6_3_0", new JSONObject().fluentPut("billId", billId)
                .fluentPut("billCheckDetails", com.alibaba.fastjson.JSONArray.parseArray("[{\"price\":\"100\",\"payType\":\"0\"}]")));
        // The settlement is the newest log entry, so the last element is taken.
        com.alibaba.fastjson.JSONArray logs = post("/bill/listBillLog", new JSONObject().fluentPut("billId", billId)).getJSONArray("billLogDetails");
        // Parsed as BillLogDetail, the type the navigator's opener takes.
        final com.jalvonex.supercarstore.model.BillLogDetail entry = JSON.parseObject(logs.getJSONObject(logs.size() - 1).toJSONString(),
                com.jalvonex.supercarstore.model.BillLogDetail.class);
        final Activity detail = Robolectric.buildActivity(ReceptionOperationDetailAct.class,
                navigate(a -> ActivityNavigator.openReceptionOperationDetail(a, entry))).setup().get();
        final ViewGroup services = detail.findViewById(R.id.ll_receiptLog_servicecontainer);
        until(() -> services.getChildCount() > 0);
        assertEquals("换机油", ((TextView) services.getChildAt(0).findViewById(R.id.tv_receiptLog_memberRow_tagItem)).getText().toString());
        // The total of the step is 120 for 换机油.
        assertEquals("120.00", ((TextView) detail.findViewById(R.id.tv_receiptLog_totalDesc)).getText().toString());
        // The paid amount is the 100 of the settlement.
        assertEquals("100.00", ((TextView) detail.findViewById(R.id.tv_receiptLog_paidDesc)).getText().toString());
    }

    /**
     * A bill opened with a service and a goods has a log entry that shows the goods under its
     * services.
     */
    @Test
    public void billLogEntryOfABillWithAServiceAndAGoodsShowsTheGoodsToo() throws Exception {
        // A bill saved with one service and one goods at the bill's top level.
        String billId = post("/bill/saveOrUpdateV7_1_0", JSON.parseObject("{\"car\":{\"carNumber\":\"沪A12345\"},"
                + "\"billServices\":[{\"name\":\"换机油\",\"price\":\"120\",\"num\":1}],"
                + "\"billGoods\":[{\"goodsName\":\"机油滤芯\",\"price\":\"45\",\"num\":1}]}")).getString("billId");
        // The last entry in the list is the one the detail is opened with.
        com.alibaba.fastjson.JSONArray logs = post("/bill/listBillLog", new JSONObject().fluentPut("billId", billId)).getJSONArray("billLogDetails");
        final com.jalvonex.supercarstore.model.BillLogDetail entry = JSON.parseObject(logs.getJSONObject(logs.size() - 1).toJSONString(),
                com.jalvonex.supercarstore.model.BillLogDetail.class);
        final Activity detail = Robolectric.buildActivity(ReceptionOperationDetailAct.class,
                navigate(a -> ActivityNavigator.openReceptionOperationDetail(a, entry))).setup().get();
        final ViewGroup goods = detail.findViewById(R.id.ll_receiptLog_goodscontainer);
        // The tasks must settle too, so the goods container has its rows before the check.
        until(() -> goods.getChildCount() > 0 && SignedInStore.tasksSettled());
        assertTrue("the goods of the step are shown under its services", goods.isShown());
        // The goods row names 机油滤芯.
        assertEquals("机油滤芯", ((TextView) goods.findViewById(R.id.tv_receiptLog_goodsRow_name)).getText().toString());
    }

    /**
     * Changes a service's count on the selected-items screen and checks the bill's total is
     * doubled.
     */
    @Test
    public void editsTheCountOfABillServiceOnTheSelectedItemsScreen() throws Exception {
        final BillDetailResult bill = catalogueBill();
        final Activity items = billItems(bill);
        final TextView total = items.findViewById(2131299311);
        // nothing in the app opens this screen yet: the navigator's opener is called from the bill's items screen
        ActivityNavigator.openServiceGoodsEdit(items, bill.car.carId, bill.billServices.get(0), bill.stateOption);
        // The intent the opener started is kept for receiveResult below.
        Intent edit = shadowOf(items).getNextStartedActivity();
        final Activity selected = Robolectric.buildActivity(ReceptionRecordDetailEditSelectedItemsAct.class, edit).setup().get();
        // ivDel on the service row opens a dialog with a count field.
        Finger.tap(((View) selected.findViewById(R.id.ll_service_items)).findViewById(R.id.ivDel));
        until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.etCount) != null); // after the last buying price
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.etCount)).setText("2");
        // tvConfirm takes the count, and btnComfirm below closes the screen with the edit.
        Finger.tap(dialog.findViewById(R.id.tvConfirm));
        Finger.tap(selected.findViewById(R.id.btnComfirm));
        assertTrue(selected.isFinishing());
        // The edit goes back to the items screen under the intent it started.
        shadowOf(items).receiveResult(edit, Activity.RESULT_OK, shadowOf(selected).getResultIntent());
        // 120 for 换机油 times 2 gives 240.00.
        until(() -> "240.00".contentEquals(total.getText()));
    }

    /**
     * Checks the quick-add screen's layout: 更多 sits right under the title, the grid right under
     * 更多, and the grid reaches down to the goods row.
     */
    @Test
    public void theQuickAddGridTakesTheRoomBetweenItsMoreRowAtTheTopAndItsGoodsAndServiceRows() throws Exception {
        final Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ReceptionAddItemAct.class).putExtra("type", 1);
        final Activity quick = Robolectric.buildActivity(ReceptionAddItemAct.class, open).setup().get();
        final GridView grid = quick.findViewById(R.id.gv_sv_quick_item);
        until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6 && SignedInStore.tasksSettled());
        // Lets the main looper run for 300 ms, so any layout after the grid fills has taken place
        // before the bounds are read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        View more = quick.findViewById(R.id.ll_api_cashier_more);
        // The header's bottom must equal the more row's top, leaving no band between them.
        assertEquals("更多 right under the title, no blank band above it", quick.findViewById(R.id.header_layout).getBottom(), more.getTop());
        assertEquals(more.getBottom(), grid.getTop());
        assertEquals("the slots fill down to 商品", quick.findViewById(R.id.ll_sales_goods).getTop(), grid.getBottom());
        // At least five of the six slots are laid out as children.
        assertTrue("five of the six slots shown at 320x470", grid.getChildCount() >= 5);
    }

    /**
     * A bill submitted for checkout with a discount shows its discounted amount on the reception
     * list's waiting tab and in the waiting total.
     */
    @Test
    public void theReceptionListsWaitingForCheckoutAmountIsWhatItsDiscountedBillAsks() throws Exception {
        String billId = openBill("沪A12345", "换机油").getString("billId");
        // The bill of 120 is saved with paid 100, which submits it for checkout at the lower
        // amount.
        post("/bill/saveOrUpdateV7_1_0", new JSONObject().fluentPut("billId", billId).fluentPut("paid", "100")); // 提交结账 of 120 discounted to 100
        final Activity list = Robolectric.buildActivity(ReceptionCarRecordAct2.class).setup().get();
        final TextView waiting = list.findViewById(R.id.pendingLabel);
        // The tasks must settle too, so the amounts are in before the toggle is tapped.
        until(() -> "待结账（1）".contentEquals(waiting.getText()) && SignedInStore.tasksSettled());
        // Shows the amounts, as in the reception list test above.
        Finger.tap(((ViewGroup) list.findViewById(R.id.fl_slot_second)).getChildAt(0)); // the amounts shown
        // The waiting tab shows the pager's second page.
        Finger.tap(list.findViewById(R.id.pendingTab));
        DispatchJobsTest.frames(list); // the pager slides to the bills waiting for checkout
        // The pager's second child is the waiting page, and its list is read directly.
        final ListView rows = ((PullToRefreshListView) ((ViewGroup) list.findViewById(R.id.viewPager)).getChildAt(1).findViewById(R.id.listView)).getRefreshableView();
        // The row's texts are passed as the message, so a failure shows what the row held.
        assertTrue(CarJobsTest.texts(row(rows, 0)), CarJobsTest.texts(row(rows, 0)).contains("沪A12345") && CarJobsTest.texts(row(rows, 0)).contains("¥100.00"));
        // The waiting total is the discounted 100, not the bill's 120.
        assertEquals("¥100.00", ((TextView) list.findViewById(R.id.pendingAmount)).getText().toString());
    }
}
