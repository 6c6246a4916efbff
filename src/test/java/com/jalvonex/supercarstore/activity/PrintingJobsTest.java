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
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import permission.PrinterDatabase;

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

    @Test
    public void depositReceiptIsPrintedOnThePosTerminal() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo pos = new PackageInfo();
        pos.packageName = "com.lkl.cloudpos.payment";
        shadowOf(app.getPackageManager()).installPackage(pos);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DeviceService.class),
                Robolectric.setupService(DeviceService.class).onBind(null));
        DeviceService.clearPrinted();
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

    @Test
    public void aFoundPrinterIsSavedWithTheCopiesSetInEditMode() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        final Activity settings = Robolectric.buildActivity(PrinterSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openPrinterSetting)).setup().get();
        LayoutJobsTest.tap(settings.findViewById(R.id.scanButton));
        BluetoothDevice found = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(found).setName("票据打印机");
        settings.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        final ViewGroup foundList = settings.findViewById(R.id.savedList);
        until(() -> foundList.getChildCount() > 0);
        LayoutJobsTest.tap(foundList.getChildAt(0).findViewById(R.id.selectButton));
        final Dialog dialog = ShadowDialog.getLatestDialog();
        LayoutJobsTest.tap(dialog.findViewById(R.id.dialog_printer_test_button));
        until(() -> dialog.findViewById(R.id.dialog_printer_confirm_button).isClickable());
        LayoutJobsTest.tap(dialog.findViewById(R.id.dialog_printer_confirm_button));

        final ViewGroup printers = settings.findViewById(R.id.printerGrid);
        until(() -> printers.getChildCount() > 0);
        LayoutJobsTest.tap(printers.getChildAt(0).findViewById(R.id.plusButton));
        assertEquals("2", ((TextView) printers.getChildAt(0).findViewById(R.id.copiesText)).getText().toString());
        LayoutJobsTest.tap(settings.findViewById(R.id.editButton));
        shadowOf(Looper.getMainLooper()).idle();
        View row = printers.getChildAt(0);
        assertFalse(row.findViewById(R.id.plusButton).isShown() || row.findViewById(R.id.minusButton).isShown());
        assertEquals("打2份", ((TextView) row.findViewById(R.id.copiesHint)).getText().toString());
        assertEquals(2, PrinterDatabase.queryPrinters().get(0).getCopies());
    }
}
