package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.follow;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static com.jalvonex.supercarstore.activity.GoodsCatalogueJobsTest.call;
import static com.jalvonex.supercarstore.activity.GoodsCatalogueJobsTest.waitFor;
import static com.jalvonex.supercarstore.activity.MemberCardJobsTest.clickText;
import static com.jalvonex.supercarstore.activity.MemberCardJobsTest.laidOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.rightslide.SelectInventoryInLocationAct2;
import com.jalvonex.supercarstore.model.AddInventorySupplierRequest;
import com.jalvonex.supercarstore.model.CommonRowsResult;
import com.jalvonex.supercarstore.model.GoodsBillDetail;
import com.jalvonex.supercarstore.model.InventoryListPurchaseBillRequest;
import com.jalvonex.supercarstore.model.PurchaseDetail;
import com.jalvonex.supercarstore.model.SupplierDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Area I: an other purchase (其他采购) of goods from a supplier into a store room. */
@RunWith(RobolectricTestRunner.class)
public class InventoryPurchaseJobsTest {
    private SignedInStore store;
    private Activity caller;
    private GoodsBillDetail filter;

    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        AddInventorySupplierRequest supplier = new AddInventorySupplierRequest();
        supplier.supplierName = "华通汽配";
        supplier.contactPhone = "05718888123";
        supplier.isActive = true;
        call("/supplier/add", supplier, new TypeToken<ResponseResult<SupplierDetail>>() {
        });
        store.addMainRoom();
        filter = store.addOilFilter("12.5");
        filter.lastPurchasePrice = "12.5";
    }

    @After
    public void stop() {
        store.stop();
    }


    /** Opens 其他采购 for the goods as its detail screen does, with 4 of them, the supplier and the store room picked. */
    private InventoryAddOtherPurchaseBillAct purchaseForm() throws Exception {
        ActivityNavigator.openInventoryAddOtherPurchaseBill(caller, filter);
        InventoryAddOtherPurchaseBillAct form = follow(caller, InventoryAddOtherPurchaseBillAct.class);
        Finger.tap(laidOut(form.findViewById(R.id.goods_list), 0).findViewById(R.id.img_edit));
        Dialog count = ShadowDialog.getLatestDialog();
        ((EditText) count.findViewById(R.id.et_num)).setText("4");
        Finger.tap(count.findViewById(R.id.tv_confirm));

        Finger.tap(form.findViewById(R.id.supplier_layout));
        Intent pickSupplier = shadowOf(form).peekNextStartedActivity();
        InventorySupplierManagerAct suppliers = follow(form, InventorySupplierManagerAct.class);
        PullToRefreshListView list = suppliers.findViewById(R.id.listView);
        Finger.tap(laidOut(list.getRefreshableView(), 0));
        shadowOf(form).receiveResult(pickSupplier, shadowOf(suppliers).getResultCode(), shadowOf(suppliers).getResultIntent());

        Finger.tap(((android.view.ViewGroup) form.findViewById(R.id.fl_slot_first)).getChildAt(0));
        assertTrue(clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "批量设置入库库位"));
        Intent pickRoom = shadowOf(form).peekNextStartedActivity();
        SelectInventoryInLocationAct2 rooms = follow(form, SelectInventoryInLocationAct2.class);
        ListView roomList = rooms.findViewById(R.id.lv_store_room);
        until(() -> roomList.getAdapter() != null);
        assertTrue(clickText(roomList, "主仓库"));
        shadowOf(form).receiveResult(pickRoom, shadowOf(rooms).getResultCode(), shadowOf(rooms).getResultIntent());
        return form;
    }

    private List<PurchaseDetail> purchases() {
        InventoryListPurchaseBillRequest body = new InventoryListPurchaseBillRequest();
        body.max = 20;
        return call("/purchase/list", body, new TypeToken<ResponseResult<CommonRowsResult<PurchaseDetail>>>() {
        }).rows;
    }

    @Test
    public void anOtherPurchaseIsSavedWithItsTotal() throws Exception {
        InventoryAddOtherPurchaseBillAct form = purchaseForm();
        assertEquals("50.00", ((TextView) form.findViewById(R.id.price_payable_txt)).getText().toString());
        Finger.tap(form.findViewById(R.id.button_text));
        waitFor(form::isFinishing);

        assertTrue(form.isFinishing());
        List<PurchaseDetail> saved = purchases();
        assertEquals(1, saved.size());
        assertEquals(0, Double.compare(50, Double.parseDouble(saved.get(0).total)));
        assertEquals("华通汽配", saved.get(0).supplier.supplierName);
    }

    @Test
    public void goodsStockedInFromThePurchaseFormShowInTheStockList() throws Exception {
        InventoryAddOtherPurchaseBillAct form = purchaseForm();
        Finger.tap(form.findViewById(R.id.save_btn));
        InventoryInAct inbound = follow(form, InventoryInAct.class);
        Finger.tap(inbound.findViewById(R.id.submit_button));
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        waitFor(inbound::isFinishing);
        assertTrue(inbound.isFinishing());

        ActivityNavigator.openInventoryListAllGoods(caller);
        InventoryListAllGoodsAct stock = follow(caller, InventoryListAllGoodsAct.class);
        ListView rows = ((PullToRefreshListView) stock.findViewById(R.id.list)).getRefreshableView();
        View row = laidOut(rows, 0);
        assertEquals("共1种", ((TextView) stock.findViewById(R.id.count_text)).getText().toString());
        assertEquals("机滤", ((TextView) row.findViewById(R.id.goods_name_text)).getText().toString());
        assertEquals("4", ((TextView) row.findViewById(R.id.number_safe_warn)).getText().toString());
    }

    @Test
    public void aPurchaseWithoutAStoreRoomIsRefused() throws Exception {
        ActivityNavigator.openInventoryAddOtherPurchaseBill(caller, filter);
        InventoryAddOtherPurchaseBillAct form = follow(caller, InventoryAddOtherPurchaseBillAct.class);
        Finger.tap(form.findViewById(R.id.button_text));
        assertEquals("请选择入库库位", ShadowToast.getTextOfLatestToast());
        assertTrue(purchases().isEmpty());
    }
}
