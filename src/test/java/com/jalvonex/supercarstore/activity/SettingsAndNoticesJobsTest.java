/*
 * Robolectric tests that drive the Mine tab and settings screens against a signed-in store, which
 * each test gets fresh from SignedInStore.start and stops afterwards. Screens are built from
 * ActivityNavigator intents, touched with Finger, and checked by polling with until for results
 * that arrive later. The update tests set the backend.version and backend.version.apk system
 * properties, and the version endpoint then reports 9.9.9 and serves that file. The printer tests
 * share the reception field, so printerChoiceOnOpeningABill must run before billOpenedPrinting
 * reads from it.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.navigate;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.post;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static com.jalvonex.supercarstore.activity.DispatchJobsTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.fragment.ScanCaptureFragment;
import com.jalvonex.supercarstore.model.CarItem;
import com.jalvonex.supercarstore.printer.PrinterConnection;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The Mine tab's and the settings' own screens: web console log-in, voice prompts, about, printer choice. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndNoticesJobsTest {
    /**
     * Replaced before every test and stopped after it, so backend data and settings written in one
     * test are not reused by the next.
     */
    private SignedInStore store;
    /** The reception screen of a bill being opened (the printer choice tests). */
    private Activity reception;

    @Before
    public void signIn() throws Exception {
        store = SignedInStore.start();
    }

    @After
    public void stop() {
        store.stop();
    }

    /**
     * The About screen's update check must reach the update prompt. The test then calls the
     * version endpoint itself, downloads the URL in its file field and compares those bytes with
     * the temporary package. The four bytes written are the ZIP local header signature, so the
     * served file starts like a package.
     */
    @Test
    public void theAboutScreenOffersTheLatestVersionTheBackendIsGivenAndItsPackageIsServed() throws Exception {
        java.io.File apk = java.io.File.createTempFile("superCarStore", ".apk");
        java.nio.file.Files.write(apk.toPath(), new byte[]{'P', 'K', 3, 4});
        System.setProperty("backend.version", "9.9.9");
        System.setProperty("backend.version.apk", apk.getPath());
        // The finally block clears both properties and deletes the file even when an assertion
        // fails, so later tests see no forced version.
        try {
            Activity about = Robolectric.buildActivity(AboutAct.class, navigate(ActivityNavigator::openAbout)).setup().get();
            Finger.tap(about.findViewById(R.id.check_app_update));
            until(() -> ShadowDialog.getLatestDialog() instanceof app.update.UpdatePromptDialog && ShadowDialog.getLatestDialog().isShowing());

            JSONObject version = post("/version/checkV3_0_0", new JSONObject());
            assertEquals("9.9.9", version.getString("versionDesc"));
            // The download goes to a sibling file with a .got suffix, which keeps the source
            // package unchanged for the byte comparison.
            java.io.File got = new java.io.File(apk.getPath() + ".got");
            java.nio.file.Files.copy(new java.net.URL(version.getString("file")).openStream(), got.toPath());
            org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(apk.toPath()), java.nio.file.Files.readAllBytes(got.toPath()));
            got.delete();
        } finally {
            System.clearProperty("backend.version");
            System.clearProperty("backend.version.apk");
            apk.delete();
        }
    }

    /**
     * Only the version property is set, with no package property, so nothing has been downloaded
     * yet. The prompt must therefore hide the install row and offer only the download, which opens
     * the download dialog showing the server version.
     */
    @Test
    public void aNewerVersionFoundFromTheAboutScreenOffersItsDownloadAndNoInstallOfAPackageNotYetDownloaded() throws Exception {
        System.setProperty("backend.version", "9.9.9");
        try {
            // Launching the splash screen leaves the privacy policy prompt as the latest dialog,
            // and its confirm button is tapped before the About screen opens.
            InitAct splash = Robolectric.buildActivity(InitAct.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton)); // 同意 the privacy policy
            Activity about = Robolectric.buildActivity(AboutAct.class, navigate(ActivityNavigator::openAbout)).setup().get();
            Finger.tap(about.findViewById(R.id.check_app_update));
            until(() -> ShadowDialog.getLatestDialog() instanceof app.update.UpdatePromptDialog && ShadowDialog.getLatestDialog().isShowing());
            android.app.Dialog offer = ShadowDialog.getLatestDialog();
            assertFalse("立即更新 installs a downloaded package", offer.findViewById(R.id.ll_update).isShown());
            Finger.tap(offer.findViewById(R.id.ll_open));
            until(() -> ShadowDialog.getLatestDialog() instanceof app.update.UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
            assertEquals("服务器版本：9.9.9", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.version_server_text)).getText().toString());
        } finally {
            System.clearProperty("backend.version");
        }
    }

    /**
     * Sets up a 200 KiB package of zero bytes and grants storage write permission. The test starts
     * the download and then counts the started intents whose type is the Android package archive
     * MIME type, which must total exactly one, so a repeated completion callback must not launch
     * the installer twice.
     */
    @Test
    public void aNewerVersionDownloadedFromTheAboutScreenIsHandedToTheInstallerOnce() throws Exception {
        java.io.File apk = java.io.File.createTempFile("superCarStore", ".apk");
        java.nio.file.Files.write(apk.toPath(), new byte[200 * 1024]);
        System.setProperty("backend.version", "9.9.9");
        System.setProperty("backend.version.apk", apk.getPath());
        try {
            InitAct splash = Robolectric.buildActivity(InitAct.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton)); // 同意 the privacy policy
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Activity about = Robolectric.buildActivity(AboutAct.class, navigate(ActivityNavigator::openAbout)).setup().get();
            Finger.tap(about.findViewById(R.id.check_app_update));
            until(() -> ShadowDialog.getLatestDialog() instanceof app.update.UpdatePromptDialog && ShadowDialog.getLatestDialog().isShowing());
            Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_open)); // 下载更新
            // The download dialog closing marks the end of the transfer as seen from the UI.
            until(() -> ShadowDialog.getLatestDialog() instanceof app.update.UpdateDialog && !ShadowDialog.getLatestDialog().isShowing());
            // Fifty rounds of draining the main looper with a 20 ms sleep each give about one
            // second for callbacks posted from other threads to run.
            for (int i = 0; i < 50; i++) { // the download's last callbacks
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            int installs = 0;
            // Each getNextStartedActivity call removes one intent from the queue, so the loop
            // reads every intent the About screen started and stops on null.
            for (Intent started; (started = shadowOf(about).getNextStartedActivity()) != null; ) {
                installs += "application/vnd.android.package-archive".equals(started.getType()) ? 1 : 0;
            }
            assertEquals(1, installs);
        } finally {
            System.clearProperty("backend.version");
            System.clearProperty("backend.version.apk");
            apk.delete();
        }
    }

    /**
     * The all-files-access op is set to ignored, so the update check first asks the user to open
     * settings. The confirm button must start the all-files-access settings page. The op is then
     * allowed and the page returns RESULT_CANCELED, yet the prompt must still appear, so the
     * screen goes by the op's mode and not by the result code.
     */
    @Test
    public void allFilesAccessGrantedFromTheAboutScreensUpdateCheckGoesOnToTheCheck() throws Exception {
        final Application phone = RuntimeEnvironment.getApplication();
        android.app.AppOpsManager ops = phone.getSystemService(android.app.AppOpsManager.class);
        System.setProperty("backend.version", "9.9.9");
        try {
            ops.setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, phone.getApplicationInfo().uid, phone.getPackageName(), android.app.AppOpsManager.MODE_IGNORED);
            Activity about = Robolectric.buildActivity(AboutAct.class, navigate(ActivityNavigator::openAbout)).setup().get();
            // The test waits for the screen's startup tasks to settle before tapping, so the tap
            // is not handled while they are still running.
            until(SignedInStore::tasksSettled);
            Finger.tap(about.findViewById(R.id.check_app_update));
            Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton)); // 去设置
            Intent settings = shadowOf(about).getNextStartedActivity();
            assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
            ops.setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, phone.getApplicationInfo().uid, phone.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
            shadowOf(about).receiveResult(settings, Activity.RESULT_CANCELED, null); // the settings page answers no OK
            until(() -> ShadowDialog.getLatestDialog() instanceof app.update.UpdatePromptDialog && ShadowDialog.getLatestDialog().isShowing());
        } finally {
            System.clearProperty("backend.version");
        }
    }

    /**
     * The decoded QR result is passed straight to the capture fragment, with no camera involved. A
     * JSON payload of type login with a uuid must make the screen finish and show the success
     * toast.
     */
    @Test
    public void aScannedWebLoginCodeSignsTheConsoleIn() throws Exception {
        // the device plays the scanner's beep: a short sound for any source
        final WebLoginAct scanner = Robolectric.buildActivity(WebLoginAct.class, navigate(ActivityNavigator::openWebLogin)).setup().get();
        // The capture fragment is the first and only fragment the test expects in the web login
        // screen.
        ScanCaptureFragment capture = (ScanCaptureFragment) scanner.getSupportFragmentManager().getFragments().get(0);
        capture.handleDecodeResult(new Result("{\"type\":\"login\",\"uuid\":\"pc-42\"}", null, null, BarcodeFormat.QR_CODE), null);
        until(scanner::isFinishing);
        assertEquals("扫描成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Finds the list row whose name view shows the prompt's text; that text view's parent is the
     * row. Returns the resource id the row's switch drawable was created from, which callers
     * compare with btn_on or btn_off.
     */
    private static int switchOf(VoiceSettingAct voice, String prompt) {
        View row = (View) withText(voice.findViewById(R.id.listView), R.id.name, prompt).getParent();
        return shadowOf(((ImageView) row.findViewById(R.id.iv_switch)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Waits until the list has an adapter, has laid out at least one child and has no layout
     * pending, so withText can find the rows on screen.
     */
    private static VoiceSettingAct voiceSettings() throws Exception {
        VoiceSettingAct voice = Robolectric.buildActivity(VoiceSettingAct.class, navigate(ActivityNavigator::openVoiceSetting)).setup().get();
        final ListView rows = voice.findViewById(R.id.listView);
        until(() -> rows.getAdapter() != null && rows.getChildCount() > 0 && !rows.isLayoutRequested());
        return voice;
    }

    /**
     * Taps the content area of the 派工提醒 row to toggle it, then taps the title button, which must
     * save and close the screen. On a fresh screen that prompt shows off while 预约提醒 still shows
     * on, so only the tapped switch changes.
     */
    @Test
    public void aVoicePromptSwitchedOffIsSavedAndShowsOffWhenTheScreenOpensAgain() throws Exception {
        final VoiceSettingAct voice = voiceSettings();
        View row = (View) withText(voice.findViewById(R.id.listView), R.id.name, "派工提醒").getParent();
        Finger.tap(row.findViewById(R.id.ll_content));
        Finger.tap(voice.findViewById(R.id.btnTitle));
        until(voice::isFinishing);

        VoiceSettingAct again = voiceSettings();
        assertEquals(R.drawable.btn_off, switchOf(again, "派工提醒"));
        assertEquals(R.drawable.btn_on, switchOf(again, "预约提醒"));
    }

    /**
     * The red point switch starts on. After a tap its icon is awaited with until, because the
     * change may land after the tap returns, and a second SettingAct must show it off, which
     * proves the value was stored.
     */
    @Test
    public void theRedPointSwitchTurnedOffInTheSettingsShowsOffWhenTheyOpenAgain() throws Exception {
        SettingAct settings = Robolectric.buildActivity(SettingAct.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingAct.class)).setup().get();
        ImageView redPoint = settings.findViewById(R.id.img_red_point_setting);
        assertEquals(R.drawable.setting_switch_on_ic, shadowOf(redPoint.getDrawable()).getCreatedFromResId());
        Finger.tap(settings.findViewById(R.id.layout_red_point));
        until(() -> shadowOf(redPoint.getDrawable()).getCreatedFromResId() == R.drawable.setting_switch_off_ic);

        SettingAct again = Robolectric.buildActivity(SettingAct.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingAct.class)).setup().get();
        ImageView shown = again.findViewById(R.id.img_red_point_setting);
        assertEquals(R.drawable.setting_switch_off_ic, shadowOf(shown.getDrawable()).getCreatedFromResId());
    }

    /**
     * Unlike the red point switch, the push icon is checked right after the tap with no waiting,
     * so this switch must change at once.
     */
    @Test
    public void thePushSwitchTurnedOffInTheSettingsShowsOffWhenTheyOpenAgain() throws Exception {
        SettingAct settings = Robolectric.buildActivity(SettingAct.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingAct.class)).setup().get();
        ImageView push = settings.findViewById(R.id.img_push_setting);
        assertEquals(R.drawable.setting_switch_on_ic, shadowOf(push.getDrawable()).getCreatedFromResId());
        Finger.tap(settings.findViewById(R.id.layout_push));
        assertEquals(R.drawable.setting_switch_off_ic, shadowOf(push.getDrawable()).getCreatedFromResId());

        SettingAct again = Robolectric.buildActivity(SettingAct.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingAct.class)).setup().get();
        ImageView shown = again.findViewById(R.id.img_push_setting);
        assertEquals(R.drawable.setting_switch_off_ic, shadowOf(shown.getDrawable()).getCreatedFromResId());
    }

    /**
     * Tapping 分享 must open a popup sheet. Choosing 微信好友 in that sheet must dismiss it.
     */
    @Test
    public void theAboutScreenOffersTheAppsShareToAWeChatChat() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        AboutAct about = Robolectric.buildActivity(AboutAct.class, navigate(ActivityNavigator::openAbout)).setup().get();
        assertTrue(MemberCardJobsTest.clickText(about.getWindow().getDecorView(), "分享"));
        until(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        assertTrue(MemberCardJobsTest.clickText(sheet.getContentView(), "微信好友"));
        assertFalse(sheet.isShowing());
    }

    /** Opens a bill for a car with reception printing on, up to the printer choice it asks for. */
    private PrinterCenterAct printerChoiceOnOpeningABill(String plate) throws Exception {
        // Turns on printing for new reception bills in the backend, so confirming the reception
        // asks which printer to use.
        post("/systemSetting/saveOrUpdateReceptionSetting", JSON.parseObject("{\"receptionSettingModel\":{\"isNeedPrint\":true}}"));
        post("/car/addV9_1_0", JSON.parseObject("{\"carNumber\":\"" + plate + "\"}"));
        // Takes the first row of the car list as the car, which feeds the reception screen through
        // its navigator intent.
        final CarItem car = JSON.parseObject(post("/car/listV4_0_0", new JSONObject())
                .getJSONArray("rows").getJSONObject(0).toJSONString(), CarItem.class);
        // Kept in a field because billOpenedPrinting later reads the intents that this screen
        // starts.
        reception = Robolectric.buildActivity(ReceptionCarOwnerInfoAct.class,
                navigate(a -> ActivityNavigator.openReceptionCarOwnerInfo(a, car))).setup().get();
        // the reception settings (print on opening) answer before the tap
        until(() -> plate.contentEquals(((TextView) reception.findViewById(R.id.tv_car_number)).getText())
                && SignedInStore.tasksSettled());
        // Runs callbacks still queued on the main looper so the screen's state is current before
        // the confirm tap.
        shadowOf(Looper.getMainLooper()).idle();
        Finger.tap(reception.findViewById(R.id.btn_confirm));
        // The confirm tap's next started intent is treated as the printer chooser and is used to
        // build PrinterCenterAct directly.
        Intent chooser = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(PrinterCenterAct.class, chooser).setup().get();
    }

    /** The bill that the reception screen opened, and whether its detail is to print. */
    private boolean billOpenedPrinting(String plate) throws Exception {
        // Waits for the reception screen to start the bill detail, checks that it is
        // ReceptionRecordDetailAct2 and that the newest bill carries the plate. The isNeedPrint
        // extra defaults to true, so a missing extra counts as printing and fails the callers'
        // assertFalse.
        until(() -> shadowOf(reception).peekNextStartedActivity() != null);
        Intent detail = shadowOf(reception).getNextStartedActivity();
        assertEquals(ReceptionRecordDetailAct2.class.getName(), detail.getComponent().getClassName());
        assertEquals(plate, post("/bill/listV7_0_0", new JSONObject()).getJSONArray("rows").getJSONObject(0).getString("carNumber"));
        return detail.getBooleanExtra("isNeedPrint", true);
    }

    /**
     * With Bluetooth on but no printer connected, the chooser asks whether to connect. Yes opens
     * PrinterSettingAct, and when that returns RESULT_CANCELED the chooser must finish while the
     * bill still opens without printing.
     */
    @Test
    public void withNoPrinterConnectedTheBillOpensWithoutPrintingAfterThePrinterSettings() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PrinterCenterAct center = printerChoiceOnOpeningABill("沪E60606");
        assertEquals("尚未连接打印机，是否去连接？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        Finger.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes));
        Intent settings = shadowOf(center).getNextStartedActivity();
        assertEquals(PrinterSettingAct.class.getName(), settings.getComponent().getClassName());
        shadowOf(center).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(center.isFinishing());
        assertFalse(billOpenedPrinting("沪E60606"));
    }

    @Test
    public void onADeviceWithoutBluetoothTheBillOpensWithoutPrinting() throws Exception {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // Called after Bluetooth is marked unsupported, so PrinterConnection runs against that
        // adapter state before the chooser opens. The chooser must then show the unsupported
        // toast, finish, and let the bill open without printing.
        PrinterConnection.initAdapter();
        PrinterCenterAct center = printerChoiceOnOpeningABill("沪E70707");
        assertEquals("本机不支持蓝牙，无法连接打印机", ShadowToast.getTextOfLatestToast());
        assertTrue(center.isFinishing());
        assertFalse(billOpenedPrinting("沪E70707"));
    }
}
