/*
 * Drives screens of a signed-in store under Robolectric: sending feedback, the Mine tab of the
 * home screen, the auto-update setting, the operating board's client count, the agreement link on
 * the login screen, and a barcode that a web page asks for. Each test starts the store in signIn
 * and stops it in stop. It builds the screen it needs from an Intent, acts on it with taps or
 * typed text, and waits on the main looper before it asserts. A screen started by another one is
 * built from the Intent taken from the started-activity queue, and its result goes back through
 * receiveResult. The private tap helper turns a character offset in a TextView into a real touch,
 * so a link inside the text can be hit.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.LoginTrialFlowTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.activity.rightslide.SelectVersionSettingAct;
import com.jalvonex.supercarstore.model.Client;
import com.jalvonex.supercarstore.model.WebDetail;
import com.jalvonex.supercarstore.model.base.ResponseResult;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.testing.SignedInStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.net.ApiClient;
import permission.LocalStore;

/**
 * General screens for a signed-in store: the Mine tab, the settings, the operating board, and a
 * web page shown from a link.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralJobsTest {
    /**
     * The signed-in store that each test runs against; it is replaced before every test and
     * stopped after it.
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

    /**
     * Runs FeedbackAct through its full setup so its views are ready for taps; each call makes a
     * new screen.
     */
    private FeedbackAct feedback() {
        return Robolectric.buildActivity(FeedbackAct.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedbackAct.class)).setup().get();
    }

    @Test
    public void feedbackIsSentAndTheScreenCloses() throws Exception {
        FeedbackAct screen = feedback();
        ((EditText) screen.findViewById(R.id.et_feedback_content)).setText("开单页面希望能显示上次里程");
        Finger.tap(screen.findViewById(R.id.tv_slot_layout));
        // Sending is asynchronous, so the test waits until the screen starts finishing rather than
        // asserting right after the tap.
        waitFor(screen::isFinishing);
        assertTrue("closed once the server took the feedback", screen.isFinishing());
    }

    @Test
    public void blankFeedbackIsRefused() throws Exception {
        FeedbackAct screen = feedback();
        ((EditText) screen.findViewById(R.id.et_feedback_content)).setText("   ");
        Finger.tap(screen.findViewById(R.id.tv_slot_layout));
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theMineTabShowsTheUserHisStoreAndTheTrialsEndDateAndItsTitleOpensTheSettings() throws Exception {
        IndexAct home = Robolectric.buildActivity(IndexAct.class,
                new Intent(RuntimeEnvironment.getApplication(), IndexAct.class)).setup().get();
        Finger.tap(home.findViewById(R.id.advice_tab_view));
        TextView expiry = home.findViewById(R.id.tv_version_expiry_date);
        // The tab fills in asynchronously, so the test waits until the expiry line is shown and
        // has text before reading any field of the tab.
        DispatchJobsTest.until(() -> expiry.isShown() && expiry.getText().length() > 0);
        assertEquals(store.user.realName, ((TextView) home.findViewById(R.id.realname)).getText().toString());
        assertEquals(store.user.curCompany.companyName, ((TextView) home.findViewById(R.id.tv_compay_name)).getText().toString());
        assertEquals("试用版", ((TextView) home.findViewById(R.id.version_name)).getText().toString());
        // The expected end of the trial is today plus 15 days, which Calendar carries over month
        // ends. It is formatted as year.month.day and followed by 到期.
        java.util.Calendar end = java.util.Calendar.getInstance();
        end.add(java.util.Calendar.DAY_OF_MONTH, 15);
        assertEquals(new java.text.SimpleDateFormat("yyyy.MM.dd").format(end.getTime()) + "到期", expiry.getText().toString());
        Finger.tap(home.findViewById(R.id.id_top_more_btn));
        // Tapping the more button in the title must start SettingAct as the next activity.
        assertEquals(SettingAct.class.getName(), LoginTrialFlowTest.nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void theAutoUpdateNetworkChosenInTheSettingsIsKeptAndShown() throws Exception {
        ActivityController<SettingAct> settings = Robolectric.buildActivity(SettingAct.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingAct.class)).setup();
        // Opens the version chooser, which is then built from the Intent taken from the settings
        // screen's started-activity queue.
        Finger.tap(settings.get().findViewById(R.id.layout_store_info));
        Intent chooser = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(SelectVersionSettingAct.class.getName(), chooser.getComponent().getClassName());
        SelectVersionSettingAct select = Robolectric.buildActivity(SelectVersionSettingAct.class, chooser).setup().get();
        // Row 2 of the chooser's list is the choice that the asserts below expect to be saved as
        // never and shown as 从不.
        Finger.tap(MemberCardJobsTest.laidOut(select.findViewById(R.id.lv_content), 2).findViewById(R.id.ll_root));
        Finger.tap(select.findViewById(R.id.btn_confirm));
        // The choice is checked twice: once in local storage, and once in the settings screen that
        // is still open behind the chooser.
        assertEquals("never", LocalStore.getVersionSetting().versionSettingType);
        assertEquals("从不", ((TextView) settings.get().findViewById(R.id.txt_current_version)).getText().toString());
        // The settings screen was kept as a controller, so it is taken through the rest of its
        // lifecycle here.
        settings.pause().stop().destroy();
    }

    @Test
    public void theOperatingBoardCountsTheStoresClients() throws Exception {
        // Adds one client straight through the API, so the board has a known count of 1 clients
        // and 0 bills today.
        Client client = new Client();
        client.clientName = "赵六";
        client.clientPhone = "13700137000";
        ResponseResult<Client> added = ApiClient.post(RuntimeEnvironment.getApplication(), "/client/addV9_1_0", client,
                new TypeToken<ResponseResult<Client>>() {
                }.getType());
        assertTrue(added.success);
        WorkBenchOperationIndexAct board = Robolectric.buildActivity(WorkBenchOperationIndexAct.class,
                new Intent(RuntimeEnvironment.getApplication(), WorkBenchOperationIndexAct.class)).setup().get();
        TextView clients = board.findViewById(R.id.tv_clientNums);
        // The board loads its counts asynchronously; waiting for "1" avoids reading the text the
        // view starts with.
        waitFor(() -> "1".equals(clients.getText().toString()));
        assertEquals("1", clients.getText().toString());
        assertEquals("0", ((TextView) board.findViewById(R.id.tv_todayBillNums)).getText().toString());
    }

    /** A finger's tap on the shown text where it lays out the character at this offset. */
    private static void tap(TextView shown, int offset) {
        // Runs pending work so the view is laid out before its position is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Asks the view's parents to bring the whole TextView on screen, then idles again so any
        // scroll has taken effect.
        shown.requestRectangleOnScreen(new Rect(0, 0, shown.getWidth(), shown.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        // Without a layout there are no character positions, so the helper fails early and names
        // the view in the message.
        assertTrue("shown: " + shown, shown.isShown() && shown.getHeight() > 0 && shown.getLayout() != null);
        Layout layout = shown.getLayout();
        int line = layout.getLineForOffset(offset);
        int[] at = new int[2];
        shown.getLocationInWindow(at);
        // x is the view's position in the window, plus its left padding, plus the horizontal
        // position of the character. For example, a view at 0 with 10 padding and a character at
        // 40 is tapped at 50.
        float x = at[0] + shown.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset);
        // y is the middle of the character's line. For example, a line from 20 to 60 in a view at
        // 100 with no top padding gives 140.
        float y = at[1] + shown.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        View window = shown.getRootView();
        // A point outside the root view would never reach the text, so the helper fails here
        // instead of missing silently.
        assertTrue("on the screen: " + shown, x < window.getWidth() && y < window.getHeight());
        long t = SystemClock.uptimeMillis();
        // Down and up go to the root view at the same point, 50 ms apart. The touch then passes
        // through normal dispatch to the TextView and its clickable spans.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the work that the click posted, such as starting the next activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theUserAgreementLinkOnTheLoginScreenShowsItsPage() throws Exception {
        LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
        TextView links = login.findViewById(R.id.tv_agreement);
        Spanned text = (Spanned) links.getText();
        // The first clickable span in the text is taken as the user-agreement link.
        ClickableSpan agreement = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        // Taps the middle offset of the span, away from its edges; a span from 6 to 12 is tapped
        // at offset 9.
        tap(links, (text.getSpanStart(agreement) + text.getSpanEnd(agreement)) / 2);
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(AdWebViewAct.class.getName(), page.getComponent().getClassName());
        AdWebViewAct web = Robolectric.buildActivity(AdWebViewAct.class, page).setup().get();
        // The page loads asynchronously. The URL it finally loads must equal the detailURL of the
        // WebDetail that the Intent carried.
        waitFor(() -> shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl() != null);
        assertEquals(((WebDetail) page.getSerializableExtra("WebDetail")).detailURL,
                shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl());
    }

    @Test
    public void aBarcodeThatAWebPageAsksToScanReachesThePageOnceTheCameraIsAllowed() throws Exception {
        // Gives every media source a 200 ms duration and no preparation delay, so the scanner's
        // sound can play under Robolectric.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0)); // the scanner's beep
        final WebDetail detail = new WebDetail();
        detail.title = "车险报价";
        detail.detailURL = "http://127.0.0.1/insurance/quote";
        // The web screen is built from the Intent that DispatchJobsTest.navigate gets from
        // openCommonWebView for this detail.
        CommonWebViewAct web = Robolectric.buildActivity(CommonWebViewAct.class,
                DispatchJobsTest.navigate(a -> ActivityNavigator.openCommonWebView(a, detail))).setup().get();
        WebView page = web.findViewById(R.id.webview);
        Object bridge = shadowOf(page).getJavascriptInterface("bizQr"); // the page's script calls bizQr.getQrcode()
        // The bridge's class is not visible here, so getQrcode is found and called by reflection.
        // setAccessible lets the call succeed even when the declaring class is not public.
        java.lang.reflect.Method getQrcode = bridge.getClass().getMethod("getQrcode");
        getQrcode.setAccessible(true);
        getQrcode.invoke(bridge);
        shadowOf(Looper.getMainLooper()).idle(); // the camera is allowed when asked
        // Peeks so that the Intent stays queued for follow below. The same Intent is kept as the
        // request that the scanner's result must answer.
        Intent asked = shadowOf(web).peekNextStartedActivity();
        ScanBarcodeAct scan = DispatchJobsTest.follow(web, ScanBarcodeAct.class);
        Finger.tap(scan.findViewById(R.id.button_input)); // 手动输入
        ((com.jalvonex.supercarstore.view.ClearEditTextForSearch) scan.findViewById(R.id.search_edittext)).getEditText().setText("6901234567892");
        Finger.tap(scan.findViewById(R.id.button_sure)); // 确定
        DispatchJobsTest.until(scan::isFinishing);
        // Hands the scanner's result code and Intent back to the web screen as the answer to that
        // request.
        shadowOf(web).receiveResult(asked, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        // The code must reach the page as a javascript: URL that calls setQrcode with the code
        // quoted.
        assertEquals("javascript:setQrcode(\"6901234567892\")", shadowOf(page).getLastLoadedUrl());
    }
}
