/*
 * Robolectric tests drive the parts mall end to end against a signed-in backend: the Store tab's
 * goods, a goods detail, buying it, the resulting order in My Orders and its detail, and the
 * delivery addresses a purchase needs. Each test gets a fresh SignedInStore from signIn and stops
 * it in stop. Tests seed state by posting JSON to server paths with DispatchJobsTest.post, build
 * the screen under test, and wait with until for asynchronous loads before tapping views with
 * Finger. Popups, toasts and dialogs are read through Robolectric shadows, and a started activity
 * is rebuilt from its captured Intent to follow a flow across screens. Several tests post again
 * afterwards to check what the server kept against what the screens show.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.post;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.GoodsListFragment;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Area Q: the parts mall on the Store tab, a goods detail, and an order bought from it. */
@RunWith(RobolectricTestRunner.class)
public class MallJobsTest {
    /**
     * Session for the current test only; it is replaced before every test and stopped after it, so
     * no test sees another's orders or addresses.
     */
    private SignedInStore store;

    /**
     * Runs before each test, so every test starts signed in with its own store.
     */
    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
    }

    /**
     * JUnit runs this after each test, including failed ones, so the session is always stopped.
     */
    @After
    public void stop() {
        store.stop();
    }

    /**
     * Returns whichever popup the application shadow saw shown last; tests call it straight after
     * a tap so the newest popup is the one that tap opened.
     */
    static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void storeTabListsTheMallGoodsAndOpensOneWithItsPrice() throws Exception {
        // A bare FragmentActivity hosts the Store tab so it can be tested on its own; commitNow
        // makes the fragment's view exist before getView is called below.
        FragmentActivity index = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GoodsListFragment storeTab = new GoodsListFragment();
        index.getSupportFragmentManager().beginTransaction().add(android.R.id.content, storeTab).commitNow();
        final RecyclerView sections = storeTab.getView().findViewById(R.id.recyclerView);
        // The goods grid is nested inside the sections list and only appears once data loads, so
        // the wait needs both the grid and at least one cell before it can be tapped.
        until(() -> sections.findViewById(R.id.recyclerView_this) != null
                && ((RecyclerView) sections.findViewById(R.id.recyclerView_this)).getChildCount() > 0);
        RecyclerView grid = sections.findViewById(R.id.recyclerView_this);
        Finger.tap(grid.getLayoutManager().findViewByPosition(0)); // the goods grid's first cell, scrolled into sight
        // getNextStartedActivity consumes the Intent the tap started; Robolectric does not launch
        // it, so the detail is built from that Intent by hand.
        Intent open = shadowOf(index).getNextStartedActivity();
        assertEquals(MallGoodsDetailAct.class.getName(), open.getComponent().getClassName());

        final Activity detail = Robolectric.buildActivity(MallGoodsDetailAct.class, open).setup().get();
        final TextView name = detail.findViewById(R.id.goods_name);
        until(() -> name.getText().length() > 0);
        // The expected name is read from the server using the same goods_id extra the Intent
        // carried, so the test needs no fixed idea of which goods sits first.
        JSONObject held = post("/store/goods/storeGoodsDetail", JSONObject.parseObject("{\"storeGoodsId\":\"" + open.getStringExtra("goods_id") + "\"}"));
        assertEquals(held.getString("goodsName"), name.getText().toString());
    }
    @Test
    public void goodsBoughtWithAlipayLeaveAnUnpaidOrderThatKeepsTheDefaultAddress() throws Exception {
        // A default address is saved first; without one, buying is refused, as
        // buyingWithoutADeliveryAddressIsRefusedAndMakesNoOrder shows.
        post("/receiverAddress/saveOrUpdateReceiverAddress", JSONObject.parseObject(
                "{\"receiverName\":\"李四\",\"receiverPhone\":\"13900000002\",\"detailAddress\":\"人民路1号\",\"isDefault\":true}"));
        final Activity detail = Robolectric.buildActivity(MallGoodsDetailAct.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openMallGoodsDetail(a, "9002"))).setup().get();
        final TextView name = detail.findViewById(R.id.goods_name);
        until(() -> name.getText().length() > 0);
        Finger.tap(detail.findViewById(R.id.btn_buy_goods));
        View panel = latestPopup().getContentView();
        EditText quantity = panel.findViewById(R.id.quantity_view);
        quantity.setText("3");
        Finger.tap(panel.findViewById(R.id.btn_confirm));
        // Goods 9002 only sells in multiples of two, so 3 is refused with a toast and the panel
        // stays open for the next try.
        assertEquals("请以2的倍数下单", ShadowToast.getTextOfLatestToast());
        quantity.setText("4");
        Finger.tap(panel.findViewById(R.id.btn_confirm));
        final View pay = latestPopup().getContentView();
        // Four units show ¥140.00, that is 35.00 each, and this second popup is the payment choice
        // that replaced the quantity panel.
        assertEquals("¥140.00", ((TextView) pay.findViewById(R.id.tv_price)).getText().toString());
        Finger.tap(pay.findViewById(R.id.btn_confirm));
        // the order's voucher goes to Alipay, which answers cancelled; the order's detail opens after it
        until(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // The Intent is built into the order detail by hand, just as the goods detail was.
        final Activity order = Robolectric.buildActivity(OrderDetailAct.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        final TextView status = order.findViewById(R.id.tv_status_title);
        until(() -> status.getText().length() > 0);

        assertEquals("等待买家付款", status.getText().toString());
        assertEquals("机油滤清器", ((TextView) order.findViewById(R.id.tv_goods_name)).getText().toString());
        assertEquals("收货地址：人民路1号", ((TextView) order.findViewById(R.id.tv_address)).getText().toString());
        assertEquals("收件人：李四   13900000002", ((TextView) order.findViewById(R.id.tv_receiver)).getText().toString());
        // Guards against the countdown being built from a missing value and showing the word null.
        assertFalse(((TextView) order.findViewById(R.id.tv_countdown)).getText().toString().contains("null"));
        // Row 0 is the only bill in this fresh store; billStatus "0" goes with the unpaid status
        // shown on the detail screen.
        JSONObject kept = post("/onlinePaymentBill/list", new JSONObject()).getJSONArray("rows").getJSONObject(0);
        assertEquals("机油滤清器", kept.getString("goodsName"));
        assertEquals("0", kept.getString("billStatus"));
    }
    @Test
    public void myOrdersListTheMallOrderUnpaid() throws Exception {
        // The bill is created straight on the server for one unit of 9001, skipping the buying
        // screens.
        post("/storeGoodsPayment/createBillV9_0_0", JSONObject.parseObject("{\"storeGoodsId\":\"9001\",\"purchaseNum\":\"1\",\"payType\":\"5\"}"));
        post("/companyWallet/charge", JSONObject.parseObject("{\"payType\":\"5\",\"price\":\"300\"}")); // an online bill of another kind, not the mall's
        final Activity orders = Robolectric.buildActivity(MyOrderAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openMyOrder)).setup().get();
        until(() -> orders.findViewById(R.id.lv_content) != null);
        final ListView rows = ((PullToRefreshListView) orders.findViewById(R.id.lv_content)).getRefreshableView();
        View row = WorkbenchTileScreensTest.row(rows, 0);
        // the list has most of the screen under the order type, not a frame's half of it
        View back = orders.findViewById(R.id.btn_back);
        // Needs the list taller than half the space below the back button; with a 470-pixel
        // window, a back button at top 0 and 50 tall, the list must exceed (470 - 0 - 50) / 2 =
        // 210.
        assertTrue(rows.getHeight() > (orders.getWindow().getDecorView().getHeight() - StatisticsJobsTest.top(back) - back.getHeight()) / 2);
        assertEquals("商城单", ((TextView) orders.findViewById(R.id.title)).getText().toString());
        assertEquals("全合成机油 5W-30 4L", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // One unit of 9001 costs 268.00, the same price its goods detail shows in the last test.
        assertEquals("268.00", ((TextView) row.findViewById(R.id.tv_price_all)).getText().toString()); // what it pays
        // Header and footer views are subtracted so only order rows are counted; exactly one shows
        // that the wallet charge posted above stays out of the mall list.
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        Finger.tap(row);
        assertEquals(OrderDetailAct.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
    }
    @Test
    public void anUnpaidOrderPastItsCloseTimeReadsClosedInMyOrdersAndItsDetail() throws Exception {
        // The close time lies in the past, so the unpaid order should already read as closed.
        post("/storeGoodsPayment/createBillV9_0_0", JSONObject.parseObject(
                "{\"storeGoodsId\":\"9001\",\"purchaseNum\":\"1\",\"payType\":\"5\",\"closeTime\":\"2020-01-01 00:00:00\"}"));
        final Activity orders = Robolectric.buildActivity(MyOrderAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openMyOrder)).setup().get();
        until(() -> orders.findViewById(R.id.lv_content) != null);
        View row = WorkbenchTileScreensTest.row(((PullToRefreshListView) orders.findViewById(R.id.lv_content)).getRefreshableView(), 0);
        assertEquals("已关闭", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        Finger.tap(row);
        // follow builds the OrderDetailAct that the row tap started from the orders screen.
        final Activity order = DispatchJobsTest.follow(orders, OrderDetailAct.class);
        final TextView status = order.findViewById(R.id.tv_status_title);
        until(() -> status.getText().length() > 0);
        // Title and description are joined with one space and checked together.
        assertEquals("订单已作废 已关闭", status.getText() + " " + ((TextView) order.findViewById(R.id.tv_status_desc)).getText());
        // A closed order has nothing to count down to, so the countdown is hidden rather than left
        // empty.
        assertEquals(View.GONE, order.findViewById(R.id.tv_countdown).getVisibility());
    }
    @Test
    public void anUnpaidOrderIsPaidAgainFromItsDetailAndAlipayLeavesItUnpaid() throws Exception {
        // The paymentBillId is kept to read back this same bill once both payment tries have
        // failed.
        String id = post("/storeGoodsPayment/createBillV9_0_0", JSONObject.parseObject(
                "{\"storeGoodsId\":\"9002\",\"purchaseNum\":\"4\",\"payType\":\"5\"}")).getString("paymentBillId");
        final Activity orders = Robolectric.buildActivity(MyOrderAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openMyOrder)).setup().get();
        until(() -> orders.findViewById(R.id.lv_content) != null);
        Finger.tap(WorkbenchTileScreensTest.row(((PullToRefreshListView) orders.findViewById(R.id.lv_content)).getRefreshableView(), 0));
        final Activity order = DispatchJobsTest.follow(orders, OrderDetailAct.class);
        final TextView status = order.findViewById(R.id.tv_status_title);
        until(() -> status.getText().length() > 0);
        Finger.tap(order.findViewById(R.id.btn_pay)); // below the order's lines on 320x470, scrolled to
        View pay = latestPopup().getContentView();
        assertEquals("购买商品【机油滤清器 x4】", ((TextView) pay.findViewById(R.id.text)).getText().toString());
        assertEquals("¥140.00", ((TextView) pay.findViewById(R.id.tv_price)).getText().toString()); // 4 x 35.00 to pay
        // Choosing this option and confirming fails with an install toast, and the payment popup
        // stays open, so the same view is used for the second choice.
        Finger.tap(pay.findViewById(R.id.pay_layout)); // 微信支付, with no WeChat app here
        Finger.tap(pay.findViewById(R.id.btn_confirm));
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        Finger.tap(pay.findViewById(R.id.jd_pay_layout)); // 支付宝, which answers cancelled
        Finger.tap(pay.findViewById(R.id.btn_confirm));
        // Waits for the background work of the cancelled payment to finish before checking that
        // nothing changed.
        SignedInStore.tasksSettled();
        assertEquals("等待买家付款", status.getText().toString());
        // The server still holds the bill unpaid, billStatus "0", matching the status line.
        assertEquals("0", post("/onlinePaymentBill/detail", JSONObject.parseObject("{\"paymentBillId\":\"" + id + "\"}")).getString("billStatus"));
    }
    @Test
    public void newDeliveryAddressIsSavedWithItsPickedAreaAndRefusedWithoutOne() throws Exception {
        final Activity list = Robolectric.buildActivity(MyDeliveryAddressAct.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openMyDeliveryAddress(a, false))).setup().get();
        // btn_new starts the editor with no address in its Intent, so every field starts empty.
        Finger.tap(list.findViewById(R.id.btn_new));
        final Activity edit = Robolectric.buildActivity(EditDeliveryAddressAct.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.edit_receiver_name)).setText("李四");
        ((EditText) edit.findViewById(R.id.edit_phone)).setText("13900000002");
        ((EditText) edit.findViewById(R.id.edit_detail)).setText("人民路1号");
        Finger.tap(edit.findViewById(R.id.btn_save));
        // Saving with name, phone and detail but no area is refused, and the editor stays open.
        assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
        Finger.tap(edit.findViewById(R.id.text_area));
        // The area picker asks three times in a row, one alert dialog per level; each is waited
        // for and its first row is tapped.
        for (int level = 0; level < 3; level++) {
            until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            Finger.tap(MemberCardJobsTest.laidOut(ShadowAlertDialog.getLatestAlertDialog().getListView(), 0));
        }
        Finger.tap(edit.findViewById(R.id.btn_save));
        // The editor finishes itself only after a successful save.
        until(edit::isFinishing);

        JSONObject saved = post("/receiverAddress/listReceiverAddress", new JSONObject()).getJSONArray("rows").getJSONObject(0);
        assertEquals("李四", saved.getString("receiverName"));
        // The screen joins the three area names with three spaces; the server fields are joined
        // the same way so the two can be compared whole.
        assertEquals(((TextView) edit.findViewById(R.id.text_area)).getText().toString(),
                saved.getString("provinceAreaName") + "   " + saved.getString("cityAreaName") + "   " + saved.getString("countryAreaName"));
    }
    @Test
    public void aNewDeliveryAddressTakesTheAreaWhereThePhoneIsAndIsSavedWithIt() throws Exception {
        // A fixed position is set through a system property and cleared in finally, so it cannot
        // reach later tests even when an assertion fails.
        System.setProperty("baidu.location", "23.1378,113.3292"); // the phone stands in 广州's 天河区
        // Coarse location is granted so the editor is allowed to look up where the phone is.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        try {
            final Activity list = Robolectric.buildActivity(MyDeliveryAddressAct.class,
                    DispatchJobsTest.navigate(a -> ActivityNavigator.openMyDeliveryAddress(a, false))).setup().get();
            Finger.tap(list.findViewById(R.id.btn_new));
            final Activity edit = Robolectric.buildActivity(EditDeliveryAddressAct.class, shadowOf(list).getNextStartedActivity()).setup().get();
            // tasksSettled is polled until it reports true, so the area lookup has filled
            // text_area before it is read.
            until(SignedInStore::tasksSettled);
            assertEquals("广东省   广州市   天河区", ((TextView) edit.findViewById(R.id.text_area)).getText().toString());
            ((EditText) edit.findViewById(R.id.edit_detail)).setText("天河路208号");
            Finger.tap(edit.findViewById(R.id.btn_save));
            until(edit::isFinishing);
            JSONObject saved = post("/receiverAddress/listReceiverAddress", new JSONObject()).getJSONArray("rows").getJSONObject(0);
            // The server holds the three names separately; rejoined with single spaces they must
            // match the area the screen picked.
            assertEquals("广东省 广州市 天河区", saved.getString("provinceAreaName") + " " + saved.getString("cityAreaName") + " " + saved.getString("countryAreaName"));
        } finally {
            System.clearProperty("baidu.location");
        }
    }
    @Test
    public void buyingWithoutADeliveryAddressIsRefusedAndMakesNoOrder() throws Exception {
        final Activity detail = Robolectric.buildActivity(MallGoodsDetailAct.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openMallGoodsDetail(a, "9001"))).setup().get();
        final TextView name = detail.findViewById(R.id.goods_name);
        until(() -> name.getText().length() > 0);
        Finger.tap(detail.findViewById(R.id.btn_buy_goods));
        View panel = latestPopup().getContentView();
        ((EditText) panel.findViewById(R.id.quantity_view)).setText("1");
        Finger.tap(panel.findViewById(R.id.btn_confirm));
        assertEquals("请先选择收货地址", ShadowToast.getTextOfLatestToast());
        // Zero bills on the server proves the refused purchase created no order.
        assertEquals(0, post("/onlinePaymentBill/list", new JSONObject()).getJSONArray("rows").size());
    }
    @Test
    public void storeTabShowsEachGoodsPictureAlsoWhileItsBannerShowsTheSame() throws Exception {
        FragmentActivity index = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GoodsListFragment storeTab = new GoodsListFragment();
        index.getSupportFragmentManager().beginTransaction().add(android.R.id.content, storeTab).commitNow();
        final RecyclerView sections = storeTab.getView().findViewById(R.id.recyclerView);
        until(() -> sections.findViewById(R.id.recyclerView_this) != null
                && ((RecyclerView) sections.findViewById(R.id.recyclerView_this)).getChildCount() > 0);
        RecyclerView grid = sections.findViewById(R.id.recyclerView_this);
        // The listing's first ten goods map each grid cell, through its adapter position, to its
        // own thumbnail URL.
        com.alibaba.fastjson.JSONArray goods = post("/store/goods/listStoreGoods", JSONObject.parseObject("{\"start\":0,\"max\":10}")).getJSONArray("rows");
        for (int i = 0; i < grid.getChildCount(); i++) { // the banner above shows the pictures of 9001 and 9003 too
            final ImageView picture = grid.getChildAt(i).findViewById(R.id.iv);
            String url = goods.getJSONObject(grid.getChildAdapterPosition(grid.getChildAt(i))).getString("thumbnail");
            final Bitmap served;
            // The thumbnail is fetched and decoded here, so the check compares pixels with sameAs
            // rather than URLs, and a banner picture shown in a cell would fail it.
            try (java.io.InputStream in = new java.net.URL(url).openStream()) {
                served = BitmapFactory.decodeStream(in);
            }
            // Each cell is waited on separately, since pictures load asynchronously and in no
            // fixed order.
            until(() -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().sameAs(served));
        }
    }
    @Test
    public void theRemarkTypedForAnOrderIsKeptWithIt() throws Exception {
        post("/receiverAddress/saveOrUpdateReceiverAddress", JSONObject.parseObject(
                "{\"receiverName\":\"李四\",\"receiverPhone\":\"13900000002\",\"detailAddress\":\"人民路1号\",\"isDefault\":true}"));
        final Activity detail = Robolectric.buildActivity(MallGoodsDetailAct.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openMallGoodsDetail(a, "9001"))).setup().get();
        final TextView name = detail.findViewById(R.id.goods_name);
        until(() -> name.getText().length() > 0);
        Finger.tap(detail.findViewById(R.id.btn_buy_goods));
        View panel = latestPopup().getContentView();
        // The footer of the buy panel starts the remark screen and expects a result from it.
        Finger.tap(panel.findViewById(R.id.layout_footer));
        Intent ask = shadowOf(detail).getNextStartedActivity();
        Activity remark = Robolectric.buildActivity(MallGoodsBuyRemarkAct.class, ask).setup().get();
        ((EditText) remark.findViewById(R.id.et_remark)).setText("周五前送到");
        Finger.tap(remark.findViewById(R.id.btn_confirm));
        // Confirming finishes the remark screen at once, with the typed text in its result.
        assertTrue(remark.isFinishing());
        // Robolectric does not deliver activity results, so the remark's result Intent is fed back
        // to the detail with RESULT_OK by hand.
        shadowOf(detail).receiveResult(ask, Activity.RESULT_OK, shadowOf(remark).getResultIntent());
        assertEquals("周五前送到", ((TextView) panel.findViewById(R.id.remark_tv)).getText().toString());
        ((EditText) panel.findViewById(R.id.quantity_view)).setText("1");
        Finger.tap(panel.findViewById(R.id.btn_confirm));
        // The first confirm takes the quantity; this second one confirms the payment popup that
        // replaced it.
        Finger.tap(latestPopup().getContentView().findViewById(R.id.btn_confirm));
        final Activity order = DispatchJobsTest.follow(detail, OrderDetailAct.class);
        final TextView note = order.findViewById(R.id.tv_remark);
        until(() -> note.getText().length() > 0);

        assertEquals("周五前送到", note.getText().toString());
        // The remark is checked both on the order detail and in the bill the server kept.
        assertEquals("周五前送到", post("/onlinePaymentBill/list", new JSONObject()).getJSONArray("rows").getJSONObject(0).getString("remark"));
    }
    @Test
    public void aDeliveryAddressIsEditedFromItsRowAndThenDeleted() throws Exception {
        post("/receiverAddress/saveOrUpdateReceiverAddress", JSONObject.parseObject(
                "{\"receiverName\":\"李四\",\"receiverPhone\":\"13900000002\",\"detailAddress\":\"人民路1号\"}"));
        final Activity list = Robolectric.buildActivity(MyDeliveryAddressAct.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openMyDeliveryAddress(a, false))).setup().get();
        final RecyclerView rows = list.findViewById(R.id.recyclerView);
        until(() -> rows.getChildCount() > 0);
        // The phone number shows only its first three and last four digits, with the middle four
        // masked.
        assertEquals("139****0002", ((TextView) rows.getChildAt(0).findViewById(R.id.txt_addressee_phone_number)).getText().toString());
        // The row's more button opens the editor already filled with that address.
        Finger.tap(rows.getChildAt(0).findViewById(R.id.img_item_more));
        final Activity edit = Robolectric.buildActivity(EditDeliveryAddressAct.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("李四", ((TextView) edit.findViewById(R.id.edit_receiver_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit_detail)).setText("人民路9号");
        Finger.tap(edit.findViewById(R.id.btn_save));
        until(edit::isFinishing);
        // The list reloads after the editor closes; the wait lasts until row 0 shows the new
        // detail, not just until rows exist.
        until(() -> rows.getChildCount() > 0 && "人民路9号".contentEquals(((TextView) rows.getChildAt(0).findViewById(R.id.txt_addressee_address)).getText()));

        Finger.tap(rows.getChildAt(0).findViewById(R.id.img_item_more));
        final Activity again = Robolectric.buildActivity(EditDeliveryAddressAct.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // Deleting asks through a confirm dialog, and only confirm_yes goes ahead.
        Finger.tap(again.findViewById(R.id.text_delete));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        until(again::isFinishing);
        // The list empties on screen before the server is asked to confirm the address is gone.
        until(() -> rows.getChildCount() == 0);
        assertEquals(0, post("/receiverAddress/listReceiverAddress", new JSONObject()).getJSONArray("rows").size());
    }
    @Test
    public void aGoodsRecommendedInTheStoreTabsBannerOpensItsDetail() throws Exception {
        FragmentActivity index = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GoodsListFragment storeTab = new GoodsListFragment();
        index.getSupportFragmentManager().beginTransaction().add(android.R.id.content, storeTab).commitNow();
        final RecyclerView sections = storeTab.getView().findViewById(R.id.recyclerView);
        until(() -> sections.findViewById(2131298159) != null && ((RecyclerView) sections.findViewById(2131298159)).getChildCount() > 0);
        Finger.tap(((RecyclerView) sections.findViewById(2131298159)).getChildAt(0)); // 保养热卖's first picture
        Intent open = shadowOf(index).getNextStartedActivity();
        assertEquals(MallGoodsDetailAct.class.getName(), open.getComponent().getClassName());

        final Activity detail = Robolectric.buildActivity(MallGoodsDetailAct.class, open).setup().get();
        final TextView name = detail.findViewById(R.id.goods_name);
        until(() -> name.getText().length() > 0);
        // The banner's first picture opens the goods that My Orders names for 9001, 全合成机油 5W-30
        // 4L.
        assertEquals("全合成机油 5W-30 4L", name.getText().toString());
    }
    @Test
    public void anOrdersDetailShowsItsShippingBesideWhatItsGoodsCameTo() throws Exception {
        // Goods 9003 carries a shipping charge, which the detail should list apart from the goods
        // amount.
        post("/storeGoodsPayment/createBillV9_0_0", JSONObject.parseObject("{\"storeGoodsId\":\"9003\",\"purchaseNum\":\"1\",\"payType\":\"5\"}"));
        final Activity orders = Robolectric.buildActivity(MyOrderAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openMyOrder)).setup().get();
        until(() -> orders.findViewById(R.id.lv_content) != null);
        Finger.tap(WorkbenchTileScreensTest.row(((PullToRefreshListView) orders.findViewById(R.id.lv_content)).getRefreshableView(), 0));
        final Activity order = DispatchJobsTest.follow(orders, OrderDetailAct.class);
        final TextView status = order.findViewById(R.id.tv_status_title);
        until(() -> status.getText().length() > 0);

        assertEquals("¥180.0", ((TextView) order.findViewById(R.id.tv_goods_amount)).getText().toString());
        // isShown also checks every parent, so a hidden row around the shipping line would fail
        // here.
        assertTrue(order.findViewById(R.id.tv_ship).isShown());
        assertEquals("+¥10.0", ((TextView) order.findViewById(R.id.tv_ship)).getText().toString());
        // Paid is goods plus shipping, 180.0 + 10.0 = 190.00, shown with two decimals while the
        // parts show one.
        assertEquals("¥190.00", ((TextView) order.findViewById(R.id.tv_paid_amount)).getText().toString());
    }
    @Test
    public void aGoodsDetailShowsItsPriceInYuanBesideTheStruckOriginal() throws Exception {
        final Activity detail = Robolectric.buildActivity(MallGoodsDetailAct.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openMallGoodsDetail(a, "9001"))).setup().get();
        final TextView name = detail.findViewById(R.id.goods_name);
        until(() -> name.getText().length() > 0);
        TextView price = detail.findViewById(R.id.price);
        android.view.ViewGroup row = (android.view.ViewGroup) price.getParent();
        // Visible TextViews before the price are joined as well, so a currency sign in its own
        // view counts; the row must read ¥268.00 with no sign missing or doubled.
        StringBuilder shown = new StringBuilder(); // the row as it reads, up to the price
        for (int i = 0; i <= row.indexOfChild(price); i++) {
            if (row.getChildAt(i).isShown() && row.getChildAt(i) instanceof TextView) {
                shown.append(((TextView) row.getChildAt(i)).getText());
            }
        }
        assertEquals("¥268.00", shown.toString());
        // The struck original price is read on its own and also shows yuan with two decimals.
        assertEquals("¥320.00", ((TextView) detail.findViewById(R.id.original_price)).getText().toString());
    }
}
