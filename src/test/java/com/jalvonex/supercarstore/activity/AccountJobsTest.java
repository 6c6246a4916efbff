package com.jalvonex.supercarstore.activity;

import static com.jalvonex.supercarstore.activity.LoginTrialFlowTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jalvonex.supercarstore.R;
import com.jalvonex.supercarstore.testing.SignedInStore;
import com.jalvonex.supercarstore.view.ClearEditTextForSearch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import permission.LocalStore;

/** The account: log-out, a new or reset password, and a session the server no longer knows. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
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
    public void logOutFromTheSettingsOpensLogin() throws Exception {
        SettingAct settings = Robolectric.buildActivity(SettingAct.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingAct.class)).setup().get();
        settings.findViewById(R.id.btn_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_yes).performClick();
        assertEquals(LoginAct.class.getName(), nextStarted(settings).getComponent().getClassName());
        assertNull(LocalStore.getUserInfo());
    }

    @Test
    public void changingThePasswordLogsOutToLogin() throws Exception {
        AccountSecurityAct security = Robolectric.buildActivity(AccountSecurityAct.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountSecurityAct.class)).setup().get();
        security.findViewById(R.id.lay_personal_setting_two).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.edit_old_password)).setText("123456");
        ((EditText) change.findViewById(R.id.edit_new_password)).setText("abc12345");
        ((EditText) change.findViewById(R.id.edit_confirm_password)).setText("abc12345");
        change.findViewById(R.id.confirmButton).performClick();
        assertEquals(LoginAct.class.getName(), nextStarted(security).getComponent().getClassName());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aForgottenPasswordIsResetForTheVerifiedPhone() throws Exception {
        ActivityController<LoginAct> screen = Robolectric.buildActivity(LoginAct.class).setup();
        LoginAct login = screen.get();
        View popup = LoginTrialFlowTest.verifyPopup(login, R.id.tv_reset_password, SignedInStore.PHONE, store.server);
        popup.findViewById(R.id.nextButton).performClick();
        Intent form = nextStarted(login);
        assertEquals(SignedInStore.PHONE, form.getStringExtra("phone"));
        RestorePwdAct restore = Robolectric.buildActivity(RestorePwdAct.class, form).setup().get();
        ((ClearEditTextForSearch) restore.findViewById(R.id.et_newpwd)).setInputText("abc12345");
        ((ClearEditTextForSearch) restore.findViewById(R.id.et_confirmpwd)).setInputText("abc12345");
        restore.findViewById(R.id.btn_ok).performClick();
        LoginTrialFlowTest.waitFor(restore::isFinishing);
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        screen.pause().stop().destroy();
    }

    @Test
    public void aSessionTheServerNoLongerKnowsLeadsBackToLogin() throws Exception {
        LocalStore.setSid("ended-session");
        IndexAct home = Robolectric.buildActivity(IndexAct.class,
                new Intent(RuntimeEnvironment.getApplication(), IndexAct.class)).setup().get();
        LoginTrialFlowTest.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton) != null);
        Dialog relogin = ShadowDialog.getLatestDialog();
        relogin.findViewById(R.id.confirmButton).performClick();
        assertEquals(LoginAct.class.getName(), nextStarted(home).getComponent().getClassName());
    }
}
