/*
 * Robolectric tests of the ways through the login screen: guide, trial log-in, registration, wrong
 * code and password checks. Each test runs against its own BackendServer and pointApp directs the
 * app to it. The test reads the SMS code the backend recorded and types it, so no real message is
 * needed. setUp swaps out the default EventBus and tearDown destroys the kept login screen, so no
 * screen from another test gets events. waitFor moves both the looper's clock and real time
 * forward. This lets worker threads answer and delayed posts run. nextStarted wraps waitFor to
 * catch the next screen opened.
 */
package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.DispatchJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.baidu.mapapi.search.core.PoiInfo;
import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.start.AppStartDriver;
import com.jalvonex.supercarstore.testing.Finger;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import backend.BackendServer;
import de.greenrobot.event.EventBus;
import permission.LocalStore;

/**
 * LoginAct's ways in: the first-run guide leading to it, the trial (体验) log-in (trial form on a
 * first trial, then IndexAct), the registration of a new user with a store, and the password
 * log-in's checks.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTrialFlowTest {
    /**
     * An 11-digit phone, the length the login checks ask for.
     */
    private static final String PHONE = "13900139000";
    private BackendServer server;
    /**
     * Kept in a field so stopBackend can run the login screen's lifecycle down to destroy.
     */
    private ActivityController<LoginAct> screen;

    @Before
    public void startBackend() throws Exception {
        // a fresh process: no login screen of an earlier test still hears the trial form's event
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        server = BackendServer.start(0);
        server.pointApp();
    }

    @After
    public void stopBackend() {
        // LoginAct stays registered with the (static) EventBus until it is destroyed
        if (screen != null) {
            // pause, stop, destroy: the order the Android lifecycle runs them in.
            screen.pause().stop().destroy();
        }
        server.stop();
    }

    /**
     * Runs the main looper, its clock going on with the time waited, until the condition holds
     * (tasks answer from a worker thread; some screens act after a delay).
     */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 2400 rounds of 25 ms, about 60 s. If the condition still fails it returns
        // quietly, so callers assert afterwards.
        for (int i = 0; i < 2400 && !condition.getAsBoolean(); i++) {
            // idleFor moves the paused looper's clock so delayed posts run. The sleep gives worker
            // threads real time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            Thread.sleep(25);
        }
        // A last idle runs anything that was posted when the condition came true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted(Activity from) throws InterruptedException {
        // A one-element array lets the lambda keep the intent. getNextStartedActivity removes what
        // it returns, so reading it again would give null.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull("a screen opens", next[0]);
        return next[0];
    }

    /**
     * Taps the login screen's button that opens the phone verify popup, types the phone, asks
     * for the code, types the code the backend stand-in sent and ticks the agreement.
     */
    static View verifyPopup(LoginAct login, int button, String phone, BackendServer server) throws Exception {
        // The button opens a popup window. Its content is taken from the latest popup.
        Finger.tap(login.findViewById(button));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.inputPhoneNumberEdit)).setText(phone);
        Finger.tap(popup.findViewById(R.id.getVerifyCodeTextView));
        // The code is sent in the background. Waits until the backend has recorded one for this
        // phone.
        until(() -> server.backend.lastSmsCode(phone) != null);
        ((EditText) popup.findViewById(R.id.inputVerifyCodeEdit)).setText(server.backend.lastSmsCode(phone));
        // The agreement box must be ticked before the next button goes on.
        Finger.tap(popup.findViewById(R.id.agreeProtocolCheckBox));
        return popup;
    }

    @Test
    public void firstTrialFillsTheFormThenOpensTheHomeScreenSignedIn() throws Exception {
        screen = Robolectric.buildActivity(LoginAct.class).setup();
        LoginAct login = screen.get();
        View popup = verifyPopup(login, R.id.trial_button, PHONE, server);
        Finger.tap(popup.findViewById(R.id.nextButton));
        // A first trial for this phone opens the trial form before the home screen.
        Intent form = nextStarted(login);
        assertEquals(TrialInfoAct.class.getName(), form.getComponent().getClassName());

        TrialInfoAct trialInfo = Robolectric.buildActivity(TrialInfoAct.class, form).setup().get();
        ((EditText) trialInfo.findViewById(R.id.et_company_name)).setText("体验车店");
        ((EditText) trialInfo.findViewById(R.id.et_real_name)).setText("李四");
        Finger.tap(trialInfo.findViewById(R.id.btn_submit));
        // The home screen is started from the login screen and not from the form, after the form
        // sends its result back.
        Intent home = nextStarted(login);
        assertEquals(IndexAct.class.getName(), home.getComponent().getClassName());
        assertEquals("体验车店", LocalStore.getUserInfo().curCompany.companyName);
        // A stored session id shows the log-in went through.
        assertNotNull(LocalStore.getSid());
    }

    @Test
    public void theTrialFormsBackInItsTitleBarLeavesTheForm() throws Exception {
        screen = Robolectric.buildActivity(LoginAct.class).setup();
        LoginAct login = screen.get();
        Finger.tap(verifyPopup(login, R.id.trial_button, PHONE, server).findViewById(R.id.nextButton));
        TrialInfoAct trialInfo = Robolectric.buildActivity(TrialInfoAct.class, nextStarted(login)).setup().get();
        Finger.tap(trialInfo.findViewById(R.id.iv_back));
        // The back tap finishes the form right away, with no wait.
        assertTrue(trialInfo.isFinishing());
    }

    /** Taps a register form's region row and gives it the place that its map picker returns. */
    static void pickPlace(Activity form) {
        // With location already granted, the tap opens the map picker and does not ask for
        // permission.
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Finger.tap(form.findViewById(R.id.ll_location));
        Intent picker = shadowOf(form).getNextStartedActivity();
        assertEquals(MapAddressSelectAct.class.getName(), picker.getComponent().getClassName());
        // The place is built by hand and returned as if the picker had chosen it.
        PoiInfo place = new PoiInfo();
        place.province = "广东省";
        place.city = "广州市";
        place.area = "天河区";
        place.address = "天河路1号";
        // Delivers the result to the form's onActivityResult with the place under "PoiInfo".
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("PoiInfo", place));
    }

    @Test
    public void aNewPhoneRegistersItsStoreAndOpensTheHomeScreen() throws Exception {
        screen = Robolectric.buildActivity(LoginAct.class).setup();
        LoginAct login = screen.get();
        Finger.tap(verifyPopup(login, R.id.register_text, PHONE, server).findViewById(R.id.nextButton));
        Intent form = nextStarted(login);
        assertEquals(RegisterInfoAct.class.getName(), form.getComponent().getClassName());

        RegisterInfoAct register = Robolectric.buildActivity(RegisterInfoAct.class, form).setup().get();
        ((EditText) register.findViewById(R.id.et_companyName)).setText("新开车店");
        pickPlace(register);
        ((EditText) register.findViewById(R.id.et_realName)).setText("王五");
        ((EditText) register.findViewById(R.id.et_password)).setText("abcdefgh123456789");
        ((EditText) register.findViewById(R.id.et_confirmPassword)).setText("abcdefgh123456789");
        Finger.tap(register.findViewById(R.id.btn_submit));
        assertEquals("请输入6~16位的密码", ShadowToast.getTextOfLatestToast()); // 17 characters are too many
        ((EditText) register.findViewById(R.id.et_password)).setText("abc12345");
        ((EditText) register.findViewById(R.id.et_confirmPassword)).setText("abc12345");
        Finger.tap(register.findViewById(R.id.btn_submit));
        // Registration opens the home screen from its own form.
        assertEquals(IndexAct.class.getName(), nextStarted(register).getComponent().getClassName());
        assertEquals("新开车店", LocalStore.getUserInfo().curCompany.companyName);
    }

    @Test
    public void aWrongCodeIsRefusedAndNothingOpens() throws Exception {
        screen = Robolectric.buildActivity(LoginAct.class).setup();
        LoginAct login = screen.get();
        View popup = verifyPopup(login, R.id.trial_button, PHONE, server);
        String code = server.backend.lastSmsCode(PHONE);
        ((EditText) popup.findViewById(R.id.inputVerifyCodeEdit)).setText(code.equals("000000") ? "111111" : "000000");
        Finger.tap(popup.findViewById(R.id.nextButton));
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // null means the refused code opened no screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    @Config(shadows = AppStartDriver.AndroidSpinnerSelection.class)
    public void theGuidesLastPageLeadsToLoginAndIsNotShownAgain() throws Exception {
        GuidePageAct guide = Robolectric.buildActivity(GuidePageAct.class).setup().get();
        View start = guide.findViewById(R.id.start);
        // The guide's pages are an AdapterView, so the last page can be chosen by position.
        AdapterView<?> pages = guide.findViewById(R.id.gallery);
        // The start button stays hidden until the last page.
        assertEquals(View.GONE, start.getVisibility());
        pages.setSelection(pages.getCount() - 1);
        // The button turns visible once the last page is selected.
        waitFor(() -> start.getVisibility() == View.VISIBLE);
        Finger.tap(start);
        assertEquals(LoginAct.class.getName(), nextStarted(guide).getComponent().getClassName());
        // false means the guide has been marked as seen and is skipped on later starts.
        assertEquals(false, LocalStore.getShowGuidePage());
    }

    @Test
    public void passwordLoginChecksItsFieldsInOrderAndOpensNothingWithoutASignIn() throws Exception {
        screen = Robolectric.buildActivity(LoginAct.class).setup();
        LoginAct login = screen.get();
        ClearEditTextForSearch phone = login.findViewById(R.id.phone_input);
        ClearEditTextForSearch password = login.findViewById(R.id.password_input);
        // Ten digits, one short, so the phone check fails first.
        phone.setInputText("1390013900");
        Finger.tap(login.findViewById(R.id.login_button));
        // The checks run in order: phone length, then password, then the agreement box. Each tap
        // shows only the first one that fails.
        assertEquals("请输入11位的手机号", ShadowToast.getTextOfLatestToast());
        phone.setInputText(PHONE);
        Finger.tap(login.findViewById(R.id.login_button));
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        password.setInputText("abc12345");
        Finger.tap(login.findViewById(R.id.login_button));
        assertEquals("请勾选阅读并同意用户协议及隐私政策", ShadowToast.getTextOfLatestToast());
        Finger.tap(login.findViewById(R.id.agree_check_box));
        // The toast is cleared so waitFor sees only a toast from this last tap.
        ShadowToast.reset();
        Finger.tap(login.findViewById(R.id.login_button));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // the stand-in cannot seal its answer with the server key: the app tells the failure
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
