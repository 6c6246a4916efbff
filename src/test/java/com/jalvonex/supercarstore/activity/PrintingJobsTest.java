/*
 * Drives printing end to end under Robolectric. A POS printer service is registered by binding
 * DeviceService and read back through printedLines, and Bluetooth printers are shadowed with
 * ShadowBluetoothDevice, whose socket output pipe drain reads. Each test seeds the store through
 * post, builds the screen that shows the record, opens its menu or settings and waits on the
 * printed text. A printer is either walked through the settings screen's scan, select, test print
 * and confirm, or saved straight into PrinterDatabase, which the After step clears. printQuote
 * opens a menu's quote entry, and drain gathers the printer's bytes as GBK text.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.content.Intent;
import android.os.Looper;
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
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;
import com.lkl.cloudpos.aidl.DeviceService;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

/** Area U: a receipt or quote printed, on the POS terminal's printer or a Bluetooth printer, from the screen that shows the record. */
@RunWith(RobolectricTestRunner.class)
public class PrintingJobsTest {
    /**
     * A fresh signed-in store for each test, started in signIn and stopped in stop; the tests
     * reach it only through post and SignedInStore's static calls.
     */
    private SignedInStore store;

    @Before
    public void signIn() throws Exception {
        // Runs before each test, so every test posts against a store of its own.
        store = SignedInStore.start();
    }

    @After
    public void stop() {
        PrinterDatabase.clear(); // its open database outlives the test: no printer is kept for the next one
        // Stopped after PrinterDatabase is cleared, so no printer saved here is found by the next
        // test.
        store.stop();
    }

    /** The POS terminal (its payment app and printer service) on this device, nothing printed yet. */
    static Application pos() {
        // Every call in one test returns the same Application, so the package and service
        // registered on it are seen by any activity built later in that test.
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo pos = new PackageInfo();
        pos.packageName = "com.lkl.cloudpos.payment";
        // Installs a package under the payment app's name in the shadow PackageManager, so a
        // lookup of that package finds it.
        shadowOf(app.getPackageManager()).installPackage(pos);
        // Maps the DeviceService component to the binder that a set-up DeviceService returns from
        // onBind, so a bindService for that component is answered with that binder under
        // Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DeviceService.class),
                Robolectric.setupService(DeviceService.class).onBind(null));
        // Empties the lines DeviceService keeps, so printedLines holds only what this test prints;
        // otherwise a line kept from an earlier test could satisfy the waits below.
        DeviceService.clearPrinted();
        return app;
    }

    @Test
    public void aQuoteOfLinesSavedByIdIsPrintedWithTheirNames() throws Exception {
        pos();
        // The service is saved first so that the serviceId it returns can be set on the bill line
        // below.
        String serviceId = post("/service/add", JSON.parseObject("{\"name\":\"换机油\",\"price\":\"120\",\"isActive\":true}")).getString("serviceId");
        JSONObject open = JSON.parseObject("{\"car\":{\"carNumber\":\"沪A12345\"},\"billServices\":[{\"price\":\"120\",\"num\":1}]}");
        open.getJSONArray("billServices").getJSONObject(0).put("serviceId", serviceId); // a saved line, sent by its id only
        // The saved bill's JSON is mapped onto BillDetailResult through its string form, the type
        // the navigator is handed.
        final BillDetailResult bill = JSON.parseObject(post("/bill/saveOrUpdateV7_1_0", open).toJSONString(), BillDetailResult.class);
        final Activity items = Robolectric.buildActivity(ReceptionRecordDetailGoodsServiceListAct2.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openReceptionRecordDetailGoodsService(a, bill, true))).setup().get();
        // The first slot holds the menu button once the screen has loaded; the wait needs the slot
        // and a child in it before menu can be given that child.
        until(() -> SignedInStore.tasksSettled() && items.findViewById(R.id.fl_slot_first) != null
                && ((android.view.ViewGroup) items.findViewById(R.id.fl_slot_first)).getChildCount() > 0);
        BillSettingsJobsTest.menu(items, ((android.view.ViewGroup) items.findViewById(R.id.fl_slot_first)).getChildAt(0), "打印报价单");
        // The bill line carried only the service id, so finding the name 换机油 among the printed
        // lines shows that the quote resolved the id to its name.
        until(() -> !DeviceService.printedLines().isEmpty());
        assertTrue(DeviceService.printedLines().toString(), DeviceService.printedLines().stream().anyMatch(l -> l.contains("换机油")));
    }

    @Test
    public void depositReceiptIsPrintedOnThePosTerminal() throws Exception {
        Application app = pos();
        // clientsBill and deposit come from DepositJobsTest; held is the 300 deposit mapped onto
        // DepositDetail, and its depositBillId is what the receipt must print.
        final BillDetailResult bill = DepositJobsTest.clientsBill();
        final DepositDetail held = JSON.parseObject(DepositJobsTest.deposit(bill, "300").toJSONString(), DepositDetail.class);

        final DepositDetailAct detail = Robolectric.buildActivity(DepositDetailAct.class, DispatchJobsTest.navigate(
                a -> ActivityNavigator.openDepositDetailWithClient(a, held, "0", bill.client.clientId, true))).setup().get();
        // The menu is only tapped once a DepositDetailFragment reports a bill detail.
        until(() -> detail.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof DepositDetailFragment && ((DepositDetailFragment) f).getBillDetail() != null));
        // The tap sits inside the waited condition, so it is repeated on each check until a popup
        // window is the latest; a single tap made before the menu was ready would not be tried
        // again.
        until(() -> {
            Finger.tap(MemberCardJobsTest.findMenuButton(detail.getWindow().getDecorView()));
            return shadowOf(app).getLatestPopupWindow() != null;
        });
        // The assertion needs clickText to report that a view reading 打印 in the popup was clicked.
        assertTrue(MemberCardJobsTest.clickText(shadowOf(app).getLatestPopupWindow().getContentView(), "打印"));
        until(() -> !DeviceService.printedLines().isEmpty());
        List<String> lines = DeviceService.printedLines();
        // The first two printed lines, in order, must be 测试车店 and then 定金收款单.
        assertEquals(Arrays.asList("测试车店", "定金收款单"), lines.subList(0, 2));
        // contains on the list compares whole lines, so the plate and the 300 deposit must each be
        // printed as a line of its own with these labels.
        assertTrue(lines.toString(), lines.contains("车牌号：沪C11111") && lines.contains("定金：300元"));
        // The bill number is printed as DJ followed by the depositBillId.
        assertTrue(lines.toString(), lines.contains("单据号：DJ" + held.depositBillId) && lines.contains("客户：王五"));
    }

    @Test
    public void printerSettingsSaveTheToggledOptionBesideTheStoredOnes() throws Exception {
        // Only isNeedPrint is saved beforehand; the screen must show it as chosen before the other
        // option is toggled.
        post("/systemSetting/saveOrUpdateReceptionSetting", JSON.parseObject("{\"receptionSettingModel\":{\"isNeedPrint\":true}}"));
        final Activity settings = Robolectric.buildActivity(PrinterSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openPrinterSetting)).setup().get();
        final ImageView printIcon = settings.findViewById(R.id.printIcon);
        // The icon counts as loaded only once its drawable was created from ic_choose, the chosen
        // state saved above.
        until(() -> printIcon.getDrawable() != null && shadowOf(printIcon.getDrawable()).getCreatedFromResId() == R.drawable.ic_choose);
        // Tapping this row toggles isNeedPrintBill; the wait below queries the stored settings
        // until the save has landed.
        Finger.tap(settings.findViewById(R.id.printBillLayout));
        until(() -> post("/systemSetting/querySettingDetail", new JSONObject()).getJSONObject("receptionSettingModel").getBooleanValue("isNeedPrintBill"));

        JSONObject saved = post("/systemSetting/querySettingDetail", new JSONObject()).getJSONObject("receptionSettingModel");
        assertTrue(saved.getBooleanValue("isNeedPrint"));
        // Saving the toggle kept the stored isNeedPrint true, and isNeedPrintDeposit, never set,
        // stays false.
        assertFalse(saved.getBooleanValue("isNeedPrintDeposit"));
    }

    @Test
    public void aFoundPrinterIsSavedWithTheCopiesSetInEditMode() throws Exception {
        // Bluetooth is on before the screen starts, so the scan searches at once instead of asking
        // to enable it, as theSearchForPrintersGoesOnOnceBluetoothIsTurnedOnForIt shows it does
        // when off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        final Activity settings = Robolectric.buildActivity(PrinterSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openPrinterSetting)).setup().get();
        Finger.tap(settings.findViewById(R.id.scanButton));
        BluetoothDevice found = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(found).setName("票据打印机");
        // The device is handed to the screen the way discovery reports it: an ACTION_FOUND
        // broadcast carrying it as EXTRA_DEVICE.
        settings.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        // Found devices are listed under savedList; its first row must exist before its select
        // button is tapped.
        final ViewGroup foundList = settings.findViewById(R.id.savedList);
        until(() -> foundList.getChildCount() > 0);
        Finger.tap(foundList.getChildAt(0).findViewById(R.id.selectButton));
        // The select button opens the printer dialog, kept here to reach its test and confirm
        // buttons later.
        final Dialog dialog = ShadowDialog.getLatestDialog();
        Finger.tap(dialog.findViewById(R.id.dialog_printer_test_button));
        // Confirm is tapped only once it is clickable, which follows the test print; the wait
        // keeps the tap from landing before then.
        until(() -> dialog.findViewById(R.id.dialog_printer_confirm_button).isClickable());
        Finger.tap(dialog.findViewById(R.id.dialog_printer_confirm_button));

        final ViewGroup printers = settings.findViewById(R.id.printerGrid);
        until(() -> printers.getChildCount() > 0);
        // One tap of plus on the saved printer's row must read back as 2 copies.
        Finger.tap(printers.getChildAt(0).findViewById(R.id.plusButton));
        assertEquals("2", ((TextView) printers.getChildAt(0).findViewById(R.id.copiesText)).getText().toString());
        // The edit button leaves edit mode; idling the main looper lets the rows be rebuilt before
        // they are read.
        Finger.tap(settings.findViewById(R.id.editButton));
        shadowOf(Looper.getMainLooper()).idle();
        View row = printers.getChildAt(0);
        // Out of edit mode neither stepper button is shown, so the count is read from copiesHint
        // instead.
        assertFalse(row.findViewById(R.id.plusButton).isShown() || row.findViewById(R.id.minusButton).isShown());
        assertEquals("打2份", ((TextView) row.findViewById(R.id.copiesHint)).getText().toString());
        // The copies are held in PrinterDatabase and not only on screen: 2 on the first saved
        // printer.
        assertEquals(2, PrinterDatabase.queryPrinters().get(0).getCopies());
    }

    @Test
    public void foundPrintersAreListedUnderTheirBluetoothNames() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        final Activity settings = Robolectric.buildActivity(PrinterSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openPrinterSetting)).setup().get();
        Finger.tap(settings.findViewById(R.id.scanButton));
        // Two devices with different addresses and names, broadcast in this order; the rows are
        // not assumed to keep it.
        String[][] found = {{"00:11:22:33:44:55", "RPP02N"}, {"00:11:22:33:44:66", "票据打印机"}};
        for (String[] printer : found) {
            BluetoothDevice device = ShadowBluetoothDevice.newInstance(printer[0]);
            shadowOf(device).setName(printer[1]);
            settings.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        for (int i = 0; i < found.length; i++) {
            // Each row is matched to its device by the address it shows, not by its position.
            View row = WorkbenchTileScreensTest.row(settings.findViewById(R.id.savedList), i);
            String address = ((TextView) row.findViewById(R.id.addressText)).getText().toString();
            // With two devices the address picks the expected name: the first device's address
            // expects RPP02N, any other address the second name.
            String name = address.equals(found[0][0]) ? found[0][1] : found[1][1];
            assertEquals(name, ((TextView) row.findViewById(R.id.nameText)).getText().toString());
        }
    }

    @Test
    public void aFoundPrinterIsSavedWithThePaperPickedForIt() throws Exception {
        // The device is only bonded and never broadcast, so the row tapped after the scan comes
        // from the bonded set.
        BluetoothDevice found = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(found));
        final Activity settings = Robolectric.buildActivity(PrinterSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openPrinterSetting)).setup().get();
        Finger.tap(settings.findViewById(R.id.scanButton));
        Finger.tap(WorkbenchTileScreensTest.row(settings.findViewById(R.id.savedList), 0).findViewById(R.id.selectButton));
        final Dialog dialog = ShadowDialog.getLatestDialog();
        Finger.tap(dialog.findViewById(R.id.dialog_printer_paper_button));
        // The paper picker opens as a newer dialog over the printer dialog, which stays referenced
        // as dialog for its test and confirm buttons.
        Dialog papers = ShadowDialog.getLatestDialog();
        assertTrue(MemberCardJobsTest.clickText(papers.getWindow().getDecorView(), "80mm(打印宽度72mm)"));
        Finger.tap(dialog.findViewById(R.id.dialog_printer_test_button));
        until(() -> dialog.findViewById(R.id.dialog_printer_confirm_button).isClickable());
        Finger.tap(dialog.findViewById(R.id.dialog_printer_confirm_button));
        Finger.tap(settings.findViewById(R.id.editButton)); // 完成 keeps the printer
        // The saved printer's type carries the paper picked in the dialog before the test print.
        assertEquals("80mm(打印宽度72mm)", PrinterDatabase.queryPrinters().get(0).getType().getLabel());
    }

    @Test
    public void theSearchForPrintersGoesOnOnceBluetoothIsTurnedOnForIt() throws Exception {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("票据打印机");
        // Bluetooth starts off, so tapping scan asks the system to enable it instead of searching.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        final Activity settings = Robolectric.buildActivity(PrinterSettingAct.class,
                DispatchJobsTest.navigate(ActivityNavigator::openPrinterSetting)).setup().get();
        // Lets the screen's loads settle before the scan is tapped.
        until(SignedInStore::tasksSettled);
        Finger.tap(settings.findViewById(R.id.scanButton));
        // The enable request is recorded as a started activity; its Intent is kept to answer it.
        Intent ask = shadowOf(settings).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true); // the user lets Bluetooth on
        // Bluetooth is set on before RESULT_OK is delivered, so the screen goes on with the search
        // it asked for, and the bonded device fills row 0 without a second tap of scan.
        shadowOf(settings).receiveResult(ask, Activity.RESULT_OK, null);
        View printerRow = WorkbenchTileScreensTest.row(settings.findViewById(R.id.savedList), 0);
        assertEquals("00:11:22:33:44:55", ((TextView) printerRow.findViewById(R.id.addressText)).getText().toString());
        // Screen positions come as x then y; only the y at index 1 is compared.
        int[] row = new int[2], switches = new int[2];
        printerRow.getLocationOnScreen(row);
        settings.findViewById(R.id.depositLayout).getLocationOnScreen(switches);
        // Example: switches at y 300 with a height of 120 need the row's top at 420 or lower.
        assertTrue(row[1] >= switches[1] + settings.findViewById(R.id.depositLayout).getHeight()); // below the switches
    }

    @Test
    public void aQuoteIsPrintedOnTheBluetoothPrinterPickedInThePrinterSettings() throws Exception {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("票据打印机");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        JSONObject open = JSON.parseObject("{\"car\":{\"carNumber\":\"沪A12345\"},\"billServices\":[]}");
        // Each service is added through /service/add and then put on the bill with its new
        // serviceId and a num of 1.
        for (String[] service : new String[][] {{"精致洗车", "45"}, {"镀晶", "380"}}) {
            JSONObject line = new JSONObject().fluentPut("name", service[0]).fluentPut("price", service[1]).fluentPut("isActive", true);
            open.getJSONArray("billServices").add(line.fluentPut("serviceId", post("/service/add", line).getString("serviceId")).fluentPut("num", 1));
        }
        final BillDetailResult bill = JSON.parseObject(post("/bill/saveOrUpdateV7_1_0", open).toJSONString(), BillDetailResult.class);
        final Activity items = Robolectric.buildActivity(ReceptionRecordDetailGoodsServiceListAct2.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openReceptionRecordDetailGoodsService(a, bill, true))).setup().get();
        // A view looked up by its numeric id; the wait holds until it reads 425.00, the 45 and 380
        // lines summed, so the bill has loaded before the first print.
        final TextView total = items.findViewById(2131299311);
        until(() -> "425.00".contentEquals(total.getText()));
        printQuote(items); // no printer yet: the app offers its printer settings
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        // The printer settings screen that items started, obtained through follow.
        final Activity settings = DispatchJobsTest.follow(items, PrinterSettingAct.class);
        Finger.tap(settings.findViewById(R.id.scanButton));
        // Only the one bonded device exists, so it is row 0 after the scan.
        final View printerRow = WorkbenchTileScreensTest.row(settings.findViewById(R.id.savedList), 0);
        assertEquals("00:11:22:33:44:55", ((TextView) printerRow.findViewById(R.id.addressText)).getText().toString());
        Finger.tap(printerRow.findViewById(R.id.selectButton));
        Dialog dialog = ShadowDialog.getLatestDialog();
        Finger.tap(dialog.findViewById(R.id.dialog_printer_test_button));
        final View save = dialog.findViewById(R.id.dialog_printer_confirm_button);
        until(save::isClickable); // the test print went through
        Finger.tap(save);
        Finger.tap(settings.findViewById(R.id.editButton)); // 完成 keeps the printer
        // Robolectric's device hands out one shared socket: a new one for the print's connection, as on a device
        ShadowBluetoothDevice.reset();
        // Taken after the reset, from a socket built for the same printer and the same service
        // UUID the saved printer carries; drain reads it into quote.
        final PipedInputStream quoteSink = shadowOf(printer.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        final ByteArrayOutputStream quote = new ByteArrayOutputStream();
        printQuote(items);
        // drain is cumulative, each call returning all bytes read so far, so the wait can watch
        // for the last line and the next call still returns the whole sheet.
        until(() -> drain(quoteSink, quote).contains("客户签名")); // the lines and total come before it
        // This call also takes in any bytes written after the wait's last read.
        String sheet = drain(quoteSink, quote);
        // 合计：425 is the two lines' 45 plus 380.
        assertTrue(sheet, sheet.contains("汽车服务报价单") && sheet.contains("合计：425"));
        // (?s) lets .* cross newlines, and [^\\n]* keeps each service name and its price on one
        // printed line ending in a newline.
        assertTrue(sheet, sheet.matches("(?s).*精致洗车[^\\n]*45[^\\n]*\\n.*") && sheet.matches("(?s).*镀晶[^\\n]*380[^\\n]*\\n.*"));
    }

    @Test
    public void theReceiptMenuEntryPrintsTheReceiptNotTheQuoteOnTheBluetoothPrinter() throws Exception {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        // The printer is saved straight into PrinterDatabase with the bonded device's address and
        // the same UUID, so no settings screen is walked.
        PrinterDatabase.savePrinters(Collections.singletonList(new com.jalvonex.supercarstore.printer.PrinterDevice(
                com.jalvonex.supercarstore.printer.ContentPrinter.PaperWidth.P5848, "00001101-0000-1000-8000-00805F9B34FB",
                "票据打印机", null, 1, "00:11:22:33:44:55", true))); // a printer kept in the printer settings
        JSONObject line = JSON.parseObject("{\"name\":\"精致洗车\",\"price\":\"45\",\"isActive\":true}");
        line.fluentPut("serviceId", post("/service/add", line).getString("serviceId")).fluentPut("num", 1);
        JSONObject open = JSON.parseObject("{\"car\":{\"carNumber\":\"沪A12345\"},\"billServices\":[]}");
        open.getJSONArray("billServices").add(line);
        final BillDetailResult bill = JSON.parseObject(post("/bill/saveOrUpdateV7_1_0", open).toJSONString(), BillDetailResult.class);
        final Activity items = Robolectric.buildActivity(ReceptionRecordDetailGoodsServiceListAct2.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openReceptionRecordDetailGoodsService(a, bill, true))).setup().get();
        final TextView total = items.findViewById(2131299311);
        // 45.00 is the single 精致洗车 line, showing the bill has loaded before the menu is opened.
        until(() -> "45.00".contentEquals(total.getText()));
        // No test print used the socket in this test, so the sink is taken without a reset, before
        // anything is printed.
        final PipedInputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        Finger.tap(MemberCardJobsTest.findMenuButton(items.getWindow().getDecorView()));
        Application app = RuntimeEnvironment.getApplication();
        until(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        // The popup's receipt entry is clicked, not its quote entry.
        assertTrue(MemberCardJobsTest.clickText(shadowOf(app).getLatestPopupWindow().getContentView(), "打印回执单"));
        until(() -> drain(sink, received).contains("联系电话")); // the receipt's last line
        String sheet = drain(sink, received);
        // The receipt carries the bill's billCode after 流水号, and its plate.
        assertTrue(sheet, sheet.contains("汽车服务接车单") && sheet.contains("流水号：" + bill.billCode) && sheet.contains("车牌号：沪A12345"));
        // Neither the quote's title, its service line nor a total may appear on the receipt.
        assertFalse(sheet, sheet.contains("报价单") || sheet.contains("精致洗车") || sheet.contains("合计"));
    }

    @Test
    public void aBillCheckedOutFromItsDetailPrintsItsSettlementSheetOnTheBluetoothPrinter() throws Exception {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        PrinterDatabase.savePrinters(Collections.singletonList(new com.jalvonex.supercarstore.printer.PrinterDevice(
                com.jalvonex.supercarstore.printer.ContentPrinter.PaperWidth.P5848, "00001101-0000-1000-8000-00805F9B34FB",
                "票据打印机", null, 1, "00:11:22:33:44:55", true))); // a printer kept in the printer settings
        // Stored before checkout, so the settlement sheet is expected from the checkout alone.
        post("/systemSetting/saveOrUpdateReceptionSetting", JSON.parseObject("{\"receptionSettingModel\":{\"isNeedPrintBill\":true}}"));
        JSONObject open = JSON.parseObject("{\"car\":{\"carNumber\":\"沪C22222\"},\"billServices\":[{\"name\":\"换机油\",\"price\":\"120\",\"num\":1}]}");
        // The line is saved without a serviceId, by its name and price; the bill is then submitted
        // so its hub offers 结账.
        String billId = post("/bill/saveOrUpdateV7_1_0", open).getString("billId");
        final BillDetailResult bill = JSON.parseObject(post("/bill/submitCheckV7_1_0", new JSONObject().fluentPut("billId", billId)).toJSONString(), BillDetailResult.class);
        final PipedInputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        final ByteArrayOutputStream received = new ByteArrayOutputStream();

        final Activity hub = Robolectric.buildActivity(ReceptionRecordDetailAct2.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openReceptionRecordDetail(a, bill, false, false, false))).setup().get();
        // Waits for the status action view and the store's tasks, so the 结账 found next is on the
        // loaded hub.
        until(() -> hub.findViewById(R.id.tv_widget_reception_status_action) != null && SignedInStore.tasksSettled());
        Finger.tap(DispatchJobsTest.withText(hub.getWindow().getDecorView(), R.id.tv_widget_reception_status_action, "结账"));
        final Activity checkout = DispatchJobsTest.follow(hub, PayCheckOutAct2.class);
        // The view with id 1 exists once the checkout has built its pay-type rows;
        // ReceptionBillJobsTest reads 现金 from it.
        until(() -> checkout.findViewById(1) != null);
        // The checkout's own 结账, found among views that carry no id.
        Finger.tap(DispatchJobsTest.withText(checkout.getWindow().getDecorView(), View.NO_ID, "结账"));
        until(() -> drain(sink, received).contains("联系电话")); // the sheet's last line
        String sheet = drain(sink, received);
        // 合计：120.00元 is the one 换机油 line at 120.
        assertTrue(sheet, sheet.contains("结算单") && sheet.contains("车牌号：沪C22222") && sheet.contains("合计：120.00元"));
        assertTrue(sheet, sheet.matches("(?s).*换机油[^\\n]*120[^\\n]*\\n.*"));
        assertFalse(sheet, sheet.contains("定金")); // the bill took no deposit
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h960dp") // the record's fourteen rows stand above the buttons
    public void thePrintFormScreenPrintsTheRecordItShowsOnTheBluetoothPrinter() throws Exception {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        PrinterDatabase.savePrinters(Collections.singletonList(new com.jalvonex.supercarstore.printer.PrinterDevice(
                com.jalvonex.supercarstore.printer.ContentPrinter.PaperWidth.P5848, "00001101-0000-1000-8000-00805F9B34FB",
                "票据打印机", null, 1, "00:11:22:33:44:55", true))); // a printer kept in the printer settings
        // The sink is taken before the form is built and its print button tapped.
        final PipedInputStream sink = shadowOf(printer.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        // Built with no intent; the plate it shows is read back rather than set by the test.
        Activity form = Robolectric.buildActivity(com.jalvonex.supercarstore.printer.Test4PrintFormActivity.class).setup().get();
        String plate = ((TextView) form.findViewById(R.id.plateView)).getText().toString();
        Finger.tap(form.findViewById(R.id.printButton));
        until(() -> drain(sink, received).contains("联系人:")); // the record's last line
        String sheet = drain(sink, received);
        // The printed plate must equal the one on screen, and the sheet must not carry the 汽车服务接车单
        // title of the receipt.
        assertTrue(sheet, sheet.contains("车牌号:" + plate) && !sheet.contains("汽车服务接车单"));
    }

    /**
     * Opens the items screen's menu, waits for its popup and clicks 打印报价单; the quote test calls it
     * before a printer is saved and again after.
     */
    private static void printQuote(Activity items) throws Exception {
        Finger.tap(MemberCardJobsTest.findMenuButton(items.getWindow().getDecorView()));
        Application app = RuntimeEnvironment.getApplication();
        // The popup must be the latest and still showing, so a popup that has since closed does
        // not pass.
        until(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
        assertTrue(MemberCardJobsTest.clickText(shadowOf(app).getLatestPopupWindow().getContentView(), "打印报价单"));
    }

    /**
     * Moves the bytes available now from the pipe into received and returns all received so far as
     * text; it reads only while available() is above zero, so it never waits for more, and with an
     * empty pipe it returns what earlier calls gathered.
     */
    private static String drain(PipedInputStream sink, ByteArrayOutputStream received) throws Exception {
        while (sink.available() > 0) {
            // read gives one byte as 0 to 255 and write(int) stores its low eight bits, so each
            // byte reaches received unchanged.
            received.write(sink.read());
        }
        // The bytes are decoded as GBK; another charset would garble the Chinese labels the tests
        // search for.
        return received.toString("GBK");
    }
}
