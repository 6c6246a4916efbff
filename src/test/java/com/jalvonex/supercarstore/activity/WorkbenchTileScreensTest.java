/*
 * Robolectric tests that seed a signed-in store's backend with `post` calls, then reach each
 * screen by tapping its named tile on the `MoreFunctionAct` catalogue and check what the screen
 * shows and which activity it opens next. A new `SignedInStore` is started before each test and
 * stopped after it, and each test uses its server and user. The static helpers `tile`, `shown` and
 * `row` carry the waiting and scrolling the tests need. `tile` starts the screen, `shown` waits
 * for a view of an id to show a text, and `row` loads and scrolls a list until a row is on screen.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.follow;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.post;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalvonex.supercarstore.R;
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

import java.util.ArrayList;

/**
 * Screens whose way in is a tile of the workbench catalogue (home, 更多): the inventory home, the
 * pending stock-in bills, other stock-in, store-room returns, auto parts, roles, staff invites,
 * system messages and the shareholder dividends.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkbenchTileScreensTest {
    /**
     * Replaced before every test by `signIn`, so no backend data passes from one test to the next.
     */
    private SignedInStore store;

    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
    }

    /**
     * JUnit runs this after every test, including one that fails, so the store is stopped each
     * time.
     */
    @After
    public void stop() {
        store.stop();
    }

    /** Opens 更多 from the home screen's workbench, taps the tile of that name (shown, with height) and starts what it opens. */
    static <T extends Activity> T tile(String name, Class<T> type) throws Exception {
        // `setup()` drives the activity through create, start and resume, so its views exist
        // before the search begins.
        MoreFunctionAct more = Robolectric.buildActivity(MoreFunctionAct.class,
                new Intent(RuntimeEnvironment.getApplication(), MoreFunctionAct.class)).setup().get();
        RecyclerView groups = more.findViewById(R.id.function_recycler);
        // The groups arrive after startup, so this waits for at least one group before the loop
        // reads the count.
        until(() -> groups.getAdapter() != null && groups.getAdapter().getItemCount() > 0);
        until(SignedInStore::tasksSettled); // a later answer rebinds the groups, detaching the tiles found before it
        // Each group is scrolled to and the main looper idled so the `RecyclerView` lays it out;
        // an off-screen group would otherwise have no view holder.
        for (int g = 0; g < groups.getAdapter().getItemCount(); g++) {
            groups.scrollToPosition(g);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder group = groups.findViewHolderForAdapterPosition(g);
            GridView tiles = group.itemView.findViewById(R.id.gv);
            // Only cells the `GridView` has laid out as children are searched, and names must
            // match exactly; the first match wins.
            for (int i = 0; i < tiles.getChildCount(); i++) {
                View cell = tiles.getChildAt(i);
                if (name.equals(((TextView) cell.findViewById(R.id.tv_function_name)).getText().toString())) {
                    // The tap goes to the cell's `ll_root`, and `follow` then gives back the
                    // activity of the requested type that the tap started.
                    Finger.tap(cell.findViewById(R.id.ll_root));
                    return follow(more, type);
                }
            }
        }
        // Reached when no laid-out tile in any group carries the name.
        throw new AssertionError("no tile " + name);
    }

    /** Waits until a view of that id shows that text on the screen and gives it back. */
    static TextView shown(Activity screen, int id, String text) throws Exception {
        // Searching from the decor view covers the whole window, not just the content view.
        View root = screen.getWindow().getDecorView();
        until(() -> {
            ArrayList<View> found = new ArrayList<View>();
            // `FIND_VIEWS_WITH_TEXT` matches any view whose text contains the searched text,
            // ignoring case, so the id check narrows the hits to the wanted view.
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return found.stream().anyMatch(v -> v.getId() == id);
        });
        return withText(root, id, text);
    }

    /** The list's i-th row (after its headers), once loaded, as the list lays it out on the screen (scrolled to it). */
    static View row(ListView list, int i) throws Exception {
        // Headers come before the data rows, so with one header view, `i = 0` gives `at = 1`.
        int at = list.getHeaderViewsCount() + i;
        // Waits until the adapter holds the row and a layout pass has finished, so the visible
        // positions read below are current.
        until(() -> list.getAdapter() != null && list.getAdapter().getCount() > at && list.getChildCount() > 0 && !list.isLayoutRequested());
        // Scrolls only when the row lies past the last visible position.
        if (at > list.getLastVisiblePosition()) {
            list.setSelection(at);
        }
        until(() -> at >= list.getFirstVisiblePosition() && at <= list.getLastVisiblePosition());
        // Child indexes count from the first visible position: with the first visible at 2 and
        // `at` at 5, child 3 is returned.
        return list.getChildAt(at - list.getFirstVisiblePosition());
    }

    /** A purchase of 3 机滤 from 华通汽配 into 主仓库, waiting to be taken in. */
    private void purchaseWaitingStockIn() {
        // The new supplier's id from the reply is put into the purchase below.
        JSONObject supplier = post("/supplier/add", JSON.parseObject("{\"supplierName\":\"华通汽配\",\"isActive\":true}"));
        String room = store.addMainRoom().storeRoomId;
        String goods = store.addOilFilter(null).goodsId;
        // The ids are spliced into the JSON text to make one bill line: 3 of the goods into the
        // room at price 12.5.
        post("/purchase/add", JSON.parseObject("{\"supplierId\":\"" + supplier.getString("supplierId") + "\",\"purchaseBillGoods\":[{\"goodsId\":\""
                + goods + "\",\"storeRoomId\":\"" + room + "\",\"num\":3,\"price\":\"12.5\"}]}"));
    }

    @Test
    public void theInventoryHomeCountsThePurchaseWaitingStockInAndOpensTheStoreRooms() throws Exception {
        purchaseWaitingStockIn();
        InventoryMainAct home = tile("库存管理", InventoryMainAct.class);
        TextView pending = shown(home, R.id.ffans_title, "待入库");
        // The count sits in the `tv_clew` beside the title and loads later, so the test waits for
        // it; the single seeded purchase makes it `"1"`.
        until(() -> "1".equals(((TextView) ((View) pending.getParent()).findViewById(R.id.tv_clew)).getText().toString()));
        GridView base = home.findViewById(R.id.gv_base);
        View rooms = (View) shown(home, R.id.ffans_title, "仓库设置").getParent();
        // Climbs from the title's parent until it reaches the direct child of `gv_base`, the grid
        // cell, which is what gets tapped.
        while (rooms.getParent() != base) {
            rooms = (View) rooms.getParent();
        }
        Finger.tap(rooms);
        follow(home, InventoryRoomSettingAct.class);
    }

    @Test
    public void thePendingStockInTileListsTheBillAndTakesTheSuppliersBillsIn() throws Exception {
        purchaseWaitingStockIn();
        WaitInventoryInBillAct waiting = tile("采购入库", WaitInventoryInBillAct.class);
        // The inner `ListView` of the pull-to-refresh view holds the bills; row 0 is the seeded
        // purchase.
        View row = row(((PullToRefreshListView) waiting.findViewById(R.id.listView)).getRefreshableView(), 0);
        assertEquals("华通汽配", ((TextView) row.findViewById(R.id.supplier_name)).getText().toString());
        // Selects the bill before saving; the stock-in form then shows the bill's supplier.
        Finger.tap(row.findViewById(R.id.select_layout));
        Finger.tap(waiting.findViewById(R.id.save));
        AddInventoryInAct in = follow(waiting, AddInventoryInAct.class);
        shown(in, R.id.tv_supplier_name, "华通汽配");
    }

    @Test
    public void theOtherStockInAndStoreRoomReturnTilesOpenTheirForms() throws Exception {
        assertEquals("其他入库", ((TextView) tile("其他入库", AddOtherInventoryInAct.class).findViewById(R.id.tv_name)).getText().toString());
        // The `仓库退货` tile's form is titled `采购退货`; the assertion goes by that title text.
        assertEquals("采购退货", ((TextView) tile("仓库退货", InventoryReturnStoreRoomGoodsAct.class).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void theAutoPartsHomeShowsTheCheckTypeSectionsWhoseBrandsOpenThePartsList() throws Exception {
        HomeCategoryAct parts = tile("汽配", HomeCategoryAct.class);
        ListView sections = parts.findViewById(R.id.list_view);
        View section = row(sections, 0);
        assertEquals("推荐分类", ((TextView) section.findViewById(R.id.category_title)).getText().toString());
        GridView brands = section.findViewById(R.id.home_grid_view);
        // Taps the second cell (index 1) of the first section's brand grid.
        Finger.tap(brands.getChildAt(1));
        follow(parts, AutoPartsListAct.class);
    }

    @Test
    public void thePartsListShowsNoEmptyStateOverTheCarsItLists() throws Exception {
        // The car gives the parts list a row, so the list is not empty when `empty_layout` is
        // checked.
        CarJobsTest.addCar("粤A10001", "王五", "13712345678");
        HomeCategoryAct parts = tile("汽配", HomeCategoryAct.class);
        GridView brands = row(parts.findViewById(R.id.list_view), 0).findViewById(R.id.home_grid_view);
        Finger.tap(brands.getChildAt(1));
        AutoPartsListAct list = follow(parts, AutoPartsListAct.class);
        // Waiting for the first row ensures the list has loaded before the empty view is read.
        row(list.findViewById(R.id.car_list_fragment_list), 0);

        assertEquals(View.GONE, list.findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void theRolesTileListsTheStoresRolesAndOpensTheEmployeesOfOne() throws Exception {
        // Seeds the one role that row 0 is expected to show.
        post("/role/saveOrUpdate", JSON.parseObject("{\"roleName\":\"技师\",\"codes\":\"3\"}"));
        RoleAuthAct roles = tile("角色权限", RoleAuthAct.class);
        ListView list = ((PullToRefreshListView) roles.findViewById(R.id.pullRefreshListView)).getRefreshableView();
        View role = row(list, 0);
        assertEquals("技师", ((TextView) role.findViewById(R.id.nameText)).getText().toString());
        Finger.tap(role);
        AuthEmployeesDetailAct employees = follow(roles, AuthEmployeesDetailAct.class);
        // The opened screen's intent carries the tapped role as a serializable `Role` extra, whose
        // name is checked.
        assertEquals("技师", ((com.jalvonex.supercarstore.model.Role) employees.getIntent().getSerializableExtra("role")).name);
    }

    @Test
    public void theInviteTileShowsTheStoresCodeAndOpensTheJoinRequestsToApprove() throws Exception {
        // A join request from a new phone gives the invite screen an entry to approve.
        post("/user/joinCompanyV6_4_0", JSON.parseObject("{\"phone\":\"13900000021\",\"realName\":\"赵六\",\"password\":\"123456\"}"));
        InviteShareAct invite = tile("邀请员工", InviteShareAct.class);
        // The invite code shown is the current company's id.
        shown(invite, R.id.tv_invite_code, store.user.curCompany.companyId);
        ArrayList<View> pending = new ArrayList<View>();
        // This search runs once without waiting, and `get(0)` throws if no `待审核` text is on screen
        // yet.
        invite.getWindow().getDecorView().findViewsWithText(pending, "待审核", View.FIND_VIEWS_WITH_TEXT);
        Finger.tap(pending.get(0)); // the entry reads what it opens
        InviteApprovalAct approvals = follow(invite, InviteApprovalAct.class);
        assertEquals("赵六", ((TextView) row(approvals.findViewById(R.id.main_listview), 0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void theSystemMessagesTileShowsTheLatestMessagesOrNone() throws Exception {
        SystemMessageAct messages = tile("系统消息", SystemMessageAct.class);
        View none = messages.findViewById(R.id.ll_empty);
        // No messages are seeded, so the screen is expected to end on its empty view.
        until(() -> none.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theDividendsTileListsTodaysRecordsAndARowOpensTheDividendWithdrawals() throws Exception {
        // Opens a `金卡` card of 500 for a new client, then voids it with a 500 refund; only the
        // void is expected as a record.
        JSONObject client = post("/client/addV9_1_0", JSON.parseObject("{\"clientName\":\"王五\",\"clientPhone\":\"13700137000\"}"));
        JSONObject card = JSON.parseObject("{\"firstCharge\":\"500\",\"payType\":\"1\"}");
        card.put("cardHolder", client);
        card.put("cardSortId", post("/member/addNewCardSortV3_4_0", JSON.parseObject("{\"cardName\":\"金卡\"}")).getString("cardSortId")); // the card's sort, as the app opens it
        String cardId = post("/member/addMemberCardV5_6_0", card).getJSONObject("memberCardInfo").getString("cardId");
        post("/member/invalidV4_0_0", JSON.parseObject("{\"isRefund\":true,\"returnAmount\":\"500\",\"payType\":\"0\"}").fluentPut("cardId", cardId));
        // Writes a record straight into the backend under the company, giving the kind and id key;
        // the values are kept as written.
        store.server.backend.fromOutside(store.user.curCompany.companyId, "partnerAccountRecord", "partnerAccountRecordId",
                JSON.parseObject("{\"recordType\":\"0\",\"operationType\":\"2\",\"price\":\"1500.00\",\"name\":\"王股东\",\"operatorName\":\"李会计\"}"));

        ShareHolderDividendListAct dividends = tile("股东分红", ShareHolderDividendListAct.class);
        ListView rows = ((PullToRefreshListView) dividends.findViewById(R.id.lv)).getRefreshableView();
        View row = row(rows, 0); // the card's void gave money back; its opening gave none and is not listed
        // The name and amount are joined with a space, giving `金卡 ¥500`.
        assertEquals("金卡 ¥500", ((TextView) row.findViewById(R.id.tv_member_card_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_discount)).getText());
        // Counting only data rows, without headers and footers, proves exactly one record is
        // listed.
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        Finger.tap(row.findViewById(R.id.ll_root));
        ShareHolderDividendDetailAct withdrawals = follow(dividends, ShareHolderDividendDetailAct.class);
        View withdrawal = row(((PullToRefreshListView) withdrawals.findViewById(R.id.lv_account_record)).getRefreshableView(), 0);
        assertEquals("分红提现", ((TextView) withdrawal.findViewById(R.id.tv_type)).getText().toString());
        // The record's `1500.00` is expected to show as `¥1500`.
        assertEquals("¥1500", ((TextView) withdrawal.findViewById(R.id.tv_paid)).getText().toString());
    }
}
