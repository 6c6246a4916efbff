package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.DepositDetailFragment;
import com.jalvonex.supercarstore.model.BillDetailResult;
import com.jalvonex.supercarstore.model.DepositDetail;
import com.jalvonex.supercarstore.testing.SignedInStore;
import com.lkl.cloudpos.aidl.DeviceService;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Area U: a receipt printed on the POS terminal's printer from the screen that shows the record. */
@RunWith(RobolectricTestRunner.class)
public class PrintingJobsTest {
    private SignedInStore store;

    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
    }

    @After
    public void stop() {
        store.stop();
    }

    /** The POS terminal (its payment app and printer service) on this device, nothing printed yet. */
    private static Application pos() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo pos = new PackageInfo();
        pos.packageName = "com.lkl.cloudpos.payment";
        shadowOf(app.getPackageManager()).installPackage(pos);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DeviceService.class),
                Robolectric.setupService(DeviceService.class).onBind(null));
        DeviceService.clearPrinted();
        return app;
    }

    @Test
    public void aQuoteOfLinesSavedByIdIsPrintedWithTheirNames() throws Exception {
        pos();
        String serviceId = post("/service/add", JSON.parseObject("{\"name\":\"换机油\",\"price\":\"120\",\"isActive\":true}")).getString("serviceId");
        JSONObject open = JSON.parseObject("{\"car\":{\"carNumber\":\"沪A12345\"},\"billServices\":[{\"price\":\"120\",\"num\":1}]}");
        open.getJSONArray("billServices").getJSONObject(0).put("serviceId", serviceId); // a saved line, sent by its id only
        final BillDetailResult bill = JSON.parseObject(post("/bill/saveOrUpdateV7_1_0", open).toJSONString(), BillDetailResult.class);
        final Activity items = Robolectric.buildActivity(ReceptionRecordDetailGoodsServiceListAct2.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openReceptionRecordDetailGoodsService(a, bill, true))).setup().get();
        until(() -> SignedInStore.tasksSettled() && items.findViewById(R.id.fl_slot_first) != null
                && ((android.view.ViewGroup) items.findViewById(R.id.fl_slot_first)).getChildCount() > 0);
        BillSettingsJobsTest.menu(items, ((android.view.ViewGroup) items.findViewById(R.id.fl_slot_first)).getChildAt(0), "打印报价单");
        until(() -> !DeviceService.printedLines().isEmpty());
        assertTrue(DeviceService.printedLines().toString(), DeviceService.printedLines().stream().anyMatch(l -> l.contains("换机油")));
    }

    @Test
    public void depositReceiptIsPrintedOnThePosTerminal() throws Exception {
        Application app = pos();
        final BillDetailResult bill = DepositJobsTest.clientsBill();
        final DepositDetail held = JSON.parseObject(DepositJobsTest.deposit(bill, "300").toJSONString(), DepositDetail.class);

        final DepositDetailAct detail = Robolectric.buildActivity(DepositDetailAct.class, DispatchJobsTest.navigate(
                a -> ActivityNavigator.openDepositDetailWithClient(a, held, "0", bill.client.clientId, true))).setup().get();
        until(() -> detail.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof DepositDetailFragment && ((DepositDetailFragment) f).getBillDetail() != null));
        until(() -> {
            MemberCardJobsTest.findMenuButton(detail.getWindow().getDecorView()).performClick();
            return shadowOf(app).getLatestPopupWindow() != null;
        });
        assertTrue(MemberCardJobsTest.clickText(shadowOf(app).getLatestPopupWindow().getContentView(), "打印"));
        until(() -> !DeviceService.printedLines().isEmpty());
        List<String> lines = DeviceService.printedLines();
        assertEquals(Arrays.asList("测试车店", "定金收款单"), lines.subList(0, 2));
        assertTrue(lines.toString(), lines.contains("车牌号：沪C11111") && lines.contains("定金：300元"));
        assertTrue(lines.toString(), lines.contains("单据号：DJ" + held.depositBillId) && lines.contains("客户：王五"));
    }

    @Test
    public void printerSettingsSaveTheToggledOptionBesideTheStoredOnes() throws Exception {
        post("/systemSetting/saveOrUpdateReceptionSetting", JSON.parseObject("{\"receptionSettingModel\":{\"isNeedPrint\":true}}"));
        final Activity settings = Robolectric.buildActivity(PrinterSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openPrinterSetting)).setup().get();
        final ImageView printIcon = settings.findViewById(R.id.printIcon);
        until(() -> printIcon.getDrawable() != null && shadowOf(printIcon.getDrawable()).getCreatedFromResId() == R.drawable.ic_choose);
        settings.findViewById(R.id.printBillLayout).performClick();
        until(() -> post("/systemSetting/querySettingDetail", new JSONObject()).getJSONObject("receptionSettingModel").getBooleanValue("isNeedPrintBill"));

        JSONObject saved = post("/systemSetting/querySettingDetail", new JSONObject()).getJSONObject("receptionSettingModel");
        assertTrue(saved.getBooleanValue("isNeedPrint"));
        assertFalse(saved.getBooleanValue("isNeedPrintDeposit"));
    }
}
